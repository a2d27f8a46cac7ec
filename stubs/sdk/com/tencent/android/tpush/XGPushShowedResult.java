/* Stand-in for the XG push SDK (stubs/sdk, not the real SDK, which no registry serves): only the members the app calls. */
package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the XG push SDK: a notification that was shown. */
public class XGPushShowedResult {
    private final Intent intent;

    XGPushShowedResult(Intent intent) {
        this.intent = intent;
    }

    public long getMsgId() {
        return intent.getLongExtra("msg_id", 0L);
    }

    public String getTitle() {
        return intent.getStringExtra("title");
    }

    public String getContent() {
        return intent.getStringExtra("content");
    }

    public int getNotificationActionType() {
        return intent.getIntExtra("notification_action_type", 0);
    }

    public String getActivity() {
        return intent.getStringExtra("activity");
    }
}
