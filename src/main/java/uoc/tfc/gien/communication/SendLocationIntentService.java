package uoc.tfc.gien.communication;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import uoc.tfc.gien.GlobalApplicationData;

/**
 * Sends the current user position to the server (function testUpdateLocation) and shows the
 * answer.
 */
public class SendLocationIntentService extends IntentService {
    final String TAG = "SendLocationIntentService";
    private GlobalApplicationData app;

    public SendLocationIntentService() {
        super("SendLocationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = (GlobalApplicationData) this.getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String answer = Communication.sendLocation(app.getLocation(), app.getServerUrl());
            Communication.showAnswer(this, answer);
        } catch (IOException e) {
            // Nothing is shown when the server can't be reached.
            Log.e(TAG, "Sending the location failed", e);
        }
    }
}
