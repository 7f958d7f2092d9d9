/*
 * A region as a regions-config file or the instance metadata service describes it; endpoint, when
 * given, is the base URL of the object-storage service in that region.
 */
package oracle.objectstorage.api.bmcauth.util;

public class RegionSchema {
    private String realmKey;
    private String realmDomainComponent;
    private String regionKey;
    private String regionIdentifier;
    private String endpoint;

    public String getRealmKey() {
        return realmKey;
    }

    public void setRealmKey(String realmKey) {
        this.realmKey = realmKey;
    }

    public String getRealmDomainComponent() {
        return realmDomainComponent;
    }

    public void setRealmDomainComponent(String realmDomainComponent) {
        this.realmDomainComponent = realmDomainComponent;
    }

    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

    public String getRegionIdentifier() {
        return regionIdentifier;
    }

    public void setRegionIdentifier(String regionIdentifier) {
        this.regionIdentifier = regionIdentifier;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
