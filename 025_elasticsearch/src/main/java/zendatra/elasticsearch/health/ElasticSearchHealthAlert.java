/*
 * The Elasticsearch cluster conditions that the health monitor reports as administrator alerts: each
 * with its alert id and the message key of the alert text.
 */
package zendatra.elasticsearch.health;

public enum ElasticSearchHealthAlert
{
    CONNECTION_DOWN("ElasticSearchClusterConnectionDown", "csElasticSearchClusterConnectionDown"),
    HEALTH_RED("ElasticSearchClusterHealthRed", "csElasticSearchClusterHealthRed");

    public final String m_alertId;
    public final String m_msgKey;

    ElasticSearchHealthAlert(String alertId, String msgKey)
    {
        m_alertId = alertId;
        m_msgKey = msgKey;
    }
}
