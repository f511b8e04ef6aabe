package app.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.torvovik.btsworld.activities.NewActivitySlideImage;

import org.json.JSONObject;

/**
 * Opens the image a push notification points at: a non-empty "id" in its data is the image id,
 * which NewActivitySlideImage loads. A notification without one opens nothing.
 */
public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        if (result == null || result.notification == null) {
            return;
        }
        JSONObject data = result.notification.additionalData;
        if (data == null || data.isNull("id")) {
            return;
        }
        String id = data.optString("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Intent intent = new Intent(context, NewActivitySlideImage.class);
        intent.putExtra("id", id);
        // Started from the application, outside any activity, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
