package com.dalvira.zhdd.model;

import android.os.Parcelable;

import java.io.File;

/** A voice message body. */
public class VoiceMessageBody extends FileMessageBody implements Parcelable {
    public long mTimeStamp;
	public VoiceMessageBody(File file, int len) {
		super(file,len);
	}
	/**
	 * Get the local url
	 */
	public String getLocalUrl() {
		// Built from mFile on every call, and localFileUrl plays no part in it.
		return mFile.getAbsolutePath();
	}

	private String localFileUrl;
}
