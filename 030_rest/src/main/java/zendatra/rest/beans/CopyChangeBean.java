/* The changes asked for when a revision is copied: the new dDocName and any other field values. */
package zendatra.rest.beans;

public class CopyChangeBean extends MetadataBean
{
}
