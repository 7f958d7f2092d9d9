/*
 * Base class for REST resource implementations: it turns a REST request into a call to an internal
 * service and turns the resulting binder back into JSON-ready beans. A caller first sets the user
 * and URL, then builds m_binder with one of the initServiceBinder variants, then runs
 * executeService, and finally copies values out of m_binder into a GenericBean with
 * buildGenericBean or the loadResponseBinderData family. m_binder is shared by every one of these
 * steps, and executeService also writes locale, date-format, error, token and header values into
 * it. Download responses may defer temp-file cleanup, and that cleanup must then be finished with
 * cleanUpDeferredTempFiles. Helper methods also validate field names against standard fields and
 * metadata definitions, derive paging and sort values, build Location URIs and rebuild result sets
 * from a JSON string.
 */
package zendatra.rest.v1_1;

import zendatra.common.DataStreamWrapper;
import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.IdcDateFormat;
import zendatra.common.IdcNumberFormat;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.ParseStringException;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.common.TimeZoneFormat;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.exceptions.RestFailedParseDateException;
import zendatra.rest.exceptions.RestInvalidFieldException;
import zendatra.rest.exceptions.RestInvalidParameterException;
import zendatra.rest.exceptions.RestServerBusyException;
import zendatra.serialize.DataBinderLocalizer;
import zendatra.serialize.HttpHeaders;
import zendatra.server.HttpImplementor;
import zendatra.server.Service;
import zendatra.server.ServiceHttpImplementor;
import zendatra.server.ServiceManager;
import zendatra.server.audit.ServerRequestsAudit;
import zendatra.shared.MetaFieldData;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcMessage;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Contains methods that are commonly needed by RestImplementors. Note that a subclass of this
 * class is used to implement more specialized rest services
 */

public class RestImplementationBase extends RestImplementationUtils
{

    /** The set of keys that make up the Basic Resource Shape */
    public static final Set<String> F_BASIC_SHAPE_KEYS =
        new HashSet<>(Arrays.asList("dDocName", "dID", "dDocType", "dDocTitle", "dRevLabel",
                                    "dSecurityGroup", "dDocAuthor","dStatus", "dOriginalName",
                                    "dFormat", "dFileSize", "dDocCreatedDate", "dDocCreator",
                                    "dDocLastModifiedDate", "dDocLastModifier"));

    /**
     * Standard fields that are not part of the basic shape. getFieldType accepts a field starting
     * with "d" only if it is in this set or in F_BASIC_SHAPE_KEYS.
     */
    public static final Set<String> F_INTERNAL_FIELDS =
        new HashSet<>(Arrays.asList("dDocOwner", "dIndexedID", "dIsWebFormat", "dCharacterSet",
                                    "dRendition1", "dPublishType", "dRendition2", "dDocClass",
                                    "dInDate", "dRevRank", "dDocID", "dMessage", "dWebExtension",
                                    "dCheckoutUser", "dLocation", "dIsPrimary", "dExtension",
                                    "dReleaseState", "dProcessingState", "dWorkflowState",
                                    "dIndexerState", "dReleaseDate", "dDocFunction", "dFlag1",
                                    "dCreateDate", "dOutDate", "dRevClassID", "dLanguage",
                                    "dRevisionID", "dIsCheckedOut", "dDocAccount", "dPublishState"));

    /**
     * Location path prefixes for the resource kinds. Each begins with the same API prefix that
     * setURL searches for, so constructLocationURI can append them to m_host.
     */
    public static final String F_FOLDERS_FILES_METADATA_LOCATION_URI =
        "/documents/wcc/api/v1.1/folders/files/";

    public static final String F_FOLDERS_METADATA_LOCATION_URI = "/documents/wcc/api/v1.1/folders/";

    public static final String F_FILES_METADATA_LOCATION_URI = "/documents/wcc/api/v1.1/files/";

    public static final String F_SYSTEM_RESOURCE_LOCATION_URI = "/documents/wcc/api/v1.1/system/";

    public static final String F_WORKFLOW_METADATA_LOCATION_URI =
        "/documents/wcc/api/v1.1/workflows/";

    /** Param keys carrying HTTP header values that go into the binder environment */
    private static final String PARAMS_KEY_HTTP_COOKIE = "__HTTP_COOKIE__";

    /**
     * Param key whose value initServiceBinder moves into the binder environment as
     * ENVIRONMENT_KEY_HTTP_X_APPLINK_ACCESS_TOKEN rather than into local data.
     */
    private static final String PARAMS_KEY_HTTP_X_APPLINK_ACCESS_TOKEN =
        "__HTTP_X_APPLINK_ACCESS_TOKEN__";

    /**
     * Param key whose value is moved into the binder environment as ENVIRONMENT_KEY_HTTP_RANGE.
     */
    private static final String PARAMS_KEY_HTTP_RANGE_HEADER_TOKEN = "__HTTP_RANGE__";

    /**
     * Environment names that receive the three special param keys above. Each param key maps to
     * exactly one of these names.
     */
    private static final String ENVIRONMENT_KEY_HTTP_COOKIE = "HTTP_COOKIE";

    private static final String ENVIRONMENT_KEY_HTTP_X_APPLINK_ACCESS_TOKEN =
        "HTTP_X_APPLINK_ACCESS_TOKEN";

    private static final String ENVIRONMENT_KEY_HTTP_RANGE = "HTTP_RANGE";

    /** binder used for the service calls */
    public DataBinder m_binder = null;

    /** wrapper for downloaded content */
    public DataStreamWrapper m_streamWrapper = null;

    /** The user making the request */
    public String m_user;

    /** is this a rest client? */
    public boolean m_isRestClient;

    /** The incoming url; typically used to establish the host name for location headers */
    public String m_url;

    /** The host name; parsed from the incoming url */
    public String m_host;

    /** wrapper for custom HTTP response headers */
    public HttpHeaders m_customHttpHeaders = null;

    /**
     * Set by executeService when a download stream was produced with deferred cleanup requested.
     * Only cleanUpDeferredTempFiles clears it, and while it stays true every later executeService
     * skips its own temp-file cleanup.
     */
    protected boolean m_deferTempFileCleanupForRestResponse = false;

    /**
     * Must be called before any initServiceBinder variant and before isAnonymous, because both
     * read m_user.
     */
    public void setUser(String user)
    {
        m_user = user;
    }

    /**
     * executeService later caches this value on the service under "isRESTClient".
     */
    public void setIsRestClient(boolean isRestClient)
    {
        m_isRestClient = isRestClient;
    }

    public boolean isAnonymous()
    {
        // Uses an exact, case-sensitive comparison, and m_user must already be non-null.
        return (m_user.equals("anonymous"));
    }

