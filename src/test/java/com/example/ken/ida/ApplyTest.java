/*
 * Drives the apply flow from the hub: connect to the ArrayServer once, rebuild the hub with form
 * entries merged over the connection's extras, press the review button, open the review screen,
 * press Done, then check what array.state now holds, the hub's debug text countdown and the
 * receipt dialog. The kept connection Intent lets a second apply in the same test reuse the same
 * array and login. Receipt answers are given by clicking the latest dialog's buttons and draining
 * the main looper.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ApplyTest extends AppTest {

    /**
     * Extras of the hub reached after connecting; null until the first apply, or set directly by a
     * test that must stop the array after connecting.
     */
    Intent connection;

    /** Connected, both forms entered: the hub's review button, then Done on the review screen. */
    IDAReviewApply apply(Intent entries) throws Exception {
        // Connects only once per test, because connectedHub calls startArray, which would replace
        // the array field with another server.
        if (connection == null) {
            connection = connectedHub().getIntent();
        }
        // putExtras copies the connection's extras onto the entries, so its address and login
        // override any same key in the entries.
        IDAMainActivity hub = hub(entries.putExtras(connection));
        hub.findViewById(R.id.reviewSetChangeButton).performClick();
        IDAReviewApply review = follow(hub, IDAReviewApply.class);
        review.findViewById(R.id.ReviewApplyDoneButton).performClick();
        // Lets the apply task's result reach the screen before the caller checks anything.
        idle();
        return review;
    }

    /**
     * Clicks a button of the latest dialog, expected to be the receipt question shown after Done,
     * then idles so the click's effects are complete.
     */
    static void answerReceipt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void doneSavesCustomerInfoAndSettingsAndCountsDown() throws Exception {
        apply(ReviewTest.validEntries().putExtra("fruStreet", "1 Dock Road").putExtra("fruZip", "90002"));
        JSONObject settings = array.state.getJSONObject("settings");
        JSONObject hosts = settings.getJSONObject("arraySystemHost");
        assertEquals("array1", hosts.getString("arrayMgmtHostName"));
        assertEquals("192.0.2.20", hosts.getString("arrayMgmtAddress"));
        assertEquals("array1-a", hosts.getJSONObject("systemHostA").getString("hostName"));
        assertEquals("192.0.2.22", hosts.getJSONObject("systemHostB").getString("ipAddress"));
        assertTrue(hosts.getJSONObject("systemHostA").getBoolean("local"));
        assertFalse(hosts.getJSONObject("systemHostB").getBoolean("local"));
        assertEquals("192.0.2.24", settings.getJSONObject("arrayIpmiConfig").getJSONObject("ipmiConfigB").getString("ipAddress"));
        assertEquals("[\"192.0.2.53\",\"192.0.2.54\"]", settings.getJSONObject("dns").getJSONArray("dnsServers").toString());
        assertEquals(2, settings.getJSONObject("dns").getJSONArray("hostList").length());
        assertEquals("[\"pool.ntp.org\"]", settings.getJSONObject("ntp").getJSONArray("timeServers").toString());
        assertEquals("US/Central", settings.getJSONObject("ntp").getString("timeZone"));
        JSONObject customer = array.state.getJSONObject("customerInfo");
        assertEquals("Example Co", customer.getString("customerName"));
        assertEquals("pat@example.com", customer.getString("contactEmail"));
        // With an FRU street and zip given, asset sync is saved as false; the second apply without
        // FRU extras saves it as true with an empty street.
        assertFalse(customer.getBoolean("customerFRUAssetSync"));
        assertEquals("1 Dock Road", customer.getString("customerFRUStreet"));
        assertEquals("90002", customer.getString("customerFRUZipcode"));

        assertTrue(IDAMainActivity.ChangesApplied);
        assertTrue(IDAMainActivity.DebugTextView.getText().toString().startsWith("Wait for save to complete: "));
        // Five minutes of looper time run the countdown out, after which the hub reports ready and
        // ChangesApplied is false again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("The array should be ready", IDAMainActivity.DebugTextView.getText().toString());
        assertFalse(IDAMainActivity.ChangesApplied);

        apply(ReviewTest.validEntries().putExtra("CustName", "Other Co"));
        customer = array.state.getJSONObject("customerInfo");
        assertEquals("Other Co", customer.getString("customerName"));
        assertTrue(customer.getBoolean("customerFRUAssetSync"));
        assertEquals("", customer.getString("customerFRUStreet"));
    }

    @Test
    public void savesTheArrayRefusesAreReportedAndNotCountedDown() throws Exception {
        // Set here so apply skips connecting, letting the array be stopped while the hub still
        // holds a login.
        connection = connectedHub().getIntent();
        array.stop();
        apply(ReviewTest.validEntries());
        assertFalse(IDAMainActivity.ChangesApplied);
        // After the same five minutes the failure message is still shown, so no countdown replaced
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Save failed - check the array, then review and apply again", IDAMainActivity.DebugTextView.getText().toString());
    }

    @Test
    public void receiptYesOpensAMailChooserAndNoReturnsToTheHub() throws Exception {
        IDAReviewApply review = apply(ReviewTest.validEntries());
        answerReceipt(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"config-receipts@vendor.example", "pat@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("IntelliFlash Array Initial Configuration: Example Co - array1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nController B KVM IP: 192.0.2.24\n"));
        follow(review, IDAMainActivity.class);

        // Lets the first apply's countdown finish before applying again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        review = apply(ReviewTest.validEntries());
        answerReceipt(DialogInterface.BUTTON_NEGATIVE);
        follow(review, IDAMainActivity.class);
        // No leaves only the return to the hub; nothing else is started.
        assertNull(shadowOf(review).getNextStartedActivity());
    }
}
