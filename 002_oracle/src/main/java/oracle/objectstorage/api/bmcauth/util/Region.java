/*
 * The regions the client knows, by id (us-ashburn-1) or short code (iad), each in a realm. Besides
 * the built-in region, regions are read from a regions-config file: the file named by the system
 * property objectstorage.regions.config, else ~/.oci/regions-config.json, a JSON array of region
 * schemas. A region whose schema gives an endpoint sends its object-storage requests there (for
 * instance http://127.0.0.1:8080); the others use the service's endpoint template.
 */
package oracle.objectstorage.api.bmcauth.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.server.libserver.util.JsonHelper;

public final class Region {

    public static final String REGIONS_CONFIG_PROPERTY = "objectstorage.regions.config";

    private static final Map<String, Region> REGIONS = new ConcurrentHashMap<>();

    static {
        add(new Region("us-ashburn-1", "iad", Realm.OC1, null));
    }

    private final String regionId;
    private final String regionCode;
    private final Realm realm;
    private final String endpoint;

    private Region(String regionId, String regionCode, Realm realm, String endpoint) {
        this.regionId = regionId;
        this.regionCode = regionCode;
        this.realm = realm;
        this.endpoint = endpoint;
    }

    private static Region add(Region region) {
        REGIONS.put(region.regionId.toLowerCase(), region);
        REGIONS.put(region.regionCode.toLowerCase(), region);
        return region;
    }

    public static Region fromRegionCodeOrId(String regionCodeOrId) {
        Region region = REGIONS.get(regionCodeOrId.toLowerCase());
        if (region == null) {
            readRegionsConfig();
            region = REGIONS.get(regionCodeOrId.toLowerCase());
        }
        if (region == null) {
            throw new IllegalArgumentException("Unknown region " + regionCodeOrId);
        }
        return region;
    }

    public static Region register(String regionId, Realm realm) {
        return add(new Region(regionId, regionId, realm, null));
    }

    public static Region registerFromRegionSchema(RegionSchema schema) {
        return add(new Region(schema.getRegionIdentifier(), schema.getRegionKey(),
            new Realm(schema.getRealmKey(), schema.getRealmDomainComponent()), schema.getEndpoint()));
    }

    private static void readRegionsConfig() {
        String property = System.getProperty(REGIONS_CONFIG_PROPERTY);
        Path file = property != null ? Paths.get(property)
            : Paths.get(System.getProperty("user.home"), ".oci", "regions-config.json");
        if (!Files.isReadable(file)) {
            return;
        }
        try {
            for (RegionSchema schema : JsonHelper.unmarshal(new String(Files.readAllBytes(file), "UTF-8"), RegionSchema[].class)) {
                registerFromRegionSchema(schema);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read regions config " + file, e);
        }
    }

    public String getEndpoint(Service service) {
        if (endpoint != null) {
            return endpoint;
        }
        return service.getServiceEndpointTemplate().replace("{region}", regionId)
            .replace("{secondLevelDomain}", realm.getSecondLevelDomain());
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
