package app.config;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiopolicy.AudioMix;
import android.media.audiopolicy.AudioMixingRule;
import android.media.audiopolicy.AudioPolicy;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import app.audio.util.AnimationUtils;
import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;
import app.audio.util.MediaScanHelper;
import app.audio.util.PrefsHelper;
import logging.ErrorLogger;
import androidx.core.content.PermissionChecker;

import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.voiprecord.MyNotificationListener;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;
import com.oplus.os.OplusUsbEnvironment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Records the uplink and downlink audio of a VoIP call into an AAC file and drives the recorder
 * views of the floating window.
 */
public final class OplusRecordWrapper {
    public static volatile OplusRecordWrapper instance;
    private static final String TAG = "OplusRecordWrapper";
    private static final String NOTIFY = "ThirdAppsNotify";
    private static final String NOTIFY_CHANNEL_ID = "ThirdAppsNotify123";
    private static final int SAMPLE_RATE_16K = 16000;
    private static final int RECORD_TYPE_AUDIO = 1;
    private static final String VOIP_FOLDER = "/Music/Recordings/Call Recordings";
    public final Context context;
    public String timeStamp = "";
    public String packageName;
    public String nickName;
    public long startTime;
    public AudioRecord downlinkRecord;
    public AudioManager audioManager;
    public AudioRecord uplinkRecord;
    public AudioPolicy audioPolicy;
    public MediaCodec encoder;
    public BufferedOutputStream outputStream;
    public int bufferSize;
    public MediaCodec.BufferInfo bufferInfo;
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;
    public RecorderServiceConnection serviceConnection;
    public boolean serviceBound = false;
    public boolean recording;
    public volatile int recordState = 0;
    public final FloatingViewVoip ui;

    /**
     * Captures both audio paths, mixes them into one PCM stream and writes it AAC-encoded to a file.
     */
    public final class AudioRecordThread extends Thread {
        public AudioRecordThread() {
            try {
                createAudioRecord();
                initEncoder(OplusRecordWrapper.this);
            } catch (UnsupportedOperationException e) {
                AudioLog.error("OplusRecordWrapper",
                        "AudioRecordThread  UnsupportedOperationException : " + e);
            }
        }

