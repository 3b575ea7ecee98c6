/*
 * Tests the review step from both ends: when the hub offers its review button, and what the review
 * screen shows and rejects. validEntries builds one complete set of network and contact extras;
 * each test changes or removes one extra and builds a hub or review screen from it. Button
 * visibility also depends on the static ArrayConnected and ChangesApplied flags on
 * IDAMainActivity, so a test sets them before building each hub. A failed rule shows as red text
 * on the affected fields, a disabled Done button and an "Invalid Entries!" dialog.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReviewTest extends AppTest {

    /** What the network and contact screens hand the hub for a valid setup. */
    static Intent validEntries() {
        // The DNS and NTP extras are quoted, comma-separated lists, and the review screen shows
        // them exactly as given.
        return new Intent()
                .putExtra("cfgArrayName", "array1").putExtra("cfgcAName", "array1-a").putExtra("cfgcBName", "array1-b")
                .putExtra("cfgArrayDNSSuffix", "example.com").putExtra("cfgArrayMgmtIP", "192.0.2.20")
                .putExtra("cfgArraySubnetMask", "255.255.255.0").putExtra("cfgArrayGateway", "192.0.2.1")
                .putExtra("cfgcAmgmtIP", "192.0.2.21").putExtra("cfgcAKVMIP", "192.0.2.23")
                .putExtra("cfgcBmgmtIP", "192.0.2.22").putExtra("cfgcBKVMIP", "192.0.2.24")
                .putExtra("cfgArrayDNSIP", "\"192.0.2.53\",\"192.0.2.54\"").putExtra("cfgArrayNTPServer", "\"pool.ntp.org\"")
                .putExtra("cfgArrayTZ", "US/Central")
                .putExtra("CustName", "Example Co").putExtra("ContactName", "Pat Lee").putExtra("ContactEmail", "pat@example.com")
                .putExtra("ContactPhone", "555-0100").putExtra("CustomerAddr", "1 Main St").putExtra("CustomerCity", "Springfield")
                .putExtra("CustomerState", "CA").putExtra("CustomerCountry", "US").putExtra("CustomerZip", "90001");
    }

    /**
     * A copy of the full set with one key dropped, so a test can leave out a single entry from
     * either form.
     */
    static Intent without(String key) {
        Intent entries = validEntries();
        entries.removeExtra(key);
        return entries;
    }

    /**
     * setup takes the screen through create, start and resume, so its checks and colouring are
     * done before any assertion reads the views.
     */
    static IDAReviewApply review(Intent entries) {
        return Robolectric.buildActivity(IDAReviewApply.class, entries).setup().get();
    }

    /**
     * Compares against exactly Color.RED, which is the only marker of a failed rule these tests
     * read.
     */
    static boolean red(IDAReviewApply screen, int view) {
        return ((TextView) screen.findViewById(view)).getCurrentTextColor() == Color.RED;
    }

    @Test
    public void reviewButtonShowsOnlyWithBothFormsConnectedAndNotApplied() {
        // The flags are static, so they outlive each hub; they are set before each hub is built
        // and both put back to false at the end.
        IDAMainActivity.ArrayConnected = true;
        assertEquals(View.VISIBLE, hub(validEntries()).findViewById(R.id.reviewSetChangeButton).getVisibility());
        // CustName comes from the contact form and cfgArrayName from the network form, so a gap in
        // either form hides the button.
        assertEquals(View.INVISIBLE, hub(without("CustName")).findViewById(R.id.reviewSetChangeButton).getVisibility());
        assertEquals(View.INVISIBLE, hub(without("cfgArrayName")).findViewById(R.id.reviewSetChangeButton).getVisibility());
        // Entries already applied hide the button even when both forms are complete.
        IDAMainActivity.ChangesApplied = true;
        assertEquals(View.INVISIBLE, hub(validEntries()).findViewById(R.id.reviewSetChangeButton).getVisibility());
        IDAMainActivity.ChangesApplied = false;
        IDAMainActivity.ArrayConnected = false;
        assertEquals(View.INVISIBLE, hub(validEntries()).findViewById(R.id.reviewSetChangeButton).getVisibility());
    }

    @Test
    public void longControllerNamesWarnOnce() {
        IDAMainActivity.ArrayConnected = true;
        // "array1-b-sixteen" has 16 characters, while the later "array1-b-fiftee" has 15, so the
        // pair sits on either side of the length that triggers the warning.
        IDAMainActivity hub = hub(validEntries().putExtra("cfgcBName", "array1-b-sixteen"));
        hub.findViewById(R.id.reviewSetChangeButton).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Array Name Length", shadowOf(warning).getTitle().toString());
        // While the warning is open, nothing has been started; the move to review waits for the
        // neutral button.
        assertNull(shadowOf(hub).getNextStartedActivity());
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        follow(hub, IDAReviewApply.class);

        // Clearing the last dialog means a null result afterwards proves this second click on the
        // same hub showed no new warning.
        ShadowAlertDialog.reset();
        hub.findViewById(R.id.reviewSetChangeButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(hub, IDAReviewApply.class);

        // A fresh hub with a 15-character name goes straight to review with no warning.
        IDAMainActivity shortNames = hub(validEntries().putExtra("cfgcBName", "array1-b-fiftee"));
        shortNames.findViewById(R.id.reviewSetChangeButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(shortNames, IDAReviewApply.class);
    }

    @Test
    public void validEntriesAreShownAndDoneStaysEnabled() {
        IDAReviewApply screen = review(validEntries());
        assertEquals("array1", text(screen, R.id.ReviewArrayNameEntry));
        assertEquals("192.0.2.24", text(screen, R.id.ReviewcBKVMIPEntry));
        assertEquals("\"192.0.2.53\",\"192.0.2.54\"", text(screen, R.id.ReviewDNSServerEntry));
        assertEquals("US/Central", text(screen, R.id.ReviewTimeZoneEntry));
        assertEquals("pat@example.com", text(screen, R.id.ReviewContactEmailEntry));
        // Without a fruStreet extra the FRU address field stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ReviewFRUAddressEntry).getVisibility());
        assertTrue(screen.findViewById(R.id.ReviewApplyDoneButton).isEnabled());
        // Valid entries raise no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        IDAReviewApply withFru = review(validEntries().putExtra("fruStreet", "1 Dock Road"));
        assertEquals(View.VISIBLE, withFru.findViewById(R.id.ReviewFRUAddressEntry).getVisibility());
        assertEquals("1 Dock Road", text(withFru, R.id.ReviewFRUAddressEntry));
    }

    @Test
    public void eachRuleMarksItsFieldsAndDisablesDone() {
        Object[][] cases = {
                {"cfgcAmgmtIP", "192.0.2.300", new int[] {R.id.ReviewcAMgmtIPEntry}},
                {"cfgArrayDNSSuffix", "example..com", new int[] {R.id.ReviewArrayDNSSuffixEntry, R.id.ReviewDNSSuffix}},
                {"cfgcBKVMIP", "192.0.2.23", new int[] {R.id.ReviewcAKVMIPEntry, R.id.ReviewcBKVMIPEntry, R.id.ReviewArrayGatewayEntry}},
                {"cfgcBName", "array1-a", new int[] {R.id.ReviewArrayNameEntry, R.id.ReviewcANameEntry, R.id.ReviewcBNameEntry}},
                {"cfgArrayDNSIP", "\"192.0.2.53\",\"192.0.2.20\"", new int[] {R.id.ReviewDNSServerEntry, R.id.ReviewArrayMgmtIPEntry}},
                {"cfgArrayNTPServer", "\"192.0.2.21\"", new int[] {R.id.ReviewArrayNTPServerEntry, R.id.ReviewcAMgmtIPEntry}},
                {"cfgcAKVMIP", "198.51.100.23", new int[] {R.id.ReviewcAKVMIPEntry}},
                {"cfgArrayName", "ar", new int[] {R.id.ReviewArrayNameEntry, R.id.ReviewArrayName}},
        };
        for (Object[] rule : cases) {
            // The reset makes the later dialog lookup find this screen's dialog, not one left over
            // from an earlier row.
            ShadowDialog.reset();
            IDAReviewApply screen = review(validEntries().putExtra((String) rule[0], (String) rule[1]));
            for (int view : (int[]) rule[2]) {
                assertTrue(rule[0] + " marks " + view, red(screen, view));
            }
            // The untouched contact email stays uncoloured, so each rule marks only its own
            // fields.
            assertFalse(red(screen, R.id.ReviewContactEmailEntry));
            assertFalse(rule[0].toString(), screen.findViewById(R.id.ReviewApplyDoneButton).isEnabled());
            // The title is found by the alertTitle view id inside the dialog.
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
            assertEquals("Invalid Entries!", title.getText().toString());
        }
    }
}
