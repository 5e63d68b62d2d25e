package com.pelnefen.game.base.util;

import android.content.Context;

/** Looks a resource up by its name as written in code, e.g. "R.layout.leto_input_bar". */
public class MResource {
    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        String type = parts[parts.length - 2];
        String entry = parts[parts.length - 1];
        return context.getResources().getIdentifier(entry, type, context.getPackageName());
    }
}
