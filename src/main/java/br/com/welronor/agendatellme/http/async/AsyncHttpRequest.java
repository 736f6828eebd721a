/*
 * Runs one HTTP request on a worker thread with AsyncTask and reports the outcome to an
 * HttpResponseHandler. onPreExecute calls notifyStart. doInBackground builds a connection from the
 * HttpRequest, lets a subclass write the body through writeHttpContent, and leaves the status
 * code, any IOException and Set-Cookie values in fields next to the returned body. onPostExecute
 * reads them on the main thread and calls notifySuccess or notifyFailure, then notifyFinish. On
 * Android 7.1 and older, each connection first replaces the process-wide default HTTPS socket
 * factory with one whose key store holds an embedded certificate plus the platform's accepted
 * issuers.
 */
package br.com.welronor.agendatellme.http.async;

import android.os.AsyncTask;
import android.os.Build;

import br.com.welronor.agendatellme.http.HttpRequest;
import br.com.welronor.agendatellme.http.HttpResponseHandler;
import br.com.welronor.agendatellme.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AsyncHttpRequest extends AsyncTask<String, Void, byte[]> {
        
    static final String COOKIES_HEADER = "Set-Cookie";
    static final String DEBUG_TAG = "AsyncHttpRequest";

    /**
     * 60 000 ms, one minute, used separately as the connect timeout and the read timeout. The read
     * timeout bounds each blocking read, not the whole transfer.
     */
    protected static final int CONNECTION_TIMEOUT = 60 * 1000;

    private HttpRequest request;
    /**
     * Holds the Set-Cookie values from a successful read. It is null when the header is absent or
     * when the request failed before the header step.
     */
    private List<String> cookiesHeader;

    private final HttpResponseHandler responseHandler;

    /**
     * Stays 0 when no status was obtained, for example when the URL or the connect failed. Since 0
     * falls outside isSuccess's range, onPostExecute then reports a failure.
     */
    private int httpResponseCode;
    /**
     * Set when an IOException escapes the main request path. A non-null value forces notifyFailure
     * even when the status code was 2xx.
     */
    private IOException throwable = null;

    public AsyncHttpRequest(HttpRequest request, HttpResponseHandler responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
    }

    /**
     * Runs on the main thread before doInBackground, so notifyStart comes before the success or
     * failure callback and notifyFinish.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        responseHandler.notifyStart();
    }

    /**
     * Runs on a worker thread. Its return value, together with the fields it sets, is handed to
     * onPostExecute on the main thread.
     */
    @Override
    protected byte[] doInBackground(String... args) {

        // Starts as an empty array rather than null, so a failure before any body is read still
        // returns a usable array.
        byte[] content = new byte[0];
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = getConnection();
            urlConnection.connect();

            // Start the query
            writeHttpContent(urlConnection);

            // Reading the status code completes the request, so writeHttpContent must already have
            // written the body. HttpURLConnection refuses body writes after the response has been
            // read.
            httpResponseCode = urlConnection.getResponseCode();

            // Get the Response from server
            InputStream inputStream = urlConnection.getInputStream();
            // Reached only when getInputStream did not throw. For 4xx and 5xx statuses
            // HttpURLConnection throws IOException there, so those bodies are read from the error
            // stream in the catch block.
            content = IOUtils.readBytes(inputStream);

            Map<String, List<String>> map = urlConnection.getHeaderFields();
            // Read after the body, so cookies are kept only on this path. The catch block leaves
            // cookiesHeader null.
            cookiesHeader = map.get(COOKIES_HEADER);

        } catch (IOException exception) {

            this.throwable = exception;

            // When getConnection itself failed (e.g. a malformed URL) there is no response to read.
            if (urlConnection == null) return content;

            // Second attempt to get the status code and error body. If it also fails, throwable
            // still holds the first exception and content keeps its earlier value, usually the
            // empty array.
            InputStream errorStream = urlConnection.getErrorStream();
            try {
                httpResponseCode = urlConnection.getResponseCode();
                content = IOUtils.readBytes(errorStream);
            } catch (IOException eff) {
                eff.printStackTrace();
            }

        } finally {
            // Runs on every path, including the early return above. By this point any body bytes
            // have already been copied into memory.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return content;
    }

    /**
     * Builds the connection but does not connect it. It sets up HTTPS first, then the URL, method
     * and timeouts, optional fixed-length streaming, a default form Content-Type, and finally the
     * request's own headers. Subclasses may override it to adjust the connection.
     */
    protected HttpURLConnection getConnection() throws IOException {

        // Before openConnection: an HttpsURLConnection takes the default socket factory when it is
        // created.
        configureHttpsUrlConnection();

        URL url = new URL(this.request.getUrl());
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // This is a static setting, so it applies to every HttpURLConnection created afterwards in
        // the process, not only this one.
        HttpURLConnection.setFollowRedirects(false);

        connection.setDoInput(true);
        connection.setReadTimeout(CONNECTION_TIMEOUT);
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setRequestMethod(this.request.getMethod());
        // Fixed-length mode requires writeHttpContent to write exactly getContentLength() bytes.
        // Writing any other amount raises IOException. A request without a body is not streamed:
        // Java's HttpURLConnection would try to open output for it and fail on a GET.
        if (this.request.getContentLength() > 0)
            connection.setFixedLengthStreamingMode(this.request.getContentLength());
        // Set before the custom headers so that a Content-Type entry in getHeaders replaces this
        // default; setRequestProperty overwrites an existing key.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        Map<String, String> headers = this.request.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        return connection;
    }

    /**
     * Acts only on API 25 and lower; newer devices keep the platform default. The default factory
     * is static, so the change affects every HTTPS connection the process opens later, and it is
     * rebuilt on each request. Any failure is printed and the previous default factory stays in
     * place.
     */
    public void configureHttpsUrlConnection() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

            try {

                TrustManagerFactory tmf = getTrustManagerFactory();

                // Create an SSLContext that uses our TrustManager
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | IOException | CertificateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a TrustManagerFactory over an in-memory KeyStore that holds the embedded PEM
     * certificate plus a copy of every issuer the platform's default trust manager accepts. Server
     * chains ending at either set pass validation.
     */
    public TrustManagerFactory getTrustManagerFactory() throws NoSuchAlgorithmException, KeyStoreException, IOException,
            CertificateException {
        // Load CAs from an InputStream
        Certificate ca = null;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String source = "-----BEGIN CERTIFICATE-----\n" +
                    "MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\n" +
                    "TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\n" +
                    "cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\n" +
                    "WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\n" +
                    "ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\n" +
                    "MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\n" +
                    "h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\n" +
                    "0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\n" +
                    "A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\n" +
                    "T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\n" +
                    "B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\n" +
                    "B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\n" +
                    "KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\n" +
                    "OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\n" +
                    "jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\n" +
                    "qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\n" +
                    "rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\n" +
                    "HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\n" +
                    "hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\n" +
                    "ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\n" +
                    "3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\n" +
                    "NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\n" +
                    "ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\n" +
                    "TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\n" +
                    "jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\n" +
                    "oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\n" +
                    "4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\n" +
                    "mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\n" +
                    "emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\n" +
                    "-----END CERTIFICATE-----";

            InputStream caInput = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
            ca = cf.generateCertificate(caInput);
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and null password initializes an empty KeyStore. Without this
        // load, setCertificateEntry throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("isrg_root", ca);

        // Try to add system CA's to the keystore
        TrustManagerFactory defaultTrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes this factory use the platform's default CA set, whose issuers are
        // copied into keyStore below.
        defaultTrustManagerFactory.init((KeyStore) null);
        X509TrustManager defaultTrustManager =
                (X509TrustManager) defaultTrustManagerFactory.getTrustManagers()[0];
        X509Certificate[] systemCAs = defaultTrustManager.getAcceptedIssuers();
        int i = 0;
        for (X509Certificate cert : systemCAs) {
            // Aliases are "0", "1" and so on in array order; for example, 140 system CAs get "0"
            // to "139". None of them collide with "isrg_root".
            keyStore.setCertificateEntry(Integer.toString(i++), cert);
        }

        // Create a TrustManager that trusts the CAs in our KeyStore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The returned factory validates against the combined keyStore only, so the embedded
        // certificate and the copied system issuers are the full accepted set.
        tmf.init(keyStore);
        return tmf;
    }

    /**
     * Hook for subclasses to send a request body. It is called after connect and before the status
     * is read, and in fixed-length mode it must write exactly getContentLength() bytes. The base
     * version writes nothing.
     */
    protected void writeHttpContent(HttpURLConnection urlConnection) throws IOException {
    }

    @Override
    protected void onPostExecute(byte[] result) {

        // On cancellation no handler method is called here or in onCancelled, so the handler
        // receives no success, failure or finish call.
        if (this.isCancelled()) return;

        // Handlers receive an empty array instead of null.
        if (result == null) {
            result = new byte[0];
        }

        // Only 2xx codes whose body was read whole count as success. Because redirects are not
        // followed, any 3xx response is reported through notifyFailure.
        if (throwable == null && this.isSuccess(httpResponseCode)) {
            responseHandler.notifySuccess(httpResponseCode, result, cookiesHeader);
        } else {
            responseHandler.notifyFailure(httpResponseCode, result, throwable);
        }
        // Called after either outcome, so handler cleanup placed here runs once per completed
        // request.
        responseHandler.notifyFinish();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Uses the half-open range 200–299: 204 succeeds, while 199, 300 and the 0 left by a failed
     * connection all fail. It is protected, so a subclass can change the range.
     */
    protected boolean isSuccess(int httpResponseCode) {
        return (200 <= httpResponseCode) && (httpResponseCode < 300);
    }
}
