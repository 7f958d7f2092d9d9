/*
 * Round-trips ProfileSettings through its own byte-array serializer, then feeds it bytes that a
 * plain ObjectOutputStream wrote for objects that must be refused. An ArrayList is refused by its
 * class. An enum constant of the application is refused because it is not the settings root.
 */
package oracle.oddc.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.profile.ProfileSettings;

/** Scan settings stored as serialized bytes are read back through RestrictedObjectInputStream. */
class SettingsSerializationTest {

    @Test
    void profileSettingsRoundTrip() throws Exception {
        // The test fails at once on a VM that VMUtil does not report as 64-bit.
        assertTrue(VMUtil.is64BitJvm());
        ProfileSettings settings = new ProfileSettings();
        settings.setIceDriverSettings(new byte[] { 1, 2, 3 });
        settings.setCreateSingleDocument(true);
        // Taking the first constant keeps the test independent of how many creation options exist.
        settings.setDocumentCreationOption(ClientProfile.DocumentCreationType.values()[0]);

        ProfileSettings read = ProfileSettings.deserializeFromByteArray(settings.serializeToByteArray());

        assertArrayEquals(new byte[] { 1, 2, 3 }, read.getIceDriverSettings());
        assertTrue(read.isCreateSingleDocument());
        assertEquals(ClientProfile.DocumentCreationType.values()[0], read.getDocumentCreationOption());
    }

    @Test
    void otherClassesAreRefused() throws Exception {
        // a JDK collection is neither the settings root nor an allowed value class
        InvalidClassException refused = assertThrows(InvalidClassException.class,
                () -> ProfileSettings.deserializeFromByteArray(serialize(new ArrayList<String>())));
        // The refusal must name the rejected class, and the message is passed as the failure text
        // so that a mismatch shows it.
        assertTrue(refused.getMessage().contains("java.util.ArrayList"), refused.getMessage());
        // an allowed class of the application is still no settings root
        assertThrows(InvalidClassException.class,
                () -> ProfileSettings.deserializeFromByteArray(serialize(ClientProfile.DocumentCreationType.values()[0])));
    }

    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }
}
