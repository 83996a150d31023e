/*
 * The SDK's string storage: one private SharedPreferences file for key-value data, plus one file
 * in the root of external storage.
 */
package com.evvanor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's preferences, and one file on external storage that outlives the app's own data.
 */
public class SpUtils {
    private static final String SP_NAME = "evvanor_sdk";
    private static final String IN_FILE_NAME = "evvanor_sdk.json";

    /**
     * The stored value, "" when there is none.
     */
    public static String getStringValue(Context context, String key) {
        // Always reads from the single evvanor_sdk file, so every key in the SDK shares one
        // namespace.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        // commit writes synchronously before it returns, so a read right after sees the value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static File inFile() {
        // The root of shared external storage, not a folder inside the app, so the file lives
        // outside the app's own data.
        return new File(Environment.getExternalStorageDirectory(), IN_FILE_NAME);
    }

    /**
     * The external file's content, "" when it is missing or unreadable.
     */
    public static String getInFileValue() {
        try {
            // Reads the whole file as UTF-8; any IOException, including a missing file, gives "".
            return new String(Files.readAllBytes(inFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void saveInFileValue(String value, Context context) {
        // Overwrites the whole file; the context argument is not used.
        try (FileOutputStream out = new FileOutputStream(inFile())) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
