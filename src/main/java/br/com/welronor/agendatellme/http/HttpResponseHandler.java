package br.com.welronor.agendatellme.http;

import java.util.List;

/**
 * What AsyncHttpRequest tells about one request, always on the main thread.
 */
public interface HttpResponseHandler {
    void notifyStart();

    void notifySuccess(int statusCode, byte[] content, List<String> cookies);

    /**
     * AsyncHttpResponseHandler reads content as UTF-8 text, so it must not be null.
     */
    void notifyFailure(int statusCode, byte[] content, Throwable error);

    void notifyFinish();
}
