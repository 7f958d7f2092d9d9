package zendatra.office.server.rest;

import zendatra.common.IdcLocale;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataFormatter;
import zendatra.idcwls.CalvoNorRequestContext;
import zendatra.server.Service;
import zendatra.shared.SharedObjects;

import java.util.HashMap;
import java.util.Map;

public class RestUtils
{
	/**
	 * Token that stands for the host root in output text; replaceHostPlaceHolder swaps every
	 * occurrence for a real URL.
	 */
	public static final String HOST_URL_PLACEHOLDER = "<?rootHttpPath?>";
	
	/**
	 * Prefix that request paths are matched against; its length, 15 characters, is where version
	 * and resource parsing start.
	 */
	public static final String RELATIVE_BASE_ROOT = "/documents/api/";
	public static final String INCLUDE_LINKS = "includeLinks";
	/**
	 * Prepended to formatter output so a consumer can tell an object from an array.
	 */
	public static final String OBJECT_INDICATOR = "##-OBJ-##";
	public static final String ARRAY_INDICATOR = "##-ARR-##";
	/**
	 * Slot inside xmlcloudarray formatter text that getFormatterArrayString fills with the row
	 * string.
	 */
	public static final String ROW_INDICATOR = "##-ROW-##";
	
	/**
	 * Strips one enclosing pair of square brackets, so "[a,b]" becomes "a,b"; text that does not
	 * both start with "[" and end with "]" is returned unchanged.
	 */
	public static String formatForList(String textViewUrl)
	{
	    if (textViewUrl.startsWith("[") &&
	    		textViewUrl.endsWith("]"))
	    {
	    	textViewUrl = textViewUrl.substring(1, textViewUrl.length() - 1);
	    }
	    return textViewUrl;
	}
    
    /**
     * Replaces our constant place-holder for the host URL with the detected HTTP Host
     * and root URL of the request
     * @param str
     * @param rctx
     * @return
     */
    public static String replaceHostPlaceHolder(String str, CalvoNorRequestContext rctx)
    {
    	return replaceString(str, HOST_URL_PLACEHOLDER, getHostAndRootUrl(rctx));
    }
        
    /**
     * Replaces our constant place-holder for the host URL with the detected HTTP Host and Context Root url
     * passed in as updatedUrl
     * @param str
     * @param updatedUrl
     * @return
     */
    public static String replaceHostPlaceHolder(String str, String updatedUrl)
    {
    	return replaceString(str, HOST_URL_PLACEHOLDER, updatedUrl);
    }
    
    public static String getFormatterObjectString(DataFormatter cloudFormatter)
    {
    	return OBJECT_INDICATOR + cloudFormatter.toString();
    }
    
    public static String getFormatterArrayString(String rowStg, DataFormatter cloudFormatter)
    {
    	String formatterString = cloudFormatter.toString();
    	// Only xmlcloudarray formats carry the ROW_INDICATOR slot, so only they get rowStg
    	// substituted; other formats keep their text as is before the array marker is prepended.
    	if (cloudFormatter.m_formatOptions.startsWith("xmlcloudarray"))
    	{
        	formatterString = replaceString(cloudFormatter.toString(), ROW_INDICATOR, rowStg);
    	}
    	return ARRAY_INDICATOR + formatterString;
    }
    
    /**
     * Replaces every occurrence of from in str with to
     * @param str
     * @param from
     * @param to
     * @return
     */
    public static String replaceString(String str, String from, String to)
    {
    	// String.replace matches literally, not as a regular expression, so markers such as
    	// ##-ROW-## need no escaping.
    	return str.replace(from, to);
    }

    public static boolean includeLinks(DataBinder binder)
    {
        // A missing includeLinks value counts as false.
        return StringUtils.convertToBool(binder.getEnvironmentValue(INCLUDE_LINKS), false);
        
    }
    
    public static String getRelativeUrl(DataBinder binder)
    {
    	// Prefers ORIGINALURL and falls back to ORIGINAL_URI; null when neither is set.
    	String relativeUrl = binder.getEnvironmentValue("ORIGINALURL");
		if (relativeUrl == null)
		{
			relativeUrl = binder.getEnvironmentValue("ORIGINAL_URI");
		}
		return relativeUrl;
    }
    
