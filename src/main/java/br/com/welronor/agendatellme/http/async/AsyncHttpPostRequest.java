/*
 * Adds the body write to the base request: getConnection enables output, and writeHttpContent
 * sends the bytes that TellMeAPI encoded.
 */
package br.com.welronor.agendatellme.http.async;

import br.com.welronor.agendatellme.http.HttpRequest;
import br.com.welronor.agendatellme.http.HttpResponseHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * AsyncHttpRequest that writes the request's form body.
 */
public class AsyncHttpPostRequest extends AsyncHttpRequest {
    /**
     * Kept here because writeHttpContent reads the body bytes from it.
     */
    private final HttpRequest request;

    public AsyncHttpPostRequest(HttpRequest request, HttpResponseHandler responseHandler) {
        super(request, responseHandler);
        this.request = request;
    }

    @Override
    protected HttpURLConnection getConnection() throws IOException {
        HttpURLConnection connection = super.getConnection();
        // Output must be enabled before getOutputStream, which otherwise throws.
        connection.setDoOutput(true);
        return connection;
    }

    @Override
    protected void writeHttpContent(HttpURLConnection urlConnection) throws IOException {
        // try-with-resources closes the stream after the write, also when the write fails.
        try (OutputStream output = urlConnection.getOutputStream()) {
            output.write(request.getContent());
        }
    }
}
