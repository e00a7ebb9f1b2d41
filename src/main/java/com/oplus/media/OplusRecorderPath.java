/*
 * Holds the call-recording directory path as a public, mutable instance field.
 */
package com.oplus.media;

public class OplusRecorderPath {
    public String OPLUS_CALL_RECORD_DIR = "/Music/Recordings/Call Recordings";
}
