/* A field name in a REST request that is neither a standard field nor a defined metadata field: a 400 reply. */
package zendatra.rest.exceptions;

import javax.ws.rs.core.Response;

import zendatra.rest.RestResponseUtils;

public class RestInvalidFieldException extends Exception
{
	public RestInvalidFieldException(String field)
	{
		super("Invalid field: " + field);
	}

	public Response getRestErrorResponse()
	{
		return RestResponseUtils.construct400ErrorResponse(false, "Invalid Field", getMessage());
	}
}
