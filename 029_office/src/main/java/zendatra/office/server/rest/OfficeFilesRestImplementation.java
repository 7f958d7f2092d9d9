/*
 * Serves the WOPI file endpoints by turning each REST request into an internal IDC service call
 * and mapping the result back to an HTTP response. Each public operation first builds a fresh
 * DataBinder from the request map through initServiceBinder. It then adds fixed parameters,
 * rebuilds QUERY_STRING from the binder's local data, authenticates the request, and runs the
 * service through executeService. The m_binder field is the shared state for this whole sequence,
 * so order matters: a local value added after addQueryStringEnv runs is absent from QUERY_STRING.
 * Service failures become error responses, and on success the values are read back from the
 * binder's local data.
 */
package zendatra.office.server.rest;

import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.office.common.IdcConstants;
import zendatra.office.server.rest.beans.CheckFileInfo;
import zendatra.office.server.utils.OfficeStringUtils;
import zendatra.office.server.wopi.WOPISecurityValidator;
import zendatra.office.server.wopi.WOPIUtils;
import zendatra.office.server.wopi.jsoncloud.WOPIJsonCloudSerializer;
import zendatra.office.server.wopi.rest.WOPIRestUtils;
import zendatra.rest.JsonUtils;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.Response;

/**
 * Implements the file operation class for files endpoint.
 */
public class OfficeFilesRestImplementation extends OfficeRestImplementationBase {

	/**
	 * Trace section used by every Report call in this class.
	 */
	public static final String F_TRACE_SECTION = "wopi";