    public static String getHostAndRootUrl(CalvoNorRequestContext rctx)
    {
        String isHttpsStr = (String) rctx.getRequestAttribute("ishttps");
        boolean isHttps = StringUtils.convertToBool(isHttpsStr, false);
        String serverName = (String) rctx.getRequestAttribute("servername");
        String serverPort = (String) rctx.getRequestAttribute("serverport");        
        String relativeUrl = (String) rctx.getRequestAttribute("ORIGINALURI");
       
        // Computed before the host checks, so the ORIGINALURI attribute must be present even when
        // no host is resolved.
        String relativeRoot = getRelativeRootUrl(relativeUrl);
        
        String hostRootUrl = serverName;
        if (serverPort != null)
        {
            hostRootUrl = serverName + ":" + serverPort;
        }
        if (hostRootUrl == null)
        {
        	// The shared HttpServerAddress is consulted only when no host could be built from the
        	// request.
        	String httpServerAddress = SharedObjects.getEnvironmentValue("HttpServerAddress");
            if (httpServerAddress != null)
            {
            	hostRootUrl = httpServerAddress;
            }
        }
        if (hostRootUrl != null)
        {            
        	// The root already begins with a slash, so it is appended directly, and the scheme
        	// goes on last.
        	hostRootUrl = hostRootUrl + relativeRoot;
        	hostRootUrl = (isHttps ? "https://" : "http://") + hostRootUrl;
        }
        return hostRootUrl;
    }
    
    /**
     * Uses the same host resolution as getHostAndRootUrl but always appends the unversioned
     * /documents/api/, so it needs no request path.
     */
    public static String getHostAndBaseRootURL(CalvoNorRequestContext rctx)
    {
        String isHttpsStr = (String) rctx.getRequestAttribute("ishttps");
        boolean isHttps = StringUtils.convertToBool(isHttpsStr, false);
        String serverName = (String) rctx.getRequestAttribute("servername");
        String serverPort = (String) rctx.getRequestAttribute("serverport");        
        
        String hostBaseUrl = serverName;
        if (serverPort != null)
        {
            hostBaseUrl = serverName + ":" + serverPort;
        }
        if (hostBaseUrl == null)
        {
        	String httpServerAddress = SharedObjects.getEnvironmentValue("HttpServerAddress");
            if (httpServerAddress != null)
            {
            	hostBaseUrl = httpServerAddress;
            }
        }
        if (hostBaseUrl != null)
        {            
        	hostBaseUrl = hostBaseUrl + RELATIVE_BASE_ROOT;
        	hostBaseUrl = (isHttps ? "https://" : "http://") + hostBaseUrl;
        }
        return hostBaseUrl;
    }
    
    public static String getHostOnlyUrl(DataBinder binder)
    {
    	String hostUrl = null;
    	String isHttpsStr = binder.getEnvironmentValue("IS_HTTPS");
    	boolean isHttps = StringUtils.convertToBool(isHttpsStr, false);
    	hostUrl = binder.getEnvironmentValue("HTTP_HOST");
    	if (hostUrl == null)
    	{
	        String serverName = binder.getEnvironmentValue("SERVER_NAME");
	        String serverPort = binder.getEnvironmentValue("SERVER_PORT");        
	        hostUrl = serverName;
	        if (serverPort != null)
	        {
	        	hostUrl = serverName + ":" + serverPort;
	        }
    	}
        if (hostUrl == null)
        {
        	String httpServerAddress = SharedObjects.getEnvironmentValue("HttpServerAddress");
            if (httpServerAddress != null)
            {
            	hostUrl = httpServerAddress;
            }
        }
        if (hostUrl != null)
        {
        	hostUrl = (isHttps ? "https://" : "http://") + hostUrl;
        }        
		return hostUrl;
    }
    
    public static String getHostFriendlyUrl()
    {
    	/* always uses https */
    	String httpServerAddress = SharedObjects.getEnvironmentValue("HttpServerAddress");
    	// Ignores the request and always uses https with the configured address, with no trailing
    	// slash.
    	return "https://" + httpServerAddress;
    }
    
    /**
     * relativeUrl is appended as given, so it should start with a slash; the result is null when
     * no host resolves.
     */
    public static String getFullUrlWithoutParams(DataBinder binder, String relativeUrl)
    {
    	String serverUrl = getHostOnlyUrl(binder);
    	if (serverUrl != null)
    	{
    		serverUrl = serverUrl + relativeUrl;
    	}
    	return serverUrl;
    }
    
    /**
     * Returns the /documents/api/ prefix, plus the next segment and its slash when that segment
     * contains a dot and so counts as a version. Example: /documents/api/1.2/files/x gives
     * /documents/api/1.2/, while /documents/api/files/x gives /documents/api/. Paths outside the
     * prefix come back unchanged.
     */
    public static String getRelativeRootUrl(String relativeUrl)
    {
        int RELATIVE_ROOT_LENGTH = RELATIVE_BASE_ROOT.length();
        String relativeRoot = relativeUrl;
        if (relativeUrl.startsWith(RELATIVE_BASE_ROOT))
        {
        	relativeRoot = relativeUrl.substring(0, RELATIVE_ROOT_LENGTH);
        	String relativeRemainder = relativeUrl.substring(RELATIVE_ROOT_LENGTH);
        	int slashIndex = relativeRemainder.indexOf("/");
        	// Requiring index > 0 skips an empty segment, and it never treats a final segment with
        	// no slash after it as a version.
        	if (slashIndex > 0)
        	{
        		String apiVersion = relativeRemainder.substring(0, slashIndex + 1);
        		if (apiVersion.contains("."))
        		{
        			relativeRoot = relativeRoot + apiVersion;
        		}
        	}        	
        }
        return relativeRoot;
    }
    