    public void setURL(String url)
    {
        // Normalizes the URL to end in "/". A caller therefore gets the same m_url whether or not
        // it passed the trailing slash.
        m_url = url;
        if (!m_url.endsWith("/"))
        {
            m_url += "/";
        }

        if (Report.m_verbose)
        {
            Report.trace("idcrest", "incoming url: " + url, null);
        }

        // isolate the host from the url given into the resource constructor:
        if (m_url != null)
        {
            // The URL must contain the API path prefix. Otherwise indexOf returns -1 and substring
            // throws. m_host keeps everything before that prefix, so scheme, host and port stay
            // and the API path is dropped.
            int indx = m_url.indexOf("/documents/wcc/api/");
            m_host = m_url.substring(0, indx);
        }
    }

    /**
     * This is used typically when calling a service when no form params are expected.
     */
    public void initServiceBinder()
    {
        // Each call replaces m_binder with a new binder built from the secure environment, so
        // values put by earlier calls are gone. The user goes both into the environment as
        // REMOTE_USER and into local data as dUser.
        m_binder = new DataBinder(SharedObjects.getSecureEnvironment());
        m_binder.setEnvironmentValue("REMOTE_USER", m_user);
        m_binder.putLocal("dUser", m_user);
        m_binder.setFieldType("StatusMessage", "message");
    }

