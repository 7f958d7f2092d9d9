/*
 * Adds taxonomy category handling to content services: it validates and applies requests to attach
 * or detach categories on a content item, removes an item's category mappings when the item is
 * deleted, and attaches an item's taxonomy and category data to document info responses. One
 * doFilter entry point runs at several hook points, chosen by the cached "filterParameter" value,
 * and picks an operation from the service name and request fields. The validateStandard pass must
 * come before preDocHistoryInfo: it checks the input and writes dTaxonomyGUID and dCategoryGUIDs
 * into the binder, and the later pass reads them back to insert or delete rows.
 */
package zendatra.taxonomies;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.rest.beans.TaxonomyBean;
import zendatra.server.Service;
import zendatra.shared.FilterImplementor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stateful filter whose fields are overwritten on every doFilter call, so one instance must not
 * serve two calls at once.
 */
public class TaxonomyFilterImplementor implements FilterImplementor {

    /**
     * Workspace, binder and context of the current call, kept so the helper methods can reach them
     * without parameters.
     */
    Workspace m_ws;
    DataBinder m_binder;
    ExecutionContext m_cxt;

    /**
     * Every path in the code shown returns 0, because each helper it dispatches to also returns 0;
     * errors come from the service exception calls or from thrown exceptions instead.
     */
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
            throws DataException, ServiceException {
        this.m_ws = ws;
        this.m_binder = binder;
        this.m_cxt = cxt;
        int returnCode = 0;

        // The hook parameter and the error reporting both need a Service, so any other context is
        // left untouched.
        if (!(cxt instanceof Service)) {
            return returnCode;
        }
		    Service service = (Service) cxt;

        // When the request has no IdcService local, the string form of the service data is used as
        // the name to match against the allowed list.
        String idcService = binder.getLocal("IdcService");
        if( idcService == null) {
          idcService = ((Service)cxt).getServiceData().toString();
        }

        // Services that are not on the allowed list or have no name are skipped before any field
        // is read.
        if (!isServiceWhiteListed(idcService)) {
            return returnCode;
        }

        String operation = null;

        /* Support add/remove categories to an item for the whitelisted services. */
        if ("UPDATE_DOCINFO".equals(idcService) || "UPDATE_DOCINFO_BYFORM".equals(idcService) ||
                "CHECKIN_NEW".equals(idcService) || "CHECKIN_UNIVERSAL".equals(idcService)) {
          String addCategories = m_binder.getLocal("addCategories");
          if (null != addCategories && !addCategories.isEmpty()) {
            operation = "addCategories";
          }
            // This check runs after the add check, so if both fields are set the operation becomes
            // "removeCategories" and the add request is ignored.
            String removeCategories = m_binder.getLocal("removeCategories");
          if (null != removeCategories && !removeCategories.isEmpty()) {
            operation = "removeCategories";
          }
        }
        /* Get Taxonomy mapping for a document */
        else if ("DOC_INFO_BY_NAME".equals(idcService) || "DOC_INFO".equals(idcService)) {
            // read taxonomies info for a content item
            boolean includeTaxonomies = DataBinderUtils.getLocalBoolean(m_binder,"includeTaxonomies", false);
            // includeTaxonomies defaults to false, so plain DOC_INFO calls get no extra result
            // sets.
            if (includeTaxonomies) {
                operation = "readTaxonomies";
            }
        }
        /* Delete items category mapping table entries on deletion of content item */
        else if (("DELETE_DOC".equals(idcService)) || ("DELETE_REV".equals(idcService)) || ("DELETE_REV_EX".equals(idcService))) {
                // All three delete services share one operation; whether mappings are really
                // removed is decided later by revision count.
                operation = "deleteTaxonomies";
        }

        /* if there is no operation associated with the filter, then bail out */
        if (null == operation || operation.isEmpty()) {
            return returnCode;
        }

        // The filterParameter value names the hook point currently running, so the same operation
        // can reach different branches at different stages.
        String parameter = (String) cxt.getCachedObject("filterParameter");

        if (parameter == null) return returnCode;

        if (parameter.equals("validateStandard")) {
            returnCode = validateStandard(service, operation);
        } else if (parameter.equals("preDocHistoryInfo")) {
            // Category edits are applied at this stage using values stored by the earlier
            // validateStandard pass; "readTaxonomies" has no work here.
            if (operation.equals("addCategories") || operation.equals("removeCategories")) {
                returnCode = contentItemCategorization(operation);
            } else if (operation.equals("deleteTaxonomies")) {
                returnCode = deleteItemCategorization(); // cleanup of item categorization if applicable.
            }
        } else if (parameter.equals("postDocInfoFilter")) { // apply filter post retrieval of doc & taxonomy info
            // loadDocCategoryInfo acts only for "readTaxonomies", so other operations pass through
            // this branch unchanged.
            returnCode = loadDocCategoryInfo(operation);
        }

        return returnCode;
    }

