/*
 * Each notify method calls the matching on-method. Success goes from bytes with cookies, to status
 * with text, to text alone, to no arguments. Failure goes from status with text, to error with
 * text, to nothing. Whichever step a subclass overrides ends the chain there, and later steps are
 * skipped unless it calls super.
 */
package br.com.welronor.agendatellme.http.async;

import br.com.welronor.agendatellme.http.HttpResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns the notifications of a request into callbacks. Each default callback hands on to the next
 * simpler one, so a caller overrides only the form it needs.
 */
public class AsyncHttpResponseHandler implements HttpResponseHandler {

    @Override
    public void notifyStart() {
        onStart();
    }

    @Override
    public void notifySuccess(int statusCode, byte[] content, List<String> cookies) {
        onSuccess(statusCode, content, cookies);
    }

    @Override
    public void notifyFailure(int statusCode, byte[] content, Throwable error) {
        // The failure body is decoded as UTF-8 here, so every failure callback gets text.
        onFailure(statusCode, new String(content, StandardCharsets.UTF_8), error);
    }

    @Override
    public void notifyFinish() {
        onFinish();
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, byte[] result, List<String> cookies) {
        // Cookies are dropped at this step; only the first success form sees them.
        onSuccess(statusCode, new String(result, StandardCharsets.UTF_8));
    }

    public void onSuccess(int statusCode, String result) {
        onSuccess(result);
    }

    public void onSuccess(String result) {
        // For example, TermsActivity's accept handler overrides only onSuccess(), so the text is
        // decoded on the way and then ignored.
        onSuccess();
    }

    public void onSuccess() {
    }

    public void onFailure(int statusCode, String result, Throwable error) {
        onFailure(error, result);
    }

    public void onFailure(Throwable error, String content) {
        onFailure();
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
