/*
 * Base for file-backed stores: subclasses append their source files, which getDataFile reads back
 * by index.
 */
package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.input.DataFile;

public abstract class RecordBasedDataStore
{
    protected final List<DataFile> dataFiles = new ArrayList<>();

    public DataFile getDataFile(int index)
    {
        return dataFiles.get(index);
    }
}
