/*
 * Holds the string constants used to reach workspace folder data: the prefixes that mark an
 * identifier as a folder GUID, file GUID, remote folder or file GUID, document name or path, plus
 * folder table and column names.
 */
package zendatra.office.server.utils;

/**
 * WccFoldersConstants defines string constants required to access workspace
 * folders data.
 */
public class WccFoldersConstants
{
  /**
   * Each qualifier ends in a colon and none is a prefix of another, so
   * WccFoldersUtils.getItemIdentifier can strip whichever one matches and leave the bare key.
   */
  public static final String FOLDER_QUALIFIER = "fFolderGUID:";
  public static final String FILE_QUALIFIER = "fFileGUID:";
  public static final String DOCUMENT_QUALIFIER = "dDocName:";
  public static final String PATH_QUALIFIER = "path:";
  public static final String FOLDER_TABLE = "FolderFolders";
  public static final String FILE_TABLE = "FolderFiles";
  public static final String FOLDER_ID = "fFolderGUID";
  public static final String FILE_ID = "fFileGUID";
  public static final String FAIL_DUPLICATES = "FailDuplicates";
  
  public static final String REMOTE_FOLDER_QUALIFIER = "fRemoteFolderGUID:";
  public static final String REMOTE_FILE_QUALIFIER = "fRemoteFileGUID:";
  /**
   * Returns version information about this file.
   *  
   * @param obj ignored parameter
   */
  public static Object idcVersionInfo(Object obj)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
  }
}
