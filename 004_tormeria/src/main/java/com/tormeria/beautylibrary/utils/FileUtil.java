/*
 * Unpacks a zip archive into a folder with java.util.zip, copying each file entry through an 8 KB
 * buffer.
 */
package com.tormeria.beautylibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    /**
     * Unpacks every entry of the zip file into dir, keeping the entries' folders. A file that is
     * not a zip throws.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // try-with-resources closes the archive even when an entry fails midway; files already
        // written stay on disk.
        try (ZipFile zipFile = new ZipFile(zip)) {
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // A folder entry only creates its folder. A file entry also creates its parent
                // folder, since an archive need not list folders before their files.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // An existing output file is overwritten, and both streams close after each copy.
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
