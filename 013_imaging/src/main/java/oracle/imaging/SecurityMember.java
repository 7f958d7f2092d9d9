/*
 * A user or group that a repository connects as or searches for; handed to the repository as a whole.
 */
package oracle.imaging;

public class SecurityMember
{
}
