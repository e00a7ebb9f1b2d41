// Stand-in for the Epona SDK's call request (com.oplus.epona.Request): which component and action
// a caller package asks for.
package com.oplus.epona;

public final class Request {
    private final String mComponentName;
    private final String mActionName;
    private final String mCallerPackageName;

    public Request(String componentName, String actionName, String callerPackageName) {
        this.mComponentName = componentName;
        this.mActionName = actionName;
        this.mCallerPackageName = callerPackageName;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getActionName() {
        return mActionName;
    }

    public String getCallerPackageName() {
        return mCallerPackageName;
    }
}
