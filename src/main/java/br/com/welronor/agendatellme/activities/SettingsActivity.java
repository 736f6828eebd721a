package br.com.welronor.agendatellme.activities;

import br.com.welronor.agendatellme.R;

/**
 * The notification settings screen, titled with the label the server gives menu entry 1000.
 */
public class SettingsActivity extends ApiActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void changeTitle() {
        // Falls back to the app's own string until the server's label for entry 1000 is stored.
        setTitle(resourceStorage.get("settings_title", getString(R.string.settings)));
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }
}
