/*
 * Declares the lookup keys for a resource bundle of display text, each key's value being its own
 * name. Classes that implement this interface can use the keys without qualifying them. Keys that
 * are added here need matching rows in the bundle's contents table.
 */
package oracle.imaging.resources;

public interface CommonStringKeys
{
  /**
   * These keys name the storage media types that a volume listing can show.
   */
  public static final String LIST_VOLUMES_MEDIA_TYPE_DATABASE = "LIST_VOLUMES_MEDIA_TYPE_DATABASE";
  public static final String LIST_VOLUMES_MEDIA_TYPE_FILE = "LIST_VOLUMES_MEDIA_TYPE_FILE";
  public static final String LIST_VOLUMES_MEDIA_TYPE_CENTERA = "LIST_VOLUMES_MEDIA_TYPE_CENTERA";
  public static final String LIST_VOLUMES_MEDIA_TYPE_SNAPLOCK = "LIST_VOLUMES_MEDIA_TYPE_SNAPLOCK";
  public static final String LIST_VOLUMES_MEDIA_TYPE_HITACHI = "LIST_VOLUMES_MEDIA_TYPE_HITACHI";
  public static final String LIST_VOLUMES_MEDIA_TYPE_OCI = "LIST_VOLUMES_MEDIA_TYPE_OCI";
  public static final String INPUT_COLUMN = "INPUT_COLUMN";

  /**
   * These keys name the messages for an import definition that already exists or does not exist.
   */
  public static final String IMPORT_DEFINITION_EXISTS = "IMPORT_DEFINITION_EXISTS";
  public static final String IMPORT_DEFINITION_DOES_NOT_EXIST = "IMPORT_DEFINITION_DOES_NOT_EXIST";
}
