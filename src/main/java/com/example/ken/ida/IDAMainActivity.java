/*
 * Acts as the hub screen: static fields hold connection flags, credentials and some views shared
 * with other screens and tasks. onCreate reads the launching extras, draws the connection and
 * health indicators from the static flags, decides whether the review button appears and sets the
 * credentials. Each button opens a child screen and forwards this instance's extras. Child screens
 * return by starting a fresh main screen with FLAG_ACTIVITY_CLEAR_TOP, so onCreate runs again with
 * the updated bundle and redraws from the current static state.
 */
package com.example.ken.ida;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

public class IDAMainActivity extends AppCompatActivity {

    /**
     * Static flags outlive any one instance, and each new instance redraws from them in onCreate;
     * no code in this class changes them from their initial false.
     */
    public static Boolean ArrayConnected = false;
    public static Boolean UnclearedEvents = false;
    public static Boolean ChangesApplied = false;
    public static Boolean cAisLocal = false;
    public static Boolean cBisLocal = false;
    public static Boolean IntelliCareStatus = false;
    public static Boolean VirtualAppliance = false;
    /**
     * Views are held statically so other code can update them without an activity reference; every
     * onCreate replaces them with the newest instance's views.
     */
    public static ImageButton cfgConnectButton;
    public static Button reviewSetChangeButton;
    public static Switch intellicareSwitch;
    /**
     * Credentials are written here in onCreate and by the custom-connect screen's Connect button.
     */
    public static String ArrayIP;
    public static String ArrayUN;
    public static String ArrayPWD;
    public static String SystemCurrentPeerNetworking;
    public static String SystemCurrentLocalNetworking;
    public static String SystemCurrentHostList;
    public static ImageButton HealthCheckButton;
    /**
     * The fault-management screen reads this text once when it is created.
     */
    public static String HCReport;
    public static TextView HealthCheckLabel;
    public static TextView CountdownTxtView;
    /**
     * Holds the application context, which is not tied to the lifetime of any one activity
     * instance.
     */
    public static Context context;
    public static TextView DebugTextView;

