/*
 * Names the X-WOPI HTTP headers and the X-WOPI-Override operation values that the WOPI handlers
 * work with, along with the formatted true and false strings and the name of the wopi section.
 */
package zendatra.office.server.wopi;

/**
 * WOPIConstants is used to define WOPI related Constants
 * 
 */

public class WOPIConstants
{

  /**
   * The header names keep the protocol's mixed-case spelling; the HTTP_WOPI_OVERRIDE values below
   * are the operation names carried in this header.
   */
  public static final String HTTP_HEADER_XWOPIOverride = "X-WOPI-Override";
  public static final String HTTP_HEADER_XWOPILock = "X-WOPI-Lock";
  public static final String HTTP_HEADER_XWOPIOldLock = "X-WOPI-OldLock";
  public static final String HTTP_HEADER_XWOPI_REQUESTED_NAME = "X-WOPI-RequestedName";
  public static final String HTTP_HEADER_XWOPIProof = "X-WOPI-Proof";
  public static final String HTTP_HEADER_XWOPIProofOld = "X-WOPI-ProofOld";
  public static final String HTTP_HEADER_XWOPITimeStmap = "X-WOPI-TimeStamp";
  public static final String HTTP_HEADER_XWOPIMaxExpectedSize = "X-WOPI-MaxExpectedSize";
  public static final String HTTP_HEADER_XWOPILockFailureReason = "X-WOPI-LockFailureReason";
  public static final String HTTP_HEADER_XWOPIItemVersion = "X-WOPI-ItemVersion";
  public static final String HTTP_HEADER_XWOPI_INVALID_FILE_NAME_ERROR =
    "X-WOPI-InvalidFileNameError";

  // LOCK
  public static final String HTTP_WOPI_OVERRIDE_LOCK = "LOCK";
  
  // UNLOCK
  public static final String HTTP_WOPI_OVERRIDE_UNLOCK = "UNLOCK";

  //REFRESH_LOCK - Refresh the lock.
  public static final String HTTP_WOPI_OVERRIDE_REFRESH_LOCK = "REFRESH_LOCK";
    
  //RENAME_FILE - Change the name of the file.
  public static final String HTTP_WOPI_OVERRIDE_RENAME_FILE = "RENAME_FILE";
  
  // PUT_RELATIVE
  public static final String HTTP_WOPI_OVERRIDE_PUT_RELATIVE = "PUT_RELATIVE";
  
  // GET_LOCK
  public static final String HTTP_WOPI_OVERRIDE_GET_LOCK = "GET_LOCK";
  
  /**
   * These values are computed through WOPIUtils during class initialization, so loading
   * WOPIConstants also loads WOPIUtils, and a failure there prevents this class from initializing.
   */
  public static final String BOOLEAN_TRUE = 
    WOPIUtils.getFormattedNumberOrBooleanString("true");
  public static final String BOOLEAN_FALSE =
    WOPIUtils.getFormattedNumberOrBooleanString("false");
  public static final String WOPI_SECTION = "wopi";
    
  /**
   * Returns version information about this file.
   *  
   * @param obj ignored parameter
   */
  public static Object idcVersionInfo(Object obj)
  {
    // The revision string is a fixed literal and obj is never read.
    return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
  }

}
