/*
 * Holds the file a data store was read from, fixed at construction.
 */
package spry.input;

import java.io.File;

public class DataFile
{
    private final File sourceFile;

    public DataFile(File sourceFile)
    {
        this.sourceFile = sourceFile;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }
}
