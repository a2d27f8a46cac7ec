/*
 * Abstract parcelable body holding a file and its length. writeToParcel writes the file's absolute
 * path, then the length, so reading must follow that order. mFile must be non-null when the body
 * is parceled.
 */
package com.dalvira.zhdd.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** A message body that carries a file and its length. */
public abstract class FileMessageBody implements Parcelable {
	protected File mFile;
	protected int length;

	public FileMessageBody(File file, int length) {
		this.mFile = file;
		this.length = length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFile.getAbsolutePath());
		dest.writeInt(length);
	}
}
