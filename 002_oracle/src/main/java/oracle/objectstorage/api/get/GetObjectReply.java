/*
 * Reply to the download of an object, holding the body stream of the response.
 */
package oracle.objectstorage.api.get;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

public class GetObjectReply extends Reply implements IGetObjectReply {

    private final InputStream data;

    public GetObjectReply(Map<String, ?> headers, int statusCode, String message, InputStream data,
        IReply.Context context) {
        super(headers, statusCode, message, context);
        this.data = data;
    }

    @Override
    public InputStream getData() {
        return data;
    }

    @Override
    public void close() {
        if (data != null) {
            try {
                data.close();
            } catch (IOException e) {
                // the response under it is closed next
            }
        }
    }
}
