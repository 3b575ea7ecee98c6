/*
 * Checks app start and the About dialog. The package's launch intent must open the splash screen,
 * which after at least three seconds starts the hub and finishes. The hub must then show the
 * disconnected state, with its controls off or hidden.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsSplashThenADisconnectedHub() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.ken.ida");
        assertEquals(IDASplash.class.getName(), launch.getComponent().getClassName());
        long start = System.currentTimeMillis();
        IDASplash splash = Robolectric.buildActivity(IDASplash.class, launch).setup().get();

        // The splash delay runs on real time, so the test polls in 50 ms steps and fails once 10
        // seconds have passed.
        while (shadowOf(splash).peekNextStartedActivity() == null || !splash.isFinishing()) {
            assertTrue(System.currentTimeMillis() - start < 10000);
            Thread.sleep(50);
        }
        // Waiting less than 3000 ms before the hub starts counts as a failure.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        IDAMainActivity hub = follow(splash, IDAMainActivity.class);

        // With no array connected, the connect button carries the hc_bad drawable in red.
        assertIcon(IDAMainActivity.cfgConnectButton, R.drawable.hc_bad, 0xffff0000);
        assertFalse(IDAMainActivity.HealthCheckButton.isEnabled());
        Switch intellicare = hub.findViewById(R.id.intellicareSwitch);
        assertFalse(intellicare.isChecked());
        assertFalse(intellicare.isEnabled());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.reviewSetChangeButton).getVisibility());
    }

    @Test
    public void aboutOpensItsDialog() {
        // An empty intent gives a hub with no entries.
        IDAMainActivity hub = hub(new Intent());
        hub.findViewById(R.id.AboutIDAButton).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The dialog is matched by the start of its text only.
        assertTrue(dialogText(about).startsWith("IDA sets up a new array"));
    }
}
