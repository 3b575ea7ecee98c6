/*
 * Collects a customer's contact details and an optional second FRU address on one screen. It hands
 * them back to IDAMainActivity, together with whatever configuration extras arrived in the
 * launching intent. onCreate first refills the fields from the incoming extras, then wires the
 * switch that shows or hides the FRU block and the Done button. Done and the back key both go
 * through goToMain, which builds a fresh intent from the current field text plus selected incoming
 * extras. The launching intent's extras bundle is the only data the methods share; the class keeps
 * no fields of its own.
 */
package com.example.ken.ida;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The class declares no fields, so every handler looks its views up again by id, and the entered
 * data lives only in the views until goToMain copies it out.
 */
public class IDACustContactInfo extends AppCompatActivity {
    /**
     * Order matters here: the layout must be set before any findViewById, and the extras are
     * applied before the switch listener is attached, so the setChecked(true) call below does not
     * fire the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idacust_contact_info);

        // Captured by the anonymous listener below, which is allowed because this local is never
        // reassigned.
        Switch switchFRU = findViewById(R.id.switchFRU);
        // Null when the launching intent carried no extras at all; both the restore block and
        // goToMain branch on this.
        Bundle cfgData = getIntent().getExtras();


        //See if any data was passed in from the previous activity
        //If it was, repopulate the fields - if not, leave the fields default empty
        if (cfgData != null) {
            // Only the CustName key gates the restore; once it is present, the other eight
            // customer keys are read whether they exist or not.
            if (cfgData.containsKey("CustName")) {
                EditText txtCustName = findViewById(R.id.CustomerCompanyName);
                EditText txtContactName = findViewById(R.id.CustomerContactName);
                EditText txtContactEmail = findViewById(R.id.ContactEmail);
                EditText txtContactPhone = findViewById(R.id.ContactPhone);
                EditText txtCustomerAddr = findViewById(R.id.CustomerStreetAddr);
                EditText txtCustomerCity = findViewById(R.id.CustomerCity);
                EditText txtCustomerState = findViewById(R.id.CustomerState);
                EditText txtCustomerCountry = findViewById(R.id.CustomerCountry);
                EditText txtCustomerZip = findViewById(R.id.CustomerZip);

                // A key missing from the bundle gives a null string here, for example a bundle
                // holding only CustName yields null for the other eight values.
                String CustName = cfgData.getString("CustName");
                String ContactName = cfgData.getString("ContactName");
                String ContactEmail = cfgData.getString("ContactEmail");
                String ContactPhone = cfgData.getString("ContactPhone");
                String CustomerAddr = cfgData.getString("CustomerAddr");
                String CustomerCity = cfgData.getString("CustomerCity");
                String CustomerState = cfgData.getString("CustomerState");
                String CustomerCountry = cfgData.getString("CustomerCountry");
                String CustomerZip = cfgData.getString("CustomerZip");

                // TextView treats a null argument as empty text, so a missing value leaves its
                // field blank rather than failing.
                txtCustName.setText(CustName);
                txtContactName.setText(ContactName);
                txtContactEmail.setText(ContactEmail);
                txtContactPhone.setText(ContactPhone);
                txtCustomerAddr.setText(CustomerAddr);
                txtCustomerCity.setText(CustomerCity);
                txtCustomerState.setText(CustomerState);
                txtCustomerCountry.setText(CustomerCountry);
                txtCustomerZip.setText(CustomerZip);
            }
            // goToMain writes the FRU keys only while the switch is checked, so the presence of
            // fruStreet is read here as the switch having been on when the data was sent.
            if (cfgData.containsKey("fruStreet")) {
                // Because the listener is not attached yet, this call changes only the switch
                // state; the FRU views must be shown by hand below.
                switchFRU.setChecked(true);

                Button ContactDoneButton = findViewById(R.id.ContactDoneButton);
                // Slides the Done button 600 pixels down from its layout position, the same offset
                // the listener applies on switch-on, so both paths leave the button in the same
                // place.
                ContactDoneButton.animate().translationY(600).start();

                EditText txtfruStreet = findViewById(R.id.fruStreet);
                TextView labelfruStreet = findViewById(R.id.labelfruStreet);
                EditText txtfruCity = findViewById(R.id.fruCity);
                TextView labelfruCity = findViewById(R.id.labelfruCity);
                EditText txtfruState = findViewById(R.id.fruState);
                TextView labelfruState = findViewById(R.id.labelfruState);
                EditText txtfruCountry = findViewById(R.id.fruCountry);
                TextView labelfruCountry = findViewById(R.id.labelfruCountry);
                EditText txtfruZip = findViewById(R.id.fruZip);
                TextView labelfruZip = findViewById(R.id.labelfruZip);

                // As with the customer keys, only fruStreet is checked; a missing city, state,
                // country or zip comes back null and leaves that field empty.
                String fruStreet = cfgData.getString("fruStreet");
                String fruCity = cfgData.getString("fruCity");
                String fruState = cfgData.getString("fruState");
                String fruCountry = cfgData.getString("fruCountry");
                String fruZip = cfgData.getString("fruZip");

                txtfruStreet.setText(fruStreet);
                txtfruCity.setText(fruCity);
                txtfruState.setText(fruState);
                txtfruCountry.setText(fruCountry);
                txtfruZip.setText(fruZip);

                // Same ten enable and visibility steps as the listener's switch-on branch; without
                // them the switch would show on while the FRU fields stayed hidden.
                txtfruStreet.setEnabled(true);
                txtfruStreet.setVisibility(View.VISIBLE);
                labelfruStreet.setEnabled(true);
                labelfruStreet.setVisibility(View.VISIBLE);
                txtfruCity.setEnabled(true);
                txtfruCity.setVisibility(View.VISIBLE);
                labelfruCity.setEnabled(true);
                labelfruCity.setVisibility(View.VISIBLE);
                txtfruState.setEnabled(true);
                txtfruState.setVisibility(View.VISIBLE);
                labelfruState.setEnabled(true);
                labelfruState.setVisibility(View.VISIBLE);
                txtfruCountry.setEnabled(true);
                txtfruCountry.setVisibility(View.VISIBLE);
                labelfruCountry.setEnabled(true);
                labelfruCountry.setVisibility(View.VISIBLE);
                txtfruZip.setEnabled(true);
                txtfruZip.setVisibility(View.VISIBLE);
                labelfruZip.setEnabled(true);
                labelfruZip.setVisibility(View.VISIBLE);
            }
        }

        // Runs on each toggle after onCreate returns; it tests the switch itself rather than the
        // isChecked argument, and both hold the same value when this runs.
        switchFRU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on pushes Done down and shows all ten FRU views; text typed earlier is
                // still in the fields, because hiding never clears them.
                if  (switchFRU.isChecked()) {
                    // Looked up again here because the button local from the restore block is out
                    // of scope inside the listener.
                    Button ContactDoneButton = findViewById(R.id.ContactDoneButton);
                    ContactDoneButton.animate().translationY(600).start();

                    EditText fruStreet = findViewById(R.id.fruStreet);
                    TextView labelfruStreet = findViewById(R.id.labelfruStreet);
                    EditText fruCity = findViewById(R.id.fruCity);
                    TextView labelfruCity = findViewById(R.id.labelfruCity);
                    EditText fruState= findViewById(R.id.fruState);
                    TextView labelfruState = findViewById(R.id.labelfruState);
                    EditText fruCountry = findViewById(R.id.fruCountry);
                    TextView labelfruCountry = findViewById(R.id.labelfruCountry);
                    EditText fruZip = findViewById(R.id.fruZip);
                    TextView labelfruZip = findViewById(R.id.labelfruZip);

                    fruStreet.setEnabled(true);
                    fruStreet.setVisibility(View.VISIBLE);
                    labelfruStreet.setEnabled(true);
                    labelfruStreet.setVisibility(View.VISIBLE);
                    fruCity.setEnabled(true);
                    fruCity.setVisibility(View.VISIBLE);
                    labelfruCity.setEnabled(true);
                    labelfruCity.setVisibility(View.VISIBLE);
                    fruState.setEnabled(true);
                    fruState.setVisibility(View.VISIBLE);
                    labelfruState.setEnabled(true);
                    labelfruState.setVisibility(View.VISIBLE);
                    fruCountry.setEnabled(true);
                    fruCountry.setVisibility(View.VISIBLE);
                    labelfruCountry.setEnabled(true);
                    labelfruCountry.setVisibility(View.VISIBLE);
                    fruZip.setEnabled(true);
                    fruZip.setVisibility(View.VISIBLE);
                    labelfruZip.setEnabled(true);
                    labelfruZip.setVisibility(View.VISIBLE);
                } else {
                    EditText fruStreet = findViewById(R.id.fruStreet);
                    // The street field's enabled flag stands for whether the FRU block is
                    // currently shown, so the button is slid back and the views hidden only when
                    // they were visible.
                    if (fruStreet.isEnabled()) {
                        Button ContactDoneButton = findViewById(R.id.ContactDoneButton);
                        // translationY(0) returns the button to its layout position, undoing the
                        // 600 pixel offset applied on switch-on.
                        ContactDoneButton.animate().translationY(0).start();

                        TextView labelfruStreet = findViewById(R.id.labelfruStreet);
                        EditText fruCity = findViewById(R.id.fruCity);
                        TextView labelfruCity = findViewById(R.id.labelfruCity);
                        EditText fruState= findViewById(R.id.fruState);
                        TextView labelfruState = findViewById(R.id.labelfruState);
                        EditText fruCountry = findViewById(R.id.fruCountry);
                        TextView labelfruCountry = findViewById(R.id.labelfruCountry);
                        EditText fruZip = findViewById(R.id.fruZip);
                        TextView labelfruZip = findViewById(R.id.labelfruZip);

                        fruStreet.setEnabled(false);
                        // INVISIBLE rather than GONE keeps the space these views take in the
                        // layout, so nothing else shifts; the text stays in the fields, but
                        // goToMain ignores it while the switch is off.
                        fruStreet.setVisibility(View.INVISIBLE);
                        labelfruStreet.setEnabled(false);
                        labelfruStreet.setVisibility(View.INVISIBLE);
                        fruCity.setEnabled(false);
                        fruCity.setVisibility(View.INVISIBLE);
                        labelfruCity.setEnabled(false);
                        labelfruCity.setVisibility(View.INVISIBLE);
                        fruState.setEnabled(false);
                        fruState.setVisibility(View.INVISIBLE);
                        labelfruState.setEnabled(false);
                        labelfruState.setVisibility(View.INVISIBLE);
                        fruCountry.setEnabled(false);
                        fruCountry.setVisibility(View.INVISIBLE);
                        labelfruCountry.setEnabled(false);
                        labelfruCountry.setVisibility(View.INVISIBLE);
                        fruZip.setEnabled(false);
                        fruZip.setVisibility(View.INVISIBLE);
                        labelfruZip.setEnabled(false);
                        labelfruZip.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        //return to the main activity when the Done button is pushed
        Button ContactDoneButton = findViewById(R.id.ContactDoneButton);
        // Done and the back key share goToMain, so both hand exactly the same data to the main
        // screen.
        ContactDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToMain ();
            }
        });
    }

    /**
     * Does not call super, so back never just pops this screen; it starts the main activity with
     * the current field values instead.
     */
    @Override
    public void onBackPressed() {
        goToMain();
    }


