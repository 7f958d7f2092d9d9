/*
 * A saved search definition that a repository back end compiles.
 */
package oracle.imaging.search.data;

public class PersistedSearch
{
    /** The repository's part of one application item of a persisted search. */
    public static class RepositoryApplicationItem
    {
    }
}
