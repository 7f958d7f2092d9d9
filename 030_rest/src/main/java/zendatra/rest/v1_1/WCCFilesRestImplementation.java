/*
 * Maps REST file operations onto internal content-server service calls and turns their results
 * into HTTP responses. Each public entry point first initialises the shared binder m_binder from
 * the request parameters. It then sets or looks up the identifying locals (dDocName, dID,
 * dRevLabel, RevisionSelectionMethod), runs one named service through executeService, and builds
 * either a JSON body from the binder's locals and result sets or a status-only Response. Input
 * problems return 400 or 404 before any service runs; service failures are turned into error
 * responses by RestResponseUtils. The binder and the m_fields, m_docMetaDefs and m_fieldTypes
 * fields are per-instance state, so the binder must be initialised before locals are written, and
 * prepReturnFields must run before beans are built from m_fields. The by-name and by-dID variants
 * differ only in how they find the revision before calling shared helpers such as processCheckin,
 * doUpdate, doResubmit and populateDocInfoResponseBean.
 */
package zendatra.rest.v1_1;

import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.CopyChangeBean;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.beans.MetadataBean;
import zendatra.rest.beans.RevMetaBean;
import zendatra.rest.exceptions.RestFailedParseDateException;
import zendatra.rest.exceptions.RestInvalidFieldException;
import zendatra.rest.utils.FilesRestUtils;
import zendatra.rest.utils.WorkflowsRestUtils;
import zendatra.shared.MetaFieldData;
import zendatra.shared.SharedObjects;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * A class that implements the files api functionality by invoking
 * the corresponding idcws call.
 */
public class WCCFilesRestImplementation extends RestImplementationBase
{
	/** Requested return fields */
	private String m_fields = null;

	/** Map of return fields to their types */
	private Map<String, String> m_fieldTypes;

	/** Metadata definition for fields */
	private MetaFieldData m_docMetaDefs;

