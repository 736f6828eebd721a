/*
 * Loads the terms text into the view as soon as the screen is created, and posts acceptance when
 * the button is pressed. Both requests use the 401 handler, so an expired login leads to the login
 * screen. The accepted flag goes into the user preferences that ApiActivity.areTermsAccepted
 * reads.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;

/**
 * Shows the terms of use from "v2/terms"; accepting them is posted, kept, and closes the screen.
 */
public class TermsActivity extends ApiActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView termsText = findViewById(R.id.terms_text);
        mApi.get("v2/terms", new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onSuccess(String result) {
                // The response body is shown as plain text.
                termsText.setText(result);
            }
        });
        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApi.post("v2/terms/accept", new AsyncHttpResponseHandlerUnauthorized(getActivityContext()) {
                    @Override
                    public void onSuccess() {
                        // The flag is stored only after the server confirms; a failed post leaves
                        // the screen open and the terms not accepted.
                        userPreferenceStorage.acceptTerms(true);
                        finish();
                    }
                });
            }
        });
    }
}
