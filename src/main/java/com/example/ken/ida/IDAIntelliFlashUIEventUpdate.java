package com.example.ken.ida;

import android.graphics.Color;
import android.os.AsyncTask;

import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This class reads the array's events again with the call IDAConnectIntelliFlash uses, then updates the health check
report, the uncleared events flag, the health check button and the report on the open health check screen.
 */

public class IDAIntelliFlashUIEventUpdate extends AsyncTask<Void, Void, Void> {

    //this String will hold the response for the UI based Events call, null when the array gave none
    String IntelliFlashUIEvents;

    //Send json to an array API path; returns the array's answer, or null when there is none
    static String callArray(String path, String json) {
        try {
            IDAConnectIntelliFlash.disableSSLCertificateChecking();
            URL url = new URL("https://" + IDAMainActivity.ArrayIP + "/zebi/api/" + path);

            String UserCred = IDAMainActivity.ArrayUN + ":" + IDAMainActivity.ArrayPWD;

            String basicAuth = "Basic " + Base64Encoder.encode(UserCred);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Authorization", basicAuth);
            httpsURLConnection.setRequestProperty("Tegile-UI","true");

            httpsURLConnection.getOutputStream().write(json.getBytes("UTF-8"));

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            String ArrayAnswer = "";
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                ArrayAnswer = ArrayAnswer + line;
            }
            bufferedReader.close();
            return ArrayAnswer;

        } catch(FileNotFoundException e2) {
            e2.printStackTrace();
            System.out.println("File NOT Found");
        } catch(SocketTimeoutException e3) {
            e3.printStackTrace();
            System.out.println("Connection Timeout");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("CommError");
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        IntelliFlashUIEvents = callArray("systemLogDisplayService/getCurrentMostImportantEventsHA", "[ 10 ]");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        //no answer from the array: the report stays as it was
        if (IntelliFlashUIEvents == null) {
            return;
        }

        //Parse Events Info, as IDAConnectIntelliFlash does
        String IntelliFlashEventsParsed = "";
        String OutstandingEvents = "";
        try {
            JSONArray JA = new JSONArray(IntelliFlashUIEvents);
            for (int i = 0; i < JA.length(); i++) {
                JSONObject JO = JA.getJSONObject(i);
                IntelliFlashEventsParsed = IntelliFlashEventsParsed + JO.get("description") + "\n\n";
                OutstandingEvents = OutstandingEvents + JO.get("eventViewed") + "\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        IDAMainActivity.HCReport = IntelliFlashEventsParsed;
        IDAMainActivity.UnclearedEvents = OutstandingEvents.contains("false");
        //Red for uncleared events, else green
        if (IDAMainActivity.UnclearedEvents) {
            IDAMainActivity.HealthCheckButton.setImageResource(R.drawable.hc_bad);
            IDAMainActivity.HealthCheckButton.setColorFilter(Color.RED);
        } else {
            IDAMainActivity.HealthCheckButton.setImageResource(R.drawable.hc_good);
            IDAMainActivity.HealthCheckButton.setColorFilter(Color.GREEN);
        }
        IDAFaultManagement.txthcreport.setText(IntelliFlashEventsParsed);
    }
}
