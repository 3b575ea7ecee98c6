/*
 * Connects to a storage array over HTTPS in the background, gathers its state, and then updates
 * the shared screen controls and flags held in static fields of IDAMainActivity. onPreExecute
 * shows a progress dialog. doInBackground then makes four calls in turn, each with Basic
 * credentials built from IDAMainActivity's static IP, user and password, and appends each response
 * body to its own String field. onPostExecute runs on the UI thread and reads those fields to set
 * the connect button, the IntelliCare switch, the health-check state, the host list and the DHCP
 * check. When the array stays connected, it also starts a 15-minute countdown that resets the
 * controls when it ends.
 */
package com.example.ken.ida;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This class will pull required info to determine if we can proceed with network changes.  It checks the connection,
IntelliCare status, uncleared events and the current networking settings, and determines if the array reports DHCP or not.
 */

public class IDAConnectIntelliFlash extends AsyncTask<Void, Void, Void> {

    //Hold Response from the initial connect call
    String ConnectData = "";

    //Hold Response from IntelliCare Check
    String IntelliCareData = "";

    //this String will hold the response for the UI based Events call
    String IntelliFlashUIEvents = "";

    //determine if we successfully connected to each appliance, assume array is good
    Boolean ArrayConnected = true;

    //holds the parsed version of the initial events call
    String IntelliFlashEventsParsed = "";
    //holds all the events acknowledged status
    String OutstandingEvents = "";

    //Setup connection Toast
    private String ArrayConnectionIssue;
    Toast ConnectionResultToast;

    //hold response for current networking details
    String IntelliFlashCurrentNetworking = "";

    //Old Code Boolean  (NO DHCP)
    Boolean OldCode = false;

    //setup progress dialog and old code dialog
    ProgressDialog WaitingForConnect;
    /**
     * Shown by onPostExecute when the settings response cannot be read or has no dhcp field on
     * systemHostB; showing it also marks the array as not connected.
     */
    Dialog OldCodeDialog;
    /**
     * Shown instead of the DHCP check when the settings response has an empty dns.hostList; the
     * array is then flagged as a virtual appliance and marked not connected.
     */
    Dialog NOVA;

    /**
     * The dialogs are built here from the passed context, so they are ready before onPreExecute
     * and onPostExecute show them on the UI thread.
     */
    public IDAConnectIntelliFlash(IDACustomConnectInfo activity) {
        WaitingForConnect = new ProgressDialog(activity);
        OldCodeDialog = new Dialog(activity);
        NOVA = new Dialog(activity);
    }

