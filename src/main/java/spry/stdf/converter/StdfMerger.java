/*
 * Command-line tool that merges STDF data into an existing destination file and writes the result
 * back over that file. It loads the destination, merges each source file that exists, or rebuilds
 * summaries when only the destination is given, and then saves. The wafer-merge option is forced
 * on for the run and put back after a successful save.
 */
package spry.stdf.converter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import spry.input.DataFile;
import spry.model.DataStoreFactory;
import spry.model.RecordBasedDataStore;
import spry.reader.stdf.StdfDataStore;
import spry.util.ApplicationSettings;
import spry.util.FileUtils;

public class StdfMerger
{
    /**
     * Writes the store's first data file back to its own source path, compressing when that file
     * is detected as gzipped.
     */
    private static void saveFile(StdfDataStore ds) throws IOException
    {
        DataFile df = ds.getDataFile(0);
        System.err.println("merge into "+df.getSourceFile().getAbsolutePath());
        OutputStream output = new BufferedOutputStream(new FileOutputStream(df.getSourceFile()));
        if (FileUtils.isGzipped(df.getSourceFile()))
            output = new GZIPOutputStream(output);
        try
        {
            // The GZIP wrapper sits outside the buffer, so bytes are compressed before they are
            // buffered.
            ds.save(output, df);
        }
        finally
        {
            // Closing the outermost stream writes the gzip trailer and flushes the buffer and
            // file.
            output.close();
        }
    }

    /**
     * Exits with 1 when unlicensed or given no arguments, 2 when the destination is missing or
     * anything throws, and 0 on success.
     */
    public static void main(String[] args)
    {
        if (!ConverterSupport.isLicensed())
        {
            System.err.println("You do not have a valid license so StdfMerger will not run.");
            System.exit(1);
        }
        
        if (args.length < 1)
        {
            System.out.println("Usage: [File into which others will be merged] <1st to be merged> <2nd to be merged>...");
            System.exit(1);
        }
        
        try
        {
            File destFile = new File(args[0]);
            if (!destFile.exists())
            {
                System.err.format("%s does not exist\n", destFile.getAbsolutePath());
                System.exit(2);
            }
            
            // The current value is saved first so it can be restored once the merge is done.
            Boolean originalMerge = ApplicationSettings.checkOptionSafely("Merge Wafers When Merging Files");
            ApplicationSettings.setOptionSafely("Merge Wafers When Merging Files", Boolean.TRUE);
            
            System.out.println("About to read dest");
            // The cast requires the destination to load as STDF data.
            StdfDataStore dest = (StdfDataStore) DataStoreFactory.getInstance().loadDataFile(destFile);
            if (dest == null)
                System.err.println("Dest is null");
            if (args.length > 1)
            {
                for (int i = 1; i < args.length; i++)
                {
                    File f = new File(args[i]);
                    if (!f.exists())
                    {
                        System.err.format("Source file %s does not exist\n", f.getAbsolutePath());
                        // A missing source is reported and skipped, and the merge goes on with the
                        // rest.
                        continue;
                    }
                    System.out.println("About to read source from "+f.getAbsolutePath());
                    RecordBasedDataStore source = DataStoreFactory.getInstance().loadDataFile(f);
                    if (source == null)
                        System.err.println("Source is null");
                    dest.mergeDataStore(source, true);
                }
            }
            else
                dest.recreateSummaries(true);            
            System.out.println("About to save");
            saveFile(dest);
            ApplicationSettings.setOptionSafely("Merge Wafers When Merging Files", originalMerge);
        }
        catch (Exception e)
        {
            
            e.printStackTrace();
            System.exit(2);
        }
        
        System.exit(0);
    }
}
