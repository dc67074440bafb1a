/*
 * Builds two small big-endian STDF files from hex, merges the second into the first with
 * addSummaries true, and checks the saved bytes.
 */
package spry.stdf.converter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;

import org.junit.Test;

import spry.model.DataStoreFactory;
import spry.reader.stdf.StdfDataStore;

public class StdfMergerTest
{
    private static final String FAR = "0002000a0104", MRR = "0004011400000000";

    private static File write(String hex) throws Exception
    {
        return Files.write(Files.createTempFile("stdf", null), HexFormat.of().parseHex(hex)).toFile();
    }

    @Test
    public void mergesSourceIntoDest() throws Exception
    {
        // Each HBR is head ff, site 01, a two-byte bin and a four-byte count.
        String destPrr = "00030514010100", srcPrr = "00030514010108", newBin = "00080128ff01000200000001";
        DataStoreFactory factory = DataStoreFactory.getInstance();
        StdfDataStore store = (StdfDataStore) factory.loadDataFile(write(FAR + destPrr + "00080128ff01000100000005" + MRR));
        store.mergeDataStore(factory.loadDataFile(write(FAR + srcPrr + "00080128ff01000100000003" + newBin + MRR)), true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        store.save(output, store.getDataFile(0));
        // The source FAR and MRR are dropped, and its PRR and HBRs go before the destination MRR.
        // Its bin 1 HBR then folds into the first: 5 + 3 = 8.
        assertEquals(FAR + destPrr + "00080128ff01000100000008" + srcPrr + newBin + MRR,
            HexFormat.of().formatHex(output.toByteArray()));
    }
}
