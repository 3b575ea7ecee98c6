/*
 * Shows the splash layout for three seconds on a background thread, then opens IDAMainActivity and
 * finishes itself so Back does not return to the splash.
 */
package com.example.ken.ida;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IDASplash extends AppCompatActivity {

    Thread splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idasplash);

        splash = new Thread(){
            @Override
            public void run(){
                try {
                    // The 3000 ms wait runs off the UI thread, so the splash layout stays drawn
                    // meanwhile.
                    sleep(3000);

                    Intent intent = new Intent(getApplicationContext(), IDAMainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        splash.start();

    }

    // Back or a rotation during the wait ends this screen; its wait is ended too, so it opens nothing.
    @Override
    protected void onDestroy() {
        splash.interrupt();
        super.onDestroy();
    }
}
