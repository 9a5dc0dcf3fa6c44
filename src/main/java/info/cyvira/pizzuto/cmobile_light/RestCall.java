package info.cyvira.pizzuto.cmobile_light;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestCall {

    /* * GET sul server, restituisce il corpo della risposta */
    public static String get(OkHttpClient client, String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code()); // pagina di errore del server
            return response.body().string();
        }
    }
}
