/*
 * A realm of the cloud: its key and the second-level domain of its endpoints.
 */
package oracle.objectstorage.api.bmcauth.util;

public final class Realm {
    public static final Realm OC1 = new Realm("oc1", "oraclecloud.com");

    private final String realmId;
    private final String secondLevelDomain;

    public Realm(String realmId, String secondLevelDomain) {
        this.realmId = realmId;
        this.secondLevelDomain = secondLevelDomain;
    }

    public String getRealmId() {
        return realmId;
    }

    public String getSecondLevelDomain() {
        return secondLevelDomain;
    }
}
