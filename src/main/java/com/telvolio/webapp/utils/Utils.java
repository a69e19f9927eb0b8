package com.telvolio.webapp.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Utils {

    /**
     * Reads a file of the assets folder whole as UTF-8 text.
     */
    public static String readJsonFileFromAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            // "\\A" matches only at the start of input, so the single token is the whole file; an
            // empty file makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
