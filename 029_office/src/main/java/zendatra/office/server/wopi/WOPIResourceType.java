/*
 * What a WOPI access token is bound to: the whole ecosystem, one file or one container (folder).
 */
package zendatra.office.server.wopi;

public enum WOPIResourceType
{
	ECOSYSTEM, FILE, CONTAINER
}
