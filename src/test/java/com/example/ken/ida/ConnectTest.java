/*
 * Each test starts the ArrayServer, optionally edits array.state so it answers differently, runs
 * the connection screen's Connect through connect, and then checks the app's shared static flags,
 * the latest toast or dialog, and the hub's icons. The first test also steps the main looper
 * through the fifteen minute connection window and checks everything that falls back when it ends.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.Switch;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTest {

    @Test
    public void connectsAndFallsBackAfterFifteenMinutes() throws Exception {
        String address = startArray();
        IDACustomConnectInfo screen = connect(address, PASSWORD);

        assertEquals("Array Connected", ShadowToast.getTextOfLatestToast());
        assertTrue(IDAMainActivity.ArrayConnected);
        assertTrue(IDAMainActivity.IntelliCareStatus);
        // Each event description is followed by a blank line, matching the parsing in
        // IDAIntelliFlashUIEventUpdate.
        assertEquals("Controller B: power supply 2 has failed\n\nPool pool-a is 85% full\n\n", IDAMainActivity.HCReport);
        assertTrue(IDAMainActivity.UnclearedEvents);
        // SystemCurrentHostList holds the host entries without outer brackets, so they are wrapped
        // to parse and count two.
        assertEquals(2, new JSONArray("[" + IDAMainActivity.SystemCurrentHostList + "]").length());
        assertTrue(IDAMainActivity.cAisLocal);
        assertFalse(IDAMainActivity.cBisLocal);

        screen.onBackPressed();
        IDAMainActivity hub = follow(screen, IDAMainActivity.class);
        assertEquals(address, hub.getIntent().getStringExtra("CustomConnectArrayIP"));
        assertEquals(PASSWORD, hub.getIntent().getStringExtra("CustomConnectArrayPassword"));
        // Green connect icon and red health check icon, because the array's initial events include
        // one not yet viewed.
        assertIcon(IDAMainActivity.cfgConnectButton, R.drawable.hc_good, 0xff00ff00);
        assertIcon(IDAMainActivity.HealthCheckButton, R.drawable.hc_bad, 0xffff0000);
        Switch intellicare = hub.findViewById(R.id.intellicareSwitch);
        assertTrue(intellicare.isChecked());
        assertTrue(intellicare.isEnabled());

        // After 14 of the 15 minutes the countdown text starts with ":5"; one more minute ends the
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(text(hub, R.id.arrayConnectionCountdown).startsWith(":5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(IDAMainActivity.ArrayConnected);
        assertIcon(IDAMainActivity.cfgConnectButton, R.drawable.hc_bad, 0xffff0000);
        // Grey health check icon and disabled controls mark that no array is connected.
        assertIcon(IDAMainActivity.HealthCheckButton, R.drawable.hc_ok, Color.GRAY);
        assertFalse(IDAMainActivity.HealthCheckButton.isEnabled());
        assertFalse(intellicare.isEnabled());
        assertEquals("", text(hub, R.id.arrayConnectionCountdown));
    }

    @Test
    public void wrongPasswordAndNoArrayAreRefused() throws Exception {
        String address = startArray();
        connect(address, "wrong");
        assertEquals("Array Connect Status: \nBad UN / PWD", ShadowToast.getTextOfLatestToast());
        assertFalse(IDAMainActivity.ArrayConnected);
        assertIcon(IDAMainActivity.cfgConnectButton, R.drawable.hc_bad, 0xffff0000);

        // A stopped array gives a Disconnected status, distinct from the bad login answer.
        array.stop();
        connect(address, PASSWORD);
        assertEquals("Array Connect Status: \nDisconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(IDAMainActivity.ArrayConnected);
    }

    @Test
    public void eventsThatCannotBeReadLeaveTheHealthCheckRed() throws Exception {
        String address = startArray();
        // Without an events list the array's answer cannot be read as events, yet the connection
        // still succeeds and the health check stays red.
        array.state.remove("events");
        connect(address, PASSWORD);
        assertTrue(IDAMainActivity.ArrayConnected);
        assertTrue(IDAMainActivity.UnclearedEvents);
        assertIcon(IDAMainActivity.HealthCheckButton, R.drawable.hc_bad, 0xffff0000);
    }

    @Test
    public void oldSoftwareAndVirtualAppliancesAreNotSetUp() throws Exception {
        String address = startArray();
        // Removing dhcp from controller B's host entry makes the connect stop with a dialog and
        // leave the app unconnected.
        array.state.getJSONObject("settings").getJSONObject("arraySystemHost").getJSONObject("systemHostB").remove("dhcp");
        connect(address, PASSWORD);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("no DHCP field"));
        assertFalse(IDAMainActivity.ArrayConnected);

        // An empty DNS host list is treated as a virtual appliance, which is also not set up.
        array.state.getJSONObject("settings").getJSONObject("dns").put("hostList", new JSONArray());
        connect(address, PASSWORD);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("virtual appliance"));
        assertTrue(IDAMainActivity.VirtualAppliance);
        assertFalse(IDAMainActivity.ArrayConnected);
    }
}
