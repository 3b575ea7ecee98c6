package com.example.ken.ida;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Splash screen shown on start that opens IDAMainActivity after a fixed delay.
 */
public class IDASplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idasplash);

        // The wait runs off the UI thread so the layout can draw. finish() keeps Back from
        // returning to the splash.
        Thread splash = new Thread(){
            @Override
            public void run(){
                try {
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
}
