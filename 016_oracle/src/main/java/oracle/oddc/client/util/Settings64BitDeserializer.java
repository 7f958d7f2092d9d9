/*
 * Rebuilds ProfileSettings from a byte array through RestrictedObjectInputStream, allowing
 * ProfileSettings as the root plus ClientProfile.DocumentCreationType, and closes the stream while
 * keeping the first failure as the one thrown.
 */
package oracle.oddc.client.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;

import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.profile.ProfileSettings;

public final class Settings64BitDeserializer
{
    private Settings64BitDeserializer()
    {
    }

    public static ProfileSettings deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        Throwable primaryException = null;
        RestrictedObjectInputStream ois = new RestrictedObjectInputStream(new ByteArrayInputStream(data), ProfileSettings.class, ClientProfile.DocumentCreationType.class);
        try
        {
            Object object = ois.readObject();
            // Also rejects a null root, which resolves no class and so passes the stream's checks.
            if (object instanceof ProfileSettings)
            {
                return (ProfileSettings)object;
            }
            throw new InvalidClassException("Expected ProfileSettings root object.");
        }
        catch (Throwable caught)
        {
            // Recorded so that a failure while closing is added as suppressed instead of replacing
            // this exception.
            primaryException = caught;
            throw caught;
        }
        finally
        {
            if (ois != null)
            {
                // After success, a close failure propagates as it is.
                if (primaryException != null)
                {
                    try
                    {
                        ois.close();
                    }
                    catch (Throwable closeException)
                    {
                        primaryException.addSuppressed(closeException);
                    }
                }
                else
                {
                    ois.close();
                }
            }
        }
    }
}
