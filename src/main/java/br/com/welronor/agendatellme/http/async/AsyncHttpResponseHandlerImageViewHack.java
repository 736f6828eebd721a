package br.com.welronor.agendatellme.http.async;

import android.widget.ImageView;

/**
 * A response handler that keeps the image view its download is for.
 */
public class AsyncHttpResponseHandlerImageViewHack extends AsyncHttpResponseHandler {
    /**
     * Final, so each handler serves exactly one view.
     */
    protected final ImageView imageView;

    public AsyncHttpResponseHandlerImageViewHack(ImageView imageView) {
        this.imageView = imageView;
    }
}
