/*
 * Copies a raw resource into a file through a 4 KB buffer.
 */
package com.garravo.vhangeyourvoice.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies a raw resource into a file, replacing it.
     */
    public static void copyRawResource(Context context, int rawId, File file) throws IOException {
        // Both streams close even if a read or write throws; FileOutputStream truncates any
        // existing file first.
        try (InputStream input = context.getResources().openRawResource(rawId);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0)
                output.write(buffer, 0, read);
        }
    }
}
