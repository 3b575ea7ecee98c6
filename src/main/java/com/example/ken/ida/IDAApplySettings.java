/*
 * Sends a prepared configuration to a storage array over HTTPS in the background, then shows the
 * outcome on the main screen. The background step posts two JSON bodies built by string
 * concatenation: first the customer and field-replaceable-unit (FRU) details, then the network,
 * time, DNS and KVM settings. The host address, login and several networking values come from
 * static fields of IDAMainActivity. Any failed request sets a shared flag. The UI step reads that
 * flag and either reports the failure or starts a five-minute countdown before telling the user
 * the array should be ready.
 */
package com.example.ken.ida;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

/**
 * Each instance is single use, like any AsyncTask, because SaveFailed starts false and is only
 * ever set to true, never reset.
 */
public class IDAApplySettings extends AsyncTask<Bundle, Void, Bundle> {

    //set when the array did not take the customer info or the settings
    Boolean SaveFailed = false;

    // This method disables checking of SSL certificates to prevent
    // certificate issues for use with the IDA.
// Use at your own risk!!!

        private static void disableSSLCertificateChecking() {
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
     * Runs off the UI thread and makes the two POST requests in a fixed order, customer info
     * first, then settings. A failure in the first request is recorded but does not stop the
     * second.
     */
    protected Bundle doInBackground(Bundle... params){
	   // Only the first Bundle is used, so at least one must be passed.
	   Bundle cfgData = params[0];
	   // Values go between quotes exactly as stored, with no escaping. A key missing from the
	   // Bundle gives null from getString, which the concatenation turns into the text null.
	   String postParams="[{\"customerName\": \""+cfgData.getString("CustName")+
               "\",\"customerStreet\": \""+cfgData.getString("CustomerAddr")+
               "\",\"customerCity\": \""+cfgData.getString("CustomerCity")+
               "\",\"customerState\": \""+cfgData.getString("CustomerState")+
               "\",\"customerCountry\": \""+cfgData.getString("CustomerCountry")+
               "\",\"customerZipcode\": \""+cfgData.getString("CustomerZip")+
               "\",\"contactName\": \""+cfgData.getString("ContactName")+
               "\",\"contactEmail\": \""+cfgData.getString("ContactEmail")+
               "\",\"contactPhone\": \""+cfgData.getString("ContactPhone")+
               "\",";
	   // Only the presence of fruStreet is checked to choose the branch. With it, sync is false
	   // and the five fru* values are sent. Without it, sync is true and the FRU address fields
	   // are sent empty.
	   if (cfgData.containsKey("fruStreet")){
		   postParams+="\"customerFRUAssetSync\": false,"+
		   "\"customerFRUStreet\": \""+cfgData.getString("fruStreet")+
           "\",\"customerFRUCity\": \""+cfgData.getString("fruCity")+
           "\",\"customerFRUState\": \""+cfgData.getString("fruState")+
           "\",\"customerFRUCountry\": \""+cfgData.getString("fruCountry")+
           "\",\"customerFRUZipcode\": \""+cfgData.getString("fruZip")+"\"}]";
	   } else{
		   postParams+="\"customerFRUAssetSync\": true,"+
		   "\"customerFRUStreet\": \"\","+
           "\"customerFRUCity\": \"\","+
           "\"customerFRUState\": \"\","+
           "\"customerFRUCountry\": \"\","+
           "\"customerFRUZipcode\": \"\"}]";
	   }
	   try{
            disableSSLCertificateChecking();
		   // The host comes from IDAMainActivity.ArrayIP, which must be set before this task runs.
		   URL url=new URL("https://"+IDAMainActivity.ArrayIP+"/zebi/api/customerInfoService/saveCustomerInfo");
		   String  UserCred = IDAMainActivity.ArrayUN+ ":" + IDAMainActivity.ArrayPWD;
		   // Standard HTTP Basic credentials, the Base64 of "user:password", from
		   // IDAMainActivity.ArrayUN and ArrayPWD.
		   String basicAuth = "Basic " + Base64Encoder.encode(UserCred);


		   HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

           // Connecting may take up to 3 seconds and each read up to 15 seconds. Going past either
           // throws SocketTimeoutException, which is handled below.
           httpsURLConnection.setConnectTimeout(3000);
           httpsURLConnection.setReadTimeout(15000);
		   httpsURLConnection.setDoOutput(true);
           httpsURLConnection.setDoInput(true);

           httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");

           httpsURLConnection.setRequestProperty("Authorization", basicAuth);
           httpsURLConnection.setRequestProperty("Tegile-UI", "true");

		   httpsURLConnection.connect();

		   // The body is written as UTF-8 and the writer is closed, which finishes the request
		   // before the response is read.
		   OutputStreamWriter o = new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8");
           o.write(postParams);
           o.close();

		   // HttpURLConnection throws here when the server answers with an error status:
		   // FileNotFoundException for 404 or 410, and IOException for other codes of 400 and up.
		   // That is how a rejected save reaches the catch blocks.
		   InputStream in = httpsURLConnection.getInputStream();
		   BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		   String line="";
		   String parser="";
		   // Reads until readLine returns null, so the whole response body is taken before the
		   // connection is closed.
		   while(line!=null){
			   line=reader.readLine();
			   parser+=line;
		   }
		   reader.close();
		   in.close();
		
		   httpsURLConnection.disconnect();
		   }
	   catch(FileNotFoundException fe){
		   // FileNotFoundException and SocketTimeoutException are subclasses of IOException, so
		   // they must be caught before it. The body is printed so the data that was refused can
		   // be checked.
		   fe.printStackTrace();
		   System.out.println("File NOT Found");
		   SaveFailed = true;
		   System.out.println(postParams);

	   }
	   catch(SocketTimeoutException se){
		   se.printStackTrace();
		   System.out.println("Connection Timeout");
		   SaveFailed = true;
	   }
	   catch(IOException e){
		   e.printStackTrace();
		   System.out.println("CommError");
		   SaveFailed = true;
	   }

	postParams="[{\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"ntp\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"timeZone\": \""+cfgData.getString("cfgArrayTZ")+"\","+
		   "\"timeDate\": \"\","+
		   "\"timeServers\": ["+cfgData.getString("cfgArrayNTPServer")+"],"+
		   "\"syncNow\": true,"+
		   "\"timeZoneOffset\": null,"+
		   "\"observesDST\": false"+
		   "},"+
		   "\"dns\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"dnsServers\": ["+cfgData.getString("cfgArrayDNSIP")+"],"+
		   "\"hostList\": ["+IDAMainActivity.SystemCurrentHostList+"],"+
		   "\"systemHost\": "+IDAMainActivity.SystemCurrentLocalNetworking+","+
		   "\"peerSystemHost\": "+IDAMainActivity.SystemCurrentPeerNetworking+","+
		   "\"privateNetaddr\": \"169.254.254.0\","+
		   "\"privateNetmask\": \"255.255.255.128\"},"+
		   "\"arraySystemHost\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"arrayMgmtHostName\": \""+cfgData.getString("cfgArrayName")+"\","+
		   "\"arrayMgmtAddress\": \""+cfgData.getString("cfgArrayMgmtIP")+"\","+
		   "\"domainName\": \""+cfgData.getString("cfgArrayDNSSuffix")+"\","+
		   "\"netmask\": \""+cfgData.getString("cfgArraySubnetMask")+"\","+
		   "\"gateway\": \""+cfgData.getString("cfgArrayGateway")+"\","+
		   "\"systemHostA\": {"+
		   "\"hostName\": \""+cfgData.getString("cfgcAName")+"\","+
		   "\"domainName\": \""+cfgData.getString("cfgArrayDNSSuffix")+"\","+
		   "\"ipAddress\": \""+cfgData.getString("cfgcAmgmtIP")+"\","+
		   "\"netmask\": \""+cfgData.getString("cfgArraySubnetMask")+"\","+
		   "\"ipLink\": \"mgmt0\","+
		   "\"gateway\": \""+cfgData.getString("cfgArrayGateway")+"\","+
		   "\"local\": "+IDAMainActivity.cAisLocal.toString()+","+
		   "\"dhcp\": false"+
		   "},"+
		   "\"systemHostB\": {"+
		   "\"hostName\": \""+cfgData.getString("cfgcBName")+"\","+
		   "\"domainName\": \""+cfgData.getString("cfgArrayDNSSuffix")+"\","+
		   "\"ipAddress\": \""+cfgData.getString("cfgcBmgmtIP")+"\","+
		   "\"netmask\": \""+cfgData.getString("cfgArraySubnetMask")+"\","+
		   "\"ipLink\": \"mgmt0\","+
		   "\"gateway\": \""+cfgData.getString("cfgArrayGateway")+"\","+
		   "\"local\": "+IDAMainActivity.cBisLocal.toString()+","+
		   "\"dhcp\": false"+
		   "}},"+
		   "\"arrayIpmiConfig\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"kvmAdminPassword\": null,"+
		   "\"ipmiConfigA\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+ 
		   "\"ipAddress\": \""+cfgData.getString("cfgcAKVMIP")+"\","+
		   "\"subnetMask\": \""+cfgData.getString("cfgArraySubnetMask")+"\","+
		   "\"gateway\": \""+cfgData.getString("cfgArrayGateway")+"\","+
		   "\"vlan\": \"Disabled\","+
		   "\"local\": "+IDAMainActivity.cAisLocal.toString()+","+
		   "\"dhcp\": false"+
		   "},"+
		   "\"ipmiConfigB\": {"+
		   "\"id\": 0,"+
		   "\"controllerId\": null,"+
		   "\"ipAddress\": \""+cfgData.getString("cfgcBKVMIP")+"\","+
		   "\"subnetMask\": \""+cfgData.getString("cfgArraySubnetMask")+"\","+
		   "\"gateway\": \""+cfgData.getString("cfgArrayGateway")+"\","+
		   "\"vlan\": \"Disabled\","+
		   "\"local\": "+IDAMainActivity.cBisLocal.toString()+","+
		   "\"dhcp\": false"+
		   "}},"+
		   "\"consolePwd\": null,"+
		   "\"webPwd\": null,"+
		   "\"saveDNS\": true,"+
		   "\"saveNTP\": true,"+
		   "\"saveAccessSettings\": false,"+
		   "\"saveKVM\": true,"+
		   "\"saveManagementSettings\": true}, false]";
		   // Same connection setup as the first request, sent to the settings endpoint. Its errors
		   // also set SaveFailed, so one flag covers both requests.
		   try{
            disableSSLCertificateChecking();
		   URL url=new URL("https://"+IDAMainActivity.ArrayIP+"/zebi/api/quickWizardConfigService/saveSettingsData");
		   String  UserCred = IDAMainActivity.ArrayUN+ ":" + IDAMainActivity.ArrayPWD;
		   String basicAuth = "Basic " + Base64Encoder.encode(UserCred);


		   HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

           httpsURLConnection.setConnectTimeout(3000);
           httpsURLConnection.setReadTimeout(15000);
           httpsURLConnection.setDoOutput(true);
           httpsURLConnection.setDoInput(true);

           httpsURLConnection.setRequestMethod("POST");
           httpsURLConnection.setRequestProperty("Content-Type", "application/json");

           httpsURLConnection.setRequestProperty("Authorization", basicAuth);
           httpsURLConnection.setRequestProperty("Tegile-UI", "true");

           httpsURLConnection.connect();

           OutputStreamWriter o = new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8");
           o.write(postParams);
           o.close();

		   InputStream in = httpsURLConnection.getInputStream();
		   BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		   String line="";
		   String parser="";
		   while(line!=null){
			   line=reader.readLine();
			   parser+=line;
		   }
		   reader.close();
		   in.close();
		
		   httpsURLConnection.disconnect();
		   }
	   catch(FileNotFoundException fe){
		   fe.printStackTrace();
		   System.out.println("File NOT Found");
		   SaveFailed = true;
		   System.out.println(postParams);
		
	   }
	   catch(SocketTimeoutException se){
		   se.printStackTrace();
		   System.out.println("Connection Timeout");
		   SaveFailed = true;
		   System.out.println(postParams);
	   }
	   catch(IOException e){
		   e.printStackTrace();
		   System.out.println("CommError");
		   SaveFailed = true;
		   System.out.println(postParams);
	   }
	   // Returns the input Bundle unchanged, so onPostExecute receives the same configuration.
	   return cfgData;
   }

  /**
   * Adds nothing to the default pre-execution step.
   */
  @Override
  protected void onPreExecute(){
		super.onPreExecute();		
	   
   }
   /**
    * Runs on the UI thread after doInBackground, so it can safely update DebugTextView and read
    * the SaveFailed value set by the background work.
    */
   protected void onPostExecute(final Bundle cfgData){
	   super.onPostExecute(cfgData);

       // On failure, ChangesApplied is cleared and the message tells the user to apply again. The
       // return skips the countdown.
       if (SaveFailed) {
           IDAMainActivity.ChangesApplied = false;
           IDAMainActivity.DebugTextView.setText("Save failed - check the array, then review and apply again");
           return;
       }

       // Counts down 300000 ms, which is five minutes, ticking every 1000 ms.
       new CountDownTimer(300000, 1000) {

           @Override
           public void onTick(long millisUntilFinished) {
               // Integer division shows whole seconds left. For example, 299500 ms is shown as
               // 299.
               IDAMainActivity.DebugTextView.setText("Wait for save to complete: "+millisUntilFinished/1000);
           }

           @Override
           public void onFinish() {
               // ChangesApplied is cleared here too, so the flag ends up false whether the save
               // succeeds or fails.
               IDAMainActivity.ChangesApplied=false;

               IDAMainActivity.DebugTextView.setText("The array should be ready");
           }
       }.start();
   }

}
