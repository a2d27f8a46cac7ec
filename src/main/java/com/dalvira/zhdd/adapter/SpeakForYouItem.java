/*
 * Holds one entry of the speak-for-you history: its kind, caption or media address, poster,
 * creation time, ids and send state. The first constructor serves text and voice, routing the
 * address by kind; the second serves video with a name and cover URL. Both turn the success flag
 * into SUCCESS or FAILED.
 */
package com.dalvira.zhdd.adapter;

import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.enums.SendState;
import com.dalvira.zhdd.enums.SpeakForYouType;

public class SpeakForYouItem {
	public SendState State;
	public String Caption;// text
	/**
	 * Neither constructor sets length, so it stays null until assigned afterwards.
	 */
	public String length;// voice 有效
	public SpeakForYouType SFYType;// 类型 text / voice / video
	public String Src;//语音地址 //视频封面
	public int id;
	public int episode_id;
	public boolean SuccessState;
	public boolean hasRead = false;
	public PosterType posterType = PosterType.None;
	public String createAt;
	
	public SpeakForYouItem(String address, SpeakForYouType sfyt, boolean success, PosterType pType, String created_at, int _id, int _episodeId) {
		id = _id;
		episode_id = _episodeId;
		this.SFYType = sfyt;
		this.posterType = pType;
		this.createAt = created_at;
		// VOICE keeps the address in Src with an empty Caption, TEXT does the reverse, and any
		// other kind leaves both null.
		switch (sfyt) {
		case VOICE:
			Caption = "";
			this.Src = address;
			break;
		case TEXT:
			Caption = address;
			this.Src = "";
			break;
		default:
			break;
		}
		this.State = SendState.NONE;
		SuccessState = success;
		if (SuccessState) {
			this.State = SendState.SUCCESS;
		} else {
			this.State = SendState.FAILED;
		}
	}
	
	/**
	 * 视频构造参数单独拎出来
	 * 
	 * @param videoName
	 *            视频名称
	 * @param coverImgUrl
	 *            视频封面图片地址
	 * @param sfyt
	 *            视频标记
	 */
	public SpeakForYouItem(String videoName, String coverImgUrl, int _id, int _episodeId, SpeakForYouType sfyt, boolean success, PosterType pType, String created_at) {
		this.SFYType = sfyt;
		Caption = videoName;
		Src = coverImgUrl;
		this.State = SendState.NONE;
		id = _id;
		episode_id = _episodeId;
		SuccessState = success;
		this.posterType = pType;
		this.createAt = created_at;
		if (SuccessState) {
			this.State = SendState.SUCCESS;
		} else {
			this.State = SendState.FAILED;
		}
	}
}
