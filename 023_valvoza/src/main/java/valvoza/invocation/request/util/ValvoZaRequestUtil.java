/*
 * Prepares the administrative credentials needed before Process Automation requests are sent,
 * choosing the scheme from the configured provider type. ensureAdminCredentials reads the provider
 * type through getProviderTypeFromConfig; only the OPA provider leads to credential generation,
 * and any other type returns with nothing done. For OPA, a development-type instance gets
 * basic-auth credentials and every other instance gets bearer-token credentials. A missing or
 * empty provider property stops the call with an exception before any credentials are made.
 */
package valvoza.invocation.request.util;

import zendatra.common.Report;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.enums.ValvoZaProviderType;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.impl.opa.OPAConfiguration;
import valvoza.provider.util.AuthenticationUtil;

/**
 * The Class ValvoZaRequestUtil. This class provides utility methods for preparing
 * administrative credentials for Process Automation requests.
 */
public class ValvoZaRequestUtil {

    /**
     * Generate Admin credentials to invoke pa requests
     *
     * @throws ValvoZaServiceException
     *             the process Automation service exception
     */
    public static void ensureAdminCredentials() throws ValvoZaServiceException {
        // Resolving the provider type comes first, so a missing configuration fails here before
        // any credentials are generated.
        ValvoZaProviderType providerType = getProviderTypeFromConfig();
        if (providerType.equals(ValvoZaProviderType.OPA)) {
            // The instance kind comes from OPAConfiguration, so one call picks between basic auth
            // for development instances and a bearer token for all others.
            if (OPAConfiguration.isOPAInstanceDevType()) {
                AuthenticationUtil.generateBasicAuthCredsForOPADev();
            } else {
                AuthenticationUtil.generateBearerTokenCreds();
            }
        }
    }

    /**
     * Gets the provider type from configured properties. Throws exception if property is not set or is empty
     *
     * @return Process Automation Provider Type
     */
    private static ValvoZaProviderType getProviderTypeFromConfig() {

        // The value comes from the persistent properties, so it survives restarts and is read
        // again on every call.
        String providerType = ConfigurationManager.getPersistentPropertiesManager().getString("process.provider.type");
        if (providerType != null && !providerType.isEmpty()) {
            // The name is lower-cased before the lookup, so "OPA" and "opa" in the configuration
            // resolve alike.
            ValvoZaProviderType provider = ValvoZaProviderType
                    .fromProviderName(providerType.toLowerCase());
            Report.debug("valvoza", "Provider Type : " + provider, null);
            return provider;
        } else {
            // The exception is thrown here without a throws clause on this method, so
            // ValvoZaServiceException is unchecked and reaches the caller of
            // ensureAdminCredentials directly.
            throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROVIDER_NOT_FOUND_ERROR_MSGID, " ", "csPAProviderNotFound", new Object[0]);
        }
    }


    /**
     * Idc version info.
     *
     * @param obj
     *            the obj
     * @return the object
     */
    public static Object idcVersionInfo(final Object obj) {
        // The argument is ignored and the same fixed release string is always returned.
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }

}
