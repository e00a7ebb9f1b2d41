// Stand-in for the maker's app-switch event (com.oplus.app.OplusAppEnterInfo): the activity that
// came to the front.
package com.oplus.app;

import android.content.Intent;

public final class OplusAppEnterInfo {
    public String targetName;
    public Intent intent;

    @Override
    public String toString() {
        return "OplusAppEnterInfo{" + targetName + "}";
    }
}