	/**
	 * Implementation of the checkFileInfo operation.
	 *
	 * @param headers Headers and parameters from the request
	 *
	 * @return Response to be returned
	 */
	public Response getDocInfo(Map<String, String> headers) {

		String idcService = "WOPI_CHECK_FILE_INFO";
		Response response;
		// Must come before any putLocal call, because initServiceBinder replaces m_binder with a
		// new instance and drops anything set earlier.
		initServiceBinder(headers);

		try {
			// Set before addQueryStringEnv so that IsJson is part of QUERY_STRING.
			m_binder.putLocal("IsJson", "1");
			addCommonParams();
			// Forces RevisionSelectionMethod to Latest, overwriting any value the client sent in
			// the header map.
			addRevisionSelectionParam();
			addQueryStringEnv(idcService);
			WOPIJsonCloudSerializer.authenticateWOPIRestRequest(m_binder);
			executeService(idcService);
			Report.trace(F_TRACE_SECTION, idcService, null);
		} catch (ServiceException e) {
			Report.warning(F_TRACE_SECTION, "error getting metadata", e);
			Report.warning(F_TRACE_SECTION, "In Implementation exception " + e.m_errorCode, null);
			String errTitle = LocaleResources.localizeMessage("!csWOPIGettingMetadataFailed", null);
			// Returning here skips building the bean; the error response is built from the binder
			// as the failed service left it, plus the exception.
			return WopiRestResponseUtils.constructErrorAfterInternalServiceCall(m_binder, e, errTitle);
		}

		// Each bean field is copied from the binder local of the same name; numbers and booleans
		// are parsed by the WOPIUtils helpers, even when the local is missing.
		CheckFileInfo checkFileInfo = new CheckFileInfo();
		checkFileInfo.setBaseFileName(m_binder.getLocal("BaseFileName"));
		checkFileInfo.setOwnerId(m_binder.getLocal("OwnerId"));
		checkFileInfo.setUserId(m_binder.getLocal("UserId"));
		checkFileInfo.setSize(WOPIUtils.getFormattedNumberFromString(m_binder.getLocal("Size")));
		checkFileInfo.setVersion(m_binder.getLocal("Version"));

		checkFileInfo
				.setSupportsExtendedLockLength(WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("SupportsExtendedLockLength")));
		checkFileInfo.setSupportsLocks(WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("SupportsLocks")));
		checkFileInfo.setSupportsUpdate(WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("SupportsUpdate")));

		boolean userCanWrite = WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("UserCanWrite"));
		checkFileInfo.setUserCanWrite(userCanWrite);


		checkFileInfo.setUserCanNotWriteRelative(WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("UserCanNotWriteRelative")));
		checkFileInfo.setLicenseCheckForEditIsEnabled(WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("LicenseCheckForEditIsEnabled")));
		String userFriendlyName = m_binder.getLocal("UserFriendlyName");

		// A missing or empty name falls back to "Anonymous", so this field is always set.
		if (!OfficeStringUtils.isNullOrEmpty(userFriendlyName)) {
			checkFileInfo.setUserFriendlyName(userFriendlyName);
		} else {
			checkFileInfo.setUserFriendlyName("Anonymous");
		}

		checkFileInfo.setDownloadUrl(m_binder.getLocal("DownloadUrl"));


		// The optional URLs are set only when non-empty, so an absent one keeps the bean's default
		// instead of an empty string.
		String fileSharingUrl = m_binder.getLocal("FileSharingUrl");

		if (!OfficeStringUtils.isNullOrEmpty(fileSharingUrl)) {
			checkFileInfo.setFileSharingUrl(fileSharingUrl);
		}

		String fileUrl = m_binder.getLocal("FileUrl");

		if (!OfficeStringUtils.isNullOrEmpty(fileUrl)) {
			checkFileInfo.setFileUrl(fileUrl);
		}

		String fileVersionUrl = m_binder.getLocal("FileVersionUrl");

		if (!OfficeStringUtils.isNullOrEmpty(fileVersionUrl)) {
			checkFileInfo.setFileVersionUrl(fileVersionUrl);
		}

		String hostEditUrl = m_binder.getLocal("HostEditUrl");

		if (!OfficeStringUtils.isNullOrEmpty(hostEditUrl)) {
			checkFileInfo.setHostEditUrl(hostEditUrl);
		}

		String hostEmbeddedViewUrl = m_binder.getLocal("HostEmbeddedViewUrl");

		if (!OfficeStringUtils.isNullOrEmpty(hostEmbeddedViewUrl)) {
			checkFileInfo.setHostEmbeddedViewUrl(hostEmbeddedViewUrl);
		}

		String hostViewUrl = m_binder.getLocal("HostViewUrl");

		if (!OfficeStringUtils.isNullOrEmpty(hostViewUrl)) {
			checkFileInfo.setHostViewUrl(hostViewUrl);
		}

		String closeUrl = m_binder.getLocal("CloseUrl");

		if (!OfficeStringUtils.isNullOrEmpty(closeUrl)) {
			checkFileInfo.setCloseUrl(closeUrl);
		}

		String signoutUrl = m_binder.getLocal("SignoutUrl");

		if (!OfficeStringUtils.isNullOrEmpty(signoutUrl)) {
			checkFileInfo.setSignoutUrl(signoutUrl);
		}

		boolean editModePostMessage = WOPIUtils.getFormattedBooleanFromString(m_binder.getLocal("EditModePostMessage"));
		checkFileInfo.setEditModePostMessage(editModePostMessage);

		String postMessageOrigin = m_binder.getLocal("PostMessageOrigin");
		checkFileInfo.setPostMessageOrigin(m_binder.getLocal("PostMessageOrigin"));

		checkFileInfo.setBreadcrumbBrandName(m_binder.getLocal("BreadcrumbBrandName"));
		checkFileInfo.setBreadcrumbBrandUrl(m_binder.getLocal("BreadcrumbBrandUrl"));
		checkFileInfo.setBreadcrumbDocName(m_binder.getLocal("BreadcrumbDocName"));
		checkFileInfo.setBreadcrumbFolderName(m_binder.getLocal("BreadcrumbFolderName"));
		checkFileInfo.setBreadcrumbFolderUrl(m_binder.getLocal("BreadcrumbFolderUrl"));
		checkFileInfo.setFileExtension(m_binder.getLocal("FileExtension"));
		checkFileInfo.setFileNameMaxLength(WOPIUtils.getFormattedNumberFromString(m_binder.getLocal("FileNameMaxLength")));

		// Unlike the other booleans, which are always parsed, DisablePrint is set only when the
		// service returned a value for it.
		String disablePrint = m_binder.getLocal("DisablePrint");

		if (!OfficeStringUtils.isNullOrEmpty(disablePrint)) {
			checkFileInfo.setDisablePrint(WOPIUtils.getFormattedBooleanFromString(disablePrint));
		}

		// Serialized once; the same string is used as the response body and in the trace below.
		String checkFileInfoJson = JsonUtils.convertBeanToJSON(checkFileInfo);

		Response.ResponseBuilder builder = Response.status(Response.Status.OK);
		builder.entity(checkFileInfoJson);

		// The item version header carries the revision id that the service left in dRevisionID.
		String itemVersion = m_binder.getLocal("dRevisionID");
		String hostEndPoint = postMessageOrigin == null ? null : postMessageOrigin.replace("https://", "");
		builder.header("X-WOPI-Hostendpoint", hostEndPoint);
		builder.header("X-Wopi-Itemversion", itemVersion);
		builder.header("X-Wopi-Machinename", hostEndPoint);
		builder.header("X-Wopi-Serverversion", "v1");

		response = builder.build();

		Report.trace(F_TRACE_SECTION, checkFileInfoJson, null);

		return response;
	}

	/**
	 * Implementation of the getDoc operation.
	 *
	 * @param headers Headers and parameters from the request
	 *
	 * @return Response to be returned
	 */
	public Response getDocument(Map<String, String> headers) {
		String idcService = "WOPI_GET_FILE";

		Response response = null;

		initServiceBinder(headers);

		// A lowercase "rendition" key wins; getOrDefault falls back to "Rendition" only when the
		// lowercase key is absent.
		String rendition = headers.getOrDefault("rendition", headers.get("Rendition"));

		if (rendition != null) {
			m_binder.putLocal("Rendition", rendition);
		}

		// The response streams the file named by the FilePath local, and this flag is set before
		// addQueryStringEnv so that it reaches QUERY_STRING.
		m_binder.putLocal("ForceDownloadStreamToFilepath", "1");

		try {
			addCommonParams();
			addRevisionSelectionParam();
			addQueryStringEnv(idcService);
			WOPIJsonCloudSerializer.authenticateWOPIRestRequest(m_binder);
			executeService(idcService);
		} catch (ServiceException e) {
			Report.warning(F_TRACE_SECTION, "Error downloading document", e);
			return WopiRestResponseUtils.constructErrorAfterInternalServiceCall(m_binder, e,
					"Downloading Document Failed");
		}

		String filePath = m_binder.getLocal("FilePath");
		String fileName = m_binder.getLocal("FileName");

		String itemVersion = m_binder.getLocal("dRevisionID");

		File file = new File(filePath);

		// If the file is not on disk, a 404 is returned instead of a 200 with no content.
		if (file.exists()) {
			Response.ResponseBuilder builder = Response.ok(file);
			// An "attachment" disposition makes the client save the body under the
			// service-supplied FileName.
			builder.header("Content-Disposition", "attachment; filename=" + fileName);
			builder.header("X-Wopi-Itemversion", itemVersion);
			response = builder.build();
		} else {
			response = WopiRestResponseUtils.construct404ErrorResponse("Downloading Document Failed",
					"Unable to Download. File downloaded to the temporary path not found.");
		}

		return response;
	}

	/**
	 * Implementation of the updateDocOps operation.
	 *
	 * @param headers Headers and parameters from the request
	 *
	 * @return Response to be returned
	 */
	public Response updateDocumentOperations(Map<String, String> headers) {
		String idcService = "WOPI_REST_HELPER";

		initServiceBinder(headers);
		try {
			m_binder.putLocal("IsJson", "1");
			addCommonParams();
			addRevisionSelectionParam();
			addQueryStringEnv(idcService);
			WOPIJsonCloudSerializer.authenticateWOPIRestRequest(m_binder);
			executeService(idcService);
		} catch (ServiceException e) {
			Report.warning(F_TRACE_SECTION, "Error in updateDocumentOperations: ", e);
			Report.warning(F_TRACE_SECTION, "Error code in updateDocumentOperations: " + e.m_errorCode, null);
			String errTitle = LocaleResources.localizeMessage("!csWOPIGettingMetadataFailed", null);
			return WopiRestResponseUtils.constructErrorAfterInternalServiceCall(m_binder, e, errTitle);
		}

		Response.ResponseBuilder builder = Response.status(Response.Status.OK);

		// Unlike getDocInfo, the endpoint headers come from the HttpServerAddress environment
		// value, and the item version is the fixed value 1.
		String hostEndPoint = SharedObjects.getEnvironmentValue("HttpServerAddress");
		builder.header("X-WOPI-Hostendpoint", hostEndPoint);
		builder.header("X-Wopi-Itemversion", 1);
		builder.header("X-Wopi-Machinename", hostEndPoint);
		builder.header("X-Wopi-Serverversion", "v1");

		return builder.build();
	}

	/**
	 * Implementation of the putDoc operation.
	 *
	 * @param headers Headers and parameters from the request
	 * @param fileStreamData Data holding the uploaded file stream
	 *
	 * @return Response to be returned
	 */
	public Response putFile(Map<String, String> headers, Map<String, Object> fileStreamData) {
		Report.trace(F_TRACE_SECTION, "In put file Implementation", null);

		String idcService = "WOPI_PUT_FILE";

		this.initServiceBinder(headers);
		try {
			// Both flags go in before validation, because validateWOPIPutFileRequest already
			// builds QUERY_STRING from the locals.
			m_binder.putLocal("IsJson", "1");
			m_binder.putLocal("binaryPayload", "1");
			addCommonParams();
			addRevisionSelectionParam();
			// Validation runs before the body is read, so a rejected request never creates a temp
			// file.
			validateWOPIPutFileRequest(idcService);
			writeInputStreamToFile(fileStreamData);
			// QUERY_STRING is rebuilt here so it now includes the filePath local added by
			// writeInputStreamToFile, and authentication runs again against it.
			addQueryStringEnv(idcService);
			WOPIJsonCloudSerializer.authenticateWOPIRestRequest(m_binder);
			Report.trace(F_TRACE_SECTION, "Calling service - " + idcService, null);
			executeService(idcService);
		} catch (ServiceException e) {
			// Each failure path clears the binder's temp files, including the upload registered by
			// writeInputStreamToFile, before it builds the response.
			m_binder.cleanUpTempFiles();
			Report.warning(F_TRACE_SECTION, "Error in putFile: ", e);
			Report.warning(F_TRACE_SECTION, "Error code in putFile: " + e.m_errorCode, null);
			String errTitle = LocaleResources.localizeMessage("!csWOPIGettingMetadataFailed", null);
			return WopiRestResponseUtils.constructErrorAfterInternalServiceCall(m_binder, e,
					errTitle);
		} catch (IOException e) {
			m_binder.cleanUpTempFiles();
			Report.warning(F_TRACE_SECTION, "Error in putFile:IOException: ", e);
			String errMsg = LocaleResources.localizeMessage("!csWOPIGettingDataFailed", null);
			return WopiRestResponseUtils.constructGenericErrorResponse(errMsg);
		} catch (DataException e) {
			m_binder.cleanUpTempFiles();
			Report.warning(F_TRACE_SECTION, "Error in putFile:DataException: ", e);
			String errMsg = LocaleResources.localizeMessage("!csWOPIGettingDataFailed", null);
			return WopiRestResponseUtils.constructGenericErrorResponse(errMsg);
		}

		Response.ResponseBuilder builder = Response.status(Response.Status.OK);

		String hostEndPoint = SharedObjects.getEnvironmentValue("HttpServerAddress");
		builder.header("X-WOPI-Hostendpoint", hostEndPoint);

		builder.header("X-Wopi-Itemversion", 1);
		builder.header("X-Wopi-Machinename", hostEndPoint);
		builder.header("X-Wopi-Serverversion", "v1");

		return builder.build();
	}

	/**
	 * Runs the put-file checks in order: query string and authentication, then WOPI enablement and
	 * proof headers, then the document name and revision method; the first failure throws
	 * ServiceException and skips the rest.
	 */
	private void validateWOPIPutFileRequest(String idcService) throws ServiceException {
		addQueryStringEnv(idcService);
		WOPIJsonCloudSerializer.authenticateWOPIRestRequest(m_binder);


		verifyWOPIRequest();

		// putFile has already set RevisionSelectionMethod to Latest, so on this path only the
		// dDocName check can fail.
		verifyWopiQueryParams(idcService);
	}

	/**
	 * Checks that WOPI is enabled and validates the WOPI proof headers of the request.
	 *
	 * @throws ServiceException
	 */
	private void verifyWOPIRequest() throws ServiceException {
		// Checked first, so a disabled WOPI setup is rejected even when request validation is
		// turned off.
		if (!WOPIUtils.isWOPISupported()) {
			String msg = LocaleUtils.encodeMessage("csWOPINotEnabled", null);
			Report.error(F_TRACE_SECTION, null, msg, new Object[] {});
			throw new ServiceException(-64, msg);
		}

		// Validation defaults to on when the environment key is not set.
		boolean verifyResponse = SharedObjects.getEnvValueAsBoolean(
				IdcConstants.WOPI_PARAMETER_KEY_REQUEST_VALIDATION_ENABLED, true);

		if (verifyResponse) {
			WOPISecurityValidator wopiValidator = new WOPISecurityValidator();
			// The validator must initialize before any proof can be checked; if it does not, the
			// request is rejected before the headers are read.
			boolean isValid = wopiValidator.init();

			if (!isValid) {
				String msg = LocaleUtils.encodeMessage("csWOPIUnableToValidateNoDiscoveryLoaded", null);
				Report.error(F_TRACE_SECTION, null, msg, new Object[] {});
				throw new ServiceException(-67, msg);
			}

			String xWOPIProof = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Proof");
			String xWOPIProofOld = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-ProofOld");
			String xWOPITimeStamp = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-TimeStamp");

			// The rebuilt full URL and the access_token local are what the proof headers are
			// checked against.
			String originalURI = WOPIRestUtils.getFullUrlWithParams(m_binder);
			String originalToken = m_binder.getLocal("access_token");

			if (SystemUtils.m_verbose) {
				Report.trace(F_TRACE_SECTION,
						"originalURI to be used for verification:\n" + originalURI,
						null);
			}

			isValid = wopiValidator.isWOPIResponseValid(xWOPIProof, xWOPIProofOld, xWOPITimeStamp, originalURI,
					originalToken);

			// Age is checked only when the proof matched. A timestamp that is too old logs its own
			// error and then falls through to the check below, so two errors are logged and the
			// exception thrown carries csWOPIUnableToValidateFailed.
			if (isValid) {
				isValid = wopiValidator.isValidAge(xWOPITimeStamp);

				if (!isValid) {
					String msg = LocaleUtils.encodeMessage("csWOPIUnableToValidateTooOld", null,
							new Date(wopiValidator.getWOPIRequestTime()).toString());
					Report.error(F_TRACE_SECTION, null, msg, new Object[] {});
				}
			}

			if (!isValid) {
				String msg = LocaleUtils.encodeMessage("csWOPIUnableToValidateFailed", null, originalURI);
				Report.error(F_TRACE_SECTION, null, msg, new Object[] {});
				throw new ServiceException(-32, msg);
			}

		}

	}

	/**
	 * Verify query parameters.
	 *
	 * @throws ServiceException
	 */
	private void verifyWopiQueryParams(String idcService) throws ServiceException {
		// A document name is required for every service that uses this check.
		String dDocName = m_binder.getLocal("dDocName");

		if (OfficeStringUtils.isNullOrEmpty(dDocName)) {
			String msg = LocaleUtils.encodeMessage("csWOPINeedsDocName", null);
			throw new ServiceException(-97, msg);
		}

		// A missing method is fatal only for WOPI_GET_FILE. Any value that is present must be
		// exactly "Latest" or "LatestReleased", compared case-sensitively, so "latest" fails with
		// -96.
		String revisionSelectionMethod = m_binder.getLocal("RevisionSelectionMethod");
		if (OfficeStringUtils.isNullOrEmpty(revisionSelectionMethod)) {
			if ("WOPI_GET_FILE".equals(idcService)) {
				String msg = LocaleUtils.encodeMessage("csWOPINeedsRevisionSelectionMethod", null);
				throw new ServiceException(-97, msg);
			}

		} else if (!revisionSelectionMethod.equals("Latest") && !revisionSelectionMethod.equals("LatestReleased")) {
			String msg = LocaleUtils.encodeMessage("csWOPIInvalidRevisionSelectionMethod", null);
			throw new ServiceException(-96, msg);

		}
	}

	/**
	 * Writes the uploaded stream of the putFile operation to a temporary file in the vault temp directory.
	 *
	 * @param fileStreamData data holding the stream for the file sent in the request.
	 * @throws IOException
	 * @throws DataException
	 * @throws ServiceException
	 */
	private void writeInputStreamToFile(Map<String, Object> fileStreamData) throws IOException, DataException, ServiceException {
		// The temp file is created in the canonical vault temp directory, with a generated name of
		// the form wopi_<random>.tmp.
		File vaultTempDirectory = new File(LegacyDirectoryLocator.getVaultTempDirectory()).getCanonicalFile();
		File internalFile = File.createTempFile("wopi_", ".tmp", vaultTempDirectory);
		String internalFilePath = internalFile.getCanonicalPath();
		FileOutputStream fos = null;

		fos = new FileOutputStream(internalFile);
		// Registered as a binder temp file, so both putFile's error paths and executeService's
		// finally block clear it through cleanUpTempFiles.
		m_binder.addTempFile(internalFilePath);

		// The filePath local is how the upload reaches the service; it must be set before putFile
		// rebuilds QUERY_STRING.
		m_binder.putLocal("filePath", internalFilePath);

		byte[] bArray = new byte[1024];
		boolean isEnd = false;
		final InputStream updatedFileIS = (InputStream) fileStreamData.get("UploadedFile_stream");

		Report.trace(F_TRACE_SECTION, "Got the file input stream from parameter", null);

		try {
			long bCount = 0;
			// Copies the body in chunks of up to 1024 bytes. For a 2500-byte upload, reads return
			// 1024, 1024 and 452, then -1 ends the loop with bCount at 2500.
			while (!isEnd) {
				int bRead = 0;
				try {
					bRead = updatedFileIS.read(bArray);

					if (bRead < 0) {
						isEnd = true;
						break;
					}
				} catch (IOException e) {
					// A read failure is turned into a DataException, while a write failure stays
					// an IOException and goes to the catch below.
					throw new DataException(e, "syClientAbortedUpload", new Object[]{"WOPI PutFile"});
				}
				fos.write(bArray, 0, bRead);
				bCount += bRead;
			}
			Report.trace(F_TRACE_SECTION, "Read " + bCount + "bytes successfully from request body. Writing is also done.", null);
		} catch (IOException e) {
			Report.trace(F_TRACE_SECTION, "Failed to read request body to create internal file: "
					+ internalFilePath, e);
			throw e;
		} finally {
			// The output stream is closed whatever the outcome; a failure on close is only traced
			// and does not replace an earlier exception.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Report.trace(null, null, e);
			}
		}
	}

	/**
	 * Method to add common parameters for a WOPI request.
	 */
	private void addCommonParams() {
		m_binder.putLocal("wopiversionid", "v1");
	}

	/**
	 * Method to select the latest revision of the document.
	 */
	private void addRevisionSelectionParam() {
		m_binder.putLocal("RevisionSelectionMethod", "Latest");
	}

	/**
	 * Method to build the QUERY_STRING environment value from the local data of the binder.
	 */
	private void addQueryStringEnv(String idcService) {
		// create a String with all the query params
		StringBuilder queryStringBuilder = new StringBuilder();
		// QUERY_STRING starts with IdcService and adds every other local as &name=value, unencoded
		// and in Properties enumeration order. For example, IsJson=1 and wopiversionid=v1 give
		// "IdcService=WOPI_CHECK_FILE_INFO&IsJson=1&wopiversionid=v1", possibly with the pairs in
		// another order.
		queryStringBuilder.append("IdcService=" + idcService);
		Properties localData = m_binder.getLocalData();
		Enumeration<?> propertyNames = localData.propertyNames();
		while (propertyNames.hasMoreElements()) {
			String propName = (String) propertyNames.nextElement();

			// Skipped so that a client-sent or earlier IdcService local cannot appear a second
			// time after the leading one.
			if ("IdcService".equals(propName)) {
				continue;
			}

			String propVal = m_binder.getLocal(propName);
			queryStringBuilder.append(String.format("&%s=%s", propName, propVal));
		}

		String queryString = queryStringBuilder.toString();

		// Replaces any earlier QUERY_STRING, so each call reflects the binder's locals at that
		// moment.
		m_binder.setEnvironmentValue("QUERY_STRING", queryString);
	}

	@Override
	public void initServiceBinder() {
		// Each call creates a new binder from the secure environment, discarding all state from a
		// previous request.
		m_binder = new DataBinder(SharedObjects.getSecureEnvironment());
	}

	public void initServiceBinder(Map<String, String> headers) {
		initServiceBinder();
		// copy any headers sent from client to the binder up front
		// this will allow any cgi variables sent from client to be overridden by any service params
		headers.forEach((key, value) -> {
			if (Report.m_verbose) {
				Report.trace("wopi", "building binder withHeader Key: " + key + " :Value: " + value, null);
			}

			// This reserved key carries the request cookies and becomes the HTTP_COOKIE
			// environment value rather than a local.
			if (key.equals("__HTTP_COOKIE__")) {
				m_binder.setEnvironmentValue("HTTP_COOKIE", value);
			} else if (key.startsWith("X-WOPI-") || key.startsWith("X-Forwarded-")) {
				// remove any headers from the request that will get set to the binder as
				// values, add them as cgi variables with HTTP_ prepended onto the key name,
				// replace all '-' with '_' on the key name to make it look like Apache.
				String header = "HTTP_" + key.toUpperCase().replace('-', '_');
				m_binder.setEnvironmentValue(header, value);
			} else if (key.equals("WOPI_ORIGINAL_URL")) {
				m_binder.setEnvironmentValue(key, value);
			} else {
				// All other keys become locals, which later putLocal calls can overwrite; a client
				// RevisionSelectionMethod, for example, is replaced by Latest.
				m_binder.putLocal(key, value);
			}
		});
	}

	/** @IdcVersionInfo */
	public static Object idcVersionInfo(Object p) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175320 $";
	}

}
