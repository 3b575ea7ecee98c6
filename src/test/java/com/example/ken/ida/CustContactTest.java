/*
 * Covers the customer contact screen: its nine contact fields and the FRU address fields that an
 * on/off switch shows and enables. Values go to the hub as Intent extras when Done or Back is
 * pressed and come back into the fields when the screen is reopened from that hub. Done is pressed
 * with real touch events at its on-screen position after its entrance movement ends, rather than
 * performClick.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import java.time.Duration;

import org.junit.Test;

public class CustContactTest extends AppTest {

    /**
     * Parallel by index with CONTACT_KEYS: each view's text must arrive under the key at the same
     * position.
     */
    static final int[] CONTACT = {R.id.CustomerCompanyName, R.id.CustomerContactName, R.id.ContactEmail,
            R.id.ContactPhone, R.id.CustomerStreetAddr, R.id.CustomerCity, R.id.CustomerState,
            R.id.CustomerCountry, R.id.CustomerZip};
    static final String[] CONTACT_KEYS = {"CustName", "ContactName", "ContactEmail", "ContactPhone",
            "CustomerAddr", "CustomerCity", "CustomerState", "CustomerCountry", "CustomerZip"};
    /**
     * The first five entries are the edit fields matching FRU_KEYS by index; the last five are
     * their labels, checked only for visibility.
     */
    static final int[] FRU = {R.id.fruStreet, R.id.fruCity, R.id.fruState, R.id.fruCountry, R.id.fruZip,
            R.id.labelfruStreet, R.id.labelfruCity, R.id.labelfruState, R.id.labelfruCountry, R.id.labelfruZip};
    static final String[] FRU_KEYS = {"fruStreet", "fruCity", "fruState", "fruCountry", "fruZip"};

    static IDACustContactInfo openContact(IDAMainActivity hub) {
        hub.findViewById(R.id.cfgCustContactButton).performClick();
        return follow(hub, IDACustContactInfo.class);
    }

    /**
     * Hidden means INVISIBLE, not GONE, and also disabled; shown means visible and enabled, for
     * every field and label.
     */
    static void assertFruShown(IDACustContactInfo screen, boolean shown) {
        for (int view : FRU) {
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, screen.findViewById(view).getVisibility());
            assertEquals(shown, screen.findViewById(view).isEnabled());
        }
    }

    /** Once the move has ended: scrolled to the bottom, a finger down and up at Done's place on screen. */
    static void pressDone(IDACustContactInfo screen) {
        // One second lets Done's movement finish; its resting translationY is 600.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View done = screen.findViewById(R.id.ContactDoneButton);
        assertEquals(600f, done.getTranslationY(), 0f);
        ScrollView scroll = (ScrollView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Scrolling to the child's full height brings Done into the window, which the next checks
        // require to be fully visible.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        int[] at = new int[2];
        done.getLocationInWindow(at);
        Rect seen = new Rect();
        assertTrue(done.getGlobalVisibleRect(seen));
        assertEquals(done.getHeight(), seen.height());
        float x = at[0] + done.getWidth() / 2f;
        float y = at[1] + done.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down and up pair 50 ms apart at Done's centre, sent through the decor view so hit
        // testing and scrolling decide what is pressed.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void contactAndFruFieldsAreCarriedAndRestored() {
        IDACustContactInfo screen = openContact(hub(new Intent()));
        assertFruShown(screen, false);
        for (int i = 0; i < CONTACT.length; i++) {
            type(screen, CONTACT[i], "contact " + i);
        }
        screen.findViewById(R.id.switchFRU).performClick();
        assertFruShown(screen, true);
        // Only the first five FRU entries are typed into, since the rest are labels.
        for (int i = 0; i < FRU_KEYS.length; i++) {
            type(screen, FRU[i], "fru " + i);
        }
        pressDone(screen);

        IDAMainActivity hub = follow(screen, IDAMainActivity.class);
        Bundle carried = hub.getIntent().getExtras();
        for (int i = 0; i < CONTACT_KEYS.length; i++) {
            assertEquals("contact " + i, carried.getString(CONTACT_KEYS[i]));
        }
        for (int i = 0; i < FRU_KEYS.length; i++) {
            assertEquals("fru " + i, carried.getString(FRU_KEYS[i]));
        }

        IDACustContactInfo again = openContact(hub);
        // Reopening from the hub with FRU extras restores the switch as on and the fields as
        // shown.
        assertTrue(((Switch) again.findViewById(R.id.switchFRU)).isChecked());
        assertFruShown(again, true);
        for (int i = 0; i < CONTACT.length; i++) {
            assertEquals("contact " + i, text(again, CONTACT[i]));
        }
        assertEquals("fru 4", text(again, R.id.fruZip));
    }

    @Test
    public void fruSwitchOffHidesTheFieldsAndBackSendsNoneOfThem() {
        // The FRU street extra makes the screen open with the FRU fields shown.
        Intent fromNetwork = new Intent().putExtra("cfgArrayName", "array1").putExtra("cfgArrayTZ", "US/Central")
                .putExtra("CustName", "Example Co").putExtra("fruStreet", "1 Dock Road")
                .putExtra("CustomConnectArrayIP", "127.0.0.1:1");
        IDACustContactInfo screen = openContact(hub(fromNetwork));
        assertFruShown(screen, true);
        screen.findViewById(R.id.switchFRU).performClick();
        assertFruShown(screen, false);
        screen.onBackPressed();

        Bundle carried = follow(screen, IDAMainActivity.class).getIntent().getExtras();
        // Back with the switch off carries no FRU keys while every other extra, from the network
        // screen and the connection, is kept.
        assertFalse(carried.containsKey("fruStreet"));
        assertEquals("Example Co", carried.getString("CustName"));
        assertEquals("array1", carried.getString("cfgArrayName"));
        assertEquals("US/Central", carried.getString("cfgArrayTZ"));
        assertEquals("127.0.0.1:1", carried.getString("CustomConnectArrayIP"));
    }
}
