package uoc.tfc.gien.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import uoc.tfc.gien.UpdateMapIntentService;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.interpreter.JSONResponseInterpreter;

/**
 * Requests to the GIE server. Every call blocks until the answer arrives, so it must run off the
 * main thread, and returns the answer body as a String. The url is the server base url, ending
 * with "/". A connection failure or a non-2xx answer throws IOException.
 */
public class Communication {

    // Connect and read timeout, in milliseconds:
    private static final int TIMEOUT_MS = 15000;

    private Communication() {

    }

    public static String downloadGieInfo(String url) throws IOException {
        return request("GET", url + "info.json", null);
    }

    public static String downloadExperience(String url) throws IOException {
        return request("GET", url + "gie.json", null);
    }

    public static String sendLocation(GPSPosition position, String url) throws IOException {
        return request("GET", url + "location?" + positionParams(position), null);
    }

    public static String getActions(GPSPosition position, String url) throws IOException {
        return request("GET", url + "actions?" + positionParams(position), null);
    }

    public static String getInvAndScore(GPSPosition position, String url) throws IOException {
        return request("GET", url + "inventory?" + positionParams(position), null);
    }

    public static String sendTouched(int id, GPSPosition position, String url) throws IOException {
        return request("GET", url + "touched?id=" + id + "&" + positionParams(position), null);
    }

    /**
     * Sends a get or post function. functionComponents is [name, path, p1, p2...], as
     * Interpreter.getFunctionComponents gives it: each pi goes as a "param" parameter, followed by
     * the position. "POST" sends them as a form body to url + path; any other method sends a GET
     * with them as the query.
     */
    public static String sendFunction(String method, ArrayList<String> functionComponents, GPSPosition position, String url) throws IOException {
        StringBuilder params = new StringBuilder();
        for (int i = 2; i < functionComponents.size(); i++) {
            params.append("param=").append(encode(functionComponents.get(i))).append("&");
        }
        params.append(positionParams(position));

        String path = url + functionComponents.get(1);
        if ("POST".equals(method)) {
            return request("POST", path, params.toString());
        } else {
            return request("GET", path + "?" + params, null);
        }
    }

    /**
     * Shows a server answer: starts the activity that JSONResponseInterpreter.process builds for
     * it. For "layer" and "map" answers process has already started UpdateMapIntentService and
     * returns that service's intent, which is not an activity, so it is skipped.
     */
    public static void showAnswer(Context context, String answer) {
        Intent intent = JSONResponseInterpreter.process(context, answer);
        if (intent != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getClassName().equals(UpdateMapIntentService.class.getName())) {
                context.startActivity(intent);
            }
        }
    }

    private static String positionParams(GPSPosition position) throws IOException {
        return "latitude=" + encode(String.valueOf(position.getLatitude()))
                + "&longitude=" + encode(String.valueOf(position.getLongitude()));
    }

    private static String encode(String value) throws IOException {
        // UnsupportedEncodingException is an IOException.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Sends the request, with body as a form body when it is not null, and returns the answer
     * body decoded as UTF-8.
     */
    private static String request(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);

            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }

            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                return data.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