	/**
	 * Returns one revision's metadata as a MetadataBean JSON body, or hands off to getDocFullInfo
	 * when getFullInfo is "true". The revision is chosen either by an explicit selection method or
	 * by a version label. The binder's RevisionSelectionMethod local then decides which info
	 * service runs.
	 */
	public Response getDocInfo(String dDocName, String version,
			String fields, Map<String, String> params)
	{
		initServiceBinder(params);

		// The camelCase key wins when both spellings are present; params.get supplies the
		// capitalised key only as the fallback, so the result is null when neither key is set.
		String requestRevisionSelectionMethod = params.getOrDefault("revisionSelectionMethod", params.get("RevisionSelectionMethod"));
		// With no selection method but a version, the version is used as a plain revision label,
		// for example version "3" becomes dRevLabel "3". Otherwise FilesRestUtils decides the
		// selection locals from the request parameters.
		if (StringUtils.isNullOrEmpty(requestRevisionSelectionMethod) && !StringUtils.isNullOrEmpty(version))
		{
			m_binder.putLocal("dRevLabel", version);
		} else
		{
			FilesRestUtils.setVersionAndVersionSelectionMethod(m_binder, params);
		}

		String getFullInfo = params.get("getFullInfo");
		// Boolean.valueOf is true only for the case-insensitive text "true", so a missing or any
		// other value keeps the simple metadata path.
		if (Boolean.valueOf(getFullInfo))
			return getDocFullInfo(dDocName, version, null, fields, params);

		// Process input fields
		try
		{
			// Records the requested fields and reloads the metadata definitions. An unreadable
			// definition table becomes a 500, while an unknown field returns the response carried
			// by RestInvalidFieldException.
			prepReturnFields(fields);
		} catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot build metadata", ex);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error with metadata definition");
		} catch (RestInvalidFieldException ex)
		{
			Report.trace("idcrest", "invalid field", ex);
			return ex.getRestErrorResponse();
		}

		String revisionSelectionMethod = m_binder.getLocal("RevisionSelectionMethod");
		// If no RevisionSelectionMethod local was set, the revision is fetched by label with
		// DOC_INFO_SIMPLE_BYREV; otherwise DOC_INFO_BY_NAME applies the selection method.
		String idcService = StringUtils.isNullOrEmpty(revisionSelectionMethod) ? "DOC_INFO_SIMPLE_BYREV" : "DOC_INFO_BY_NAME";
		m_binder.putLocal("dDocName", dDocName);

		// Run service call to get metadata
		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting metadata", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Metadata Failed");
		}

		// Build the resulting json bean
		DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
		// Only the first DOC_INFO row is used. first() positions the result set on it before the
		// bean is built, filtered by the fields saved in m_fields.
		if (docInfo != null)
		{
			docInfo.first();
			MetadataBean bean = FilesRestUtils.buildMetadataBeanEx(docInfo, m_fields);
			String json = JsonUtils.convertBeanToJSON(bean);
			return Response.status(Response.Status.OK).entity(json).build();
		} else
		{
			// A successful service call that still leaves no DOC_INFO result set is reported as a
			// 500 rather than a 404.
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), "Getting Metadata Failed",
					"DOC_INFO not available in the response");
		}
	}

	/**
	 * Returns the document's metadata together with its revision history as one RevMetaBean. It
	 * always uses DOC_INFO_BY_NAME with AllMetaFields set, and the requested fields filter the
	 * result.
	 */
	public Response getDocVersionsInfo(String dDocName, String fields, Map<String, String> params)
	{
		initServiceBinder(params);

		// Process input fields
		try
		{
			prepReturnFields(fields);
		} catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot build metadata", ex);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error with metadata definition");
		} catch (RestInvalidFieldException ex)
		{
			Report.trace("idcrest", "invalid field", ex);
			return ex.getRestErrorResponse();
		}

		String idcService = "DOC_INFO_BY_NAME";
		m_binder.putLocal("dDocName", dDocName);
		// Sets AllMetaFields so the info service returns every metadata field; the requested
		// fields are applied later when the bean is built.
		m_binder.putLocal("AllMetaFields", "true");

		// Run service call to get all version info
		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting revision information", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex, "Getting Revision Info Failed");
		}

		DataResultSet revHistory = (DataResultSet) m_binder.getResultSet("REVISION_HISTORY");
		DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");

		// DOC_INFO and REVISION_HISTORY are read without null checks and handed straight to
		// FilesRestUtils together with the saved field list.
		RevMetaBean revBean = FilesRestUtils.buildRevisionMetaBean(docInfo, revHistory, m_fields);
		String json = JsonUtils.convertBeanToJSON(revBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Serves metadata for a revision addressed by dID. It either delegates to the full-info path,
	 * or looks up the dDocName and dRevisionID of that dID and reuses getDocInfo by name and
	 * revision.
	 */
	public Response getDocInfoBydID(String dID, String fields, Map<String, String> params)
	{
		// Remove params related to non-dID selection method
		params.remove("revisionSelectionMethod");
		// These keys are removed before the binder is initialised so a stray selection method or
		// label in the request cannot override the revision picked by dID.
		params.remove("RevisionSelectionMethod");
		params.remove("version");
		params.remove("dRevLabel");

		initServiceBinder(params);

		String getFullInfo = params.get("getFullInfo");
		if (Boolean.valueOf(getFullInfo))
			return getDocFullInfo(null, null, dID, fields, params);

		// Reads only the dDocName and dRevisionID columns of the revision row. A null map means no
		// revision has this dID, which becomes a 404.
		Map<String, String> revData = RestImplementationUtils.getRevisionsRowByID(dID, "dDocName", "dRevisionID");
		if (revData == null)
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Getting Metadata Failed", "The dID is not valid.");

		String dDocName = revData.get("dDocName");
		String dRevisionID = revData.get("dRevisionID");

		if (Report.m_verbose)
		{
			Report.trace("idcrest", "getting metadata with dID: " + dID + "; and dDocName:" + dDocName
					+ "; dRevisionID: " + dRevisionID, null);
		}
		// The dRevisionID is passed as the version. Because the selection-method keys were
		// removed, getDocInfo treats it as a revision label, so dID 120 with dRevisionID 4 is
		// fetched as dDocName with dRevLabel "4".
		return getDocInfo(dDocName, dRevisionID, fields, params);
	}

	/**
	 * Updates metadata, and optionally files, of the revision named by the dID parameter. It
	 * resolves that revision's dDocName first because the update helper reports the result by
	 * dDocName.
	 */
	public Response updateDocInfoBydID(Map<String, String> params, String jsonParameters,
			Map<String, Object> fileStreamData)
	{
		initServiceBinder(params);

		// lookup dID; get dDocName
		String dID = m_binder.getLocal("dID");
		// A missing or unknown dID gives a null map and so a 404 before any update is attempted.
		Map<String, String> revData = RestImplementationUtils.getRevisionsRowByID(dID, "dDocName");

		if (revData == null)
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Update Failed", "The content item does not exist.");

		String dDocName = revData.get("dDocName");
		m_binder.putLocal("dDocName", dDocName);

		return doUpdate(jsonParameters, fileStreamData);
	}

	/**
	 * Updates a document chosen by dDocName. A non-empty version selects that revision label;
	 * otherwise the latest revision is used.
	 */
	public Response updateDocInfo(Map<String, String> params, String jsonParameters,
			Map<String, Object> fileStreamData)
	{
		initServiceBinder(params);

		String version = params.get("version");
		String revisionSelectionMethod = "";
		if (version != null && version.length() != 0)
		{
			revisionSelectionMethod = "RevLabel";
			m_binder.putLocal("dRevLabel", version);
		} else
		{
			revisionSelectionMethod = "Latest";
		}

		try
		{
			// Resolves the dID for the chosen revision into the binder, which doUpdate then
			// carries into the update. A lookup failure is reported as a 500 with a not-found
			// message.
			RestImplementationUtils.getdIDByRevSelectionMethod(m_binder, revisionSelectionMethod);
		} catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot get dID for dDocName:" + m_binder.getLocal("dDocName"), null);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex,
					"Cannot find content item with given dDocName and version");
		}

		return doUpdate(jsonParameters, fileStreamData);
	}

	/**
	 * Creates a new content item from an uploaded file plus required JSON metadata. A missing or
	 * unparseable metadataValues body is rejected with a 400 before any file is stored.
	 */
	public Response uploadDocument(Map<String, Object> fileStreamData, String jsonParameters,
			Map<String, String> params)
	{
		initServiceBinder(params);

		// Parse json input
		if (jsonParameters == null || jsonParameters.length() == 0)
		{
			return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "metadataValues");
		}

		MetadataBean bean = JsonUtils.parseToMetadataBean(jsonParameters);
		if (bean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Upload Failed",
					"Unable to parse JSON in 'metadataValues'");
		}

		String dDocName = bean.getdDocName();
		// dDocName is optional on a new upload; when the JSON leaves it out or empty, no local is
		// set and the checkin service decides the name.
		if (dDocName != null && dDocName.length() > 0)
			m_binder.putLocal("dDocName", dDocName);

		return processCheckin(fileStreamData, bean);
	}

	/**
	 * Checks in a new revision of an existing dDocName. Metadata not supplied in the JSON is
	 * filled in from the latest released revision, so a revision upload needs no full metadata
	 * set.
	 */
	public Response uploadDocumentRevision(String dDocName, Map<String, Object> fileStreamData,
			String jsonParameters, Map<String, String> params)
	{
		initServiceBinder(params);

		// Parse json input
		MetadataBean bean = null;
		// The JSON body is optional here. With no body the bean stays null and processCheckin
		// skips all metadata checks.
		if (jsonParameters != null && jsonParameters.length() > 0)
		{
			bean = JsonUtils.parseToMetadataBean(jsonParameters);
		}

		String idcService = "DOC_INFO_LATESTRELEASE";
		m_binder.putLocal("dDocName", dDocName);

		// Run service call to get metadata
		try
		{
			// DOC_INFO_LATESTRELEASE loads the latest release's values into the binder. Its
			// failure stops the upload because there would be nothing to inherit from.
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting metadata", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Metadata Failed");
		}

		if (bean != null)
		{
			// copy missing metadata values from last release
			String dDocAuthor = bean.getdDocAuthor();
			// Only values the JSON left null are inherited; getAllowMissing lets a value absent
			// from the binder pass through instead of failing.
			if (dDocAuthor == null)
				bean.setdDocAuthor(m_binder.getAllowMissing("dDocAuthor"));

			String dDocTitle = bean.getdDocTitle();
			if (dDocTitle == null)
				bean.setdDocTitle(m_binder.getAllowMissing("dDocTitle"));

			String dSecurityGroup = bean.getdSecurityGroup();
			if (dSecurityGroup == null)
				bean.setdSecurityGroup(m_binder.getAllowMissing("dSecurityGroup"));

			String dDocType = bean.getdDocType();
			if (dDocType == null)
				bean.setdDocType(m_binder.getAllowMissing("dDocType"));
		}

		// isForceCheckout is set so the revision checkin can proceed when the item is not already
		// checked out.
		m_binder.putLocal("isForceCheckout", "1");

		return processCheckin(fileStreamData, bean);
	}

	/**
	 * Checks in a new item described entirely by a JSON object via processCheckinObject, with no
	 * dDocName taken from the path.
	 */
	public Response checkinObject(String checkinObjectJson, Map<String, String> params)
	{
		initServiceBinder(params);

		return processCheckinObject(checkinObjectJson, null);
	}

	/**
	 * Checks in a new revision described by a JSON object. It first confirms a released revision
	 * of dDocName exists through DOC_INFO_LATESTRELEASE, then forces a checkout and checks in.
	 */
	public Response checkinObjectRevision(String dDocName, String checkinObjectJson, Map<String, String> params)
	{
		initServiceBinder(params);
		m_binder.putLocal("dDocName", dDocName);

		// Run service call to get metadata of the latest release
		try
		{
			executeService("DOC_INFO_LATESTRELEASE");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting metadata", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Metadata Failed");
		}

		// dDocName is written again after the lookup so the path value is what the checkin uses
		// even if the lookup's response replaced the local.
		m_binder.putLocal("dDocName", dDocName);
		m_binder.putLocal("isForceCheckout", "1");

		return processCheckinObject(checkinObjectJson, dDocName);
	}

	/**
	 * Copy an existing document resulting in a new document with different details.
	 */
	public Response copyDocumentRevision(String dDocName, String dID, String changeBeanJson,
			Map<String, String> params)
	{
		initServiceBinder(params);

		// -1 marks a null body so the trace can tell an absent body from an empty one.
		int changeBeanJsonLength = changeBeanJson == null ? -1 : changeBeanJson.length();
		if (Report.m_verbose)
		{
			Report.trace("idcrest", "input change bean string has length: " + changeBeanJsonLength
					+ "; value : " + changeBeanJson, null);
		}

		CopyChangeBean changeBean = null;
		// The change body is optional; a present but unparseable body is a 400, while an absent or
		// empty one copies the revision unchanged.
		if (changeBeanJson != null && changeBeanJsonLength > 0)
		{
			changeBean = JsonUtils.parseToBean(CopyChangeBean.class, changeBeanJson);
			if (changeBean == null)
			{
				return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Unable to Parse Metadata",
						"Could not parse body parameter.");
			}
		}

		m_binder.putLocal("dDocName", dDocName);
		m_binder.putLocal("dID", dID);

		if (changeBean != null)
		{
			String newDocName = changeBean.getdDocName();
			// newDocName is set only when the change bean names one; otherwise COPY_REVISION
			// decides the new item's name.
			if (newDocName != null)
			{
				m_binder.putLocal("newDocName", newDocName);
			}

			try
			{
				// Any other values in the change bean are merged into the binder as extra request
				// keys; a field rejected there returns its own error response.
				mergeAdditionalKeysToBinder(changeBean.getValues());
			} catch (RestInvalidFieldException ex)
			{
				return ex.getRestErrorResponse();
			}
		}

		// Creator and last modifier default to the calling user only when neither the request nor
		// the change bean supplied a non-blank value.
		putIfNotSet("dDocCreator", m_user);
		putIfNotSet("dDocLastModifier", m_user);

		try
		{
			executeService("COPY_REVISION");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error copying file", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Copy Failed");
		}

		// The new item's dDocName is read from the first NewDocInfo row and becomes the Location
		// of the 201 response.
		DataResultSet newDocInfo = (DataResultSet) m_binder.getResultSet("NewDocInfo");
		newDocInfo.first();
		String newdDocName = newDocInfo.getStringValueByName("dDocName");

		URI location = buildFileLocationURI(newdDocName);
		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * Downloads a file chosen by dDocName and a revision-selection method or label. The selection
	 * locals are set before the shared download helper runs GET_FILE.
	 */
	public Response downloadDocument(Map<String, String> params) throws ServiceException
	{
		initServiceBinder(params);
		FilesRestUtils.setVersionAndVersionSelectionMethod(m_binder, params);

		return downloadDocumentEx(params);
	}

	/**
	 * Downloads a file addressed directly by the parameters already in the binder; no
	 * revision-selection locals are added.
	 */
	public Response downloadDocumentById(Map<String, String> params) throws ServiceException
	{
		initServiceBinder(params);
		return downloadDocumentEx(params);
	}

	/**
	 * Runs GET_FILE and builds a file Response. The optional rendition is passed on, and the
	 * server setting CacheDownloadOverRESTToFileSystem decides whether the file goes to a
	 * temporary path or is kept for direct streaming.
	 */
	private Response downloadDocumentEx(Map<String, String> params) throws ServiceException
	{
		String idcService = "GET_FILE";

		// The lower-case rendition key is preferred over Rendition; with neither, no rendition
		// local is set and GET_FILE uses its default.
		String rendition = params.getOrDefault("rendition", params.get("Rendition"));
		if (rendition != null)
		{
			m_binder.putLocal("Rendition", rendition);
		}

		// If caching REST downloads to the file system is enabled
		// (CacheDownloadOverRESTToFileSystem), set ForceDownloadStreamToFilepath
		// to tell the GET_FILE service to stream the file to the temporary location.
		boolean cacheDownloadOverRESTToFileSystem = SharedObjects.getEnvValueAsBoolean("CacheDownloadOverRESTToFileSystem", false);
		if (cacheDownloadOverRESTToFileSystem)
		{
			m_binder.putLocal("ForceDownloadStreamToFilepath", "1");
		}

		// Run service call to get the file
		try
		{
			Map<String, Object> options = null;
			// When not caching to the file system, the service call is asked to defer
			// temporary-file cleanup. When caching, no options are passed, and
			// constructFileResponse is told which mode was used.
			if (!cacheDownloadOverRESTToFileSystem)
			{
				options = new HashMap<>();
				options.put("deferTempFileCleanup", Boolean.TRUE);
			}
			executeService(idcService, options);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error downloading document", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Downloading Document Failed");
		}
		return RestResponseUtils.constructFileResponse(this, cacheDownloadOverRESTToFileSystem);
	}

	/**
	 * Deletes a document. Without a version the whole item is deleted by name with DELETE_DOC.
	 * With a non-blank version (or dRevLabel), that label is resolved to a dID and only that
	 * revision is removed through deleteDocumentById.
	 */
	public Response deleteDocument(Map<String, String> params) throws ServiceException
	{
		// version takes precedence over dRevLabel; a value made only of spaces counts as absent
		// and leads to the whole-document delete.
		String version = params.getOrDefault("version", params.get("dRevLabel"));
		if (version != null && !version.trim().isEmpty())
		{
			// lookup dID and issue DELETE_REV_EX
			Map<String,String> inputParamMapping = new HashMap<>();
			// Maps the request's version key to dRevLabel while the binder is built, so the
			// RevLabel lookup finds the label under the name it reads.
			inputParamMapping.put("version", "dRevLabel");
			initServiceBinderSanitizeInput(params, inputParamMapping);
			RestImplementationUtils.getdIDByRevSelectionMethod(m_binder,"RevLabel");
			String dID = m_binder.getLocal("dID");
			// The resolved dID is placed into params because deleteDocumentById rebuilds the
			// binder from params.
			params.put("dID", dID);

			//Delete using dID
			return deleteDocumentById(params);
		}
		initServiceBinder(params);

		try
		{
			executeService("DELETE_DOC");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error deleting file", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Delete Failed");
		}
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	/**
	 * Deletes one revision with DELETE_REV_EX using the identifiers in params and answers 204 on
	 * success.
	 */
	public Response deleteDocumentById(Map<String, String> params) throws ServiceException
	{
		initServiceBinder(params);

		try
		{
			executeService("DELETE_REV_EX");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error deleting file", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Delete Failed");
		}
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	/**
	 * Runs a full-text search and returns one page of results as JSON with paging data. The binder
	 * is prepared in order: sort fields, query text, start row and result count, then the return
	 * fields, which must pass validation before the search service is chosen.
	 */
	public Response getSearchItems(Map<String, String> params)
	{
		initServiceBinder(params);

		// Parse query params
		String fields = params.get("fields");
		prepareSortFields(params.get("orderBy"));
		prepareQuery();
		prepareStartRow("StartRow");
		prepareResultCount();

		String idcService;
		// Process input fields
		try
		{
			prepReturnFields(fields);
			// idcService is assigned inside the try, so it is only set after prepReturnFields
			// succeeds; every catch returns, which keeps it definitely assigned for the call
			// below.
			idcService = "GET_SEARCH_RESULTS";
		}
		catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot build metadata", ex);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex,
					"Error with metadata definition");
		} catch (RestInvalidFieldException ex)
		{
			Report.trace("idcrest", "invalid field", ex);
			return ex.getRestErrorResponse();
		}

		// Run service call to get search results
		try
		{
			Map<String, Object> options = new HashMap<>();
			String searchEngine = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
			// For OPENSEARCH or ELASTICSEARCH engine names (compared case-insensitively) the
			// service runs with localizeBinder off; for any other engine the options map stays
			// empty.
			if ("OPENSEARCH".equalsIgnoreCase(searchEngine)
					|| "ELASTICSEARCH".equalsIgnoreCase(searchEngine))
			{
				options.put("localizeBinder", Boolean.FALSE);
			}
			executeService(idcService, options);

		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting search results", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Search Results Failed");
		}

		DataResultSet searchResults = (DataResultSet) m_binder.getResultSet("SearchResults");
		// No SearchResults set, or an empty one, gives 204 No Content rather than an empty items
		// list.
		if (searchResults == null || searchResults.isEmpty())
		{
			return Response.status(Response.Status.NO_CONTENT).build();
		}

		GenericBean responseBean = new GenericBean();
		List<MetadataBean> items = FilesRestUtils.buildMetadataBeanItemsEx(searchResults, fields);
		responseBean.set("count", items.size());
		responseBean.set("hasMore", hasMoreResults());
		// totalResults comes from the TotalRows local and falls back to 0 when that local is
		// missing or not a number.
		responseBean.set("totalResults", NumberUtils.parseInteger(m_binder.getLocal("TotalRows"), 0));

		// Normalize some integer values
		setIntFields(new String[]{"NumPages", "PageNumber", "TotalRows", "StartRow", "EndRow", "offset", "limit"});
		loadResponseBinderData(responseBean, new String[]{"offset", "q", "limit", "orderBy",
				"NumPages", "PageNumber", "TotalRows", "StartRow", "EndRow"}, true, false);

		responseBean.set("items", items);
		String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(jsonResponse).build();
	}

	/** Resubmit the conversion of a document. */
	public Response resubmitConversionBydDocName(String dDocName, String version,
			Boolean alwaysResubmit, Map<String, String> params)
	{
		initServiceBinder(params);

		Workspace ws = WorkspaceUtils.getWorkspace("system");

		try
		{
			ResultSet rset = null;
			// No version uses the QdocName query; a version uses QdocRev with that label as
			// dRevLabel. Both queries read their parameters from the binder locals set just
			// before.
			if (version == null)
			{
				m_binder.putLocal("dDocName", dDocName);
				rset = ws.createResultSet("QdocName", m_binder);
			} else
			{
				m_binder.putLocal("dDocName", dDocName);
				m_binder.putLocal("dRevLabel", version);
				rset = ws.createResultSet("QdocRev", m_binder);
			}

			String dID = rset.getStringValueByName("dID");
			// The dID is read from the current row of the query result; a null value means no
			// matching revision and gives a 404.
			if (dID == null)
			{
				return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
						"Resubmit Failed", "The content item does not exist.");
			}

			// Returning inside the try still runs the finally block, so the workspace connection
			// is released on every path, including early returns.
			return doResubmit(dID, alwaysResubmit);

		} catch (DataException de)
		{
			Report.warning("idcrest", "error finding item to  resumbit", de);
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Resubmit Failed", "The content item does not exist.");
		} finally
		{
			if (ws != null)
				ws.releaseConnection();
		}
	}

	/** Resubmit the conversion of a document. */
	public Response resubmitConversionBydID(String dID, Boolean alwaysResubmitObj,
			Map<String, String> params)
	{
		initServiceBinder(params);

		Map<String, String> revData = RestImplementationUtils.getRevisionsRowByID(dID, "dDocName");

		if (revData == null)
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Resubmit Failed", "The content item does not exist.");

		String dDocName = revData.get("dDocName");
		m_binder.putLocal("dDocName", dDocName);
		return doResubmit(dID, alwaysResubmitObj);
	}

	/**
	 * Changes the storage tier of a revision chosen by dDocName and an optional version label. It
	 * resolves the dID with the same system-workspace query as the resubmit path, and releases the
	 * connection in finally.
	 */
	public Response updateStorageTierBydDocName(String dDocName, String version,
			String storageTier, Map<String, String> params)
	{
		initServiceBinder(params);

		Workspace ws = WorkspaceUtils.getWorkspace("system");

		try
		{
			ResultSet rset = null;
			// Null version selects by name with QdocName; any version selects that labelled
			// revision with QdocRev.
			if (version == null)
			{
				m_binder.putLocal("dDocName", dDocName);
				rset = ws.createResultSet("QdocName", m_binder);
			} else
			{
				m_binder.putLocal("dDocName", dDocName);
				m_binder.putLocal("dRevLabel", version);
				rset = ws.createResultSet("QdocRev", m_binder);
			}

			String dID = rset.getStringValueByName("dID");
			if (dID == null)
			{
				return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
						"Failed to update Storage Tier", "The content item does not exist.");
			}

			return updateStorageTier(dID, storageTier);

		} catch (DataException de)
		{
			Report.warning("idcrest", "error finding item to  resumbit", de);
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Failed to update Storage Tier", "The content item does not exist.");
		} finally
		{
			if (ws != null)
				ws.releaseConnection();
		}
	}

	/**
	 * Changes the storage tier of the revision with the given dID after checking the dID exists
	 * and recording its dDocName.
	 */
	public Response updateStorageTierBydID(String dID, String storageTier, Map<String, String> params)
	{
		initServiceBinder(params);

		Map<String, String> revData = RestImplementationUtils.getRevisionsRowByID(dID, "dDocName");
		if (revData == null)
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Failed to update Storage Tier",
					"The content item does not exist.");

		String dDocName = revData.get("dDocName");
		m_binder.putLocal("dDocName", dDocName);
		return updateStorageTier(dID, storageTier);
	}

	/**
	 * Restores an archived revision chosen by dDocName and an optional version label. The dID
	 * lookup and connection handling follow the storage-tier path, and hours is passed through
	 * unchanged.
	 */
	public Response restoreFromArchiveBydDocName(String dDocName, String version,
			String hours, Map<String, String> params)
	{
		initServiceBinder(params);
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		try
		{
			ResultSet rset = null;
			if (version == null)
			{
				m_binder.putLocal("dDocName", dDocName);
				rset = ws.createResultSet("QdocName", m_binder);
			} else
			{
				m_binder.putLocal("dDocName", dDocName);
				m_binder.putLocal("dRevLabel", version);
				rset = ws.createResultSet("QdocRev", m_binder);
			}

			String dID = rset.getStringValueByName("dID");
			if (dID == null)
			{
				return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
						"Failed to restore item", "The content item does not exist.");
			}

			return restoreFromArchive(dID, hours);

		} catch (DataException de)
		{
			Report.warning("idcrest", "error finding item to restore", de);
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(),
					"Failed to restore item", "The content item does not exist.");
		} finally
		{
			if (ws != null)
				ws.releaseConnection();
		}
	}

	/**
	 * Restores an archived revision by dID once the revision row is found; an unknown dID returns
	 * a 404.
	 */
	public Response restoreFromArchiveBydID(String dID, String hours, Map<String, String> params)
	{
		initServiceBinder(params);

		Map<String, String> revData = RestImplementationUtils.getRevisionsRowByID(dID, "dDocName");
		if (revData == null)
			return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Failed to restore item",
					"The content item does not exist.");

		String dDocName = revData.get("dDocName");
		m_binder.putLocal("dDocName", dDocName);
		return restoreFromArchive(dID, hours);
	}

	/**
	 * Checks out an item with CHECKOUT_BY_NAME and answers 204 with a Location built from the
	 * binder's dDocName after the call.
	 */
	public Response checkoutDocument(Map<String, String> params)
	{
		initServiceBinder(params);

		try
		{
			executeService("CHECKOUT_BY_NAME");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "checkout failed", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Checkout Failed");
		}

		String dDocName = m_binder.getLocal("dDocName");
		URI location = buildFileLocationURI(dDocName);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Reverses a checkout with UNDO_CHECKOUT_BY_NAME and returns 204 with the item's Location,
	 * built the same way as for checkout.
	 */
	public Response undoCheckoutDocument(Map<String, String> params)
	{
		initServiceBinder(params);

		try
		{
			executeService("UNDO_CHECKOUT_BY_NAME");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "undo checkout failed", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Undo Checkout Failed");
		}

		String dDocName = m_binder.getLocal("dDocName");
		URI location = buildFileLocationURI(dDocName);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Lists work-in-progress items a page at a time. The binder is initialised without the request
	 * map, so paging and sort values are read from params directly and written to the binder by
	 * hand.
	 */
	public Response getWorkInProgress(Map<String, String> params)
	{
		initServiceBinder();

		// Parse query params
		String orderBy = params.get("orderBy");
		String limit = params.get("limit");
		String fields = params.get("fields");
		// The requested fields become a list used to filter the columns of each returned item.
		List<String> fieldList = StringUtils.makeListFromSequenceSimple(fields);
		String offset = params.get("offset");

		String idcService = "WORK_IN_PROGRESS";
		prepareSortFields(orderBy);

		if (limit != null)
		{
			limit = limit.trim();
		}
		// limit defaults to 20 and is capped at 100: limit "250" gives ResultCount 100, and no
		// limit gives 20.
		int rowCount = Math.min(NumberUtils.parseInteger(limit, 20), 100);
		m_binder.putLocal("ResultCount", rowCount + "");

		if (offset != null)
		{
			offset = offset.trim();
		}
		// offset is zero-based but StartRow is one-based: offset "40" gives StartRow 41, and the
		// response reports offset 40 again.
		int startRow = NumberUtils.parseInteger(offset, 0) + 1;
		m_binder.putLocal("StartRow", startRow + "");

		// Run service call to get work in progress
		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting search results", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Search Results Failed");
		}

		DataResultSet docList = (DataResultSet) m_binder.getResultSet("DOC_LIST");
		// create response json
		GenericBean responseBean = new GenericBean();
		List<GenericBean> items = RestImplementationUtils.convertResultSetToBeanList(docList, fieldList, false);
		// An absent or empty DOC_LIST yields 204 No Content instead of an empty page.
		if (items == null || items.size() == 0)
		{
			// no items to return
			return Response.status(Response.Status.NO_CONTENT).build();
		}

		int totalRows = NumberUtils.parseInteger(m_binder.getLocal("TotalRows"), 0);
		int endRow = NumberUtils.parseInteger(m_binder.getLocal("EndRow"), 0);

		responseBean.set("count", items.size());
		responseBean.set("totalRows", totalRows);
		responseBean.set("orderBy", m_binder.getLocal("orderBy"));
		responseBean.set("offset", startRow-1);
		responseBean.set("limit", rowCount);
		// hasMore compares the last row returned with the total, for example EndRow 60 and
		// TotalRows 75 gives true; missing values count as 0, which gives false.
		responseBean.set("hasMore", endRow < totalRows);
		responseBean.set("pageNumber", NumberUtils.parseInteger(m_binder.getLocal("PageNumber"), 0));
		responseBean.set("repository", m_binder.getLocal("Repository"));
		responseBean.set("computedSearchEngineName", m_binder.getLocal("ComputedSearchEngineName"));
		responseBean.set("items", items);
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Returns a document's workflow state as one JSON object. A fixed set of binder locals is
	 * copied in, and each workflow result set the service returned is turned into its own bean or
	 * list.
	 */
	public Response getDocumentWorkflowInfo(Map<String, String> params) throws ServiceException
	{

		initServiceBinder(params);

		String idcService = "GET_WORKFLOW_INFO_BYNAME";

		// Run service call
		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting document workflow info", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Get Document Workflow Info Failed");
		}
		GenericBean responseBean = new GenericBean();

		// Normalize some integer values
		setIntFields(new String[]{"dWfStepID"});
		loadResponseBinderData(responseBean, new String[]{"dWfName", "dWfStepID", "RemainingStepUsers"}, true, false);
		// dName and AuthorAddress are copied only when present, unlike the three required locals
		// above.
		loadResponseBinderDataIfExists(responseBean, new String[]{"dName", "AuthorAddress"}, true, false);

		DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
		DataResultSet workflowInfo = (DataResultSet) m_binder.getResultSet("WorkflowInfo");
		DataResultSet workflowDocInfo = (DataResultSet) m_binder.getResultSet("WF_DOC_INFO");
		DataResultSet workflowState = (DataResultSet) m_binder.getResultSet("WorkflowState");
		DataResultSet currentWorkflowStep = (DataResultSet) m_binder.getResultSet("WorkflowStep");
		DataResultSet workflowSteps = (DataResultSet) m_binder.getResultSet("WorkflowSteps");
		DataResultSet workflowActionHistory = (DataResultSet) m_binder.getResultSet("WorkflowActionHistory");

		// Each section is added only when its result set exists and has rows. Single-row sections
		// are positioned with first() before their bean is built; the step and action lists are
		// passed whole.
		if (docInfo != null && !docInfo.isEmpty())
		{
			docInfo.first();
			responseBean.set("doc_info", FilesRestUtils.buildMetadataBeanEx(docInfo));
		}
		if (workflowInfo != null && !workflowInfo.isEmpty())
		{
			workflowInfo.first();
			responseBean.set("workflowInfo", WorkflowsRestUtils.buildWorkflowBean(workflowInfo));
		}
		if (workflowDocInfo != null && !workflowDocInfo.isEmpty())
		{
			workflowDocInfo.first();
			responseBean.set("wf_doc_info", WorkflowsRestUtils.buildWorkflowDocumentBean(workflowDocInfo));
		}
		if (workflowState != null && !workflowState.isEmpty())
		{
			workflowState.first();
			responseBean.set("workflowState", WorkflowsRestUtils.buildWorkflowStateBean(workflowState));
		}
		if (currentWorkflowStep != null && !currentWorkflowStep.isEmpty())
		{
			currentWorkflowStep.first();
			responseBean.set("workflowStep", WorkflowsRestUtils.buildWorkflowStepBean(currentWorkflowStep));
		}
		if (workflowSteps != null && !workflowSteps.isEmpty())
		{
			responseBean.set("workflowSteps", WorkflowsRestUtils.buildWorkflowStepItems(workflowSteps));
		}
		if (workflowActionHistory != null && !workflowActionHistory.isEmpty())
		{
			responseBean.set("workflowActionHistory", WorkflowsRestUtils.buildWorkflowActionItems(workflowActionHistory));
		}

		String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(jsonResponse).build();
	}

	/**
	 * Approves the workflow step for the latest revision of the dDocName in the request; the
	 * latest dID is resolved into the binder before WORKFLOW_APPROVE runs.
	 */
	public Response approveWorkflow(Map<String, String> params)
	{
		initServiceBinder(params);

		try
		{
			RestImplementationUtils.getdIDByRevSelectionMethod(m_binder, "Latest");
		} catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot get Latest dID for dDocName:" + m_binder.getLocal("dDocName"),
					null);
			return RestResponseUtils.construct500ErrorResponse(
					isAnonymous(), ex, "Error with approve workflow.");
		}

		return doApproveWorkflow(params);
	}

	/**
	 * Approves using the dID already supplied in the request, with no revision lookup.
	 */
	public Response approveWorkflowBydID(Map<String, String> params)
	{
		initServiceBinder(params);
		return doApproveWorkflow(params);
	}

	/**
	 * Rejects the workflow step for the latest revision of dDocName, after resolving its dID in
	 * the same way as approval.
	 */
	public Response rejectWorkflow(Map<String, String> params)
	{
		initServiceBinder(params);

		try
		{
			RestImplementationUtils.getdIDByRevSelectionMethod(m_binder, "Latest");
		} catch (ServiceException ex)
		{
			Report.trace("idcrest", "cannot get Latest dID for dDocName:" + m_binder.getLocal("dDocName"),
					null);
			return RestResponseUtils.construct500ErrorResponse(
					isAnonymous(), ex, "Error with reject workflow.");
		}

		return doRejectWorkflow(params);
	}

	/**
	 * Rejects using the dID already in the request parameters.
	 */
	public Response rejectWorkflowBydID(Map<String, String> params)
	{
		initServiceBinder(params);
		return doRejectWorkflow(params);
	}

	/**
	 * Runs WORKFLOW_APPROVE against the binder as prepared by the caller and answers 204 with no
	 * Location.
	 */
	protected Response doApproveWorkflow(Map<String, String> params)
	{
		try
		{
			executeService("WORKFLOW_APPROVE");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error approving file in workflow", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Workflow approval for document Failed");
		}
		return RestResponseUtils.construct204NoContentResponse(null);
	}

	/**
	 * Runs WORKFLOW_REJECT with a rejection message taken from rejectMessage, or else
	 * wfRejectMessage.
	 */
	protected Response doRejectWorkflow(Map<String, String> params)
	{
		String rejectionMsg = params.getOrDefault("rejectMessage", params.get("wfRejectMessage"));
		if (rejectionMsg != null)
		{
			// The message local is always written; with neither key present it is the empty
			// string, so the service never sees a value left from before.
			m_binder.putLocal("wfRejectMessage", rejectionMsg);
		} else
			m_binder.putLocal("wfRejectMessage", "");

		try
		{
			executeService("WORKFLOW_REJECT");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error rejecting file in workflow", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Workflow rejection for document Failed");
		}

		return Response.status(Response.Status.NO_CONTENT).build();
	}

	/**
	 * Runs RESUBMIT_FOR_CONVERSION for dID and answers 202 Accepted because conversion continues
	 * after the call. A null flag is treated as false.
	 */
	protected Response doResubmit(String dID, Boolean alwaysResubmitObj)
	{
		boolean alwaysResubmit = false;
		if (alwaysResubmitObj != null)
		{
			alwaysResubmit = alwaysResubmitObj;
		}

		String idcService = "RESUBMIT_FOR_CONVERSION";

		// The flag is sent as the text "true" or "false".
		m_binder.putLocal("AlwaysResubmit", alwaysResubmit + "");
		m_binder.putLocal("dID", dID);

		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{

			Report.warning("idcrest", "error resubmitting conversion", ex);
			String statusMessageKey = m_binder.getLocal("StatusMessageKey");

			// This exact status key means the item's conversion had not failed, which maps to 409
			// Conflict; every other failure uses the generic post-service error.
			if (statusMessageKey.equals("!csUnableToResubmitItem2!csResubmitNotFailed"))
			{
				return RestResponseUtils.construct409ConflictResponse(isAnonymous(),
						"Resubmit Not Required", "The content item is not in a failed conversion state.");
			} else
			{
				return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex, "Resubmit Failed");
			}

		}

		return Response.status(Response.Status.ACCEPTED).build();
	}

	/**
	 * Runs OCI_UPDATE_REV_STORAGE_TIER for dID with the requested tier and answers 204 with a
	 * by-dID Location.
	 */
	protected Response updateStorageTier(String dID, String storageTier)
	{
		String idcService = "OCI_UPDATE_REV_STORAGE_TIER";
		// A null tier is rejected with a 400 naming storageTier before any binder locals are
		// written or the service is called.
		if (storageTier == null)
		{
			return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "storageTier");
		} else
		{
			m_binder.putLocal("StorageTier", storageTier);
		}

		m_binder.putLocal("dID", dID);

		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{

			Report.warning("idcrest", "error updating storage tier", ex);
			String statusMessageKey = m_binder.getLocal("StatusMessageKey");

			// Known status keys are matched by substring and each maps to a 409 with its own
			// message, checked in order: already restored, restore in progress, invalid tier.
			// Anything else is a generic error.
			if (statusMessageKey.contains("csOCIObjectAlreadyRestored"))
			{
				return RestResponseUtils.construct409ConflictResponse(isAnonymous(),
						"Failed to update Content Item storage tier",
						"Content Item is in Archive tier and was restored");
			} else if (statusMessageKey.contains("csOCIObjectRestoreInProgress"))
			{
				return RestResponseUtils.construct409ConflictResponse(isAnonymous(),
						"Failed to update Content Item storage tier",
						"Content Item is in Archive tier and is being restored");
			} else if (statusMessageKey.contains("csOCIObjectStorageInvalidStorageTier"))
			{
				return RestResponseUtils.construct409ConflictResponse(isAnonymous(),
						"Failed to update Content Item storage tier", "Invalid storage tier");
			} else
			{
				return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
						"Failed to update Content Item storage tier");
			}

		}

		URI location = buildRevisionLocationURI(dID);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Runs OCI_RESTORE_REV_FROM_ARCHIVE for dID and answers 204 with a by-dID Location; hours is
	 * passed only when given.
	 */
	protected Response restoreFromArchive(String dID, String hours)
	{
		String idcService = "OCI_RESTORE_REV_FROM_ARCHIVE";

		if (hours != null)
		{
			m_binder.putLocal("hours", hours);
		}
		m_binder.putLocal("dID", dID);

		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error updating storage tier", ex);
			String statusMessageKey = m_binder.getLocal("StatusMessageKey");
			// A status key containing csOCIObjectNotArchived becomes a 409 because some rendition
			// was not archived; other failures go through the generic error builder.
			if (statusMessageKey.contains("csOCIObjectNotArchived"))
			{
				return RestResponseUtils.construct409ConflictResponse(isAnonymous(),
						"Failed to restore Content Item", "One or more renditions are not in archived state.");
			} else
			{
				return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
						"Failed to restore Content Item");
			}
		}

		URI location = buildRevisionLocationURI(dID);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Applies a metadata and file update with UPDATE_DOCINFO_BYFORM to the item the caller already
	 * identified in the binder. The JSON body is optional, and uploaded files are stored before
	 * the service runs.
	 */
	protected Response doUpdate(String jsonParameters, Map<String, Object> fileStreamData)
	{
		// Parse json input
		GenericBean bean = null;
		if (jsonParameters != null && jsonParameters.length() > 0)
		{
			bean = JsonUtils.parseToBean(GenericBean.class, jsonParameters);
		}

		// Set metadata values
		if (bean != null)
		{
			// dDocName and dID in the bean are replaced with the values the caller resolved, so
			// the identifiers merged into the binder are those, not any given in the JSON.
			bean.set("dDocName", m_binder.getLocal("dDocName"));
			bean.set("dID", m_binder.getLocal("dID"));

			try
			{
				mergeAdditionalKeysToBinder(bean.getValues());
			} catch (RestInvalidFieldException ex)
			{
				return ex.getRestErrorResponse();
			}

		}

		// Save files
		try
		{
			// Uploaded files are prepared before the update call; a storage failure is a 500 and
			// stops the update.
			FilesRestUtils.prepareUploadedFiles(m_binder, fileStreamData, isAnonymous(), true);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "Unable to write uploaded file", ex);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error Storing Files");
		}

		// Run update IDCWS call with info
		try
		{
			executeService("UPDATE_DOCINFO_BYFORM");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error updating file", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Update Failed");
		}

		// The Location is built from dDocName as it stands after the update service ran.
		String dDocName = m_binder.getLocal("dDocName");
		URI location = buildFileLocationURI(dDocName);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Copies the trimmed q parameter into QueryText and writes the trimmed value back to q. With
	 * no q, both become the empty string so later reads and the response never see null.
	 */
	protected void prepareQuery()
	{
		String q = m_binder.getLocal("q");

		if (q != null)
		{
			q = q.trim();
			m_binder.putLocal("QueryText", q);
			m_binder.putLocal("q", q);
		} else
		{
			m_binder.putLocal("QueryText", "");
			m_binder.putLocal("q", "");
		}
	}

	/**
	 * Parses orderBy as field:order into SortField, SortOrder and a normalised orderBy. For
	 * example "dDocTitle:Asc" sets dDocTitle and Asc, "dDocTitle" alone keeps Desc, and null or
	 * empty gives "dInDate:Desc".
	 */
	protected void prepareSortFields(String orderBy)
	{
		// prepare sort fields
		String SortField = "dInDate"; // sortField is not required
		String SortOrder = "Desc"; // sortOrder is not required

		if (orderBy != null && orderBy.length() > 0)
		{
			// Only the first two colon-separated parts are used; anything after a second colon is
			// dropped.
			String[] sortParams = orderBy.split(":");
			SortField = sortParams[0].trim();
			if (sortParams.length > 1)
			{
				SortOrder = sortParams[1].trim();
			}
		}
		m_binder.putLocal("SortField", SortField);
		m_binder.putLocal("SortOrder", SortOrder);
		m_binder.putLocal("orderBy", "" + SortField + ":" + SortOrder);
	}

	/**
	 * Sets ResultCount and limit to the same trimmed page size, with 20 passed to the parser as
	 * the fallback, so " 50 " becomes 50 in both locals.
	 */
	protected void prepareResultCount()
	{
		String limit = m_binder.getLocal("limit");

		if (limit != null)
		{
			limit = limit.trim();
		}

		int rowCount = NumberUtils.parseInteger(limit, 20);

		m_binder.putLocal("ResultCount", rowCount + "");
		m_binder.putLocal("limit", rowCount + "");
	}

	/**
	 * Returns a constant release-information string and does not use its argument.
	 */
	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175553 $";
	}

	/**
	 * Obtain an file using fileStreamData and metadataBean input and
	 * do a checkin using the idcWS call. If upload fails, there will
	 * be an error response indicating the error.
	 */
	protected Response processCheckin(Map<String, Object> fileStreamData,
			MetadataBean metadataBean)
	{
		// Files are stored before metadata is checked, so a request missing a required field
		// returns its 400 after the upload has already been written.
		String idcService = "CHECKIN_UNIVERSAL";

		// Save file
		try
		{
			Response uploadErr = FilesRestUtils.prepareUploadedFiles(m_binder, fileStreamData, isAnonymous(), false);
			// A non-null Response from the upload helper is its own error and is returned
			// unchanged.
			if (uploadErr != null)
				return uploadErr;
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "Unable to write uploaded file", ex);
			return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex, "Error Storing Files");
		}

		// Set metadata values
		if (metadataBean != null)
		{
			// Author defaults to the calling user; title, security group and type have no default
			// and each gives a 400 naming the missing field, checked in that order.
			String dDocAuthor = metadataBean.getdDocAuthor();
			if (dDocAuthor == null)
				dDocAuthor = m_user;
			m_binder.putLocal("dDocAuthor", dDocAuthor);

			String dDocTitle = metadataBean.getdDocTitle();

			if (dDocTitle == null)
				return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "dDocTitle");
			m_binder.putLocal("dDocTitle", dDocTitle);

			String dSecurityGroup = metadataBean.getdSecurityGroup();
			if (dSecurityGroup == null)
				return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "dSecurityGroup");
			m_binder.putLocal("dSecurityGroup", dSecurityGroup);

			String dDocType = metadataBean.getdDocType();
			if (dDocType == null)
				return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "dDocType");
			m_binder.putLocal("dDocType", dDocType);

			try
			{
				// Remaining bean values are merged after the standard fields, and a rejected key
				// returns the exception's response.
				mergeAdditionalKeysToBinder(metadataBean.getValues());
			} catch (RestInvalidFieldException ex)
			{
				return ex.getRestErrorResponse();
			}
		}

		// Check ActAsOnSubmit
		boolean uploadsActAsOnSubmit = SharedObjects.getEnvValueAsBoolean("RESTUploadsActAsOnSubmit", true);
		// With RESTUploadsActAsOnSubmit on (the default), actAsOnSubmit is set to "1" unless the
		// request supplied a non-empty value.
		if (uploadsActAsOnSubmit)
		{
			String actAsOnSubmit = m_binder.getLocal("actAsOnSubmit");
			if (StringUtils.isNullOrEmpty(actAsOnSubmit))
				m_binder.putLocal("actAsOnSubmit", "1");
		}

		// Execute checkin service call
		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error uploading file", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Upload Failed");
		}

		URI location = null;
		String fFileGUID = m_binder.getLocal("fFileGUID");
		String dDocNameCheckedIn = m_binder.getLocal("dDocName");
		// The Location prefers the folders file URI when the checkin produced fFileGUID, and
		// otherwise uses dDocName; with neither, the 201 carries a null Location.
		if (fFileGUID != null)
		{
			location = buildFoldersFileLocationURI(fFileGUID);
		} else if (dDocNameCheckedIn != null)
		{
			location = buildFileLocationURI(dDocNameCheckedIn);
		}

		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * Checkin content item using CHECKIN_OBJECT service.
	 * @param checkinObjectJson - request body
	 * @param pathDocName - docname path parameter
	 */
	protected Response processCheckinObject(String checkinObjectJson, String pathDocName)
	{
		// A null or empty body is a 400 before parsing; an unparseable body is a separate 400.
		if (StringUtils.isNullOrEmpty(checkinObjectJson))
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(),
					"Checkin Object Failed", "Request body was empty.");

		GenericBean bean = JsonUtils.parseToBean(GenericBean.class, checkinObjectJson);
		if (bean == null)
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(),
					"Checkin Object Failed", "Unable to parse the request body.");

		try
		{
			// Every key of the JSON object is merged into the binder as a checkin value; a
			// rejected key returns that exception's response.
			mergeAdditionalKeysToBinder(bean.getValues());
		} catch (RestInvalidFieldException ex)
		{
			return ex.getRestErrorResponse();
		}

		// override docName if parameter is set
		if (!StringUtils.isNullOrEmpty(pathDocName))
			m_binder.putLocal("dDocName", pathDocName);

		putIfNotSet("dDocAuthor", m_user);

		// check ActAsOnSubmit
		boolean uploadsActAsOnSubmit = SharedObjects.getEnvValueAsBoolean("RESTUploadsActAsOnSubmit", true);
		if (uploadsActAsOnSubmit)
		{
			// putIfNotSet treats a blank value as unset here, so an actAsOnSubmit made only of
			// spaces is replaced by "1".
			putIfNotSet("actAsOnSubmit", "1");
		}

		try
		{
			executeService("CHECKIN_OBJECT");
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error checking in object", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex, "Checkin Object Failed");
		}

		URI location = null;
		String fFileGUID = m_binder.getLocal("fFileGUID");
		String dDocNameCheckedIn = m_binder.getLocal("dDocName");
		// The Location is chosen the same way as in processCheckin: fFileGUID first, then
		// dDocName.
		if (fFileGUID != null)
		{
			location = buildFoldersFileLocationURI(fFileGUID);
		} else if (dDocNameCheckedIn != null)
		{
			location = buildFileLocationURI(dDocNameCheckedIn);
		}

		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * Extract meta field definitions from DocMeta table
	 * @return corresponding MetaFieldData object initialized from DocMetaDefinition table
	 * @throws ServiceException
	 */
	protected MetaFieldData buildMetadataInfo() throws ServiceException
	{
		// Reads the shared DocMetaDefinition table into a new MetaFieldData on each call. A
		// DataException from initialisation is rethrown as a ServiceException so callers handle
		// one exception type.
		MetaFieldData docMetaDefs = null;
		try
		{
			DataResultSet metaDefs = SharedObjects.getTable("DocMetaDefinition");
			docMetaDefs = new MetaFieldData();
			docMetaDefs.init(metaDefs);
		} catch (DataException e)
		{
			throw new ServiceException(e);
		}
		return docMetaDefs;
	}

	/**
	 * Validate input list of fields and initialize field metadata definition cache
	 * @param fields
	 * @throws ServiceException
	 * @throws RestInvalidFieldException
	 */
	protected void prepReturnFields(String fields) throws ServiceException, RestInvalidFieldException
	{
		// Stores the raw field string and fresh definitions on the instance; the type map is only
		// rebuilt when fields is non-empty, otherwise m_fieldTypes keeps its previous value.
		m_fields = fields;
		m_docMetaDefs = buildMetadataInfo();
		if (m_fields != null && !m_fields.isEmpty())
		{
			List<String> fieldList = StringUtils.makeListFromSequenceSimple(m_fields);
			// Each requested field is checked against the metadata definitions, producing a
			// field-to-type map or a RestInvalidFieldException for an unknown field.
			m_fieldTypes = validateFields(fieldList, m_docMetaDefs);
		}
	}

	/**
	 * Add the value associated with key into JSON metadataBean using the
	 * input type to determine the JSON type (eg. Date, Bool, Int).
	 * Otherwise, data is added as string.
	 */
	protected void addDocInfoToBean(String key, String rawVal,
			String type, MetadataBean metadataBean)
	{
		if (Report.m_verbose)
		{
			Report.trace("idcrest", "Adding field: " + key
					+ "; value: " + (rawVal == null ? "<null>" : rawVal)
					+ "; type: " + (type == null ? "<null>" : type), null);
		}

		// Null or empty values are stored as JSON null rather than omitted, and a trace notes the
		// empty field.
		if (rawVal == null || rawVal.isEmpty())
		{
			metadataBean.set(key, null);
			Report.trace("idcrest", "Field: " + key + " has no value on ID: "
					+ metadataBean.getdDocName(), null);
			return;
		}

		// Without a type, an integer-looking text such as "7" becomes the number 7 and anything
		// else stays a string.
		if (type == null || type.isEmpty())
		{
			if (NumberUtils.isInteger(rawVal))
			{
				// still need to be able to handle if value is an integer
				metadataBean.set(key, Integer.valueOf(rawVal));
			} else
			{
				metadataBean.set(key, rawVal);
			}

		} else
		{
			// Date values are reformatted as ISO 8601 text, and one that cannot be parsed becomes
			// null. Bool, Int and Decimal convert with the standard valueOf methods, so "42" as
			// Int gives 42 and "2.5" as Decimal gives a Double 2.5.
			if (type.equals("Date"))
			{
				try
				{
					String valAsDate = formatISO8601Date(rawVal);
					metadataBean.set(key, (valAsDate));
				} catch (RestFailedParseDateException ex)
				{
					Report.trace("idcrest", "Field: " + key + " cannot be parsed as date", ex);
					// set value to null
					metadataBean.set(key, null);
				}

			} else if (type.equals("Bool"))
			{
				metadataBean.set(key, Boolean.valueOf(rawVal));
			} else if (type.equals("Int"))
			{
				// Integer.valueOf throws NumberFormatException for text that is not an integer,
				// and that exception leaves this method uncaught.
				metadataBean.set(key, Integer.valueOf(rawVal));
			} else if (type.equals("Decimal"))
			{
				metadataBean.set(key, Double.valueOf(rawVal));

			} else
			{
				metadataBean.set(key, rawVal); // default case
			}
		}
	}

	/** Set value with key only if there is no existing local key value */
	protected void putIfNotSet(String key, String value)
	{
		// A value made only of whitespace counts as unset, so "  " is replaced while "x" is kept.
		String curVal = m_binder.getLocal(key);
		if (curVal == null || curVal.trim().isEmpty())
		{
			m_binder.putLocal(key, value);
		}
	}

	/**
	 * Get URI representation of folders api file endpoint for viewing a file
	 * record.
	 */
	public URI buildFoldersFileLocationURI(String fFileGUID)
	{
		// A null GUID gives a null URI; otherwise the path is the folders file endpoint followed
		// by the GUID, turned into a full URI by constructLocationURI.
		if (fFileGUID != null)
		{
			String foldersFilePath = "/documents/wcc/api/v1.1/folders/files/" + fFileGUID;
			return constructLocationURI(foldersFilePath);
		}
		return null;
	}

	/**
	 * Get URI representation of files api endpoint for viewing a file
	 * record.
	 */
	public URI buildFileLocationURI(String dDocName)
	{
		// A null dDocName gives null; otherwise the files endpoint path ends with the name, for
		// example /documents/wcc/api/v1.1/files/ABC for ABC.
		if (dDocName != null)
		{
			String filesPath = "/documents/wcc/api/v1.1/files/" + dDocName;
			return constructLocationURI(filesPath);
		}
		return null;
	}

	/**
	 * Get URI representation of files by dID api endpoint for viewing a file
	 * record.
	 */
	public URI buildRevisionLocationURI(String dID)
	{
		// A null dID gives null; otherwise the path is the by-dID endpoint with the dID appended,
		// for example .../files/.by.did/120.
		if (dID != null)
		{
			String revisionPath = "/documents/wcc/api/v1.1/files/.by.did/" + dID;
			return constructLocationURI(revisionPath);
		}
		return null;
	}

	/**
	 * Gets the full metadata info for a file:
	 * Doc Info: DOC_INFO
	 * File Metadata: FileInfo
	 * Revision History: REVISION_HISTORY
	 * WF Info: WF_INFO
	 * Object Storage Info: ObjectStorageInfo
	 */
	protected Response getDocFullInfo(String dDocName, String version, String dID,
			String fields, Map<String, String> params)
	{
		// Run service call to get metadata
		String idcService = "DOC_INFO";

		// Fields must be "*" or contain a dot; "dDocTitle" alone is rejected, while
		// "docInfo.dDocTitle" or "*" is accepted.
		if (!StringUtils.isNullOrEmpty(fields))
		{
			// Only "*" or section-qualified field names are allowed
			boolean isFieldsValid = fields.equalsIgnoreCase("*") || fields.contains(".");
			if (!isFieldsValid)
			{
				RestInvalidFieldException invalidFields = new RestInvalidFieldException(fields);
				return invalidFields.getRestErrorResponse();
			}
		}

		// dID takes priority over dDocName. With a dID the DOC_INFO service runs on it directly;
		// with a name and no selection method the revision label is first resolved to a dID for
		// DOC_INFO.
		if (dID != null)
		{
			m_binder.putLocal("dID", dID);
		} else if (dDocName != null)
		{
			m_binder.putLocal("dDocName", dDocName);
			String revisionSelectionMethod = m_binder.getLocal("RevisionSelectionMethod");

			if (!StringUtils.isNullOrEmpty(revisionSelectionMethod))
			{
				idcService = "DOC_INFO_BY_NAME";
			} else
			{

				// A dRevLabel already in the binder is kept; version only fills it when absent.
				if (StringUtils.isNullOrEmpty(m_binder.getLocal("dRevLabel")) && !StringUtils.isNullOrEmpty(version))
					m_binder.putLocal("dRevLabel", version);
				try
				{
					RestImplementationUtils.getdIDByRevSelectionMethod(m_binder, "RevLabel");
				} catch (ServiceException ex)
				{
					Report.trace("idcrest", "cannot get dID for dDocName:" + m_binder.getLocal("dDocName"),
							null);
					return RestResponseUtils.construct500ErrorResponse(isAnonymous(), ex,
							"Cannot find content item with given dDocName and version");
				}
			}
		}

		try
		{
			executeService(idcService);
		} catch (ServiceException ex)
		{
			Report.warning("idcrest", "error getting metadata", ex);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, ex,
					"Getting Metadata Failed");
		}

		// Add sections of result set based on fields parameter
		GenericBean responseBean = populateDocInfoResponseBean(fields);
		// If the requested fields matched no section or root value the bean is empty, and the
		// request is answered as an invalid-field error.
		if (responseBean.isEmpty())
		{
			RestInvalidFieldException invalidFields = new RestInvalidFieldException(fields);
			return invalidFields.getRestErrorResponse();
		}
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Adds the following information to a GenericBean
	 * File Metadata: FileInfo
	 * Revision History: REVISION_HISTORY
	 * WF Info: WF_INFO
	 * Object Storage Info: ObjectStorageInfo
	 */
	public GenericBean populateDocInfoResponseBean(String fields)
	{
		// Sorts requested fields into sections by prefix and copies the matching parts of the
		// binder's result sets into one bean; no fields means "*", everything.
		if (StringUtils.isNullOrEmpty(fields))
		{
			fields = "*";
		}
		List<String> fieldsList = StringUtils.makeListFromSequenceSimple(fields);
		boolean allFields = fieldsList.contains("*");
		List<String> rootDataFields = new ArrayList<>();
		List<String> docInfoFields = new ArrayList<>();
		List<String> fileInfoFields = new ArrayList<>();
		List<String> revisionHistoryFields = new ArrayList<>();
		List<String> wfInfoFields = new ArrayList<>();
		List<String> objectStorageInfoFields = new ArrayList<>();

		// Gets fields for each section that need to be added to the GenericBean
		if (!allFields)
		{
			// For example "docInfo.dDocTitle,fileInfo.*,dID" puts dDocTitle in docInfoFields, * in
			// fileInfoFields and dID in rootDataFields. An unknown prefix such as "other.x" is
			// kept whole as a root field.
			for (String field : fieldsList)
			{
				int idx = field.indexOf('.');
				if (field.startsWith("docInfo."))
				{
					docInfoFields.add(field.substring(idx + 1));
				} else if (field.startsWith("fileInfo."))
				{
					fileInfoFields.add(field.substring(idx + 1));
				} else if (field.startsWith("revisionHistory."))
				{
					revisionHistoryFields.add(field.substring(idx + 1));
				} else if (field.startsWith("wfInfo."))
				{
					wfInfoFields.add(field.substring(idx + 1));
				} else if (field.startsWith("objectStorageInfo."))
				{
					objectStorageInfoFields.add(field.substring(idx + 1));
				} else if (field.startsWith("root."))
				{
					rootDataFields.add(field.substring(idx + 1));
				} else
				{
					rootDataFields.add(field);
				}
			}
		}

		DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
		DataResultSet fileInfo = (DataResultSet) m_binder.getResultSet("FileInfo");
		DataResultSet revisionHistory = (DataResultSet) m_binder.getResultSet("REVISION_HISTORY");
		DataResultSet wfInfo = (DataResultSet) m_binder.getResultSet("WF_INFO");
		DataResultSet objectStorageInfo = (DataResultSet) m_binder.getResultSet("ObjectStorageInfo");

		GenericBean respBean = new GenericBean();

		// Adding root level data
		if (allFields || rootDataFields.contains("*"))
		{
			// If *, add default rootDataFields
			String[] rootDefaultDataFields = {"dDocName", "dID", "dDocFormats", "dDocTitle",
					"dPrivilege", "dSubscriptionAlias", "dSubscriptionID", "dSubscriptionType", "dUser",
					"dWfStepDescription", "dWfStepID", "dWfStepIsAll", "dWfStepIsSignature",
					"dWfStepName", "dWfStepType", "dWfStepWeight", "ownerFilePath"};
			loadResponseBinderDataIfExists(respBean, rootDefaultDataFields, true, false);
		} else
		{
			// Otherwise, add the specified fields in rootDataFields
			loadResponseBinderDataIfExists(respBean, rootDataFields.toArray(new String[rootDataFields.size()]), true, false);
		}

		// Adding docInfo
		if (docInfo != null && !docInfo.isEmpty())
		{
			GenericBean docInfoBean = null;
			docInfo.first();
			if (allFields || docInfoFields.contains("*"))
			{
				// Add all fields in the result set to the bean
				docInfoBean = RestImplementationUtils.buildGenericBean(docInfo, null, true);
			} else if (docInfoFields.size() != 0)
			{
				// Add the specified fields in docInfoFields
				docInfoBean = RestImplementationUtils.buildGenericBean(docInfo, docInfoFields, true);
			}
			if (docInfoBean != null)
			{
				respBean.set("docInfo", docInfoBean);
			}
		}

		// Adding fileInfo
		if (fileInfo != null && !fileInfo.isEmpty())
		{
			ArrayList<GenericBean> fileInfoBeanList = null;
			if (allFields || fileInfoFields.contains("*"))
			{
				// Add all fields in the result set to the bean
				fileInfoBeanList = RestImplementationUtils.convertResultSetToBeanList(fileInfo, null, true);
			} else if (fileInfoFields.size() != 0)
			{
				// Add the specified fields in fileInfoFields
				fileInfoBeanList = RestImplementationUtils.convertResultSetToBeanList(fileInfo, fileInfoFields, true);
			}
			if (fileInfoBeanList != null)
			{
				respBean.set("fileInfo", fileInfoBeanList);
			}
		}

		// Adding revisionHistory
		if (revisionHistory != null && !revisionHistory.isEmpty())
		{
			ArrayList<GenericBean> revHistoryBeanList = null;
			if (allFields || revisionHistoryFields.contains("*"))
			{
				// Add all fields in the result set to the bean
				revHistoryBeanList = RestImplementationUtils.convertResultSetToBeanList(revisionHistory, null, true);
			} else if (revisionHistoryFields.size() != 0)
			{
				// Add the specified fields in revisionHistoryFields
				revHistoryBeanList = RestImplementationUtils.convertResultSetToBeanList(revisionHistory, revisionHistoryFields, true);
			}
			if (revHistoryBeanList != null)
			{
				respBean.set("revisionHistory", revHistoryBeanList);
			}
		}

		// Adding wfInfo
		if (wfInfo != null && !wfInfo.isEmpty())
		{
			GenericBean wfInfoBean = null;
			wfInfo.first();
			if (allFields || wfInfoFields.contains("*"))
			{
				// Add all fields in the result set to the bean
				wfInfoBean = RestImplementationUtils.buildGenericBean(wfInfo, null, true);
			} else if (wfInfoFields.size() != 0)
			{
				// Add the specified fields in wfInfoFields
				wfInfoBean = RestImplementationUtils.buildGenericBean(wfInfo, wfInfoFields, true);
			}
			if (wfInfoBean != null)
			{
				respBean.set("wfInfo", wfInfoBean);
			}
		}

		// Adding objectStorageInfo
		if (objectStorageInfo != null && !objectStorageInfo.isEmpty())
		{
			ArrayList<GenericBean> objectStorageInfoBeanList = null;
			if (allFields || objectStorageInfoFields.contains("*"))
			{
				// Add all fields in the result set to the bean
				objectStorageInfoBeanList = RestImplementationUtils.convertResultSetToBeanList(objectStorageInfo, null, true);
			} else if (objectStorageInfoFields.size() != 0)
			{
				// Add the specified fields in objectStorageInfoFields
				objectStorageInfoBeanList = RestImplementationUtils.convertResultSetToBeanList(objectStorageInfo, objectStorageInfoFields, true);
			}
			if (objectStorageInfoBeanList != null)
			{
				respBean.set("objectStorageInfo", objectStorageInfoBeanList);
			}
		}
		return respBean;
	}
}
