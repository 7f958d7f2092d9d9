/*
 * Turns the outcomes of WOPI REST calls into JAX-RS Response objects. Most builders fill an
 * ErrorBean with a problem-type link from F_TYPE_URLS, a title, a detail and a numeric code, and
 * then let the bean produce the response with the matching HTTP status.
 * constructErrorAfterInternalServiceCall reads the status fields that a failed internal service
 * left in its DataBinder and maps the internal code to an HTTP status. When the binder flags a
 * client locking error, it rebuilds the response with an X-WOPI-Lock header. The 201 and 204
 * builders cover success replies.
 */
package zendatra.office.server.rest;

import zendatra.common.LocaleResources;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.office.server.wopi.WOPIUtils;
import zendatra.rest.JsonUtils;
import zendatra.rest.beans.ErrorBean;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

public class WopiRestResponseUtils {
	/**
	 * Trace section used by every Report.trace call in this class.
	 */
	public static final String F_TRACE_SECTION = "wopi";
	public static final String F_ANONYMOUS_USERNAME = "anonymous";

	/**
	 * Maps HTTP status codes to the problem-type links placed in the ErrorBean type field. It
	 * cannot be changed after class initialisation, and a code missing from it gives a null type.
	 */
	public static final Map<Integer, String> F_TYPE_URLS;
	static {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(400, "https://www.rfc-editor.org/rfc/rfc9110.html#name-400-bad-request");
		map.put(401, "https://www.rfc-editor.org/rfc/rfc9110.html#name-401-unauthorized");
		map.put(403, "https://www.rfc-editor.org/rfc/rfc9110.html#name-403-forbidden");
		map.put(404, "https://www.rfc-editor.org/rfc/rfc9110.html#name-404-not-found");
		map.put(409, "https://www.rfc-editor.org/rfc/rfc9110.html#name-409-conflict");
		map.put(500, "https://www.rfc-editor.org/rfc/rfc9110.html#name-500-internal-server-error");
		F_TYPE_URLS = Collections.unmodifiableMap(map);
	}

	/**
	 * Return a Generic Error response with 500 and the given error message.
	 * 
	 * @param errMsg
	 * @return
	 */
	public static Response constructGenericErrorResponse(String errMsg) {
		// Uses error code -1 and a fixed title, whereas construct500ErrorResponse takes a caller
		// title and sets no code.
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(500));
		eb.setTitle("Internal Error");
		eb.setDetail(errMsg);
		eb.setErrorCode(-1);

		return eb.getResponse(Response.Status.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Return a Generic Error response with 401 HTTP Error Status Code
	 * 
	 * System needs login authentication credentials. -
	 * !csSystemNeedsLogin
	 * 
	 * @param errMsgTitle
	 * @return
	 */
	public static Response construct401ErrorResponse(String errMsgTitle) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(401));
		eb.setTitle(errMsgTitle);
		// The detail and error key are fixed; only the title comes from the caller.
		eb.setDetail("System needs login authentication credentials.");
		eb.setErrorKey("!csSystemNeedsLogin");
		eb.setErrorCode(-20);

