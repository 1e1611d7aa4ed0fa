/*
 * Starts the BackendServer on stubs/seed.json and launches the manifest's launcher activity under
 * Robolectric. It prints the activity's class and the server port, then a depth-first tree of the
 * visible views with their id names and texts, two spaces deeper per level. launch is public and
 * static and opens the launcher activity the way the home screen would.
 */
package com.vallato.bftnew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.BackendServer;

/**
 * The app's start (README): the backend stand-in with stubs/seed.json, then the manifest's launcher activity under
 * Robolectric, and what its screen shows. Not a test: surefire's default run leaves it out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory the run starts in.
        BackendServer server = BackendServer.start(new File("stubs/seed.json"));
        Activity activity = launch();
        System.out.println("帮扶通 started: " + activity.getClass().getSimpleName() + " (backend on port " + server.port() + ")");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    /** Opens the activity the manifest names as launcher, as Android's home screen does. */
    public static Activity launch() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher entry; this is null when the package declares none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // Returns before recursing, so an invisible or gone view leaves its whole subtree out of
        // the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with a non-positive id, such as views with no id at all, get no name.
        String name = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint in parentheses instead. For example, an empty field
            // hinted "phone" prints "(phone)", and a null hint prints "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + shown);
        } else if (!name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
