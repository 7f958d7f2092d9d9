/* The server has too many requests in progress to take another: a 503 reply. */
package zendatra.rest.exceptions;

import javax.ws.rs.core.Response;

import zendatra.rest.beans.ErrorBean;

public class RestServerBusyException extends Exception
{
	public RestServerBusyException()
	{
		super("The server is too busy to take the request.");
	}

	public Response getRestErrorResponse()
	{
		ErrorBean eb = new ErrorBean();
		eb.setTitle("Server Busy");
		eb.setDetail(getMessage());
		eb.setErrorCode(-1);
		return eb.getResponse(Response.Status.SERVICE_UNAVAILABLE);
	}
}