    static void disableSSLCertificateChecking() {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                // Not implemented
            }

            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                // Not implemented
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four requests has its own try block, so a failure in one does not stop the later
     * ones. Only failures of the first request clear ArrayConnected and set ArrayConnectionIssue.
     * The other requests just leave their field empty, and onPostExecute handles that empty text.
     */
    @Override
    protected Void doInBackground(Void... params) {

        //Initial Connect Call
        try {
            disableSSLCertificateChecking();
            // The first call only proves that the array answers and accepts the credentials; its
            // body is never parsed, only checked against null later.
            URL url = new URL("https://" + IDAMainActivity.ArrayIP + "/zebi/api/v2/listSystemProperties");

            String UserCred = IDAMainActivity.ArrayUN + ":" + IDAMainActivity.ArrayPWD;

            String basicAuth = "Basic " + Base64Encoder.encode(UserCred);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

            // This two-name property list is written as the request body, which is why this
            // request enables output.
            String json = "[[\"ZEBI_API_VERSION\",\"ZEBI_APPLIANCE_VERSION\"]]";

            byte[] outputInBytes = json.getBytes("UTF-8");

            System.out.println(json);


            // A connect that takes longer than 3 s, or a read stalled for 15 s, surfaces as
            // SocketTimeoutException and is reported to the user as a bad array IP.
            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Authorization", basicAuth);

            httpsURLConnection.getOutputStream().write(outputInBytes);

            InputStream inputStream = httpsURLConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";

            // Unlike the later loops, this one also appends the final null from readLine, so the
            // text ends with the word null; ConnectData therefore never becomes null.
            while (line != null) {
                line = bufferedReader.readLine();
                ConnectData = ConnectData + line;

            }

            bufferedReader.close();
            inputStream.close();

        } catch(FileNotFoundException e2) {
            e2.printStackTrace();
            System.out.println("File NOT Found");
            // FileNotFoundException and SocketTimeoutException both extend IOException, so they
            // must be caught first to get their own messages; anything else falls through to
            // "Disconnected".
            ArrayConnected = false;
            ArrayConnectionIssue = "Bad UN / PWD";
        } catch(SocketTimeoutException e3) {
            e3.printStackTrace();
            System.out.println("Connection Timeout");
            ArrayConnected = false;
            ArrayConnectionIssue = "Connection Timeout - Check Array IP";
        } catch (IOException e) {
            e.printStackTrace();
            ArrayConnected = false;
            System.out.println("CommError");
            ArrayConnectionIssue = "Disconnected";
        }

        //Pull IntelliCare status
        try {
            disableSSLCertificateChecking();
            // The body is expected to be plain boolean text; onPostExecute passes it to
            // Boolean.valueOf, so "true" in any case gives true and any other non-empty text gives
            // false.
            URL url = new URL("https://" + IDAMainActivity.ArrayIP + "/zebi/api/customerInfoService/getIntelliCareEnabled");

            String UserCred = IDAMainActivity.ArrayUN + ":" + IDAMainActivity.ArrayPWD;

            String basicAuth = "Basic " + Base64Encoder.encode(UserCred);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();


            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Authorization", basicAuth);
            httpsURLConnection.setRequestProperty("Tegile-UI","true");

            InputStream inputStream = httpsURLConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";

            while (line != null) {
                line = bufferedReader.readLine();
                // Skipping the final null keeps IntelliCareData empty when the call fails, which
                // onPostExecute uses to leave the switch untouched.
                if (line != null) {
                    IntelliCareData = IntelliCareData + line;
                }
            }


            bufferedReader.close();
            inputStream.close();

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



        //Pull Uncleared Events
        try {
            disableSSLCertificateChecking();
            URL url = new URL("https://" + IDAMainActivity.ArrayIP + "/zebi/api/systemLogDisplayService/getCurrentMostImportantEventsHA");

            String UserCred = IDAMainActivity.ArrayUN + ":" + IDAMainActivity.ArrayPWD;

            String basicAuth = "Basic " + Base64Encoder.encode(UserCred);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

            // The events request posts this one-element JSON array as its body.
            String json = "[ 10 ]";

            byte[] outputInBytes = json.getBytes("UTF-8");


            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Authorization", basicAuth);
            httpsURLConnection.setRequestProperty("Tegile-UI","true");

            httpsURLConnection.getOutputStream().write(outputInBytes);

            InputStream inputStream = httpsURLConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";

            while (line != null) {
                line = bufferedReader.readLine();
                // Dropping both a real null and the literal text null means an empty or "null"
                // reply leaves IntelliFlashUIEvents empty. Parsing it later throws, and that
                // failure counts as uncleared events.
                if (!("null".equals(line)) && (line != null)) {
                    IntelliFlashUIEvents = IntelliFlashUIEvents + line;
                }

            }

            bufferedReader.close();
            inputStream.close();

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


        //Pull Current Settings (networking and hostlist)
        try {
            disableSSLCertificateChecking();
            // The response is expected to be a JSON object with dns.hostList, dns.systemHost,
            // dns.peerSystemHost and arraySystemHost.systemHostA/systemHostB, which onPostExecute
            // reads.
            URL url = new URL("https://" + IDAMainActivity.ArrayIP + "/zebi/api/quickWizardConfigService/getSettingsData");

            String UserCred = IDAMainActivity.ArrayUN + ":" + IDAMainActivity.ArrayPWD;

            String basicAuth = "Basic " + Base64Encoder.encode(UserCred);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();


            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Authorization", basicAuth);
            httpsURLConnection.setRequestProperty("Tegile-UI","true");

            InputStream inputStream = httpsURLConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";

            while (line != null) {
                line = bufferedReader.readLine();
                if (!("null".equals(line)) && (line != null)) {
                    IntelliFlashCurrentNetworking = IntelliFlashCurrentNetworking + line;
                }

            }

            bufferedReader.close();
            inputStream.close();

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



        // Results reach onPostExecute only through the instance fields, not through the return
        // value.
        return null;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // Not cancelable, so the user cannot dismiss it while the background calls run;
        // onPostExecute closes it.
        WaitingForConnect.setMessage("Connecting and Collecting IntelliFlash Network Info...");
        WaitingForConnect.setCancelable(false);
        WaitingForConnect.show();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        //Close dialog
        if (WaitingForConnect.isShowing()) {
            WaitingForConnect.dismiss();
        }

        //can we connect?
        if ((ArrayConnected) && (ConnectData != null)){
            //Replace Toolbar Icon and notify user of connection
            IDAMainActivity.cfgConnectButton.setImageResource(R.drawable.hc_good);
            // ConnectData is always a String here, so entry to this branch depends only on
            // ArrayConnected, which only the first request can clear.
            IDAMainActivity.cfgConnectButton.setColorFilter(Color.GREEN);
            //Set mainactivity connect boolean to True
            IDAMainActivity.ArrayConnected = true;
            //Set off toast message
            ConnectionResultToast = Toast.makeText(IDAMainActivity.context,"Array Connected",Toast.LENGTH_SHORT);
            ConnectionResultToast.show();

            IDAMainActivity.intellicareSwitch.setEnabled(true);
            //no answer to the IntelliCare call: the switch and status keep what they were
            if (!IntelliCareData.isEmpty()) {
                // Example: a body of "true" checks the switch and sets IntelliCareStatus to true,
                // while "false" or "False" sets both to false.
                IDAMainActivity.intellicareSwitch.setChecked(Boolean.valueOf(IntelliCareData));
                IDAMainActivity.IntelliCareStatus = Boolean.valueOf(IntelliCareData);
            }


            //Parse Events Info into Just Uncleared Events
            try{
                String eventDescription = "";
                String eventViewed = "";

                JSONArray JA = new JSONArray(IntelliFlashUIEvents);
                for (int i = 0; i < JA.length(); i++) {
                    // Each element is expected to hold description and eventViewed. A missing key
                    // throws JSONException, which jumps to the catch below and abandons the rest
                    // of the list.
                    JSONObject JO  = (JSONObject) JA.get(i);
                    eventDescription = JO.get("description") + "\n\n";
                    eventViewed = JO.get("eventViewed") + "\n";
                    //this is how we will determine if the event has been clear or not
                    OutstandingEvents = OutstandingEvents + eventViewed;
                    IntelliFlashEventsParsed = IntelliFlashEventsParsed + eventDescription;

                }
            }catch(JSONException e){
                e.printStackTrace();
                //the events could not be read, so they may not all be cleared
                OutstandingEvents = OutstandingEvents + "false";
            }

            // HCReport receives the descriptions separated by blank lines. If parsing stopped
            // early, it holds only the events read before the failure.
            IDAMainActivity.HCReport = IntelliFlashEventsParsed;
            //do we have outstanding / uncleared events?
            if (OutstandingEvents.contains("false")) {
                IDAMainActivity.UnclearedEvents = true;
                //Change HC to RED!
                IDAMainActivity.HealthCheckButton.setImageResource(R.drawable.hc_bad);
                IDAMainActivity.HealthCheckButton.setColorFilter(Color.RED);
                IDAMainActivity.HealthCheckButton.setEnabled(true);

            } else {
                //Make Health Check Button Active and Green
                IDAMainActivity.HealthCheckButton.setImageResource(R.drawable.hc_good);
                IDAMainActivity.HealthCheckButton.setColorFilter(Color.GREEN);
                IDAMainActivity.HealthCheckButton.setEnabled(true);
                IDAMainActivity.UnclearedEvents = false;
            }


            //update current hosts
            try {
                String hostNames;
                String SystemCurrentHostListBuilder = "";


                // If the settings call failed, IntelliFlashCurrentNetworking is empty and this
                // throws. The catch leaves VirtualAppliance and SystemCurrentHostList unchanged,
                // and the DHCP block below then fails too, which raises the old-code dialog.
                JSONArray JA = new JSONObject(IntelliFlashCurrentNetworking).getJSONObject("dns").getJSONArray("hostList");

                for (int i = 0; i < JA.length(); i++) {

                    JSONObject EachHost = JA.getJSONObject(i);

                    // Each host is kept as its full JSON object text rather than a single field,
                    // and the hosts are joined with commas.
                    hostNames = EachHost.toString();

                    SystemCurrentHostListBuilder = SystemCurrentHostListBuilder + hostNames + ",";

                }
                //check to see if the host field return is empty, if it is, this is likely a virtual appliance
                if (SystemCurrentHostListBuilder.isEmpty()) {
                    System.out.println("No Virtual Appliances");
                    IDAMainActivity.VirtualAppliance = true;
                    NOVA.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    NOVA.setContentView(R.layout.nova);
                    NOVA.show();
                    IDAMainActivity.ArrayConnected = false;

                } else {
                    //Strip off the last comma and assign it to system.
                    String SystemCurrentHostList = SystemCurrentHostListBuilder.substring(0, SystemCurrentHostListBuilder.length() - 1);
                    // Example: hosts {"a":1} and {"b":2} build "{"a":1},{"b":2}," and are stored
                    // as "{"a":1},{"b":2}".
                    IDAMainActivity.SystemCurrentHostList = SystemCurrentHostList;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Grab all networking details and determine if they're DHCP or not

            if (! IDAMainActivity.VirtualAppliance) {

                try {

                    // Any missing object or key from here on throws JSONException, so OldCode is
                    // set whether the response is unreadable or simply lacks the dhcp field.
                    JSONObject jsonResponse = new JSONObject(IntelliFlashCurrentNetworking);

                    IDAMainActivity.SystemCurrentLocalNetworking = jsonResponse.getJSONObject("dns").getJSONObject("systemHost").toString();
                    IDAMainActivity.SystemCurrentPeerNetworking = jsonResponse.getJSONObject("dns").getJSONObject("peerSystemHost").toString();

                    String ALocal = jsonResponse.getJSONObject("arraySystemHost").getJSONObject("systemHostA").toString();
                    String BLocal = jsonResponse.getJSONObject("arraySystemHost").getJSONObject("systemHostB").toString();
                    String CheckDHCP = jsonResponse.getJSONObject("arraySystemHost").getJSONObject("systemHostB").toString();
                    // Each object is wrapped in brackets and reparsed as a one-element array, and
                    // element 0 is then read; the result is the same as reading the object
                    // directly.
                    ALocal = "[" + ALocal + "]";
                    BLocal = "[" + BLocal + "]";
                    CheckDHCP = "[" + CheckDHCP + "]";

                    JSONArray Aarr = new JSONArray(ALocal);

                    // Boolean.valueOf turns "true" in any case into true and any other string into
                    // false.
                    Boolean isALocal = (Boolean.valueOf(Aarr.getJSONObject(0).getString("local")));

                    JSONArray Barr = new JSONArray(BLocal);

                    Boolean isBLocal = (Boolean.valueOf(Barr.getJSONObject(0).getString("local")));

                    //Older code has no dhcp field, so this throws and flags the array as old code
                    JSONArray DHCPCheckArr = new JSONArray(CheckDHCP);
                    // The parsed value is discarded; this line matters only because getString
                    // throws when systemHostB has no dhcp key.
                    Boolean.valueOf(DHCPCheckArr.getJSONObject(0).getString("dhcp"));

                    // These are assigned only after the dhcp check passes, so on an old-code array
                    // the previous cAisLocal and cBisLocal values remain.
                    IDAMainActivity.cAisLocal = isALocal;
                    IDAMainActivity.cBisLocal = isBLocal;



                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("NO DHCP");
                    OldCode = true;
                }

                //Send error if old code, no DHCP
                if (OldCode) {
                    OldCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    OldCodeDialog.setContentView(R.layout.oldcodeerror);
                    OldCodeDialog.show();
                    IDAMainActivity.ArrayConnected = false;

                }
                // At this point ArrayConnected is still true unless the old-code dialog just
                // cleared it, so the timer starts only for a usable, non-virtual array.
                if (IDAMainActivity.ArrayConnected) {
                    // 900000 ms is a 15-minute session, ticking once per 1000 ms.
                    new CountDownTimer(900000, 1000) {
                        public void onTick(long millisUntilFinished) {


                            // Shows whole seconds left; for example, 899999 ms remaining displays
                            // ":899".
                            IDAMainActivity.CountdownTxtView.setText(":" + millisUntilFinished / 1000);

                        }

                        public void onFinish() {
                            // When the session expires, the connected state is cleared and every
                            // control enabled on connect is returned to its disconnected look.
                            IDAMainActivity.ArrayConnected = false;

                            IDAMainActivity.cfgConnectButton.setImageResource(R.drawable.hc_bad);
                            IDAMainActivity.cfgConnectButton.setColorFilter(Color.RED);

                            IDAMainActivity.intellicareSwitch.setEnabled(false);
                            //reset Health Check button to gray and disable it
                            IDAMainActivity.HealthCheckButton.setImageResource(R.drawable.hc_ok);
                            IDAMainActivity.HealthCheckButton.setColorFilter(Color.GRAY);
                            IDAMainActivity.HealthCheckButton.setEnabled(false);

                            //Remove bold from health check label
                            IDAMainActivity.HealthCheckLabel.setTypeface(null, Typeface.NORMAL);

                            //make the settings change button NOT visible
                            IDAMainActivity.reviewSetChangeButton.setVisibility(View.INVISIBLE);
                            IDAMainActivity.reviewSetChangeButton.setEnabled(false);
                            IDAMainActivity.CountdownTxtView.setText("");

                        }
                    }.start();
                }
            }
        } else {
            //Toast Message that we can't connect - Set Red Icon
            String ToastErrorMessage = "Array Connect Status: " + "\n" +
                    ArrayConnectionIssue;
            // Every catch that clears ArrayConnected in the first request also sets
            // ArrayConnectionIssue, so the toast always names one of the three causes.
            ConnectionResultToast = Toast.makeText(IDAMainActivity.context,ToastErrorMessage,Toast.LENGTH_LONG);
            ConnectionResultToast.show();

            IDAMainActivity.cfgConnectButton.setImageResource(R.drawable.hc_bad);
            IDAMainActivity.cfgConnectButton.setColorFilter(Color.RED);
            IDAMainActivity.ArrayConnected = false;
        }

    }
}
