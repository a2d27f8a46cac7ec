/*
 * Stand-in for the Tencent IM SDK (stubs/sdk, not the real SDK, which no registry serves): only the
 * members the app calls. Messages go through a loopback relay whose address is the system property
 * zhdd.im.relay ("host:port"); see TIMManager.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender = "";

    /** 0 on success. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }
}
