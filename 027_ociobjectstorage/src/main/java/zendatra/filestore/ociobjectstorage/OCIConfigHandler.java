/*
 * Serves the OCI Object Storage configuration pages: one handler shows the stored settings, one
 * saves submitted settings, and one tests submitted settings by listing buckets. Showing merges
 * the saved OCIObjectStorage_Config table with the OCIObjectStorage_ConfigDefaults table, so names
 * missing from the saved table still appear, and each description is localized for the current
 * service. Saving writes configuration.hda through OCIConfigUtils, then flushes the cached storage
 * client and refreshes the ObjectStorageConfigUpdate subject so the new values take effect at
 * once. Both showing and saving check the workspace and the optional file chunk classes for
 * objects already in OCI, and those objects block a save unless an override is sent.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ClassHelperUtils;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageClientConstructionUtils;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.server.ServiceHandler;
import zendatra.server.SubjectManager;
import zendatra.shared.SharedObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Service Handlers for OCI Object Storage Configuration.
 */
public class OCIConfigHandler extends ServiceHandler
{
  /**
   * Provide the list of OCI storage rule configuration parameters.
   */
  public void readOCIConfigParameters() throws ServiceException, DataException
  {
    DataResultSet objectStorageDefaultConfigRS =
        SharedObjects.getTable("OCIObjectStorage_ConfigDefaults");

    // objectStorageConfigRS contains all existing stored values for configuration parameters.
    DataResultSet objectStorageConfigRS = OCIConfigUtils.loadConfigurationResultSet("OCIObjectStorage_Config", true);
    // construct another resultset with localized descriptions for the UI.
    DataResultSet localizedConfigRS = new DataResultSet(new String[]{"Name", "Value", "Description"});

    // Saved rows are collected first, so for the same name a saved value wins over a default.
    objectStorageConfigRS.first();
    while (objectStorageConfigRS.isRowPresent())
    {
      String description = objectStorageConfigRS.getStringValueByName("Description");
      // The stored description is used as a message key and localized for the requesting user's
      // locale.
      String localizedDesc = LocaleResources.localizeMessage(LocaleUtils.encodeMessage(description, null), m_service);
      List row = localizedConfigRS.createEmptyRowAsList();
      row.set(0, objectStorageConfigRS.getStringValueByName("Name"));
      row.set(1, objectStorageConfigRS.getStringValueByName("Value"));
      row.set(2, localizedDesc);
      localizedConfigRS.addRowWithList(row);

      objectStorageConfigRS.next();
    }

    // If some configuration parameters changed in code, then we may have a new
    // parameter that is not there in objectStorageConfigRS.
    // We will populate this missed value from the default config resultset.
    objectStorageDefaultConfigRS.first();
    while (objectStorageDefaultConfigRS.isRowPresent())
    {
      String name = objectStorageDefaultConfigRS.getStringValueByName("Name");
      // A null result means the saved configuration lacks this name, so the default row is
      // appended with its default value.
      List existingRow = localizedConfigRS.findRow(0, name, 0 , 2);
      // We found a parameter that do not exist.
      if (existingRow == null)
      {
        String description = objectStorageDefaultConfigRS.getStringValueByName("Description");
        String localizedDesc = LocaleResources.localizeMessage(LocaleUtils.encodeMessage(description, null), m_service);
        List row = localizedConfigRS.createEmptyRowAsList();
        row.set(0, name);
        row.set(1, objectStorageDefaultConfigRS.getStringValueByName("Value"));
        row.set(2, localizedDesc);
        localizedConfigRS.addRowWithList(row);
      }
      objectStorageDefaultConfigRS.next();
    }

    m_binder.addResultSet("ConfigurationParameters", localizedConfigRS);
    // OCIDocsPresent tells the page that objects already live in OCI, which is the case where a
    // save needs an override.
    if (hasDocsOnOCIStorage() || hasTempObjectOnOCIStorage())
      m_binder.putLocal("OCIDocsPresent", "True");

    DataResultSet storageRulesConfigRS =
        SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
    // If no rules table is shared, an empty table with the expected columns is sent, so the page
    // still receives a result set.
    if (storageRulesConfigRS == null)
      storageRulesConfigRS = new DataResultSet(
          ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS);
    ResultSetUtils.sortResultSet(storageRulesConfigRS,
        new String[] { "StorageRule" });
    m_binder.addResultSet(
        "OCIObjectStorage_StorageRulesConfiguration", storageRulesConfigRS);
  }