    /**
     * Returns the first segment after the prefix and any dotted version. Example:
     * /documents/api/1.2/files/x gives files and /documents/api/folders gives folders. Both
     * /documents/api/ and paths outside the prefix give unknown.
     */
    public static String getResource(String relativeUrl)
    {
        int RELATIVE_ROOT_LENGTH = RELATIVE_BASE_ROOT.length();
        String resource = "unknown";
        if (relativeUrl.startsWith(RELATIVE_BASE_ROOT))
        {
        	String relativeRemainder = relativeUrl.substring(RELATIVE_ROOT_LENGTH);
        	int slashIndex = relativeRemainder.indexOf("/");
        	if (slashIndex > 0)
        	{
        		String apiVersion = relativeRemainder.substring(0, slashIndex + 1);
        		if (apiVersion.contains("."))
        		{
        			relativeRemainder = relativeRemainder.substring(slashIndex + 1);
        		}
        	}        	
        	slashIndex = relativeRemainder.indexOf("/");
        	// With no further slash, the whole remainder is the resource unless it is empty.
        	if (slashIndex > 0)
        	{
        		resource = relativeRemainder.substring(0, slashIndex);
        	}
        	else
        	{
        		resource = relativeRemainder.isEmpty() ? resource : relativeRemainder;
        	}
        	
        }
        return resource;
    }
    
    /**
     * Keeps only the query text before "&versionid". Example: a=1&b=2&versionid=5 gives a=1&b=2. A
     * non-empty query without "&versionid" after its first character gives an empty string.
     */
    public static String getUrlParams(DataBinder binder)
    {
        String urlParams = binder.getEnvironmentValue("QUERY_STRING");
        
        // QUERY_STRING must be set, since length() is called without a null check.
        if (urlParams.length() > 0)
        {
            int versionIndex = urlParams.indexOf("&versionid");
            if (versionIndex > 0)
            {
                urlParams = urlParams.substring(0, versionIndex);
            }           
            else
            {
                urlParams = "";
            }
        }
		return urlParams;
    }
    
    /**
     * Unlike getUrlParams, keeps the whole query when "&versionid" is absent. Pairs are split on
     * "&" and "=" without URL-decoding. Example: a=1&b&versionid=5 gives {a=1, b=""}. A repeated
     * name keeps its last value, and x=1=2 stores only 1.
     */
    public static Map<String, String> getUrlParamsMap(DataBinder binder)
    {
    	Map<String, String> urlParamsMap = new HashMap<String,String>();
        String urlParamsAll = binder.getEnvironmentValue("QUERY_STRING");
        
        if (urlParamsAll.length() > 0)
        {
            int versionIndex = urlParamsAll.indexOf("&versionid");
            if (versionIndex > 0)
            {
            	urlParamsAll = urlParamsAll.substring(0, versionIndex);
            }     
            String[] urlParams = urlParamsAll.split("&");
            if (urlParams.length > 0)
            {
            	for (int i=0; i<urlParams.length; i++)
            	{
            		String[] urlParam = urlParams[i].split("=");
            		// a parameter without '=' gets an empty value
            		urlParamsMap.put(urlParam[0], urlParam.length > 1 ? urlParam[1] : "");
            	}
            }
            
        }
		return urlParamsMap;
    }

    /**
     * Used for storing current user locale to access Labels 
     * @param service
     */
    public static void preserveLocale(Service service)
    {
        // Sets the current UserLocale aside so restoreLocale can bring it back after label lookups
        // change it; call this first.
        IdcLocale originalLocale = (IdcLocale) service.getCachedObject("UserLocale");
        service.setCachedObject("OriginalUserLocale", originalLocale);
    }

    /**
     * Used to return back to the original user locale to access Labels
     * @param service
     */
    public static void restoreLocale(Service service)
    {
        IdcLocale originalLocale = (IdcLocale) service.getCachedObject("OriginalUserLocale");
        // Without a prior preserveLocale nothing was saved, and UserLocale is left as it is.
        if(originalLocale != null)
        {
            service.setCachedObject("UserLocale",originalLocale);
        }
    }

    public static Object idcVersionInfo(Object passedArg)
    {
        // Returns a fixed release string; the argument is not used.
        return "releaseInfo=dev" + "," + "releaseRevision=$Rev: 173043 $";
    }

}
