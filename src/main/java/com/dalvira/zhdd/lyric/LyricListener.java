package com.dalvira.zhdd.lyric;

import java.util.List;

/**
 * 歌词监听类
 */
public interface LyricListener {

    /**
     * 歌词初始化完毕的回调函数
     *
     * @param lyric_temp 歌词
     * @param OKorErr    0正确1错误
     */
    void onLyricLoaded(List<LyricSentence> lyric_temp, int OKorErr);

    /**
     * 歌词播放到第N句时的回调函数
     *
     * @param sentenceNuner 句子索引
     */
    void onLyricSentenceChanged(int sentenceNuner);
}
