package com.iflytek.cloud;

/**
 * Stand-in for the cloud speech SDK's initialisation callback; the app passes none.
 */
public interface InitListener {
    void onInit(int code);
}
