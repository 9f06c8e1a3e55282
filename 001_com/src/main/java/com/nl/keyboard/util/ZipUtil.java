/*
 * Writes the file entries of a zip stream under a target directory, skipping directory entries and
 * creating parent folders as needed. Every entry's canonical path must fall inside the canonical
 * target directory, or extraction stops with an IOException. overwrite chooses whether existing
 * files are replaced or kept. Returns false only for a null stream, and true once every entry has
 * been read.
 */
package com.nl.keyboard.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static boolean extract(InputStream is, String targetPath, boolean overwrite) throws IOException {
        boolean success = false;
        if (is != null) {
            ZipInputStream zis = new ZipInputStream(is);
            File baseDir = new File(targetPath, "").getCanonicalFile();
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) continue;
                String fileName = ze.getName();
                File newFile = new File(targetPath, fileName);
                // Canonical paths resolve ".." and symbolic links, so an entry such as ../x.txt
                // that lands above targetPath fails here.
                if (!isInside(baseDir, newFile.getCanonicalFile())) {
                    throw new IOException("Zip entry is outside of the target directory: " + fileName);
                }
                newFile.getParentFile().mkdirs();
                if (newFile.exists()) {
                    if (!overwrite) continue;
                    else newFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                zis.closeEntry();
                fos.flush();
                fos.close();
            }
            zis.close();
            success = true;
        }
        return success;
    }

    /**
     * Climbs file's parents until one equals baseDir; file itself equal to baseDir also counts.
     */
    private static boolean isInside(File baseDir, File file) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(baseDir)) return true;
        }
        return false;
    }
}
