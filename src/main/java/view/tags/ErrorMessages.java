package view.tags;

import app.track.event.AppInfoProvider;
import app.track.event.ChattyEventTracker;
import logging.MessageSupplier;
import store.MessageStore;
import track.stats.RateLimitPolicy;
import track.stats.TrackThread;

import java.util.HashMap;

public final class ErrorMessages implements MessageSupplier {
    /**
     * Picks which fixed message get() returns; it is set once and never changes.
     */
    public final int code;

    public ErrorMessages(int i) {
        this.code = i;
    }

    @Override
    public final String get() {
        // Only codes 8 to 15 have their own text; every other code, including negatives and zero,
        // falls through to the default message.
        switch (this.code) {
            case 8:
                HashMap hashMap = AppInfoProvider.CACHE;
                return "createDefaultConfig PackageManager.NameNotFoundException.";
            case 9:
                RateLimitPolicy rateLimitPolicy = ChattyEventTracker.config;
                return "AppCode is empty.";
            case 10:
                return "appId is empty";
            case 11:
                return "not support content provider";
            case 12:
                return "get resolver failed.";
            case 13:
                return "get provider client failed.";
            case 14:
                return "context is empty.";
            case 15:
                int i = TrackThread.flushMessage;
                return "onLooperPrepared, but looper is null";
            default:
                HashMap hashMap2 = MessageStore.messages;
                return "AppCode not set. please read the document of OplusTrack SDK.";
        }
    }
}
