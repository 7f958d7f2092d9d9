/*
 * Parses a comma separated list of fileSize/segmentSize pairs, given in MB, into two parallel
 * arrays of byte values and answers which segment size to use for a file of a given size.
 * getInstance is the only way in. It validates and parses a string once, then caches the resolver
 * under both the caller's spelling and a canonical form with whitespace removed, so later lookups
 * with either spelling return the same instance. A resolver is never modified after construction,
 * so one cached instance serves every caller.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This is a helper class that encapsulates the logic of parsing the multipart upload strategy
 * string, a comma separated list of fileSize/segmentSize tuples given in MB.
 *
 */
public class MultipartSegmentSizeResolver
{
    /**
     * One pair is two digit runs separated by a slash, with optional whitespace around each
     * number. The non-capturing wrapper leaves exactly two capture groups per pair.
     */
    private static final String pair1Regex = "(?:\\s*([0-9]+)\\s*/\\s*([0-9]+)\\s*)";

    /**
     * Each later pair must follow a comma. Whitespace around the comma is still accepted because
     * every pair pattern allows whitespace before and after its numbers.
     */
    private static final String pairNRegex = "(?:,(?:\\s*([0-9]+)\\s*/\\s*([0-9]+)\\s*))";

    /**
     * Anchored shape check for a whole string of one or more pairs. It only validates: a repeated
     * group keeps just its last captures, so it cannot extract every pair.
     */
    private static final String quickMatchTest = "^" + pair1Regex + pairNRegex + "*$";

    private static Pattern QUICK_MATCH_PATTERN = Pattern.compile(quickMatchTest);

    /**
     * Maximum number of parts in a single multipart upload.
     */
    public static final int MAX_PARTS_PER_MULTIPART_UPLOAD = 10000;

    /**
     * Guards creation of the cache map and the check-then-insert of new resolvers.
     */
    private static final Object SYNCHRONIZER = new Object();

    /**
     * Use this map to cache multiple tuple resolvers.
     */
    private static volatile Map<String,MultipartSegmentSizeResolver> s_resolverMap = null;

    /**
     * Thresholds in bytes, strictly increasing. m_segmentSizes holds the matching segment size at
     * the same index and is also strictly increasing.
     */
    private long [] m_fileSizes;
    private long [] m_segmentSizes;
    private String m_tupleString;
    /**
     * Largest file that fits into MAX_PARTS_PER_MULTIPART_UPLOAD parts of the largest segment
     * size.
     */
    private long m_maxFileSizePossible;

    /**
     * Returns the cached resolver for the string, parsing it on first use. A malformed or
     * unordered string throws IllegalArgumentException and nothing is cached. A null string fails
     * at the map lookup, because ConcurrentHashMap rejects null keys.
     */
    public static MultipartSegmentSizeResolver getInstance(String fileSizeSegmentSizeTuples)
    {
        MultipartSegmentSizeResolver resolver = null;
        // The map is created once, lazily. The second test inside the lock stops two threads that
        // both saw null from each replacing it.
        if(s_resolverMap == null)
        {
            synchronized(SYNCHRONIZER)
            {
                if(s_resolverMap==null)
                {
                    s_resolverMap = new ConcurrentHashMap<>();
                }
            }
        }

        resolver = s_resolverMap.get(fileSizeSegmentSizeTuples);
        if(resolver == null)
        {
            //Check again. Someone may have added while we evaluated the null condition
            synchronized (SYNCHRONIZER)
            {
                resolver = s_resolverMap.get(fileSizeSegmentSizeTuples);

                if(resolver == null)
                {
                    resolver = __internalGetResolverForTupleString(fileSizeSegmentSizeTuples);
                    // Stores the resolver under the caller's spelling and, if not already present,
                    // under its canonical tuple string. So " 100 / 10 ,1000/50" and
                    // "100/10,1000/50" share one instance.
                    s_resolverMap.put(fileSizeSegmentSizeTuples,resolver);
                    if(s_resolverMap.get(resolver.getTupleString())==null)
                    {
                        s_resolverMap.put(resolver.getTupleString(),resolver);
                    }
                }
            }
        }
        return resolver;
    }

