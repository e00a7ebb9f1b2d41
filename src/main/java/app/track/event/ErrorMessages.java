/*
 * Maps an integer code to a fixed log message that get returns each time it is called.
 */
package app.track.event;

import logging.MessageSupplier;

public final class ErrorMessages implements MessageSupplier {
    public final int code;

    public ErrorMessages(int code) {
        this.code = code;
    }

    @Override
    public final String get() {
        switch (this.code) {
            case 8:
                return "createDefaultConfig PackageManager.NameNotFoundException.";
            case 9:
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
                return "onLooperPrepared, but looper is null";
            // Only codes 8 through 15 have their own text, and any other value, such as 0 or 3,
            // falls back to this missing-AppCode message.
            default:
                return "AppCode not set. please read the document of OplusTrack SDK.";
        }
    }
}
