/*
 * Builds the description of a service.
 */
package oracle.objectstorage.api.bmcauth.util;

public final class Services {

    private Services() {
    }

    public static Builder serviceBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String serviceName;
        private String serviceEndpointPrefix;
        private String serviceEndpointTemplate;

        public Builder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder serviceEndpointPrefix(String serviceEndpointPrefix) {
            this.serviceEndpointPrefix = serviceEndpointPrefix;
            return this;
        }

        public Builder serviceEndpointTemplate(String serviceEndpointTemplate) {
            this.serviceEndpointTemplate = serviceEndpointTemplate;
            return this;
        }

        public Service build() {
            return new Service(serviceName, serviceEndpointPrefix, serviceEndpointTemplate);
        }
    }
}
