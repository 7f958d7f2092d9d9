/*
 * Maps each key from CommonStringKeys to its English text through the standard ListResourceBundle
 * lookup.
 */
package oracle.imaging.resources;

import java.util.ListResourceBundle;

public class CommonStrings extends ListResourceBundle
  implements CommonStringKeys
{
  /**
   * ListResourceBundle calls this method to build its key-to-text lookup.
   */
  protected Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with its text. The {n} placeholders take arguments when the text is
   * formatted with java.text.MessageFormat, so INPUT_COLUMN with the argument 3 gives "Column 3".
   */
  private static final Object[][] contents =
  { 
    {LIST_VOLUMES_MEDIA_TYPE_DATABASE, "Database"},
    {LIST_VOLUMES_MEDIA_TYPE_FILE, "File"},
    {LIST_VOLUMES_MEDIA_TYPE_CENTERA, "Centera"},
    {LIST_VOLUMES_MEDIA_TYPE_SNAPLOCK, "SnapLock"},
    {LIST_VOLUMES_MEDIA_TYPE_HITACHI, "Hitachi"},
    {LIST_VOLUMES_MEDIA_TYPE_OCI, "OCI"},
    {INPUT_COLUMN, "Column {0}"},
    {IMPORT_DEFINITION_EXISTS, "{0}:{1} \"{2}\" already exists"},
    {IMPORT_DEFINITION_DOES_NOT_EXIST, "{0}:{1} \"{2}\" does not exist"}
  };
}
