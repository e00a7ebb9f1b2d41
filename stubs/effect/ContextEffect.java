// Stand-in for the UI kit's context effect (closed library): an effect bound to a context that
// starts and stops, with two switches.
package effect;

import android.content.Context;

public class ContextEffect {
    public final Context context;
    public final int type;
    public boolean primaryEnabled = true;
    public boolean secondaryEnabled = true;
    public boolean running;

    public ContextEffect(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
