/* The metadata of a content item together with the list of its revisions ("revisions"). */
package zendatra.rest.beans;

public class RevMetaBean extends MetadataBean
{
}
