/*
 * The checked failure of imaging operations.
 */
package oracle.imaging;

public class ImagingException extends Exception
{
    public ImagingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
