/* A REST request parameter whose value does not have the parameter's type: a 400 reply. */
package zendatra.rest.exceptions;

import javax.ws.rs.core.Response;

import zendatra.rest.RestResponseUtils;

public class RestInvalidParameterException extends Exception
{
	public RestInvalidParameterException(String parameter)
	{
		super("Invalid value of the parameter: " + parameter);
	}

	public Response getRestErrorResponse()
	{
		return RestResponseUtils.construct400ErrorResponse(false, "Invalid Parameter", getMessage());
	}
}
