/*
 * Shows a read-only review of the array, controller, customer contact and optional alternate
 * shipping settings passed in through the launching intent's extras, and checks them before they
 * can be applied. onCreate fills the views and an email receipt body from that one bundle, then
 * runs pattern, duplicate, overlap, subnet and name-length checks. Each failure colors the
 * affected views red and sets the shared InputPatternIssue flag. If the flag is set at the end,
 * the Done button is disabled and a dialog shows the message the checks left. Done hands the
 * bundle to IDAApplySettings and then offers an email receipt; the Back button, the system back
 * key and both receipt answers return to IDAMainActivity with the bundle attached.
 */
package com.example.ken.ida;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IDAReviewApply extends AppCompatActivity {
    /**
     * Labels kept as fields so the DNS suffix and name-length checks can turn them red next to
     * their entry views.
     */
    TextView lblArrayName, lblArrayDNSSuffix, lblcAName, lblcBName;
    Button ReviewApplyDoneButton;
    /**
     * Kept as fields because ApplyAndComplete reads their displayed text later, to address the
     * receipt and build its subject.
     */
    private TextView ArrayNameEntry, CustomerContactEmailEntry, CustomerNameEntry;
    /**
     * The extras bundle from the launching intent, which is the single source of every displayed
     * value and check. GoBack passes it back to the main screen.
     */
    private Bundle cfgData;
    /**
     * Plain-text receipt body, built once in onCreate and sent only if the user answers Yes in
     * ApplyAndComplete.
     */
    private String EmailBody;
    /**
     * Set to true by any failed check and never reset to false. It also decides whether the subnet
     * checks run at all, because they are skipped once an earlier check has failed.
     */
    Boolean InputPatternIssue = false;
    /**
     * Starts with a generic text. Each duplicate or overlap check that fails replaces it, so the
     * last one to fail wins. The subnet block clears it and builds its own text.
     */
    String InvalidEntryMessage = "\n\nYou have invalid entries. Please go back and fix them.\n\n";
    /**
     * Scratch list reused by three duplicate passes; it is cleared before each of the later two
     * refills.
     */
    List<String> IPChecker = new ArrayList<String>();
    List<String> NameChecker = new ArrayList<String>();
    /**
     * Shared match counter, reset to 0 before each outer item. Because an item always matches
     * itself once, a count above 1 means some other entry holds the same string.
     */
    int SvrCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idareview_apply);

        // Every key is read with getString, so values are expected as strings; a key that is
        // absent yields null.
        cfgData = getIntent().getExtras();
        ReviewApplyDoneButton = findViewById(R.id.ReviewApplyDoneButton);
        Button ReviewApplyBackButton = findViewById(R.id.ReviewApplyBackButton);
        final TextView FRUHeader = findViewById(R.id.ReviewHeadingFRU);
        final TextView FRUShippingAddr = findViewById(R.id.ReviewFRUAddress);
        final TextView FRUShippingState = findViewById(R.id.ReviewFRUState);
        final TextView FRUShippingCountry = findViewById(R.id.ReviewFRUCountry);
        final TextView FRUShippingCity = findViewById(R.id.ReviewFRUCity);
        final TextView FRUShippingZip = findViewById(R.id.ReviewFRUZip);
        final TextView FRUShippingAddrEntry = findViewById(R.id.ReviewFRUAddressEntry);
        final TextView FRUShippingStateEntry = findViewById(R.id.ReviewFRUStateEntry);
        final TextView FRUShippingCountryEntry = findViewById(R.id.ReviewFRUCountryEntry);
        final TextView FRUShippingCityEntry = findViewById(R.id.ReviewFRUCityEntry);
        final TextView FRUShippingZipEntry = findViewById(R.id.ReviewFRUZipEntry);
        ArrayNameEntry = findViewById(R.id.ReviewArrayNameEntry);
        lblArrayName = findViewById(R.id.ReviewArrayName);
        lblcAName = findViewById(R.id.ReviewcAName);
        lblcBName = findViewById(R.id.ReviewcBName);
        lblArrayDNSSuffix = findViewById(R.id.ReviewDNSSuffix);
        final TextView ArrayMgmtIPEntry = findViewById(R.id.ReviewArrayMgmtIPEntry);
        final TextView ArraySubnetMaskEntry = findViewById(R.id.ReviewArraySubnetMaskEntry);
        final TextView ArrayGatewayEntry = findViewById(R.id.ReviewArrayGatewayEntry);
        final TextView ArrayDNSSuffixEntry = findViewById(R.id.ReviewArrayDNSSuffixEntry);
        final TextView ArrayDNSServerEntry = findViewById(R.id.ReviewDNSServerEntry);
        final TextView ArrayNTPServerEntry = findViewById(R.id.ReviewArrayNTPServerEntry);
        final TextView ArrayTimeZoneEntry = findViewById(R.id.ReviewTimeZoneEntry);
        final TextView cANameEntry = findViewById(R.id.ReviewcANameEntry);
        final TextView cAMgmtIPEntry = findViewById(R.id.ReviewcAMgmtIPEntry);
        final TextView cAKVMIPEntry = findViewById(R.id.ReviewcAKVMIPEntry);
        final TextView cBNameEntry = findViewById(R.id.ReviewcBNameEntry);
        final TextView cBMgmtIPEntry = findViewById(R.id.ReviewcBMgmtIPEntry);
        final TextView cBKVMIPEntry = findViewById(R.id.ReviewcBKVMIPEntry);
        CustomerNameEntry = findViewById(R.id.ReviewCustomerNameEntry);
        final TextView CustomerContactNameEntry = findViewById(R.id.ReviewContactNameEntry);
        CustomerContactEmailEntry = findViewById(R.id.ReviewContactEmailEntry);
        final TextView CustomerContactPhoneEntry = findViewById(R.id.ReviewContactPhoneEntry);
        final TextView CustomerAddressEntry = findViewById(R.id.ReviewContactAddressEntry);
        final TextView CustomerCityEntry = findViewById(R.id.ReviewContactCityEntry);
        final TextView CustomerStateEntry = findViewById(R.id.ReviewContactStateEntry);
        final TextView CustomerCountryEntry = findViewById(R.id.ReviewContactCountryEntry);
        final TextView CustomerZipEntry = findViewById(R.id.ReviewContactZipEntry);

        // The views show the raw bundle values. Nothing is trimmed or normalized here or anywhere
        // before the checks run.
        ArrayNameEntry.setText(cfgData.getString("cfgArrayName"));
        cANameEntry.setText(cfgData.getString("cfgcAName"));
        cBNameEntry.setText(cfgData.getString("cfgcBName"));
        ArrayDNSSuffixEntry.setText(cfgData.getString("cfgArrayDNSSuffix"));
        ArraySubnetMaskEntry.setText(cfgData.getString("cfgArraySubnetMask"));
        ArrayMgmtIPEntry.setText(cfgData.getString("cfgArrayMgmtIP"));
        cAMgmtIPEntry.setText(cfgData.getString("cfgcAmgmtIP"));
        cAKVMIPEntry.setText(cfgData.getString("cfgcAKVMIP"));
        cBMgmtIPEntry.setText(cfgData.getString("cfgcBmgmtIP"));
        cBKVMIPEntry.setText(cfgData.getString("cfgcBKVMIP"));
        ArrayGatewayEntry.setText(cfgData.getString("cfgArrayGateway"));
        ArrayDNSServerEntry.setText(cfgData.getString("cfgArrayDNSIP"));
        ArrayNTPServerEntry.setText(cfgData.getString("cfgArrayNTPServer"));
        ArrayTimeZoneEntry.setText(cfgData.getString("cfgArrayTZ"));
        CustomerNameEntry.setText(cfgData.getString("CustName"));
        CustomerContactNameEntry.setText(cfgData.getString("ContactName"));
        CustomerContactEmailEntry.setText(cfgData.getString("ContactEmail"));
        CustomerContactPhoneEntry.setText(cfgData.getString("ContactPhone"));
        CustomerAddressEntry.setText(cfgData.getString("CustomerAddr"));
        CustomerCityEntry.setText(cfgData.getString("CustomerCity"));
        CustomerStateEntry.setText(cfgData.getString("CustomerState"));
        CustomerCountryEntry.setText(cfgData.getString("CustomerCountry"));
        CustomerZipEntry.setText(cfgData.getString("CustomerZip"));


        // The receipt text is built from the bundle rather than from the views, so the red
        // highlighting added later has no effect on it.
        EmailBody = "Initial IntelliFlash Array Configuration \n\n" +
                    "Array Name: " + cfgData.getString("cfgArrayName") +
                    "\nArray Mgmt IP: " + cfgData.getString("cfgArrayMgmtIP") +
                    "\nSubnet Mask: " + cfgData.getString("cfgArraySubnetMask") +
                    "\nGateway: " + cfgData.getString("cfgArrayGateway") +
                    "\nDNS Suffix: " + cfgData.getString("cfgArrayDNSSuffix") +
                    "\nDNS Server: " + cfgData.getString("cfgArrayDNSIP") +
                    "\nNTP Server: " + cfgData.getString("cfgArrayNTPServer") +
                    "\nTime Zone " + cfgData.getString("cfgArrayTZ") +
                    "\nController A Name: " + cfgData.getString("cfgcAName") +
                    "\nController A Mgmt IP: " + cfgData.getString("cfgcAmgmtIP") +
                    "\nController A KVM IP: " + cfgData.getString("cfgcAKVMIP") +
                    "\nController B Name: " + cfgData.getString("cfgcBName") +
                    "\nController B Mgmt IP: " + cfgData.getString("cfgcBmgmtIP") +
                    "\nController B KVM IP: " + cfgData.getString("cfgcBKVMIP") +
                    "\n\nCustomer Contact Details \n\n" +
                    "Customer Name: " + cfgData.getString("CustName") +
                    "\nContact Name: " + cfgData.getString("ContactName") +
                    "\nContact Email: " + cfgData.getString("ContactEmail") +
                    "\nContact Phone: " + cfgData.getString("ContactPhone") +
                    "\nAddress: " + cfgData.getString("CustomerAddr") +
                    "\nCity: " + cfgData.getString("CustomerCity") +
                    "\nState: " + cfgData.getString("CustomerState") +
                    "\nCountry: " + cfgData.getString("CustomerCountry") +
                    "\nZip: " + cfgData.getString("CustomerZip");

        // The presence of the street key alone decides whether the shipping header, labels and
        // entries are made visible and enabled. The other four shipping keys are read without
        // their own presence check.
        if (cfgData.containsKey("fruStreet")) {
            FRUHeader.setEnabled(true);
            FRUHeader.setVisibility(TextView.VISIBLE);
            FRUShippingAddr.setEnabled(true);
            FRUShippingAddr.setVisibility(TextView.VISIBLE);
            FRUShippingState.setEnabled(true);
            FRUShippingState.setVisibility(TextView.VISIBLE);
            FRUShippingCountry.setEnabled(true);
            FRUShippingCountry.setVisibility(TextView.VISIBLE);
            FRUShippingZip.setEnabled(true);
            FRUShippingZip.setVisibility(TextView.VISIBLE);
            FRUShippingCity.setEnabled(true);
            FRUShippingCity.setVisibility(TextView.VISIBLE);
            FRUShippingAddrEntry.setEnabled(true);
            FRUShippingAddrEntry.setVisibility(TextView.VISIBLE);
            FRUShippingStateEntry.setEnabled(true);
            FRUShippingStateEntry.setVisibility(TextView.VISIBLE);
            FRUShippingCountryEntry.setEnabled(true);
            FRUShippingCountryEntry.setVisibility(TextView.VISIBLE);
            FRUShippingZipEntry.setEnabled(true);
            FRUShippingZipEntry.setVisibility(TextView.VISIBLE);
            FRUShippingCityEntry.setEnabled(true);
            FRUShippingCityEntry.setVisibility(TextView.VISIBLE);
            FRUShippingAddrEntry.setText(cfgData.getString("fruStreet"));
            FRUShippingCityEntry.setText(cfgData.getString("fruCity"));
            FRUShippingStateEntry.setText(cfgData.getString("fruState"));
            FRUShippingCountryEntry.setText(cfgData.getString("fruCountry"));
            FRUShippingZipEntry.setText(cfgData.getString("fruZip"));
            // The shipping section is appended only in this branch, so the receipt lists it only
            // when an alternate address was supplied.
            EmailBody += "\n\nAlternate FRU Shipping Details\n\n" +
                    "Shipping Address: " + cfgData.getString("fruStreet") +
                    "\nShipping City: " + cfgData.getString("fruCity") +
                    "\nShipping State: " + cfgData.getString("fruState") +
                    "\nShipping Country: " + cfgData.getString("fruCountry") +
                    "\nShipping Zip: " + cfgData.getString("fruZip") +
                    "\n";
        }

        /*********  Check regex patterns on IP entries. ********/


        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgcAmgmtIP")).matches()) {
            // The same pattern test is repeated below for each address field; each failure marks
            // only its own entry.
            cAMgmtIPEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgcBmgmtIP")).matches()) {
            cBMgmtIPEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgcAKVMIP")).matches()) {
            cAKVMIPEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgcBKVMIP")).matches()) {
            cBKVMIPEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgArrayMgmtIP")).matches()) {
            ArrayMgmtIPEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        // The subnet mask is tested with the IP address pattern, so any dotted address is accepted
        // here, e.g. 255.255.255.0. Whether the mask is meaningful only matters later in
        // sameNetwork.
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgArraySubnetMask")).matches()) {
            ArraySubnetMaskEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        if (!android.util.Patterns.IP_ADDRESS
                .matcher(cfgData.getString("cfgArrayGateway")).matches()) {
            ArrayGatewayEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
        }
        // The DNS suffix must match the domain-name pattern. Unlike the IP entries, its label is
        // colored red as well as the entry.
        if (!android.util.Patterns.DOMAIN_NAME
                .matcher(cfgData.getString("cfgArrayDNSSuffix")).matches()) {
            ArrayDNSSuffixEntry.setTextColor(Color.RED);
            InputPatternIssue = true;
            lblArrayDNSSuffix.setTextColor(Color.RED);
        }


        List<String> DNSServers = Arrays.asList(cfgData.getString("cfgArrayDNSIP").replace("\"", "").split("\\s*,\\s*"));
        List<String> NTPServers = Arrays.asList(cfgData.getString("cfgArrayNTPServer").replace("\"", "").split("\\s*,\\s*"));

        /******  Make sure the comma separated lists of DNS & NTP servers are syntactically correct ********/

        for (String DnsSrvr : DNSServers) {
            // One bad item in the list turns the whole DNS entry red; there is no per-item
            // marking.
            if (!android.util.Patterns.IP_ADDRESS
                    .matcher(DnsSrvr).matches()) {
                ArrayDNSServerEntry.setTextColor(Color.RED);
                InputPatternIssue = true;
            }
            SvrCount = 0;
            for (String EachDNS: DNSServers) {
                if (DnsSrvr.equals(EachDNS)) SvrCount += 1;
                if (SvrCount > 1) {
                    ArrayDNSServerEntry.setTextColor(Color.RED);
                    InputPatternIssue = true;
                }
            }
        }


        for (String NtpSrvr : NTPServers) {
            // NTP servers can be a domain name or an IP
            if (!android.util.Patterns.IP_ADDRESS
                    .matcher(NtpSrvr).matches() && !android.util.Patterns.DOMAIN_NAME
                    .matcher(NtpSrvr).matches()) {
                ArrayNTPServerEntry.setTextColor(Color.RED);
                InputPatternIssue = true;
            }
            SvrCount = 0;
            // Same counting as for DNS. Domain names are compared as exact strings, so two names
            // differing only in letter case count as distinct.
            for (String EachNTP: NTPServers) {
                if (NtpSrvr.equals(EachNTP)) SvrCount += 1;
                if (SvrCount > 1) {
                    ArrayNTPServerEntry.setTextColor(Color.RED);
                    InputPatternIssue = true;
                }
            }
        }


        /**** Some combos are syntactically valid IPs, but are not valid logically.
         *   Make sure there are no overlapping IPs on the controller, array and gateway entries.
         * */


        /*** Check for duplicates in various IP entries - Start ***/

        IPChecker.add(cfgData.getString("cfgcAmgmtIP"));
        // The first duplicate pass covers the four controller addresses, the array management IP
        // and the gateway. The subnet mask is not included.
        IPChecker.add(cfgData.getString("cfgcBmgmtIP"));
        IPChecker.add(cfgData.getString("cfgcAKVMIP"));
        IPChecker.add(cfgData.getString("cfgcBKVMIP"));
        IPChecker.add(cfgData.getString("cfgArrayMgmtIP"));
        IPChecker.add(cfgData.getString("cfgArrayGateway"));

        // Any repeated address colors all six entries red, because the check only knows that a
        // repeat exists, not which two entries hold it.
        for (String ServerIP : IPChecker) {
            SvrCount = 0;
            for (String EachServerIP : IPChecker) {
                if (ServerIP.equals(EachServerIP)) SvrCount += 1;
                if (SvrCount > 1) {
                    InputPatternIssue = true;
                    cAMgmtIPEntry.setTextColor(Color.RED);
                    cBMgmtIPEntry.setTextColor(Color.RED);
                    cAKVMIPEntry.setTextColor(Color.RED);
                    cBKVMIPEntry.setTextColor(Color.RED);
                    ArrayMgmtIPEntry.setTextColor(Color.RED);
                    ArrayGatewayEntry.setTextColor(Color.RED);
                    InvalidEntryMessage = "\n\nYou have defined duplicate IPs\n\nPlease review and adjust.\n\n";
                }
            }
        }

        /**** Check for duplicate Array/Controller Names ****/

        NameChecker.add(cfgData.getString("cfgArrayName"));
        NameChecker.add(cfgData.getString("cfgcAName"));
        NameChecker.add(cfgData.getString("cfgcBName"));

        // The array and both controller names must all differ. The comparison is case-sensitive,
        // so "node" and "Node" pass.
        for (String ServerName : NameChecker) {
            SvrCount = 0;
            for (String EachServerName : NameChecker) {
                if (ServerName.equals(EachServerName)) SvrCount += 1;
                if (SvrCount > 1) {
                    InputPatternIssue = true;
                    ArrayNameEntry.setTextColor(Color.RED);
                    cANameEntry.setTextColor(Color.RED);
                    cBNameEntry.setTextColor(Color.RED);
                    InvalidEntryMessage = "\n\nYou have defined duplicate Controller/Array Names\n\nPlease review and adjust.\n\n";
                }
            }
        }



        /*** Compare the controller/array IPs to the DNS server list for overlaps ***/
        IPChecker.clear();
        // The list is rebuilt from the five controller and array addresses plus the split DNS
        // list; the gateway is left out, so a DNS server equal to the gateway is not flagged.
        // Repeats inside the DNS list itself are caught again here.
        IPChecker.add(cfgData.getString("cfgcAmgmtIP"));
        IPChecker.add(cfgData.getString("cfgcBmgmtIP"));
        IPChecker.add(cfgData.getString("cfgcAKVMIP"));
        IPChecker.add(cfgData.getString("cfgcBKVMIP"));
        IPChecker.add(cfgData.getString("cfgArrayMgmtIP"));
        IPChecker.addAll(Arrays.asList(cfgData.getString("cfgArrayDNSIP").replace("\"", "").split("\\s*,\\s*")));
        // A match here may come from two controller or array entries rather than from DNS. In that
        // case this message overrides the one set by the general duplicate pass.
        for (String FinalDNSCheck : IPChecker) {
            SvrCount = 0;
            for (String EachServerIP : IPChecker) {
                if (FinalDNSCheck.equals(EachServerIP)) SvrCount += 1;
                if (SvrCount > 1) {
                    InputPatternIssue = true;
                    ArrayMgmtIPEntry.setTextColor(Color.RED);
                    cAMgmtIPEntry.setTextColor(Color.RED);
                    cBMgmtIPEntry.setTextColor(Color.RED);
                    cAKVMIPEntry.setTextColor(Color.RED);
                    cBKVMIPEntry.setTextColor(Color.RED);
                    ArrayDNSServerEntry.setTextColor(Color.RED);
                    InvalidEntryMessage = "\n\nYou have defined overlapping Controller/Array & DNS Servers\n\nPlease review and adjust.\n\n";
                }
            }
        }
        /*** We already did a general IP duplicate check for: ****/
        /**  Controller A & B Mgmt IPs, Controller A & B KVM IPs, Array Management IP. ****/
        /**** Compare the IPs list to the NTP list for redundancies. */
        IPChecker.clear();
        // Same construction with the NTP list. An NTP entry given as a domain name can only match
        // another identical string, never an address.
        IPChecker.add(cfgData.getString("cfgcAmgmtIP"));
        IPChecker.add(cfgData.getString("cfgcBmgmtIP"));
        IPChecker.add(cfgData.getString("cfgcAKVMIP"));
        IPChecker.add(cfgData.getString("cfgcBKVMIP"));
        IPChecker.add(cfgData.getString("cfgArrayMgmtIP"));
        IPChecker.addAll(Arrays.asList(cfgData.getString("cfgArrayNTPServer").replace("\"", "").split("\\s*,\\s*")));
        // If both the DNS and NTP overlap checks fail, the NTP message is the one shown, because
        // it is written last.
        for (String FinalNTPCheck : IPChecker) {
            SvrCount = 0;
            for (String EachServerIP : IPChecker) {
                if (FinalNTPCheck.equals(EachServerIP)) SvrCount += 1;
                if (SvrCount > 1) {
                    InputPatternIssue = true;
                    ArrayMgmtIPEntry.setTextColor(Color.RED);
                    cAMgmtIPEntry.setTextColor(Color.RED);
                    cBMgmtIPEntry.setTextColor(Color.RED);
                    cAKVMIPEntry.setTextColor(Color.RED);
                    cBKVMIPEntry.setTextColor(Color.RED);
                    ArrayNTPServerEntry.setTextColor(Color.RED);
                    InvalidEntryMessage = "\n\nYou have defined overlapping Controller/Array & NTP Servers\n\nPlease review and adjust.\n\n";
                }
            }
        }


        /*** Check for duplicates in various IP entries - END ***/

        /**** Entities in the same subnet? ****/

        if (!InputPatternIssue) {
            // Runs only when every earlier check passed, so each value handed to getByName here
            // has already matched the IP pattern. If sameNetwork throws, the remaining subnet
            // checks are skipped and only a stack trace is printed.
            try {
                // Cleared so the dialog lists only subnet problems. Each failure appends a
                // sentence ending in a space, e.g. two failures produce two sentences followed by
                // the closing request.
                InvalidEntryMessage = "";
                // Every address is compared against the gateway using the single shared mask,
                // which means the controllers, their KVM ports and the array must all sit on the
                // gateway's network.
                if (!sameNetwork(cfgData.getString("cfgcAmgmtIP"), cfgData.getString("cfgArrayGateway"),
                        cfgData.getString("cfgArraySubnetMask"))) {
                    cAMgmtIPEntry.setTextColor(Color.RED);
                    InvalidEntryMessage += "Controller A's Management IP is not in the same subnet as the gateway. ";
                    InputPatternIssue = true;
                }
                if (!sameNetwork(cfgData.getString("cfgcBmgmtIP"), cfgData.getString("cfgArrayGateway"),
                        cfgData.getString("cfgArraySubnetMask"))) {
                    cBMgmtIPEntry.setTextColor(Color.RED);
                    InvalidEntryMessage += "Controller B's Management IP is not in the same subnet as the gateway. ";
                    InputPatternIssue = true;
                }
                if (!sameNetwork(cfgData.getString("cfgArrayMgmtIP"), cfgData.getString("cfgArrayGateway"),
                        cfgData.getString("cfgArraySubnetMask"))) {
                    ArrayMgmtIPEntry.setTextColor(Color.RED);
                    InvalidEntryMessage += "The Array Management IP is not in the same subnet as the gateway. ";
                    InputPatternIssue = true;
                }
                if (!sameNetwork(cfgData.getString("cfgcAKVMIP"), cfgData.getString("cfgArrayGateway"),
                        cfgData.getString("cfgArraySubnetMask"))) {
                    cAKVMIPEntry.setTextColor(Color.RED);
                    InvalidEntryMessage += "Controller A's KVM IP is not in the same subnet as the gateway. ";
                    InputPatternIssue = true;
                }
                if (!sameNetwork(cfgData.getString("cfgcBKVMIP"), cfgData.getString("cfgArrayGateway"),
                        cfgData.getString("cfgArraySubnetMask"))) {
                    cBKVMIPEntry.setTextColor(Color.RED);
                    InvalidEntryMessage += "Controller B's KVM IP is not in the same subnet as the gateway. ";
                    InputPatternIssue = true;
                }
                // The closing request is added only when at least one subnet sentence was written.
                if (!InvalidEntryMessage.equals("")) {
                    InvalidEntryMessage += "Please go back and fix it.";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*************************************************************************/
        /***********************   Check Array Name length         ***************/
        /*************************************************************************/
        if (cfgData.containsKey("cfgArrayName")) {
            // Names shorter than 3 characters fail, e.g. "ab" fails and "abc" passes. A key that
            // is present but null fails as well, while an absent key skips this check.
            String ArrayNameCheck = cfgData.getString("cfgArrayName");
            if (ArrayNameCheck != null) {
                if (ArrayNameCheck.length() < 3) {
                    ArrayNameEntry.setTextColor(Color.RED);
                    lblArrayName.setTextColor(Color.RED);
                    InputPatternIssue = true;
                }
            } else {
                ArrayNameEntry.setTextColor(Color.RED);
                lblArrayName.setTextColor(Color.RED);
                InputPatternIssue = true;
            }
        }

        /*************************************************************************/
        /***********************   Check Controller A Name length  ***************/
        /*************************************************************************/
        if (cfgData.containsKey("cfgcAName")) {

            // Same rule for controller A's name: at least 3 characters, and a null value fails.
            String ControllerNameCheck = cfgData.getString("cfgcAName");
            if (ControllerNameCheck != null) {
                if (ControllerNameCheck.length() < 3) {
                    cANameEntry.setTextColor(Color.RED);
                    lblcAName.setTextColor(Color.RED);
                    InputPatternIssue = true;
                }
            } else {
                cANameEntry.setTextColor(Color.RED);
                lblcAName.setTextColor(Color.RED);
                InputPatternIssue = true;
            }
        }
        /*************************************************************************/
        /***********************   Check Controller B Name length  ***************/
        /*************************************************************************/
        if (cfgData.containsKey("cfgcBName")) {
            // Same rule for controller B's name. In the null branch only the label is colored red.
            String ControllerNameCheck = cfgData.getString("cfgcBName");
            if (ControllerNameCheck != null) {
                if (ControllerNameCheck.length() < 3) {
                    cBNameEntry.setTextColor(Color.RED);
                    lblcBName.setTextColor(Color.RED);
                    InputPatternIssue = true;
                }
            } else {
                lblcBName.setTextColor(Color.RED);
                InputPatternIssue = true;
            }
        }

                /***** Let them know what they messed up. *****/
                if (InputPatternIssue) {
                // Disabling Done is what blocks the apply path below. The click listener is still
                // attached but cannot fire while the button is disabled.
                ReviewApplyDoneButton.setEnabled(false);
                ReviewApplyDoneButton.setBackgroundColor(Color.GRAY);

                // The dialog shows whichever message was left by the last check that wrote one. The
                // name checks write none, so after a cleared subnet message the default comes back.
                if (InvalidEntryMessage.equals("")) {
                    InvalidEntryMessage = "\n\nYou have invalid entries. Please go back and fix them.\n\n";
                }
                // The dialog only informs the user. Dismissing it leaves the screen in place, with
                // Back as the way to return and edit.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Invalid Entries!");
                alertDialog.setMessage(InvalidEntryMessage);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                      new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                      });
                 alertDialog.show();

                                    }

            // Reached only with valid input. The button disables and grays itself first so a
            // second tap cannot start another apply, and the Back button turns green to show the
            // next step.
            ReviewApplyDoneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                                ReviewApplyDoneButton.setEnabled(false);
                                ReviewApplyDoneButton.setBackgroundColor(Color.GRAY);
                                Button ReviewApplyBackButton = findViewById(R.id.ReviewApplyBackButton);
                                ReviewApplyBackButton.setBackgroundColor(Color.GREEN);
                                        IDAApplySettings ApplySettings = new IDAApplySettings();
                                        // The whole bundle is handed to IDAApplySettings
                                        // unchanged, and the receipt dialog is shown right after
                                        // this call returns.
                                        ApplySettings.execute(cfgData);
                                        ApplyAndComplete();
                                }
                });

        // Routes the on-screen Back button through GoBack so the entered data travels back with
        // it.
        ReviewApplyBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoBack();
            }
        });

        }

    public static boolean sameNetwork(String firstIP, String secondIP, String netmask) throws Exception
    {
        byte[] firstAddr = InetAddress.getByName(firstIP).getAddress();
        byte[] secondAddr = InetAddress.getByName(secondIP).getAddress();
        byte[] maskAddr = InetAddress.getByName(netmask).getAddress();

        // The loop length comes from the first address, so the second address and the mask are
        // expected to have at least as many bytes, as three IPv4 values do.
        for (int i = 0; i < firstAddr.length; i++)
            if ((firstAddr[i] & maskAddr[i]) != (secondAddr[i] & maskAddr[i])) return false;
        return true;
    }

