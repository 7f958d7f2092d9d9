/*
 * Answers a token request by running the GENERATE_OAUTH_TOKEN service on a fresh binder. It copies
 * the accessToken, refreshToken, tokenType and expiresIn locals into a TokenResponseBean, which is
 * returned as JSON with status 200. A ServiceException is logged and turned into an
 * internal-server-error response through RestResponseUtils.
 */
package zendatra.rest.v1_1;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.TokenResponseBean;

import javax.ws.rs.core.Response;

public class WCCTokenRestImplementation extends RestImplementationBase implements WCCTokenRest
{
    @Override
    public Response getUsertoken()
    {
        initServiceBinder();

        try
        {
            executeService("GENERATE_OAUTH_TOKEN");
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting token", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Getting Token Failed",
                    Response.Status.INTERNAL_SERVER_ERROR);
        }
        
        TokenResponseBean respToken = new TokenResponseBean();
        respToken.setAccessToken(this.m_binder.getLocal("accessToken"));
        respToken.setRefreshToken(this.m_binder.getLocal("refreshToken"));
        respToken.setTokenType(this.m_binder.getLocal("tokenType"));
        String expiresIn = this.m_binder.getLocal("expiresIn");
        // a missing expiry leaves the field unset instead of failing the request
        Long expiry = (expiresIn == null || expiresIn.isEmpty()) ? null : Long.parseLong(expiresIn);
        if (expiry != null) {
            // Only reached with a non-null value, so the bean's -1 substitute for null never
            // applies on this path.
            respToken.setExpiresIn(expiry.longValue());
        }
   
        String json = JsonUtils.convertBeanToJSON(respToken);
        return Response.status(Response.Status.OK).entity(json).build();
    }

    // ============ IDC Version Information ============
    public static Object idcVersionInfo(Object dummy)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173460 $";
    }
}
