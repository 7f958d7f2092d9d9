/*
 * A search definition of an export file, found by its name.
 */
package oracle.imaging;

public class Search implements Definition
{
    private String name;

    public String getName()
    {
        return name;
    }

    /** The part of a search that applies to one application. */
    public static class ApplicationExpression
    {
    }

    /** The rows a repository returns for a compiled search. */
    public static class ResultSet
    {
    }
}
