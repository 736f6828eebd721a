package br.com.welronor.agendatellme.util;

import android.content.Context;

import br.com.welronor.agendatellme.R;

public class StringHelper {

    /**
     * The prefix of an author's name for a UserRoleId ordinal; a role without one gets "".
     */
    public static String getTeacherPrefix(Context context, int role) {
        String[] prefixes = context.getResources().getStringArray(R.array.teacher_prefix);
        // Roles out of range get "". For example, role 5 with a 3-entry array never throws.
        return role >= 0 && role < prefixes.length ? prefixes[role] : "";
    }
}
