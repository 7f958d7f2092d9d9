/*
 * Document calls of the indexer to OpenSearch: whether a document is in an index, its removal, and
 * the reading of a document's extracted text (the same for every engine, so the Elasticsearch
 * component's reader is used).
 */
package opensearch.indexer;

import opensearch.client.OpenSearchConnectionClient;
import opensearch.client.OpenSearchRequest;
import zendatra.common.ServiceException;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;

public class OpenSearchIndexerUtils
{
    public static boolean checkIfDocExists(String index, String docId) throws ServiceException
    {
        return OpenSearchConnectionClient.performRequest(new OpenSearchRequest("HEAD", "/" + index + "/_doc/" + docId, null))
                .getStatus() != 404;
    }

    public static void deleteDocument(String index, String docId) throws ServiceException
    {
        if (checkIfDocExists(index, docId))
        {
            OpenSearchConnectionClient.performRequest(new OpenSearchRequest("DELETE", "/" + index + "/_doc/" + docId, null));
        }
    }

    public static String readContent(String path, long maxIndexableSize) throws ServiceException
    {
        return ElasticSearchSearchUtils.readContent(path, maxIndexableSize);
    }
}
