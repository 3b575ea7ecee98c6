/*
 * Shows the text of IDAMainActivity.HCReport with tab stops, and offers two buttons that each
 * start a new task, plus a Done button. Done and the system back key both return to the main
 * screen with this screen's extras forwarded whole. The report view is published through a static
 * field, so code outside the activity can replace its text.
 */
package com.example.ken.ida;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TabStopSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class IDAFaultManagement extends AppCompatActivity {


    /**
     * Static so other classes can reach the view; each onCreate overwrites it with the newest
     * instance's view.
     */
    public static TextView txthcreport;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idafault_management);


        Button UpdateButton = findViewById(R.id.UpdateHCButton);
        Button ClearErrors = findViewById(R.id.ClearHCButton);
        Button DoneButton = findViewById(R.id.HCDoneButton);


        txthcreport = findViewById(R.id.hcreportview);
        // The report is read once, at creation; later changes to HCReport appear only if something
        // sets the text through txthcreport.
        String hcreportdata = IDAMainActivity.HCReport;
        SpannableStringBuilder hcreport = new SpannableStringBuilder(hcreportdata);
        // A single tab stop at 300 pixels over the whole text lines up tab-separated columns; with
        // SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either end is not covered.
        hcreport.setSpan(new TabStopSpan.Standard(300), 0,hcreport.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txthcreport.setText(hcreport, TextView.BufferType.SPANNABLE);



        UpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each click builds and starts a new task instance with no arguments.
                IDAIntelliFlashUIEventUpdate UIEventsUpdate = new IDAIntelliFlashUIEventUpdate();
                UIEventsUpdate.execute();
            }
        }
        );

        ClearErrors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                IDAIntelliFlashUIEventAck UIEventAck = new IDAIntelliFlashUIEventAck();
                UIEventAck.execute();
            }
        }
        );
        DoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goToMain();
            }
        }
        );

    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed(){
        goToMain();
    }




    private void goToMain(){

        // The bundle is forwarded unchanged, so every key the main screen passed in reaches the
        // new main screen.
        Bundle cfgData = getIntent().getExtras();

        Intent BackToMain = new Intent(this, IDAMainActivity.class);

        if(cfgData!=null) {
            BackToMain.putExtras(cfgData);
        }
        // The main screen below and this screen are cleared, so returning does not pile up screens.
        BackToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(BackToMain);
    }


}
