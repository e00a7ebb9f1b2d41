/*
 * Runs a foreground service that shows a floating view while a package from voipPackages is
 * recording, and stops itself when that recording ends or the audio mode becomes MODE_IN_CALL.
 * onStartCommand reads the intent's action, package and session, checks the cloud switches and the
 * user agreement, then creates and starts the floating view and queues a state-3 message.
 * Recording callbacks and activity switch events feed the same VoipRecorderHandler through
 * sendDelayedMessage: what 1 carries a new state in arg1 that decides whether the view is shown,
 * faded out or destroyed, and what 1001 tears the view down and stops the service. The static
 * currentPackage, set at start and cleared in onDestroy, is the package that every callback
 * compares against.
 */
package com.oplus.audiomonitor.voiprecord;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;

import common.AppConfig;

import app.config.CloudConfigController;
import app.config.FloatingViewVoip;
import app.config.VoipRecorderHub;

import app.settings.SettingsFragment;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;
import app.audio.util.FunctionToggleUtils;
import app.audio.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class OplusVoipRecorderService extends Service {
    private static final String TAG = "OplusVoipRecorderService";
    /**
     * Copied into voipPackages by the static block; onStartCommand also compares pkg against these
     * two names to apply the per-app cloud switches.
     */
    public static final String[] summaryPackages = {"com.tencent.mm", "com.tencent.mobileqq"};
    /**
     * Packages passed as config type 2 to the app switch observer and tested by
     * isVoipPackageActive; filled once, from summaryPackages, when the class loads.
     */
    public static final ArrayList<String> voipPackages = new ArrayList<>();
    /**
     * Activity class names passed as config type 1 to the app switch observer, and matched against
     * the top activity in handleMessage and against targetName in AppSwitchListener.
     */
    public static final ArrayList<String> voipActivities = new ArrayList<>();
    /**
     * Set from the "state" extra, or forced true by either summary action, before any of the stop
     * checks in onStartCommand run.
     */
    public static boolean isRecording = false;
    /**
     * Written under the class lock in onStartCommand and onDestroy; reset to "" on destroy, which
     * makes isVoipPackageActive return false because voipPackages holds no empty entry.
     */
    public static String currentPackage = "";
    public static int sessionId;
    public static int activeCount = 0;
    public static StateListener stateListener;
    public AudioManager audioManager;
    /**
     * Last state applied by a what-1 handler message, read and written only while holding this
     * service's monitor; a message carrying the current state again changes nothing.
     */
    public int currentState;
    public FloatingViewVoip floatingView;
    /**
     * Orientation and window bounds start at -1 so that a configuration change before the first
     * onStartCommand always counts as a geometry change.
     */
    public int orientation = -1;
    public int boundsWidth = -1;
    public int boundsHeight = -1;
    /**
     * Screen size in dp, recorded after the floating view starts; onConfigurationChanged compares
     * against it to decide whether the chronometer view needs updating.
     */
    public int screenWidthDp;
    public int screenHeightDp;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public final VoipRecorderHub powerSaveWatcher = new VoipRecorderHub();
    public final AppSwitchListener appSwitchListener = new AppSwitchListener();
    public final ModeChangedListener modeListener = new ModeChangedListener();
    public final RecordingCallback recordingCallback = new RecordingCallback();
    public OplusVoipRecordReceiver receiver;
    public VoipRecorderHandler handler;

    static {
        // Runs once per class load, so each list holds every entry exactly once.
        for (int i = 0; i < summaryPackages.length; i++) {
            voipPackages.add(summaryPackages[i]);
        }
        voipActivities.add("com.tencent.mm.plugin.multitalk.ui.MultiTalkMainUI");
        voipActivities.add("com.tencent.karaoke.module.recording.ui.main.RecordingActivity");
        voipActivities.add("com.tencent.mm.plugin.voip.ui.VideoActivity");
        voipActivities.add("com.tencent.av.ui.AVActivity");
        voipActivities.add("com.ss.android.vc.meeting.module.multi.ByteRTCMeetingActivity");
        voipActivities.add("com.tencent.wework.multitalk.controller.VoipCallActivity");
        voipActivities.add("com.tencent.av.ui.VideoInviteActivity");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Width and height are compared along with orientation, so a window resize at the same
        // orientation still counts as a change.
        Rect bounds = AppConfig.getWindowBounds(this);
        AudioLog.debug(TAG, "onConfigurationChanged newOrientation=" + config.orientation
                + "; oldOrientation=" + this.orientation + "; bounds=" + bounds);
        if ((config.orientation != this.orientation) || (this.boundsWidth != bounds.width()) || (this.boundsHeight != bounds.height())) {
            this.orientation = config.orientation;
            this.boundsWidth = bounds.width();
            this.boundsHeight = bounds.height();
            //更新浮窗位置
            //确保 voip 应用 包括微信 QQ 正在录音，才更新位置
            synchronized (this) {
                // Only states 3, 4 and 5 move the view; any other state has already had the view
                // destroyed by the handler.
                if ((isVoipPackageActive()) && (this.currentState == 3 || this.currentState == 5 || this.currentState == 4)
                        && this.floatingView != null) {
                    AudioLog.debug(TAG, "onConfigurationChanged start");
                    this.floatingView.changeSmallViewPosition();
                }
            }

        }
        // Runs on every configuration change, not only on geometry changes, so a locale change
        // rebuilds the view text and the notification title from resources.
        if (this.floatingView != null) {
            this.floatingView.refreshLanguage();
            showForegroundNotification();
            int newScreenWidthDp = config.screenWidthDp;
            int newScreenHeightDp = config.screenHeightDp;
            // The > 0 tests ignore Configuration's undefined value of 0, so an undefined size
            // never overwrites a known one.
            if ((newScreenWidthDp > 0 && newScreenWidthDp != this.screenWidthDp)
                    || (newScreenHeightDp > 0 && newScreenHeightDp != this.screenHeightDp)) {
                this.screenWidthDp = newScreenWidthDp;
                this.screenHeightDp = newScreenHeightDp;
                this.floatingView.updataChronometerView();
            }
        }
        // An agreement dialog that is showing is cancelled and rebuilt from a fresh themed context
        // so that it picks up the new configuration; unlike the onStartCommand path, this callback
        // is given a null action.
        if (SettingsFragment.panelWindowType != -100 && SettingsFragment.commitPanel != null &&
                SettingsFragment.commitPanel.isShowing()) {
            SettingsFragment.needCommit = false;
            SettingsFragment.commitPanel.cancel();
            SettingsFragment.commitPanel = null;
            AudioLog.debug("UserAgreementUtil", "showUserAgreement");
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AppNoTitleTheme);
            SettingsFragment.showCommitDialog(contextThemeWrapper, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    new CommitAgreeCallback(this, null, contextThemeWrapper));
        }

    }


    @Override
    public final void onCreate() {
        super.onCreate();
        AudioLog.debug(TAG, "onCreate");
        // stopSelf only requests the stop, so the setup below still runs; onDestroy relies on this
        // because it unregisters every listener without checking.
        if (!CloudConfigController.isOpenThirdSummary) {
            AudioLog.warn(TAG, "yunkong close third summary");
            stopSelf();
        }
        // Built with no looper argument, so it binds to the thread running onCreate; recording
        // callbacks are delivered on this handler and therefore run on the same thread as
        // handleMessage.
        this.handler = new VoipRecorderHandler();
        this.audioManager = (AudioManager) getApplicationContext().getSystemService("audio");
        this.audioManager.registerAudioRecordingCallback(this.recordingCallback, this.handler);
        // Mode changes arrive on a new single-thread executor rather than on the handler thread,
        // and the listener calls stopSelf from there.
        this.audioManager.addOnModeChangedListener(Executors.newSingleThreadExecutor(), this.modeListener);
        this.receiver = new OplusVoipRecordReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        registerReceiver(this.receiver, intentFilter);
        OplusAppSwitchConfig oplusAppSwitchConfig = new OplusAppSwitchConfig();
        // Type 1 observes the listed activity classes and type 2 observes the listed packages.
        oplusAppSwitchConfig.addAppConfig(1, voipActivities);
        oplusAppSwitchConfig.addAppConfig(2, voipPackages);
        // On failure the service keeps running without activity switch events, so the view state
        // then changes only through the initial message and the recording callbacks.
        try {
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(this, this.appSwitchListener, oplusAppSwitchConfig);
        } catch (Exception e) {
            // registration failure is ignored
        }
        this.powerSaveWatcher.registerWatcher(new SuperPowerSaveCallback() {
            @Override
            public void onSuperPowerSaveChanged(boolean selfChange) {
            }
        });
        // Replaced on every onCreate; the listener holds a reference to this service instance.
        stateListener = new DefaultStateListener();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent comes from a system restart. With START_NOT_STICKY the service is not
        // recreated again.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        try {
            boolean state = intent.getBooleanExtra("state", false);
            // sessionId and uid default to -1 when the extras are absent; pkg is null when its
            // extra is absent.
            int newSessionId = intent.getIntExtra("sessionId", -1);
            String pkg = intent.getStringExtra("pkg");
            int uid = intent.getIntExtra("uid", -1);
            String action = intent.getAction();
            // A manual summary request while a view already exists only shows a toast and returns,
            // so currentPackage, the session and the view are left untouched.
            if (TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY") && this.floatingView != null) {
                AudioLog.debug(TAG, "onStartCommand app is open");
                Toast.makeText(this, getString(R.string.third_the_app_is_open), Toast.LENGTH_SHORT).show();
                return START_NOT_STICKY;
            }
            // Both summary actions force state to true and prefer a non-empty scene_package over
            // pkg.
            if (TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY")
                    || TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY")) {
                String scenePackage = intent.getStringExtra("scene_package");
                if (!TextUtils.isEmpty(scenePackage)) {
                    pkg = scenePackage;
                }
                state = true;
            }


            AudioLog.info(TAG, "onStartCommand(), action : " + action + ", state : " + state);
            // These static values are written before any of the checks below, so they keep the new
            // values even when the service stops itself right afterwards.
            isRecording = state;
            sessionId = newSessionId;
            synchronized (OplusVoipRecorderService.class) {
                currentPackage = pkg;
            }

            // A missing uid is looked up from the running package.
            if (uid == -1) {
                uid = CommonUtils.getRunningUid(this, pkg);
            }

            // Refreshes the cached geometry, so the next onConfigurationChanged compares against
            // the current screen and not against the -1 defaults.
            this.orientation = getResources().getConfiguration().orientation;
            Rect bounds = AppConfig.getWindowBounds(this);
            this.boundsWidth = bounds.width();
            this.boundsHeight = bounds.height();
            PrefsHelper.getInstance().putString("curr_active_pkg", currentPackage);
            PrefsHelper.getInstance().putInt("curr_active_userid", uid);
            // Posted before the cloud, agreement and recording checks, so even the early stop
            // paths below have already called startForeground.
            showForegroundNotification();

            // Checked in order: the global third-party switch first, then the QQ switch, then the
            // WeChat switch, each keyed to its exact package name.
            if (!CloudConfigController.isOpenThirdSummary) {
                AudioLog.debug(TAG, "onStartCommand not open third summary");
                stopSelf();
                return START_NOT_STICKY;
            } else if (TextUtils.equals(pkg, "com.tencent.mobileqq") && !CloudConfigController.isOpenQQSummary) {
                AudioLog.debug(TAG, "onStartCommand not open qq summary");
                stopSelf();
                return START_NOT_STICKY;
            } else if (TextUtils.equals(pkg, "com.tencent.mm") && !CloudConfigController.isOpenWeChatSummary) {
                AudioLog.debug(TAG, "onStartCommand not open wechat summary");
                stopSelf();
                return START_NOT_STICKY;
            }

            // The agreement is required only when it has not been given and the action is a manual
            // summary, or a recommendation with type 1; every other start goes on without the
            // dialog.
            boolean needsAgreement = false;
            int type = intent.getIntExtra("type", 0);
            boolean agreed = PrefsHelper.getInstance().getBoolean("audio_agree_commit");
            if (!agreed && (TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY") ||
                    (TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY") && type == 1))) {
                needsAgreement = true;
            }

            if (needsAgreement) {
                AudioLog.debug("UserAgreementUtil", "showUserAgreement");
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AppNoTitleTheme);
                // The overlay window type lets a service, which has no activity window, show the
                // dialog; this path returns before the floating view is created and hands the
                // action to CommitAgreeCallback.
                SettingsFragment.showCommitDialog(contextThemeWrapper, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        new CommitAgreeCallback(this, action, contextThemeWrapper));
                return START_NOT_STICKY;
            }

            boolean isAutoTrigger = type == 1;
            // A recommendation with a type other than 1 goes on only while pkg is still recording;
            // otherwise the service stops.
            if (TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY") && !isAutoTrigger
                    && !CommonUtils.isPackageRecording(pkg)) {
                AudioLog.info(TAG, "return, state is : " + state);
                stopSelf();
                return START_NOT_STICKY;
            }
            // Continues only when state is true and pkg is recording, or when the action is one of
            // the summary actions. For example, a plain intent with state true for a package that
            // has stopped recording stops the service here.
            if (!((state && CommonUtils.isPackageRecording(pkg))
                    || TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY")
                    || TextUtils.equals(action, "com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY"))) {
                AudioLog.info(TAG, " stop self state is " + state + "   pkg is " + pkg);
                stopSelf();
                return START_NOT_STICKY;
            }

            // Recomputed from the intent action: true only for a recommendation with type 1.
            isAutoTrigger = TextUtils.equals(intent.getAction(), "com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY") && type == 1;
            // For an auto trigger while the global toggle is 0, turns the toggle on in the prefs
            // and in the system setting, sets each default record package by the cloud flag, and
            // syncs the switches to subtitle.
            if (isAutoTrigger && FunctionToggleUtils.getAudioFunctionToggle() == 0) {
                //默认开启总开关
                PrefsHelper.getInstance().putInt("audio_function_toggle", 1);
                Settings.System.putInt(AudioApplication.appContext.getContentResolver(),
                        "ai_speech_auto_switch", 1);

                //需要初始化该标志位
                if (!PrefsHelper.getInstance().getBoolean("has_load_auto_open")) {
                    PrefsHelper.getInstance().putBoolean("has_load_auto_open", true);
                }
                for (String packageName : CommonUtils.defaultRecordPackages) {
                    CommonUtils.setPackageEnabled(packageName, CloudConfigController.isOpenThirdSummary);
                }
                CommonUtils.saveSettingToSubtitle(1, this, "ai_speech_auto_switch");
                CommonUtils.syncRecordSwitchesToSubtitle(this);
            }
            // An existing view is reused; a new one is built with the action of the start that
            // creates it.
            if (this.floatingView == null) {
                this.floatingView = new FloatingViewVoip(this, action);
            }
            this.floatingView.startFloatView();
            // Queues state 3 after 50 ms; arg2 carries the session id, although handleMessage
            // reads only arg1.
            sendDelayedMessage(1, 50, 3, newSessionId);
            this.screenWidthDp = getResources().getConfiguration().screenWidthDp;
            this.screenHeightDp = getResources().getConfiguration().screenHeightDp;
        } catch (Exception e) {
            AudioLog.error(TAG, "onStartCommand Exception is : " + e);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AudioLog.info(TAG, " onDestroy start");
        if (this.floatingView != null) {
            // Exceptions are caught so that the rest of the teardown still runs; the field is
            // cleared in both cases.
            try {
                this.floatingView.destroy();
            } catch (Exception e) {
                AudioLog.error(TAG, "onDestroy FloatingView destroy Exception e : " + e);
            }
            this.floatingView = null;
        }
        // Cleared under the same class lock used by onStartCommand; the prefs are then reset to ""
        // and -1.
        synchronized (OplusVoipRecorderService.class) {
            currentPackage = "";
        }
        PrefsHelper.getInstance().putString("curr_active_pkg", currentPackage);
        PrefsHelper.getInstance().putInt("curr_active_userid", -1);
        PrefsHelper.getInstance().putInt("curr_record_state", -1);
        try {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(this, this.appSwitchListener);
        } catch (Exception e) {
            // unregistration failure is ignored
        }
        AudioLog.debug(TAG, " unregisterForegroundInfoListener end");
        this.audioManager.unregisterAudioRecordingCallback(this.recordingCallback);
        this.audioManager.removeOnModeChangedListener(this.modeListener);
        // Drops pending state and stop messages so that none of them run after the service is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        unregisterReceiver(this.receiver);
        SettingsFragment.dismissDialogs();
        this.powerSaveWatcher.unRegisterWatcher();
        activeCount = 0;
    }

    /**
     * Posts what 1001 after 200 ms. If a recording callback finds the package recording again
     * within that window, it removes the message. For example, a 100 ms pause in recording cancels
     * the stop.
     */
    public static void postStopMessage(OplusVoipRecorderService service) {
        service.sendDelayedMessage(1001, 200, 0, 0);
    }

    /**
     * The obtained message carries what, arg1 and arg2, and is delivered on the handler's thread
     * after delayMillis.
     */
    public final void sendDelayedMessage(int what, int delayMillis, int arg1, int arg2) {
        this.handler.sendMessageDelayed(this.handler.obtainMessage(what, arg1, arg2), delayMillis);
    }


    /**
     * Called on each start and each configuration change; creating a channel with an existing id
     * only updates it, and the fixed notification id 1 replaces the earlier notification.
     */
    public final void showForegroundNotification() {
        getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel("OplusThirdAudioService",
                        "OplusThirdAudioService", NotificationManager.IMPORTANCE_DEFAULT));

        Notification notification = new Notification.Builder(this, "OplusThirdAudioService")
                .setWhen(System.currentTimeMillis())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_launcher_recorder)
                .setContentTitle(getString(R.string.audio_monitor_run,
                        getString(R.string.settings_title_v2)))
                .setOngoing(true)
                .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;

        // From API 34 the foreground service types must be passed; here they are microphone and
        // media projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                            | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }
    }

    public static boolean isVoipPackageActive() {
        return voipPackages.contains(currentPackage);
    }

    /**
     * Reads the class name of the top activity of the first task returned, or "" when no task is
     * returned.
     */
    public static String getRunningActivityName(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String className = "";
        if (tasks != null && tasks.size() > 0) {
            className = tasks.get(0).topActivity.getClassName();
        }
        AudioLog.debug(TAG, "getRunningActivityName: " + className);
        return className;
    }

    /**
     * Holds a reference to the service that created it.
     */
    public final class DefaultStateListener implements StateListener {
        public final OplusVoipRecorderService mService = OplusVoipRecorderService.this;
    }

    public interface StateListener {
    }

    public interface SuperPowerSaveCallback {
        void onSuperPowerSaveChanged(boolean selfChange);
    }

    private class ModeChangedListener implements AudioManager.OnModeChangedListener {
        ModeChangedListener() {
        }

        @Override
        public void onModeChanged(int mode) {
            AudioLog.debug(TAG, "onModeChanged mode : " + mode);
            // Only MODE_IN_CALL stops the service, and it bypasses the handler, so the floating
            // view is destroyed later in onDestroy.
            if (mode == AudioManager.MODE_IN_CALL) {
                stopSelf();
            }
        }
    }

    public final class VoipRecorderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, state or stop, first dismisses an agreement dialog that is showing.
            if (SettingsFragment.commitPanel != null && SettingsFragment.commitPanel.isShowing()) {
                SettingsFragment.dismissDialogs();
            }
            int what = msg.what;
            if (what == 1) {
                synchronized (OplusVoipRecorderService.this) {
                    int arg1 = msg.arg1;
                    if (OplusVoipRecorderService.this.currentState != arg1) {
                        OplusVoipRecorderService.this.currentState = arg1;
                        // States 3 and 5 go on to the show-or-fade logic below, state 4 fades the
                        // view out, and any other state destroys the view and clears the field.
                        if (arg1 != 3 && arg1 != 5) {
                            if (arg1 == 4) {
                                AudioLog.debug(TAG, "updateFloatViewState show nothing.");
                                if (OplusVoipRecorderService.this.floatingView != null) {
                                    OplusVoipRecorderService.this.floatingView.fadeOutFloatView();
                                    // When the view is null, state 4 falls through to the block
                                    // below, which then does nothing.
                                    return;
                                }
                            } else {
                                AudioLog.debug(TAG, "updateFloatViewState destroy.");
                                if (OplusVoipRecorderService.this.floatingView != null) {
                                    // If destroy throws, floatingView keeps its reference.
                                    try {
                                        OplusVoipRecorderService.this.floatingView.destroy();
                                        OplusVoipRecorderService.this.floatingView = null;
                                    } catch (Exception e) {
                                        AudioLog.error(TAG, "updateFloatViewState FloatingView destroy Exception e : " + e);
                                    }
                                    return;
                                }
                            }
                        }
                        if (OplusVoipRecorderService.this.floatingView != null) {
                            // Shows the view when currentPackage is listed and the top activity is
                            // listed. For example, state 3 with com.tencent.mm and VideoActivity
                            // on top shows it; with any other top activity the view fades, unless
                            // the state is 5.
                            if (OplusVoipRecorderService.voipPackages.contains(OplusVoipRecorderService.currentPackage) && OplusVoipRecorderService.voipActivities.contains(OplusVoipRecorderService.getRunningActivityName(OplusVoipRecorderService.this.getApplicationContext()))) {
                                OplusVoipRecorderService.this.floatingView.show();
                            } else if (OplusVoipRecorderService.voipPackages.contains(OplusVoipRecorderService.currentPackage) && arg1 == 5) {
                                OplusVoipRecorderService.this.floatingView.show();
                            } else {
                                OplusVoipRecorderService.this.floatingView.fadeOutFloatView();
                            }
                        }
                    }
                }
            } else if (what == 1001) {
                // Tears the view down before stopSelf, the same path used for the delayed stop
                // from postStopMessage.
                AudioLog.debug(OplusVoipRecorderService.TAG, " VoipRecorderHandler to stop service");
                if (OplusVoipRecorderService.this.floatingView != null) {
                    OplusVoipRecorderService.this.floatingView.destroy();
                    OplusVoipRecorderService.this.floatingView = null;
                }
                OplusVoipRecorderService.this.stopSelf();
            }
        }
    }

    private class AppSwitchListener implements OplusAppSwitchManager.OnAppSwitchObserver {
        private AppSwitchListener() {
        }

        public void onAppEnter(OplusAppEnterInfo oplusAppEnterInfo) {
        }

        public void onAppExit(OplusAppExitInfo oplusAppExitInfo) {
        }


        /**
         * Acts only while currentPackage is a voip package: a listed activity from currentPackage
         * sends state 5, a listed activity from another package sends state 4, and an unlisted
         * activity also sends state 4.
         */
        public void onActivityEnter(OplusAppEnterInfo oplusAppEnterInfo) {
            AudioLog.debug(TAG, " oplusAppEnterInfo is " + oplusAppEnterInfo.toString());
            if (OplusVoipRecorderService.isVoipPackageActive()) {
                String targetName = oplusAppEnterInfo.targetName;
                ComponentName component = oplusAppEnterInfo.intent.getComponent();
                if (OplusVoipRecorderService.voipActivities.contains(targetName)) {
                    if (OplusVoipRecorderService.currentPackage != null && component.getPackageName().equals(OplusVoipRecorderService.currentPackage)) {
                        OplusVoipRecorderService.this.sendDelayedMessage(1, 50, 5, 0);
                        return;
                    } else if (OplusVoipRecorderService.isVoipPackageActive()) {
                        OplusVoipRecorderService.this.sendDelayedMessage(1, 50, 4, 0);
                        return;
                    } else {
                        return;
                    }
                }
                if (OplusVoipRecorderService.isVoipPackageActive()) {
                    OplusVoipRecorderService.this.sendDelayedMessage(1, 50, 4, 0);
                }
            }
        }

        public void onActivityExit(OplusAppExitInfo oplusAppExitInfo) {
            AudioLog.debug(OplusVoipRecorderService.TAG, " oplusAppExitInfo is " + oplusAppExitInfo.toString());
            // Leaving a listed activity sends state 4, which fades the view out.
            if (OplusVoipRecorderService.isVoipPackageActive()) {
                String targetName = oplusAppExitInfo.targetName;
                if (OplusVoipRecorderService.voipActivities.contains(targetName)) {
                    OplusVoipRecorderService.this.sendDelayedMessage(1, 50, 4, 0);
                }
            }
        }
    }

    private class RecordingCallback extends AudioManager.AudioRecordingCallback {
        private RecordingCallback() {
        }

        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> list) {
            // Any configuration whose client package equals currentPackage counts as a match; an
            // empty list leaves the flag false and queues a stop.
            boolean isPackageStillRecording = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClientPackageName().equals(OplusVoipRecorderService.currentPackage)) {
                    isPackageStillRecording = true;
                }
            }
            AudioLog.info(OplusVoipRecorderService.TAG, " mAudioRecordingCallback start and isPackageStillRecording is " + isPackageStillRecording);
            if (!isPackageStillRecording) {
                OplusVoipRecorderService.postStopMessage(OplusVoipRecorderService.this);
            } else {
                AudioLog.debug(OplusVoipRecorderService.TAG, "removeMessages start");
                // Cancels a stop posted by an earlier callback that is still pending within its
                // 200 ms window.
                OplusVoipRecorderService.this.handler.removeMessages(1001);
            }
        }
    }
}
