/*
 * Sets up process-wide state when the app process starts. It resets the stored recording state and
 * installs the uncaught-exception logger. It then starts the Epona runtime, registers the activity
 * lifecycle tracker once, and caches the app code with one AppInfoProvider per code. Finally it
 * reports the current switch states and starts a background check for call-summary support. Other
 * classes read appContext and summarySupported statically, so both are meaningful only after
 * onCreate has run, and summarySupported stays null until the check thread posts its result.
 */
package com.oplus.audiomonitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.oplus.epona.EponaRuntime;

import app.config.CloudConfigController;

import lifecycle.ActivityLifecycleTracker;

import app.track.event.ErrorMessages;

import net.syrovel.UncaughtExceptionLogger;

import store.MessageStore;

import logging.TaskLogger;

import app.track.event.AppInfoProvider;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;
import app.audio.util.FunctionToggleUtils;
import app.audio.util.PrefsHelper;

public class AudioApplication extends Application {

    /**
     * Set to the Application itself in onCreate and null before that, so static readers such as
     * the receiver and the check thread depend on onCreate having run first.
     */
    public static Context appContext;
    /**
     * Whether this device can make call summaries; null until SummarySupportCheckThread has checked.
     */
    public static final MutableLiveData<Boolean> summarySupported = new MutableLiveData<>();

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        // Resets the stored active user id, record state and package to -1, -1 and empty on every
        // process start, so values left by an earlier process are not taken as live.
        PrefsHelper.getInstance().putInt("curr_active_userid", -1);
        PrefsHelper.getInstance().putInt("curr_record_state", -1);
        PrefsHelper.getInstance().putString("curr_active_pkg", "");
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger.instance);
        EponaRuntime.init(this);

        Context context = appContext;
        String appKey = MessageStore.readAppCode(context);
        Context applicationContext = context.getApplicationContext();

        if (applicationContext != null) {
            ActivityLifecycleTracker tracker = ActivityLifecycleTracker.Holder.instance;
            Application application = (Application) applicationContext;
            // The tracker is a shared singleton; checking and setting its registered flag under
            // its own lock keeps the callbacks from being registered twice.
            synchronized (tracker) {
                if (!tracker.registered) {
                    application.registerActivityLifecycleCallbacks(tracker);
                    tracker.registered = true;
                }
            }
        }

        // An empty app code is only logged as error 9; start-up continues and the empty code is
        // still cached below.
        if (TextUtils.isEmpty(appKey)) {
            TaskLogger.logError("OplusTrack", new ErrorMessages(9));
        }
        Application application = (Application) context.getApplicationContext();
        MessageStore.cache.put(application, appKey);

        AppInfoProvider provider;

        // Lookup and insertion happen under the class lock, so two callers with the same app code
        // end up sharing one provider.
        synchronized (AppInfoProvider.class) {
            provider = (AppInfoProvider) AppInfoProvider.CACHE.get(appKey);
            if (provider == null) {
                provider = new AppInfoProvider(context);
                AppInfoProvider.CACHE.put(appKey, provider);
            }
        }
        try {
            CloudConfigController.refreshConfig(this);
            // The speech switch is reported as on only when the toggle equals 1; any other value,
            // including -1, counts as off.
            CommonUtils.reportSwitchEvent("event_status_ai_speech_auto_switch", FunctionToggleUtils.getAudioFunctionToggle() == 1);
            CommonUtils.reportSwitchEvent("event_status_record_auto_switch", PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle"));
            CommonUtils.reportPackageSwitchEvent("event_status_record_app_switch", "com.tencent.mm", CommonUtils.isPackageRecordEnabled("com.tencent.mm"));
            CommonUtils.reportPackageSwitchEvent("event_status_record_app_switch", "com.tencent.mobileqq", CommonUtils.isPackageRecordEnabled("com.tencent.mobileqq"));
            // Started last and inside the try, so an exception in any step above skips the support
            // check and summarySupported then stays null.
            new SummarySupportCheckThread().start();
        } catch (Exception e) {
            AudioLog.debug("AudioApplication", "onCreate() Exception " + e);
        }
    }

    public static final class SummarySupportCheckThread extends Thread {
        @Override
        public final void run() {
            super.run();
            Context context = appContext;

            // Summaries are made by the assistant's call-summary service, the one FloatingViewVoip
            // binds; the device supports them only when that service can be resolved.
            Intent intent = new Intent("action.oplus.accessibilityassistant.thirdpart.call");
            intent.setPackage("com.coloros.accessibilityassistant");
            boolean supported = context.getPackageManager().resolveService(intent, 0) != null;
            // postValue is used because this runs off the main thread; observers receive true or
            // false later on the main thread.
            summarySupported.postValue(supported);
        }
    }
}
