/*
 * The start of a REST request: the implementation gets the request's user, URL and REST-client flag,
 * and its parameters (query, path and form values, and the headers under the __HTTP_*__ keys that
 * RestImplementationBase moves into the binder's environment). A multipart body's file parts are
 * handed on as "<part>_stream" (the content) and "<part>_fileName"; its other parts are values.
 * A ServiceException that leaves an implementation method gets the error response that the
 * implementations give for its code in their own catch (ServiceErrors).
 */
package zendatra.rest.resources;

import java.io.InputStream;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

import zendatra.common.ServiceException;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.v1_1.RestImplementationBase;

public abstract class RestResource
{
	/** Header name -> the params key under which RestImplementationBase expects it. */
	private static final Map<String, String> HEADER_KEYS = Map.of("Cookie", "__HTTP_COOKIE__",
			"X-Applink-Access-Token", "__HTTP_X_APPLINK_ACCESS_TOKEN__", "Range", "__HTTP_RANGE__");

	@Context
	protected UriInfo m_uriInfo;

	@Context
	protected HttpHeaders m_headers;

	@Context
	protected SecurityContext m_security;

	/** The implementation that this request started. */
	protected RestImplementationBase m_impl;

	protected <T extends RestImplementationBase> T start(T impl)
	{
		m_impl = impl;
		Principal user = m_security.getUserPrincipal();
		impl.setUser(user == null ? "anonymous" : user.getName());
		impl.setURL(m_uriInfo.getRequestUri().toString());
		impl.setIsRestClient(true);
		return impl;
	}

	protected Map<String, String> params()
	{
		Map<String, String> params = new HashMap<>();
		m_uriInfo.getQueryParameters().forEach((key, values) -> params.put(key, values.get(0)));
		m_uriInfo.getPathParameters().forEach((key, values) -> params.put(key, values.get(0)));
		HEADER_KEYS.forEach((header, key) -> {
			String value = m_headers.getHeaderString(header);
			if (value != null)
			{
				params.put(key, value);
			}
		});
		return params;
	}

	/** The request's parameters with the values of a form body. */
	protected Map<String, String> params(MultivaluedMap<String, String> form)
	{
		Map<String, String> params = params();
		if (form != null)
		{
			form.forEach((key, values) -> params.put(key, values.get(0)));
		}
		return params;
	}

	/** The file parts of a multipart body; its other parts go to params. */
	protected static Map<String, Object> files(FormDataMultiPart body, Map<String, String> params)
	{
		Map<String, Object> files = new HashMap<>();
		if (body != null)
		{
			for (Map.Entry<String, List<FormDataBodyPart>> field : body.getFields().entrySet())
			{
				FormDataBodyPart part = field.getValue().get(0);
				String fileName = part.getContentDisposition().getFileName();
				if (fileName != null)
				{
					files.put(field.getKey() + "_stream", part.getValueAs(InputStream.class));
					files.put(field.getKey() + "_fileName", fileName);
				}
				else
				{
					params.put(field.getKey(), part.getValue());
				}
			}
		}
		return files;
	}

	/** The error response of a ServiceException that leaves the implementation the request started. */
	public static class ServiceErrors implements ExceptionMapper<ServiceException>
	{
		@Context
		protected UriInfo m_uriInfo;

		@Override
		public Response toResponse(ServiceException e)
		{
			RestImplementationBase impl = ((RestResource) m_uriInfo.getMatchedResources().get(0)).m_impl;
			if (impl.m_binder != null && impl.m_binder.getLocal("StatusCode") == null)
			{
				// the request's error values, as executeService gives them for a service's exception
				impl.populateErrorInBinder(e.m_errorCode, e.getIdcMessage());
			}
			return RestResponseUtils.constructErrorAfterInternalServiceCall(impl, e, "Request Failed");
		}
	}
}
