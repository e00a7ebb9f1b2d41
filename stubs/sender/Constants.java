// Stand-in for the tracking SDK's sender constants (sender.Constants).
package sender;

public final class Constants {
    public static final String TAG = "EventSender";

    private Constants() {
    }
}
