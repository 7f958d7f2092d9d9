/*
 * Stand-in for the access server API's hex coder. Tokens reach the SDK either hex-encoded (as
 * cookies carry them) or as plain text; decode turns hex text back into its UTF-8 string and
 * returns any other text as it is.
 */
package oracle.security.am.common.nap.util;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public final class ObHexCoder {

    private static final ObHexCoder INSTANCE = new ObHexCoder();

    public static ObHexCoder instance() {
        return INSTANCE;
    }

    public String decode(String text) {
        if (text == null || text.isEmpty() || text.length() % 2 != 0 || !text.matches("[0-9a-fA-F]+")) {
            return text;
        }
        return new String(HexFormat.of().parseHex(text), StandardCharsets.UTF_8);
    }
}
