/*
 * Watches notifications to capture the name shown on the call notification of the package being
 * recorded, and keeps it in the static callerName for other classes to read. On creation it adds
 * itself to the secure enabled-listener setting if it is absent, then registers as a
 * system-service listener; onDestroy unregisters and clears the name. The same matching runs for
 * newly posted notifications and, once connected, for those already active, so a call that started
 * before the connection is still picked up.
 */
package com.oplus.audiomonitor.voiprecord;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.oplus.audiomonitor.R;

import app.audio.util.AudioLog;

public class MyNotificationListener extends NotificationListenerService {
    /**
     * Static, though written through this; it is true between onCreate and onDestroy and tells
     * onDestroy whether to unregister.
     */
    public static boolean listenerActive = false;
    // Title of the current call notification
    public static String callerName = "";

    @Override
    public IBinder onBind(Intent intent) {
        // The superclass result is discarded and null is returned, so clients that bind receive no
        // binder.
        super.onBind(intent);
        AudioLog.debug("MyNotificationListener","onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioLog.debug("MyNotificationListener","onCreate");
        this.listenerActive = true;
        String enabledNotificationListeners = "enabled_notification_listeners";
        AudioLog.debug("MyNotificationListener","addPermission");
        String enabledListeners = Settings.Secure.getString(getContentResolver(), enabledNotificationListeners);
        String packageName = this.getPackageName();
        // The setting is a colon-separated list of components. With an existing value "a/B" this
        // appends ":pkg/full.class.Name", and with a null or empty value it writes only this
        // component. The contains test skips the write if any entry already mentions this package.
        if (enabledListeners == null || !enabledListeners.contains(packageName)) {
            String updatedListeners = (TextUtils.isEmpty(enabledListeners) ? "" : enabledListeners + ":")
                    + packageName + "/" + MyNotificationListener.class.getName();
            AudioLog.debug("MyNotificationListener","addPermission :" + updatedListeners);
            Settings.Secure.putString(getContentResolver(), enabledNotificationListeners, updatedListeners);
        }
        Context context = getApplicationContext();
        try {
            // A failed registration is only logged; listenerActive stays true, so onDestroy will
            // still try to unregister.
            super.registerAsSystemService(context, new ComponentName(context.getPackageName(), this.getClass().getCanonicalName()), -1);
        } catch (RemoteException ex) {
            AudioLog.errorWithException("MyNotificationListener","Unable to register notification listener", ex);
        }
    }

    @Override
    public void onDestroy() {
        AudioLog.debug("MyNotificationListener","onDestroy");
        if (this.listenerActive) {
            try {
                unregisterAsSystemService();
            } catch (RemoteException ex) {
                AudioLog.errorWithException("MyNotificationListener","Unable to unregister notification listener", ex);
            }
        }
        this.listenerActive = false;
        // Cleared so that a later reader gets an empty string rather than a caller left from a
        // finished session.
        callerName = "";
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Context context = getApplicationContext();
        AudioLog.debug("MyNotificationListener","Notification posted: " + sbn);
        BaseBundle b = sbn.getNotification().extras;
        String packageName = sbn.getPackageName();
        String title = b.getString("android.title");
        String text = b.getString("android.text");
        // A notification counts as the call notification only when three things hold: it comes
        // from the package currently being recorded, its text contains one of the localized
        // video-call, voice-call or call-in-progress strings, and, for the first entry of
        // summaryPackages, it is posted on reminder_channel_id. Notifications that do not match
        // leave callerName unchanged.
        if (OplusVoipRecorderService.currentPackage.equals(packageName)
                && text != null
                && (text.contains(context.getResources().getString(R.string.video_call)) || text.contains(context.getResources().getString(R.string.voice_call)) || text.contains(context.getResources().getString(R.string.call_in_progress)))
                && (packageName.equals(OplusVoipRecorderService.summaryPackages[0]) ? sbn.getNotification().getChannelId().equals("reminder_channel_id") : true)) {
            callerName = title;
        }
        AudioLog.debug("MyNotificationListener","onNotificationPosted userName: " + callerName);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        AudioLog.debug("MyNotificationListener","Notification removed: " + sbn);
    }

    @Override
    public void onListenerConnected() {
        Context context = getApplicationContext();
        AudioLog.debug("MyNotificationListener","onListenerConnected");
        super.onListenerConnected();
        // Notifications posted before the connection never reach onNotificationPosted, so the
        // active ones are scanned here; a null array is only logged and the scan skipped.
        StatusBarNotification[] activeNotifications = getActiveNotifications();
        if (activeNotifications == null) {
            AudioLog.warn("MyNotificationListener","onListenerConnected activeNotifications is null");
            return;
        }
        AudioLog.debug("MyNotificationListener","getActiveNotifications: " + activeNotifications.length);
        for (StatusBarNotification sbn : activeNotifications) {
            AudioLog.debug("MyNotificationListener","getActiveNotifications: " + sbn.toString());
            BaseBundle b = sbn.getNotification().extras;
            String packageName = sbn.getPackageName();
            String title = b.getString("android.title");
            String text = b.getString("android.text");
            // Same test as in onNotificationPosted; if several active notifications match, the
            // last one in the array sets callerName.
            if (OplusVoipRecorderService.currentPackage.equals(packageName)
                    && text != null
                    && (text.contains(context.getResources().getString(R.string.video_call)) || text.contains(context.getResources().getString(R.string.voice_call)) || text.contains(context.getResources().getString(R.string.call_in_progress)))
                    && (packageName.equals(OplusVoipRecorderService.summaryPackages[0]) ? sbn.getNotification().getChannelId().equals("reminder_channel_id") : true)) {
                callerName = title;
            }
            AudioLog.info("MyNotificationListener","userName: " + callerName);
        }
    }

    @Override
    public void onListenerDisconnected() {
        AudioLog.debug("MyNotificationListener","onListenerDisconnected");
        super.onListenerDisconnected();
    }

    @Override
    public final void unregisterAsSystemService() throws RemoteException {
        try {
            super.unregisterAsSystemService();
        } catch (RemoteException ex) {
            AudioLog.errorWithException("MyNotificationListener", "Unable to unregister notification listener", ex);
        }
    }

}
