/*
 * Runs a content check-in as a recoverable background job. initJob parses the job JSON into a
 * request bean and validates it. processJob then copies the request values into a service binder,
 * fills in user, locale and check-in defaults, and executes the CHECKIN_OBJECT service as the
 * job's user. Every outcome is written to the inherited status bean: either completed with the new
 * item's identifiers and location, or failed with a status code and message key. initJob must
 * succeed before processJob, because processJob reads the parsed request without checking it.
 */
package zendatra.filestore.ociobjectstorage.backgroundjobs;

import zendatra.backgroundjobs.beans.JobState;
import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.backgroundjobs.thread.jobs.BackgroundServiceExecutor;
import zendatra.backgroundjobs.thread.jobs.RecoverableBackgroundJobThread;
import zendatra.common.IdcDateFormat;
import zendatra.common.IdcNumberFormat;
import zendatra.common.LocaleResources;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.TimeZoneFormat;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.filestore.ociobjectstorage.rest.CheckinObjectRequestBean;
import zendatra.rest.JsonUtils;
import zendatra.shared.SharedObjects;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A background job to checkin content files.
 */
public class BackgroundCheckinObject extends RecoverableBackgroundJobThread {

    /**
     * Set by initJob and null until then.
     */
    private CheckinObjectRequestBean m_request;

    public BackgroundCheckinObject(String aJobJSON, StatusBean aStatusBean,
            String aCustomJobId, String aUser) {
        super(aJobJSON, aStatusBean, aCustomJobId, aUser);
    }

    @Override
    public int initJob() {
        try {
            // The method returns 1 when the request parses and validates. Any ServiceException,
            // including the one raised for a body that parses to null, marks the job failed and
            // returns 2.
            m_request = JsonUtils.parseToBean(
                    CheckinObjectRequestBean.class, m_jobJSON);
            if (m_request == null) {
                throw new ServiceException(-96,
                        "!csCheckinObjectJobInvalidRequest");
            }

            // Perform validation of the request message parameters
            m_request.validate();
            // Job initialization successful in this case
            return 1;
        } catch (ServiceException e) {
            setFailure(e.m_errorCode, e.getMessage());
            return 2;
        }
    }

    @Override
    protected BackgroundServiceExecutor createServiceExecutor() {
        return new BackgroundServiceExecutor(m_user, m_ws);
    }