  /**
   * Update the OCI storage rule configuration parameters.
   */
  public void updateOCIConfigParameters() throws ServiceException, DataException
  {
    // If there are OCI Objects/Files on the system, do not permit modifying the OCI Object Storage config
    // unless the user overrides the config.
    if(hasDocsOnOCIStorage() || hasTempObjectOnOCIStorage())
    {
      // Only the exact lowercase text true counts as an override.
      boolean isOverride = "true".equals(m_binder.getLocal("OverrideConfig"));

      // Redirect with a failure message unless the ignore redirect flag is set.
      if(!isOverride)
      {
        String ignoreRedirect = m_binder.getLocal("IgnoreRedirect");
        // When IgnoreRedirect is true the method does not stop here, so the save goes ahead even
        // without an override.
        if (!Boolean.parseBoolean(ignoreRedirect))
        {
          String url = "<$HttpCgiPath$>?IdcService=OCI_GET_CONFIG_PARAMETERS"
              + "&FailureStatusMessage=wwOCIConfigParametersUpdateFailure";
          // The redirect carries a failure status, and nothing is saved.
          m_binder.putLocal("RedirectUrl", url);
          return;
        }
      }
    }
    // The defaults table decides which names are read from the binder, so a submitted field that
    // has no default row is ignored.
    DataResultSet objectStorageConfigRS =
        SharedObjects.getTable("OCIObjectStorage_ConfigDefaults");

    // The do-while reads the first row before it tests next(), so the defaults table must hold at
    // least one row.
    objectStorageConfigRS.first();
    String keyArray[] = { "Name", "Value", "Description" };
    DataResultSet binderData = new DataResultSet(keyArray);
    do
    {
      String name = objectStorageConfigRS.getStringValueByName("Name");
      String description = objectStorageConfigRS.getStringValueByName("Description");
      // Only fields present in the binder are kept; a name absent from the form keeps its default
      // value after the merge.
      String value = m_binder.getLocal(name);
      if (value != null)
      {
        Vector row = binderData.createEmptyRow();
        row.set(0, name);
        row.set(1, value);
        row.set(2, description);
        binderData.addRowWithList(row);
      }
    } while (objectStorageConfigRS.next());

    // Merge the submitted values into the default configuration.
    objectStorageConfigRS.mergeFields(binderData);
    // The rows come from the defaults table with the submitted values laid over them by Name, so a
    // previously saved value that is not resubmitted is written back as its default.
    objectStorageConfigRS.merge("Name", binderData, false);

    // Caching is on, so SharedObjects also holds the new table under OCIObjectStorage_Config.
    OCIConfigUtils.persistConfigurationResultSet("OCIObjectStorage_Config", objectStorageConfigRS,
        true);
    // This runs after the write, so an exception here leaves the new file in place and skips the
    // client flush and the refresh below.
    ObjectStorageUtils.validateTempBucketConfiguration();

    // We need to flush the cached client so the new configuration parameters can take effect right
    // away.
    ObjectStorageClientProvider.flushClientFromCache();

    // Notify the subscribers of ObjectStorageConfigUpdate that the configuration changed.
    SubjectManager.forceRefresh("ObjectStorageConfigUpdate");

    // The bucket names come from the submitted binder, not from the merged table.
    try {
      // Create a bucket if we need to
      ObjectStorageUtils.createBucketIfMissing(m_binder.getLocal(
          "OCIObjectStorageDefaultBucket"));
      ObjectStorageUtils.createBucketIfMissing(m_binder.getLocal(
          "OCIObjectStorageTempObjectDefaultBucket"));
    }
    catch (Exception e)
    {
      // A failure here is reported but does not fail the update.
      Report.error("ociobjectstorage",
          "Failed to create buckets during OCI Object Storage configuration", e);
    }

    // On success the page returns to the configuration view with a success status unless
    // IgnoreRedirect is true.
    String ignoreRedirect = m_binder.getLocal("IgnoreRedirect");
    if (!Boolean.parseBoolean(ignoreRedirect))
    {
      String url = "<$HttpCgiPath$>?IdcService=OCI_GET_CONFIG_PARAMETERS"
          + "&StatusMessage=wwOCIConfigParametersUpdateSuccess";
      m_binder.putLocal("RedirectUrl", url);
    }
  }

