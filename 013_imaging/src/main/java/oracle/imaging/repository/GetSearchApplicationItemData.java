/*
 * What a repository back end needs to build one application item of a persisted search.
 */
package oracle.imaging.repository;

public class GetSearchApplicationItemData
{
}
