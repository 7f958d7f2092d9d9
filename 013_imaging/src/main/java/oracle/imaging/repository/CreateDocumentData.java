/*
 * The field values and options of a document that a repository back end creates.
 */
package oracle.imaging.repository;

public class CreateDocumentData
{
}
