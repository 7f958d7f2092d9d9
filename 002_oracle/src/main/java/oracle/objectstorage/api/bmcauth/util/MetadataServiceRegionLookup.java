/*
 * Asks the instance metadata service which region this machine is in. Its base URL is the system
 * property objectstorage.metadataServiceBaseUrl; without it there is nothing to ask and the
 * region is null.
 */
package oracle.objectstorage.api.bmcauth.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zendatra.server.libserver.util.JsonHelper;

public class MetadataServiceRegionLookup {

    public static final String BASE_URL_PROPERTY = "objectstorage.metadataServiceBaseUrl";

    private final String baseUrl;

    private MetadataServiceRegionLookup(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public RegionSchema getRegion() throws IOException {
        if (baseUrl == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/instance/regionInfo/").openConnection();
        connection.setRequestProperty("Authorization", "Bearer Oracle");
        try (InputStream in = connection.getInputStream()) {
            return JsonHelper.unmarshal(new String(in.readAllBytes(), StandardCharsets.UTF_8), RegionSchema.class);
        } finally {
            connection.disconnect();
        }
    }

    public static class MetadataServiceRegionLookupBuilder {
        public MetadataServiceRegionLookup build() {
            return new MetadataServiceRegionLookup(System.getProperty(BASE_URL_PROPERTY));
        }
    }
}
