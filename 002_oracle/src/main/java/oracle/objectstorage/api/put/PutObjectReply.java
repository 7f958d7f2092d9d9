/*
 * Reply to the upload of an object, with the count and MD5 of the bytes sent.
 */
package oracle.objectstorage.api.put;

import java.util.Map;
import java.util.concurrent.Future;

import oracle.objectstorage.api.IReply;

public class PutObjectReply extends PutDataReply implements IPutObjectReply {

    public PutObjectReply(Map<String, ?> headers, int statusCode, String message, long numberOfBytesRead,
        Future<String> futureMd5, IReply.Context context) {
        super(headers, statusCode, message, numberOfBytesRead, futureMd5, context);
    }
}
