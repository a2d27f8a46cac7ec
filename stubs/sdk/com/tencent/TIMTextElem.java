/*
 * Stand-in for the Tencent IM SDK (stubs/sdk, not the real SDK, which no registry serves): only the
 * members the app calls. Messages go through a loopback relay whose address is the system property
 * zhdd.im.relay ("host:port"); see TIMManager.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
