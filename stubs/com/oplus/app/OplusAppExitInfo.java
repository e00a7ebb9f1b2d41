// Stand-in for the maker's app-switch event (com.oplus.app.OplusAppExitInfo): the activity that
// left the front.
package com.oplus.app;

public final class OplusAppExitInfo {
    public String targetName;

    @Override
    public String toString() {
        return "OplusAppExitInfo{" + targetName + "}";
    }
}
