/*
 * Serializable data record with audio, image, poster and text fields, member and mac ids, server
 * timestamp strings, and audio_read and success flags.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class SpeakFouYouRecordItem implements Serializable {
	private static final long serialVersionUID = -8895477653030913899L;

	public int id;
	public String audio;
	public int episode_id;
	public String img;
	public String audio_length;
	public String content;
	public String member_id;
	public String prompt_text_id;
	public String poster;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String mac_id;
	public boolean audio_read;
	public boolean success;

}
