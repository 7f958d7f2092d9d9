/*
 * A byte range of an object, both ends inclusive. toString gives the value of a range request
 * header (bytes=a-b); parse reads a content-range response header (bytes a-b/total, where total
 * may be *).
 */
package zendatra.filestore.ociobjectstorage.client.model;

public class Range {

    private final long start;
    private final long endInclusive;
    private final Long contentLength;

    public Range(long start, long endInclusive) {
        this(start, endInclusive, null);
    }

    private Range(long start, long endInclusive, Long contentLength) {
        this.start = start;
        this.endInclusive = endInclusive;
        this.contentLength = contentLength;
    }

    public static Range parse(String contentRange) {
        String value = contentRange.trim();
        if (value.startsWith("bytes")) {
            value = value.substring(5).trim();
        }
        int dash = value.indexOf('-');
        int slash = value.indexOf('/');
        String total = slash < 0 ? "*" : value.substring(slash + 1).trim();
        return new Range(Long.parseLong(value.substring(0, dash).trim()),
            Long.parseLong(value.substring(dash + 1, slash < 0 ? value.length() : slash).trim()),
            total.equals("*") ? null : Long.valueOf(total));
    }

    /** The length of the whole object, when the content-range gave it. */
    public Long getContentLength() {
        return contentLength;
    }

    @Override
    public String toString() {
        return "bytes=" + start + "-" + endInclusive;
    }
}
