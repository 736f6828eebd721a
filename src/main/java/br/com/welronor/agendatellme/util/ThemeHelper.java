/*
 * Returns the fullscreen theme resource; the context is not read.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;

import br.com.welronor.agendatellme.R;

public class ThemeHelper {

    public static int getFullscreenTheme(Context context) {
        return R.style.AppTheme_Fullscreen;
    }
}
