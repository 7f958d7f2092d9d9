/*
 * Chooses the provider implementation from the persistent configuration: getInstance reads the
 * provider type name and returns the matching shared instance.
 */
package valvoza.provider;

import zendatra.common.Report;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.enums.ValvoZaProviderType;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.impl.opa.OPAProvider;

/**
 * Creates an instance of the provider based on the configurations.
 *
 */
public class ValvoZaProviderFactory {

  private static final String PROVIDER_TYPE_CONFIG = "process.provider.type";

  public static ValvoZaProvider getInstance() {
    ValvoZaProvider returnProvider = null;
    ValvoZaProviderType providerType = getProviderTypeFromConfig();
    // Only the OPA type has a case, and it returns the shared OPAProvider, so every call yields
    // the same object.
    switch (providerType) {
      case OPA:
        returnProvider = OPAProvider.getInstance();
        break;
    }
    return returnProvider;
  }

  private static ValvoZaProviderType getProviderTypeFromConfig() {
    String providerType = ConfigurationManager.getPersistentPropertiesManager().getString(PROVIDER_TYPE_CONFIG);
    ValvoZaProviderType provider;
    // A missing or empty setting throws error 1001 before any lookup; a present one is lower-cased
    // first, so "OPA" and "opa" reach fromProviderName as the same string.
    if (providerType != null && !providerType.isEmpty()) {
      provider = ValvoZaProviderType.fromProviderName(providerType.toLowerCase());
    } else {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROVIDER_NOT_FOUND_ERROR_MSGID, " ", "csPAProviderNotFound");
    }
    Report.debug("valvoza", "Provider Type : " + provider, null);
    return provider;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
  }
}
