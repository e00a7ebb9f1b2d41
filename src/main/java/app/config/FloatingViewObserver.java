package app.config;

public final class FloatingViewObserver implements androidx.lifecycle.Observer<Object> {
    public final androidx.lifecycle.LiveData liveData;
    public final FloatingViewVoip owner;

    public FloatingViewObserver(FloatingViewVoip owner, androidx.lifecycle.LiveData liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }

    /**
     * The value must be a non-null Boolean, or the cast and unboxing throw.
     */
    @Override
    public final void onChanged(Object vipSupported) {

        FloatingViewVoip voip = owner;
        Boolean isVipSupported = (Boolean) vipSupported;
        voip.mIsDeviceSupportSummary = isVipSupported.booleanValue();
        // The layout is built once, and mAutoToggleObserver is passed to stateLiveData.observeForever only then.
        if (voip.mFloatingSmall == null) {
            voip.createFloatLayout();
            FloatingViewVoip.stateLiveData.observeForever(voip.mAutoToggleObserver);
        }
        // A show requested before the layout existed runs here, once.
        if (voip.mShowVoipView) {
            voip.mShowVoipView = false;
            voip.showFloatView();
        }
        // Removes itself from liveData after every value.
        liveData.removeObserver(this);
    }
}
