/*
 * Writes a list of files into a zip stream, and extracts a zip archive into the folder that holds
 * it. generateZipFile copies each source file into one entry through a 1024-byte buffer and
 * reports any failure as false. unpackZipFile reports its work in an UnzipResult: every entry path
 * it kept, the folders it created, and whether an IOException stopped it.
 */
package com.garlenix.android.tmt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    /**
     * absPath is the file read from disk and relPath is the entry name inside the archive; a pair
     * with either value null is skipped.
     */
    public static class ContentPath
    {
        public String absPath;
        public String relPath;
    }

    /**
     * zipEntryPaths lists every entry kept inside the target folder, directories included, while
     * createdFolderPaths lists only folders that did not exist before. On failure, both lists hold
     * what was recorded up to that point.
     */
    public static class UnzipResult
    {
        public List<String> zipEntryPaths;
        public List<String> createdFolderPaths;
        public boolean success;
    }

    /**
     * Closing the ZipOutputStream writes the archive's central directory and also closes
     * outStream, so the caller must not write to it afterwards. Any IOException, such as a missing
     * source file, ends the whole run with false.
     */
    public static boolean generateZipFile(List<ContentPath> contentPathList, OutputStream outStream)
    {
        byte[] buffer = new byte[1024];
        int length;
        try
        {
            ZipOutputStream zo = new ZipOutputStream(outStream);
            for (ContentPath cp : contentPathList)
            {
                String filePath = cp.absPath;
                String fileZipPath = cp.relPath;
                if (filePath == null || fileZipPath == null)
                    continue;

                FileInputStream in = new FileInputStream(filePath);
                zo.putNextEntry(new ZipEntry(fileZipPath));

                while ((length = in.read(buffer)) > 0)
                {
                    zo.write(buffer, 0, length);
                }

                zo.closeEntry();
                in.close();
            }
            zo.close();
            return true;
        }
        catch (IOException ioe)
        {
            return false;
        }
    }

    /**
     * The archive is read from path/zipname and extracted into path itself, with each entry name
     * resolved against path.
     */
    public static UnzipResult unpackZipFile(String path, String zipname)
    {
        UnzipResult result = new UnzipResult();
        result.zipEntryPaths = new ArrayList<String>();
        result.createdFolderPaths = new ArrayList<String>();
        result.success = true;

        try
        {
            String zipPath = path + "/" + zipname;
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            byte[] buffer = new byte[1024];
            // The trailing separator makes the prefix test below reject a sibling folder whose
            // name only starts with the same characters, such as out2 next to out.
            String targetFolder = new File(path).getCanonicalPath() + File.separator;

            while ((entry = zis.getNextEntry()) != null)
            {
                String outPath = path + "/" + entry.getName();
                File file = new File(outPath);
                // skip entries that would end up outside the target folder
                if (!file.getCanonicalPath().startsWith(targetFolder))
                {
                    continue;
                }
                result.zipEntryPaths.add(outPath);
                if (entry.isDirectory())
                {
                    // A directory that already exists is still listed in zipEntryPaths but is not
                    // reported as created.
                    if (!file.exists())
                    {
                        file.mkdirs();
                        result.createdFolderPaths.add(outPath);
                    }
                }
                else
                {
                    File parentFolder = file.getParentFile();
                    if (parentFolder != null && !parentFolder.exists())
                    {
                        parentFolder.mkdirs();
                        // mkdirs may have made several folder levels, so the paths returned for
                        // the span between path and the file are all recorded as created.
                        String[] dirs = FileSystemUtils.getDiffFolderPaths(new File(path), file);
                        result.createdFolderPaths.addAll(Arrays.asList(dirs));
                    }

                    FileOutputStream fos = new FileOutputStream(outPath);
                    int count;
                    // ZipInputStream.read returns only the current entry's bytes and gives -1 at
                    // that entry's end.
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    zis.closeEntry();
                }

            }
            zis.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            result.success = false;
        }
        return result;
    }

}
