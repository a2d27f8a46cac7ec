/* Stand-in for the XG push SDK (stubs/sdk, not the real SDK, which no registry serves): only the members the app calls. */
package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the XG push SDK: the device token of a registration. */
public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(Intent intent) {
        token = intent.getStringExtra("token");
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
