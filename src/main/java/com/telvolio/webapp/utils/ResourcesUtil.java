package com.telvolio.webapp.utils;

import android.content.Context;

/**
 * Looks resources up by name; 0 means there is none of that name.
 */
public class ResourcesUtil {

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    private static int getId(Context context, String name, String type) {
        // name is the bare resource name with no type prefix, for example "ic_launcher" for
        // R.mipmap.ic_launcher.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
