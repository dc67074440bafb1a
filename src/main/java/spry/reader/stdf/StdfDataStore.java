/*
 * Reads a whole STDF file, gzipped or not, into records that share one backing array. Merging
 * inserts another store's records before this store's last record. When the merge option is on and
 * a wafer matches, they go before that wafer's WRR instead, and its counts are added.
 * recreateSummaries then drops repeated PCR, HBR and SBR records, optionally summing their counts,
 * and save writes the records in order.
 */
package spry.reader.stdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import spry.input.DataFile;
import spry.model.RecordBasedDataStore;
import spry.util.ApplicationSettings;
import spry.util.FileUtils;

public class StdfDataStore extends RecordBasedDataStore
{
    /**
     * kind builds REC_TYP * 1000 + REC_SUB, so WRR (2, 20) is 2020.
     */
    private static final int PCR = 1030, HBR = 1040, SBR = 1050, WIR = 2010, WRR = 2020;
    private static final long MISSING = 4294967295L;
    private final List<ByteBuffer> records = new ArrayList<>();

    public StdfDataStore(DataFile df) throws IOException
    {
        dataFiles.add(df);
        InputStream input = new FileInputStream(df.getSourceFile());
        if (FileUtils.isGzipped(df.getSourceFile()))
            input = new GZIPInputStream(input);
        ByteBuffer all = ByteBuffer.wrap(input.readAllBytes());
        input.close();
        // The FAR's REC_LEN, 2, tells the byte order.
        all.order(all.get(0) == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (int at = 0; at + 4 <= all.limit(); )
        {
            // The header is four bytes plus the unsigned REC_LEN; a tail shorter than four bytes
            // is ignored.
            int length = 4 + (all.getShort(at) & 0xFFFF);
            // slice resets the order to big-endian, so the file's order is applied again.
            records.add(all.slice(at, length).order(all.order()));
            at += length;
        }
    }

    private static int kind(ByteBuffer record)
    {
        return (record.get(2) & 0xFF) * 1000 + (record.get(3) & 0xFF);
    }

    // A sum with a missing count is missing.
    private static void addCounts(ByteBuffer to, ByteBuffer from, int offset, int count)
    {
        // Sums are unsigned; a from field past from's end counts as missing.
        for (int at = offset; at < offset + 4 * count && at + 4 <= to.limit(); at += 4)
        {
            long a = to.getInt(at) & MISSING, b = at + 4 <= from.limit() ? from.getInt(at) & MISSING : MISSING;
            to.putInt(at, (int) (a == MISSING || b == MISSING ? MISSING : a + b));
        }
    }

    private static ByteBuffer waferId(ByteBuffer wir)
    {
        // WAFER_ID starts at byte 10; the slice keeps its length byte, and an empty ID gives null.
        return wir.limit() > 10 && wir.get(10) != 0 ? wir.slice(10, 1 + (wir.get(10) & 0xFF)) : null;
    }

    // Index of the WRR of this store's wafer with the WIR's WAFER_ID, or -1.
    private int waferEnd(ByteBuffer wir)
    {
        ByteBuffer id = waferId(wir);
        boolean found = false;
        for (int i = 0; id != null && i < records.size(); i++)
        {
            int kind = kind(records.get(i));
            if (kind == WIR && id.equals(waferId(records.get(i))))
                found = true;
            else if (found && kind == WRR)
                return i;
        }
        return -1;
    }

    public void mergeDataStore(RecordBasedDataStore other, boolean addSummaries)
    {
        int joined = -1;
        // Records that are not PCR, HBR, SBR or a code from 2000 up, such as FAR and MRR, are
        // dropped.
        for (ByteBuffer record : ((StdfDataStore) other).records)
        {
            int kind = kind(record);
            // The option must be exactly TRUE; on a match, joined holds this store's WRR index and
            // the source WIR is skipped.
            if (kind == WIR && Boolean.TRUE.equals(ApplicationSettings.checkOptionSafely("Merge Wafers When Merging Files")) && (joined = waferEnd(record)) >= 0)
                continue;
            // Inside a joined wafer, a source WRR only adds counts. Other records go at joined,
            // which moves up to stay on the WRR, or before the last record when nothing is joined.
            if (kind == WRR && joined >= 0)
            {
                // Five U4 counts starting at byte 10 are added, and the source WRR itself is
                // dropped.
                addCounts(records.get(joined), record, 10, 5);
                joined = -1;
            }
            else if (kind >= 2000 || kind == PCR || kind == HBR || kind == SBR)
                records.add(joined >= 0 ? joined++ : records.size() - 1, record);
        }
        recreateSummaries(addSummaries);
    }

    // Keeps the first PCR per head and site, HBR or SBR per head, site and bin.
    public void recreateSummaries(boolean addRepeats)
    {
        Map<ByteBuffer, ByteBuffer> first = new HashMap<>();
        records.removeIf(record ->
        {
            int kind = kind(record);
            // Keys are type, subtype, head and site, plus the two-byte bin for HBR and SBR.
            ByteBuffer kept = kind == PCR || kind == HBR || kind == SBR ? first.putIfAbsent(record.slice(2, kind == PCR ? 4 : 6), record) : null;
            if (kept != null && addRepeats)
                addCounts(kept, record, kind == PCR ? 6 : 8, kind == PCR ? 5 : 1);
            return kept != null;
        });
    }

    public void save(OutputStream output, DataFile df) throws IOException
    {
        for (ByteBuffer record : records)
            output.write(record.array(), record.arrayOffset(), record.limit());
    }
}
