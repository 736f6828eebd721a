/*
 * An immutable holder that TellMeAPI fills and AsyncHttpRequest reads; GET requests carry an empty
 * body array.
 */
package br.com.welronor.agendatellme.http;

import java.util.Map;

/**
 * One request as AsyncHttpRequest sends it: method, absolute URL, headers and the body.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] content;

    public HttpRequest(String method, String url, Map<String, String> headers, byte[] content) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.content = content;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * The byte count of the body, so 0 for an empty GET body; a UTF-8 body with non-ASCII text has
     * more bytes than characters.
     */
    public int getContentLength() {
        return content.length;
    }
}
