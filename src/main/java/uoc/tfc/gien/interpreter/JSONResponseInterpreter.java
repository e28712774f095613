/*
 * Turns a JSON reply into an Intent for the caller to start; the first of the keys message,
 * select, resource, or layer/map found in the root object decides the target. Messages and selects
 * go to their activities, and resources go to an ACTION_VIEW intent on their URI. Map data starts
 * UpdateMapIntentService at once, with the raw JSON as extra.
 */
package uoc.tfc.gien.interpreter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.UpdateMapIntentService;
import uoc.tfc.gien.entities.interactive.Message;
import uoc.tfc.gien.entities.interactive.Resource;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.ui.HtmlMessageActivity;
import uoc.tfc.gien.ui.SelectActivity;
import uoc.tfc.gien.ui.TextMessageActivity;

public class JSONResponseInterpreter {
    static final String TAG = "Communication";

    private JSONResponseInterpreter(){

    }

    /**
     * Returns null when the text is not valid JSON, no known key is present or the entity fails to
     * load; any returned intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent process(Context context, String jsonData) {
        GlobalApplicationData app =(GlobalApplicationData) context.getApplicationContext();
        Intent intent = null;

        try {
            JSONObject rootObj = new JSONObject(jsonData);

            // Only one branch runs, in this order of precedence, so a root holding both message
            // and select yields the message.
            if(rootObj.has("message")) {
                Message msg = new Message();
                if (msg.loadJSON(rootObj.getJSONObject("message"))) {
                    switch (msg.getTextType()){
                        case PLAIN_TEXT:
                            intent = new Intent(context, TextMessageActivity.class);
                            intent.putExtra("message", msg);
                            break;
                        case HTML:
                            intent = new Intent(context, HtmlMessageActivity.class);
                            intent.putExtra("message", msg);
                    }
                    intent.putExtra("type", "Message");
                }
            }
            else if(rootObj.has("select")) {
                Select s = new Select();

                if(s.loadJSON(rootObj.getJSONObject("select"))) {
                    // Only the id goes into the intent; the full Select stays in the application's
                    // queued selects under that id.
                    app.getQueuedSelects().put(s.getId(), s);

                    intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("id", s.getId());
                    intent.putExtra("type", "Selection");
                }
            }
            else if(rootObj.has("resource")) {
                Resource r = new Resource();
                if(r.loadJSON(rootObj.getJSONObject("resource"))) {
                    switch (r.getContenttype()){
                        case WEB:
                            // The constructor's first argument is the action; setAction then
                            // replaces it with ACTION_VIEW, so WEB and other types both view the
                            // URI.
                            intent = new Intent(Intent.CATEGORY_BROWSABLE, r.getUri());
                            intent.setAction(Intent.ACTION_VIEW);
                            break;
                        default:
                            intent = new Intent(android.content.Intent.ACTION_VIEW, r.getUri());
                            break;
                    }
                    intent.putExtra("type", r.getContenttype().name());
                }
            }
            else if(rootObj.has("layer") || rootObj.has("map")) {
                // The service is started here, and the same intent is also returned, with the flag
                // added afterwards.
                intent = new Intent(context, UpdateMapIntentService.class);
                intent.putExtra("data", jsonData);
                context.getApplicationContext().startService(intent);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        if(intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //newtask is needed to start an activity from a service
        }

        return intent;
    }
}
