package com.example.ken.ida;

/*
This class has the array mark all its events viewed, then reads them again as IDAIntelliFlashUIEventUpdate does.
 */

public class IDAIntelliFlashUIEventAck extends IDAIntelliFlashUIEventUpdate {

    @Override
    protected Void doInBackground(Void... params) {
        if (callArray("systemLogDisplayService/setAllEventsViewed", "[]") != null) {
            super.doInBackground(params);
        }
        return null;
    }
}
