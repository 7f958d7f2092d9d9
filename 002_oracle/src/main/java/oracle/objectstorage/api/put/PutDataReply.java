/*
 * Reply to a PUT that sent a body.
 */
package oracle.objectstorage.api.put;

import java.util.Map;
import java.util.concurrent.Future;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Shared base of PutObjectReply and PutMultipartReply, which add only their own reply interface to
 * it.
 */
public abstract class PutDataReply extends Reply implements IPutDataReply {

    private final long numberOfBytesRead;
    /**
     * A Future, so a caller that needs the Base64 MD5 must call get, which waits for the result
     * and can throw ExecutionException or InterruptedException.
     */
    private final Future<String> futureMd5;

    protected PutDataReply(Map<String, ?> headers, int statusCode, String message, long numberOfBytesRead,
        Future<String> futureMd5, IReply.Context context) {
        super(headers, statusCode, message, context);
        this.numberOfBytesRead = numberOfBytesRead;
        this.futureMd5 = futureMd5;
    }

    @Override
    public long getNumberOfBytesRead() {
        return numberOfBytesRead;
    }

    @Override
    public Future<String> getFutureMd5() {
        return futureMd5;
    }
}
