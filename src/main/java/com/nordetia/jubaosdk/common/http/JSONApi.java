/*
 * Builds form-encoded POST requests from objects, returns the reply text, and creates the async
 * call types. post flattens the body with SimpleJson.toJson, writes it as UTF-8, checks the status
 * and reads the whole reply. JSONCall and JSONRetryCall run post on a Dispatcher thread and map
 * the reply. The debug flag is process-wide and set by FWPay.init.
 */
package com.nordetia.jubaosdk.common.http;

import android.util.Log;

import com.nordetia.bluearty.simplejson.SimpleJson;
import com.nordetia.jubaosdk.common.core.Dispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST calls to the payment service: the body's fields go as a form, the JSON reply comes back mapped
 * onto the callback's class.
 */
public class JSONApi {

    /**
     * Static, so one switch covers every call in the process.
     */
    private static boolean debug;

    /**
     * Only builds the call; nothing goes out until enqueue.
     */
    public static <T> JSONCall<T> newPostHttpCall(Dispatcher dispatcher, String url, Object body) {
        return new JSONCall<T>(dispatcher, url, body);
    }

    public static <T> JSONRetryCall<T> retryPostHttpCall(Dispatcher dispatcher, String url, Object body) {
        return new JSONRetryCall<T>(dispatcher, url, body);
    }

    /** With debug on, every call is logged with its form and reply. */
    public static void setDebug(boolean on) {
        debug = on;
    }

    /** Blocks until the reply text is in; a status other than 2xx is an IOException. */
    public static String post(String url, Object body) throws IOException, JSONException {
        // With a null body the form stays empty and a zero-length POST goes out.
        StringBuilder form = new StringBuilder();
        if (body != null) {
            JSONObject fields = SimpleJson.toJson(body);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Pairs are joined with & in whatever order JSONObject.keys yields, and URLEncoder
                // escapes both sides, so payId "a b" with channelType 3 gives
                // payId=a+b&channelType=3.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(fields.get(key)), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 15 seconds, so a stalled server fails the call with an exception
            // instead of holding the pool thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 204 / 100 is 2 and passes, while 404
            // / 100 is 4 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads until the stream reports its end, and the byte buffer grows as needed.
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            String reply = new String(bytes.toByteArray(), "UTF-8");
            if (debug) {
                Log.d("JSONApi", url + " " + form + " -> " + reply);
            }
            return reply;
        } finally {
            // Runs on success and on every exception alike.
            connection.disconnect();
        }
    }
}
