package app.config;

public final class FloatingViewObserver implements androidx.lifecycle.Observer<Boolean> {
    public final androidx.lifecycle.LiveData<Boolean> liveData;
    public final FloatingViewVoip owner;

    public FloatingViewObserver(FloatingViewVoip owner, androidx.lifecycle.LiveData<Boolean> liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }

    /**
     * The value must be non-null, or the unboxing throws.
     */
    @Override
    public final void onChanged(Boolean summarySupported) {

        owner.mIsDeviceSupportSummary = summarySupported;
        // The layout is built once, and mAutoToggleObserver is passed to stateLiveData.observeForever only then.
        if (owner.mFloatingSmall == null) {
            owner.createFloatLayout();
            FloatingViewVoip.stateLiveData.observeForever(owner.mAutoToggleObserver);
        }
        // A show requested before the layout existed runs here, once.
        if (owner.mShowVoipView) {
            owner.mShowVoipView = false;
            owner.showFloatView();
        }
        // Removes itself from liveData after every value.
        liveData.removeObserver(this);
    }
}
