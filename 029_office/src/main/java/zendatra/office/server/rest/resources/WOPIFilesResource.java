/*
 * The WOPI file endpoints the editor calls back (WOPISrc = /documents/wcc/office/wopi/files/<dDocName>):
 * CheckFileInfo (GET files/<dDocName>), GetFile (GET .../contents), PutFile (POST .../contents) and the
 * lock, unlock, refresh, unlock-and-relock, put-relative and rename operations (POST files/<dDocName>,
 * chosen by X-WOPI-Override). Each hands OfficeFilesRestImplementation the request's values: query and
 * path parameters, the X-WOPI-* and X-Forwarded-* headers under their names, the cookies as
 * __HTTP_COOKIE__ and the URL the editor called (and signed) as WOPI_ORIGINAL_URL.
 */
package zendatra.office.server.rest.resources;

import java.io.InputStream;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.office.server.rest.OfficeFilesRestImplementation;
import zendatra.rest.resources.RestResource;

@Path("/documents/wcc/office/wopi/files/{dDocName}")
public class WOPIFilesResource extends RestResource
{
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response checkFileInfo()
	{
		return new OfficeFilesRestImplementation().getDocInfo(wopiParams());
	}

	@POST
	public Response fileOperation()
	{
		return new OfficeFilesRestImplementation().updateDocumentOperations(wopiParams());
	}

	@GET
	@Path("contents")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response getFile()
	{
		return new OfficeFilesRestImplementation().getDocument(wopiParams());
	}

	@POST
	@Path("contents")
	public Response putFile(InputStream body)
	{
		return new OfficeFilesRestImplementation().putFile(wopiParams(), Map.of("UploadedFile_stream", body));
	}

	protected Map<String, String> wopiParams()
	{
		Map<String, String> params = params();
		m_headers.getRequestHeaders().forEach((name, values) -> {
			String upper = name.toUpperCase();
			if (upper.startsWith("X-WOPI-"))
			{
				params.put(upper, values.get(0));
			}
			else if (upper.startsWith("X-FORWARDED-"))
			{
				params.put("X-Forwarded-" + name.substring("X-Forwarded-".length()), values.get(0));
			}
		});
		params.put("WOPI_ORIGINAL_URL", m_uriInfo.getRequestUri().toString());
		return params;
	}
}
