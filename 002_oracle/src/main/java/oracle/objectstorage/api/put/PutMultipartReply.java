/*
 * Reply to the upload of a part of a multipart upload, with the count and MD5 of the bytes sent.
 */
package oracle.objectstorage.api.put;

import java.util.Map;
import java.util.concurrent.Future;

import oracle.objectstorage.api.IReply;

public class PutMultipartReply extends PutDataReply implements IPutMultipartReply {

    public PutMultipartReply(Map<String, ?> headers, int statusCode, String message, long numberOfBytesRead,
        Future<String> futureMd5, IReply.Context context) {
        super(headers, statusCode, message, numberOfBytesRead, futureMd5, context);
    }
}
