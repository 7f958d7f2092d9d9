/*
 * The metadata of one content item as JSON: the standard fields (dDocName, dDocTitle, dDocType,
 * dSecurityGroup, dDocAuthor) and any other field, all kept as named values.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MetadataBean extends GenericBean
{
	@JsonIgnore
	public String getdDocName()
	{
		return (String) values.get("dDocName");
	}

	@JsonIgnore
	public String getdDocTitle()
	{
		return (String) values.get("dDocTitle");
	}

	public void setdDocTitle(String dDocTitle)
	{
		set("dDocTitle", dDocTitle);
	}

	@JsonIgnore
	public String getdDocType()
	{
		return (String) values.get("dDocType");
	}

	public void setdDocType(String dDocType)
	{
		set("dDocType", dDocType);
	}

	@JsonIgnore
	public String getdSecurityGroup()
	{
		return (String) values.get("dSecurityGroup");
	}

	public void setdSecurityGroup(String dSecurityGroup)
	{
		set("dSecurityGroup", dSecurityGroup);
	}

	@JsonIgnore
	public String getdDocAuthor()
	{
		return (String) values.get("dDocAuthor");
	}

	public void setdDocAuthor(String dDocAuthor)
	{
		set("dDocAuthor", dDocAuthor);
	}
}
