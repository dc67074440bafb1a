/*
 * Loads a file into a data store, always parsing it as STDF; getInstance returns a new factory on
 * every call.
 */
package spry.model;

import java.io.File;
import java.io.IOException;

import spry.input.DataFile;
import spry.reader.stdf.StdfDataStore;

public class DataStoreFactory
{
    public static DataStoreFactory getInstance()
    {
        return new DataStoreFactory();
    }

    public RecordBasedDataStore loadDataFile(File file) throws IOException
    {
        return new StdfDataStore(new DataFile(file));
    }
}
