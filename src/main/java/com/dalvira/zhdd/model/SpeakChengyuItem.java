/*
 * Bundles an idiom entry with its speak-for-you type and poster type, all set by the constructor.
 */
package com.dalvira.zhdd.model;

import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.enums.SpeakForYouType;

public class SpeakChengyuItem {

	public ChengYu ChengyuItem;
	public SpeakForYouType SFYType;
	public PosterType posterType=PosterType.None;
	public SpeakChengyuItem(ChengYu item, SpeakForYouType sfyt, PosterType pType)
	{
		ChengyuItem=item;
		SFYType=sfyt;
		posterType=pType;
	}
}
