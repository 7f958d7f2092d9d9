/*
 * What a repository back end reports about itself.
 */
package oracle.imaging.repository;

public class RepositoryDetail
{
}
