/*
 * Turns a text call such as "showMessage(3)" into an app action. The static helpers check the form
 * name(args) and split it into the name followed by trimmed arguments, then execute matches the
 * name against a fixed set of actions. Local actions open an activity or start a service, while
 * get and post hand the whole component list to a sending service. showMessage and showSelect read
 * their entity from the local database and act only while the app is not online.
 */
package uoc.tfc.gien.interpreter;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.TestPuntsCardinalsIntentService;
import uoc.tfc.gien.communication.SendFunctionIntentService;
import uoc.tfc.gien.communication.SendLocationIntentService;
import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.entities.interactive.Message;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.ui.SelectActivity;
import uoc.tfc.gien.ui.TextMessageActivity;

/**
 * Is able to execute a local or remote action.
 */
public class Interpreter {
    /**
     * Names every action execute accepts, matched exactly and case-sensitively through valueOf.
     * Inside this class the name Function means this enum, not the package's Function class.
     */
    private enum Function{
        testMessage,
        showMessage,
        showSelect,
        testUpdateLocation,
        testPuntsCardinals,
        get,
        post
    }

    private Interpreter(){

    }
    /**
     * True when the whole text is ASCII letters or digits, then "(", anything, and ")" as the last
     * character, e.g. "get(layer, 1)"; a space before "(" makes it false.
     */
    public static boolean isFunction(String strFunction) {
        String pattern = "^[A-Za-z0-9]+\\(.*\\)$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(strFunction);
        return m.find();
    }

    /**
     * Returns the letters and digits before the first "(", e.g. "post" for "post(a,b)", or null
     * when the text does not start that way.
     */
    public static String getFunctionName(String strFunction) {
        String pattern = "(^[A-Za-z0-9]+)\\(.*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(strFunction);
        return m.find()?m.group(1):null;
    }

    /**
     * Untrimmed split on commas; as with String.split, empty text gives one empty element and
     * trailing empty ones are dropped, so "a,," gives only "a".
     */
    public static String[] getFunctionParams(String strParams) {
        return strParams.split("\\,");
    }

    public static ArrayList<String> getFunctionComponents(String strFunction){
        ArrayList<String> ret = new ArrayList<>();

        ret.add(getFunctionName(strFunction));

        if(ret.get(0) != null)
        {
            // Takes the text between the name's "(" and the final character: "get(layer, 1)" gives
            // "layer, 1", so params "layer" and "1" after trimming; "f()" gives one empty param.
            String[] params = getFunctionParams(strFunction.substring(ret.get(0).length() + 1, strFunction.length() - 1));
            for (int i = 0; i < params.length; i++){
                params[i] = params[i].trim();
            }
            ret.addAll(Arrays.asList(params));

            return ret;
        }
        else{
            return null;
        }
    }

    /**
     * Returns 0 once the action is dispatched, -1 when the text is not a function, the name is
     * unknown, an argument is not a number or a start call throws. showMessage and showSelect
     * still return 0 when the online check skips them.
     */
    public static int execute(Context context, String function) {
        if(isFunction(function) )
        {
            ArrayList<String> arrFunction = getFunctionComponents(function);
            try {
                // An unknown name makes valueOf throw IllegalArgumentException, which the outer
                // catch turns into -1.
                switch (Function.valueOf(arrFunction.get(0))){
                    case testMessage: {
                        Message msg = new Message();
                        msg.setId(0);
                        msg.setTitle("Test message");
                        msg.setText("This message was created for testing the simpliest task of the interpreter module");
                        msg.setTextType(Message.TextType.PLAIN_TEXT);

                        Intent intent = new Intent(context, TextMessageActivity.class);
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("message", msg);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            return -1;
                        }
                        break;
                    }
                    // Integer.valueOf makes "showMessage(abc)" or "showMessage()" throw
                    // NumberFormatException, giving -1.
                    case showMessage:
                        if (arrFunction.get(1) != null)
                            showMessage(context, Integer.valueOf(arrFunction.get(1)));
                    break;
                    case showSelect:
                        if (arrFunction.get(1) != null)
                            showSelect(context, Integer.valueOf(arrFunction.get(1)));
                        break;
                    case testUpdateLocation: {
                        Intent intent = new Intent(context, SendLocationIntentService.class);
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            return -1;
                        }
                        break;
                    }
                    case testPuntsCardinals:{
                        Intent intent = new Intent(context, TestPuntsCardinalsIntentService.class);
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            return -1;
                        }
                        break;
                    }
                    case get:
                        sendFunction(context,"GET", arrFunction);
                        break;
                    case post:
                        sendFunction(context,"POST", arrFunction);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception exception) {
                return -1;
            }
        }
        else{
            return -1;
        }

        return 0;
    }

    /**
     * Passes the full component list, name included, e.g. ["get","layer","1"], with the method;
     * any method other than GET or POST starts nothing.
     */
    private static void sendFunction (Context context, String method, ArrayList<String> arrFunction){
        Intent intent = new Intent(context, SendFunctionIntentService.class);
        if (method.compareTo("GET") == 0 || method.compareTo("POST") == 0) {
            intent.putExtra("method", method);
            intent.putStringArrayListExtra("functionComponents", arrFunction);
            context.startService(intent);
        }
    }

    private static void showMessage(Context context, int id) {
        GlobalApplicationData app =(GlobalApplicationData) context.getApplicationContext();

        if(!app.isOnlineGie()) {
            GieSQLite db = GieSQLite.getInstance(context);
            Message m = db.getMessage(id);

            Intent intent = new Intent(context, TextMessageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", m);
            context.startActivity(intent);
        }
    }

    private static void showSelect(Context context, int id) {
        GlobalApplicationData app =(GlobalApplicationData) context.getApplicationContext();

        if(!app.isOnlineGie()) {
            GieSQLite db = GieSQLite.getInstance(context);
            Select s = db.getSelect(id);

            // Only the id travels in the intent, so the full Select is put into the application's
            // queued selects under its id before the activity is launched.
            app.getQueuedSelects().put(s.getId(), s);

            Intent intent = new Intent(context, SelectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
