package br.com.welronor.agendatellme.sharedpreferences;

import android.content.Context;

/**
 * What a login container keeps of the user's school: SchoolName, SchoolUrl, SchoolUrlLoaded.
 */
public class ContainerStorage extends PreferencesStorage {
    /**
     * Every instance reads and writes the same "container" file, so a value put through one is
     * seen by any other.
     */
    public ContainerStorage(Context context) {
        super(context, "container");
    }
}
