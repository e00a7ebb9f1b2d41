/*
 * Reads the audio function toggle from preferences; the value is -1 if it was never saved.
 */
package app.audio.util;

/**
 * 功能开关工具类
 */
public final class FunctionToggleUtils {
    public static int getAudioFunctionToggle() {
        return PrefsHelper.getInstance().getInt("audio_function_toggle");
    }
}
