/*
 * Builds the tagging connection settings from the configuration rows in the TAGGING group. The
 * user name and password come from the credential store through readCredentials, and isValidConfig
 * decides whether the result is usable. readConfig never fails outright and may return a partly
 * filled object, so isValidConfig is the check that catches missing pieces.
 */
package com.oracle.smartcontent.config;

import com.oracle.smartcontent.client.ATPOMLConfig;

import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

public class ATPOMLConfigManager {

	/**
	 * Validates ATP configuration
	 */
	public static boolean isValidConfig(ATPOMLConfig atpConfig) {
		// Every text field must be non-blank after trimming, and every numeric limit must be
		// strictly positive. For example, a probability cutoff of 0.0 or an empty supported-format
		// list rejects the whole configuration. Timeouts and excluded tags are not checked.
		if (null != atpConfig && atpConfig.getUrl() != null && atpConfig.getUrl().trim().length() > 0
				&& atpConfig.getTenancy() != null && atpConfig.getTenancy().trim().length() > 0
				&& atpConfig.getDbName() != null && atpConfig.getDbName().trim().length() > 0
				&& atpConfig.getUserName() != null && atpConfig.getUserName().trim().length() > 0
				&& atpConfig.getPassword() != null && atpConfig.getPassword().trim().length() > 0
				&& atpConfig.getMaxNumberOfTags() > 0 && atpConfig.getSupportedFormats() != null
				&& atpConfig.getSupportedFormats().size() > 0 && atpConfig.getMaxFileSizeInMB() > 0
				&& atpConfig.getProbabilityCutoff() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads ATP configuration
	 */
	public static ATPOMLConfig readConfig(Workspace m_workspace) {
		ATPOMLConfig atpConfig = new ATPOMLConfig();
		// Any failure, including a NumberFormatException from a non-numeric limit, is only logged.
		// The caller then gets the fields set before the failing row, and the rest stay unset.
		try {

			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dConfigGroup", "TAGGING");
			ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				// Rows are matched by dConfigName, and unknown names are ignored. A name that
				// appears twice ends with the later row's value, because each match overwrites the
				// field.
				while (rset.isRowPresent()) {
					String name = rset.getStringValueByName("dConfigName");
					String value = rset.getStringValueByName("dConfigValue");
					if ("DataBaseURL".equals(name)) {
						atpConfig.setUrl(value);
					}
					if ("DataBaseTenancy".equals(name)) {
						atpConfig.setTenancy(value);
					}
					if ("DataBaseName".equals(name)) {
						atpConfig.setDbName(value);
					}
					if ("DataBaseCredentialKey".equals(name)) {
						// This row's value is a credential-store key, not the password itself. If
						// no password credential is found under it, user name and password stay
						// unset and isValidConfig rejects the result.
						PasswordCredential pcreds = readCredentials(value);
						if (null != pcreds) {
							atpConfig.setUserName(pcreds.getName());
							atpConfig.setPassword(new String(pcreds.getPassword()));
						}
					}
					if ("MaxNumberOfTags".equals(name)) {
						atpConfig.setMaxNumberOfTags(Integer.parseInt(value));
					}
					if ("SupportedFileFormatesForTagging".equals(name)) {
						atpConfig.setSupportedFormats(StringUtils.makeListFromSequenceSimple(value));
					}
					if ("MaxFileSizeForTagging".equals(name)) {
						atpConfig.setMaxFileSizeInMB(Integer.parseInt(value));
					}
					if ("ProbabilityCutoffForTagging".equals(name)) {
						atpConfig.setProbabilityCutoff(Double.parseDouble(value));
					}
					if ("ConnectionTimeout".equals(name)) {
						atpConfig.setConnectionTimeout(Integer.parseInt(value));
					}
					if ("RequestTimeout".equals(name)) {
						atpConfig.setRequestTimeout(Integer.parseInt(value));
					}
					if ("TagsToExclude".equals(name)) {
						if (null != value && value.trim().length() > 0) {
							// Excluded tags are lower-cased before splitting, so the stored list
							// holds only lower-case entries.
							atpConfig.setTagsToExclude(StringUtils.makeListFromSequenceSimple(value.toLowerCase()));
						}
					}
					rset.next();
				}
			}

		} catch (Exception e) {
			Report.error("smartcontent", "Exception reading config : " + e.getMessage(), null);
		}
		return atpConfig;
	}

	/**
	 * Reads a password credential from the credential store
	 */
	public static PasswordCredential readCredentials(String key) {

		PasswordCredential secretCred = null;
		try {
			JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
			JpsContext jpsContext = ctxFactory.getContext();
			final CredentialStore cs = jpsContext.getServiceInstance(CredentialStore.class);
			// The store is refreshed before the lookup, so a credential changed since it was last
			// loaded is seen. Both calls run inside doPrivileged with this code's own permissions.
			// Keys are looked up in the oracle.wsm.security map.
			Credential cred = AccessController
					.doPrivileged(new PrivilegedExceptionAction<Credential>() {
						public Credential run() throws CredStoreException {
							cs.refresh();
							return cs.getCredential("oracle.wsm.security", key);
						}
					}, null);

			// A missing key, a credential of another type, or a logged store error all give null,
			// so callers must check for null.
			if ((cred instanceof PasswordCredential)) {
				secretCred = (PasswordCredential) cred;
			}
		} catch (JpsException e) {
			Report.error("smartcontent", "JpsException: " + e.getMessage(), null);
		} catch (PrivilegedActionException e) {
			Report.error("smartcontent", "PrivilegedActionException: " + e.getMessage(), null);
		}

		return secretCred;
	}

	/**
	 * Enable version info of class.
	 */
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173173 $";
	}
}
