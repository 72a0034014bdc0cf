package com.zenribex.airdiskhdd.server;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP access to the cloud service. Its base URL is the JVM system property
 * {@code airdisk.cloud.url} (default http://127.0.0.1:18080/).
 */
public class DMServiceRequester {

    /** The app's credentials at the cloud service (for the PC/TV QR login). */
    public static final String APP_ID = "airdisk-tv-app";
    public static final String APP_KEY = "airdisk-tv-key";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String getBaseUrl() {
        String url = System.getProperty("airdisk.cloud.url", "http://127.0.0.1:18080/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** GET path?name=value&... ; returns the reply body. */
    public static String get(String path, String... query) throws IOException {
        HttpUrl.Builder url = HttpUrl.parse(getBaseUrl() + path).newBuilder();
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        return execute(new Request.Builder().url(url.build()).get().build());
    }

    /** POST of a JSON body; returns the reply body. */
    public static String post(String path, String json) throws IOException {
        return execute(new Request.Builder().url(getBaseUrl() + path).post(RequestBody.create(JSON, json)).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }
}
