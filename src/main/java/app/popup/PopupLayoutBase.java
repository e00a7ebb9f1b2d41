/*
 * Abstract base for a popup layout. It holds an anchor view, a content view, a listener and
 * LocateParams, and declares the attach, detach, update, reset, prepare, dimming and dismiss
 * operations that subclasses implement. Listener declares no methods.
 */
package app.popup;

import android.view.View;
import android.view.ViewGroup;

public abstract class PopupLayoutBase
{
    public interface Listener
    {
    }

    public View anchorView;
    public Listener listener = null;
    public LocateParams layoutParams;
    public View contentView;

    public abstract void setDimmed(boolean isDimmed);

    public abstract void dismiss();

    public abstract void addTo(ViewGroup parent);

    public abstract void removeFrom(ViewGroup parent);

    public abstract void update();

    public abstract void reset();

    public abstract void prepare();
}