    /* Deletes item categories if applicable */
    protected int deleteItemCategorization() throws DataException {
        // Mappings are stored per dDocName, not per revision, so they are cleared only when the
        // item has at most one revision; for example a DELETE_REV on an item with three revisions
        // leaves its categories in place.
        String dDocName = TaxonomyUtils.getDDocName(m_binder,m_ws);
        int categoriesCount = TaxonomyUtils.getItemCategoriesCount(m_ws,dDocName);

        if (categoriesCount != 0) {
            int revCount = TaxonomyUtils.getRevisionsCount(m_ws,dDocName);
            if (revCount <= 1) TaxonomyUtils.cleanUpContentItemCategories(m_ws, dDocName);
        }

        return 0;
    }

    /* Retrieves taxonomies and/or category information */
    protected int loadDocCategoryInfo(String operation) throws DataException, ServiceException {
		    // dID is read only inside the branch below, where it decides whether the requested
		    // revision gets taxonomy data.
		    String dID;
        ResultSet resultSet;

        /* retrieve the taxonomies/categories applicable only for the latest revision of dDocName */
        if (operation.equals("readTaxonomies")) {
            dID = m_binder.getLocal("dID");
            String dDocName = TaxonomyUtils.getDDocName(m_binder, m_ws);
            String latestRevisionID = TaxonomyUtils.getLatestRevisionID(m_ws, dDocName);
            // A missing or empty dID counts as the latest revision; an older dID is only logged at
            // debug level and returns without adding result sets.
            if (null != dID && !dID.isEmpty()) { // dID specified, check if it is latest dID
                if (!dID.equals(latestRevisionID)) {
                    Report.debug("taxonomies", "Taxonomies or categories info applicable for only latest revision of: " + dDocName, null);
                    return 0;
                }
            }
            // The rows are looked up by dDocName, so every revision of the item shares the same
            // category data.
            resultSet = TaxonomyUtils.readContentItemTaxonomyCategoriesByDocName(m_ws, dDocName);
            TaxonomyUtils.addResultSets(m_binder, resultSet);
        }
        return 0;
    }

    /* Collate standard validations needed. */
    protected int validateStandard(Service service, String operation) throws ServiceException, DataException {
        // Categories may only be changed on the latest revision; a dID naming an older one
        // triggers the old-revision service error.
        String dID = m_binder.getLocal("dID");
        String dDocName = TaxonomyUtils.getDDocName(m_binder, m_ws);

        String latestRevisionID = TaxonomyUtils.getLatestRevisionID(m_ws, dDocName);
        if (null != dID && !dID.isEmpty()) { // dID specified, check if it is latest dID
            if (!dID.equals(latestRevisionID)) {
                String msg = LocaleUtils.encodeMessage("csTxyCouldNotCategorizeItemOldRevision", null, dID);
                service.createServiceExceptionEx(null, msg, -96);
            }
        }

        // Only the add and remove operations supply an input string here; it holds the value of
        // whichever field the operation was named after.
        String categoryInfo = null;
        if (operation.equals("addCategories")) {
            /* Get the requested category guids  */
            categoryInfo = m_binder.getLocal("addCategories");
        } else if (operation.equals("removeCategories")) {
            /* Get the requested category guids to be removed  */
            categoryInfo = m_binder.getLocal("removeCategories");
        }

        /* Parse and validate incoming categoryInfo */
        parseAndValidateGUIDs(service, categoryInfo, operation);

        return 0;
    }

