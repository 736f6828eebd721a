/*
 * get and post build an HttpRequest from the resolved URL, the current login header and the
 * params. They then start an AsyncHttpRequest, or its POST subclass that writes the body, and the
 * handler receives the result. GET sends params in the query string and POST as a UTF-8 form body.
 * Headers are read at each call, so a login stored after the client is built is used at once.
 */
package br.com.welronor.agendatellme.http;

import android.content.Context;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.http.async.AsyncHttpPostRequest;
import br.com.welronor.agendatellme.http.async.AsyncHttpRequest;
import br.com.welronor.agendatellme.sharedpreferences.UserLoginsStorage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's API client. Relative URLs go to the base URL of the setting api_base_url, with the
 * stored login's token; getOutsideApi fetches an absolute URL without it.
 */
public class TellMeAPI {
    private final String baseUrl;
    private final UserLoginsStorage userLoginsStorage;

    public TellMeAPI(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
        userLoginsStorage = new UserLoginsStorage(context);
    }

    public void get(String url, HttpResponseHandler responseHandler) {
        get(url, new HttpRequestParams(), responseHandler);
    }

    public void get(String url, HttpRequestParams params, HttpResponseHandler responseHandler) {
        String query = params.toString();
        // With no params no "?" is added, so "v2/terms" goes out as base plus "v2/terms".
        String fullUrl = getApiUrl(url) + (query.isEmpty() ? "" : "?" + query);
        new AsyncHttpRequest(new HttpRequest("GET", fullUrl, getLoginHeaders(), new byte[0]), responseHandler).execute();
    }

    public void post(String url, HttpResponseHandler responseHandler) {
        post(url, new HttpRequestParams(), responseHandler);
    }

    public void post(String url, HttpRequestParams params, HttpResponseHandler responseHandler) {
        // Even an empty params object gives a body, of zero bytes.
        byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
        new AsyncHttpPostRequest(new HttpRequest("POST", getApiUrl(url), getLoginHeaders(), body), responseHandler).execute();
    }

    public void getOutsideApi(String url, HttpResponseHandler responseHandler) {
        // Empty headers, so the login token is never sent to an outside host.
        new AsyncHttpRequest(new HttpRequest("GET", url, new HashMap<String, String>(), new byte[0]), responseHandler).execute();
    }

    private String getApiUrl(String url) {
        // Absolute URLs pass through unchanged; others are appended to the base with no slash
        // added, so the base must end with one for "v2/login" to form a path.
        return url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
    }

    /**
     * The current login is the last one stored.
     */
    public Map<String, String> getLoginHeaders() {
        Map<String, String> headers = new HashMap<>();
        List<String> logins = userLoginsStorage.getListUserLogins();
        // With no login the map stays empty, which TellmeNotificationRegister treats as logged
        // out.
        if (!logins.isEmpty())
            headers.put("Authorization", "Bearer " + logins.get(logins.size() - 1));
        return headers;
    }

    public boolean isApiUrl(String url) {
        // A plain prefix test against the same base that relative URLs are built from.
        return url.startsWith(baseUrl);
    }
}
