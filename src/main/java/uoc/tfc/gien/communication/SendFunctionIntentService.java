package uoc.tfc.gien.communication;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import uoc.tfc.gien.GlobalApplicationData;

/**
 * Sends a get or post function to the server and shows the answer. Extras, as
 * Interpreter.sendFunction puts them: "method" ("GET" or "POST") and "functionComponents"
 * ([name, path, params...]).
 */
public class SendFunctionIntentService extends IntentService {
    final String TAG = "SendFunctionIntentService";
    private GlobalApplicationData app;

    public SendFunctionIntentService() {
        super("SendFunctionIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = (GlobalApplicationData) this.getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String method = intent.getStringExtra("method");
        ArrayList<String> functionComponents = intent.getStringArrayListExtra("functionComponents");

        try {
            String answer = Communication.sendFunction(method, functionComponents, app.getLocation(), app.getServerUrl());
            Communication.showAnswer(this, answer);
        } catch (IOException e) {
            // Nothing is shown when the server can't be reached.
            Log.e(TAG, "Sending the function failed", e);
        }
    }
}
