/*
 * Builds JAX-RS Response objects for a REST layer: error responses that carry an ErrorBean, bare
 * 201 and 204 replies, and file downloads that stream a DataStreamWrapper to the client. All error
 * builders share one rule: for an anonymous request, any 400, 404, 409, 500 or service error is
 * replaced by a generic 401 with no detail, key or code. Service failures are mapped to HTTP
 * statuses using the error code that populateErrorBeanFromServiceError reads from the request
 * binder or the exception. Download builders pick a cached file, a range (206) stream or a full
 * stream. The shared StreamingOutput copier reads through the wrapper's buffer, closes the input
 * and can delete the backing file or deferred temp files once writing ends.
 */
package zendatra.rest;

import zendatra.common.DataStreamWrapper;
import zendatra.common.DataStreamWrapperUtils;
import zendatra.common.FileUtils;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.ParseStringException;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.rest.beans.ErrorBean;
import zendatra.rest.exceptions.RestServerBusyException;
import zendatra.rest.v1_1.RestImplementationBase;
import zendatra.serialize.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

/**
 * Common helper methods for dealing with creating the correct
 * {@link javax.ws.rs.core.Response}
 * message for a REST request.
 */

public class RestResponseUtils {
	/**
	 * Builds a 500 with a fixed title and code -1. It takes no anonymous flag, so the message is
	 * always returned as the detail.
	 */
	public static Response constructGenericErrorResponse(String errMsg) {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_INTERNAL_SERVER_ERROR) );
		eb.setTitle("Internal Error");
		eb.setDetail(errMsg);
		eb.setErrorCode(-1);
		return eb.getResponse(Status.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Every anonymous conversion in this class ends here: a 401 whose detail and key are
	 * explicitly nulled and whose code is 0, so nothing from the original failure reaches the
	 * caller.
	 */
	public static Response constructGeneric401ErrorResponse() {
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_UNAUTHORIZED) );
		eb.setTitle("Unauthorized");
		eb.setDetail(null);
		eb.setErrorKey(null);
		eb.setErrorCode(0);
		return eb.getResponse(Status.UNAUTHORIZED);
	}

	/**
	 * Example: key "dDocName" yields title "Invalid Data" and detail "Request failed due to
	 * validation error. Missing field 'dDocName'", or a plain 401 when anonymous.
	 */
	public static Response construct400ErrorResponseForMissingField(boolean isAnonymous, String key) {
		return construct400ErrorResponse(isAnonymous, "Invalid Data", "Request failed due to validation error. Missing field '" + key + "'");
	}
	
	public static Response construct400ErrorResponse(boolean isAnonymous, String title, String detail) {
		// The original title and detail go only to the trace log and are then discarded in favour
		// of the generic 401.
		if (isAnonymous) {
			Report.trace(REST_TRACE, 
				String.format("Convert 400 error with title \"%s\" and detail \"%s\" to generic 401 error for anonymous request", title, detail), null);
			return constructGeneric401ErrorResponse();			
		}
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_BAD_REQUEST) );
		eb.setTitle(title);
		eb.setDetail(detail);
		eb.setErrorCode(-1);
		return eb.getResponse(Status.BAD_REQUEST);
	}

	/**
	 * Delegates with error code -1.
	 */
	public static Response construct404ErrorResponse(boolean isAnonymous, String title, String detail) {
		return construct404ErrorResponse(isAnonymous, title,  detail, -1);
 	}
	
	public static Response construct404ErrorResponse(boolean isAnonymous, String title, String detail, int errCode) {
		if (isAnonymous) {
			Report.trace(REST_TRACE, 
				String.format("Convert 404 error with title \"%s\", detail \"%s\", and error code %d to generic 401 error for anonymous request", title, detail, errCode), null);
			return constructGeneric401ErrorResponse();			
		}
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_NOT_FOUND) );
		eb.setTitle(title);
		eb.setDetail(detail);
		eb.setErrorCode(errCode);
		return eb.getResponse(Status.NOT_FOUND);
	}
	
	public static Response construct409ConflictResponse(boolean isAnonymous, String title, String detail) {
		if (isAnonymous) {
			Report.trace(REST_TRACE, 
				String.format("Convert 409 error with title \"%s\" and detail \"%s\" to generic 401 error for anonymous request", title, detail), null);
			return constructGeneric401ErrorResponse();			
		}
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_CONFLICT) );
		eb.setTitle(title);
		eb.setDetail(detail);
		eb.setErrorCode(-1);
		return eb.getResponse(Status.CONFLICT);
	}

	public static Response construct500ErrorResponse(boolean isAnonymous, ServiceException se, String title) {
		// Only the exception's message is used as the detail; its error code is not copied into
		// the bean.
		return construct500ErrorResponse(isAnonymous, title, se.getMessage());
	}

	public static Response construct500ErrorResponse(boolean isAnonymous, String title, String detail) {
		if (isAnonymous) {
			Report.trace(REST_TRACE, 
				String.format("Convert 500 error with title \"%s\" and detail \"%s\" to generic 401 error for anonymous request", title, detail), null);
			return constructGeneric401ErrorResponse();			
		}
		ErrorBean eb = new ErrorBean();
		eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_INTERNAL_SERVER_ERROR) );
		eb.setTitle(title);
		eb.setDetail(detail);
		return eb.getResponse(Status.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Populates a generic error Response based on the ServiceException and 
	 * the RestImplementationBase information.
	 */
	public static Response constructErrorAfterInternalServiceCall(
			RestImplementationBase restImpl, ServiceException se, String title){
		return constructErrorAfterInternalServiceCall(restImpl, se, title, null);
	}
	/**
	 * Resolution order: a RestServerBusyException cause returns its own prepared response, or the
	 * generic 401 when anonymous, with no further work. A ParseStringException cause becomes a
	 * localized date-format message with code -1. Anything else is read from the binder and the
	 * exception. The final status is forcesStatus when given, otherwise it is derived from the
	 * bean's error code. Anonymous requests always end as a stripped 401.
	 */
	public static Response constructErrorAfterInternalServiceCall(
		RestImplementationBase restImpl, ServiceException se, String title,
		Status forcesStatus){
		boolean isAnonRequest = restImpl.isAnonymous();
		ErrorBean eb = new ErrorBean();
		eb.setTitle(title);
		if (se.getCause() instanceof RestServerBusyException) {
			if(!isAnonRequest){
				return ((RestServerBusyException) se.getCause()).getRestErrorResponse();
			} else {
				Report.trace(REST_TRACE, "Convert server busy error to 401 error response for anonymous request", null);
				return constructGeneric401ErrorResponse();
			}
		}
		else if (se.getCause() instanceof ParseStringException) {
			// Wraps the parse failure text in the csUnableToSetUserDateFormat key. The encoded
			// form becomes the error key and its localized form the detail.
			String encodedMessage = LocaleUtils.encodeMessage("csUnableToSetUserDateFormat",
					se.getCause().getMessage());
			if (encodedMessage != null && !encodedMessage.isEmpty()) {
				eb.setDetail(LocaleResources.localizeMessage(encodedMessage, null) );
				eb.setErrorKey(encodedMessage);
			}
			eb.setErrorCode(-1);
		}
		else {
			populateErrorBeanFromServiceError(eb, restImpl.m_binder, se);
		}
		// Traces the binder's StatusCode when a binder exists, otherwise the exception's code,
		// next to the code now held in the bean.
		if (Report.m_verbose) {
			Report.trace(REST_TRACE, "building error response with internal statusCode: " + 
				(( restImpl.m_binder != null ) ? restImpl.m_binder.getLocal("StatusCode") : se.m_errorCode)
				+ " or " + eb.getErrorCode(), null);
		}
		Status errStatus = Status.BAD_REQUEST;
		if(!isAnonRequest){
			// A forced status overrides the code mapping entirely. Its type reference comes from
			// F_TYPE_URLS, which has entries only for 400, 401, 403, 404, 409 and 500, so any
			// other forced code leaves the type null.
			if( forcesStatus != null ){
				eb.setType(F_TYPE_URLS.get(forcesStatus.getStatusCode()) );
				errStatus = forcesStatus;
			} else {
				// Code mapping: -16 gives 404, -20 or -18 gives 403, -26 gives 409, anything else
				// 400. Example: binder StatusCode "-20" is parsed to -20 and the response is 403
				// Forbidden.
				if (eb.getErrorCode() == -16) {
					eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_NOT_FOUND) );
					errStatus = Status.NOT_FOUND;
				}
				else if ( 	(eb.getErrorCode() == -20) || (eb.getErrorCode() == -18) ){ //insufficient access 
					eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_FORBIDDEN) );
					errStatus = Status.FORBIDDEN;
				}
				else if(eb.getErrorCode() == -26 ){
					eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_CONFLICT) );
					errStatus = Status.CONFLICT;
					
				} else {
					eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_BAD_REQUEST) );
					errStatus = Status.BAD_REQUEST;
				}
			}			
		} else {
			eb.setType(F_TYPE_URLS.get(HttpServletResponse.SC_UNAUTHORIZED) );
			errStatus = Status.UNAUTHORIZED;
			// The full bean is traced before it is emptied, so the log keeps the detail that the
			// caller does not see.
			Report.trace(REST_TRACE, String.format("Anonymous request triggered a 401 error response: %s", eb.toString()), null);
			// also strip any additional error bean information
			eb.setTitle("Unauthorized");
			eb.setDetail(null);
			eb.setErrorKey(null);
			eb.setErrorCode(0);
		}
		return eb.getResponse(errStatus);
	}

	/**
	 * Fills the detail, key and code of eb, with binder values taking precedence over the
	 * exception. StatusMessage is localized unless the binder flag localizedForResponse is true.
	 * With no binder, the detail becomes "Unknown Error" and the code comes from se, or is -1 when
	 * se is also null.
	 */
	public static void populateErrorBeanFromServiceError(ErrorBean eb, DataBinder binder,
			ServiceException se) {
		String statusCode = null;
		if (binder == null) {
			eb.setDetail("Unknown Error");
		}
		else {
			String statusMessage = binder.getLocal("StatusMessage");
			if (statusMessage != null && !statusMessage.isEmpty()) {
				boolean binderLocalized = DataBinderUtils.getLocalBoolean(binder,
						"localizedForResponse",
						false);
				eb.setDetail(binderLocalized ?
						statusMessage :
						LocaleResources.localizeMessage(statusMessage, null));
			}
			String statusMessageKey = binder.getLocal("StatusMessageKey");
			if (statusMessageKey != null && !statusMessageKey.isEmpty()) {
				eb.setErrorKey(statusMessageKey);
			}
			statusCode = binder.getLocal("StatusCode");
		}
		
		if (statusCode != null && !statusCode.isEmpty()) {
			// -1 is passed as the fallback for a StatusCode that is not a number.
			int errorCode = NumberUtils.parseInteger(statusCode, -1);
			eb.setErrorCode(errorCode);
		}
		else if (se != null) {
			eb.setErrorCode(se.m_errorCode);
		}
		else {
			eb.setErrorCode(-1);
		}
		
		// Promotes a generic -1 to -20 when the key names csUserInsufficientAccess, and -20 later
		// maps to 403. Example: no StatusCode, se null, and such a key ends as code -20.
		if (eb.getErrorCode() == -1
				&& eb.getErrorKey() != null
				&& eb.getErrorKey().contains("csUserInsufficientAccess")) {
			eb.setErrorCode(-20);
		}
	}

	/**
	 * Response.created sets the Location header from the URI; the explicit status call keeps 201.
	 */
	public static Response construct201CreatedResponse(URI location) {
		if (location != null) {
			return Response.created(location).status(Status.CREATED).build();
		}
		// allow for a non-location based 201 response
		return Response.status(Status.CREATED).build();
	}

	public static Response construct204NoContentResponse(URI location) {
		if (location != null) {
			// Uses created() only to attach the Location header, then replaces its status with
			// 204.
			return Response.created(location).status(Status.NO_CONTENT).build();
		}
		else {
			return Response.status(Status.NO_CONTENT).build();
		}
	}
	
	/**
	 * Checks run in this order: the file-system cache path when the flag is set, then a missing
	 * stream wrapper (404), then a 416 default header, then a range stream (206), and finally a
	 * full 200 download. The binder must hold FileName, and also FilePath when the cache flag is
	 * set.
	 */
	public static Response constructFileResponse(RestImplementationBase restImpl, boolean cacheDownloadOverRESTToFileSystem) {
		DataBinder binder = restImpl.m_binder;
		
		String fileName = binder.getLocal("FileName");
		if(cacheDownloadOverRESTToFileSystem){
			String filePath = binder.getLocal("FilePath");
			// The file must already exist at the binder's FilePath. It is handed to the runtime
			// directly as the entity and sent as an octet stream.
			File file = new File(filePath);
			if(file.exists()){
				ResponseBuilder builder = Response.ok(file);
				builder.header("Content-Disposition", "attachment; filename=" + fileName);
				builder = builder.type(MediaType.APPLICATION_OCTET_STREAM);
				return builder.build();	
			} else{
				return construct404ErrorResponse(restImpl.isAnonymous(), "Downloading Document Failed", "Unable to Download. File downloaded to the temporary path not found.");
			}
		}
		if (restImpl.m_streamWrapper == null ) {
			return construct404ErrorResponse(restImpl.isAnonymous(), "Downloading Document Failed", "Unable to Download. File not found.");
		}
		String defaultRespHeader = binder.getEnvironmentValue("HTTP_DEFAULT_RESPONSE_HEADER");
		if (Report.m_verbose) {
			Report.trace(REST_TRACE, "HTTP_DEFAULT_RESPONSE_HEADER was set to: " + defaultRespHeader, null);
		}
		// Triggers only when "416" appears at an index above zero in HTTP_DEFAULT_RESPONSE_HEADER;
		// the reply has an empty body.
		if( (defaultRespHeader != null) && (defaultRespHeader.indexOf("416") > 0) ){
			ResponseBuilder builder = Response.status(Status.REQUESTED_RANGE_NOT_SATISFIABLE).entity("");
			// Nothing is streamed on this path, so deferred temp files are removed now rather than
			// after writing.
			restImpl.cleanUpDeferredTempFiles();
			builder = copyCustomHeadersToResponse(builder, restImpl.m_customHttpHeaders);
			return builder.build();
		}
		if (restImpl.m_streamWrapper.m_isRangeStream) {
			try {
				// Makes the wrapper's total length equal the range length so the 206 reply and the
				// copier agree on how many bytes are sent. The copier also resets the remaining
				// bytes to the range length.
				restImpl.m_streamWrapper.m_streamLength = restImpl.m_streamWrapper.m_rangeLength;
				StreamingOutput stream = copyInStreamToStreamingOutput(restImpl.m_streamWrapper);
				stream = cleanUpDeferredTempFilesAfterStreaming(stream, restImpl);
				ResponseBuilder builder = Response.status(Status.PARTIAL_CONTENT).entity(stream);
				builder = builder.header("Content-Length", restImpl.m_streamWrapper.m_rangeLength);
				builder = copyCustomHeadersToResponse(builder, restImpl.m_customHttpHeaders);
				return builder.build();
			} catch (Exception e) {
				// Any failure while building the range response becomes a 500 (or a 401 for
				// anonymous) carrying the exception message.
				Report.warning(REST_TRACE, "error downloading document", e);
				return construct500ErrorResponse(restImpl.isAnonymous(), "Downloading Document Failed", e.getMessage());
			}
		}
		
		// After the "entity" is processed/returned, the temp file
		// can be deleted, if the flag has been set to delay deletion.
		long contentLength = restImpl.m_streamWrapper.m_streamLength;
		ResponseBuilder builder;
		// With deferred cleanup, the body is a StreamingOutput wrapped so temp files are removed
		// after writing. The length is then re-derived from the file if the wrapper did not know
		// it. Otherwise the raw input stream is the entity and the runtime reads it.
		if (restImpl.isTempFileCleanupDeferredForRestResponse()) {
			StreamingOutput stream = copyInStreamToStreamingOutput(restImpl.m_streamWrapper);
			stream = cleanUpDeferredTempFilesAfterStreaming(stream, restImpl);
			builder = Response.ok(stream);
			contentLength = getStreamContentLength(restImpl.m_streamWrapper);
		} else {
			builder = Response.ok(restImpl.m_streamWrapper.m_inStream);
		}
		String disposition = getReturnDispositionHeader(binder);
		builder = builder.header("Content-Disposition", disposition + "; filename=" + fileName);
		builder = builder.header("Content-Length", contentLength);
		return builder.build();		
	}
	
	/**
	 * Returns 404 (or 401 for anonymous) when no file exists at the wrapper's path. Content-Length
	 * is taken from the file on disk, not from the wrapper.
	 */
	public static Response constructTempFileResponse(final RestImplementationBase restImpl) {
		// similar to the method above, except that the file name and the
		// content type come from the stream wrapper and the temp file is
		// deleted after streaming
		File file = new File(restImpl.m_streamWrapper.m_filePath);
		if (file.exists()) {
			String fname = restImpl.m_streamWrapper.m_clientFileName;
			// A missing client file name falls back to "file", and a missing data type falls back
			// to application/octet-stream.
			if(StringUtils.isNullOrEmpty(fname)){
				fname = "file";
			}
			String type = restImpl.m_streamWrapper.m_dataType;
			if(StringUtils.isNullOrEmpty(type)){
				type = MediaType.APPLICATION_OCTET_STREAM;
			}
			// Passing true makes the copier delete the file at m_filePath after streaming, whether
			// the copy succeeds or fails.
			StreamingOutput stream = copyInStreamToStreamingOutput(restImpl.m_streamWrapper, true);
			ResponseBuilder builder = Response.ok(stream);
			String disposition = getReturnDispositionHeader(restImpl.m_binder);
			builder = builder.header("Content-Disposition", disposition + "; filename=" + fname);
			builder = builder.header("Content-Length", Long.toString(file.length()));
			builder = builder.type(type);
			return builder.build();
		} else{
			return construct404ErrorResponse(restImpl.isAnonymous(), "Downloading Failed", "Unable to Download. File downloaded to the temporary path not found.");
		}
	}

	/**
	 * Returns "inline" when the binder's noSaveAs flag is true, otherwise "attachment". The value
	 * is placed before the filename in Content-Disposition.
	 */
	private static String getReturnDispositionHeader(DataBinder binder) {
		boolean noSaveAs = DataBinderUtils.getLocalBoolean(binder, "noSaveAs", false);
		String disposition = "attachment";
		if(noSaveAs){
			disposition = "inline";
		}
		return disposition;
	}
	@Deprecated
	static public byte[] getByteArrayFromStreamWrapper(DataStreamWrapper streamWrapper) throws IOException {
		// The buffer's initial capacity is the wrapper's long length cast to int; the whole stream
		// is held in memory.
		ByteArrayOutputStream os = new ByteArrayOutputStream((int) streamWrapper.m_streamLength);
		DataStreamWrapperUtils.copyInStreamToOutputStream(streamWrapper, os);
		return os.toByteArray();
	}
	
	/**
	 * Adds each header from customHttpHeaders in list order; a null collection leaves the builder
	 * unchanged. Because header() adds rather than replaces, a key listed twice is sent with both
	 * values.
	 */
	public static ResponseBuilder copyCustomHeadersToResponse(ResponseBuilder builder, HttpHeaders customHttpHeaders){
		if(customHttpHeaders != null){
			for(HttpHeaders.HttpHeader header : customHttpHeaders.m_httpHeaders){
				if (Report.m_verbose) {
					Report.trace(REST_TRACE, "copy custom header: " + header.m_key + " -- " + header.m_value, null);
				}
				builder = builder.header(header.m_key, header.m_value);
			}
		}
		return builder;
	}

	/**
	 * When the wrapper has no known length but points to an existing file, the file size becomes
	 * both the stream length and the remaining byte count, and the wrapper is marked as having a
	 * length. The copier then stops at exactly that many bytes.
	 */
	private static long getStreamContentLength(DataStreamWrapper streamWrapper) {
		if (!streamWrapper.m_hasStreamLength && streamWrapper.m_filePath != null) {
			File file = new File(streamWrapper.m_filePath);
			if (file.exists()) {
				streamWrapper.m_streamLength = file.length();
				streamWrapper.m_hasStreamLength = true;
				streamWrapper.m_remainingBytes = streamWrapper.m_streamLength;
			}
		}
		return streamWrapper.m_streamLength;
	}

	/**
	 * When cleanup is deferred, wraps the stream so that deferred temp files are removed in a
	 * finally block after writing, even if the write throws. Otherwise returns the stream
	 * unchanged.
	 */
	private static StreamingOutput cleanUpDeferredTempFilesAfterStreaming(
			final StreamingOutput stream,
			final RestImplementationBase restImpl) {
		if (!restImpl.isTempFileCleanupDeferredForRestResponse()) {
			return stream;
		}
		return new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException {
				try {
					stream.write(os);
				} finally {
					restImpl.cleanUpDeferredTempFiles();
				}
			}
		};
	}

	/**
	 * Creates a StreamingOutput instance that copies the content from the
	 * DataStreamWrapper to the outputStream.
	 */
	public static StreamingOutput copyInStreamToStreamingOutput(final DataStreamWrapper streamWrapper) {
		return copyInStreamToStreamingOutput(streamWrapper, false);
	}
	/**
	 * Creates a StreamingOutput instance that copies the content from the
	 * DataStreamWrapper to the outputStream.
	 */
	public static StreamingOutput copyInStreamToStreamingOutput(final DataStreamWrapper streamWrapper, final boolean deleteFile) {
		// Nothing is read until the runtime calls write; at that point the input is opened from
		// the wrapper's file if not already active. The copy reuses the wrapper's streaming buffer
		// and updates its counters, so each wrapper serves one copy at a time.
		return new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException {
				if (!streamWrapper.m_inStreamActive) {
					// set up the inStream if not already setup
					DataStreamWrapperUtils.openFileStream(streamWrapper);
				}
				InputStream in = streamWrapper.m_inStream;
				boolean hasLength = streamWrapper.m_hasStreamLength;
				streamWrapper.checkCreateStreamingBuffer(streamWrapper);
				byte[] buf = streamWrapper.m_streamingBuffer;
				int numBytesRead = 0;
				int bufLen = buf.length;
				int nread = 0;
				int numBytesToRead = 0;
				int halfBufLen = bufLen /2;
				
				try {
					// Records the bytes already buffered before the loop; this snapshot is what
					// the error message reports for a stream of unknown length.
					numBytesRead = streamWrapper.m_numBufferBytes;
					// A range stream is copied only for its range length, whatever remaining count
					// was set before.
					if (streamWrapper.m_isRangeStream) {
						streamWrapper.m_remainingBytes = streamWrapper.m_rangeLength;
					}
					for (; ; ) {
						// Free space is the buffer tail after the bytes already held. The buffer
						// is flushed once that space falls below half the buffer or a known length
						// is used up. Example: a 1000-byte buffer holding 600 bytes from offset 0
						// has 400 free, under 500, so the 600 bytes are written and a full 1000
						// can be read next.
						int startBufferByte = (streamWrapper.m_startBufferByte + streamWrapper.m_numBufferBytes);
						numBytesToRead = (bufLen - startBufferByte);
						boolean copyBytesToOutStream = false;
						boolean noBytesLeft = (hasLength && (streamWrapper.m_remainingBytes <= 0));
						if (numBytesToRead < halfBufLen || noBytesLeft) {
							copyBytesToOutStream = true;
						}
						
						if (copyBytesToOutStream) {
							if (streamWrapper.m_numBufferBytes > 0) {
								// there are bytes to be written, flag that we are writing bytes
								streamWrapper.m_isWritingBytes = true;
								os.write(buf, streamWrapper.m_startBufferByte, streamWrapper.m_numBufferBytes);
								streamWrapper.m_isWritingBytes = false;
							}
							// reset buffer to be loaded again
							streamWrapper.m_startBufferByte = 0;
							streamWrapper.m_numBufferBytes = 0;
							startBufferByte = 0;
							// reset to full buffer
							numBytesToRead = bufLen;
						}
						// Reached only after the flush above, so every byte of a known length has
						// been written before the loop ends.
						if (noBytesLeft) {
							// finished reading all bytes (this was copied to the out stream)
							// of a known stream length
							break;
						}
						// Example: 1000 free bytes but 300 remaining limits the read to 300.
						// Remaining then reaches exactly 0, so the next pass flushes and stops.
						if (hasLength && (numBytesToRead > streamWrapper.m_remainingBytes)) {
							// just read minimal amount of bytes to keep numbers consistent
							numBytesToRead = (int) streamWrapper.m_remainingBytes;
						}
						streamWrapper.m_isReadingBytes = true;
						nread = in.read(buf, startBufferByte, numBytesToRead);
						streamWrapper.m_isReadingBytes = false;
						// The three counters move together; the remaining count is checked only
						// when a length is known.
						if (nread > 0) {
							streamWrapper.m_numBufferBytes += nread;
							streamWrapper.m_remainingBytes -= nread;
							streamWrapper.m_transferedBytes += nread;
						} else {
							// EOF found but before length bytes have been read
							// throw an exception
							if (hasLength) {
								// With a known length, end of stream or a zero-byte read before
								// the count is reached is an error. A zero-byte read is traced
								// before the throw.
								if (nread == 0) {
									Report.trace("system", "Unexpected read of zero bytes from a stream " + streamWrapper.m_streamId, null);
								}
								throw new IOException("!csEofOnReadingStream");
							}
							// Without a known length, end of stream is the normal stop, so
							// buffered bytes are written before leaving.
							if (streamWrapper.m_numBufferBytes > 0) {
								// there are bytes to be written, flag that we are writing bytes
								streamWrapper.m_isWritingBytes = true;
								os.write(buf, streamWrapper.m_startBufferByte, streamWrapper.m_numBufferBytes);
								streamWrapper.m_isWritingBytes = false;
							}
							// no known length, break the loop
							break;
						}
					}
					os.flush();
				} catch (IOException e) {
					// The original message is wrapped in a localized key, with a note when the
					// failure came during os.write. Known-length failures report the stream id
					// plus remaining, total and transferred bytes. Unknown-length failures report
					// the stream id and the initial buffered count. The original exception is kept
					// as the cause.
					String prevErrMsg = e.getMessage();
					if (streamWrapper.m_isWritingBytes) {
						prevErrMsg = LocaleUtils.encodeMessage("csUnableToFinishedReadingBytesBeingWritten", prevErrMsg);
					}
					// use a more chatty error message
					String errStr = (hasLength) ?
						"csUnableToFinishReadingStreamWithLength" : "csUnableToFinishReadingStream";
					Object[] o = (hasLength) ? new Object[]{streamWrapper.m_streamId, "" + streamWrapper.m_remainingBytes, 
									"" + streamWrapper.m_streamLength, "" + streamWrapper.m_transferedBytes} :
							new Object[]{streamWrapper.m_streamId, "" + numBytesRead};
					String errMsg = LocaleUtils.encodeMessage(errStr, prevErrMsg, o);
					IOException retError = new IOException(errMsg);
					retError.initCause(e);
					throw retError;
				} finally {
					// Closing runs after success or failure. A close error is only traced, so it
					// cannot replace the copy's outcome.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// unable to close stream, trace this error but continue on
							// this stream is no longer is use
							Report.trace("system", "Unable to close instream " + e.getMessage(), null);
						}
					}
					// Deletion also happens on failure, after the input is closed.
					if (deleteFile) {
						if (streamWrapper.m_filePath != null) {
							FileUtils.deleteFile(streamWrapper.m_filePath);
						}
					}
				}
			}
		};
	}

	/**
	 * Returns a fixed release info string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175438 $";
	}

	/**
	 * Maps an HTTP status code to the problem-type reference set as the ErrorBean type. The map is
	 * read-only after class initialization, and a lookup for any other code returns null.
	 */
	public static final Map<Integer, String> F_TYPE_URLS;
	static {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(HttpServletResponse.SC_BAD_REQUEST, "https://www.rfc-editor.org/rfc/rfc9110.html#name-400-bad-request");
		map.put(HttpServletResponse.SC_UNAUTHORIZED, "https://www.rfc-editor.org/rfc/rfc9110.html#name-401-unauthorized");
		map.put(HttpServletResponse.SC_FORBIDDEN, "https://www.rfc-editor.org/rfc/rfc9110.html#name-403-forbidden");
		map.put(HttpServletResponse.SC_NOT_FOUND, "https://www.rfc-editor.org/rfc/rfc9110.html#name-404-not-found");
		map.put(HttpServletResponse.SC_CONFLICT, "https://www.rfc-editor.org/rfc/rfc9110.html#name-409-conflict");
		map.put(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "https://www.rfc-editor.org/rfc/rfc9110.html#name-500-internal-server-error");
		F_TYPE_URLS = Collections.unmodifiableMap(map);
	}

	/**
	 * Trace section for the error and download traces; the stream copier traces to "system"
	 * instead.
	 */
	private static final String REST_TRACE = "idcrest";
}
