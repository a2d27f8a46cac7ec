/*
 * Stand-in for the Tencent IM SDK (stubs/sdk, not the real SDK, which no registry serves): only the
 * members the app calls. Messages go through a loopback relay whose address is the system property
 * zhdd.im.relay ("host:port"); see TIMManager.
 */
package com.tencent;

public class TIMUser {
    private String accountType;
    private String appIdAt3rd;
    private String identifier;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
