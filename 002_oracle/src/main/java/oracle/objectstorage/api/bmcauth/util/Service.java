/*
 * A service of the cloud and the template of its regional endpoints, with the placeholders
 * {region} and {secondLevelDomain}.
 */
package oracle.objectstorage.api.bmcauth.util;

public class Service {
    private final String serviceName;
    private final String serviceEndpointPrefix;
    private final String serviceEndpointTemplate;

    Service(String serviceName, String serviceEndpointPrefix, String serviceEndpointTemplate) {
        this.serviceName = serviceName;
        this.serviceEndpointPrefix = serviceEndpointPrefix;
        this.serviceEndpointTemplate = serviceEndpointTemplate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceEndpointPrefix() {
        return serviceEndpointPrefix;
    }

    public String getServiceEndpointTemplate() {
        return serviceEndpointTemplate;
    }
}
