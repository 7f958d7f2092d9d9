/*
 * The JSON body that commits a multipart upload from the given parts.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CommitMultipartUploadDetails {

    private CommitMultipartUploadPartDetails[] partsToCommit;

    public CommitMultipartUploadDetails(CommitMultipartUploadPartDetails[] partsToCommit) {
        this.partsToCommit = partsToCommit;
    }

    /**
     * Writes one object per part into partsToCommit, in array order, e.g. two parts give
     * [{"etag":"a","partNum":1},{"etag":"b","partNum":2}]. An empty array gives an empty list; a
     * null array throws NullPointerException in the loop.
     */
    public JsonObject buildCommitMultipartUploadDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        javax.json.JsonArrayBuilder parts = Json.createArrayBuilder();
        for (CommitMultipartUploadPartDetails part : partsToCommit) {
            parts.add(part.buildCommitMultipartUploadPartDetails());
        }
        builder.add("partsToCommit", parts);
        return builder.build();
    }
}
