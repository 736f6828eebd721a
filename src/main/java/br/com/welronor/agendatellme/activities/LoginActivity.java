/*
 * Reads the two fields on a button press and, when both are filled, posts them through the shared
 * API client while the shared progress dialog is shown. The JSON answer is parsed with the base
 * class's Gson. Its token is added to the login list that TellMeAPI takes its Authorization header
 * from, and the task is restarted on the home screen. A refused or failed login only shows a toast
 * and leaves the form as it is.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.sharedpreferences.ContainerStorage;
import br.com.welronor.agendatellme.util.ConfigHelper;

import com.google.gson.JsonObject;

/**
 * Posts the user and password to "v2/login" and keeps the login's token; a login container also
 * keeps the school's name and logo URL. Then the home screen opens.
 */
public class LoginActivity extends ApiActivity {
    private EditText userInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInput = findViewById(R.id.edit_user);
        passwordInput = findViewById(R.id.edit_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String user = userInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Only the first empty field is marked: with both empty the user field gets the error, the
        // password field gets none, and no request is sent.
        if (user.isEmpty() || password.isEmpty()) {
            (user.isEmpty() ? userInput : passwordInput).setError(getString(R.string.error_field_required));
            return;
        }

        HttpRequestParams params = new HttpRequestParams("User", user);
        params.put("Password", password);
        // A plain handler, not the 401 one, so a rejected password is reported here instead of
        // reopening this screen.
        mApi.post("v2/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressShow();
            }

            @Override
            public void onSuccess(String result) {
                JsonObject login = gson.fromJson(result, JsonObject.class);
                // The token becomes the last stored login, which TellMeAPI.getLoginHeaders sends
                // on every later request.
                userLoginsStorage.addUserLogin(login.get("token").getAsString());
                if (new ConfigHelper(getActivityContext()).isLoginContainer) {
                    ContainerStorage containerStorage = new ContainerStorage(getActivityContext());
                    containerStorage.put("SchoolName", login.get("schoolName").getAsString());
                    containerStorage.put("SchoolUrl", login.get("schoolUrl").getAsString());
                }
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                // Clearing the task removes this screen from the back stack, so pressing back on
                // the home screen does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result, Throwable error) {
                // Only 401 counts as a refused login; any other status, server errors included, is
                // shown as a connection error.
                Toast.makeText(getActivityContext(), statusCode == 401 ? R.string.login_refused : R.string.error_internet,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the dialog closes either way.
                progressDismiss();
            }
        });
    }
}
