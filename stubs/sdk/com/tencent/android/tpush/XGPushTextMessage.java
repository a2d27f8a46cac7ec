/* Stand-in for the XG push SDK (stubs/sdk, not the real SDK, which no registry serves): only the members the app calls. */
package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the XG push SDK: a pass-through message. */
public class XGPushTextMessage {
    private final String customContent;

    XGPushTextMessage(Intent intent) {
        customContent = intent.getStringExtra("custom_content");
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [customContent=" + customContent + "]";
    }
}
