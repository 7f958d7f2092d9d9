/*
 * Runs a back-end service named by the request's IdcService value and turns the outcome into an
 * HTTP response. invoke first expands persistent URL keys into request parameters, loads them into
 * the shared binder m_binder, stages any uploaded files, and executes the service. It then returns
 * a file stream, a temp file, an error, or the binder serialized as JSON. Every step reads or
 * writes m_binder, so the order matters: parameters are rewritten before the binder is loaded, and
 * uploads are staged before execution.
 */
package zendatra.rest.v1_1;

import zendatra.common.ParseStringException;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.ErrorBean;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.utils.ConvertBinderToGenericBean;
import zendatra.rest.utils.FilesRestUtils;
import zendatra.shared.SharedObjects;
import zendatra.soap.SoapUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Generic implementation class for all generic rest services for UCM. The
 * implementation is utilizing IdcService for different operations supported.
 */
public class WCCGenericRestImplementation
	extends RestImplementationBase
{	
	/**
	 * Returns 400 for malformed ResultSets or a missing IdcService and 500 when staging an upload
	 * fails. A failed service call yields its error response, sometimes with the binder as the
	 * body. Otherwise the result is a file response or a 200 JSON body.
	 */
	public Response invoke(Map<String, Object> fileStreamData, Map<String, String> params) throws ServiceException
	{
		// Runs before the binder is loaded, so parameters derived from pukKeys reach the service
		// like any other request parameter.
		processPUKKeysAndPopulateParams(params);
		// FilePath is not accepted from the request
		params.remove("FilePath");
		try
		{
			// An IllegalArgumentException from loading the binder becomes a 400 whose detail is
			// the exception message.
			initServiceBinderLoadResultSets(params);
		}
		catch(IllegalArgumentException ex)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "ResultSets is not in proper format.", ex.getMessage());
		}
		boolean isReturnTempFile = false;

		Map<String, Object> opts = new HashMap<String, Object>();

		final boolean disableRESTAuthorizationTokenCheck = SharedObjects.getEnvValueAsBoolean("DisableRESTAuthorizationTokenCheck", false);
		// The flag is true by default and is false only when DisableRESTAuthorizationTokenCheck is
		// set in the environment.
		m_binder.m_isStandardHttpRequest = !disableRESTAuthorizationTokenCheck;
		// Read once here and used twice: to ask for download streaming to a file path when nothing
		// is uploaded, and when building the file response.
		boolean cacheDownloadOverRESTToFileSystem = SharedObjects.getEnvValueAsBoolean("CacheDownloadOverRESTToFileSystem", false);
		String idcService = m_binder.getLocal("IdcService");
		if (idcService == null || idcService.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "IdcService");
		}
		String[] servicesReturningTempFiles = { "GET_ZIP_BUNDLE", "DOWNLOAD_ZIP_BUNDLE" };
		// Matching is case-insensitive, so "get_zip_bundle" counts. The break keeps a later
		// iteration from resetting the flag to false.
		for (String service : servicesReturningTempFiles)
		{
			isReturnTempFile = idcService.equalsIgnoreCase(service);
			if (isReturnTempFile)
			{
				break;
			}
		}

		//Check if the post body contain any files.
		if (!fileStreamData.isEmpty())
		{
			// EDIT_RENDITIONS uploads go through keyed rendition fields rather than the generic
			// upload path, and only that case adds ActAsRest=false to opts.
			if (!idcService.equalsIgnoreCase("EDIT_RENDITIONS"))
			{
				try
				{
					// A non-null Response is an error already built for the client and is returned
					// unchanged.
					Response uploadErr = FilesRestUtils.prepareUploadedFiles(m_binder, fileStreamData, this.isAnonymous(), false);
					if (null != uploadErr)
					{
						return uploadErr;
					}
				}
				catch (ServiceException ex)
				{
					Report.warning("idcrest", "Unable to write uploaded file", ex);
					return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error Storing Files");
				}
			}
			else
			{
				try
				{
					prepareRenditionUpload(fileStreamData);
					opts.put("ActAsRest", Boolean.FALSE);
				}
				catch (ServiceException ex)
				{
					Report.warning("idcrest", "Unable to write uploaded file", ex);
					return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error Storing Files");
				}
			}
		}
		else
		{
			// When configured, downloads are streamed to a file path.
			if (cacheDownloadOverRESTToFileSystem)
			{
				m_binder.putLocal("ForceDownloadStreamToFilepath", "1");
			}
		}

		// Read before execution because it chooses the serializer for both the error and success
		// bodies, and it also decides whether the 401 mapping below applies.
		boolean isJson = DataBinderUtils.getLocalBoolean(m_binder, "IsJson", false);
		try
		{
			opts.put("pushIdcToken", Boolean.TRUE);
			executeService(idcService, opts);
		}
		catch (ServiceException ex)
		{
			Report.warning("idcrest", "error executing service " + idcService, ex);
			if (!isJson)
			{
				// An invalid authorization token is answered with a 401 error
				final String msgEncoded = ex.getIdcMessage().m_msgEncoded;
				// This is a substring match on the encoded message, so the key is found even
				// inside a chained message.
				if (msgEncoded != null && msgEncoded.contains("!csInvalidAuthorizationToken"))
				{
					// Builds a minimal body: only type and title are set, with a null detail and
					// key and an error code of 0.
					ErrorBean eb = new ErrorBean();
					eb.setType(RestResponseUtils.F_TYPE_URLS.get(HttpServletResponse.SC_UNAUTHORIZED));
					eb.setTitle("Invalid idcToken Executing Service " + idcService);
					eb.setDetail(null);
					eb.setErrorKey(null);
					eb.setErrorCode(0);

					return eb.getResponse(Status.UNAUTHORIZED);
				}
			}

			Response errResponse = RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex, "Executing Service " + idcService + " Failed");
			// On parse errors only the error response is sent
			if (ex.getCause() instanceof ParseStringException)
			{
				return errResponse;
			}

			// Defaults to true, so the error keeps its status and headers but gets the serialized
			// binder as its body unless the request sets OnErrorReturnBinder to false.
			boolean onErrorReturnBinder = DataBinderUtils.getLocalBoolean(m_binder, "OnErrorReturnBinder", true);
			String json = null;
			if (onErrorReturnBinder)
			{
				if (!isJson)
				{
					GenericBean responseBean = ConvertBinderToGenericBean.convert(m_binder);
					json = JsonUtils.convertBeanToJSON(responseBean);
				}
				else
				{
					json = zendatra.json.JsonUtils.binderToJsonString(m_binder);
				}

				// fromResponse copies the status and headers of errResponse, and entity then
				// replaces only the body.
				Response.ResponseBuilder builder = Response.fromResponse(errResponse);
				return builder.entity(json).build();
			}
			return errResponse;
		}

		boolean isReturningFile = false;
		final String filePath = m_binder.getLocal("FilePath");
		// A non-null m_streamWrapper takes precedence. FilePath is consulted only when no stream
		// wrapper exists.
		if (m_streamWrapper != null)
		{
			// Zip bundle services return a temp file by path, so for them a null input stream does
			// not mean the file is missing.
			if (isReturnTempFile && m_streamWrapper.m_filePath != null)
			{
				isReturningFile = true;
			}
			else if (m_streamWrapper.m_inStream == null)
			{
				// A file was requested but it is missing.  Check for the range
				// issue first
				String defaultRespHeader = m_binder.getEnvironmentValue("HTTP_DEFAULT_RESPONSE_HEADER");
				if (defaultRespHeader != null && defaultRespHeader.indexOf("416") > 0)
				{
					Response.ResponseBuilder builder = Response.status(Status.REQUESTED_RANGE_NOT_SATISFIABLE).entity("");
					builder = RestResponseUtils.copyCustomHeadersToResponse(builder, m_customHttpHeaders);
					return builder.build();
				}
				// no known problem so this is a 500 Error
				if (defaultRespHeader == null)
				{
					Response.ResponseBuilder builder = Response.status(Status.INTERNAL_SERVER_ERROR).entity("");
					builder = RestResponseUtils.copyCustomHeadersToResponse(builder, m_customHttpHeaders);
					return builder.build();
				}
				// Fall through case just means that we will return a response with no file info.
			}
			else
			{
				// This is the normal return of a file stream.
				isReturningFile = true;
			}
		}
		else if (filePath != null)
		{
			// filePath is a file to return if it exists.
			File file = new File(filePath);
			// This FilePath can only come from service execution, because the client's FilePath
			// was removed before the binder was loaded. A file that does not exist falls through
			// to the JSON response.
			isReturningFile = file.exists();
		}

		if (isReturningFile)
		{
			if (isReturnTempFile)
			{
				return RestResponseUtils.constructTempFileResponse(this);
			}
			else
			{
				return RestResponseUtils.constructFileResponse(this, cacheDownloadOverRESTToFileSystem);
			}
		}

		String json = null;
		// Same serializer choice as the error path: when IsJson is false the binder goes through
		// GenericBean conversion, otherwise through the binder-level JSON writer.
		if (!isJson)
		{
			GenericBean responseBean = ConvertBinderToGenericBean.convert(m_binder);
			json = JsonUtils.convertBeanToJSON(responseBean);
		}
		else
		{
			json = zendatra.json.JsonUtils.binderToJsonString(m_binder);
		}

		return Response.status(Status.OK).entity(json).build();
	}

	/**
	 * For each comma-separated key in renditionKeys, for example "web,thumb", it looks for
	 * "web.file_stream" in the upload map. When that entry is present, the binder local "web.file"
	 * is set to the "web.file_fileName" value and the stream is written to the temp path from
	 * SoapUtils.getTempFile. Keys without a stream are skipped silently.
	 */
	private void prepareRenditionUpload(Map<String, Object> fileStreamData) throws ServiceException
	{
		String renditionKeys = m_binder.getLocal("renditionKeys");
		Vector<String> listKeys = StringUtils.parseArray(renditionKeys, ',', ',');
		InputStream extRenditionFileIS = null;
		for (int i = 0; i < listKeys.size(); i++)
		{
			String filePrefix = listKeys.get(i) + ".file";
			extRenditionFileIS = (InputStream) fileStreamData.get(filePrefix + "_stream");
			if (null != extRenditionFileIS)
			{
				String fileName = (String) fileStreamData.get(filePrefix + "_fileName");
				m_binder.putLocal(filePrefix, fileName);
				String tmpFilePath = SoapUtils.getTempFile(m_binder, filePrefix, fileName);
				FilesRestUtils.writeInputStreamToFile(extRenditionFileIS, tmpFilePath);
			}
		}

	}

	/**
	 * pukKeys is a slash-separated list of tokens split at the first '-', and a token without '-'
	 * gets the value "1". For example "a-x-y/b" yields a → "x-y" and b → "1". Each key's pukParam
	 * from the PersistentUrlKeys table receives the value. When AllowAllRestPersistentUrlKeys is
	 * set, the raw key is put into params as well.
	 */
	private void processPUKKeysAndPopulateParams(Map<String, String> params)
	{
		String pukKeysString = params.get("pukKeys");
		if (!StringUtils.isNullOrEmpty(pukKeysString))
		{
			params.remove("pukKeys"); // remove pukKeys so that they are not passed on as params
			String[] tokens = pukKeysString.split("/");

			DataResultSet drset = SharedObjects.getTable("PersistentUrlKeys");
			boolean allowAllPersistentUrlKeys = SharedObjects.getEnvValueAsBoolean("AllowAllRestPersistentUrlKeys", false);
			for (String token : tokens)
			{
				String key = null;
				String value = null;
				int sepIndex = token.indexOf('-');
				if (sepIndex != -1)
				{
					key = token.substring(0, sepIndex);
					value = token.substring(sepIndex + 1);
				}
				else
				{
					key = token;
					value = "1";
				}

				Report.trace("idcrest", "Processing persistent url key : " + key + " value : " + value, null);
				// An empty key, as from "-v" or "a//b", skips the lookup. A lookup failure is only
				// traced, so one bad key does not stop the remaining tokens.
				if (key.length() > 0)
				{
					try
					{
						// map the url key to its service parameter
						String param = ResultSetUtils.findValue(drset, "pukKey", key, "pukParam");
						if (param != null && param.length() > 0)
						{
							params.put(param, value);
						}
					}
					catch (DataException e)
					{
						Report.trace("idcrest", "Error fetching pukParam value for " + key, e);
					}
				}
				if (allowAllPersistentUrlKeys)
				{
					params.put(key, value);
				}
			}
		}
	}

	/**
	 * Returns a fixed release-info string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object buildFile) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175586 $";
	}
}
