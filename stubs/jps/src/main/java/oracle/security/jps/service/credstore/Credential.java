// Stand-in for the credential store's credential type.
package oracle.security.jps.service.credstore;

public interface Credential
{
}
