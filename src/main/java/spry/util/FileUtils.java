/*
 * Decides gzip by the file name alone: a case-insensitive .gz ending.
 */
package spry.util;

import java.io.File;

public class FileUtils
{
    public static boolean isGzipped(File file)
    {
        return file.getName().toLowerCase().endsWith(".gz");
    }
}
