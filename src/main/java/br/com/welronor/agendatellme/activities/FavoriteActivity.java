package br.com.welronor.agendatellme.activities;

/**
 * The favourites screen is not part of this version; the home menu records whether the school
 * offers it (entry 16).
 */
public class FavoriteActivity {
    /**
     * Static, so one value is shared by every screen for the whole process.
     */
    public static boolean hasFavoriteFunctionaty;
}
