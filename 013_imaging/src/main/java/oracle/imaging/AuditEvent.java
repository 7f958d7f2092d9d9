/*
 * An audit event that a repository back end is handed to fire; the repository operations take it as a whole.
 */
package oracle.imaging;

public class AuditEvent
{
}
