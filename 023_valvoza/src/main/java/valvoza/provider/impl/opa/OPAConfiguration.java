/*
 * Reads OPA connection settings from the persistent properties and checks that they are complete.
 * The endpoint URL is always required, and the instance type decides between dev and non-dev
 * handling. Non-dev instances also need IDCS settings and two stored password credentials. Each
 * getter reads the configuration again on every call.
 */
package valvoza.provider.impl.opa;

import zendatra.common.Report;

import valvoza.auth.security.CredentialStore;
import valvoza.auth.security.credentials.PasswordCredential;
import valvoza.auth.util.IDCSUtil;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;

/**
 * Configuration class for OPA.
 *
 */
public class OPAConfiguration {

  private static final String OPA_URL_CONFIG = "process.connection.provider.endpoint";
  private static final String OPA_WORKFLOWS_FETCH_CONFIG = "process.request.process.fetch.limit";
  private static final String OPA_INSTANCE_TYPE_CONFIG = "process.provider.instance.type";
  private static final String OPA_INSTANCE_TYPE_DEV = "dev";
  private static final String OPA_INSTANCE_TYPE_PROD = "prod";
  private static final int OPA_WORKFLOWS_DEFAULT_FETCH_LIMIT = 100;

  public static int getLimitForFetchOPAWorkflows() {
    // Falls back to 100 when the property is unset.
    return ConfigurationManager.getPersistentPropertiesManager().getInteger(OPA_WORKFLOWS_FETCH_CONFIG, OPA_WORKFLOWS_DEFAULT_FETCH_LIMIT);
  }

  public static String getOPAUrl() {
    String opaUrl = ConfigurationManager.getPersistentPropertiesManager().getString(OPA_URL_CONFIG);
    if (opaUrl != null && !opaUrl.isEmpty()) {
      Report.debug("valvoza", "OPA Instance Url : " + opaUrl, null);
    } else {
      // A missing or empty URL throws error 1006, so callers never receive an empty endpoint.
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_CONFIGURATION_URL_FETCH_ERROR_MSGID, " ", "csPAOPAUrlNotFound");
    }
    return opaUrl;
  }

  public static boolean isOPAInstanceDevType() {
    boolean isDevInstance = false;
    // An unset type defaults to "prod", so only an explicit "dev", in any letter case, selects the
    // dev path; for example "DEV" counts and "development" does not.
    String opaInstanceType = ConfigurationManager.getPersistentPropertiesManager().getString(OPA_INSTANCE_TYPE_CONFIG, OPA_INSTANCE_TYPE_PROD);
    if (opaInstanceType != null && opaInstanceType.equalsIgnoreCase(OPA_INSTANCE_TYPE_DEV)) {
      isDevInstance = true;
    }
    Report.debug("valvoza", "Is Dev Instance ? " + isDevInstance, null);
    return isDevInstance;
  }

  public static void validateConfigurations() {
    OPAConfiguration.getOPAUrl();
    // Only the URL is checked for dev instances; the remaining checks run for every other type.
    if (!OPAConfiguration.isOPAInstanceDevType()) {
      // These two calls run only for their checks; their return values are discarded.
      IDCSUtil.getDefaultResourceScope();
      IDCSUtil.buildIDCSServiceURL();
      // Both credentials are looked up in the "oracle.wsm.security" map under keys taken from
      // configuration. Each needs a non-empty name and a non-null password, or a distinct error
      // names which one is missing.
      PasswordCredential idcsAppCredentials = CredentialStore.getPasswordCredential("oracle.wsm.security", ConfigurationManager.getPersistentPropertiesManager().getString("process.connection.idcs.creds.csf.key"));
      if (idcsAppCredentials.getName() == null || idcsAppCredentials.getName().isEmpty() || idcsAppCredentials.getPassword() == null) {
        throw new ValvoZaServiceException(null, "csPAMissingIDCSAppCredentials");
      }
      PasswordCredential providerAdminCredentials = CredentialStore.getPasswordCredential("oracle.wsm.security", ConfigurationManager.getPersistentPropertiesManager().getString("process.connection.provider.creds.csf.key"));
      if (providerAdminCredentials.getName() == null || providerAdminCredentials.getName().isEmpty() || providerAdminCredentials.getPassword() == null) {
        throw new ValvoZaServiceException(null, "csPAMissingProviderAdminCredentials");
      }
    }
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172619 $";
  }
}
