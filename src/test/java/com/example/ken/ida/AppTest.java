package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import array.ArrayServer;

/** Shared steps: the app's statics reset, the stand-in array, and moving between screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PASSWORD = "array-admin";

    ArrayServer array;

    @Before
    public void freshProcess() {
        // The app's tasks run on the test's thread; their results still reach the screen through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IDAMainActivity.ArrayConnected = false;
        IDAMainActivity.UnclearedEvents = false;
        IDAMainActivity.ChangesApplied = false;
        IDAMainActivity.cAisLocal = false;
        IDAMainActivity.cBisLocal = false;
        IDAMainActivity.IntelliCareStatus = false;
        IDAMainActivity.VirtualAppliance = false;
        IDAMainActivity.HCReport = null;
        IDAMainActivity.SystemCurrentHostList = null;
    }

    @After
    public void stopArray() {
        if (array != null) {
            array.stop();
        }
    }

    String startArray() throws Exception {
        array = new ArrayServer(0, "stubs/array/array.json");
        return "127.0.0.1:" + array.port();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that {@code from} started last, as Android would. A screen's return to the hub replaces the hub below it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (screen == IDAMainActivity.class && !(from instanceof IDASplash)) {
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static IDAMainActivity hub(Intent intent) {
        return Robolectric.buildActivity(IDAMainActivity.class, intent).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** From a fresh hub: the connection screen, the address and login typed, Connect pressed and the task done. */
    static IDACustomConnectInfo connect(String address, String password) {
        IDAMainActivity hub = hub(new Intent());
        hub.findViewById(R.id.cfgConnectButton).performClick();
        IDACustomConnectInfo screen = follow(hub, IDACustomConnectInfo.class);
        type(screen, R.id.CustomConnectArrayIP, address);
        type(screen, R.id.CustomConnectUserName, "admin");
        type(screen, R.id.CustomConnectPassword, password);
        screen.findViewById(R.id.ConnectButton).performClick();
        idle();
        return screen;
    }

    /** Connected to the stand-in array, back on the hub. */
    IDAMainActivity connectedHub() throws Exception {
        IDACustomConnectInfo screen = connect(startArray(), PASSWORD);
        screen.onBackPressed();
        return follow(screen, IDAMainActivity.class);
    }

    static String dialogText(Dialog dialog) {
        ViewGroup content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static void assertIcon(ImageButton button, int drawable, int colour) {
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    }
}