  /**
   * Validate the configuration parameters supplied in the DataBinder by listing the buckets
   * reachable with them, and return the success or failure message of that test.
   */
  public void testOCIConfigParameters() throws ServiceException, DataException
  {
    // Nothing happens unless TestConfig is exactly true.
    boolean isTest = "true".equals(m_binder.getLocal("TestConfig"));
    if (isTest)
    {
      String returnMessage = testOCIConfigParams();
      m_binder.putLocal("TestSuccessMessage", returnMessage);
      // OCIDocsTest is passed back as OCIDocsPresent, because the test path does not query the
      // workspace itself.
      boolean ociDocsPresent = "true".equals(m_binder.getLocal("OCIDocsTest"));
      if (ociDocsPresent)
        m_binder.putLocal("OCIDocsPresent", "True");
    }
  }

  /**
   * Test method for OCI Object Storage configuration parameters
   * Fetches the list of buckets reachable with the supplied parameters
   */
  private String testOCIConfigParams()
  {
    String ociRegionName = null;
    String compartmentOcid = null;
    String userOcid = null;
    String publicKeyFingerprint = null;
    String tenancyOcid = null;
    String privateKeyFilePath = null;

    List<String> bucketList = new ArrayList<>();

    // Unlike saving, only submitted values are collected here; nothing is merged with the saved or
    // default configuration.
    DataResultSet soConf = SharedObjects.getTable("OCIObjectStorage_ConfigDefaults");
    soConf.first();
    String keyArray[] = {"Name", "Value", "Description"};
    DataResultSet configRset = new DataResultSet(keyArray);
    do
    {
      String name = soConf.getStringValueByName("Name");
      String value = m_binder.getLocal(name);
      String description = soConf.getStringValueByName("Description");
      String localizedDesc = LocaleResources.localizeMessage(LocaleUtils.encodeMessage(description, null), m_service);
      if (value != null)
      {
        Vector row = configRset.createEmptyRow();
        row.set(0, name);
        row.set(1, value);
        row.set(2, localizedDesc);
        configRset.addRowWithList(row);
      }
    } while (soConf.next());

    // The tested values go back under the same result set name that readOCIConfigParameters uses,
    // so the form can show what was tried.
    m_binder.addResultSet("ConfigurationParameters", configRset);

    try
    {
      ObjectStorageClientConstructionUtils.ObjectStorageWiringMap wiringMap = new ObjectStorageClientConstructionUtils.ObjectStorageWiringMap();

      // If a parameter is missing from the form, the lookup fails, and the outer catch returns
      // that exception's message as the test result.
      Vector<String> regionNamemap = configRset.findRow(0, "OCIObjectStorageRegionName");
      ociRegionName = regionNamemap.get(1);
      if (ociRegionName != null)
      {
        wiringMap.setRegionName(ociRegionName);
      }

      Vector<String> tenancyOcidmap = configRset.findRow(0, "OCIObjectStorageTenancyOCID");
      tenancyOcid = tenancyOcidmap.get(1);
      if (tenancyOcid != null)
      {
        wiringMap.setTenancyOCID(tenancyOcid);
      }

      Vector<String> compartmentOcidmap = configRset.findRow(0, "OCIObjectStorageCompartmentOCID");
      compartmentOcid = compartmentOcidmap.get(1);
      if (compartmentOcid != null)
      {
        wiringMap.setCompartmentOCID(compartmentOcid);
      }

      Vector<String> userOcidmap = configRset.findRow(0, "OCIObjectStorageUserOCID");
      userOcid = userOcidmap.get(1);
      if (userOcid != null)
      {
        wiringMap.setUserOCID(userOcid);
      }

      Vector<String> publicKeyFPMap = configRset.findRow(0, "OCIObjectStoragePublicKeyFP");
      publicKeyFingerprint = publicKeyFPMap.get(1);
      if (publicKeyFingerprint != null)
      {
        wiringMap.setPublicKeyFingerprint(publicKeyFingerprint);
      }

      Vector<String> privateKeyFilePathMap = configRset.findRow(0, "OCIObjectStoragePrivateKeyPath");
      privateKeyFilePath = privateKeyFilePathMap.get(1);
      if (privateKeyFilePath != null)
      {
        wiringMap.setPrivateKeyPath(privateKeyFilePath);
      }

      // The client is requested with the wiring map built from the submitted values above.
      ObjectStorageClientImpl client =
          (ObjectStorageClientImpl) ObjectStorageClientProvider.getClient("ForTestingOnly", false, wiringMap);
      try
      {
        // Any bucket list, including an empty one, counts as success.
        bucketList = ObjectStorageGenericUtilities.listBuckets(client.getSession(), client.getConfig(),
          client.getConfig().getRetryStrategyHeadGet(), 5);
      }
      catch (ObjectStorageException e)
      {
        // A storage error returns its own message to the page, and its detailed form goes only to
        // the trace.
        String failureMsg = e.getMessage();
        Report.trace("ociobjectstorage", e.toStringForLocalTracing(false), null);
        return failureMsg;
      }
    }
    catch (Exception e)
    {
      // Traced rather than reported as an error, since failures are expected while testing.
      Report.trace("ociobjectstorage", "OCI Storage Client test failed", e);
      // Other failures are only traced, and their message becomes the test result.
      return e.getMessage();
    }

    // The bucket names fill the csOCITestSuccess message, for example [docs, temp].
    String successMsg = LocaleUtils.encodeMessage("csOCITestSuccess", null, bucketList.toString());
    return LocaleResources.localizeMessage(successMsg, m_service);
  }

