package com.lanrenia.sdk.market.core;

/**
 * When run, starts the channel's init with the saved activity and wraps itself in
 * InitSuccessCallback so the game's original callback stays reachable.
 */
class InitRunnable implements Runnable {
    final InitEventCallback eventCallback;

    InitRunnable(InitEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void run() {
        eventCallback.sdk.channelBase.init(eventCallback.activity, new InitSuccessCallback(this));
    }

}