    //test if there is cfgdata, based on presence / absence send intent one way or the other
    private void goToMain() {
        // Read again from the launching intent rather than stored; with extras present,
        // configuration and connection values are passed on unchanged, and without extras only
        // this screen's values are sent.
        Bundle cfgData = getIntent().getExtras();
        if (cfgData != null) {
            // Built fresh on each call with only the target class set; every extra is added piece
            // by piece below.
            Intent BackToMain = new Intent(this, IDAMainActivity.class);

            // The fourteen configuration values travel as a group gated by cfgArrayName alone; a
            // bundle holding cfgArrayName and cfgArrayTZ only would forward the other twelve keys
            // with null values.
            if (cfgData.containsKey("cfgArrayName")) {
                String cfgArrayName = cfgData.getString("cfgArrayName");
                String cfgcAName = cfgData.getString("cfgcAName");
                String cfgcBName = cfgData.getString("cfgcBName");
                String cfgArrayDNSSuffix = cfgData.getString("cfgArrayDNSSuffix");
                String cfgArrayMgmtIP = cfgData.getString("cfgArrayMgmtIP");
                String cfgcAmgmtIP = cfgData.getString("cfgcAmgmtIP");
                String cfgcAKVMIP = cfgData.getString("cfgcAKVMIP");
                String cfgcBmgmtIP = cfgData.getString("cfgcBmgmtIP");
                String cfgcBKVMIP = cfgData.getString("cfgcBKVMIP");
                String cfgArrayGateway = cfgData.getString("cfgArrayGateway");
                String cfgArrayDNSIP = cfgData.getString("cfgArrayDNSIP");
                String cfgArrayNTPServer = cfgData.getString("cfgArrayNTPServer");
                String cfgArrayTZ = cfgData.getString("cfgArrayTZ");
                String cfgArraySubnetMask = cfgData.getString("cfgArraySubnetMask");

                BackToMain.putExtra("cfgArrayName", cfgArrayName);
                BackToMain.putExtra("cfgcAName", cfgcAName);
                BackToMain.putExtra("cfgcBName", cfgcBName);
                BackToMain.putExtra("cfgArrayDNSSuffix", cfgArrayDNSSuffix);
                BackToMain.putExtra("cfgArrayMgmtIP", cfgArrayMgmtIP);
                BackToMain.putExtra("cfgcAmgmtIP", cfgcAmgmtIP);
                BackToMain.putExtra("cfgcAKVMIP", cfgcAKVMIP);
                BackToMain.putExtra("cfgcBmgmtIP", cfgcBmgmtIP);
                BackToMain.putExtra("cfgcBKVMIP", cfgcBKVMIP);
                BackToMain.putExtra("cfgArrayGateway", cfgArrayGateway);
                BackToMain.putExtra("cfgArrayDNSIP", cfgArrayDNSIP);
                BackToMain.putExtra("cfgArrayNTPServer", cfgArrayNTPServer);
                BackToMain.putExtra("cfgArrayTZ", cfgArrayTZ);
                BackToMain.putExtra("cfgArraySubnetMask", cfgArraySubnetMask);
            }
            // The nine customer fields are sent on every call, even when untouched; an empty field
            // yields an empty string, not null.
            EditText txtCustName = findViewById(R.id.CustomerCompanyName);
            EditText txtContactName = findViewById(R.id.CustomerContactName);
            EditText txtContactEmail = findViewById(R.id.ContactEmail);
            EditText txtContactPhone = findViewById(R.id.ContactPhone);
            EditText txtCustomerAddr = findViewById(R.id.CustomerStreetAddr);
            EditText txtCustomerCity = findViewById(R.id.CustomerCity);
            EditText txtCustomerState = findViewById(R.id.CustomerState);
            EditText txtCustomerCountry = findViewById(R.id.CustomerCountry);
            EditText txtCustomerZip = findViewById(R.id.CustomerZip);

            Switch fruSwitch = findViewById(R.id.switchFRU);
            // FRU values go out only while the switch is on, so text left in hidden fields is
            // dropped; a bundle without fruStreet reopens this screen with the switch off.
            if (fruSwitch.isChecked()) {
                EditText txtfruStreet = findViewById(R.id.fruStreet);
                EditText txtfruCity = findViewById(R.id.fruCity);
                EditText txtfruState = findViewById(R.id.fruState);
                EditText txtfruCountry = findViewById(R.id.fruCountry);
                EditText txtfruZip = findViewById(R.id.fruZip);

                String fruStreet = txtfruStreet.getText().toString();
                String fruCity = txtfruCity.getText().toString();
                String fruState = txtfruState.getText().toString();
                String fruCountry = txtfruCountry.getText().toString();
                String fruZip = txtfruZip.getText().toString();

                BackToMain.putExtra("fruStreet", fruStreet);
                BackToMain.putExtra("fruCity", fruCity);
                BackToMain.putExtra("fruState", fruState);
                BackToMain.putExtra("fruCountry", fruCountry);
                BackToMain.putExtra("fruZip", fruZip);
            }

            // Text is read at the moment Done or back is pressed, so the last edits are what gets
            // sent.
            String CustName = txtCustName.getText().toString();
            String ContactName = txtContactName.getText().toString();
            String ContactEmail = txtContactEmail.getText().toString();
            String ContactPhone = txtContactPhone.getText().toString();
            String CustomerAddr = txtCustomerAddr.getText().toString();
            String CustomerCity = txtCustomerCity.getText().toString();
            String CustomerState = txtCustomerState.getText().toString();
            String CustomerCountry = txtCustomerCountry.getText().toString();
            String CustomerZip = txtCustomerZip.getText().toString();

            // These are the same nine keys onCreate restores from, so the values survive a round
            // trip if the main activity sends them back unchanged.
            BackToMain.putExtra("CustName", CustName);
            BackToMain.putExtra("ContactName", ContactName);
            BackToMain.putExtra("ContactEmail", ContactEmail);
            BackToMain.putExtra("ContactPhone", ContactPhone);
            BackToMain.putExtra("CustomerAddr", CustomerAddr);
            BackToMain.putExtra("CustomerCity", CustomerCity);
            BackToMain.putExtra("CustomerState", CustomerState);
            BackToMain.putExtra("CustomerCountry", CustomerCountry);
            BackToMain.putExtra("CustomerZip", CustomerZip);

            // The three connection values move as a group when the IP key is present; a missing
            // user name or password is forwarded as null under its key.
            if  (cfgData.containsKey("CustomConnectArrayIP")) {
                        BackToMain.putExtra("CustomConnectArrayIP", cfgData.getString("CustomConnectArrayIP"));
                        BackToMain.putExtra("CustomConnectArrayUserName", cfgData.getString("CustomConnectArrayUserName"));
                        BackToMain.putExtra("CustomConnectArrayPassword", cfgData.getString("CustomConnectArrayPassword"));
            }
            // Starts the main activity with the collected extras. The main activity below and this
            // one are cleared, so returning does not pile up screens.
            BackToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(BackToMain);
        } else {
                // No incoming extras, so there are no configuration or connection values to carry
                // over; only the customer and FRU text from this screen is sent.
                Intent BackToMain = new Intent(this, IDAMainActivity.class);
                EditText txtCustName = findViewById(R.id.CustomerCompanyName);
                EditText txtContactName = findViewById(R.id.CustomerContactName);
                EditText txtContactEmail = findViewById(R.id.ContactEmail);
                EditText txtContactPhone = findViewById(R.id.ContactPhone);
                EditText txtCustomerAddr = findViewById(R.id.CustomerStreetAddr);
                EditText txtCustomerCity = findViewById(R.id.CustomerCity);
                EditText txtCustomerState = findViewById(R.id.CustomerState);
                EditText txtCustomerCountry = findViewById(R.id.CustomerCountry);
                EditText txtCustomerZip = findViewById(R.id.CustomerZip);

            // Same rule as the other branch: FRU keys are added only while the switch is checked.
            Switch fruSwitch = findViewById(R.id.switchFRU);
            if (fruSwitch.isChecked()) {
                EditText txtfruStreet = findViewById(R.id.fruStreet);
                EditText txtfruCity = findViewById(R.id.fruCity);
                EditText txtfruState = findViewById(R.id.fruState);
                EditText txtfruCountry = findViewById(R.id.fruCountry);
                EditText txtfruZip = findViewById(R.id.fruZip);

                String fruStreet = txtfruStreet.getText().toString();
                String fruCity = txtfruCity.getText().toString();
                String fruState = txtfruState.getText().toString();
                String fruCountry = txtfruCountry.getText().toString();
                String fruZip = txtfruZip.getText().toString();

                BackToMain.putExtra("fruStreet", fruStreet);
                BackToMain.putExtra("fruCity", fruCity);
                BackToMain.putExtra("fruState", fruState);
                BackToMain.putExtra("fruCountry", fruCountry);
                BackToMain.putExtra("fruZip", fruZip);
            }

                String CustName = txtCustName.getText().toString();
                String ContactName = txtContactName.getText().toString();
                String ContactEmail = txtContactEmail.getText().toString();
                String ContactPhone = txtContactPhone.getText().toString();
                String CustomerAddr = txtCustomerAddr.getText().toString();
                String CustomerCity = txtCustomerCity.getText().toString();
                String CustomerState = txtCustomerState.getText().toString();
                String CustomerCountry = txtCustomerCountry.getText().toString();
                String CustomerZip = txtCustomerZip.getText().toString();

                BackToMain.putExtra("CustName", CustName);
                BackToMain.putExtra("ContactName", ContactName);
                BackToMain.putExtra("ContactEmail", ContactEmail);
                BackToMain.putExtra("ContactPhone", ContactPhone);
                BackToMain.putExtra("CustomerAddr", CustomerAddr);
                BackToMain.putExtra("CustomerCity", CustomerCity);
                BackToMain.putExtra("CustomerState", CustomerState);
                BackToMain.putExtra("CustomerCountry", CustomerCountry);
                BackToMain.putExtra("CustomerZip", CustomerZip);

                // Same flag and launch as the extras branch; neither branch calls finish itself.
                BackToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(BackToMain);
        }
    }
}
