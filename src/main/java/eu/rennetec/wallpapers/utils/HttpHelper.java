package eu.rennetec.wallpapers.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body to the backend and returns the answer's text; "" when the server cannot be
 * reached, which the tasks then fail to parse.
 */
public class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient();

    public static String request(String url, RequestBody body) {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
