package com.dalvira.zhdd.activity;

/**
 * 分享故事的详情（最近播放里不属于卡通和电台的记录，由 recentplayitem 带入）
 */
public class ShareStoryDetailInfoActivity extends BaseActivity {
}
