package com.melriro.telematics.uploadservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves a file into a folder, keeping its name. A rename is tried first; across file systems the
 * file is copied and the original deleted.
 */
public class FileMover {
    private static final FileMover INSTANCE = new FileMover();

    public static FileMover getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the folder if needed; throws when the file could not be moved.
     */
    public void move(String sourcePath, File directory) throws IOException {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            throw new IOException("No file to move: " + sourcePath);
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("No folder to move to: " + directory);
        }
        File target = new File(directory, source.getName());
        if (source.renameTo(target)) {
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        if (!source.delete()) {
            throw new IOException("Moved file not deleted: " + sourcePath);
        }
    }
}
