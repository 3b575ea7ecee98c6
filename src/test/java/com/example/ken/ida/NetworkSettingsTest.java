/*
 * Covers the network settings screen: controller names and addresses that are derived once from
 * the array name and management address when those fields lose focus, the subnet mask's key
 * filter, and the full set of values carried to the hub as extras by Done and Back and restored
 * when the screen is opened again. Focus loss is produced by moving focus onto the DNS suffix
 * field.
 */
package com.example.ken.ida;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class NetworkSettingsTest extends AppTest {

    static IDANetworkSettings openNetworkSettings(IDAMainActivity hub) {
        hub.findViewById(R.id.cfgNetworkButton).performClick();
        return follow(hub, IDANetworkSettings.class);
    }

    /** Types into a field key by key, as the keyboard does, through its input filters. */
    static String keys(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        return field.getText().toString();
    }

    /**
     * Focusing the field and then the DNS suffix field makes the first field lose focus, which
     * triggers its fill-in.
     */
    static void leave(IDANetworkSettings screen, int field) {
        screen.findViewById(field).requestFocus();
        screen.findViewById(R.id.ArrayDNSSuffix).requestFocus();
    }

    @Test
    public void namesAndAddressesFillInOnceAndTheFilterRefusesImpossibleKeys() {
        IDANetworkSettings screen = openNetworkSettings(hub(new Intent()));
        type(screen, R.id.ArrayName, "array1");
        leave(screen, R.id.ArrayName);
        assertEquals("array1-a", text(screen, R.id.cAname));
        assertEquals("array1-b", text(screen, R.id.cBname));

        type(screen, R.id.ArrayMgmtIP, "192.0.2.20");
        leave(screen, R.id.ArrayMgmtIP);
        assertEquals("192.0.2.1", text(screen, R.id.ArrayGateway));
        for (int field : new int[] {R.id.cAMgmtIP, R.id.cAKVMIP, R.id.cBMgmtIP, R.id.cBKVMIP}) {
            assertEquals("192.0.2.", text(screen, field));
        }

        // New name and address values after the first fill-in leave the derived fields as they
        // were.
        type(screen, R.id.ArrayName, "other");
        leave(screen, R.id.ArrayName);
        type(screen, R.id.ArrayMgmtIP, "198.51.100.20");
        leave(screen, R.id.ArrayMgmtIP);
        assertEquals("array1-a", text(screen, R.id.cAname));
        assertEquals("192.0.2.1", text(screen, R.id.ArrayGateway));

        EditText mask = screen.findViewById(R.id.ArraySubnetMask);
        // The last 6 is refused because 256 cannot be an octet, leaving 255.255.25.
        assertEquals("255.255.25", keys(mask, "255.255.256"));
        // A letter and a comma are refused, so the text is unchanged.
        assertEquals("255.255.25", keys(mask, "x,"));
        // Appending 5, dot and 0 completes a valid mask; the final dot is refused.
        assertEquals("255.255.255.0", keys(mask, "5.0."));
    }

    @Test
    public void doneAndBackCarryEverythingAndComingBackRestoresIt() {
        Intent fromContact = new Intent()
                .putExtra("CustName", "Example Co").putExtra("ContactEmail", "ops@example.com")
                .putExtra("fruStreet", "1 Dock Road").putExtra("fruZip", "90210")
                .putExtra("CustomConnectArrayIP", "127.0.0.1:1").putExtra("CustomConnectArrayPassword", "pw");
        IDANetworkSettings screen = openNetworkSettings(hub(fromContact));
        type(screen, R.id.ArrayName, "array1");
        type(screen, R.id.cAname, "array1-a");
        type(screen, R.id.cBname, "array1-b");
        type(screen, R.id.ArrayDNSSuffix, "example.com");
        type(screen, R.id.ArrayMgmtIP, "192.0.2.20");
        type(screen, R.id.ArraySubnetMask, "255.255.255.0");
        type(screen, R.id.ArrayGateway, "192.0.2.1");
        type(screen, R.id.cAMgmtIP, "192.0.2.21");
        type(screen, R.id.cAKVMIP, "192.0.2.23");
        type(screen, R.id.cBMgmtIP, "192.0.2.22");
        type(screen, R.id.cBKVMIP, "192.0.2.24");
        type(screen, R.id.ArrayDNSIP, "192.0.2.53, 192.0.2.54");
        type(screen, R.id.ArrayNTPServer, "pool.ntp.org");
        ((Spinner) screen.findViewById(R.id.ArrayTZ)).setSelection(3);
        screen.findViewById(R.id.doneButton).performClick();

        IDAMainActivity hub = follow(screen, IDAMainActivity.class);
        Bundle carried = hub.getIntent().getExtras();
        String[][] expected = {
                {"cfgArrayName", "array1"}, {"cfgcAName", "array1-a"}, {"cfgcBName", "array1-b"},
                {"cfgArrayDNSSuffix", "example.com"}, {"cfgArrayMgmtIP", "192.0.2.20"},
                {"cfgArraySubnetMask", "255.255.255.0"}, {"cfgArrayGateway", "192.0.2.1"},
                {"cfgcAmgmtIP", "192.0.2.21"}, {"cfgcAKVMIP", "192.0.2.23"}, {"cfgcBmgmtIP", "192.0.2.22"},
                {"cfgcBKVMIP", "192.0.2.24"}, {"cfgArrayDNSIP", "\"192.0.2.53\",\"192.0.2.54\""},
                {"cfgArrayNTPServer", "\"pool.ntp.org\""}, {"cfgArrayTZ", "US/Eastern"},
                {"CustName", "Example Co"}, {"ContactEmail", "ops@example.com"}, {"fruStreet", "1 Dock Road"},
                {"fruZip", "90210"}, {"CustomConnectArrayIP", "127.0.0.1:1"}, {"CustomConnectArrayPassword", "pw"}};
        for (String[] pair : expected) {
            // The key is the failure message, so a mismatch names the extra that differs.
            assertEquals(pair[0], pair[1], carried.getString(pair[0]));
        }

        IDANetworkSettings again = openNetworkSettings(hub);
        assertEquals("array1-b", text(again, R.id.cBname));
        assertEquals("192.0.2.24", text(again, R.id.cBKVMIP));
        assertEquals("192.0.2.53,192.0.2.54", text(again, R.id.ArrayDNSIP));
        assertEquals("pool.ntp.org", text(again, R.id.ArrayNTPServer));
        assertEquals("US/Eastern", ((Spinner) again.findViewById(R.id.ArrayTZ)).getSelectedItem());
        // Names, suffix, DNS and NTP fields use a text input class rather than a number one.
        for (int field : new int[] {R.id.ArrayName, R.id.cAname, R.id.cBname, R.id.ArrayDNSSuffix, R.id.ArrayDNSIP, R.id.ArrayNTPServer}) {
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) again.findViewById(field)).getInputType() & InputType.TYPE_MASK_CLASS);
        }

        again.onBackPressed();
        // Back with nothing changed carries exactly the extras that Done carried.
        assertEquals(carried.toString(), follow(again, IDAMainActivity.class).getIntent().getExtras().toString());
    }
}
