/*
 * Starts the recorder service in the foreground and passes it the service's current recording
 * state, package and session id, plus that package's uid looked up through
 * CommonUtils.getRunningUid.
 */
package app.audio.util;

import android.content.Context;
import android.content.Intent;

import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

/**
 * VOIP录制服务启动工具类
 */
public final class VoipRecorderStarter {

    /**
     * A null action leaves the intent without an action. The uid sent can be -1 when no saved id
     * or matching recording client is found.
     */
    public static void startVoipRecorderService(Context context, String action) {
        String currentPackage = OplusVoipRecorderService.currentPackage;
        Intent intent = new Intent(context, OplusVoipRecorderService.class);
        if (action != null) {
            intent.setAction(action);
        }
        intent.putExtra("state", OplusVoipRecorderService.isRecording);
        intent.putExtra("pkg", currentPackage);
        intent.putExtra("uid", CommonUtils.getRunningUid(context, currentPackage));
        intent.putExtra("sessionId", OplusVoipRecorderService.sessionId);
        context.startForegroundService(intent);
    }
}
