/*
 * Collects an address, user name and password for a connection, either prefilled from the
 * launching intent's extras or typed in. The Connect button copies the three fields into the
 * static ArrayIP, ArrayUN and ArrayPWD fields on IDAMainActivity, then starts a task built with
 * this activity. The back button and the system back key both go through goToMain. goToMain starts
 * a new main screen whose extras carry the current field text plus the customer, fru and cfg
 * groups taken from this screen's own extras. The main screen's onCreate reads those extras back,
 * so values move between the two screens in both directions through the intent bundle.
 */
package com.example.ken.ida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class IDACustomConnectInfo extends AppCompatActivity {

    /**
     * Both are assigned in onCreate: the application context and this activity instance.
     */
    Context CurrentContext;
    Activity CurrentActivity;
    /**
     * Filled in onCreate and read by the Connect listener at click time; goToMain looks the same
     * views up again by their IDs.
     */
    EditText txtCustomConnectArrayIP;
    EditText txtCustomConnectArrayUserName;
    EditText txtCustomConnectArrayPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idacustom_connect_info);

        CurrentContext = getApplicationContext();
        CurrentActivity = this;

        // Extras are null when the screen is started without any, so every read below is guarded.
        Bundle cfgData = getIntent().getExtras();

        txtCustomConnectArrayIP = findViewById(R.id.CustomConnectArrayIP);
        txtCustomConnectArrayUserName = findViewById(R.id.CustomConnectUserName);
        txtCustomConnectArrayPassword = findViewById(R.id.CustomConnectPassword);


        if(cfgData != null){
        // Only the IP key is checked; the user name and password are read on the assumption that
        // they travel with it, which holds for bundles built by goToMain, since it always puts all
        // three together.
        if(cfgData.containsKey("CustomConnectArrayIP")) {
            txtCustomConnectArrayIP.setText(cfgData.getString("CustomConnectArrayIP"));
            txtCustomConnectArrayUserName.setText(cfgData.getString("CustomConnectArrayUserName"));
            txtCustomConnectArrayPassword.setText(cfgData.getString("CustomConnectArrayPassword"));
        }
        }

        Button CustomConnectBackButton = findViewById(R.id.CustomConnectBackButton);
        Button ConnectButton = findViewById(R.id.ConnectButton);

        CustomConnectBackButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goToMain();
                    }
                }
        );

        ConnectButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Static fields let the task and the main screen read the credentials
                        // without an intent; the text is captured at click time, so edits made
                        // after the click do not reach the task already started.
                        IDAMainActivity.ArrayIP = txtCustomConnectArrayIP.getText().toString();
                        IDAMainActivity.ArrayUN = txtCustomConnectArrayUserName.getText().toString();
                        IDAMainActivity.ArrayPWD = txtCustomConnectArrayPassword.getText().toString();


                        // A new task is constructed with this activity and started on every click,
                        // so two clicks start two tasks.
                        IDAConnectIntelliFlash UIConnect = new IDAConnectIntelliFlash(IDACustomConnectInfo.this);
                        UIConnect.execute();
                    }
                }
        );

    }

    @Override
    public void onBackPressed(){
        // Routing the system back key through goToMain carries the typed values back to the main
        // screen, instead of the default behaviour of finishing this screen.
        goToMain();
    }


    /**
     * Builds the intent for the main screen from the current field text plus the known groups of
     * incoming extras, then starts it.
     */
    private void goToMain(){

        Bundle cfgData = getIntent().getExtras();


        Intent BackToMain = new Intent(this, IDAMainActivity.class);

        // These lookups use the same IDs as onCreate, so they return the same views the fields
        // already hold.
        EditText txtCustomConnectArrayIP= findViewById(R.id.CustomConnectArrayIP);
        EditText txtCustomConnectArrayUserName = findViewById(R.id.CustomConnectUserName);
        EditText txtCustomConnectArrayPassword = findViewById(R.id.CustomConnectPassword);



        String CustomConnectArrayIP = txtCustomConnectArrayIP.getText().toString();
        String CustomConnectArrayUserName = txtCustomConnectArrayUserName.getText().toString();
        String CustomConnectArrayPassword = txtCustomConnectArrayPassword.getText().toString();


        // These are written on every return, even when the text is empty, so the main screen
        // always finds CustomConnectArrayIP and adopts these values; clearing the IP field and
        // pressing back makes the main screen's ArrayIP an empty string.
        BackToMain.putExtra("CustomConnectArrayIP", CustomConnectArrayIP);
        BackToMain.putExtra("CustomConnectArrayUserName", CustomConnectArrayUserName);
        BackToMain.putExtra("CustomConnectArrayPassword", CustomConnectArrayPassword);


        // Each group is copied only if its first key is present, and the rest of the group is read
        // on the assumption that it accompanies that key. Any key outside the three groups is not
        // copied, so it is absent from the new main screen's extras.
        if(cfgData!=null){
            if(cfgData.containsKey("CustName")) {
                String CustName = cfgData.getString("CustName");
                String ContactName = cfgData.getString("ContactName");
                String ContactEmail = cfgData.getString("ContactEmail");
                String ContactPhone = cfgData.getString("ContactPhone");
                String CustomerAddr = cfgData.getString("CustomerAddr");
                String CustomerCity = cfgData.getString("CustomerCity");
                String CustomerState = cfgData.getString("CustomerState");
                String CustomerCountry = cfgData.getString("CustomerCountry");
                String CustomerZip = cfgData.getString("CustomerZip");
                BackToMain.putExtra("CustName", CustName);
                BackToMain.putExtra("ContactName", ContactName);
                BackToMain.putExtra("ContactEmail", ContactEmail);
                BackToMain.putExtra("ContactPhone", ContactPhone);
                BackToMain.putExtra("CustomerAddr", CustomerAddr);
                BackToMain.putExtra("CustomerCity", CustomerCity);
                BackToMain.putExtra("CustomerState", CustomerState);
                BackToMain.putExtra("CustomerCountry", CustomerCountry);
                BackToMain.putExtra("CustomerZip", CustomerZip);

            }

            // The fru group is keyed on fruStreet; without it, none of the five fru values are
            // passed on.
            if(cfgData.containsKey("fruStreet")) {

                String fruStreet = cfgData.getString("fruStreet");
                String fruCity = cfgData.getString("fruCity");
                String fruState = cfgData.getString("fruState");
                String fruCountry = cfgData.getString("fruCountry");
                String fruZip = cfgData.getString("fruZip");
                BackToMain.putExtra("fruStreet", fruStreet);
                BackToMain.putExtra("fruCity", fruCity);
                BackToMain.putExtra("fruState", fruState);
                BackToMain.putExtra("fruCountry", fruCountry);
                BackToMain.putExtra("fruZip", fruZip);
            }


            // The main screen shows its review button only when this cfg group and the customer
            // group both arrive, so dropping either here hides that button.
            if(cfgData.containsKey("cfgArrayName")) {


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

        }

        // The main screen below and this screen are cleared, and a new main-screen instance is
        // started, which re-reads these extras in onCreate.
        BackToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(BackToMain);
    }
}
