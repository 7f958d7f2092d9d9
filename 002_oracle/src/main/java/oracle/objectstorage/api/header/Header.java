/*
 * The HTTP headers the client sets or reads, each with its lower-case wire name in key; provide
 * pairs a header with a value for the header maps and builders.
 */
package oracle.objectstorage.api.header;

public enum Header {
    accept("accept"),
    archivalState("archival-state"),
    contentDisposition("content-disposition"),
    contentEncoding("content-encoding"),
    contentLanguage("content-language"),
    contentLength("content-length"),
    contentMd5("content-md5"),
    contentRange("content-range"),
    contentSha256("x-content-sha256"),
    contentType("content-type"),
    eTag("etag"),
    ifMatch("if-match"),
    lastModified("last-modified"),
    nextPage("opc-next-page"),
    objectFilesizeCustomMetadata("opc-meta-filesize"),
    objectMd5CustomMetadata("opc-meta-md5"),
    opcContentMd5("opc-content-md5"),
    opcMultipartMD5("opc-multipart-md5"),
    opcRequestId("opc-request-id"),
    range("range"),
    storageTier("storage-tier"),
    timeOfArchival("time-of-archival"),
    versionId("version-id"),
    workRequestId("opc-work-request-id");

    public final String key;

    Header(String key) {
        this.key = key;
    }

    public HeaderProvider provide(String value) {
        return provide(key, value);
    }

    public static HeaderProvider provide(final String key, final String value) {
        return new HeaderProvider() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getValue() {
                return value;
            }
        };
    }
}