    @Override
    public int processJob() throws Throwable {
        DataBinder binder;
        Thread.currentThread().setName("bg_checkin_object_" + m_jobId + "_"
                + m_user);
        // Do actual file upload
        BackgroundServiceExecutor executor = createServiceExecutor();
        binder = executor.m_binder;
        // Import all properties from the request bean
        for (Map.Entry<String, Object> entry : m_request.getValues()
                .entrySet()) {
            // Null values are skipped rather than stored as the text "null". All other values are
            // converted with String.valueOf.
            if (entry.getValue() != null) {
                binder.putLocal(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Set the checkin user
        binder.putLocal("dUser", m_user);
        // Pass through the currently authenticated user
        binder.setEnvironmentValue("REMOTE_USER", m_user);
        // Defaults
        putDefault(binder, "dDocAuthor", m_user);
        // The defaults run after the request import, so a value from the request wins and a
        // default only fills a missing or empty key. For example, a request without dDocAuthor
        // gets the job user as author. dUser, set just above, is unconditional.
        putDefault(binder, "isForceCheckout", "1");
        // actAsOnSubmit defaults to "1" unless the RESTUploadsActAsOnSubmit setting is false. An
        // absent setting counts as true.
        if (SharedObjects.getEnvValueAsBoolean("RESTUploadsActAsOnSubmit",
                true)) {
            putDefault(binder, "actAsOnSubmit", "1");
        }
        // Locale formatting configuration
        putDefault(binder, "UserDateFormat", "iso8601");
        // Both locale values are read back from the binder just below, so a request may supply its
        // own format and zone. Without them, dates are read as ISO 8601 in UTC.
        putDefault(binder, "UserTimeZone", "UTC");
        try {
            IdcDateFormat format = new IdcDateFormat();
            format.init(binder.getLocal("UserDateFormat"),
                    TimeZone.getTimeZone(binder.getLocal("UserTimeZone")),
                    new TimeZoneFormat(), new IdcNumberFormat());
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("dateFormat", format);
            executor.executeService("CHECKIN_OBJECT", options);
            // Get service execution status
            int statusCode = DataBinderUtils.getInteger(binder, "StatusCode", 0);
            if (statusCode < 0) { // If error occurs
                setFailure(statusCode, binder.getLocal("StatusMessage"));
                return 2;
            }
            // Set job result attributes
            m_statusBean.setValues(resultValues(binder));
            // Records one item processed and none failed, clearing any earlier message.
            m_statusBean.setState(JobState.COMPLETED);
            m_statusBean.setCompletedPercentage(100);
            m_statusBean.setItemsProcessed(1);
            m_statusBean.setTotalItemsCount(1);
            m_statusBean.setFailedItemsCount(0);
            m_statusBean.setMessage(null);
        } catch (ServiceException e) {
            // Sometimes status code and error message are set to DataBinder
            String msg = binder.getLocal("StatusMessage");
            // The binder's StatusMessage is preferred over the exception text when it is set. The
            // method still returns 1 after recording this failure.
            setFailure(e.m_errorCode, StringUtils.isNullOrEmpty(msg)
                    ? e.getMessage() : msg);
        }
        return 1;
    }

    /**
     * Returns status bean result attributes in case of successful job
     * completion. Returned values preserve the insert order.
     *
     * @param aBinder data binder
     * @return status bean result attributes
     */
    protected Map<String, String> resultValues(DataBinder aBinder)
            throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        String keys[] = new String[] { "dDocName", "dID", "dRevLabel",
                "fFileGUID" };
        // Only non-empty values are kept, in the order listed, because the LinkedHashMap preserves
        // insertion order.
        for (String key : keys) {
            String value = aBinder.getLocal(key);
            if (!StringUtils.isNullOrEmpty(value)) {
                values.put(key, value);
            }
        }
        // Set file URI to status bean result values
        String fileGuid = values.get("fFileGUID");
        // With fFileGUID "G1", the location is "/documents/wcc/api/v1.1/folders/files/G1". Without
        // it, dDocName "MY DOC" gives "/documents/wcc/api/v1.1/files/MY+DOC", because URLEncoder
        // turns a space into a plus. If neither value exists, no location is added.
        String id = fileGuid == null ? values.get("dDocName")
                : fileGuid;
        if (id != null) {
            String path = fileGuid == null ? "/files/" : "/folders/files/";
            values.put("location", "/documents/wcc/api/v1.1" + path
                    + URLEncoder.encode(id, "UTF-8"));
        }
        return values;
    }

    /**
     * Sets job state to failed and populates error code and message values to
     * result attributes of the status bean.
     *
     * @param aStatusCode error code
     * @param aStatusMessage error message
     */
    private void setFailure(int aStatusCode, String aStatusMessage) {
        String msg = aStatusMessage;
        // Falls back to a generic message key when none is given. The key itself goes into
        // StatusMessageKey, while the bean message gets its localized text.
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = "!csCheckinObjectJobFailed";
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("StatusCode", String.valueOf(aStatusCode));
        values.put("StatusMessageKey", msg);
        m_statusBean.setValues(values);
        m_statusBean.setState(JobState.FAILED);
        m_statusBean.setFailedItemsCount(1);
        m_statusBean.setMessage(LocaleResources.localizeMessage(msg, null));
    }

    /**
     * Puts value to data binder only if the key doesn't exist or its value is
     * empty.
     *
     * @param aBinder binder
     * @param aKey value key
     * @param aValue value
     */
    private void putDefault(DataBinder aBinder, String aKey, String aValue) {
        // An empty value is treated like a missing one, so an empty string from the request is
        // replaced by the default.
        if (StringUtils.isNullOrEmpty(aBinder.getLocal(aKey))) {
            aBinder.putLocal(aKey, aValue);
        }
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 175596 $";
    }
}
