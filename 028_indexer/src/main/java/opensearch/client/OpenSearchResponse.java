/*
 * The answer of the OpenSearch cluster to one request: its status and its body.
 */
package opensearch.client;

import java.io.IOException;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;

public class OpenSearchResponse
{
    protected int m_status;
    protected String m_entity;

    public OpenSearchResponse(Response response) throws IOException
    {
        m_status = response.getStatusLine().getStatusCode();
        m_entity = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
    }

    public int getStatus()
    {
        return m_status;
    }

    /** The body as text. */
    public String getEntity() throws IOException
    {
        return m_entity;
    }
}
