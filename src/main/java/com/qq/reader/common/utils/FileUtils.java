/*
 * Static helpers for file work that report failure as a false result instead of throwing:
 * creating, deleting, moving and copying files, walking a folder tree, unpacking a zip archive and
 * checking a digit string. The methods that write first make any missing parent folders. The tree
 * walkers, deleteFile and collectFiles, recurse through listFiles. No method keeps state, so they
 * can be called in any order.
 */
package com.qq.reader.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File helpers. */
public class FileUtils {

    /** Creates the file and its missing parent folders; true when it exists afterwards. */
    public static boolean createFile(File file) {
        // An existing path counts as success even when it is a folder, so a true result does not
        // promise a regular file.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folders could not be made, createNewFile
            // below throws IOException and the method returns false.
            parent.mkdirs();
        }
        try {
            // createNewFile returns false, not true, if the file appeared between the exists check
            // above and this call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a folder it cannot read; its children are then skipped and the
        // delete below fails if the folder is not empty.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                // The children's results are not checked; a child that stays behind makes the
                // folder's own delete fail, and that false is what is reported.
                deleteFile(c);
            }
        }
        return file.delete();
    }

    /** Renames (moves) a file; true when it now stands under the new path. */
    public static boolean renameFile(String oldPath, String newPath) {
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.exists()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // renameTo can fail, for example across file systems or onto an existing target depending
        // on the platform, and no copy is tried instead.
        return from.renameTo(to);
    }

    /** Copies src to dest, making dest's folder; an existing dest is kept unless overwrite. */
    public static boolean copyFile(File src, File dest, boolean overwrite) {
        // dest is read here without a null check, so it must not be null; a src that is a folder
        // or missing returns false before anything is created.
        if (src == null || !src.isFile() || (dest.exists() && !overwrite)) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams close on every path; with overwrite, opening dest truncates it first, so an
        // IOException midway leaves a partial dest and returns false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Adds the files under dir to out, and the folders too when withDirs. */
    public static void collectFiles(File dir, List<File> out, boolean withDirs) {
        // A null dir, or a path that listFiles cannot read as a folder, adds nothing; folders come
        // before their contents because each is added before recursing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (withDirs) {
                    out.add(child);
                }
                collectFiles(child, out, withDirs);
            } else {
                out.add(child);
            }
        }
    }

    /** Unpacks a zip file into destDir; entries that would leave destDir are skipped. */
    public static boolean unzipFile(String zipPath, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator stops a sibling such as /a/out2 from passing the prefix test
            // for /a/out; an entry ../x under /a/out resolves to /a/x and is skipped.
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(dest, entry.getName());
                if (!f.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parent folders are made even when the archive has no folder entries for them;
                // read returns -1 at the end of the current entry, not of the whole archive.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
            // Reaching the last entry counts as success even if every entry was skipped.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the text is a whole number made of digits only. */
    public static boolean isNumeric(String text) {
        // \d matches ASCII digits only, so "-1", "1.5", " 7" and "" all give false; a digit string
        // too long for a long still gives true.
        return text != null && text.length() > 0 && text.matches("\\d+");
    }
}
