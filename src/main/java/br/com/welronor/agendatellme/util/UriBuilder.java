package br.com.welronor.agendatellme.util;

import android.net.Uri;

public class UriBuilder {

    /**
     * An address given without a scheme, such as "www.example.com", is opened as http.
     */
    public static Uri buildUriForIntent(String url) {
        return Uri.parse(url.contains("://") ? url : "http://" + url);
    }
}
