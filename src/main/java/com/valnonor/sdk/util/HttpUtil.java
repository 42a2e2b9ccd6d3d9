package com.valnonor.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts forms to the SDK server, whose address is the string setting valnonor_server. */
public final class HttpUtil {
    private HttpUtil() {}

    /**
     * Posts the name and value pairs to path off the main thread, and answers on the main thread
     * with the server's JSON, or with the exception.
     */
    public static void post(Context context, String path, ResultCallback<JSONObject> callback, String... pairs) {
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        String body = form.build().getEncodedQuery();
        String url = Util.getString(context, "valnonor_server") + path;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                try (InputStream in = connection.getInputStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    main.post(() -> callback.onSuccess(answer));
                }
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }
}
