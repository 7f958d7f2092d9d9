/*
 * A document stored in a content repository.
 */
package oracle.imaging;

public class Document
{
    /** What the current user may do with the documents of an application. */
    public static class Permissions
    {
    }

    /** The value of one field of a document. */
    public static class FieldValue
    {
    }
}
