/*
 * Names the tables under which operation metrics are filed.
 */
package oracle.imaging.common;

public final class DMSContainer
{
    public static final String TABLENAME_IMAGING_REPOSITORY = "Imaging_Repository";

    private DMSContainer()
    {
    }
}
