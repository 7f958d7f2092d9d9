/*
 * Serves taxonomy, category, security-group mapping and item-taxonomy requests by writing request
 * values as locals into the inherited m_binder, running one named internal service, and turning
 * the result sets that service leaves in the same binder into JSON beans. Each public method calls
 * initServiceBinder before touching m_binder. The private builders must run after executeService,
 * because they read both request locals and service output (Taxonomies, Categories,
 * ChildCategories, SecurityGroups, totalResults, hasMoreResults). Writes answer 201 or 204 with a
 * Location built from m_url, and reads answer 200 with JSON. Empty or unparsable bodies and
 * ServiceExceptions become error responses instead of thrown exceptions.
 */
package zendatra.rest.v1_1;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataResultSet;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.CategoryBean;
import zendatra.rest.beans.CategoryCopyBean;
import zendatra.rest.beans.ContentItemTaxonomyCategoryBean;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.beans.TaxonomyBean;
import zendatra.rest.beans.TaxonomyMappingBean;
import zendatra.rest.exceptions.RestInvalidFieldException;
import zendatra.taxonomies.TaxonomyConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * m_binder, m_url, initServiceBinder, executeService, prepareSortFields and isAnonymous are used
 * throughout but not declared here, so they come from RestImplementationBase.
 */
public class WCCTaxonomiesRestImplementation extends RestImplementationBase
{
	/**
	 * Titles passed to the error-response builders, one per write or list operation, so a failure
	 * names the operation that failed. The two info lookups pass inline titles instead.
	 */
	private static final String TITLE_FAILED_TO_CREATE_TAXONOMY = "Failed to Create a Taxonomy";
	private static final String TITLE_FAILED_TO_UPDATE_TAXONOMY = "Failed to Update a Taxonomy";
	private static final String TITLE_FAILED_TO_DELETE_TAXONOMY = "Failed to Delete a Taxonomy";
	private static final String TITLE_FAILED_TO_LIST_TAXONOMIES = "Failed to List Taxonomies";
	private static final String TITLE_FAILED_TO_CREATE_CATEGORY = "Failed to Create a Category";
	private static final String TITLE_FAILED_TO_UPDATE_CATEGORY = "Failed to Update a Category";
	private static final String TITLE_FAILED_TO_DELETE_CATEGORY = "Failed to Delete a Category";
	private static final String TITLE_FAILED_TO_LIST_CATEGORIES = "Failed to List Categories";
	private static final String TITLE_FAILED_TO_ADD_TAXONOMY_MAPPING_TO_SECURITY_GROUP = "Failed to Add a Taxonomy Mapping to Security Group";
	private static final String TITLE_FAILED_TO_REMOVE_TAXONOMY_MAPPING_FROM_SECURITY_GROUP = "Failed to Remove a Taxonomy Mapping from Security Group";
	private static final String TITLE_FAILED_TO_LIST_TAXONOMY_MAPPED_SECURITY_GROUPS = "Failed to List Taxonomy Mapped Security Groups";
	private static final String TITLE_FAILED_TO_LIST_SECURITY_GROUP_ASSOCIATED_TAXONOMIES = "Failed to List Security Group Associated Taxonomies";
	private static final String TITLE_FAILED_TO_COPY_CATEGORY = "Failed to Copy a Category";

	/**
	 * Raw fields value most recently checked by validateFieldsQparam, stored before it is split
	 * into names.
	 */
	private String m_fields = null;