    /**
     * The flag is per instance, so the long-name warning returns after the main screen is
     * recreated, for example on coming back from any child screen.
     */
    Boolean LongArrayNameAccepted = false;
    String cfgcAName;
    String cfgcBName;
    public Button cfgNetworkButton;
    public Button cfgCustContactButton;
    ImageButton AboutIDABtn;
    Intent OpenApply;
    /**
     * These are the extras this instance was started with; every child screen receives them.
     */
    private Bundle cfgData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idamain);
        context = getApplicationContext();

        cfgData = getIntent().getExtras();
        DebugTextView = findViewById(R.id.DebugTextView);


        CountdownTxtView = findViewById(R.id.arrayConnectionCountdown);

        cfgConnectButton = findViewById(R.id.cfgConnectButton);
        cfgNetworkButton = findViewById(R.id.cfgNetworkButton);
        cfgCustContactButton = findViewById(R.id.cfgCustContactButton);
        HealthCheckButton = findViewById(R.id.HealthCheckButton);
        intellicareSwitch = findViewById(R.id.intellicareSwitch);
        reviewSetChangeButton = findViewById(R.id.reviewSetChangeButton);
        AboutIDABtn = findViewById(R.id.AboutIDAButton);
        HealthCheckLabel = findViewById(R.id.ArrayHealthCheckLabel);


        // The health button and the switch start disabled and are enabled only in the connected
        // branch below.
        HealthCheckButton.setEnabled(false);
        // The checked state is set before the listener is attached further down, so setting it
        // here and at the connected branch does not start the switch task.
        intellicareSwitch.setChecked(IntelliCareStatus);
        intellicareSwitch.setEnabled(false);
        reviewSetChangeButton.setVisibility(View.INVISIBLE);

        // For example, ArrayConnected false gives a red connect icon and a disabled health button;
        // true with UnclearedEvents true gives a green connect icon and a red, enabled health
        // button.
        if (!ArrayConnected) {
            cfgConnectButton.setImageResource(R.drawable.hc_bad);
            cfgConnectButton.setColorFilter(Color.RED);


        } else {
            cfgConnectButton.setImageResource(R.drawable.hc_good);
            cfgConnectButton.setColorFilter(Color.GREEN);
            HealthCheckButton.setEnabled(true);
            HealthCheckLabel.setTypeface(null, Typeface.BOLD);
            intellicareSwitch.setChecked(IntelliCareStatus);
            intellicareSwitch.setEnabled(true);

            if(UnclearedEvents){
                HealthCheckButton.setImageResource(R.drawable.hc_bad);
                HealthCheckButton.setColorFilter(Color.RED);
                HealthCheckButton.setEnabled(true);
            }
            else {
                HealthCheckButton.setImageResource(R.drawable.hc_good);
                HealthCheckButton.setColorFilter(Color.GREEN);
                HealthCheckButton.setEnabled(true);

            }
        }





        // Defaults apply only when there are no extras at all; with extras, the static credentials
        // keep their previous values unless the bundle carries CustomConnectArrayIP.
        if (cfgData == null) {
            ArrayIP = "10.10.10.11";
            ArrayUN = "admin";
            ArrayPWD = "<ARRAY_PASSWORD>";
        } else {
            // All four conditions must hold: for example, with network settings saved but no
            // customer contact yet, CustName is missing and the button stays hidden.
            if(cfgData.containsKey("cfgArrayName") && (cfgData.containsKey("CustName")) && !ChangesApplied && ArrayConnected){
                reviewSetChangeButton.setEnabled(true);
                reviewSetChangeButton.setVisibility(View.VISIBLE);
            }
            else {
                reviewSetChangeButton.setVisibility(View.INVISIBLE);
            }

            // The custom-connect screen always sends this key back, so after a visit there its
            // field values replace the stored credentials.
            if(cfgData.containsKey("CustomConnectArrayIP")) {
                ArrayIP = cfgData.getString("CustomConnectArrayIP");
                ArrayUN = cfgData.getString("CustomConnectArrayUserName");
                ArrayPWD = cfgData.getString("CustomConnectArrayPassword");

            }
        }




        // Fires on every change of state after attachment, including user taps, and starts a new
        // task each time without using the listener's arguments.
        intellicareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton intellicareStatus, boolean isChecked) {
                IDAIntelliCareSwitch ICSwitch = new IDAIntelliCareSwitch();
                ICSwitch.execute();
            }


        });

        cfgNetworkButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goToNetworkSettingsActivity();
                    }


                }

        );



        AboutIDABtn.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // A new dialog is built on every click, using the activity as its context.
                        final Dialog AboutIDADialog = new Dialog(IDAMainActivity.this);
                        AboutIDADialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        AboutIDADialog.setContentView(R.layout.aboutida);
                        AboutIDADialog.show();

                    }
                });

        cfgCustContactButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goToCustContactInfo();
                    }
                });


        HealthCheckButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goToFM();
                    }
                }
        );


        cfgConnectButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goToCustomConnectInfo();
                    }
                }
        );

        reviewSetChangeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        goToApply();

                    }
                }
        );
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }




    /**
     * The four navigation methods share one pattern: forward the whole bundle so the child screen
     * can return it.
     */
    private void goToNetworkSettingsActivity(){



        Intent OpenNetworkSettings = new Intent(this, IDANetworkSettings.class);

        if(cfgData!=null) {
            OpenNetworkSettings.putExtras(cfgData);
        }
        startActivity(OpenNetworkSettings);
    }

    private void goToCustomConnectInfo(){

        Intent OpenCustomConnectInfo = new Intent(this, IDACustomConnectInfo.class);

        if(cfgData!=null) {
            OpenCustomConnectInfo.putExtras(cfgData);
        }
        startActivity(OpenCustomConnectInfo);
    }

    private void goToCustContactInfo(){

        Intent OpenCustContactInfo = new Intent(this, IDACustContactInfo.class);

        if(cfgData!=null) {
            OpenCustContactInfo.putExtras(cfgData);
        }
        startActivity(OpenCustContactInfo);
    }

    private void goToFM(){

        Intent OpenFM = new Intent(this, IDAFaultManagement.class);

        if(cfgData!=null) {
            OpenFM.putExtras(cfgData);
        }
        startActivity(OpenFM);
    }





    /**
     * The review button becomes visible only when cfgData holds the cfg group, so the controller
     * names come from that bundle.
     */
    private  void goToApply(){
        OpenApply = new Intent(this, IDAReviewApply.class);
        if(cfgData!=null) {
            OpenApply.putExtras(cfgData);

            cfgcAName =cfgData.getString("cfgcAName");
            cfgcBName =cfgData.getString("cfgcBName");
        }

        // Controller names over 15 characters get a one-time warning before applying
        if ((cfgcAName.length() > 15)  || (cfgcBName.length() > 15)) {
            // After the warning has been accepted once, later clicks in this instance go straight
            // to the review screen; for example, a 17-character controller name warns only on the
            // first click.
            if (LongArrayNameAccepted){
                startActivity(OpenApply);
            }
            else {
                // Only the OK button sets the flag and opens the review screen; dismissing the
                // dialog any other way leaves the flag false, so the warning shows again on the
                // next click.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Array Name Length");
                alertDialog.setMessage("\n\nIf you choose controller names that are longer than 15 characters, you will not be able to join the array to AD for CIFS/SMB Access.\n\n");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LongArrayNameAccepted = true;
                                dialog.dismiss();
                                startActivity(OpenApply);
                            }
                        });
                alertDialog.show();
            }
        }
        else{
            startActivity(OpenApply);
        }


    }

}
