/*
 * Stores a timestamp and, on the first construction only, caches the application context in a
 * shared static config field.
 */
package app.context;

import android.content.Context;

import audio.AudioConfig;

import common.AppConfig;

public final class ContextHolder{
    public final long timestamp;
    public AudioConfig callback;
    public ContextHolder(Context context, long timestamp) {
       if (AppConfig.appContext == null)
        AppConfig.appContext = context.getApplicationContext();
       this.timestamp = timestamp;
    }
}
