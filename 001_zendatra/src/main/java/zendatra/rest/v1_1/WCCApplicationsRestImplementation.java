/*
 * Exposes three REST operations. Each one loads the request parameters into the service binder,
 * runs one named content-server service, and builds a JSON 200 response from values the service
 * left in the binder. A ServiceException from the service is logged as a warning and answered with
 * a 500 response that carries its message. The binder, m_binder, is shared state from
 * RestImplementationBase. initServiceBinder must set it up before any service runs or any local is
 * read.
 */
package zendatra.rest.v1_1;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.ApplicationResponseBean;
import zendatra.rest.beans.GenericBean;
import zendatra.shared.SharedObjects;

import java.util.Map;

import javax.ws.rs.core.Response;

public class WCCApplicationsRestImplementation extends RestImplementationBase implements WCCApplicationsRest {
    @Override

    public Response getApplication(Map<String, String> params) 
    {
        initServiceBinder(params);

        try
        {
            executeService("GET_IDCS_APPLICATION");
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting application", e);
            return RestResponseUtils.construct500ErrorResponse(false, "Getting Application Failed.", e.getMessage());
        }

        //build ApplicationResponseBean  
        
        String appName = m_binder.getLocal("appName");
        String clientId = m_binder.getLocal("clientId");
        // The endpoint comes from the server environment, not from the service result, so it goes
        // into the bean whatever the service set.
        String idcsUrl = SharedObjects.getEnvironmentValue("IDCSEndpoint");
        String redirectUri = m_binder.getLocal("redirectUris");
        String scope  = m_binder.getLocal("scope");
        ApplicationResponseBean app = new ApplicationResponseBean(appName, clientId, redirectUri, scope, idcsUrl, null);
        Report.trace("idcsintegration","app="+app.toString(),null);
        String json = JsonUtils.convertBeanToJSON(app);
        return Response.status(Response.Status.OK).entity(json).build();
    }
    
    @Override
    public Response setCode(Map<String, String> params) 
    {
        initServiceBinder(params);

        try
        {
            executeService("SET_OAUTH_CODE");
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting token", e);
            return RestResponseUtils.construct500ErrorResponse(false, "Setting code Failed.", e.getMessage());
        }
        
        GenericBean rBean = new GenericBean();
        // Echoes the state and code values that the binder holds after the service ran, whatever
        // getLocal returns for them.
        rBean.set("state", m_binder.getLocal("state"));
        rBean.set("code", m_binder.getLocal("code"));

        return Response.status(Response.Status.OK).entity(JsonUtils.convertBeanToJSON(rBean)).build();
    }

    @Override
    public Response getCode(Map<String, String> params) 
    {
        initServiceBinder(params);
        
        // Set after initServiceBinder and before executeService, so the flag is in the binder that
        // the GET_OAUTH_CODE service runs with.
        m_binder.putLocal("ActAsAnonymous", "1");
        try
        {
            executeService("GET_OAUTH_CODE");
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting token", e);
            return RestResponseUtils.construct500ErrorResponse(false, "Getting code Failed.", e.getMessage());
        }

        GenericBean rBean = new GenericBean();
        rBean.set("state", m_binder.getLocal("state"));
        rBean.set("code", m_binder.getLocal("code"));

        return Response.status(Response.Status.OK).entity(JsonUtils.convertBeanToJSON(rBean)).build();
	}

	// ============ IDC Version Information ============
    public static Object idcVersionInfo(Object dummy)
    {
        return "${Rev}";
    }

}