	/**
	 * Rejects an empty body, or one JsonUtils cannot parse, with a 400 before anything reaches the
	 * service. It then copies the non-null TaxonomyBean properties into the binder and runs
	 * TXY_CREATE_TAXONOMY.
	 */
	public Response createTaxonomy(String createBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);
		if (createBeanJson == null || createBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_CREATE_TAXONOMY, "Request body was empty.");
		}
		TaxonomyBean createBean = JsonUtils.parseToBean(TaxonomyBean.class, createBeanJson);
		if (createBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_CREATE_TAXONOMY, "Unable to parse the request body.");
		}

		transferBeanToBinder(createBean);
		try
		{
			executeService("TXY_CREATE_TAXONOMY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error creating taxonomy "), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_CREATE_TAXONOMY);
		}
		// The Location is built from the first Taxonomies row left after the create. If that set
		// is absent or empty, the 201 carries a null location rather than failing.
		URI location = null;
		DataResultSet taxonomiesRS = (DataResultSet) m_binder.getResultSet("Taxonomies");
		if (taxonomiesRS != null && taxonomiesRS.first())
		{
			String dTaxonomyGUID = taxonomiesRS.getStringValueByName("dTaxonomyGUID");
			location = buildLocationURIForTaxonomy(dTaxonomyGUID);
		}
		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * A null or whitespace-only GUID is not written, so in that case the service runs without a
	 * dTaxonomyGUID local from this method.
	 */
	public Response taxonomyInfo(String dTaxonomyGUID, Map<String, String> params)
	{
		initServiceBinder(params);

		if (null != dTaxonomyGUID && !dTaxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		try
		{
			executeService("TXY_GET_TAXONOMY_INFO");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error getting taxonomy info for %s", dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Taxonomy Info Failed");
		}

		DataResultSet taxonomiesRS = (DataResultSet) m_binder.getResultSet("Taxonomies");
		TaxonomyBean responseBean;
		// Only the first bean is returned even if several rows come back. With no rows, the answer
		// is still 200, with an empty TaxonomyBean as the body.
		if (taxonomiesRS != null && !taxonomiesRS.isEmpty())
		{
			List<TaxonomyBean> taxonomyBeanList = buildTxyBeanListFromResultSet(taxonomiesRS);
			responseBean = taxonomyBeanList.get(0);
		}
		else
		{
			responseBean = new TaxonomyBean();
		}

		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * transferBeanToBinder never writes dTaxonomyGUID, so the taxonomy being edited comes from the
	 * path argument and not from any GUID in the body.
	 */
	public Response updateTaxonomy(String dTaxonomyGUID, String updateBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);
		if (updateBeanJson == null || updateBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_UPDATE_TAXONOMY, "Request body was empty.");
		}

		TaxonomyBean updateBean = JsonUtils.parseToBean(TaxonomyBean.class, updateBeanJson);
		if (updateBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_UPDATE_TAXONOMY, "Unable to parse the request body.");
		}

		if (dTaxonomyGUID != null && !dTaxonomyGUID.isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		transferBeanToBinder(updateBean);
		try
		{
			executeService("TXY_EDIT_TAXONOMY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error updating taxonomy %s", dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_UPDATE_TAXONOMY);
		}
		// Unlike create, the Location comes from the path GUID, so it is built without reading any
		// result set.
		URI location = buildLocationURIForTaxonomy(dTaxonomyGUID);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Takes no params, so the no-argument initServiceBinder is used. Success is a bare 204 with no
	 * Location.
	 */
	public Response deleteTaxonomy(String dTaxonomyGUID)
	{
		initServiceBinder();

		if (dTaxonomyGUID != null && !dTaxonomyGUID.isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		try
		{
			executeService("TXY_DELETE_TAXONOMY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error deleting taxonomy %s", dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_DELETE_TAXONOMY);
		}

		return Response.status(Response.Status.NO_CONTENT).build();
	}

	public Response listTaxonomies(Map<String, String> params)
	{
		initServiceBinder(params);

		// offset and limit are the public paging names. They are copied to startRow and count,
		// which buildListResponseBean later reads back as the response's offset and limit.
		// Example: offset 40 and limit 20 become startRow 40 and count 20.
		String offsetStr = m_binder.getLocal("offset");
		if (offsetStr != null)
		{
			m_binder.putLocal("startRow", offsetStr);
		}

		String limitStr = m_binder.getLocal("limit");
		if (limitStr != null)
		{
			m_binder.putLocal("count", limitStr);
		}

		// Runs before the service so the sort locals are in place for it. buildListResponseBean
		// reads sortField and sortOrder back afterwards to form orderBy.
		prepareSortFields("sortField", "sortOrder");
		try
		{
			executeService("TXY_GET_TAXONOMIES");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error listing taxonomies: "), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_LIST_TAXONOMIES);
		}
		GenericBean responseBean = buildListResponseBean();
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * The path taxonomy GUID and the body's non-null fields are written by
	 * transferCategoryBeanToBinder before TXY_CREATE_CATEGORY runs.
	 */
	public Response createCategory(String dTaxonomyGUID, String createBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);
		if (createBeanJson == null || createBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_CREATE_CATEGORY, "Request body was empty.");
		}
		CategoryBean createBean = JsonUtils.parseToBean(CategoryBean.class, createBeanJson);
		if (createBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_CREATE_CATEGORY, "Unable to parse the request body.");
		}

		transferCategoryBeanToBinder(dTaxonomyGUID, createBean);
		try
		{
			executeService("TXY_CREATE_CATEGORY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error creating category "), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_CREATE_CATEGORY);
		}

		// The new category's GUID comes from the first Categories row, and the Location nests it
		// under the path taxonomy. If that row is missing, the response is a 201 with a null
		// location.
		URI location = null;
		DataResultSet categoriesRS = (DataResultSet) m_binder.getResultSet("Categories");
		if (categoriesRS != null && categoriesRS.first())
		{
			String dCategoryGUID = categoriesRS.getStringValueByName("dCategoryGUID");
			location = buildLocationURIForCategory(dTaxonomyGUID, dCategoryGUID);
		}

		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * The path GUIDs go in as dTaxonomyGUID and dCategoryGUID. targetParentGUID and targetPosition
	 * come from the CategoryCopyBean body.
	 */
	public Response copyCategory(String dTaxonomyGUID, String dCategoryGUID, String copyBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);

		if (copyBeanJson == null || copyBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_COPY_CATEGORY, "Request body was empty.");
		}

		CategoryCopyBean copyBean = JsonUtils.parseToBean(CategoryCopyBean.class, copyBeanJson);
		if (copyBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_COPY_CATEGORY, "Unable to parse the request body.");
		}

		transferCopyCategoryBeanToBinder(dTaxonomyGUID, dCategoryGUID, copyBean);
		try
		{
			executeService("TXY_COPY_CATEGORY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error copying category "), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_COPY_CATEGORY);
		}

		// The GUID read from the first Categories row is the one placed in the Location, under the
		// path taxonomy. The path's dCategoryGUID is not used for the Location.
		URI location = null;
		DataResultSet categoriesRS = (DataResultSet) m_binder.getResultSet("Categories");
		if (categoriesRS != null && categoriesRS.first())
		{
			String copiedCategoryGUID = categoriesRS.getStringValueByName("dCategoryGUID");
			location = buildLocationURIForCategory(dTaxonomyGUID, copiedCategoryGUID);
		}

		return RestResponseUtils.construct201CreatedResponse(location);
	}

	/**
	 * Returns one category. When fields is non-empty, every listed name must pass
	 * validateFieldsQparam, and the result then carries a child-category listing.
	 */
	public Response categoryInfo(String dTaxonomyGUID, String dCategoryGUID, String fields, Map<String, String> params)
	{
		initServiceBinder(params);

		if (null != dTaxonomyGUID && !dTaxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		if (null != dCategoryGUID && !dCategoryGUID.trim().isEmpty())
		{
			m_binder.putLocal("dCategoryGUID", dCategoryGUID);
		}

		boolean includeChildren = false;
		if (fields != null && !fields.isEmpty())
		{
			// An unknown field name stops the request before the service runs. The exception
			// supplies its own error response, and the problem is only traced, not warned.
			try
			{
				includeChildren = validateFieldsQparam(fields);
			} catch (RestInvalidFieldException e)
			{
				Report.trace("idcrest", "invalid field", e);
				return e.getRestErrorResponse();
			}
			// includeChildren and the offset/limit translation are set only inside this branch.
			// startRow and count therefore exist only when fields were given, and they page the
			// child listing.
			m_binder.putLocal("includeChildren", "1");

			String offsetStr = m_binder.getLocal("offset");
			if (offsetStr != null)
			{
				m_binder.putLocal("startRow", offsetStr);
			}
			String limitStr = m_binder.getLocal("limit");
			if (limitStr != null)
			{
				m_binder.putLocal("count", limitStr);
			}
		}

		try
		{
			executeService("TXY_GET_CATEGORY_INFO");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error getting category info for %s for taxonomy %s", dCategoryGUID, dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Category Info Failed");
		}

		DataResultSet categoriesRS = (DataResultSet) m_binder.getResultSet("Categories");
		CategoryBean responseBean;
		// Children are attached while beans are built only when includeChildren is true. Only the
		// first bean is returned, and an empty result gives a 200 with an empty CategoryBean.
		if (categoriesRS != null && !categoriesRS.isEmpty())
		{
			List<CategoryBean> categoryBeanList = buildCategoryBeanListFromResultSet(categoriesRS, includeChildren);
			responseBean = categoryBeanList.get(0);
		}
		else
		{
			responseBean = new CategoryBean();
		}

		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Splits the raw value with StringUtils.makeListFromSequenceSimple and throws
	 * RestInvalidFieldException for the first entry not in
	 * TaxonomyConstants.ALLOWED_CATEGORY_INFO_FIELD_NAMES. An empty split list passes, and the
	 * method returns true whenever it does not throw.
	 */
	private boolean validateFieldsQparam(String fields) throws RestInvalidFieldException
	{
		m_fields = fields;
		List<String> fieldList = StringUtils.makeListFromSequenceSimple(m_fields);
		if (!fieldList.isEmpty())
		{
			for (String field : fieldList)
			{
				if (TaxonomyConstants.ALLOWED_CATEGORY_INFO_FIELD_NAMES.contains(field) == false)
				{
					throw new RestInvalidFieldException(field);
				}
			}
		}
		return true;
	}

	/**
	 * The category GUID comes from the path and is written when it is non-blank after trimming.
	 * transferCategoryBeanToBinder writes only dTaxonomyGUID and body fields, so the path decides
	 * which category is edited.
	 */
	public Response updateCategory(String dTaxonomyGUID, String dCategoryGUID, String updateBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);

		if (updateBeanJson == null || updateBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_UPDATE_CATEGORY, "Request body was empty.");
		}

		CategoryBean updateBean = JsonUtils.parseToBean(CategoryBean.class, updateBeanJson);
		if (updateBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_UPDATE_CATEGORY, "Unable to parse the request body.");
		}

		if (dCategoryGUID != null && !dCategoryGUID.trim().isEmpty())
		{
			m_binder.putLocal("dCategoryGUID", dCategoryGUID);
		}

		transferCategoryBeanToBinder(dTaxonomyGUID, updateBean);
		try
		{
			executeService("TXY_EDIT_CATEGORY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error updating category %s for taxonomy %s", dCategoryGUID, dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_UPDATE_CATEGORY);
		}

		// The Location is built from the path GUIDs, so it does not depend on what the service
		// returns.
		URI location = buildLocationURIForCategory(dTaxonomyGUID, dCategoryGUID);
		return RestResponseUtils.construct204NoContentResponse(location);
	}

	/**
	 * Both GUIDs are optional here. A null or whitespace-only value is simply not written.
	 */
	public Response deleteCategory(String dTaxonomyGUID, String dCategoryGUID)
	{
		initServiceBinder();

		if (null != dTaxonomyGUID && !dTaxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		if (null != dCategoryGUID && !dCategoryGUID.trim().isEmpty())
		{
			m_binder.putLocal("dCategoryGUID", dCategoryGUID);
		}

		try
		{
			executeService("TXY_DELETE_CATEGORY");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error deleting category %s for taxonomy %s", dCategoryGUID, dTaxonomyGUID), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_DELETE_CATEGORY);
		}
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	/**
	 * Uses the same offset/limit-to-startRow/count translation as listTaxonomies, scoped by the
	 * path taxonomy. The response puts beans under categories rather than items and never attaches
	 * children.
	 */
	public Response listCategories(String dTaxonomyGUID, Map<String, String> params)
	{
		initServiceBinder(params);

		if (null != dTaxonomyGUID && !dTaxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		String offsetStr = m_binder.getLocal("offset");
		if (offsetStr != null)
		{
			m_binder.putLocal("startRow", offsetStr);
		}

		String limitStr = m_binder.getLocal("limit");
		if (limitStr != null)
		{
			m_binder.putLocal("count", limitStr);
		}

		prepareSortFields("sortField", "sortOrder");
		try
		{
			executeService("TXY_GET_TAXONOMY_CATEGORIES");
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error listing categories: "), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_LIST_CATEGORIES);
		}
		GenericBean responseBean = buildCategoryListResponseBean();
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Runs the document info service with includeTaxonomies set to 1 on every call. It then reads
	 * the Taxonomies and Categories result sets to group the item's categories under their
	 * taxonomies.
	 */
	public Response getDocTaxonomiesInfo(String dDocName, Map<String, String> params)
	{
		initServiceBinder(params);
		if (dDocName != null && !dDocName.isEmpty())
		{
			m_binder.putLocal("dDocName", dDocName);
		}

		m_binder.putLocal("includeTaxonomies", "1");
		String offsetStr = m_binder.getLocal("offset");
		if (offsetStr != null)
		{
			m_binder.putLocal("startRow", offsetStr);
		}

		String limitStr = m_binder.getLocal("limit");
		if (limitStr != null)
		{
			m_binder.putLocal("count", limitStr);
		}

		String idcService = "DOC_INFO_BY_NAME";
		try
		{
			executeService(idcService);
		} catch (ServiceException e)
		{
			Report.warning("idcrest", String.format("error getting document taxonomy category info for %s", dDocName), e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Document Taxonomies Info Failed");
		}

		GenericBean responseBean = buildItemTaxonomyListResponseBean();
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * dTaxonomyGUID from the path is written without a blank check. dSecurityGroup comes from the
	 * body and is skipped when null or empty.
	 */
	public Response addTaxonomyMapping(String dTaxonomyGUID, String mappingBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);
		if (mappingBeanJson == null || mappingBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_ADD_TAXONOMY_MAPPING_TO_SECURITY_GROUP, "Request body was empty.");
		}

		TaxonomyMappingBean mappingBean = JsonUtils.parseToBean(TaxonomyMappingBean.class, mappingBeanJson);
		if (mappingBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_ADD_TAXONOMY_MAPPING_TO_SECURITY_GROUP, "Unable to parse the request body.");
		}

		m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		if (mappingBean.getdSecurityGroup() != null && !mappingBean.getdSecurityGroup().isEmpty())
		{
			m_binder.putLocal("dSecurityGroup", mappingBean.getdSecurityGroup());
		}

		try
		{
			executeService("TXY_ADD_TAXONOMY_TO_SECURITY_GROUP");
		} catch (ServiceException e)
		{

			String msg = String.format("error adding mapping of taxonomy %s to security group \"%s\"", dTaxonomyGUID, mappingBean.getdSecurityGroup());
			Report.warning("idcrest", msg, e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_ADD_TAXONOMY_MAPPING_TO_SECURITY_GROUP);
		}

		// Success is a 204 with a null Location.
		return RestResponseUtils.construct204NoContentResponse(null);
	}

	/**
	 * Same flow as addTaxonomyMapping, with the removal service. The same TaxonomyMappingBean body
	 * supplies the security group.
	 */
	public Response removeTaxonomyMapping(String dTaxonomyGUID, String mappingBeanJson, Map<String, String> params)
	{
		initServiceBinder(params);
		if (mappingBeanJson == null || mappingBeanJson.isEmpty())
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_REMOVE_TAXONOMY_MAPPING_FROM_SECURITY_GROUP, "Request body was empty.");
		}

		TaxonomyMappingBean mappingBean = JsonUtils.parseToBean(TaxonomyMappingBean.class, mappingBeanJson);
		if (mappingBean == null)
		{
			return RestResponseUtils.construct400ErrorResponse(isAnonymous(), TITLE_FAILED_TO_REMOVE_TAXONOMY_MAPPING_FROM_SECURITY_GROUP, "Unable to parse the request body.");
		}

		m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		if (mappingBean.getdSecurityGroup() != null && !mappingBean.getdSecurityGroup().isEmpty())
		{
			m_binder.putLocal("dSecurityGroup", mappingBean.getdSecurityGroup());
		}

		try
		{
			executeService("TXY_REMOVE_TAXONOMY_FROM_SECURITY_GROUP");
		} catch (ServiceException e)
		{
			String msg = String.format("error removing mapping of taxonomy %s from security group \"%s\"", dTaxonomyGUID, mappingBean.getdSecurityGroup());
			Report.warning("idcrest", msg, e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_REMOVE_TAXONOMY_MAPPING_FROM_SECURITY_GROUP);
		}

		return RestResponseUtils.construct204NoContentResponse(null);
	}

	/**
	 * Lists the security groups mapped to the path taxonomy, paged and sorted like the other
	 * lists. Rows are read from the SecurityGroups result set.
	 */
	public Response listMappedSecurityGroups(String dTaxonomyGUID, Map<String, String> params)
	{
		initServiceBinder(params);
		if (null != dTaxonomyGUID && !dTaxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		}

		String offsetStr = m_binder.getLocal("offset");
		if (offsetStr != null)
		{
			m_binder.putLocal("startRow", offsetStr);
		}

		String limitStr = m_binder.getLocal("limit");
		if (limitStr != null)
		{
			m_binder.putLocal("count", limitStr);
		}

		prepareSortFields("sortField", "sortOrder");
		try
		{
			executeService("TXY_GET_TAXONOMY_SECURITY_GROUPS");
		} catch (ServiceException e)
		{
			String msg = String.format("error listing mapped security groups for taxonomy %s", dTaxonomyGUID);
			Report.warning("idcrest", msg, e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_LIST_TAXONOMY_MAPPED_SECURITY_GROUPS);
		}
		GenericBean responseBean = buildMappedSecurityGroupListResponseBean();
		String json = JsonUtils.convertBeanToJSON(responseBean);

		return Response.status(Response.Status.OK).entity(json).build();
	}

	/**
	 * Looks the other way: it lists the taxonomies tied to the security group from the path. They
	 * are read from Taxonomies and shaped like listTaxonomies output.
	 */
	public Response listAssociatedTaxonomies(String dSecurityGroup, Map<String, String> params)
	{
		initServiceBinder(params);
		if (null != dSecurityGroup && !dSecurityGroup.trim().isEmpty())
		{
			m_binder.putLocal("dSecurityGroup", dSecurityGroup);
		}

		String offsetStr = m_binder.getLocal("offset");
		if (offsetStr != null)
		{
			m_binder.putLocal("startRow", offsetStr);
		}

		String limitStr = m_binder.getLocal("limit");
		if (limitStr != null)
		{
			m_binder.putLocal("count", limitStr);
		}

		prepareSortFields("sortField", "sortOrder");
		try
		{
			executeService("TXY_GET_SECURITY_GROUP_TAXONOMIES");
		} catch (ServiceException e)
		{
			String msg = String.format("error listing associated taxonomies for security group '%s'", dSecurityGroup);
			Report.warning("idcrest", msg, e);
			return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, TITLE_FAILED_TO_LIST_SECURITY_GROUP_ASSOCIATED_TAXONOMIES);
		}
		GenericBean responseBean = buildAssociatedTaxonomyListResponseBean();
		String json = JsonUtils.convertBeanToJSON(responseBean);
		return Response.status(Response.Status.OK).entity(json).build();
	}

	/*
	 * Internal Methods for building response JSON
	 */

	private GenericBean buildListResponseBean()
	{
		// Builds the paged envelope for listTaxonomies. offset and limit echo the startRow and
		// count locals, or -1 when those are missing. count is the number of beans actually built,
		// so limit 20 with 7 rows gives count 7. totalResults and hasMore fall back to -1 and
		// false.
		GenericBean responseBean = new GenericBean();

		int offset = DataBinderUtils.getLocalInteger(m_binder, "startRow", -1);
		int limit = DataBinderUtils.getLocalInteger(m_binder, "count", -1);
		int totalResults = DataBinderUtils.getLocalInteger(m_binder, "totalResults", -1);
		boolean hasMoreResults = DataBinderUtils.getLocalBoolean(m_binder, "hasMoreResults", false);
		String sortField = m_binder.getLocal("sortField");
		String sortOrder = m_binder.getLocal("sortOrder");

		DataResultSet taxonomiesRS = (DataResultSet) m_binder.getResultSet("Taxonomies");
		List<TaxonomyBean> taxonomyBeans = taxonomiesRS == null ? Collections.<TaxonomyBean> emptyList() : buildTxyBeanListFromResultSet(taxonomiesRS);
		int actualCount = taxonomyBeans.size();

		responseBean.set("offset", offset);
		responseBean.set("limit", limit);
		responseBean.set("count", actualCount);
		// Example: sortField dTaxonomyName and sortOrder asc give orderBy dTaxonomyName:asc. A
		// missing local is rendered as the text null by string concatenation.
		responseBean.set("orderBy", sortField + ":" + sortOrder);
		responseBean.set("hasMore", hasMoreResults);
		responseBean.set("totalResults", totalResults);
		responseBean.set("items", taxonomyBeans);

		return responseBean;
	}

	/**
	 * Returns only the taxonomies list, with no paging envelope. A null Taxonomies set yields an
	 * empty list without reading Categories.
	 */
	private GenericBean buildItemTaxonomyListResponseBean()
	{
		GenericBean responseBean = new GenericBean();

		DataResultSet taxonomiesRS = (DataResultSet) m_binder.getResultSet("Taxonomies");
		DataResultSet categoriesRS = (DataResultSet) m_binder.getResultSet("Categories");
		List<ContentItemTaxonomyCategoryBean> taxonomyBeans = taxonomiesRS == null ? Collections.<ContentItemTaxonomyCategoryBean> emptyList() : buildItemTxyBeanListFromResultSet(taxonomiesRS, categoriesRS);
		responseBean.set("taxonomies", taxonomyBeans);

		return responseBean;
	}

	/**
	 * Works in two passes. First it makes one ContentItemTaxonomyCategoryBean per Taxonomies row,
	 * keyed by dTaxonomyGUID. Then it attaches each Categories row to the bean whose GUID matches
	 * that row's dTaxonomyGUID. Example: taxonomies T1 and T2 with categories (T1,A), (T2,B),
	 * (T1,C) give T1 holding A and C, and T2 holding B. If a taxonomy GUID repeats, the last row
	 * wins.
	 */
	private List<ContentItemTaxonomyCategoryBean> buildItemTxyBeanListFromResultSet(DataResultSet taxonomiesRS, DataResultSet categoriesRS)
	{
		Map<String, ContentItemTaxonomyCategoryBean> taxonomyMap = new HashMap<String, ContentItemTaxonomyCategoryBean>();

		int taxonomyGUIDIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomyGUID");
		int taxonomyNameIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomyName");
		int taxonomyAbbrIndex = taxonomiesRS.getFieldInfoIndex("dAbbreviation");
		// Column indexes are resolved once. first() then places the cursor on row one, so the loop
		// does not depend on where earlier reads left it.
		taxonomiesRS.first();
		while (taxonomiesRS.isRowPresent())
		{
			String taxonomyGUID = taxonomiesRS.getStringValue(taxonomyGUIDIndex);
			String taxonomyName = taxonomiesRS.getStringValue(taxonomyNameIndex);
			String taxonomyAbbr = taxonomiesRS.getStringValue(taxonomyAbbrIndex);
			taxonomyMap.put(taxonomyGUID, new ContentItemTaxonomyCategoryBean(taxonomyGUID, taxonomyName, taxonomyAbbr));
			taxonomiesRS.next();
		}

		int taxonomyGUIDInCatRSIndex = categoriesRS.getFieldInfoIndex("dTaxonomyGUID");
		int categoryGUIDIndex = categoriesRS.getFieldInfoIndex("dCategoryGUID");
		int categoryNameIndex = categoriesRS.getFieldInfoIndex("dCategoryName");
		int categoryDescIndex = categoriesRS.getFieldInfoIndex("dDescription");
		int apiNameIndex = categoriesRS.getFieldInfoIndex("dAPIName");
		int positionIndex = categoriesRS.getFieldInfoIndex("dPosition");
		int parentGUIDIndex = categoriesRS.getFieldInfoIndex("dParentGUID");
		int pathIndex = categoriesRS.getFieldInfoIndex("dPath");
		int guidPathIndex = categoriesRS.getFieldInfoIndex("dGUIDPath");
		int apiNamePathIndex = categoriesRS.getFieldInfoIndex("dAPINamePath");

		categoriesRS.first();
		while (categoriesRS.isRowPresent())
		{
			String taxonomyGUID = categoriesRS.getStringValue(taxonomyGUIDInCatRSIndex);
			String categoryGUID = categoriesRS.getStringValue(categoryGUIDIndex);
			String categoryName = categoriesRS.getStringValue(categoryNameIndex);
			String categoryDesc = categoriesRS.getStringValue(categoryDescIndex);
			String apiName = categoriesRS.getStringValue(apiNameIndex);
			String position = categoriesRS.getStringValue(positionIndex);
			String parentGUID = categoriesRS.getStringValue(parentGUIDIndex);
			String path = categoriesRS.getStringValue(pathIndex);
			String guidPath = categoriesRS.getStringValue(guidPathIndex);
			String apiNamePath = categoriesRS.getStringValue(apiNamePathIndex);

			// dPosition arrives as text and is parsed to an int, so a value such as 3 becomes
			// Integer 3 in the bean.
			CategoryBean category = new CategoryBean(categoryGUID, categoryName, categoryDesc,
					apiName, Integer.valueOf(Integer.parseInt(position)), parentGUID, path, guidPath, apiNamePath);

			ContentItemTaxonomyCategoryBean itemTaxonomyCategoryBean = taxonomyMap.get(taxonomyGUID);
			// The category list is created on the first category seen for a taxonomy, so a
			// taxonomy with no categories keeps a null list.
			if (itemTaxonomyCategoryBean.getCategories() == null)
			{
				itemTaxonomyCategoryBean.setCategories(new ArrayList());
			}
			itemTaxonomyCategoryBean.getCategories().add(category);
			categoriesRS.next();
		}
		// Records the number of distinct taxonomies as the totalResults local, replacing any value
		// already there.
		m_binder.putLocal("totalResults", String.valueOf(taxonomyMap.size()));
		// HashMap iteration order is unspecified, so the output order need not follow the
		// Taxonomies rows.
		return new ArrayList(taxonomyMap.values());
	}

	/**
	 * Same envelope as buildListResponseBean, but the list goes under categories and children are
	 * never attached.
	 */
	private GenericBean buildCategoryListResponseBean()
	{
		GenericBean responseBean = new GenericBean();

		int offset = DataBinderUtils.getLocalInteger(m_binder, "startRow", -1);
		int limit = DataBinderUtils.getLocalInteger(m_binder, "count", -1);
		int totalResults = DataBinderUtils.getLocalInteger(m_binder, "totalResults", -1);
		boolean hasMoreResults = DataBinderUtils.getLocalBoolean(m_binder, "hasMoreResults", false);
		String sortField = m_binder.getLocal("sortField");
		String sortOrder = m_binder.getLocal("sortOrder");

		DataResultSet categoriesRS = (DataResultSet) m_binder.getResultSet("Categories");
		List<CategoryBean> categoryBeans = categoriesRS == null ? Collections.<CategoryBean> emptyList() : buildCategoryBeanListFromResultSet(categoriesRS, false);
		int actualCount = categoryBeans.size();

		responseBean.set("offset", offset);
		responseBean.set("limit", limit);
		responseBean.set("count", actualCount);
		responseBean.set("orderBy", sortField + ":" + sortOrder);
		responseBean.set("hasMore", hasMoreResults);
		responseBean.set("totalResults", totalResults);
		responseBean.set("categories", categoryBeans);

		return responseBean;
	}

	/**
	 * Maps every Taxonomies row to a TaxonomyBean, column by column. Dates are copied as the
	 * strings the result set gives, with no parsing or reformatting.
	 */
	private List<TaxonomyBean> buildTxyBeanListFromResultSet(DataResultSet taxonomiesRS)
	{
		List<TaxonomyBean> beanList = new ArrayList<TaxonomyBean>();

		int dTaxonomyGUIDIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomyGUID");
		int dTaxonomyNameIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomyName");
		int dDescriptionIndex = taxonomiesRS.getFieldInfoIndex("dDescription");
		int dAbbreviationIndex = taxonomiesRS.getFieldInfoIndex("dAbbreviation");
		int dTaxonomySecurityGroupIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomySecurityGroup");
		int dTaxonomyAccountIndex = taxonomiesRS.getFieldInfoIndex("dTaxonomyAccount");
		int dCreatedByIndex = taxonomiesRS.getFieldInfoIndex("dCreatedBy");
		int dCreatedDateIndex = taxonomiesRS.getFieldInfoIndex("dCreatedDate");
		int dLastModifiedByIndex = taxonomiesRS.getFieldInfoIndex("dLastModifiedBy");
		int dLastModifiedDateIndex = taxonomiesRS.getFieldInfoIndex("dLastModifiedDate");

		taxonomiesRS.first();
		while (taxonomiesRS.isRowPresent())
		{
			TaxonomyBean bean = new TaxonomyBean();
			bean.setdTaxonomyGUID(taxonomiesRS.getStringValue(dTaxonomyGUIDIndex));
			bean.setdTaxonomyName(taxonomiesRS.getStringValue(dTaxonomyNameIndex));
			bean.setdDescription(taxonomiesRS.getStringValue(dDescriptionIndex));
			bean.setdAbbreviation(taxonomiesRS.getStringValue(dAbbreviationIndex));
			bean.setdTaxonomySecurityGroup(taxonomiesRS.getStringValue(dTaxonomySecurityGroupIndex));
			bean.setdTaxonomyAccount(taxonomiesRS.getStringValue(dTaxonomyAccountIndex));
			bean.setdCreatedBy(taxonomiesRS.getStringValue(dCreatedByIndex));
			bean.setdLastModifiedBy(taxonomiesRS.getStringValue(dLastModifiedByIndex));

			String dCreatedDateStr = taxonomiesRS.getStringValue(dCreatedDateIndex);
			String dLastModifiedDateStr = taxonomiesRS.getStringValue(dLastModifiedDateIndex);
			bean.setdCreatedDate(dCreatedDateStr);
			bean.setdLastModifiedDate(dLastModifiedDateStr);

			beanList.add(bean);
			taxonomiesRS.next();
		}
		return beanList;
	}

	/**
	 * Maps every Categories row to a CategoryBean, parsing dPosition to an int. With
	 * includeChildren, each bean also gets a child list built from the binder's single
	 * ChildCategories set, so every bean in one call gets the same children.
	 */
	private List<CategoryBean> buildCategoryBeanListFromResultSet(DataResultSet categoriesRS, boolean includeChildren)
	{
		List<CategoryBean> beanList = new ArrayList<CategoryBean>();

		int dCategoryGUIDIndex = categoriesRS.getFieldInfoIndex("dCategoryGUID");
		int dCategoryNameIndex = categoriesRS.getFieldInfoIndex("dCategoryName");
		int dDescriptionIndex = categoriesRS.getFieldInfoIndex("dDescription");
		int dParentGUIDIndex = categoriesRS.getFieldInfoIndex("dParentGUID");
		int dAPINameIndex = categoriesRS.getFieldInfoIndex("dAPIName");
		int dPositionIndex = categoriesRS.getFieldInfoIndex("dPosition");
		int dTaxonomyInstanceGUIDIndex = categoriesRS.getFieldInfoIndex("dTaxonomyInstanceGUID");
		int dPathIndex = categoriesRS.getFieldInfoIndex("dPath");
		int dGUIDPathIndex = categoriesRS.getFieldInfoIndex("dGUIDPath");
		int dAPINamePathIndex = categoriesRS.getFieldInfoIndex("dAPINamePath");
		int dLastModifiedDateIndex = categoriesRS.getFieldInfoIndex("dLastModifiedDate");

		categoriesRS.first();
		while (categoriesRS.isRowPresent())
		{
			CategoryBean bean = new CategoryBean();
			bean.setdCategoryGUID(categoriesRS.getStringValue(dCategoryGUIDIndex));
			bean.setdCategoryName(categoriesRS.getStringValue(dCategoryNameIndex));
			bean.setdDescription(categoriesRS.getStringValue(dDescriptionIndex));
			bean.setdParentGUID(categoriesRS.getStringValue(dParentGUIDIndex));
			bean.setdAPIName(categoriesRS.getStringValue(dAPINameIndex));
			bean.setdPosition(Integer.parseInt(categoriesRS.getStringValue(dPositionIndex)));
			bean.setdTaxonomyInstanceGUID(categoriesRS.getStringValue(dTaxonomyInstanceGUIDIndex));
			bean.setdPath(categoriesRS.getStringValue(dPathIndex));
			bean.setdGUIDPath(categoriesRS.getStringValue(dGUIDPathIndex));
			bean.setdAPINamePath(categoriesRS.getStringValue(dAPINamePathIndex));
			bean.setdLastModifiedDate(categoriesRS.getStringValue(dLastModifiedDateIndex));

			if (includeChildren)
			{
				buildChildCategoryListResponseBean(bean);
			}
			beanList.add(bean);
			categoriesRS.next();
		}
		return beanList;
	}

	/**
	 * Wraps the ChildCategories rows in a CategoryChildListBean with its own paging. offset and
	 * limit echo startRow and count, totalResults comes from childCategoriesCount, and count is
	 * the number of child beans built. Missing locals fall back to -1 or false, and a missing set
	 * gives an empty list.
	 */
	private void buildChildCategoryListResponseBean(CategoryBean categoryBean)
	{
		int offset = DataBinderUtils.getLocalInteger(m_binder, "startRow", -1);
		int limit = DataBinderUtils.getLocalInteger(m_binder, "count", -1);
		int totalResults = DataBinderUtils.getLocalInteger(m_binder, "childCategoriesCount", -1);
		boolean hasMoreResults = DataBinderUtils.getLocalBoolean(m_binder, "hasMoreResults", false);

		DataResultSet childCategoriesRS = (DataResultSet) m_binder.getResultSet("ChildCategories");
		List<CategoryBean.CategoryChildBean> childCategoryBeans = childCategoriesRS == null ? Collections.<CategoryBean.CategoryChildBean> emptyList() : buildChildCategoryBeanListFromResultSet(childCategoriesRS);
		CategoryBean.CategoryChildListBean childListBean = new CategoryBean.CategoryChildListBean();
		int actualCount = childCategoryBeans.size();
		childListBean.setHasMore(hasMoreResults);
		childListBean.setOffset(offset);
		childListBean.setLimit(limit);
		childListBean.setCount(actualCount);
		childListBean.setTotalResults(totalResults);
		childListBean.setCategories(childCategoryBeans);

		categoryBean.setdChildren(childListBean);
	}

	/**
	 * Child beans carry only GUID, name, description, API name and position. Position is parsed
	 * from text the same way as for full categories.
	 */
	private List<CategoryBean.CategoryChildBean> buildChildCategoryBeanListFromResultSet(DataResultSet childCategoriesRS)
	{
		List<CategoryBean.CategoryChildBean> beanList = new ArrayList<CategoryBean.CategoryChildBean>();

		int dCategoryGUIDIndex = childCategoriesRS.getFieldInfoIndex("dCategoryGUID");
		int dCategoryNameIndex = childCategoriesRS.getFieldInfoIndex("dCategoryName");
		int dDescriptionIndex = childCategoriesRS.getFieldInfoIndex("dDescription");
		int dAPINameIndex = childCategoriesRS.getFieldInfoIndex("dAPIName");
		int dPositionIndex = childCategoriesRS.getFieldInfoIndex("dPosition");

		childCategoriesRS.first();
		while (childCategoriesRS.isRowPresent())
		{
			CategoryBean.CategoryChildBean bean = new CategoryBean.CategoryChildBean();

			bean.setdCategoryGUID(childCategoriesRS.getStringValue(dCategoryGUIDIndex));
			bean.setdCategoryName(childCategoriesRS.getStringValue(dCategoryNameIndex));
			bean.setdDescription(childCategoriesRS.getStringValue(dDescriptionIndex));
			bean.setdAPIName(childCategoriesRS.getStringValue(dAPINameIndex));
			bean.setdPosition(Integer.parseInt(childCategoriesRS.getStringValue(dPositionIndex)));
			beanList.add(bean);
			childCategoriesRS.next();
		}
		return beanList;
	}

	/**
	 * Keeps m_url up to and including the first /taxonomies/ and appends the GUID. Example: for
	 * /api/v1/taxonomies/T1/categories the token is at 7, so substring(0, 19) is
	 * /api/v1/taxonomies/, and GUID T9 gives /api/v1/taxonomies/T9. A null m_url, a URL without
	 * the token, or one starting with it (pos 0) gives null.
	 */
	private URI buildLocationURIForTaxonomy(String dTaxonomyGUID)
	{
		String token = "/taxonomies/";
		if (null != m_url)
		{
			int pos = m_url.indexOf(token);
			if (pos > 0)
			{
				try
				{
					return new URI(m_url.substring(0, pos + token.length()) + dTaxonomyGUID);
				} catch (URISyntaxException e)
				{
					Report.warning("idcrest", "error building rest location", e);
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same prefix rule as the taxonomy version, then appends the taxonomy GUID,
	 * /categories/ and the category GUID. Example: /api/v1/taxonomies/x with T9 and C4 gives
	 * /api/v1/taxonomies/T9/categories/C4.
	 */
	private URI buildLocationURIForCategory(String dTaxonomyGUID, String dCategoryGUID)
	{
		String token = "/taxonomies/";
		if (null != m_url)
		{
			int pos = m_url.indexOf(token);
			if (pos > 0)
			{
				try
				{
					return new URI(m_url.substring(0, pos + token.length()) + dTaxonomyGUID + "/categories/" + dCategoryGUID);
				} catch (URISyntaxException e)
				{
					Report.warning("idcrest", "error building rest location", e);
				}
			}
		}
		return null;
	}

	/**
	 * Copies only the TaxonomyBean properties that are non-null, so a property left out of the
	 * JSON is not written by this method. GUID, creator and date properties are never copied.
	 */
	private void transferBeanToBinder(TaxonomyBean bean)
	{
		// transfer following props to binder
		if (null != bean.getdTaxonomyName())
		{
			m_binder.putLocal("dTaxonomyName", bean.getdTaxonomyName());
		}
		if (null != bean.getdDescription())
		{
			m_binder.putLocal("dDescription", bean.getdDescription());
		}
		if (null != bean.getdAbbreviation())
		{
			m_binder.putLocal("dAbbreviation", bean.getdAbbreviation());
		}
		if (null != bean.getdTaxonomySecurityGroup())
		{
			m_binder.putLocal("dTaxonomySecurityGroup", bean.getdTaxonomySecurityGroup());
		}
		if (null != bean.getdTaxonomyAccount())
		{
			m_binder.putLocal("dTaxonomyAccount", bean.getdTaxonomyAccount());
		}
	}

	/**
	 * The path taxonomy GUID is written only when it is non-blank after trimming. Body fields are
	 * written whenever they are non-null, so an empty string from the JSON is still passed on.
	 * dPosition is converted to its decimal text, so 2 becomes 2 as a string.
	 */
	private void transferCategoryBeanToBinder(String taxonomyGUID, CategoryBean bean)
	{
		if (null != taxonomyGUID && !taxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		}

		// transfer following props to binder
		if (null != bean.getdCategoryName())
		{
			m_binder.putLocal("dCategoryName", bean.getdCategoryName());
		}
		if (null != bean.getdDescription())
		{
			m_binder.putLocal("dDescription", bean.getdDescription());
		}
		if (null != bean.getdParentGUID())
		{
			m_binder.putLocal("dParentGUID", bean.getdParentGUID());
		}
		if (null != bean.getdAPIName())
		{
			m_binder.putLocal("dAPIName", bean.getdAPIName());
		}
		if (null != bean.getdPosition())
		{
			m_binder.putLocal("dPosition", String.valueOf(bean.getdPosition()));
		}
	}

	/**
	 * Writes the source taxonomy and category GUIDs when they are non-blank. It then writes
	 * targetParentGUID and targetPosition from the body when they are non-null, with
	 * targetPosition as decimal text.
	 */
	private void transferCopyCategoryBeanToBinder(String taxonomyGUID, String categoryGUID, CategoryCopyBean bean)
	{
		if (null != taxonomyGUID && !taxonomyGUID.trim().isEmpty())
		{
			m_binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		}

		if (null != categoryGUID && !categoryGUID.trim().isEmpty())
		{
			m_binder.putLocal("dCategoryGUID", categoryGUID);
		}

		// transfer bean props to binder
		if (null != bean.getTargetParentGUID())
		{
			m_binder.putLocal("targetParentGUID", bean.getTargetParentGUID());
		}
		if (null != bean.getTargetPosition())
		{
			m_binder.putLocal("targetPosition", String.valueOf(bean.getTargetPosition()));
		}
	}

	/**
	 * Builds the paged envelope for security-group listings the same way as buildListResponseBean,
	 * but its items are TaxonomyMappingBeans from SecurityGroups.
	 */
	private GenericBean buildMappedSecurityGroupListResponseBean()
	{
		GenericBean responseBean = new GenericBean();

		int offset = DataBinderUtils.getLocalInteger(m_binder, "startRow", -1);
		int limit = DataBinderUtils.getLocalInteger(m_binder, "count", -1);
		int totalResults = DataBinderUtils.getLocalInteger(m_binder, "totalResults", -1);
		boolean hasMoreResults = DataBinderUtils.getLocalBoolean(m_binder, "hasMoreResults", false);
		String sortField = m_binder.getLocal("sortField");
		String sortOrder = m_binder.getLocal("sortOrder");

		DataResultSet secGroupRS = (DataResultSet) m_binder.getResultSet("SecurityGroups");
		List<TaxonomyMappingBean> taxonomyMappingBeans = secGroupRS == null ? Collections.<TaxonomyMappingBean> emptyList() : buildMappingBeanListFromResultSet(secGroupRS);
		int actualCount = taxonomyMappingBeans.size();

		responseBean.set("offset", offset);
		responseBean.set("limit", limit);
		responseBean.set("count", actualCount);
		responseBean.set("orderBy", sortField + ":" + sortOrder);
		responseBean.set("hasMore", hasMoreResults);
		responseBean.set("totalResults", totalResults);
		responseBean.set("items", taxonomyMappingBeans);

		return responseBean;
	}

	/**
	 * Reads only the dSecurityGroup column. Each row becomes one TaxonomyMappingBean, in
	 * result-set order.
	 */
	private List<TaxonomyMappingBean> buildMappingBeanListFromResultSet(DataResultSet secGroupRS)
	{
		List<TaxonomyMappingBean> beanList = new ArrayList<TaxonomyMappingBean>();

		int dSecurityGroupIndex = secGroupRS.getFieldInfoIndex("dSecurityGroup");

		secGroupRS.first();
		while (secGroupRS.isRowPresent())
		{
			TaxonomyMappingBean mappingBean = new TaxonomyMappingBean();
			mappingBean.setdSecurityGroup(secGroupRS.getStringValue(dSecurityGroupIndex));

			beanList.add(mappingBean);
			secGroupRS.next();
		}
		return beanList;
	}

	/**
	 * Same shape as buildListResponseBean, reading the Taxonomies set left by the security-group
	 * taxonomy lookup.
	 */
	private GenericBean buildAssociatedTaxonomyListResponseBean()
	{
		GenericBean responseBean = new GenericBean();

		int offset = DataBinderUtils.getLocalInteger(m_binder, "startRow", -1);
		int limit = DataBinderUtils.getLocalInteger(m_binder, "count", -1);
		int totalResults = DataBinderUtils.getLocalInteger(m_binder, "totalResults", -1);
		boolean hasMoreResults = DataBinderUtils.getLocalBoolean(m_binder, "hasMoreResults", false);
		String sortField = m_binder.getLocal("sortField");
		String sortOrder = m_binder.getLocal("sortOrder");

		DataResultSet taxonomiesRS = (DataResultSet) m_binder.getResultSet("Taxonomies");
		List<TaxonomyBean> taxonomyBeans = taxonomiesRS == null ? Collections.<TaxonomyBean> emptyList() : buildTxyBeanListFromResultSet(taxonomiesRS);
		int actualCount = taxonomyBeans.size();

		responseBean.set("offset", offset);
		responseBean.set("limit", limit);
		responseBean.set("count", actualCount);
		responseBean.set("orderBy", sortField + ":" + sortOrder);
		responseBean.set("hasMore", hasMoreResults);
		responseBean.set("totalResults", totalResults);
		responseBean.set("items", taxonomyBeans);

		return responseBean;
	}

	/**
	 * Returns a fixed release-info string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174038 $";
	}
}
