/*
 * The changes to an application that a repository back end applies in modifyApplication.
 */
package oracle.imaging.repository;

public class ModifyApplicationData
{
}