/**
 * Replaces the default finish so that the back key also returns through GoBack with the bundle,
 * instead of just closing this screen.
 */
@Override
public void onBackPressed() {
        GoBack();
        }

    /**
     * Records on IDAMainActivity's static state that changes were applied and posts a status line
     * there. It then asks whether a receipt email should be sent.
     */
    private void ApplyAndComplete() {
        IDAMainActivity.ChangesApplied = true;
        // Writes directly to a static view on the main activity; this line assumes that view has
        // already been created.
        IDAMainActivity.DebugTextView.setText("Countdown will start when the save command completes.");
        new AlertDialog.Builder(this)
                .setTitle("Array config has been applied.")
                .setMessage("Do you want an email receipt?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        // The recipients are a fixed receipts address plus the contact email as
                        // currently displayed on this screen, which is the bundle value set in
                        // onCreate.
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"config-receipts@vendor.example",CustomerContactEmailEntry.getText().toString()});
                        // The subject combines the customer name and the array name taken from the
                        // displayed fields, e.g. "…: Acme - array01".
                        i.putExtra(Intent.EXTRA_SUBJECT, "IntelliFlash Array Initial Configuration: "+CustomerNameEntry.getText().toString()+" - "+ArrayNameEntry.getText().toString());
                        i.putExtra(Intent.EXTRA_TEXT   , EmailBody);
                        // The main screen is started before the chooser, so the chooser opens on
                        // top and the user lands back on the main screen after sending.
                        GoBack();
                        try {
                            startActivity(Intent.createChooser(i, "Send mail..."));
                        }  catch (ActivityNotFoundException ex) {
                            // With no app able to send email, a short toast is the only feedback,
                            // and navigation back has already happened.
                            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the receipt just returns to the main screen with the bundle.
                        GoBack();
                    }
                })
                .show();

    }


/**
 * Starts IDAMainActivity rather than finishing, carrying the current bundle so the main screen can
 * show the entered values again for editing.
 */
private void GoBack() {
        Intent GoBackIntent = new Intent(this, IDAMainActivity.class);
        // The null guard covers the case where the launching intent carried no extras.
        if (cfgData != null){
        GoBackIntent.putExtras(cfgData);
        }
        // The main screen below and this screen are cleared, so returning does not pile up screens.
        GoBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(GoBackIntent);
        }
}
