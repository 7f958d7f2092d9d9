/*
 * Reply to a PUT that sent a body: how many bytes were sent and the Base64 MD5 of them.
 */
package oracle.objectstorage.api.put;

import java.util.concurrent.Future;

import oracle.objectstorage.api.IReply;

public interface IPutDataReply extends IReply {
    long getNumberOfBytesRead();

    Future<String> getFutureMd5();
}
