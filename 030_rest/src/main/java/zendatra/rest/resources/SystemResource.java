/*
 * Any service through the generic invoke: IdcService and its values in the query, a form or a
 * multipart body (with files); a path below "services/" is the persistent URL keys ("key-value/...").
 */
package zendatra.rest.resources;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;

import zendatra.common.ServiceException;
import zendatra.rest.v1_1.WCCGenericRestImplementation;

@Path("/documents/wcc/api/v1.1/system/services{pukKeys: (/.*)?}")
public class SystemResource extends RestResource
{
	@GET
	public Response invoke() throws ServiceException
	{
		return invoke(params(), Map.of());
	}

	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response invoke(MultivaluedMap<String, String> form) throws ServiceException
	{
		return invoke(params(form), Map.of());
	}

	@POST
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response invoke(FormDataMultiPart body) throws ServiceException
	{
		Map<String, String> params = params();
		return invoke(params, files(body, params));
	}

	private Response invoke(Map<String, String> params, Map<String, Object> files) throws ServiceException
	{
		params.computeIfPresent("pukKeys", (key, keys) -> keys.isEmpty() ? null : keys.substring(1));
		return start(new WCCGenericRestImplementation()).invoke(files, params);
	}
}
