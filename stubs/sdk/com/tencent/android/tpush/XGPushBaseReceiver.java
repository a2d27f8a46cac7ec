/* Stand-in for the XG push SDK (stubs/sdk, not the real SDK, which no registry serves): only the members the app calls. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's receiver base: the push service stand-in broadcasts ACTION with an
 * extra "type" (showed, clicked, text, register, unregister, settag, deletetag) and the result's
 * fields, and this turns it into the matching callback of the app's receiver.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.action.FEEDBACK";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra("error_code", 0);
        String type = String.valueOf(intent.getStringExtra("type"));
        switch (type) {
        case "showed":
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
            break;
        case "clicked":
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
            break;
        case "text":
            onTextMessage(context, new XGPushTextMessage(intent));
            break;
        case "register":
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
            break;
        case "unregister":
            onUnregisterResult(context, errorCode);
            break;
        case "settag":
            onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
            break;
        case "deletetag":
            onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
            break;
        default:
            break;
        }
    }
}
