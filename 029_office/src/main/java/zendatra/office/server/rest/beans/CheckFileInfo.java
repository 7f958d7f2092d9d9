/*
 * Defines the JSON body returned for a file-info request. Each field is bound to an exact
 * PascalCase JSON key through @JsonProperty. Jackson omits the string fields while they are null,
 * but it always writes the int and boolean fields. A caller fills an instance through its setters
 * or public fields and hands it to Jackson. toString gives a flat text dump of the same state for
 * tracing.
 */
package zendatra.office.server.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL only affects reference-typed fields. The int and boolean fields can never be null, so
 * they are always serialized. When a caller never sets one, it goes out as 0 or false rather than
 * being left out.
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class CheckFileInfo
{
  /**
   * The JSON key comes from this annotation, not from the Java field name, and it is
   * case-sensitive. Jackson links this field with getBaseFileName/setBaseFileName as one property,
   * so the key is written once. The same pairing holds for every field and accessor below.
   */
  @JsonProperty("BaseFileName")
  public String baseFileName;
  
  @JsonProperty("OwnerId")
  public String ownerId;
  
  @JsonProperty("UserId")
  public String userId;
  
  
  /**
   * The range is limited to int, so a length held as a long must be narrowed before it is stored
   * here. If it is never set, the JSON carries "Size":0.
   */
  @JsonProperty("Size")
  public int size;
  
  
  @JsonProperty("Version")
  public String version;
  
  
  /**
   * The boolean capability and permission flags from here down default to false. A flag the caller
   * does not set explicitly is therefore reported as false, not omitted.
   */
  @JsonProperty("SupportsExtendedLockLength")
  public boolean supportsExtendedLockLength;
  
  
  @JsonProperty("SupportsLocks")
  public boolean supportsLocks;
  
  
  @JsonProperty("SupportsUpdate")
  public boolean supportsUpdate;
  
  
  @JsonProperty("UserCanWrite")
  public boolean userCanWrite;
  
  
  /**
   * The key and the field both use the negative form. true means the relative-write action is
   * refused, so keep the sign as it is when wiring this from a positive permission check.
   */
  @JsonProperty("UserCanNotWriteRelative")
  public boolean userCanNotWriteRelative;
  
  
  @JsonProperty("LicenseCheckForEditIsEnabled")
  public boolean licenseCheckForEditIsEnabled;
  
  
  /**
   * From here the URL and display strings stay out of the JSON until a caller assigns a non-null
   * value. An empty string is not null, so an empty string is still written.
   */
  @JsonProperty("UserFriendlyName")
  public String userFriendlyName;
  
  @JsonProperty("DownloadUrl")
  public String downloadUrl;
  
  @JsonProperty("FileSharingUrl")
  public String fileSharingUrl;
  
  @JsonProperty("FileUrl")
  public String fileUrl;
  
  @JsonProperty("FileVersionUrl")
  public String fileVersionUrl;
  
  @JsonProperty("HostEditUrl")
  public String hostEditUrl;
  
  @JsonProperty("HostEmbeddedViewUrl")
  public String hostEmbeddedViewUrl;
  
  @JsonProperty("HostViewUrl")
  public String hostViewUrl;
  
  @JsonProperty("CloseUrl")
  public String closeUrl;
  
  @JsonProperty("SignoutUrl")
  public String signoutUrl;
  
  
  /**
   * Like the other booleans, the two post-message flags are written as false when unset.
   * postMessageOrigin, in contrast, is omitted while it is null.
   */
  @JsonProperty("FileSharingPostMessage")
  public boolean fileSharingPostMessage;
  
  
  @JsonProperty("EditModePostMessage")
  public boolean editModePostMessage;
  
  @JsonProperty("PostMessageOrigin")
  public String postMessageOrigin;
  
  @JsonProperty("BreadcrumbBrandName")
  public String breadcrumbBrandName;
  
  @JsonProperty("BreadcrumbBrandUrl")
  public String breadcrumbBrandUrl;
  
  @JsonProperty("BreadcrumbDocName")
  public String breadcrumbDocName;
  
  @JsonProperty("BreadcrumbFolderName")
  public String breadcrumbFolderName;
  
  @JsonProperty("BreadcrumbFolderUrl")
  public String breadcrumbFolderUrl;
  
  @JsonProperty("FileExtension")
  public String fileExtension;
  
  /**
   * When unset, this is emitted as 0, not dropped, because it is a primitive int.
   */
  @JsonProperty("FileNameMaxLength")
  public int fileNameMaxLength;
  
  @JsonProperty("DisablePrint")
  public boolean disablePrint;

  /**
   * Jackson needs a no-argument constructor to build an instance when reading JSON back in. Every
   * field starts at null, 0 or false.
   */
  public CheckFileInfo()
  {
    // Default constructor
  }
  
  /**
   * The getters and setters only read and write the public fields. Assigning a field directly and
   * calling its setter have the same effect on the serialized output.
   */
  public String getBaseFileName()
  {
    return baseFileName;
  }

  public void setBaseFileName(String baseFileName)
  {
    this.baseFileName = baseFileName;
  }

  public String getOwnerId()
  {
    return ownerId;
  }

  public void setOwnerId(String ownerId)
  {
    this.ownerId = ownerId;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * Boolean accessors use the "is" prefix. Jackson takes the property name from the text after
   * "is", for example isSupportsLocks becomes supportsLocks. That name matches the field, so the
   * annotated key applies to both.
   */
  public boolean isSupportsExtendedLockLength()
  {
    return supportsExtendedLockLength;
  }

  public void setSupportsExtendedLockLength(boolean supportsExtendedLockLength)
  {
    this.supportsExtendedLockLength = supportsExtendedLockLength;
  }

  public boolean isSupportsLocks()
  {
    return supportsLocks;
  }

  public void setSupportsLocks(boolean supportsLocks)
  {
    this.supportsLocks = supportsLocks;
  }

  public boolean isSupportsUpdate()
  {
    return supportsUpdate;
  }

  public void setSupportsUpdate(boolean supportsUpdate)
  {
    this.supportsUpdate = supportsUpdate;
  }

  public boolean isUserCanWrite()
  {
    return userCanWrite;
  }

  public void setUserCanWrite(boolean userCanWrite)
  {
    this.userCanWrite = userCanWrite;
  }

  public boolean isUserCanNotWriteRelative()
  {
    return userCanNotWriteRelative;
  }

  public void setUserCanNotWriteRelative(boolean userCanNotWriteRelative)
  {
    this.userCanNotWriteRelative = userCanNotWriteRelative;
  }

  public boolean isLicenseCheckForEditIsEnabled()
  {
    return licenseCheckForEditIsEnabled;
  }

  public void setLicenseCheckForEditIsEnabled(boolean licenseCheckForEditIsEnabled)
  {
    this.licenseCheckForEditIsEnabled = licenseCheckForEditIsEnabled;
  }

  public String getUserFriendlyName()
  {
    return userFriendlyName;
  }

  public void setUserFriendlyName(String userFriendlyName)
  {
    this.userFriendlyName = userFriendlyName;
  }

  public String getDownloadUrl()
  {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }

  public String getFileSharingUrl()
  {
    return fileSharingUrl;
  }

  public void setFileSharingUrl(String fileSharingUrl)
  {
    this.fileSharingUrl = fileSharingUrl;
  }

  public String getFileUrl()
  {
    return fileUrl;
  }

  public void setFileUrl(String fileUrl)
  {
    this.fileUrl = fileUrl;
  }

  public String getFileVersionUrl()
  {
    return fileVersionUrl;
  }

  public void setFileVersionUrl(String fileVersionUrl)
  {
    this.fileVersionUrl = fileVersionUrl;
  }

  public String getHostEditUrl()
  {
    return hostEditUrl;
  }

  public void setHostEditUrl(String hostEditUrl)
  {
    this.hostEditUrl = hostEditUrl;
  }

  public String getHostEmbeddedViewUrl()
  {
    return hostEmbeddedViewUrl;
  }

  public void setHostEmbeddedViewUrl(String hostEmbeddedViewUrl)
  {
    this.hostEmbeddedViewUrl = hostEmbeddedViewUrl;
  }

  public String getHostViewUrl()
  {
    return hostViewUrl;
  }

  public void setHostViewUrl(String hostViewUrl)
  {
    this.hostViewUrl = hostViewUrl;
  }

  public String getCloseUrl()
  {
    return closeUrl;
  }

  public void setCloseUrl(String closeUrl)
  {
    this.closeUrl = closeUrl;
  }

  public String getSignoutUrl()
  {
    return signoutUrl;
  }

  public void setSignoutUrl(String signoutUrl)
  {
    this.signoutUrl = signoutUrl;
  }

  public boolean isFileSharingPostMessage()
  {
    return fileSharingPostMessage;
  }

  public void setFileSharingPostMessage(boolean fileSharingPostMessage)
  {
    this.fileSharingPostMessage = fileSharingPostMessage;
  }

  public boolean isEditModePostMessage()
  {
    return editModePostMessage;
  }

  public void setEditModePostMessage(boolean editModePostMessage)
  {
    this.editModePostMessage = editModePostMessage;
  }

  public String getPostMessageOrigin()
  {
    return postMessageOrigin;
  }

  public void setPostMessageOrigin(String postMessageOrigin)
  {
    this.postMessageOrigin = postMessageOrigin;
  }

  public String getBreadcrumbBrandName()
  {
    return breadcrumbBrandName;
  }

  public void setBreadcrumbBrandName(String breadcrumbBrandName)
  {
    this.breadcrumbBrandName = breadcrumbBrandName;
  }

  public String getBreadcrumbBrandUrl()
  {
    return breadcrumbBrandUrl;
  }

  public void setBreadcrumbBrandUrl(String breadcrumbBrandUrl)
  {
    this.breadcrumbBrandUrl = breadcrumbBrandUrl;
  }

  public String getBreadcrumbDocName()
  {
    return breadcrumbDocName;
  }

  public void setBreadcrumbDocName(String breadcrumbDocName)
  {
    this.breadcrumbDocName = breadcrumbDocName;
  }

  public String getBreadcrumbFolderName()
  {
    return breadcrumbFolderName;
  }

  public void setBreadcrumbFolderName(String breadcrumbFolderName)
  {
    this.breadcrumbFolderName = breadcrumbFolderName;
  }

  public String getBreadcrumbFolderUrl()
  {
    return breadcrumbFolderUrl;
  }

  public void setBreadcrumbFolderUrl(String breadcrumbFolderUrl)
  {
    this.breadcrumbFolderUrl = breadcrumbFolderUrl;
  }

  public String getFileExtension()
  {
    return fileExtension;
  }

  public void setFileExtension(String fileExtension)
  {
    this.fileExtension = fileExtension;
  }

  public int getFileNameMaxLength()
  {
    return fileNameMaxLength;
  }

  public void setFileNameMaxLength(int fileNameMaxLength)
  {
    this.fileNameMaxLength = fileNameMaxLength;
  }

  public boolean isDisablePrint()
  {
    return disablePrint;
  }

  public void setDisablePrint(boolean disablePrint)
  {
    this.disablePrint = disablePrint;
  }

  @Override
  public String toString()
  {
    // Unlike the JSON output, this prints every field, null ones included, as "name=null". It uses
    // Java field names rather than the JSON keys, so it is meant for logs and not for the response
    // body.
    return "CheckFileInfo [baseFileName=" + baseFileName + ", ownerId=" + ownerId + ", userId=" + userId
        + ", size=" + size + ", version=" + version + ", supportsExtendedLockLength="
        + supportsExtendedLockLength + ", supportsLocks=" + supportsLocks + ", supportsUpdate="
        + supportsUpdate + ", userCanWrite=" + userCanWrite + ", userCanNotWriteRelative="
        + userCanNotWriteRelative + ", licenseCheckForEditIsEnabled=" + licenseCheckForEditIsEnabled
        + ", userFriendlyName=" + userFriendlyName + ", downloadUrl=" + downloadUrl + ", fileSharingUrl="
        + fileSharingUrl + ", fileUrl=" + fileUrl + ", fileVersionUrl=" + fileVersionUrl + ", hostEditUrl="
        + hostEditUrl + ", hostEmbeddedViewUrl=" + hostEmbeddedViewUrl + ", hostViewUrl=" + hostViewUrl
        + ", closeUrl=" + closeUrl + ", signoutUrl=" + signoutUrl + ", fileSharingPostMessage="
        + fileSharingPostMessage + ", editModePostMessage=" + editModePostMessage + ", postMessageOrigin="
        + postMessageOrigin + ", breadcrumbBrandName=" + breadcrumbBrandName + ", breadcrumbBrandUrl="
        + breadcrumbBrandUrl + ", breadcrumbDocName=" + breadcrumbDocName + ", breadcrumbFolderName="
        + breadcrumbFolderName + ", breadcrumbFolderUrl=" + breadcrumbFolderUrl + ", fileExtension="
        + fileExtension + ", fileNameMaxLength=" + fileNameMaxLength + ", disablePrint=" + disablePrint + "]";
  }
  
  
  /**
   * @return the idc revision info
   */
  public static Object idcVersionInfo(Object context)
  {
    // Always returns the same constant string and ignores the context argument.
    return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
  }

}
