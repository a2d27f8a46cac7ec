/*
 * Stand-in for the iFlytek speech SDK's InitListener (stubs/sdk; no registry serves the SDK):
 * the one interface the app names.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
