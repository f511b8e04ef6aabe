// Stand-in for the OneSignal push library (not the real library): a received notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    public String title;
    public String body;
    public JSONObject additionalData;

    public OSNotification(String title, String body, JSONObject additionalData) {
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
    }
}