        @Override
        public void run() {
            if (downlinkRecord == null || uplinkRecord == null) {
                AudioLog.error("OplusRecordWrapper", "audioRecordDL or audioRecordUL is null");
                return;
            }
            downlinkRecord.startRecording();
            uplinkRecord.startRecording();

            byte[] uplinkData = new byte[bufferSize];
            byte[] downlinkData = new byte[bufferSize];
            String folder = ErrorLogger.concat(OplusUsbEnvironment.getInternalSdDirectory(context).getPath(),
                    VOIP_FOLDER);
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
            }
            String name = nickName;
            if (TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(MyNotificationListener.callerName)) {
                    name = MyNotificationListener.callerName;
                    nickName = name;
                }
            }
            File fileForAudio = new File(getFileName(name));
            if (fileForAudio.exists()) {
                fileForAudio.delete();
            }
            try {
                fileForAudio.createNewFile();
                outputStream = new BufferedOutputStream(new FileOutputStream(fileForAudio, false));
            } catch (FileNotFoundException e) {
                AudioLog.error("OplusRecordWrapper", " FileNotFoundException " + e);
            } catch (IOException e) {
                AudioLog.error("OplusRecordWrapper", " IOException " + e);
            }
            // Without an open file there is nothing to record into.
            while (recordState == RECORD_TYPE_AUDIO && outputStream != null) {
                int uplinkSize = uplinkRecord.read(uplinkData, 0, bufferSize);
                int downlinkSize = downlinkRecord.read(downlinkData, 0, bufferSize);
                if (AudioRecord.ERROR_INVALID_OPERATION == uplinkSize || AudioRecord.ERROR_INVALID_OPERATION == downlinkSize) {
                    // Skip this round when either read fails.
                } else {
                    byte[][] streams = new byte[][] {
                            Arrays.copyOf(uplinkData, bufferSize),
                            Arrays.copyOf(downlinkData, bufferSize) };
                    byte[] dstBuf = mixAudioStream(streams);
                    if (dstBuf != null) {
                        inputBuffers = encoder.getInputBuffers();
                        outputBuffers = encoder.getOutputBuffers();
                        bufferInfo = new MediaCodec.BufferInfo();
                        int inputIndex = encoder.dequeueInputBuffer(0);
                        if (inputIndex < 0) {
                            AudioLog.error("OplusRecordWrapper", "inputIndex get error :" + inputIndex);
                        } else {
                            ByteBuffer inputBuffer = inputBuffers[inputIndex];
                            inputBuffer.clear();
                            inputBuffer.limit(dstBuf.length);
                            inputBuffer.put(dstBuf);
                            encoder.queueInputBuffer(inputIndex, 0, dstBuf.length, 0, 0);
                            int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
                            while (outputIndex >= 0) {
                                // Packet length including the 7-byte ADTS header.
                                int packetLength = bufferInfo.size + 7;
                                ByteBuffer outputBuffer = outputBuffers[outputIndex];
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                byte[] outDataByte = new byte[packetLength];
                                outDataByte[0] = -1;
                                outDataByte[1] = -15;
                                outDataByte[2] = 96;
                                outDataByte[3] = (byte) ((packetLength >> 11) + 64);
                                int lengthLowBits = packetLength & 2047;
                                outDataByte[4] = (byte) (lengthLowBits >> 3);
                                outDataByte[5] = (byte) (((lengthLowBits & 7) << 5) + 31);
                                outDataByte[6] = -4;
                                outputBuffer.get(outDataByte, 7, bufferInfo.size);
                                try {
                                    outputStream.write(outDataByte, 0, outDataByte.length);
                                    outputStream.flush();
                                } catch (FileNotFoundException e) {
                                    AudioLog.error("OplusRecordWrapper",
                                            "dstAudioFormatFromPCM FileNotFoundException e " + e);
                                } catch (IOException e) {
                                    AudioLog.error("OplusRecordWrapper",
                                            "dstAudioFormatFromPCM IOException e " + e);
                                }
                                outputBuffer.position(bufferInfo.offset);
                                encoder.releaseOutputBuffer(outputIndex, false);
                                outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
                            }
                        }
                    }

                    if (TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(MyNotificationListener.callerName)) {
                            name = MyNotificationListener.callerName;
                            nickName = name;
                        }
                    }

                }
            }
            AudioLog.debug("OplusRecordWrapper", "start to save file nick = " + name);
            if (!fileForAudio.isDirectory() && fileForAudio.exists()) {
                String calllogPath = fileForAudio.getPath();
                try {
                    String fileName = getFileName(name);
                    calllogPath = fileName;
                    if (fileName.equals(fileForAudio.getPath())) {
                        AudioLog.info("OplusRecordWrapper", "no need to rename");
                    } else {
                        AudioLog.debug("OplusRecordWrapper", "renameTo to file file_name is " + calllogPath);
                        fileForAudio.renameTo(new File(calllogPath));
                    }
                } catch (Exception e) {
                    AudioLog.debug("OplusRecordWrapper", "rename error " + e);
                }
                try {
                    // Queue the file for a media scan, then flush the queue.
                    MediaScanHelper helper;
                    synchronized (MediaScanHelper.class) {
                        if (MediaScanHelper.instance == null) {
                            MediaScanHelper.instance = new MediaScanHelper();
                        }
                        helper = MediaScanHelper.instance;
                    }
                    synchronized (helper.lock) {
                        helper.pendingFileList.add(calllogPath);
                        if (helper.pendingFileList.size() >= 50) {
                            helper.scanPendingFiles(context);
                        }
                    }
                    MediaScanHelper flushHelper;
                    synchronized (MediaScanHelper.class) {
                        if (MediaScanHelper.instance == null) {
                            MediaScanHelper.instance = new MediaScanHelper();
                        }
                        flushHelper = MediaScanHelper.instance;
                    }
                    synchronized (flushHelper.lock) {
                        flushHelper.scanPendingFiles(context);
                    }
                } catch (Exception e) {
                    AudioLog.debug("OplusRecordWrapper", "scanFile error " + e);
                }
            } else {
                AudioLog.warn("OplusRecordWrapper", "fileForAudio is error");
            }
            timeStamp = "";
            releaseRecorder();
        }
    }

    public OplusRecordWrapper(Context context, FloatingViewVoip ui) {
        this.context = context;
        this.recording = false;
        this.ui = ui;
        this.serviceConnection = new RecorderServiceConnection();

        Intent serviceIntent = new Intent(context, MyNotificationListener.class);
        if (!MyNotificationListener.listenerActive) {
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    public static void initEncoder(OplusRecordWrapper recorder) {
        recorder.initAACMediaEncode();
    }

    public static boolean isValidFileName(final String filename) {
        return filename != null && filename.length() <= 255 && !TextUtils.isEmpty(filename)
                && !".".equals(filename) && !"..".equals(filename) && isValidElementName(filename);
    }

    private static boolean isCharAllowed(final char ch) {
        return (ch < '\u0000' || ch > '\u001F') && ch != '\"' && ch != '*' && ch != '/'
                && ch != ':' && ch != '<' && ch != '\\' && ch != '|' && ch != '\u007f'
                && ch != '>' && ch != '?';
    }

    private static boolean isValidElementName(final String str) {
        if (str == null) {
            return false;
        }
        final int length = str.length();
        boolean b = true;
        for (int i = 0; i < length; ++i) {
            b = (b && isCharAllowed(str.charAt(i)));
        }
        return b;
    }

    private void initAACMediaEncode() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE_16K, 1);
            format.setInteger("bitrate", 64000);
            format.setInteger("channel-count", 1);
            format.setInteger("channel-mask", AudioFormat.CHANNEL_IN_MONO);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("max-input-size", bufferSize);
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            AudioLog.error(TAG, "initAACMediaEncode IOException e =" + e);
        }

        if (encoder == null) {
            AudioLog.error(TAG, "create mediaEncode failed");
            return;
        }
        encoder.start();
        inputBuffers = encoder.getInputBuffers();
        outputBuffers = encoder.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Software PCM mixer for the recorded uplink + downlink pair. Averages the 16-bit little-endian
     * samples of all streams into the first array; returns null unless all streams are non-null and
     * of equal length.
     */
    private byte[] mixAudioStream(byte[][] dataArr) {
        byte[] dataByte = dataArr[0];
        if (dataByte == null) {
            return null;
        }
        for (byte[] channel : dataArr) {
            if (channel == null || channel.length != dataByte.length) {
                return null;
            }
        }
        short[][] samples = new short[dataArr.length][dataByte.length / 2];
        for (int n = 0; n < dataArr.length; n++) {
            for (int i = 0; i < samples[n].length; i++) {
                samples[n][i] = (short) ((dataArr[n][2 * i] & 0xff) | ((dataArr[n][(i * 2) + 1] & 0xff) << 8));
            }
        }
        short[] mixed = new short[samples[0].length];
        for (int i = 0; i < mixed.length; i++) {
            int temp = 0;
            for (int n = 0; n < samples.length; n++) {
                temp += samples[n][i];
            }
            mixed[i] = (short) (temp / samples.length);
        }
        for (int i = 0; i < mixed.length; i++) {
            dataByte[i * 2] = (byte) (mixed[i] & 0xff);
            dataByte[(i * 2) + 1] = (byte) ((mixed[i] & 65280) >> 8);
        }
        return dataByte;
    }

    /**
     * Captures the active app's call playback (downlink) through an {@link AudioPolicy} and opens a
     * voice communication {@link AudioRecord} (uplink). Does nothing without the record permission.
     */
    public final void createAudioRecord() {
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AudioLog.warn(TAG, "createAudioRecord error no audio permission");
            return;
        }
        AudioLog.info(TAG, "createAudioRecord start");
        if (uplinkRecord != null || downlinkRecord != null || encoder != null) {
            releaseRecorder();
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_16K,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .setSampleRate(SAMPLE_RATE_16K)
                .build();
        AudioAttributes voiceUsage = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build();
        AudioAttributes signallingUsage = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING).build();
        AudioMixingRule.Builder mixingRuleBuilder = new AudioMixingRule.Builder()
                .addRule(voiceUsage, AudioMixingRule.RULE_MATCH_ATTRIBUTE_USAGE).addRule(signallingUsage, AudioMixingRule.RULE_MATCH_ATTRIBUTE_USAGE);

        String pkgName = PrefsHelper.getInstance().getString("curr_active_pkg");
        int uid = 0;
        try {
            int runningUid = PrefsHelper.getInstance().getInt("curr_active_userid");
            if (-1 != runningUid) {
                AudioLog.debug(TAG, "getRunninguid is " + runningUid);
                uid = runningUid;
            } else {
                uid = context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
                AudioLog.debug(TAG, "return app uid is " + uid);
            }
        } catch (Exception e) {
            ErrorLogger.logException(" getUid Exception: ", e, TAG);
        }

        AudioMixingRule audioMixingRule = mixingRuleBuilder.addMixRule(AudioMixingRule.RULE_MATCH_UID, uid).build();
        AudioMix audioMix = new AudioMix.Builder(audioMixingRule).setFormat(audioFormat)
                .setRouteFlags(3).build();
        audioPolicy = new AudioPolicy.Builder(context).addMix(audioMix).build();
        audioManager.registerAudioPolicy(audioPolicy);

        downlinkRecord = audioPolicy.createAudioRecordSink(audioMix);
        uplinkRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                SAMPLE_RATE_16K, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
    }

    /**
     * Starts recording when enabled; otherwise stops it and refreshes the views.
     */
    public final void enableLoopBack(boolean enable) {
        AudioLog.debug(TAG, "enableLoopBack: " + enable);
        if (enable) {
            startVoipRecord();
        } else {
            stopVoipRecord(true);
        }
    }

    /**
     * Builds the full path of the recording file in the call recordings folder of the internal
     * storage: `{appName}_{timestamp}.aac`, or `{appName} {nickName}_{timestamp}.aac` when the
     * nick name passes {@link #isValidFileName(String)}.
     */
    public final String getFileName(String nickName) {
        String root = OplusUsbEnvironment.getInternalSdDirectory(context).getPath();
        String folder = ErrorLogger.concat(root, VOIP_FOLDER);
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        AudioLog.debug(TAG, "getFileName start pkg is " + packageName);
        String packageNameShort = "";
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals("com.tencent.mm")) {
                packageNameShort = context.getString(R.string.tencentName);
            } else if (packageName.equals("com.tencent.mobileqq")) {
                packageNameShort = context.getString(R.string.qqName);
            } else {
                packageNameShort = context.getString(R.string.unKnownName);
            }
        }
        // Timestamp is captured once per recording and shared with {@link #getDefaultFileName()}.
        String dateFormat = "yyyyMMddHHmmss";
        if (TextUtils.isEmpty(timeStamp)) {
            DateFormat df = new SimpleDateFormat(dateFormat);
            timeStamp = df.format(Calendar.getInstance().getTime());
        }
        if (!isValidFileName(nickName)) {
            return ErrorLogger.appendToString(new StringBuilder().append(folder).append('/')
                    .append(packageNameShort).append('_'), timeStamp, ".aac");
        }
        return ErrorLogger.appendToString(new StringBuilder().append(folder).append('/')
                .append(packageNameShort).append(" ").append(nickName).append('_'), timeStamp, ".aac");
    }

    /**
     * File name of the recording without its folder.
     */
    public final String getDefaultFileName() {
        String packageNameShort = "";
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals("com.tencent.mm")) {
                packageNameShort = context.getString(R.string.tencentName);
            } else if (packageName.equals("com.tencent.mobileqq")) {
                packageNameShort = context.getString(R.string.qqName);
            } else {
                packageNameShort = context.getString(R.string.unKnownName);
            }
        }
        String nickName = "";
        if (!TextUtils.isEmpty(MyNotificationListener.callerName)) {
            nickName = MyNotificationListener.callerName;
        }

        String dateFormat = "yyyyMMddHHmmss";
        if (TextUtils.isEmpty(timeStamp)) {
            DateFormat df = new SimpleDateFormat(dateFormat);
            timeStamp = df.format(Calendar.getInstance().getTime());
        }
        if (!isValidFileName(nickName)) {
            return ErrorLogger.appendToString(new StringBuilder().append(packageNameShort).append('_'),
                    timeStamp, ".aac");
        }
        return ErrorLogger.appendToString(new StringBuilder().append(packageNameShort).append(" ")
                .append(nickName).append('_'), timeStamp, ".aac");
    }

    /**
     * Starts the {@link AudioRecordThread} and switches the floating window views to the recording
     * state.
     */
    public final void startVoipRecord() {
        recording = true;
        packageName = OplusVoipRecorderService.currentPackage;
        try {
            ui.mFloatingSmall.setRecording(true);
            recordState = RECORD_TYPE_AUDIO;
            PrefsHelper.getInstance().putInt("curr_record_state", recordState);
            startTime = SystemClock.elapsedRealtime();
            new AudioRecordThread().start();
            // Fade out the hint text and fade in the chronometer.
            AnimationUtils.animateFadeScale(false, ui.mRecorderText, 0L,
                    new AnimationUtils.AnimationEndCallback() {
                        @Override
                        public void onFinished() {
                            ui.mRecorderText.setVisibility(View.GONE);
                        }
                    });
            AnimationUtils.animateFadeScale(true, ui.mVoipChronometerText, 250L, null);
            if (ui.mDefaultText != null && ui.mIsDeviceSupportSummary) {
                ui.mRecorderButton.setBackgroundResource(R.mipmap.float_view_summary_doing_bg_icon);
                ui.mDefaultText.post(new FloatingViewStateRunnable(ui, startTime, 1));

            } else {
                ui.mVoipChronometerText.setBase(startTime);
                ui.mVoipChronometerText.start();
                ui.mRecorderButton.setSelected(true);
                // Loop the animation until recording stops.
                ui.mRecorderAnimation.animationDrawable.animator.setRepeatCount(-1);
                ui.mRecorderAnimation.playAnimation();
            }
           
        } catch (Exception e) {
            ErrorLogger.logException("startVoipRecord exp ", e, TAG);
        }
    }

    /**
     * Ends the capture loop, posts a notification that opens the recordings and, when
     * {@code release} is set, resets the floating window views.
     */
    public final void stopVoipRecord(boolean release) {
        if (PrefsHelper.getInstance().getInt("curr_record_state") != RECORD_TYPE_AUDIO) {
            AudioLog.warn(TAG, "stopVoipRecord: not record state!");
            return;
        }
        recordState = 0;
        Intent intent = null;
        try {
            if (CommonUtils.getPackageInfo("com.coloros.soundrecorder") != null) {
                intent = new Intent("oplus.intent.action.THREAD_RECORD");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName("com.coloros.soundrecorder",
                        "oppo.multimedia.soundrecorder.filebrowser.BrowseFile"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("source", "oplus_third_app_record");
                AudioLog.debug(TAG, "filename is " + getDefaultFileName());
                intent.putExtra("should_auto_find_file_name", getDefaultFileName());
            } else if (CommonUtils.getPackageInfo("com.coloros.filemanager") != null) {
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setDataAndType(
                        Uri.parse(Environment.getExternalStorageDirectory().getPath()
                                + "/Music/Recordings/Call Recordings/"),
                        "resource/folder");
            } else {
                Uri fileLocation = Uri
                        .parse("content://com.android.externalstorage.documents/document/primary:Music");
                intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra("android.provider.extra.INITIAL_URI", fileLocation);
            }
        } catch (Exception e) {
            ErrorLogger.logException("getIntent  Exception : ", e, TAG);
            intent = null;
        }

        if (intent == null) {
            AudioLog.warn(TAG, "sendNotification intent is null");
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 201326592);
            Notification notification = new Notification.Builder(context, NOTIFY_CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.settings_title_v2))
                    .setContentText(context.getString(R.string.finish_call_notification))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher_recorder)
                    .setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, NOTIFY, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(100, notification);
            AudioLog.debug(TAG, "sendNotification sucess");
        }

        PrefsHelper.getInstance().putInt("curr_record_state", recordState);
        if (!release) {
            AudioLog.warn(TAG, "stopVoipRecord  Destrory not need refresh UI");
            return;
        }
        ui.mFloatingSmall.setRecording(false);
        AnimationUtils.animateFadeScale(true, ui.mRecorderText, 250L,
                null);
        AnimationUtils.animateFadeScale(false, ui.mVoipChronometerText, 0L,
                new ViewHideCallback(this));
        if (ui.mSummaryChronometer != null && ui.mIsDeviceSupportSummary) {
            ui.mSummaryChronometer.setVisibility(View.GONE);
            ui.mVoipChronometerText.stop();
            ui.mSummaryChronometer.stop();
            ui.mDefaultView.setVisibility(View.VISIBLE);
            ui.mSummaryIcon.setVisibility(View.GONE);
            ui.mDefaultText.setVisibility(View.VISIBLE);
            ui.adjustCapsuleWidth();
            ui.mRecorderButton.setBackgroundResource(R.drawable.float_bt_bg);
        } else {
            ui.mVoipChronometerText.stop();
            ui.mRecorderButton.setSelected(false);
            // Stop looping the animation.
            ui.mRecorderAnimation.animationDrawable.animator.setRepeatCount(0);
        }
    }

    public final void releaseRecorder() {
        AudioLog.info(TAG, "stopVoipRecord  to set media to null");
        if (uplinkRecord != null) {
            uplinkRecord.release();
            uplinkRecord = null;
        }
        if (downlinkRecord != null) {
            if (audioManager != null && audioPolicy != null) {
                audioManager.unregisterAudioPolicy(audioPolicy);
            }
            audioManager = null;
            audioPolicy = null;
            downlinkRecord.release();
            downlinkRecord = null;
        }
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
                inputBuffers = null;
                outputBuffers = null;
                bufferInfo = null;
            }
        } catch (Throwable th) {
            AudioLog.error(TAG, "release error: " + th.getMessage());
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                AudioLog.error(TAG, "close error: " + e.getMessage());
            }
            outputStream = null;
        }
    }
}