  /**
   * Return true if there are documents on OCI Store.
   */
  private boolean hasDocsOnOCIStorage() throws DataException
  {
    // Any returned row means at least one document is stored in OCI.
    ResultSet rsHasDocOnOCI = m_workspace.createResultSet("QHasDocsOnOCIStorage", null);
    return rsHasDocOnOCI != null && rsHasDocOnOCI.isRowPresent();
  }

  /**
   * Return true if there are temp objects on OCI Store.
   */
  private boolean hasTempObjectOnOCIStorage() throws ServiceException
  {
    try
    {
      String fileChunkUtilsClassName = "zendatra.filechunk.FileChunkUtils";
      // The class is loaded by name so this module still works without the file chunk classes; in
      // that case temp objects count as none.
      Class fileChunkUtilsClass = Class.forName(fileChunkUtilsClassName);
      // The static method's result is cast to Boolean and unboxed for the return.
      return (Boolean)ClassHelperUtils.executeStaticMethodConvertToStandardExceptions(fileChunkUtilsClass, "hasFileChunkOnOCIStorage", new Object[0]);
    }
    catch (ClassNotFoundException e)
    {
      if (SystemUtils.m_verbose)
        Report.trace("ociobjectstorage", "FileChunks not in classpath - ClassNotFoundException", e);
      return false;
    }
  }

  public static Object idcVersionInfo(Object m)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 174460 $";
  }
}
