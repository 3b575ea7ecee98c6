package com.example.ken.ida;

import android.os.AsyncTask;

/*
This class sends the IntelliCare switch's state to the array. IDAMainActivity.IntelliCareStatus follows once the
array has taken it.
 */

public class IDAIntelliCareSwitch extends AsyncTask<Void, Void, Boolean> {

    //The switch's state, read on the UI thread when the task is made
    Boolean IntelliCareEnabled = IDAMainActivity.intellicareSwitch.isChecked();

    @Override
    protected Boolean doInBackground(Void... params) {
        String json = "[" + IntelliCareEnabled + "]";
        return IDAIntelliFlashUIEventUpdate.callArray("customerInfoService/setIntelliCareEnabled", json) != null;
    }

    @Override
    protected void onPostExecute(Boolean ArrayTookIt) {
        super.onPostExecute(ArrayTookIt);
        if (ArrayTookIt) {
            IDAMainActivity.IntelliCareStatus = IntelliCareEnabled;
        }
    }
}
