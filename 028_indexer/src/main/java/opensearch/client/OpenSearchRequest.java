/*
 * One request to the OpenSearch cluster: method, endpoint (path and query) and an optional JSON or
 * ndjson body.
 */
package opensearch.client;

public class OpenSearchRequest
{
    protected String m_method;
    protected String m_endpoint;
    protected String m_body;

    public OpenSearchRequest(String method, String endpoint, String body)
    {
        m_method = method;
        m_endpoint = endpoint;
        m_body = body;
    }
}
