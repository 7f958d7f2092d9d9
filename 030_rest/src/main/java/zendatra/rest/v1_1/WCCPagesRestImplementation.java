/*
 * Serves display-field metadata: getDisplayFields runs GET_DISPLAY_FIELDS with the request
 * parameters, then gathers chosen binder locals and non-empty result sets into one GenericBean
 * that is returned as JSON. Search-related locals and the Search*Field result sets are included
 * only when dpAction is "Search". Every DataResultSet whose name ends in ".options" is added too.
 * When nothing was gathered, the response is 204 with no body.
 */
package zendatra.rest.v1_1;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataResultSet;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.GenericBean;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST Implementation class for display field information.
 */
public class WCCPagesRestImplementation extends RestImplementationBase
{

	/**
	 * A service failure returns the response from constructErrorAfterInternalServiceCall.
	 * Otherwise the result is 200 with JSON, or 204 when the bean stays empty.
	 */
	public Response getDisplayFields(Map<String, String> params)
	{
		initServiceBinder(params);
		// Read from the raw parameters before execution and compared case-sensitively with
		// "Search" at both checks below.
		String dpAction = params.get("dpAction");
		String idcService = "GET_DISPLAY_FIELDS";
		try
		{
			executeService(idcService);
		}
		catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting display fields info", ex);
	        return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex, "Getting Display Fields Failed");
		}

		GenericBean responseBean = new GenericBean();
		if ("Search".equals(dpAction))
		{
			// Each local is copied only when non-null, so absent settings are left out of the JSON
			// rather than sent as null.
			String searchConjunction = m_binder.getLocal("SearchConjunction");
			String searchNotOperator = m_binder.getLocal("SearchNotOperator");
			String searchOrConjunction = m_binder.getLocal("SearchOrConjunction");
			String fullTextSearch = m_binder.getLocal("FullTextSearch");

			if (fullTextSearch != null)
				responseBean.set("fullTextSearch", fullTextSearch);
			if (searchConjunction != null)
				responseBean.set("searchConjunction", searchConjunction);
			if (searchNotOperator != null)
				responseBean.set("searchNotOperator", searchNotOperator);
			if (searchOrConjunction != null)
				responseBean.set("searchOrConjunction", searchOrConjunction);
		}
		// Both sets are cast to DataResultSet, and a null or empty set is left out of the
		// response.
		DataResultSet displayFieldInfo = (DataResultSet) m_binder.getResultSet("DisplayFieldInfo");
		DataResultSet displayGroupInfo = (DataResultSet) m_binder.getResultSet("DisplayGroupInfo");

		if (displayFieldInfo != null && !displayFieldInfo.isEmpty())
			responseBean.set("displayFieldInfo", RestImplementationUtils.convertResultSetToBeanList(displayFieldInfo, null, true));
		if (displayGroupInfo != null && !displayGroupInfo.isEmpty())
			responseBean.set("displayGroupInfo", RestImplementationUtils.convertResultSetToBeanList(displayGroupInfo, null, true));

		if ("Search".equals(dpAction))
		{
			DataResultSet searchTextField = (DataResultSet) m_binder.getResultSet("SearchTextField");
			DataResultSet searchDateField = (DataResultSet) m_binder.getResultSet("SearchDateField");
			DataResultSet searchBooleanField = (DataResultSet) m_binder.getResultSet("SearchBooleanField");
			DataResultSet searchIntegerField = (DataResultSet) m_binder.getResultSet("SearchIntegerField");
			DataResultSet searchZoneField = (DataResultSet) m_binder.getResultSet("SearchZoneField");
			if (searchTextField != null && !searchTextField.isEmpty())
				responseBean.set("searchTextField", RestImplementationUtils.convertResultSetToBeanList(searchTextField, null, true));
			if (searchDateField != null && !searchDateField.isEmpty())
				responseBean.set("searchDateField", RestImplementationUtils.convertResultSetToBeanList(searchDateField, null, true));
			if (searchBooleanField != null && !searchBooleanField.isEmpty())
				responseBean.set("searchBooleanField", RestImplementationUtils.convertResultSetToBeanList(searchBooleanField, null, true));
			if (searchIntegerField != null && !searchIntegerField.isEmpty())
				responseBean.set("searchIntegerField", RestImplementationUtils.convertResultSetToBeanList(searchIntegerField, null, true));
			if (searchZoneField != null && !searchZoneField.isEmpty())
				responseBean.set("searchZoneField", RestImplementationUtils.convertResultSetToBeanList(searchZoneField, null, true));
		}

		// Scans every result set in the binder. Only DataResultSet instances named with the
		// ".options" suffix are added, under the key returned by formatString(key, true, false).
		Map<String, Object> resultSets = m_binder.getResultSets();
		Set<String> keys = resultSets.keySet();
		for (String key : keys)
		{
			Object obj = resultSets.get(key);
			if (obj instanceof DataResultSet && key.endsWith(".options"))
			{
				DataResultSet drset = (DataResultSet) obj;
				responseBean.set(formatString(key, true, false),
						RestImplementationUtils.convertResultSetToBeanList(drset, null, true));
			}
		}

		// Zero values means no Search locals were copied and no qualifying result set was found.
		if (responseBean.getValues().size() == 0)
		{
			return Response.status(Status.NO_CONTENT).build();
		}

		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Status.OK).entity(json).build();
	}

	/**
	 * Returns a fixed release-info string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object obj)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173456 $";
	}
}
