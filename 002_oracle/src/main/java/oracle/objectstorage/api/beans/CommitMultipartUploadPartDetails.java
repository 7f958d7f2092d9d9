/*
 * One part to keep when a multipart upload is committed.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CommitMultipartUploadPartDetails {

    private String etag;
    private int partNum;

    public CommitMultipartUploadPartDetails(String etag, int partNum) {
        this.etag = etag;
        this.partNum = partNum;
    }

    /**
     * etag is left out when null, but partNum is always written because an int cannot be null,
     * e.g. (null, 3) gives {"partNum":3}.
     */
    public JsonObject buildCommitMultipartUploadPartDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (etag != null) {
            builder.add("etag", etag);
        }
        builder.add("partNum", partNum);
        return builder.build();
    }
}
