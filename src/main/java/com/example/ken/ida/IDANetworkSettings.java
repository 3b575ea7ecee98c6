/*
 * Lets the user edit network settings for an array and its two controllers, then sends them back
 * to IDAMainActivity. onCreate fills the fields from intent extras and attaches an address input
 * filter. It also sets up one-time autofill of controller names and addresses, which fires when
 * the array name and management IP fields first lose focus. Done and Back both call goToMain,
 * which copies the customer, site and connection extras it was given, reads every field, turns the
 * comma-separated NTP and DNS lists into quoted sequences and starts the main screen.
 */
package com.example.ken.ida;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

public class IDANetworkSettings extends AppCompatActivity {
    Button doneButton;
    EditText txtArrayName, txtArrayDNSSuffix, txtArrayMgmtIP, txtcAmgmtIP, txtcAKVMIP, txtcBName, txtcAName;
    EditText txtcBmgmtIP, txtcBKVMIP, txtArrayGateway, txtArrayDNSIP, txtArrayNTPServer, txtArraySubnetMask;
    Spinner arraytz;
    String cfgArrayTZ;
    ArrayAdapter<String> tzadapter;

    /**
     * Each flag turns true once its autofill runs, so each autofill fires at most once per
     * instance of this screen and later edits to the derived fields are not overwritten by it.
     */
    Boolean ArrayNameFirstSetComplete = false;
    Boolean ArrayMgmtIPFirstSetComplete = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idanetwork_settings);

        doneButton = findViewById(R.id.doneButton);
        txtArrayName = findViewById(R.id.ArrayName);
        txtcAName = findViewById(R.id.cAname);
        txtcBName = findViewById(R.id.cBname);
        txtArrayDNSSuffix = findViewById(R.id.ArrayDNSSuffix);
        txtArrayMgmtIP = findViewById(R.id.ArrayMgmtIP);
        txtcAmgmtIP = findViewById(R.id.cAMgmtIP);
        txtcAKVMIP = findViewById(R.id.cAKVMIP);
        txtcBmgmtIP = findViewById(R.id.cBMgmtIP);
        txtcBKVMIP = findViewById(R.id.cBKVMIP);
        txtArrayGateway = findViewById(R.id.ArrayGateway);
        txtArrayDNSIP = findViewById(R.id.ArrayDNSIP);
        txtArrayNTPServer = findViewById(R.id.ArrayNTPServer);
        txtArraySubnetMask = findViewById(R.id.ArraySubnetMask);
        arraytz = findViewById(R.id.ArrayTZ);

        // The spinner offers only these four zones, and a saved zone is later matched back to a
        // position by its exact string.
        String[] timezones = { "US/Pacific", "US/Mountain", "US/Central", "US/Eastern"};

        tzadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,timezones);
        arraytz.setAdapter(tzadapter);


        // Extras hold both the saved settings and the customer, site and connection values that
        // goToMain passes along.
        Bundle cfgData = getIntent().getExtras();
        if(cfgData != null) {
            // cfgArrayName marks that the whole settings group was sent; the other settings keys
            // are read without their own checks.
            if (cfgData.containsKey("cfgArrayName")) {
                String cfgArrayName = cfgData.getString("cfgArrayName");
                String cfgcAName = cfgData.getString("cfgcAName");
                String cfgcBName = cfgData.getString("cfgcBName");
                String cfgArrayDNSSuffix = cfgData.getString("cfgArrayDNSSuffix");
                String cfgArraySubnetMask = cfgData.getString("cfgArraySubnetMask");
                String cfgArrayMgmtIP = cfgData.getString("cfgArrayMgmtIP");
                String cfgcAmgmtIP = cfgData.getString("cfgcAmgmtIP");
                String cfgcAKVMIP = cfgData.getString("cfgcAKVMIP");
                String cfgcBmgmtIP = cfgData.getString("cfgcBmgmtIP");
                String cfgcBKVMIP = cfgData.getString("cfgcBKVMIP");
                String cfgArrayGateway = cfgData.getString("cfgArrayGateway");

                String cfgArrayDNSIP = cfgData.getString("cfgArrayDNSIP");
                // DNS and NTP come back in the quoted form goToMain builds, such as "a","b";
                // removing every quote leaves a,b, which goToMain can split again on the next
                // Done.
                cfgArrayDNSIP = cfgArrayDNSIP.replace("\"","");

                String cfgArrayNTPServer = cfgData.getString("cfgArrayNTPServer");
                cfgArrayNTPServer = cfgArrayNTPServer.replace("\"","");

                txtArrayName.setText(cfgArrayName);
                // Only when saved settings arrive are the name, suffix, DNS and NTP fields
                // switched to plain text with suggestions off.
                txtArrayName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtcAName.setText(cfgcAName);
                txtcAName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtcBName.setText(cfgcBName);
                txtcBName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtArrayDNSSuffix.setText(cfgArrayDNSSuffix);
                txtArrayDNSSuffix.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtArrayMgmtIP.setText(cfgArrayMgmtIP);
                txtcAmgmtIP.setText(cfgcAmgmtIP);
                txtcAKVMIP.setText(cfgcAKVMIP);
                txtcBmgmtIP.setText(cfgcBmgmtIP);
                txtcBKVMIP.setText(cfgcBKVMIP);
                txtArrayGateway.setText(cfgArrayGateway);
                txtArrayDNSIP.setText(cfgArrayDNSIP);
                txtArrayDNSIP.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtArrayNTPServer.setText(cfgArrayNTPServer);
                txtArrayNTPServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtArraySubnetMask.setText(cfgArraySubnetMask);

                // The zone is checked on its own key, so saved settings without one leave the
                // spinner at its first entry.
                if (cfgData.containsKey("cfgArrayTZ")) {
                    cfgArrayTZ = cfgData.getString("cfgArrayTZ");
                    arraytz.setSelection(tzadapter.getPosition(cfgArrayTZ));
                }
            }

        }
        txtArrayName.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Fires on the first focus loss; for example an array name nas01 fills the
                    // controller names nas01-a and nas01-b. The flag is set even when the name is
                    // empty, which leaves just -a and -b.
                    if (!hasFocus && !ArrayNameFirstSetComplete)
                    {
                        txtcAName.setText(txtArrayName.getText().toString() + "-a");
                        txtcBName.setText(txtArrayName.getText().toString() +"-b");
                        ArrayNameFirstSetComplete = true;
                    }
                }
            }
        );


        txtArrayMgmtIP.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
            public void onFocusChange(View v, boolean hasFocus)     {
                // The dot check gives the trimming loop below a place to stop; text without a dot
                // never enters the loop.
                if (!hasFocus && !ArrayMgmtIPFirstSetComplete && txtArrayMgmtIP.getText().toString().contains("."))
                {
                    String ManagementIP = txtArrayMgmtIP.getText().toString();
                    String GatewayIP = "";
                    do {
                        if (ManagementIP.endsWith("."))
                        {
                            GatewayIP = ManagementIP + "1";
                            txtArrayGateway.setText(GatewayIP);
                            txtcAmgmtIP.setText(ManagementIP);
                            txtcBmgmtIP.setText(ManagementIP);
                            txtcAKVMIP.setText(ManagementIP);
                            txtcBKVMIP.setText(ManagementIP);
                            ArrayMgmtIPFirstSetComplete = true;

                        }
                        else {
                            ManagementIP = ManagementIP.substring(0,ManagementIP.length() -1);
                        }
                    }while (!ArrayMgmtIPFirstSetComplete);
                }
            }
        });

        // One filter array shared by all seven address fields. Returning an empty string rejects
        // the edit, while null accepts it as typed.
        InputFilter [] IPFilter = new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only insertions are checked; deletions, where end equals start, always
                        // pass, so clearing a field is never blocked.
                        if(end > start) {
                            String destTxt = dest.toString();
                            // Builds the text as it would be after the edit, replacing dstart to
                            // dend with the new characters, so the check sees the whole address
                            // and not just the typed part.
                            String resultingTxt = destTxt.substring(0, dstart) +
                                    source.subSequence(start, end) +
                                    destTxt.substring(dend);
                            // Accepts a partial dotted address of up to four groups of one to
                            // three digits, each dot following a digit; 10.1. passes while .1,
                            // 1..2 and 1.2.3.4.5 fail.
                            if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                                return "";
                            } else {
                                // split drops the trailing empty piece, so 10.1. yields 10 and 1,
                                // and every piece holds digits for valueOf. Typing 256 is refused
                                // at its last digit because the group exceeds 255.
                                String[] splits = resultingTxt.split("\\.");
                                for (int i=0; i<splits.length; i++) {
                                    if (Integer.valueOf(splits[i]) > 255) {
                                        return "";
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }
        };
        txtArrayMgmtIP.setFilters(IPFilter);
        txtArraySubnetMask.setFilters(IPFilter);
        txtArrayGateway.setFilters(IPFilter);
        txtcAmgmtIP.setFilters(IPFilter);
        txtcAKVMIP.setFilters(IPFilter);
        txtcBmgmtIP.setFilters(IPFilter);
        txtcBKVMIP.setFilters(IPFilter);


        // Done and Back both leave through goToMain, so either way the current field values go
        // back to the main screen.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goToMain();

            }
        });
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }
    /**
     * Builds a fresh intent for IDAMainActivity from two sources: the extras this screen was
     * opened with, for values it does not edit, and the current field contents for its own
     * settings.
     */
    private void goToMain()
    {
        Bundle cfgData = getIntent().getExtras();
        Intent BackToMain = new Intent(this, IDAMainActivity.class);
        if(cfgData != null)
        {
            // Each passed-through group is copied only when its first key is present, and then all
            // its keys are copied together.
            if (cfgData.containsKey("CustName"))
            {
                String CustName = cfgData.getString("CustName");
                String ContactName = cfgData.getString("ContactName");
                String ContactEmail = cfgData.getString("ContactEmail");
                String ContactPhone = cfgData.getString("ContactPhone");
                String CustomerAddr = cfgData.getString("CustomerAddr");
                String CustomerCity = cfgData.getString("CustomerCity");
                String CustomerState = cfgData.getString("CustomerState");
                String CustomerCountry = cfgData.getString("CustomerCountry");
                String CustomerZip = cfgData.getString("CustomerZip");

                BackToMain.putExtra("CustName",CustName);
                BackToMain.putExtra("ContactName", ContactName);
                BackToMain.putExtra("ContactEmail", ContactEmail);
                BackToMain.putExtra("ContactPhone", ContactPhone);
                BackToMain.putExtra("CustomerAddr", CustomerAddr);
                BackToMain.putExtra("CustomerCity", CustomerCity);
                BackToMain.putExtra("CustomerState", CustomerState);
                BackToMain.putExtra("CustomerCountry", CustomerCountry);
                BackToMain.putExtra("CustomerZip", CustomerZip);

            }
            if (cfgData.containsKey("fruStreet"))
            {
                String fruStreet = cfgData.getString("fruStreet");
                String fruCity = cfgData.getString("fruCity");
                String fruState = cfgData.getString("fruState");
                String fruCountry = cfgData.getString("fruCountry");
                String fruZip = cfgData.getString("fruZip");

                BackToMain.putExtra("fruStreet",fruStreet);
                BackToMain.putExtra("fruCity", fruCity);
                BackToMain.putExtra("fruState", fruState);
                BackToMain.putExtra("fruCountry", fruCountry);
                BackToMain.putExtra("fruZip", fruZip);

            }
            if (cfgData.containsKey("CustomConnectArrayIP"))
            {
                String CustomConnectArrayIP = cfgData.getString("CustomConnectArrayIP");
                String CustomConnectArrayUserName = cfgData.getString("CustomConnectArrayUserName");
                String CustomConnectArrayPassword = cfgData.getString("CustomConnectArrayPassword");

                BackToMain.putExtra("CustomConnectArrayIP",CustomConnectArrayIP);
                BackToMain.putExtra("CustomConnectArrayUserName", CustomConnectArrayUserName);
                BackToMain.putExtra("CustomConnectArrayPassword", CustomConnectArrayPassword);
            }
        }
        String cfgArrayName = txtArrayName.getText().toString();
        String cfgcAName =  txtcAName.getText().toString();
        String cfgcBName =  txtcBName.getText().toString();
        String cfgArrayDNSSuffix =  txtArrayDNSSuffix.getText().toString();
        String cfgArrayMgmtIP =  txtArrayMgmtIP.getText().toString();
        String cfgcAmgmtIP =  txtcAmgmtIP.getText().toString();
        String cfgcAKVMIP =  txtcAKVMIP.getText().toString();
        String cfgcBmgmtIP =  txtcBmgmtIP.getText().toString();
        String cfgcBKVMIP =  txtcBKVMIP.getText().toString();
        String cfgArrayGateway =  txtArrayGateway.getText().toString();
        String cfgArrayDNSIP =  txtArrayDNSIP.getText().toString();
        String cfgArrayNTPServer =  txtArrayNTPServer.getText().toString();
        String cfgArraySubnetMask =  txtArraySubnetMask.getText().toString();
        // The zone is taken from the spinner's current item, not from the cfgArrayTZ field.
        String cfgArrayTZ = arraytz.getSelectedItem().toString();

        //Break apart the NTP and DNS server lists into Json formatted sequences
        List<String> NTPServers = Arrays.asList( cfgArrayNTPServer.split("\\s*,\\s*") );
        List<String> DNSServers = Arrays.asList( cfgArrayDNSIP.split("\\s*,\\s*") );

        // Each list starts with one opening quote. Example: NTP text a, b splits to a and b, and
        // the loop grows the text to "a","b"," with a trailing comma and quote.
        String NtpServerListJson = "\"";
        String DnsServerListJson = "\"";

        for (String NtpSrvr : NTPServers) {
            NtpServerListJson = NtpServerListJson + NtpSrvr +  "\",\"";
        }
        // Cutting the last two characters removes that trailing comma and quote, giving "a","b";
        // an empty field splits to one empty entry and ends as two quotes.
        NtpServerListJson=NtpServerListJson.substring(0, NtpServerListJson.length() -2);

        for (String DnsSrvr : DNSServers) {
            DnsServerListJson = DnsServerListJson + DnsSrvr +  "\",\"";
        }
        DnsServerListJson=DnsServerListJson.substring(0, DnsServerListJson.length() -2);

        BackToMain.putExtra("cfgArrayName",cfgArrayName);
        BackToMain.putExtra("cfgcAName",cfgcAName);
        BackToMain.putExtra("cfgcBName", cfgcBName);
        BackToMain.putExtra("cfgArrayDNSSuffix", cfgArrayDNSSuffix);
        BackToMain.putExtra("cfgArrayMgmtIP", cfgArrayMgmtIP);
        BackToMain.putExtra("cfgcAmgmtIP",cfgcAmgmtIP);
        BackToMain.putExtra("cfgcAKVMIP", cfgcAKVMIP);
        BackToMain.putExtra("cfgcBmgmtIP", cfgcBmgmtIP);
        BackToMain.putExtra("cfgcBKVMIP", cfgcBKVMIP);
        BackToMain.putExtra("cfgArrayGateway", cfgArrayGateway);
        // DNS and NTP are sent in the quoted form rather than as typed; onCreate strips the quotes
        // if this screen is opened again with them.
        BackToMain.putExtra("cfgArrayDNSIP", DnsServerListJson);
        BackToMain.putExtra("cfgArrayNTPServer", NtpServerListJson);
        BackToMain.putExtra("cfgArraySubnetMask", cfgArraySubnetMask);
        BackToMain.putExtra("cfgArrayTZ", cfgArrayTZ);

        // IDAMainActivity receives every value only through this intent's extras. The main screen
        // below and this screen are cleared, so returning does not pile up screens.
        BackToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(BackToMain);
    }
}
