package app.popup;

import android.content.Context;

import effect.ContextEffect;

// Passes start and stop on to a paired instance
public final class DualAnimator extends ContextEffect {
    public DualAnimator partner;
    public DualAnimator original;

    public DualAnimator(Context context, DualAnimator original) {
        super(context, 1);
        this.partner = null;
        this.original = null;
        // A null original builds one partner whose original points back here. The partner builds
        // none, so the pair stops at two instances.
        if (original == null) {
            this.partner = new DualAnimator(context, this);
        } else {
            this.original = original;
        }
        primaryEnabled = false;
        secondaryEnabled = false;
    }

    @Override
    public void start() {
        if (partner != null) {
            // startSelf skips the override, so the partner does not call start back on this
            // instance.
            partner.startSelf();
        }
        if (original != null) {
            original.startSelf();
        }
        super.start();
    }

    @Override
    public void stop() {
        if (partner != null) {
            partner.stopSelf();
        }
        if (original != null) {
            original.stopSelf();
        }
        super.stop();
    }

    // Runs only the inherited behaviour, so the pair does not call back into each other
    private void startSelf() {
        super.start();
    }

    private void stopSelf() {
        super.stop();
    }
}
