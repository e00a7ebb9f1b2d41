package com.oplus.media;

public final class R {
    private R() {
    }
}
