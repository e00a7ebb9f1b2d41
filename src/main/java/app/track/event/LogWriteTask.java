/*
 * Delivers one EventLog when run, either to the EventSender singleton or as a row inserted into
 * the delegate content provider, chosen by its type code.
 */
package app.track.event;

import android.content.ContentValues;
import android.content.Context;

import app.data.atom.AtomDelegateUris;
import sender.EventSender;
import tracklog.EventLog;
import store.MessageStore;

public final class LogWriteTask implements Runnable {
    // 0 hands the event to the sender, any other value inserts it into the delegate provider
    public final int type;
    public final EventLog eventData;

    public LogWriteTask(EventLog eventData, int type) {
        this.type = type;
        this.eventData = eventData;
    }

    @Override
    public final void run() {
        int type = this.type;
        EventLog eventData = this.eventData;
        switch (type) {
            case 0:
                Context senderContext = eventData.context;
                EventSender.EventSenderHolder.instance.send(senderContext, eventData);
                break;
            default:
                Context context = eventData.context;
                // A null context skips the insert without logging anything.
                if (context != null) {
                    ContentValues values = new ContentValues();
                    // The row has appId fixed at 0, the package from MessageStore, then the
                    // event's log tag, event ID and log map.
                    values.put("appId", 0);
                    values.put("appPackage", MessageStore.getAppPackage(context));
                    values.put("logTag", eventData.logTag);
                    values.put("eventID", eventData.eventId);
                    values.put("logMap", eventData.logMap);
                    // Insert failures are printed and swallowed, so the task ends normally and the
                    // lost row is not reported to callers.
                    try {
                        context.getContentResolver().insert(AtomDelegateUris.DELEGATE_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }

    }

}
