package app.config;

public final class FloatingViewObserver implements androidx.lifecycle.y_2 {
    public final androidx.lifecycle.x_2 liveData;
    public final FloatingViewVoip owner;

    public FloatingViewObserver(FloatingViewVoip owner, androidx.lifecycle.x_2 liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }

    /**
     * The value must be a non-null Boolean, or the cast and unboxing throw.
     */
    @Override
    public final void a(Object vipSupported) {

        FloatingViewVoip voip = owner;
        Boolean isVipSupported = (Boolean) vipSupported;
        voip.supportsSummary = isVipSupported.booleanValue();
        // The layout is built once, and stateObserver is passed to stateLiveData.e only then.
        if (voip.floatView == null) {
            voip.createFloatLayout();
            FloatingViewVoip.stateLiveData.e(voip.stateObserver);
        }
        // A show requested before the layout existed runs here, once.
        if (voip.showPending) {
            voip.showPending = false;
            voip.showWithAnimation();
        }
        // Passes itself to liveData.h after every value.
        liveData.h(this);
    }
}