    /**
     * This is used typically when calling a service with form params that might be checked for
     * date consistency - e.g. checkin, update.
     */
    public void initServiceBinder(Map<String, String> params)
    {
        // The base binder has to exist first, because prepareCheckinSecurity writes into m_binder.
        initServiceBinder();
        prepareCheckinSecurity(params);

        /* populate binder with form param values */
        params.forEach((key, value) -> {
            // The three special header keys are routed into the environment under their
            // environment names. Every other param is copied verbatim into local data, including
            // empty values, unlike the typed overload.
            if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_COOKIE))
            {
                m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_COOKIE,
                                             value);
            }
            else
            if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_X_APPLINK_ACCESS_TOKEN))
            {
                m_binder.setEnvironmentValue(
                    RestImplementationBase.ENVIRONMENT_KEY_HTTP_X_APPLINK_ACCESS_TOKEN,
                    value);
            }
            else
            if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_RANGE_HEADER_TOKEN))
            {
                m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_RANGE,
                                             value);
            }
            else
            {
                m_binder.putLocal(key, value);
            }
        });
    }

    /**
     * This is used typically when calling a service with form params that might be checked for
     * date consistency - e.g. checkin, update.
     */
    public void initServiceBinderLoadResultSets(Map<String, String> params)
        throws IllegalStateException
    {
        // initServiceBinder(params) already copies every param, including the raw resultSets
        // string, into local data. This method only adds parsed result sets on top.
        initServiceBinder(params);
        prepareCheckinSecurity(params);

        /* If CHECKIN_CHUNKED_FILE service, then initialize result sets if specified */
        if (params.containsKey("resultSets") &&
            "CHECKIN_CHUNKED_FILE".equalsIgnoreCase(params.get("IdcService")))
        {
            createResultSetFromJsonString(m_binder, params.get("resultSets"));
        }
    }

    public void initServiceBinderSanitizeInput(Map<String, String> params,
                                               Map<String, String> fieldMap)
    {
        // A null fieldMap behaves exactly like initServiceBinder(params). Otherwise the same steps
        // run inline so that names can be renamed on the way in.
        if (fieldMap == null)
        {
            initServiceBinder(params);
        }
        else
        {
            this.initServiceBinder();
            this.prepareCheckinSecurity(params);

            /* populate binder with form param values and replacing param name as per the field map
             */
            params.forEach((key, value) -> {
                if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_COOKIE))
                {
                    m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_COOKIE,
                                                 value);
                }
                else
                if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_X_APPLINK_ACCESS_TOKEN))
                {
                    m_binder.setEnvironmentValue(
                        RestImplementationBase.ENVIRONMENT_KEY_HTTP_X_APPLINK_ACCESS_TOKEN,
                        value);
                }
                else
                if (key.equals(RestImplementationBase.PARAMS_KEY_HTTP_RANGE_HEADER_TOKEN))
                {
                    m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_RANGE,
                                                 value);
                }
                else if (fieldMap.containsKey(key))
                {
                    m_binder.putLocal(fieldMap.get(key), value);
                }
                else
                {
                    m_binder.putLocal(key, value);
                }
            });
        }
    }

    /**
     * This is used typically when calling a service with form params that might be checked for
     * validation constraints - e.g. checkin, update.
     */
    public void initServiceBinder(Map<String, String> params, Map<String, Integer> paramType)
        throws RestInvalidParameterException
    {
        // Same binder setup as the other overloads, but each value is checked against its declared
        // type. A failing check throws part-way through, leaving m_binder holding only the params
        // already processed.
        initServiceBinder();
        this.prepareCheckinSecurity(params);

        /* populate binder with form param values */
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            String paramName = entry.getKey();
            String value = params.get(paramName);

            /* empty values are skipped */
            if ((null == value) || (value.isEmpty()))
            {
                continue;
            }

            if (paramName.equals(RestImplementationBase.PARAMS_KEY_HTTP_COOKIE))
            {
                m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_COOKIE,
                                             value);
            }
            else
            if (paramName.equals(RestImplementationBase.PARAMS_KEY_HTTP_X_APPLINK_ACCESS_TOKEN))
            {
                m_binder.setEnvironmentValue(
                    RestImplementationBase.ENVIRONMENT_KEY_HTTP_X_APPLINK_ACCESS_TOKEN, value);
            }
            else
            if (paramName.equals(RestImplementationBase.PARAMS_KEY_HTTP_RANGE_HEADER_TOKEN))
            {
                m_binder.setEnvironmentValue(RestImplementationBase.ENVIRONMENT_KEY_HTTP_RANGE,
                                             value);
            }
            else
            {
                // Params with no entry in paramType, or with a type code other than the three
                // handled here, are stored without any check. paramType itself must be non-null
                // once a non-empty ordinary param is reached.
                Integer type = paramType.get(paramName);
                if (type != null)
                {
                    /* 3 = integer, 11 = float, 1 = boolean */
                    if (type.intValue() == 3)
                    {
                        if (!NumberUtils.isInteger(value))
                        {
                            throw new RestInvalidParameterException(paramName);
                        }
                    }
                    else
                    if (type.intValue() == 11)
                    {
                        if (!NumberUtils.isDouble(value))
                        {
                            throw new RestInvalidParameterException(paramName);
                        }
                    }
                    else
                    if (type.intValue() == 1)
                    {
                        if (!validateRestParameterIsValidBool(value))
                        {
                            throw new RestInvalidParameterException(paramName);
                        }
                    }
                }

                m_binder.putLocal(paramName, value);
            }
        }
    }

    /**
     * Acts only when the UseAccounts setting is true. It then ensures dDocAccount exists as an
     * empty local value if the caller supplied none. It needs m_binder to be created already.
     */
    public void prepareCheckinSecurity(Map<String, String> params)
    {
        /* set the security information for the checkin transaction  */
        boolean useAccounts = SharedObjects.getEnvValueAsBoolean("UseAccounts", false);
        if (useAccounts)
        {
            String account = params.get("dDocAccount");
            if (account == null)
            {
                m_binder.putLocal("dDocAccount", "");
            }
        }
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Methods to execute a service
    --------------------------------------------------------------------------------------------*/

    /**
     * Retrieves a DateFormat instance that formats dates per the user's perference.  If the
     * usual Locale entries of "UserDateFormat" and "UserTimeZone" are not set in the binder
     * then reasonable generic defaults are assumed.
     */
    private IdcDateFormat getRESTDateFormat()
        throws ServiceException
    {
        // Reads the user's preferences from local data, so they must be placed in m_binder before
        // executeService calls this.
        String userDateFormat = m_binder.getLocal("UserDateFormat");
        String userTimeZone = m_binder.getLocal("UserTimeZone");

        if (userDateFormat == null || userDateFormat.isEmpty())
        {
            // Missing or empty preferences fall back to iso8601 and UTC. The defaults are written
            // back into the binder so that later reads of UserDateFormat and UserTimeZone see the
            // same values used here.
            userDateFormat = "iso8601";
            m_binder.putLocal("UserDateFormat", userDateFormat);
        }

        if (userTimeZone == null || userTimeZone.isEmpty())
        {
            userTimeZone = "UTC";
            m_binder.putLocal("UserTimeZone", userTimeZone);
        }

        try
        {
            IdcDateFormat dateFormat = new IdcDateFormat();
            // Java's TimeZone.getTimeZone returns GMT for an unrecognized ID instead of failing,
            // so a bad UserTimeZone silently becomes GMT.
            TimeZone tz = TimeZone.getTimeZone(userTimeZone);
            TimeZoneFormat tzf = new TimeZoneFormat();
            dateFormat.init(userDateFormat, tz, tzf, new IdcNumberFormat());
            if (Report.m_verbose)
            {
                Report.trace("idcrest", "returning: " + dateFormat + "; from  UserDateFormat: " +
                             userDateFormat + " and UserTimeZone: " + userTimeZone, null);
            }
            return dateFormat;
        }
        catch (ParseStringException e)
        {
            // Only a format string that IdcDateFormat cannot parse reaches this point. It is
            // traced and rethrown as a ServiceException, which aborts executeService before the
            // service request runs.
            String msg = LocaleUtils.encodeMessage("csUnableToSetUserDateFormat", e.getMessage());
            Report.trace("idcrest", msg, e);
            throw new ServiceException(e);
        }
    }

    /**
     * Executes the named service with the underlying binder that fronts the request.
     * @param svcName
     * @throws ServiceException
     */
    public void executeService(String svcName)
        throws ServiceException
    {
        // A null options map makes executeService use all defaults: binder localized, REST mode
        // on, no idcToken, immediate temp-file cleanup.
        executeService(svcName, null);
    }

    public void executeServiceWithDateFormat(String svcName, IdcDateFormat dateFormat)
        throws ServiceException
    {
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("dateFormat", dateFormat);
        executeService(svcName, opts);
    }

    /**
     * Option keys read by executeService(String, Map). Each value must be a Boolean, because it is
     * cast directly.
     */
    protected final String PUSH_IDC_TOKEN_KEY = "pushIdcToken";

    protected final String LOCALIZE_BINDER = "localizeBinder";

    protected final String ACT_AS_REST = "ActAsRest";

    protected final String DEFER_TEMP_FILE_CLEANUP = "deferTempFileCleanup";

    /**
     * Cached-object key that executeService sets on the service when deferred cleanup is
     * requested.
     */
    protected final String REST_DEFER_TEMP_FILE_CLEANUP = "REST_DEFER_TEMP_FILE_CLEANUP";

    /**
     * Executes the named service with the underlying binder that fronts the request.  Is given
     * a map in order to specify settings of binder (for the time being) if the binder should
     * be localized.
     * @param svcName
     * @param options allows for different options
     * @throws ServiceException
     */
    public void executeService(String svcName, Map<String, Object> options)
        throws ServiceException
    {
        // Reset the localizedForResponse value so that error messages encountered during
        // this request get localized.
        this.m_binder.removeLocal("localizedForResponse");

        /* these might be null in order to provide default values below */
        Boolean pushIdcToken = Boolean.FALSE;
        // Defaults used when an option key is absent. An option is applied only if its key is
        // present in the map.
        Boolean localizeBinder = Boolean.TRUE;
        Boolean actAsRest = Boolean.TRUE;
        Boolean deferTempFileCleanup = Boolean.FALSE;

        /* set options; these might be null */
        if (options != null)
        {
            if (options.containsKey(PUSH_IDC_TOKEN_KEY))
            {
                pushIdcToken = (Boolean)options.get(PUSH_IDC_TOKEN_KEY);
            }
            if (options.containsKey(LOCALIZE_BINDER))
            {
                localizeBinder = (Boolean)options.get(LOCALIZE_BINDER);
            }
            if (options.containsKey(ACT_AS_REST))
            {
                actAsRest = (Boolean)options.get(ACT_AS_REST);
            }
            if (options.containsKey(DEFER_TEMP_FILE_CLEANUP))
            {
                deferTempFileCleanup = (Boolean)options.get(DEFER_TEMP_FILE_CLEANUP);
            }
        }

        Service service = null;
        ServiceException se = null;

        // The audit setting is sampled once, so the start and end audit reports either both happen
        // or neither does.
        boolean isAuditTrace = SystemUtils.isActiveTrace("requestaudit");
        ExecutionContext auditTraceContext = new ExecutionContextAdaptor();

        int threadCount = 0;
        // The system workspace connection is taken here and always released in the finally block,
        // even when the service fails.
        Workspace ws = WorkspaceUtils.getWorkspace("system");
        try
        {
            // The query timeout comes from configuration and is applied to this workspace before
            // the service uses it.
            int threadTimeout = SharedObjects.getTypedEnvironmentInt(
                "IdcServerThreadQueryTimeout", 60, 24, 24);
            ws.setThreadTimeout(threadTimeout);

            // Service lookup and initialization can throw. The catch below then converts the
            // failure into binder error values and a ServiceException.
            service = ServiceManager.getInitializedService(svcName, m_binder, ws);

            SystemUtils.assignReportingThreadIdToCurrentThread(0);

            // The busy check runs before any request work. When the server is too busy, no service
            // code runs, and the returned count is only used in the end-of-request audit.
            threadCount = checkServerBusy(service);

            service.setConditionVar("IsCORSProcessed", true);

            if (isAuditTrace)
            {
                ServerRequestsAudit.reportStartRequest(auditTraceContext);
                ServerRequestsAudit.reportParsedRequest(svcName, m_binder, auditTraceContext);
            }

            /**
             * set the locale of this RESTful service interaction as per the user's preference.
             * These preferences are conventionally, "UserLocale", "UserDateFormat", and
             * "UserTimeZone".
             */
            IdcDateFormat dateFormat = getRESTDateFormat();
            // The date format is resolved before initLocale, so the user format and time zone
            // defaults are already in the binder when locale setup runs.
            service.initLocale(true);

            if (Report.m_verbose)
            {
                Report.trace("idcrest", "Calling service: " + svcName + "; as: " + m_user +
                             "; format:  " + m_binder.m_blDateFormat + "; with binder: " + m_binder,
                             null);
            }
            if (dateFormat != null)
            {
                // The same format is used for binder parsing, locale output and the client format
                // on the service, so dates are read and written consistently.
                m_binder.m_blDateFormat = dateFormat;
                m_binder.m_localeDateFormat = dateFormat;
                m_binder.m_determinedDataDateFormat = true;
                service.setClientDateFormat(m_binder.m_blDateFormat);
                if (Report.m_verbose)
                {
                    Report.trace("idcrest", "service set date format: " + m_binder.m_blDateFormat,
                                 null);
                }
            }

            /*Args contain IdcService */
            m_binder.putLocal("IdcService", svcName);

            // The REST flag set with setIsRestClient is handed to the service here.
            // isRESTApiRequest is set separately and only when actAsRest is on.
            service.setCachedObject("isRESTClient", new Boolean(m_isRestClient));

            if (actAsRest)
            {
                service.setConditionVar("isRESTApiRequest", true);
            }

            // Deferral is only requested here. The flag on this object is set further down, and
            // only if a download stream actually comes back.
            if (deferTempFileCleanup)
            {
                service.setCachedObject(REST_DEFER_TEMP_FILE_CLEANUP, Boolean.TRUE);
            }

            // This is where the named service runs against m_binder. Everything after it reads the
            // results out of the service and the binder.
            service.doRequestInternal();

            /* is this a dowload request?? */
            DataStreamWrapper streamWrapper = service.getDownloadStream(false);
            // A non-null stream marks a download response. It is kept in m_streamWrapper so the
            // caller can send the content after this method returns.
            if (streamWrapper != null)
            {
                m_streamWrapper = streamWrapper;
                // Setting this flag stops the finally block from deleting temp files the stream
                // may still be reading. The caller then has to call cleanUpDeferredTempFiles once
                // the response has been sent.
                if (deferTempFileCleanup)
                {
                    // temp files are cleaned up later via cleanUpDeferredTempFiles()
                    this.m_deferTempFileCleanupForRestResponse = true;
                }
            }

            // localizedForResponse was removed at the start of this method, so it is true here
            // only if the service itself localized the binder during this request. That avoids a
            // second localization pass.
            if (localizeBinder)
            {
                boolean localizedForResponse = DataBinderUtils.getLocalBoolean(m_binder,
                    "localizedForResponse", false);

                if (Report.m_verbose)
                {
                    Report.trace("idcrest", "has been localized: " + localizedForResponse, null);
                }

                if (!localizedForResponse)
                {
                    service.localizeBinder();
                    if (Report.m_verbose)
                    {
                        Report.trace("idcrest", "service localized binder", null);
                    }
                }
            }


            // Add the idcToken to the data binder.
            if (pushIdcToken)
            {
                // A missing token is stored as an empty string, so idcToken is always present in
                // the binder when the option is set.
                String token = (String)service.getCachedObject("idcToken");
                token = (token == null) ? "" : token;
                m_binder.putLocal("idcToken", token);
            }

            // Custom headers are copied only when an HTTP implementor exists. The cast requires
            // that implementor to be a ServiceHttpImplementor.
            if (service.getHttpImplementor() != null)
            {
                m_customHttpHeaders = ((ServiceHttpImplementor)service.getHttpImplementor()).m_customHttpHeaders;
            }
        }
        catch (Exception e)
        {
            // Every failure leaves this method as a ServiceException. Service and data errors keep
            // their error codes; any other exception uses -1 with its message.
            if (e instanceof ServiceException)
            {
                se = (ServiceException)e;
                // A StatusCode already in the binder, typically set by the service, is kept. Only
                // missing error details are filled in from the exception.
                if (m_binder.getLocal("StatusCode") == null)
                {
                    populateErrorInBinder(se.m_errorCode, se.getIdcMessage());
                }
            }
            else if (e instanceof DataException)
            {
                DataException dataEx = (DataException)e;
                if (m_binder.getLocal("StatusCode") == null)
                {
                    populateErrorInBinder(dataEx.m_errorCode, dataEx.getIdcMessage());
                }
                se = new ServiceException(dataEx.m_errorCode, dataEx.getMessage());
            }
            else
            {
                if (m_binder.getLocal("StatusCode") == null)
                {
                   populateErrorInBinder(-1, e.getMessage());
                }
                se = new ServiceException(-1, e.getMessage());
            }

            // Errors are localized through the private localizeBinder, which checks the
            // localizedForResponse marker and does not need the service instance.
            if (localizeBinder)
            {
                localizeBinder();
            }
            throw se;
        }
        finally
        {
            // An audit failure is only traced, so it cannot hide the original exception or stop
            // the cleanup below.
            if (isAuditTrace)
            {
                try
                {
                    ServerRequestsAudit.reportEndRequest(svcName, m_binder, threadCount,
                                                         auditTraceContext);
                }
                catch (Exception e)
                {
                    Report.trace(null, null, e);
                    /* do nothing, is audit trace */
                }
            }

            // The service is cleared and the connection released on every path. The order is
            // independent of success or failure.
            if (service != null)
            {
                service.clear();
            }
            if (ws != null)
            {
                ws.releaseConnection();
            }

            // Temp files are removed right away unless a download deferred cleanup. That condition
            // reads the field, so it also holds when a deferral from an earlier call has not yet
            // been cleaned up.
            if (!m_deferTempFileCleanupForRestResponse)
            {
                m_binder.cleanUpTempFiles();
            }

            if (Report.m_verbose)
            {
                Report.trace("idcrest", "Results of service: " + svcName + "; binder: " + m_binder,
                             se);
            }

            // Matches the thread-id assignment made after the service was initialized, so the
            // reporting id is released on every path.
            SystemUtils.releaseReportingThreadIdForCurrentThread();
        }
    }

    public boolean isTempFileCleanupDeferredForRestResponse()
    {
        return m_deferTempFileCleanupForRestResponse;
    }

    /**
     * Does nothing unless a deferral is pending. After deleting the files it clears the binder's
     * temp-file list and resets the flag, so a second call does nothing more.
     */
    public void cleanUpDeferredTempFiles()
    {
        if ((m_deferTempFileCleanupForRestResponse) && (this.m_binder != null))
        {
            this.m_binder.cleanUpTempFiles();
            if (this.m_binder.getTempFiles() != null)
            {
                this.m_binder.getTempFiles().clear();
            }
            m_deferTempFileCleanupForRestResponse = false;
        }
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Methods to execute SQL queries
    --------------------------------------------------------------------------------------------*/

    /**
     * This is a baseline SQL execution method, typically used when the T/D providers are not
     * providing the SQL.
     */
    public static ResultSet executeQuery(String query, DataBinder params)
        throws DataException
    {
        // Runs raw SQL against the system workspace with values from params. The returned
        // ResultSet is whatever createResultSet produces; no connection release happens here.
        Workspace ws = WorkspaceUtils.getWorkspace("system");

        return ws.createResultSet(query, params);
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Utility methods to help with ensuring threading
    --------------------------------------------------------------------------------------------*/

    /**
     * Checks that the server is not busy; throws a ServiceException if it is.
     * @param service
     * @return The number of threads currently in use by the server
     * @throws ServiceException
     */
    private int checkServerBusy(Service service)
        throws ServiceException
    {
        int threadCount = SystemUtils.getThreadCount();
        if (Report.m_verbose)
        {
            // Only used for tracing. Accumulated thread use minus the threads currently active
            // gives the number of requests already finished.
            long totalServicedRequests = SystemUtils.getTotalAccumulatedThreadUseCount() -
                                         SystemUtils.getThreadCount();
            Report.trace("idcrest",
                         "thread count: " + threadCount + "\ntotal thread requests: " +
                         totalServicedRequests, null);
        }

        // The thread count is exposed to the service through the binder environment before the
        // busy check runs.
        m_binder.setEnvironmentValue("ThreadCount", "" + SystemUtils.getThreadCount());

        HttpImplementor httpImpl = service.getHttpImplementor();
        try
        {
            // Any busy failure is replaced by a RestServerBusyException wrapped in a
            // ServiceException, so REST callers see one fixed error whatever the implementor's
            // message was.
            httpImpl.checkServerTooBusy();
        }
        catch (ServiceException e)
        {
            throw new ServiceException(new RestServerBusyException());
        }

        return threadCount;
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Methods to convert as required and method to merge into Binder
    --------------------------------------------------------------------------------------------*/

    /**
     * convert from the incoming the inbound date in string format to the conventional ODBC date
     * representation
     */
    @Deprecated
    public String parseISO8601DateToODBC(String dateStr)
        throws RestFailedParseDateException
    {
        // Same as parseDateToODBC with the shared ISO 8601 format from LocaleResources.
        return parseDateToODBC(dateStr, LocaleResources.m_iso8601Format);
    }

    /**
     * convert from the incoming the inbound date in string format to the conventional ODBC date
     * representation
     */
    @Deprecated
    public String parseDateToODBC(String dateStr, IdcDateFormat dateFormat)
        throws RestFailedParseDateException
    {   // Parse along with ExecutionContext
        try
        {
            // The format is handed to LocaleResources.parseDate through a context under
            // UserDateFormat. Any parse failure becomes RestFailedParseDateException carrying the
            // original text.
            ExecutionContext cxt = new ExecutionContextAdaptor();
            cxt.setCachedObject("UserDateFormat", dateFormat);
            Date d = LocaleResources.parseDate(dateStr, cxt);

            return LocaleUtils.formatODBC(d);
        }
        catch (ServiceException err)
        {
            Report.trace("idcrest", "failure to parse date for REST", err);
            throw new RestFailedParseDateException(dateStr);
        }
    }

    /**
     * Merges inbound values into the binder as local data.
     */
    public void mergeAdditionalKeysToBinder(Map<String, Object> values)
        throws RestInvalidFieldException
    {
        // Every entry becomes a local string value and overwrites any existing local with the same
        // key. Non-string values become their String.valueOf text; for example, Integer 5 becomes
        // "5" and Boolean true becomes "true".
        for (String key : values.keySet())
        {
            Object valueObj = values.get(key);
            String value = null;

            if (valueObj instanceof String)
            {
                value = (String)valueObj;
            }
            else
            {
                /* handle date, integer, and boolean values */
                value = String.valueOf(valueObj);
            }

            if (value != null)
            {
                m_binder.putLocal(key, value);
            }
        }

    }

    /**
     * Requires that all fields in list are valid. Valid can be a field known to the provided
     * MetaFieldData array or one of the known fields in {@link #F_BASIC_SHAPE_KEYS} or
     * {@link #F_INTERNAL_FIELDS}
     * @param fieldList list of fields; value of a list element is a field name
     * @param docMetaDefs field definitions from DocMetaDefinition table. May be null
     * @return returns a map of Field Names -> field types (STRING, DATE...); based on
     * fieldType definitions in MetaFieldData class
     * @throws RestInvalidFieldException exception indicating field not valid
     */
    public Map<String, String> validateFields(List<String> fieldList, MetaFieldData docMetaDefs)
        throws RestInvalidFieldException
    {
        // Fails fast: the first unknown field throws with that field's name. For a list with no
        // unknown names it returns one type per name, and a duplicate name simply overwrites the
        // same map entry.
        Map<String, String> retTypes = new HashMap<String, String>();
        for (String key : fieldList)
        {
            String type = getFieldType(key, docMetaDefs);

            if (type != null)
            {
                retTypes.put(key, type);
            }
            else
            {
                throw new RestInvalidFieldException(key);
            }
        }

        return retTypes;
    }

    protected String getFieldType(String key, MetaFieldData docMetaDefs)
    {
        String type = null;

        //
        // This order of the if/else is important
        //

        /* if standard field... */
        if (key.startsWith("d"))
        {
            // A name starting with "d" is resolved only from the two standard sets and never from
            // docMetaDefs. An unlisted name such as "dFoo" therefore returns null and is rejected
            // by validateFields.
            if (F_BASIC_SHAPE_KEYS.contains(key) || F_INTERNAL_FIELDS.contains(key))
            {
                /* Date field indicator is suffix of key with "Date"*/
                if (key.endsWith("Date"))
                {
                    // The suffix and prefix tests run in this order, so a listed field gets the
                    // first match. For example, dInDate gives Date, dIsPrimary gives Bool,
                    // dRevClassID gives Int and dDocAccount gives String.
                    type = "Date";
                }
                else
                /* Boolean field indicator is prefix of key with "dIs" */
                if (key.startsWith("dIs"))
                {
                    type = "Bool";
                }
                else
                /* Int field indicator is suffix of key with "ID" */
                if (key.endsWith("ID"))
                {
                    type = "Int";
                }
                else
                /* All other fields are assumed to be strings */
                {
                    type = "String";
                }
            }
        }
        else
        /* Single exception to usual convention */
        if (key.equals("VaultFileSize"))
        {
            // VaultFileSize does not start with "d", so it is matched here before the metadata
            // lookup is tried.
            type = "Int";
        }
        else
        /* Get type from docmetaDef table */
        if (docMetaDefs != null)
        {
            // Other fields take their type string from the matching metadata definition row. With
            // a null docMetaDefs or no matching row the result is null.
            List<String> metaDefRow = docMetaDefs.findRow(docMetaDefs.m_nameIndex, key,
                                                          0, 2);
            if (metaDefRow != null)
            {
                type = metaDefRow.get(docMetaDefs.m_typeIndex);
            }
        }

        return type;
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Rest Services Helper Methods
    --------------------------------------------------------------------------------------------*/
    /**
     * Takes the response containing the metadata from search, generic search or metadata historyand
     * loads the response data inta a generic bean. Values of certain data types such as
     * StringDate are formatted from the form used in the database to something more compatible with
     * JSON, such parseDouble strings
     * @param row the row from the m_binder
     * @return the generic bean to serialize and send to client
     * @throws RestFailedParseDateException
     */
    public GenericBean buildGenericBean(Map<String, String> row)
        throws RestFailedParseDateException
    {
        // The tests below run in a fixed order, and the first match decides the JSON type of each
        // value.
        GenericBean bean = new GenericBean();

        for (String key : row.keySet())
        {
            String val = row.get(key);

            // Null or empty values become explicit nulls in the bean, so the key is still present
            // in the output.
            if (val == null || val.length() == 0)
            {
                bean.set(key, null);
                continue;
            }

            // Any key with an integer value gives an int, so dID "42" gives 42 and any key with
            // value "7" gives 7. A key ending in ID whose value is not an integer, such as a GUID,
            // keeps its string value.
            if (NumberUtils.isInteger(val))
            {
                int i = NumberUtils.parseInteger(val, 0);
                bean.set(key, i);
            }
            else
            if (key.endsWith("ID"))
            {
                bean.set(key, val);
            }
            else
            if (NumberUtils.isDouble(val))
            {
                // Decimal strings are stored as double, so "1.5" becomes 1.5 and precise values
                // keep their digits.
                double d = Double.parseDouble(val);
                bean.set(key, d);
            }
            else
            if (key.endsWith("Date"))
            {
                // Date-suffixed keys whose values were not numeric go through formatISO8601Date,
                // which throws RestFailedParseDateException on failure.
                String valAsDate = formatISO8601Date(val);
                bean.set(key, valAsDate);
            }
            else
            if (key.startsWith("dIs") ||
                "true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val))
            {
                // Any remaining value that is exactly true or false, case-insensitively, or any
                // key starting with dIs, is converted with convertToBool using false as the
                // default.
                Boolean b = StringUtils.convertToBool(val, false);
                bean.set(key, b);
            }
            else
            {
                // Anything else keeps its original string value.
                bean.set(key, val);
            }
        }
        return bean;
    }

    /**
     * Indicate which fields in the m_binder should have boolean type
     * @param fields
     */
    public void setBooleanFields(String[] fields)
    {
        // Registers each named field as bool in m_binder. A null array is ignored. The int and
        // date variants below work the same way with "int" and "date".
        if (fields != null)
        {
            Arrays.stream(fields).forEach(e -> {
                                              if (Report.m_verbose)
                                              {
                                                  Report.trace("idcrest",
                                                               "Setting Boolean field type in binder for field: " +
                                                               e, null);
                                              }
                                              m_binder.setFieldType(e, "bool");
                                          });
        }
    }

    /**
     * Indicate which fields in the m_binder should have a integer type
     * @param fields
     */
    public void setIntFields(String[] fields)
    {
        if (fields != null)
        {
            Arrays.stream(fields).forEach(e -> {
                                              if (Report.m_verbose)
                                              {
                                                  Report.trace("idcrest",
                                                               "Setting Integer field type in binder for field: " +
                                                               e, null);
                                              }
                                              m_binder.setFieldType(e, "int");
                                          });
        }
    }

    /**
     * Indicate which fields in the m_binder should have Date type
     * @param fields
     */
    public void setDateFields(String[] fields)
    {
        if (fields != null)
        {
            Arrays.stream(fields).forEach(e -> {
                                              if (Report.m_verbose)
                                              {
                                                  Report.trace("idcrest",
                                                               "Setting Date field type in binder for field: " +
                                                               e, null);
                                              }
                                              m_binder.setFieldType(e, "date");
                                          });
        }
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean. Property names in the JSON is changed to lowerCamelCase and the data beginning with
     * upper case "D", e.g. dName is changed to lower case by default unless specifically set in
     * the other loadResponseBinderData() methods.
     * @param bean the generic bean to serialize and send to client
     * @param fields an array of fields from the m_binder to add to the bean
     */

    public void loadResponseBinderData(GenericBean bean, String[] fields)
    {
        // Default naming: only the first letter is lowercased, and the rest of the name keeps its
        // case.
        loadResponseBinderData(bean, fields, Boolean.valueOf(true), Boolean.valueOf(false));
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean.
     * @param bean the generic bean to serialize and send to client
     * @param fields an array of fields from the m_binder to add to the bean
     * @param convertFirstLetterToSmallCase true to convert first letter to small case
     * @param convertToSmallCase true to convert to small case
     */

    public void loadResponseBinderData(GenericBean bean,
                                       String[] fields,
                                       Boolean convertFirstLetterToSmallCase,
                                       Boolean convertToSmallCase)
    {
        // Every named field is written, even one missing from the binder; formatValue then
        // receives null. The fields array must be non-null.
        Arrays.stream(fields)
              .forEach(e ->
                           {
                               String key = formatString(e, convertFirstLetterToSmallCase,
                                                         convertToSmallCase);
                               bean.set(key, formatValue(m_binder, e, m_binder.getLocal(e)));
                           });
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean.
     * @param bean the generic bean to serialize and send to client
     * @param excludeFields an array of fields from the m_binder which is excluded while adding to the bean
     * @param convertFirstLetterToSmallCase true to convert first letter to small case
     * @param convertToSmallCase true to convert to small case
     */

    public void loadResponseBinderDataExcludeFields(GenericBean bean,
                                       String[] excludeFields,
                                       Boolean convertFirstLetterToSmallCase,
                                       Boolean convertToSmallCase)
    {
        // excludeFields must be non-null. The binder's local keys are copied into a TreeSet, so
        // they are visited in sorted order.
        Set<String> excludeFieldsSet = new HashSet<String>(Arrays.asList(excludeFields));
        Properties props = m_binder.getLocalData();

        TreeSet<Object> keys = new TreeSet<>(props.keySet());
        keys.forEach(k -> {
                         if (!excludeFieldsSet.contains(k.toString()))
                         {
                             String key = formatString(k.toString(), convertFirstLetterToSmallCase,
                                                       convertToSmallCase);
                             bean.set(key,
                                      formatValue(m_binder, k.toString(),
                                                  m_binder.getLocal(k.toString())));
                         }
                     });
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean, skipping empty values.
     * @param bean the generic bean to serialize and send to client
     * @param excludeFields an array of fields from the m_binder which is excluded while adding to the bean
     * @param convertFirstLetterToSmallCase true to convert first letter to small case
     * @param convertToSmallCase true to convert to small case
     */

    public void loadResponseBinderDataIfExistsExcludeFields(GenericBean bean,
                                       String[] excludeFields,
                                       Boolean convertFirstLetterToSmallCase,
                                       Boolean convertToSmallCase)
    {
        Set<String> excludeFieldsSet = new HashSet<String>(Arrays.asList(excludeFields));
        Properties props = m_binder.getLocalData();

        TreeSet<Object> keys = new TreeSet<>(props.keySet());
        keys.forEach(k -> {
                         // Skips locals that are null or empty, as well as excluded keys;
                         // everything else goes through formatString and formatValue like the
                         // other loaders.
                         if ((m_binder.getLocal(k.toString()) != null) &&
                                 (m_binder.getLocal(k.toString()).length() != 0))
                         {
                             if (!excludeFieldsSet.contains(k.toString()))
                             {
                                 String key = formatString(k.toString(),
                                                           convertFirstLetterToSmallCase,
                                                           convertToSmallCase);
                                 bean.set(key,
                                          formatValue(m_binder, k.toString(),
                                                      m_binder.getLocal(k.toString())));
                             }
                         }
                     });
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean with only those fields that are not null.
     * Property names in the JSON is changed to lowerCamelCase and the data beginning with
     * upper case "D", e.g. dName is changed to lower case by default unless specifically set in
     * the other LoadrespnseBinderDataIfExists() methods.
     * @param bean the generic bean to serialize and send to client
     * @param fields an array of fields from the m_binder to add to the bean
     * @see #loadResponseBinderDataIfExists(GenericBean, String[], Boolean, Boolean)
     */

    public void loadResponseBinderDataIfExists(GenericBean bean, String[] fields)
    {
        // Same default naming as loadResponseBinderData: first letter lowercased only.
        loadResponseBinderDataIfExists(bean, fields, Boolean.valueOf(true), Boolean.valueOf(false));
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean with only those fields that are not null.
     * @param bean the generic bean to serialize and send to client
     * @param fields an array of fields from the m_binder to add to the bean
     * @param convertFirstLetterToSmallCase true to convert first letter to small case
     * @param convertToSmallCase true to convert to small case
     */

    public void loadResponseBinderDataIfExists(GenericBean bean,
                                               String[] fields,
                                               Boolean convertFirstLetterToSmallCase,
                                               Boolean convertToSmallCase)
    {
        if (fields != null)
        {
            // Only fields absent from the binder are skipped. An empty string is still written,
            // unlike loadResponseBinderDataIfExistsExcludeFields.
            Arrays.stream(fields).filter(e -> m_binder.getLocal(e) != null)
                  .forEach(e ->
                               {
                               String key = formatString(e, convertFirstLetterToSmallCase,
                                                         convertToSmallCase);
                               bean.set(key,
                                        formatValue(m_binder, e, m_binder.getLocal(e)));
                           });
        }
    }

    /**
     * Takes the response data contained in the binder and loads the response entity into a generic
     * bean. Property names in the JSON is changed to match the values of the fieldMap param
     * provided in the call
     * @param bean the generic bean to serialize and send to client
     * @param fieldMap a map of binder fields to json field names
     */
    public void loadResponseBinderData(GenericBean bean, Map<String, String> fieldMap)
    {
    	if (fieldMap != null)
    	{
	        // The map goes from binder name to JSON name. Every entry is written, including fields
	        // absent from the binder.
	        fieldMap.entrySet()
	                .stream()
	                .forEach(e -> bean.set(e.getValue(), formatValue(m_binder, e.getKey(),
	                                                                 m_binder.getLocal(e.getKey()))));
    	}
    }

    public void loadResponseBinderDataIfExists(GenericBean bean, Map<String, String> fieldMap)
    {
    	if (fieldMap != null)
    	{
	        // Writes the raw local string without formatValue, so no type conversion is applied,
	        // and skips entries whose binder value is null.
	        fieldMap.entrySet().stream().filter(e -> m_binder.getLocal(e.getKey()) != null)
	                .forEach(e -> bean.set(e.getValue(), m_binder.getLocal(e.getKey())));
    	}
    }


    /**
     * Generally used by searchfolders and searchfiles to determine if there might be more results
     * to be obtained for a give query on the server.
     * @return true if TotalRows is greater than EndRow
     */
    public boolean hasMoreResults()
    {
        // Both values must be present. For example, TotalRows 50 and EndRow 20 give true, while
        // TotalRows 20 and EndRow 20 give false.
        boolean hasMore = false;
        if (m_binder.getLocal("TotalRows") != null && m_binder.getLocal("EndRow") != null)
        {
            int totalResults = NumberUtils.parseInteger(m_binder.getLocal("TotalRows"), 0);
            int endRow = NumberUtils.parseInteger(m_binder.getLocal("EndRow"), 0);

            if (totalResults > endRow)
            {
                hasMore = true;
            }
        }
        return hasMore;
    }

    /**
     * Parse orderBy and cache field names in binder specified by sortField and sortOrder names
     * @param sortField Cache namefor sort field
     * @param sortOrder
     */
    protected void prepareSortFields(String sortField, String sortOrder)
    {
        String sortOrderFields = m_binder.getLocal("orderBy");
        if (sortOrderFields != null)
        {
            // orderBy is split on ":". For example, "dDocTitle:asc" stores dDocTitle under
            // sortField and asc under sortOrder, and "dDocTitle" alone sets only sortField. Parts
            // after the second colon are ignored.
            String[] sortFields = sortOrderFields.split(":");
            m_binder.putLocal(sortField, sortFields[0]);
            if (sortFields.length > 1)
            {
                m_binder.putLocal(sortOrder, sortFields[1]);
            }
        }
    }

    /**
     * Set the start row (offset + 1 since offsets start at 0, where rows start at 1)
     */
    protected void prepareStartRow(String startRowField)
    {
        String offset = m_binder.getLocal("offset");
        // A missing offset uses the 0 default passed to parseInteger, giving start row 1. An
        // offset of 20 gives 21.
        int startRow = NumberUtils.parseInteger(offset, 0) + 1;
        m_binder.putLocal(startRowField, "" + startRow);
    }

    /**
     * A convenience method for constructing the 'Location' header. The host parsed from the
     * incoming url is prepended to the given path.
     * @param path with the path value
     * @return the location URI, or null if the path is null or the URI is invalid
     */
    protected URI constructLocationURI(String path)
    {
        if (path != null)
        {
            // Relies on m_host from setURL, so setURL must run first. Paths are expected to start
            // with "/", like the F_*_LOCATION_URI constants.
            String location = m_host + path;
            try
            {
                return new URI(location);
            }
            catch (URISyntaxException neverhappen)
            {
                Report.error("idcrest", "Unable to build Location header from " + location,
                             neverhappen);
            }
        }
        return null;
    }

    /*--------------------------------------------------------------------------------------------
        BEGIN : Error handler methods
    --------------------------------------------------------------------------------------------*/

    public void populateErrorInBinder(int errorCode, IdcMessage idcMsg)
    {
        String msgText = LocaleUtils.encodeMessage(idcMsg);
        populateErrorInBinder(errorCode, msgText);
    }

    private void populateErrorInBinder(int errorCode, String msgText)
    {
        // The same XML-escaped text is stored as both StatusMessageKey and StatusMessage, and the
        // error code as its decimal string.
        m_binder.putLocal("StatusCode", String.valueOf(errorCode));
        msgText = StringUtils.encodeXmlEscapeSequence(msgText, null);
        m_binder.putLocal("StatusMessageKey", msgText);
        m_binder.putLocal("StatusMessage", msgText);
    }

    private void localizeBinder()
    {
        // Runs once per response. The "1" marker stops a second pass, and executeService removes
        // the marker at the start of each request.
        if ((m_binder.getLocal("localizedForResponse") == null) ||
            !"1".equals(m_binder.getLocal("localizedForResponse")))
        {
            DataBinderLocalizer localizer = new DataBinderLocalizer(m_binder,
                                                                    new ExecutionContextAdaptor());
            localizer.localizeBinder(11);
            m_binder.putLocal("localizedForResponse", "1");
        }
    }

    /**
     * Creates the given resultSet object from the json string.
     * @param binder
     * @param value
     * @throws IllegalArgumentException
     */
    public static void createResultSetFromJsonString(DataBinder binder,
                                                     String value)
        throws IllegalArgumentException
    {
        try
        {
            // Expected shape: an object mapping each result set name to an object with an optional
            // integer currentRow, a fields array and a rows array of arrays. Every exception
            // inside, including the IllegalArgumentExceptions thrown below, is caught by the outer
            // catch and rethrown wrapped in a new IllegalArgumentException.
            StringReader stringReader = new StringReader(value);
            JsonReader jsonReader = Json.createReader(stringReader);
            JsonObject resultSets = jsonReader.readObject();

            // Each key becomes a result set of that name in the binder. Result sets added before a
            // later one fails stay in the binder.
            Set<String> resultSetKeys = resultSets.keySet();
            for (String resultSetKey : resultSetKeys)
            {
                // Individual ResultSet values
                JsonObject jsonRSet = resultSets.getJsonObject(resultSetKey);
                /* Initialize resultSet */
                int currentRow = 0;
				try
				{
					// currentRow is optional and defaults to 0. A value that is not a JSON number
					// makes getJsonNumber throw, and that is reported as a bad currentRow.
					if (jsonRSet.getJsonNumber("currentRow") != null)
					{
						currentRow = jsonRSet.getJsonNumber("currentRow").intValue();
					}
				}
				catch (Exception e)
				{
                    String msg = "The key \"currentRow\" in resultSet " + resultSetKey +
                                 " is not an integer.";
                    if (Report.m_verbose)
                    {
                        Report.trace("idcrest", msg, e);
                    }
                    throw new IllegalArgumentException(msg, e);
				}

                JsonArray jsonFields =null;
				try
				{
					jsonFields = jsonRSet.getJsonArray("fields");
				}
				catch (Exception e)
				{
                    String msg = "The fields in resultSet " + resultSetKey +
                                 " are not specified properly.";
                    if (Report.m_verbose)
                    {
                        Report.trace("idcrest", msg, e);
                    }
                    throw new IllegalArgumentException(msg, e);
				}
				// A missing fields key gives null here and is rejected, because column names are
				// required to build the result set.
				if (jsonFields == null)
				{
                    String msg = "The key \"fields\" in resultSet " + resultSetKey +
                            " has value null.";
                    if (Report.m_verbose)
                    {
                        Report.trace("idcrest", msg, null);
                    }
                    throw new IllegalArgumentException(msg);
				}

                // fields
                List<String> fields = new ArrayList<String>();
                // Each field may be a plain value or an object, in which case its name member is
                // used. For example, ["dDocName", {"name": "dID"}] gives the columns dDocName and
                // dID.
                for (int fieldIdx = 0; fieldIdx < jsonFields.size(); fieldIdx ++)
                {
                	JsonValue jsonField = jsonFields.get(fieldIdx);

                	// a field may be given as an object carrying its name
                	if (jsonField.getValueType().equals(JsonValue.ValueType.OBJECT))
                	{
		                fields.add(convertJsonValueToString(((JsonObject) jsonField).get("name")));
                	}
                	else
                	{
                        fields.add(convertJsonValueToString(jsonField));
                	}
                }
                DataResultSet rSet = new DataResultSet(fields);
                // The current row is set before any rows are added, with whatever value the JSON
                // supplied.
                rSet.setCurrentRow(currentRow);
                JsonArray jsonRows = null;
				try
				{
                	jsonRows = jsonRSet.getJsonArray("rows");
				}
				catch (Exception e)
				{
                    String msg = "The key rows in resultSet " + resultSetKey +
                            " should have an array of resultSet data.";
                    if (Report.m_verbose)
                    {
                        Report.trace("idcrest", msg, e);
                    }
                    throw new IllegalArgumentException(msg, e);
				}

                // Each row must be an array with exactly one entry per field. For example, with
                // two fields the row ["a", 1] is accepted and stored as the strings a and 1.
                for (int rowIdx = 0; rowIdx < jsonRows.size(); rowIdx ++)
                {
                	JsonArray currJsonRow =null;
					try
					{
						currJsonRow = jsonRows.getJsonArray(rowIdx);
					}
					catch (Exception e)
					{
		                String msg = "The row in resultSet " + resultSetKey +
		                        " should be an json array have same number of data entries as fields.";
		                if (Report.m_verbose)
		                {
		                    Report.trace("idcrest", msg, e);
		                }
						throw new IllegalArgumentException(msg, e);
					}
                	if ((currJsonRow == null) || (currJsonRow.size() != fields.size()))
                	{
		                String msg = "The rows in resultSet " + resultSetKey +
		                        " should have same number of data entries as fields.";
		                if (Report.m_verbose)
		                {
		                    Report.trace("idcrest", msg, null);
		                }
						throw new IllegalArgumentException(msg, null);
                	}
                	List<Object>rowData = new ArrayList<Object>();
                	for (int fieldIdx = 0; fieldIdx < currJsonRow.size(); fieldIdx ++)
                	{
                		JsonValue temp = currJsonRow.get(fieldIdx);
                		rowData.add(convertJsonValueToString(temp));
                	}
                	rSet.addRowWithList(rowData);
                }
                // A name that is already used in the binder is passed to addResultSet again, which
                // decides whether the earlier set is replaced.
                binder.addResultSet(resultSetKey, rSet);
            }
        }
        catch (Exception e)
        {
            // Traces the parse failure and rethrows it wrapped, so every parse problem reaches the
            // caller as IllegalArgumentException.
            Report.trace("idcrest", "ResultSets are not in correct json format", e);
        	throw new IllegalArgumentException(e);
        }
    }

    private static String convertJsonValueToString(JsonValue jValue)
    {
        if (jValue == null)
        {
            return null;
        }
        // Uses the JSON text of the value, so numbers and booleans keep their literal form; for
        // example, 5 gives "5" and true gives "true". JSON strings give their decoded text.
        if (jValue.getValueType() == JsonValue.ValueType.STRING)
        {
            return ((JsonString) jValue).getString();
        }
        return jValue.toString();
    }

    /**
     * Gets HSTS headers to be added to the response.
     */
    public Map<String, String> getCommonResponseHeaders()
    {
        // Returns whatever HSTS header map ServiceHttpImplementor provides. Nothing is added or
        // removed here.
        return ServiceHttpImplementor.getHSTSResponseHeaders();
    }

    /* Returns the version information string */
    public static Object idcVersionInfo(Object arg)
    {
        // Ignores its argument and always returns the same fixed release-information string.
        return "releaseInfo=dev,releaseRevision=$Rev: 175438 $";
    }

}
