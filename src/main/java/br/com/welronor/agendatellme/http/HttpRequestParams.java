package br.com.welronor.agendatellme.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, written as "key=value&key=value" for a query string or a POST body.
 */
public class HttpRequestParams {
    /**
     * LinkedHashMap keeps the fields in insertion order; putting a key again replaces its value
     * but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public HttpRequestParams() {
    }

    public HttpRequestParams(String key, Object value) {
        put(key, value);
    }

    public void put(String key, Object value) {
        // Values are stored as text, so a null value becomes "null".
        params.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (result.length() > 0) result.append('&');
                // Keys and values are URL-encoded as UTF-8: ("User", "a b") and ("Password",
                // "x&y") give "User=a+b&Password=x%26y", and no fields give "".
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
