/* A date value in a REST request or reply that can not be parsed: a 400 reply. */
package zendatra.rest.exceptions;

import javax.ws.rs.core.Response;

import zendatra.rest.RestResponseUtils;

public class RestFailedParseDateException extends Exception
{
	public RestFailedParseDateException(String date)
	{
		super("Unable to parse the date: " + date);
	}

	public Response getRestErrorResponse()
	{
		return RestResponseUtils.construct400ErrorResponse(false, "Invalid Date", getMessage());
	}
}
