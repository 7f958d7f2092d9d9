/*
 * The name and id that identify a definition, such as a repository connection.
 */
package oracle.imaging;

public class NameId
{
    private final String name;
    private final long id;

    public NameId(String name, long id)
    {
        this.name = name;
        this.id = id;
    }
}
