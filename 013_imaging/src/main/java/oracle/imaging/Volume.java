/*
 * A storage volume of a repository, as listed by the repository back end.
 */
package oracle.imaging;

public class Volume
{
}
