/*
 * Checks that JsonHelper.unmarshal fills a bean through its setters. A @JsonProperty key on a
 * setter replaces the property name. JSON numbers fit the setter's long or int types, and arrays
 * become a List or an int array. Objects and arrays in untyped positions become maps and lists
 * whose integers are Long. A string given where a number is needed throws
 * UnsupportedOperationException.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JsonHelperTest {

    public static class Bucket {
        private String name;
        private long size;
        private List<String> tags;
        private int[] parts;
        private Map<String, Object> metadata;

        /**
         * With this key, "display_name" feeds setName. The input's plain "name" key, which comes
         * later, is not applied, because the name ends up as docs and not as ignored.
         */
        @JsonProperty(key = "display_name")
        public void setName(String name) { this.name = name; }
        public void setSize(long size) { this.size = size; }
        public void setTags(List<String> tags) { this.tags = tags; }
        public void setParts(int[] parts) { this.parts = parts; }
        public void setMetadata(Map<String, Object> metadata) { this.metadata = metadata; }
    }

    @Test
    void unmarshalsJsonIntoBean() {
        Bucket bucket = JsonHelper.unmarshal("{\"display_name\":\"docs\",\"name\":\"ignored\",\"size\":12345678901,"
                + "\"tags\":[\"a\",\"b\"],\"parts\":[1,2],\"metadata\":{\"owner\":\"x\",\"n\":3,\"on\":true}}", Bucket.class);
        assertEquals("docs", bucket.name);
        // 12345678901 is above the int maximum of 2147483647, so this shows the value is parsed as
        // a long without truncation.
        assertEquals(12345678901L, bucket.size);
        assertEquals(List.of("a", "b"), bucket.tags);
        assertArrayEquals(new int[] {1, 2}, bucket.parts);
        // Under Map<String, Object> the integer 3 comes back as Long 3L. An Integer would fail
        // this comparison, because Integer 3 does not equal Long 3.
        assertEquals(Map.of("owner", "x", "n", 3L, "on", true), bucket.metadata);
        assertEquals(Map.of("owner", Map.of("id", 7L), "labels", List.of("a", List.of(1L))),
                JsonHelper.unmarshal("{\"metadata\":{\"owner\":{\"id\":7},\"labels\":[\"a\",[1]]}}", Bucket.class).metadata);

        // The text big cannot be given to setSize(long), and the failure surfaces as
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> JsonHelper.unmarshal("{\"size\":\"big\"}", Bucket.class));
    }
}
