/*
 * The field values and options of a document update that a repository back end applies.
 */
package oracle.imaging.repository;

public class UpdateDocumentData
{
}
