package com.oplus.audiomonitor;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.x_2;

import com.oplus.epona.c_2;

import app.config.CloudConfigController;

import lifecycle.ActivityLifecycleTracker;

import view.tags.ErrorMessages;

import net.syrovel.UncaughtExceptionLogger;

import track.stats.RateLimitPolicy;

import store.MessageStore;

import tasks.TaskLogger;

import app.track.event.AppInfoProvider;
import app.track.event.ChattyEventTracker;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;
import app.audio.util.FunctionToggleUtils;
import app.audio.util.PrefsHelper;

public class AudioApplication extends Application {

    public static Context appContext;
    public static final x_2<Boolean> activeState = new x_2<>(false);

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        PrefsHelper.getInstance().putInt2("curr_active_userid", -1);
        PrefsHelper.getInstance().putInt2("curr_record_state", -1);
        PrefsHelper.getInstance().putString2("curr_active_pkg", "");
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger.instance);
        c_2.c(this);

        Context context = appContext;
        RateLimitPolicy rateLimitPolicy = ChattyEventTracker.config;
        String appKey = MessageStore.readStoredValue(context);
        Context applicationContext = context.getApplicationContext();

        if (applicationContext != null) {
            ActivityLifecycleTracker tracker = ActivityLifecycleTracker.Holder.instance;
            Application application = (Application) applicationContext;
            synchronized (tracker) {
                if (!tracker.registered) {
                    application.registerActivityLifecycleCallbacks(tracker);
                    tracker.registered = true;
                }
            }
        }

        if (TextUtils.isEmpty(appKey)) {
            TaskLogger.logError("OplusTrack", new ErrorMessages(9));
        }
        Application application = (Application) context.getApplicationContext();
        MessageStore.cache.put(application, appKey);

        AppInfoProvider provider;

        Class<AppInfoProvider> providerClass = AppInfoProvider.class;
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (providerClass) {
                //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (providerClass) {
                provider = (AppInfoProvider) AppInfoProvider.CACHE.get(appKey);
            }
            if (provider == null) {
                provider = new AppInfoProvider(context);
                AppInfoProvider.CACHE.put(appKey, provider);
            }
        }
        try {
            CloudConfigController.refreshConfig(this);
            boolean z = true;
            if (1 != FunctionToggleUtils.getAudioFunctionToggle()) {
                z = false;
            }
            CommonUtils.reportSwitchEvent("event_status_ai_speech_auto_switch", z);
            CommonUtils.reportSwitchEvent("event_status_record_auto_switch", PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle"));
            CommonUtils.reportPackageSwitchEvent("event_status_record_app_switch", "com.tencent.mm", CommonUtils.isPackageRecordEnabled("com.tencent.mm"));
            CommonUtils.reportPackageSwitchEvent("event_status_record_app_switch", "com.tencent.mobileqq", CommonUtils.isPackageRecordEnabled("com.tencent.mobileqq"));
            new StateResetThread().start();
        } catch (Exception e) {
            AudioLog.debug("AudioApplication", "onCreate() Exception " + e);
        }
    }

    public static final class StateResetThread extends Thread {
        @Override
        public final void run() {
            super.run();
            Context context = appContext;
            String[] defaultRecordPackages = CommonUtils.defaultRecordPackages;

            activeState.j(false);
        }
    }
}
