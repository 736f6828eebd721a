package br.com.welronor.agendatellme.util;

import android.content.Context;

import br.com.welronor.agendatellme.R;

/**
 * Settings of this build, read from resources (config.xml).
 */
public class ConfigHelper {
    public final boolean isLoginContainer;

    public ConfigHelper(Context context) {
        // The value is fixed in the build's resources and read once per instance.
        isLoginContainer = context.getResources().getBoolean(R.bool.is_login_container);
    }
}
