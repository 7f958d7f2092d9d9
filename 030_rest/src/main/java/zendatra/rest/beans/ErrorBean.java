/*
 * The JSON body of an error reply: the problem type reference, a title, the detail text, the
 * server's message key and its error code.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.JsonUtils;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ErrorBean
{
	private String type;
	private String title;
	private String detail;
	private String errorKey;
	private int errorCode;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDetail()
	{
		return detail;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getErrorKey()
	{
		return errorKey;
	}

	public void setErrorKey(String errorKey)
	{
		this.errorKey = errorKey;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	/** This bean as the JSON entity of a reply with the given status. */
	public Response getResponse(Response.Status status)
	{
		return Response.status(status).entity(JsonUtils.convertBeanToJSON(this)).type(MediaType.APPLICATION_JSON).build();
	}

	@Override
	public String toString()
	{
		return JsonUtils.convertBeanToJSON(this);
	}
}
