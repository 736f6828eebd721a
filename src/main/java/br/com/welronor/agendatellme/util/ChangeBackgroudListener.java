package br.com.welronor.agendatellme.util;

import android.view.View;

/**
 * Click listener for the top-bar icons: the icon dims while its action runs.
 */
public class ChangeBackgroudListener implements View.OnClickListener {
    private final Runnable action;

    public ChangeBackgroudListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(final View v) {
        v.setAlpha(0.5f);
        // The icon comes back after 300 ms whether or not the action has finished.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
            }
        }, 300);
        // The action runs on the click's thread right after the dim starts, so a slow action
        // delays the redraw.
        action.run();
    }
}
