/*
 * A connection to a content repository, as a connection file holds it: its name, its id and the
 * details that the repository back end reads.
 */
package oracle.imaging;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Connection
{
    private long id;
    private String name;
    private Details details;

    public NameId toNameId()
    {
        return new NameId(name, id);
    }

    public Details getDetails()
    {
        return details;
    }

    /** The repository-specific settings of a connection. */
    public static class Details
    {
    }
}
