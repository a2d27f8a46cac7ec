/*
 * Stand-in for the Tencent IM SDK (stubs/sdk, not the real SDK, which no registry serves): only the
 * members the app calls. Messages go through a loopback relay whose address is the system property
 * zhdd.im.relay ("host:port"); see TIMManager.
 */
package com.tencent;

/** A one-to-one conversation: its messages go to the peer through the relay. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Sends the text elements of the message; an online message to an absent peer is dropped. */
    public void sendOnlineMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) msg.getElement(i)).getText());
            }
        }
        msg.sender = TIMManager.getInstance().getLoginUser();
        TIMManager.getInstance().send(peer, text.toString(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(msg);
            }
        });
    }
}