    /* parseAndValidate GUIDs */
    private void parseAndValidateGUIDs(Service service, String categoryInfo,
                                       String operation) throws DataException, ServiceException {

        /* firstly, validate input strings */
        if (!isValidFormat(categoryInfo)) {
            // Input must match the expected pattern, which also appears in the error message so
            // the caller can see the required format.
            String msg = LocaleUtils.encodeMessage("csTxyInvalidInputFormatForItemCategorization", null,
                    "^taxonomyGUID:[A-F0-9]{32},categoryGUIDs:([A-F0-9]{32})(,[A-F0-9]{32})*$");
            service.createServiceExceptionEx(null, msg, -96);
        }

        List<String> categoryGUIDList = new ArrayList<>();
        // For example "taxonomyGUID:T,categoryGUIDs:A,B" splits into "taxonomyGUID:T" and "A,B".
        String[] parts = categoryInfo.split(",categoryGUIDs:");
        if (parts.length != 2) {
            String msg = LocaleUtils.encodeMessage("csTxyCategoryGUIDsMissing", null);
            service.createServiceExceptionEx(null, msg, -96);
        }

        // The set drops exact duplicates only; because the format check ignores case, "ab…" and
        // "AB…" both stay as separate entries.
        String[] categoryGUIDs = parts[1].split(",");
        categoryGUIDList.addAll(Arrays.asList(categoryGUIDs));
        /* remove duplicates from categories list, if any specified */
        Set<String> categories = new HashSet<>(categoryGUIDList);

        /* taxonomyGUID:<guid>,categoryGUIDs:<guid>[,<guid>...] */
        TaxonomyBean taxonomyBean = new TaxonomyBean();
        // The text after the first colon in the first part is the taxonomy GUID, which is then
        // loaded as a bean.
        String taxonomyGUID = parts[0].split(":")[1];
        if (null != taxonomyGUID && !taxonomyGUID.isEmpty()) {
            taxonomyBean = TaxonomyUtils.getTaxonomyBean(service, m_ws, taxonomyGUID);
        }

        validateTaxonomyMapping(service, taxonomyBean);

        // Each requested GUID is checked against the taxonomy instance; any GUID not returned is
        // reported, e.g. {A,B,C} with valid [A,C] reports [B].
        List<String> validCategories = TaxonomyUtils.getValidCategoryGUIDs(m_ws, String.join(",", categories), taxonomyBean.getdInstanceGUID());
        List<String> invalidCategories = categories.stream().filter(e -> !validCategories.contains(e)).collect(Collectors.toList());

        if (!invalidCategories.isEmpty() && invalidCategories.size() > 0) {
            String msg = LocaleUtils.encodeMessage("csTxyInvalidCategoryGUIDs", null, invalidCategories.toString());
            service.createServiceExceptionEx(null, msg, -96);
        }

        // The limit of 200 counts every requested GUID, even ones already linked: 190 existing
        // plus 15 requested gives 205, which is rejected.
        if (operation.equals("addCategories")) {
            String dDocName = m_binder.getLocal("dDocName");
            int categoriesCount = TaxonomyUtils.getItemCategoriesCount(m_ws, dDocName);
            /* does requested categories (categories to be added) exceed limit? */
            if (categoriesCount + categories.size() > TaxonomyConstants.SERVER_ITEM_CATEGORIES_LIMIT) {
                String msg = LocaleUtils.encodeMessage("csTxyItemCategoriesNotWithinAllowedLimit", null, Integer.valueOf(TaxonomyConstants.SERVER_ITEM_CATEGORIES_LIMIT));
                service.createServiceExceptionEx(null, msg, -96);
            }
        }

        /* populate the relevant variables for further consumption */
        this.m_binder.putLocal("dTaxonomyGUID",taxonomyGUID);
        this.m_binder.putLocal("dCategoryGUIDs",String.join(",", validCategories));
    }

    /* taxonomy categories info pattern, e.g. taxonomyGUID:<guid>,categoryGUIDs:<guid>[,<guid>...] */