    /**
     * Validates and parses in two regex passes, checks ordering and builds the canonical string.
     * If a resolver is already cached under that canonical form, it returns that one. Called only
     * from getInstance while SYNCHRONIZER is held.
     */
    private static MultipartSegmentSizeResolver __internalGetResolverForTupleString(String fileSizeSegmentSizeTuples)
    {
        MultipartSegmentSizeResolver resolver = null;
        //Step 1: Use a basic regular expression to check on validity.

        if(!QUICK_MATCH_PATTERN.matcher(fileSizeSegmentSizeTuples).matches())
        {
            String msg =  String.format("** Error fileSizeSegmentSizeTuples string %s does not match regular expression %s",
                                        fileSizeSegmentSizeTuples,QUICK_MATCH_PATTERN);

            throw new IllegalArgumentException(msg);
        }

        //Step 2: Create a more complicated regular expression and then extract tuples in a single parsing step
        StringBuilder regexBuilder = new StringBuilder(pair1Regex);
        // Counting commas gives the number of extra pairs, so the unrolled pattern has one
        // explicit group pair per tuple. For "100/10,1000/50", one comma yields four capture
        // groups.
        int length = fileSizeSegmentSizeTuples.length();
        //For each additional tuple, add one more "tuple group" repetition in xp.
        for(int i=0;i<length;i++)
        {
            if(fileSizeSegmentSizeTuples.charAt(i) == ',')
            {
                regexBuilder.append(pairNRegex);
            }
        }

        Pattern p = Pattern.compile(regexBuilder.toString());
        Matcher m = p.matcher(fileSizeSegmentSizeTuples);

        if(!m.matches())
        {
            String msg =  String.format("** Error fileSizeSegmentSizeTuples string %s does not match regular expression %s",
                                        fileSizeSegmentSizeTuples,regexBuilder);

            throw new IllegalArgumentException(msg);
        }
        ArrayList<Long> fileSizesList = new ArrayList<>();
        ArrayList<Long> segmentSizesList = new ArrayList<>();

        // Stays null until the first pair is read. A successful match guarantees at least one
        // pair, so it is non-null after the loop.
        StringBuilder trimmedTupleString = null;

        //The odd numbered groups are file sizes in MB. The following even numbered groups are segment sizes in MB
        for (int i = 1; i <= m.groupCount(); i += 2)
        {

            // Group i holds a file size and group i+1 its segment size. Both are converted from MB
            // to bytes, so 100 becomes 104857600.
            String fileSizeStr = m.group(i);
            long fileSize = Long.valueOf(fileSizeStr) * 1024 * 1024;
            String segmentSizeStr = m.group(i + 1);
            long segmentSize = Long.valueOf(segmentSizeStr) * 1024 * 1024;

            // Each new value must exceed every earlier one, which rejects both duplicates and
            // descending order. For "1000/50,100/10", the second file size fails this check.
            for (long size : fileSizesList)
            {
                if (size >= fileSize)
                {
                    String msg = String.format("** Error: File sizes must be incrementing order: >>%s<<,%s  -> %s",
                                               fileSizeStr, segmentSizeStr, fileSizeSegmentSizeTuples);
                    System.err.println(msg);
                    throw new IllegalArgumentException(msg);
                }
            }

            for (long size : segmentSizesList)
            {
                if (size >= segmentSize)
                {
                    String msg = String.format("** Error: Segment sizes must be incrementing order: %s,>>%s<<  -> %s",
                                               fileSizeStr, segmentSizeStr, fileSizeSegmentSizeTuples);
                    System.err.println(msg);
                    throw new IllegalArgumentException(msg);
                }
            }

            // Rebuilds the pairs from the captured digit strings alone, dropping all whitespace,
            // to form the canonical key.
            if(trimmedTupleString == null)
            {
                trimmedTupleString = new StringBuilder();
            }
            else
            {
                trimmedTupleString.append(",");
            }
            trimmedTupleString.append(fileSizeStr).append("/").append(segmentSizeStr);

            fileSizesList.add(fileSize);
            segmentSizesList.add(segmentSize);

        }

        // A different spelling of an already cached canonical string reuses that resolver instead
        // of building a second one.
        resolver = s_resolverMap.get(trimmedTupleString.toString());
        if(resolver == null)
        {
            long[] fileSizes = new long[fileSizesList.size()];
            long[] segmentSizes = new long[segmentSizesList.size()];

            for (int i = 0; i < fileSizesList.size(); i++)
            {
                fileSizes[i] = fileSizesList.get(i);
                segmentSizes[i] = segmentSizesList.get(i);
            }

            resolver = new MultipartSegmentSizeResolver(fileSizes, segmentSizes, trimmedTupleString.toString());
        }

        return resolver;
    }

    private MultipartSegmentSizeResolver(long [] fileSizes, long [] segmentSizes, String tupleString)
    {
        m_fileSizes = fileSizes;
        m_segmentSizes = segmentSizes;
        m_tupleString = tupleString;
        // Example: with 50 MB as the largest segment this is 52428800 * 10000 = 524288000000
        // bytes.
        m_maxFileSizePossible = m_segmentSizes[m_segmentSizes.length - 1] * MAX_PARTS_PER_MULTIPART_UPLOAD;

    }

    public long[] getFileSizes()
    {
        return m_fileSizes;
    }

    public long[] getSegmentSizes()
    {
        return m_segmentSizes;
    }

    public String getTupleString()
    {
        return m_tupleString;
    }

    /**
     * Returns the segment size of the largest configured file size not above fileSize,
     * or 0 if fileSize is below all configured file sizes.
     *
     * @param fileSize size of the file in bytes
     * @return segment size in bytes
     */
    public long getSegmentSize(long fileSize)
    {
        // Walks the ascending thresholds, keeps the last one not above fileSize, and stops at the
        // first larger one. With "100/10,1000/50": 50 MB gives 0, 500 MB gives the 10 MB segment,
        // and 2000 MB gives the 50 MB segment, all in bytes.
        int segmentIndex = -1;
        for (int i = 0; i < m_fileSizes.length; i++)
        {
            if (fileSize >= m_fileSizes[i])
            {
                segmentIndex = i;
            }
            else
            {
                break;
            }
        }
        return segmentIndex == -1 ? 0 : m_segmentSizes[segmentIndex];
    }

    /**
     * get fileSize after which multipart upload is a possibility. Can be useful when deciding
     * to obtain a file handle.
     */
    public long getFileSizeAtWhichPointMultipartsAreLeveraged()
    {
        // The first and smallest threshold; for any smaller file, getSegmentSize returns 0.
        return m_fileSizes[0];
    }

    public long getMaxFileSizePossibleBasedOnMultipartSegmentSize()
    {
        return m_maxFileSizePossible;
    }

    /**
     * override toString so that it is meaningful if this object is printed in a log message
     */
    @Override
    public String toString()
    {
        return super.toString() + " : " + getTupleString();
    }

    /**
     * Returns a fixed release descriptor; the argument is not used.
     */
    public static Object idcVersionInfo(Object oPackage)
    {
        return "releaseInfo=dev,"
               + "releaseRevision=$Rev: 161062 $";
    }


}
