package com.aliyun.vodplayer.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls of the live-quiz requests; call it off the main thread.
 */
public class HttpClientUtil {

    /**
     * Setting: when this system property holds a base URL (e.g. http://127.0.0.1:8080/), its scheme, host and
     * port replace those of every URL given to doPost; the path stays.
     */
    public static final String BASE_URL_PROPERTY = "quiz.server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** Posts jsonBody to url and returns the reply's body; a failed connection throws. */
    public static String doPost(String url, String jsonBody) throws IOException {
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(RequestBody.create(JSON, jsonBody))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }

    private static HttpUrl serverUrl(String url) {
        HttpUrl given = HttpUrl.get(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return given;
        }
        HttpUrl server = HttpUrl.get(base);
        return given.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }
}
