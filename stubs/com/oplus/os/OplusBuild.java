// Stand-in for the maker's build-version class (system framework). This host has no sub-version of
// the SDK level, so it is 0.
package com.oplus.os;

public class OplusBuild {
    public static class VERSION {
        public static final int SDK_SUB_VERSION = 0;
    }
}
