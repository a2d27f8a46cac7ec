/* Stand-in for the XG push SDK (stubs/sdk, not the real SDK, which no registry serves): only the members the app calls. */
package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the XG push SDK: a notification the user opened (action 0) or cleared (action 2). */
public class XGPushClickedResult {
    private final long actionType;
    private final String customContent;

    XGPushClickedResult(Intent intent) {
        actionType = intent.getLongExtra("action_type", 0L);
        customContent = intent.getStringExtra("custom_content");
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