		return eb.getResponse(Response.Status.UNAUTHORIZED);
	}

	public static Response construct400ErrorResponseForMissingField(String missngReqField) {
		// Wraps the field name in a fixed validation message, so field path yields "...Missing
		// field 'path'" under the title Invalid Data.
		return construct400ErrorResponse("Invalid Data", "Request failed due to validation error. Missing field '" + missngReqField + "'");
	}

	/**
	 * Return a Generic Error response with 400 HTTP Status Code
	 * 
	 * The request cannot be fulfilled due to bad syntax.
	 * 
	 * @param errMsgTitle
	 * @param errDetailedMsg
	 * @return
	 */
	public static Response construct400ErrorResponse(String errMsgTitle, String errDetailedMsg) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(400));
		eb.setTitle(errMsgTitle);
		eb.setDetail(errDetailedMsg);
		eb.setErrorCode(-1);
		return eb.getResponse(Response.Status.BAD_REQUEST);
	}

	/**
	 * Return a Generic Error response with 404 HTTP Status Code
	 * 
	 * The requested resource was not found.
	 * 
	 * @param errMsgTitle
	 * @param errDetailedMsg
	 * @return
	 */
	public static Response construct404ErrorResponse(String errMsgTitle, String errDetailedMsg) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(404));
		eb.setTitle(errMsgTitle);
		eb.setDetail(errDetailedMsg);
		eb.setErrorCode(-1);
		return eb.getResponse(Response.Status.NOT_FOUND);
	}

	/**
	 * Error response with 409 HTTP Status Code
	 * 
	 * @param errMsgTitle
	 * @param errDetailedMsg
	 * @return
	 */
	public static Response construct409ConflictResponse(String errMsgTitle, String errDetailedMsg) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(409));
		eb.setTitle(errMsgTitle);
		eb.setDetail(errDetailedMsg);
		eb.setErrorCode(-1);
		return eb.getResponse(Response.Status.CONFLICT);
	}

	/**
	 * Construct the error response with HTTP 500 for any internal service call
	 * failures.
	 * 
	 * @param se
	 * @param errTitle
	 * @return
	 */
	public static Response construct500ErrorResponse(ServiceException se, String errTitle) {

		// Only the exception's message is carried over; its error code does not reach the
		// response.
		return construct500ErrorResponse(errTitle, se.getMessage());
	}

	public static Response construct500ErrorResponse(String errTitle, String errMsg) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(500));
		eb.setTitle(errTitle);
		eb.setDetail(errMsg);
		// No error code is set here, unlike the other error builders.
		return eb.getResponse(Response.Status.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Gets a error response by parsing status-code and types and sets into
	 * ErrorBean using populateErrorBeanFromServiceError. It builds the error
	 * response with the proper status code returns from the internal error codes.
	 * 
	 * @param binder
	 * @param se
	 * @param title
	 * @return
	 */
	public static Response constructErrorAfterInternalServiceCall(DataBinder binder, ServiceException se, String title) {

		ErrorBean eb = new ErrorBean();
		eb.setTitle(title);
		// Must run before the code checks below, which read the error code this call sets.
		populateErrorBeanFromServiceError(eb, binder, se);
		// Traces only in verbose mode, showing the binder's raw StatusCode, or the exception's
		// code when there is no binder.
		if (Report.m_verbose) {
			Report.trace(F_TRACE_SECTION,
					"building error response with internal statusCode: " + (binder != null ? binder.getLocal("StatusCode") : Integer.valueOf(se.m_errorCode))
							+ " or " + eb.getErrorCode(),
					null);
		}

		// Placeholder only; every branch below reassigns it.
		Response.Status errStatus = Response.Status.BAD_REQUEST;

		if (eb.getErrorCode() == -16) {
			// means resource not found. set 404
			eb.setType(F_TYPE_URLS.get(404));
			errStatus = Response.Status.NOT_FOUND;
		} else if (eb.getErrorCode() == -20 || eb.getErrorCode() == -18) {
			// means unauthorized/unauthenticated. set 403
			eb.setType(F_TYPE_URLS.get(403));
			errStatus = Response.Status.FORBIDDEN;
		} else if (eb.getErrorCode() == -21) {
			eb.setType(F_TYPE_URLS.get(401));
			errStatus = Response.Status.UNAUTHORIZED;
			String errTitle = LocaleResources.localizeMessage("!csWOPIUnauthorizedRequestTitle", null);
			String errDetailedMsg = LocaleResources.localizeMessage("!csWOPIUnauthorizedRequest", null);
			eb.setDetail(errDetailedMsg);
			eb.setTitle(errTitle);
			eb.setErrorKey("!csWOPIUnauthorizedRequest");
		} else if (eb.getErrorCode() == -32) {
			// 500
			eb.setType(F_TYPE_URLS.get(500));
			errStatus = Response.Status.INTERNAL_SERVER_ERROR;
		} else if (eb.getErrorCode() == -50) {
			// conflict
			eb.setType(F_TYPE_URLS.get(409));
			errStatus = Response.Status.CONFLICT;
		} else {
			// set default as 400 bad request
			eb.setType(F_TYPE_URLS.get(400));
			errStatus = Response.Status.BAD_REQUEST;
		}
		Report.trace(F_TRACE_SECTION, "Error Bean:" + eb.toString(), null);
		Response response = eb.getResponse(errStatus);
		// isClientLockingError and currentLockId come from the binder's local data. For a lock
		// error, the response built above is discarded and rebuilt with the same status, with the
		// bean serialized to JSON and an X-WOPI-Lock header holding the current lock id.
		boolean isLockError = WOPIUtils.getFormattedBooleanFromString(binder.getLocal("isClientLockingError"));
		Report.trace(F_TRACE_SECTION,
				"isLockError: " + isLockError + " Current Lock Id" + binder.getLocal("currentLockId"),
				null);
		if (isLockError) {
			Response.ResponseBuilder builder = Response.status(errStatus);
			String json = JsonUtils.convertBeanToJSON(eb);
			builder.header("X-WOPI-Lock", binder.getLocal("currentLockId"));
			builder.entity(json);
			Report.trace(F_TRACE_SECTION, "ResponseBuilder json:" + json, null);
			return builder.build();
		} else {
			return response;
		}
	}

	/**
	 * Fills the detail, key and code from the binder's StatusMessage, StatusMessageKey and
	 * StatusCode. A non-empty StatusCode wins, and unparseable text becomes -1; otherwise the
	 * exception's m_errorCode is used. A -1 code whose key contains csUserInsufficientAccess
	 * becomes -20, which the caller maps to 403.
	 */
	public static void populateErrorBeanFromServiceError(ErrorBean eBean, DataBinder respBinder, ServiceException se) {
		eBean.setDetail(LocaleResources.localizeMessage(respBinder.getLocal("StatusMessage"), null));
		eBean.setErrorKey(respBinder.getLocal("StatusMessageKey"));
		String statusCode = respBinder.getLocal("StatusCode");
		if (statusCode != null && !statusCode.isEmpty()) {
			int errorCode = NumberUtils.parseInteger(statusCode, -1);
			eBean.setErrorCode(errorCode);
		} else {
			eBean.setErrorCode(se.m_errorCode);
		}
		if (eBean.getErrorCode() == -1) {
			if (eBean.getErrorKey() != null && eBean.getErrorKey().contains("csUserInsufficientAccess")) {
				eBean.setErrorCode(-20);
			}
		}
	}

	public static Response construct201CreatedResponse(URI uri) {
		// A non-null uri adds a Location header; otherwise the reply carries only the 201 status.
		if (uri != null) {
			return Response.created(uri).status(Response.Status.CREATED).build();
		}
		return Response.status(Response.Status.CREATED).build();
	}

	public static Response construct204NoContentResponse(URI uri) {
		// Response.created sets a Location header and the status is then overridden, so a non-null
		// uri yields 204 with Location.
		if (uri != null) {
			return Response.created(uri).status(Response.Status.NO_CONTENT).build();
		}
		return Response.status(Response.Status.NO_CONTENT).build();

	}

	public static Object idcVersionInfo(Object passedArg) {
		// Returns a fixed release string; the argument is not used.
		return "releaseInfo=dev" + "," + "releaseRevision=$Rev: 173209 $";
	}

}
