/*
 * Event carrying the SpeakForYouItem to resend; the constructor and the setter both store it in
 * the public sfyi field.
 */
package com.dalvira.zhdd.event;

import com.dalvira.zhdd.adapter.SpeakForYouItem;

/**
 * 功  能：重新发送留言事件
 */

public class OnMediaResendEvent {
    public SpeakForYouItem sfyi;

    public SpeakForYouItem getSfyi() {
        return sfyi;
    }

    public void setSfyi(SpeakForYouItem sfyi) {
        this.sfyi = sfyi;
    }

    public OnMediaResendEvent(SpeakForYouItem _sfyi) {
        sfyi = _sfyi;
    }
}