    private static boolean isValidFormat(String input) {
        // Each GUID is exactly 32 hex characters, with at least one category GUID; case is
        // ignored, so lowercase hex also passes.
        String regex = "^taxonomyGUID:[A-F0-9]{32},categoryGUIDs:([A-F0-9]{32})(,[A-F0-9]{32})*$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /* add or remove categories */
    private int contentItemCategorization(String operation) throws DataException {
        // Reads the values that validateStandard stored earlier, so calling this without that pass
        // leaves dCategoryGUIDs unset.
        String dDocName = m_binder.getLocal("dDocName");
        String dTaxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
        String dCategoryGUIDs = m_binder.getLocal("dCategoryGUIDs");
        String dUser = m_binder.getLocal("dUser");

        // The lookup receives the requested GUIDs and the taxonomy, so it returns only requested
        // categories already found for this item.
        List<String> existingCategories = TaxonomyUtils.readContentItemCategories(m_ws, dDocName, Arrays.asList(dCategoryGUIDs.split(",")), dTaxonomyGUID);
        List<String> userRequestedCategories =  Arrays.asList(dCategoryGUIDs.split(","));

        if (operation.equals("addCategories")) {
            // log when all requested categories are already associated with the item
            if (!existingCategories.isEmpty()) {
                List<String> categoriesToBeAdded = userRequestedCategories.stream().filter(e -> !existingCategories.contains(e)).collect(Collectors.toList());
                if (categoriesToBeAdded.isEmpty()) {
                    Report.debug("taxonomies","No-op:no new categories found to be added for content item : " + dDocName,null);
                }
            }

            // The full requested list is sent to the insert, including any categories already
            // linked.
            List<String> categoriesToBeAdded = userRequestedCategories;
            TaxonomyUtils.insertContentItemCategories(m_ws,dDocName, categoriesToBeAdded, dTaxonomyGUID, dUser);
        }
        else if (operation.equals("removeCategories")) {
            // Only mappings that were found are removed, so requested GUIDs with no existing link
            // are ignored.
            if (!existingCategories.isEmpty()) {
                TaxonomyUtils.removeContentItemCategories(m_ws,dDocName,existingCategories,dTaxonomyGUID);
            }
            else {
                Report.debug("taxonomies","No-op:no categories found to be removed for content item : " + dDocName,null);
            }
        }
        return 0;
    }

    private boolean isServiceWhiteListed(String idcService) {
        // Returns false when the allowed list or the service name is null.
        List <String> whiteListedServices = TaxonomyUtils.getWhiteListedServicesForItemCategorization();
        return ( ( whiteListedServices != null) && (idcService != null) && (whiteListedServices.contains(idcService)));
    }

    private void validateTaxonomyMapping(Service service, TaxonomyBean taxonomyBean) throws DataException, ServiceException {
        // The security group comes from the request locals first and otherwise from the current
        // row of the DOC_INFO result set.
        String securityGroup = this.m_binder.getLocal("dSecurityGroup");

        if(securityGroup == null && this.m_binder.getResultSet("DOC_INFO")!= null){
            DataResultSet docInfoSet = (DataResultSet) this.m_binder.getResultSet("DOC_INFO");
            securityGroup = docInfoSet.getStringValueByName("dSecurityGroup");
        }

        // The taxonomy must be mapped to the item's security group; otherwise a service error with
        // code -20 names the taxonomy and the group.
        if (!TaxonomyUtils.isTaxonomyMappedToSecurityGroup(m_ws, taxonomyBean.getdTaxonomyGUID(), securityGroup)) {
            String msg = LocaleUtils.encodeMessage("csTxyTaxonomyNotMappedToContentItemSecurityGroup", null,
                    taxonomyBean.getdTaxonomyGUID(), taxonomyBean.getdTaxonomyName(), securityGroup);
            service.createServiceExceptionEx(null, msg, -20);
        }
    }

    /**
     * Returns version information for this component.
     */
    public static Object idcVersionInfo(Object arg) {
        // The argument is ignored; every call returns the same fixed string.
        return "releaseInfo=dev,releaseRevision=$Rev: 174067 $";
    }
}
