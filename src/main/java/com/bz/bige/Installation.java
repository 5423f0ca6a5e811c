/*
 * Gives each installation one fixed random id. The first call writes a fresh UUID string as UTF-8
 * to a file in the app's files directory, and every call, the first included, reads that file back
 * and returns its text. Because the method is static synchronized, two callers in this process
 * can't both find the file missing and write different ids.
 */
package com.bz.bige;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One random id per installation, kept in a file in the app's files dir.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = in.read(bytes);
            in.close();
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
