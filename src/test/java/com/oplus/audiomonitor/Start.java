/*
 * Runs the app under Robolectric from the command line and reports what it shows. main hands the
 * arguments to the test through a system property. startUp reads them once, applies the --pref,
 * --setting and --grant options and keeps the rest in the shared static list, whether the
 * application or run() calls it first. run() then sends a broadcast, starts a service, calls a
 * provider or launches an activity. It advances the main looper, builds the app's own services
 * that were started, and finally prints each window's view tree and saves it as a PNG.
 */
package com.oplus.audiomonitor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the host's part of starting the app in Robolectric, as Android does it.
 * Arguments (see README): [--pref k=v|k=int:1|k=bool:true] [--setting k=v] [--grant PERMISSION]
 * then nothing (launcher), an activity class, "broadcast ACTION [k=v ...]", "service ACTION|CLASS [k=v ...]"
 * or "provider AUTHORITY METHOD [ARG]".
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Exits with 0 only when the single test passes, so a calling script can check the status.
     */
    public static void main(String[] a) {
        // The test runs in Robolectric's own class loader, which does not see this class's statics.
        System.setProperty("start.args", String.join("\n", a));
        // Runs the @Test method under the Robolectric runner; failures are only printed here, and
        // the exit code carries the result.
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Null until startUp has run once; after that it holds the arguments that were not options, in
     * their given order.
     */
    static List<String> rest;

    /**
     * Starts the stand-ins and applies the options, once. TestAudioApplication calls it before the
     * app's onCreate, so start-up sees them as it would on a device.
     */
    static List<String> startUp(Application app) {
        // Guards the once-only rule: the application may call this during attach, and run() calls
        // it again, so options are never applied twice.
        if (rest != null) return rest;
        ShadowLog.stream = System.out;
        String joined = System.getProperty("start.args", "");
        // Splitting an empty string would give one empty argument, so an absent or empty property
        // yields none.
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
        VoipTestBase.startStandIns(app);
        rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String s = args[i];
            if (s.equals("--pref")) {
                // Each option consumes the following argument; the split limit of 2 keeps later
                // '=' in the value, so "a=b=c" gives key a and value b=c.
                String[] kv = args[++i].split("=", 2);
                prefs(app, kv[0], kv[1]);
            } else if (s.equals("--setting")) {
                String[] kv = args[++i].split("=", 2);
                Settings.System.putString(app.getContentResolver(), kv[0], kv[1]);
            } else if (s.equals("--grant")) {
                shadowOf(app).grantPermissions(args[++i]);
            } else {
                // Anything that is not an option stays positional, e.g. "broadcast X k=v" keeps
                // all three words.
                rest.add(s);
            }
        }
        return rest;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> rest = startUp(app);
        Activity activity = null;
        // The first positional word picks the mode; an empty list means launching the launcher
        // activity.
        String what = rest.isEmpty() ? "" : rest.get(0);
        Intent intent = new Intent();
        // Extras start at index 2 because index 0 is the mode and index 1 the action or class;
        // provider mode skips them because its index 2 is the method.
        for (int i = 2; i < rest.size() && !what.equals("provider"); i++) {
            String[] kv = rest.get(i).split("=", 2);
            putExtra(intent, kv[0], kv[1]);
        }
        if (what.equals("broadcast")) {
            intent.setAction(rest.get(1));
            app.sendBroadcast(intent);
        } else if (what.equals("service")) {
            // A dotted name without "ACTION" is taken as a class, e.g. "pkg.MyService"; anything
            // else, e.g. "pkg.ACTION_GO", is an action restricted to this package.
            if (rest.get(1).contains(".") && !rest.get(1).contains("ACTION")) {
                intent.setClassName(app, rest.get(1));
            } else {
                intent.setAction(rest.get(1)).setPackage(app.getPackageName());
            }
            // Robolectric only records this start; the loop after the looper runs is what builds
            // and runs the service.
            app.startForegroundService(intent);
        } else if (what.equals("provider")) {
            // The string argument is optional, so "provider AUTH method" passes null.
            Bundle b = app.getContentResolver().call(rest.get(1), rest.get(2),
                    rest.size() > 3 ? rest.get(3) : null, null);
            System.out.println("call " + rest.get(2) + " -> " + dump(b));
        } else {
            // A name with a leading dot gets the package prefixed, so ".Main" becomes
            // "<package>.Main".
            ComponentName c = what.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent()
                    : new ComponentName(app, what.startsWith(".") ? app.getPackageName() + what : what);
            // setup() takes the activity through create, start and resume and makes it visible.
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(c.getClassName()).asSubclass(Activity.class),
                    new Intent().setComponent(c)).setup().get();
        }
        // Twenty rounds of running due tasks and advancing 100 ms cover about 2 s, so work the app
        // posts with short delays runs before inspection.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        Intent started;
        // Drains recorded starts; a service that starts another while running its command adds to
        // the queue, and the same loop picks that up.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + started + " " + dump(started.getExtras()));
            // An action's start goes to the service that declares it, as the system resolves it.
            android.content.pm.ResolveInfo ri = app.getPackageManager().resolveService(started, 0);
            // Falls back to the explicit component when nothing resolves; with neither, sc is null
            // and the start is only printed.
            ComponentName sc = ri != null ? new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name) : started.getComponent();
            // Only services of this app's package are built; starts aimed at other packages are
            // just logged.
            if (sc != null && sc.getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(sc.getClassName()).asSubclass(android.app.Service.class), started)
                        .create().startCommand(0, 1);
                ShadowLooper.idleMainLooper();
            }
        }
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
        }
        // Lets anything posted while services ran settle before the windows are read.
        ShadowLooper.idleMainLooper();
        // Every root view attached to the window manager, including overlays added outside the
        // activity.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        System.out.println("windows: " + windows.size());
        int n = 0;
        for (View root : windows) {
            System.out.println("== window " + n + " " + root.getLayoutParams());
            print(root, "  ");
            // Files are numbered in window order; the target directory has to exist for the stream
            // to open.
            png(root, "target/window-" + n++ + ".png");
        }
    }

    /**
     * Writes to the app's default preferences file; removing the key first lets a value of another
     * type replace the old one.
     */
    static void prefs(Application app, String key, String value) {
        android.content.SharedPreferences.Editor e =
                app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().remove(key);
        // "int:5" stores the int 5 and "bool:true" the boolean true; any other value, including
        // "int5", stays a string.
        if (value.startsWith("int:")) e.putInt(key, Integer.parseInt(value.substring(4)));
        else if (value.startsWith("bool:")) e.putBoolean(key, Boolean.parseBoolean(value.substring(5)));
        else e.putString(key, value);
        // commit() writes synchronously, so the value is in place before the app's onCreate reads
        // it.
        e.commit();
    }

    /**
     * Uses the same "int:" and "bool:" prefixes as prefs, so typed extras are written the same
     * way.
     */
    static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
        else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
        else intent.putExtra(key, value);
    }

    /**
     * Prints arrays element by element; every entry ends with a space, e.g. "{a=1 b=[x, y] }".
     */
    static String dump(Bundle b) {
        if (b == null) return "null";
        StringBuilder sb = new StringBuilder("{");
        for (String k : b.keySet()) {
            Object v = b.get(k);
            sb.append(k).append('=').append(v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : v).append(' ');
        }
        return sb.append('}').toString();
    }

    /**
     * Prints one line per view, nesting children two spaces deeper, and recurses into every child
     * of a ViewGroup.
     */
    static void print(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // Uses the resource entry name when the id has one; ids without a name fall back
                // to the number.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof Checkable) sb.append(" checked=").append(((Checkable) v).isChecked());
        // Only states that differ from the default are added, so a plain visible, enabled view
        // shows neither word.
        sb.append(v.isEnabled() ? "" : " disabled")
                .append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static void png(View v, String path) throws Exception {
        // A window that was never laid out is measured within 1080 by 2340 and laid out at its
        // measured size, at least 1 by 1.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, Math.max(1, v.getMeasuredWidth()), Math.max(1, v.getMeasuredHeight()));
        }
        // Keeps each side at least 1 pixel, because a bitmap cannot be created with a zero size.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + path);
    }
}
