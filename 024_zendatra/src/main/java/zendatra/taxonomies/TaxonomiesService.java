/*
 * Implements the service actions for taxonomy and category administration. These cover validating
 * and generating taxonomy fields, listing taxonomies, categories and security-group mappings with
 * sorting and pagination, and creating, reading, updating, moving, copying and deleting categories
 * held as a tree. Actions read request values from m_binder, run named queries or built SQL
 * through m_workspace, and write result sets and totalResults back to m_binder. Actions that run
 * in sequence within one request pass beans and flags through setCachedObject and getCachedObject:
 * validateTaxonomyCategory caches what createTaxonomyCategory consumes, and updateTaxonomyProps
 * caches abbreviation-change data that updateCategoriesAPINameAndPath reads. Position shifting,
 * children counts, paths and row locks are delegated to TaxonomyUtils.
 */
package zendatra.taxonomies;

import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.QueryUtils;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetFilter;
import zendatra.data.ResultSetUtils;
import zendatra.rest.beans.CategoryBean;
import zendatra.rest.beans.TaxonomyBean;
import zendatra.server.IdcServiceAction;
import zendatra.server.Service;
import zendatra.shared.MetaFieldData;
import zendatra.shared.SecurityAccessListUtils;
import zendatra.shared.SecurityUtils;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;

// #off
public class TaxonomiesService extends Service {

  /**
   * Checks that dTaxonomyGUID is present and non-empty, using the same missing-field message and
   * code -97 as the other required-field checks in this class.
   */
  @IdcServiceAction
  public void validateTaxonomyGUID() throws ServiceException {
    String guid = m_binder.getLocal("dTaxonomyGUID");
    if (guid == null || guid.isEmpty()) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dTaxonomyGUID");
      createServiceExceptionEx(null, msg, -97);
    }
  }

  /**
   * Create-time validation of a taxonomy. The count check comes first, so the limit is reported as
   * soon as 100 taxonomies already exist (a count of 100 satisfies >= 100). The field validators
   * then run with isCreate true. Their order matters: abbreviation generation reads dTaxonomyName,
   * which validateTaxonomyName has already required to be present.
   */
  @IdcServiceAction
  public void validateTaxonomy() throws ServiceException, DataException {
    int taxonomyCount = TaxonomyUtils.getTaxonomyCount(this.m_workspace);
    if (taxonomyCount >= TaxonomyConstants.SERVER_TAXONOMY_COUNT_LIMIT) {
      String msg = LocaleUtils.encodeMessage("csTxyTaxonomyCountExceedsLimit", null,
          Integer.valueOf(TaxonomyConstants.SERVER_TAXONOMY_COUNT_LIMIT));
      createServiceExceptionEx(null, msg, -1);
    }
    this.validateTaxonomyName(true, null);
    this.validateTaxonomyDesc(true, null);
    this.validateOrGenerateTaxonomyAbbr(true, null, null);
    this.validateTaxonomySecurityGroup(true, null);
    this.validateTaxonomyAccount(true, null);
  }

  /**
   * The required privilege string comes from the action's first parameter. When the action has
   * none, or an empty one, all four letters RWDA are required.
   */
  @IdcServiceAction
  public void checkUserPrivilege() throws DataException, ServiceException {
    String expectedPrivilegeStr = m_currentAction.getParamAt(0);
    if (expectedPrivilegeStr == null || expectedPrivilegeStr.isEmpty()) {
      expectedPrivilegeStr = "RWDA";
    }
    validateUserPrivilege(expectedPrivilegeStr);
  }

  /**
   * Updates the API names and paths when the abbreviation of a taxonomy is updated. This updates
   * all category API names which have the old taxonomy abbreviation to the new one.
   */
  @IdcServiceAction
  public void updateCategoriesAPINameAndPath() throws DataException {
    // The cached values read here are set only by validateOrGenerateTaxonomyAbbr on the update
    // path, and only when the abbreviation really changed. This action therefore has to run after
    // updateTaxonomyProps in the same request; without the flag it does nothing.
    String abbrChanged = (String) this.getCachedObject("isTaxonomyAbbrChanged");
    if (!TaxonomyUtils.isNullOrEmpty(abbrChanged)) {
      if (abbrChanged.equals("true")) {
        String newAbbreviation = m_binder.getLocal("dAbbreviation");
        String oldAbbreviation = (String) this.getCachedObject("oldTaxonomyAbbr");
        String taxonomyInstanceGUID = (String) this.getCachedObject("taxonomyInstanceGUID");
        // Both abbreviations are lowercased before the rewrite, e.g. old ABC and new XYZ become
        // abc and xyz. This matches the lowercase form in which validateOrGenerateUniqueApiName
        // stores category API names.
        TaxonomyUtils.updateCategoriesAPINameAndPath(m_workspace, taxonomyInstanceGUID,
            oldAbbreviation.toLowerCase(), newAbbreviation.toLowerCase());
      }
    }
  }

  /**
   * Checks the inputs, loads and caches the taxonomy bean through
   * validateTaxonomyGUIDAndSecurityGroup, then reports a taxonomy and security group pair that is
   * already mapped as a duplicate with code -96.
   */
  @IdcServiceAction
  public void validateTaxonomyForAddMapping() throws DataException, ServiceException {
    this.validateTaxonomyGUIDAndSecurityGroup();
    String dTaxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    String dSecurityGroup = m_binder.getLocal("dSecurityGroup");
    if (TaxonomyUtils.isTaxonomyMappedToSecurityGroup(m_workspace, dTaxonomyGUID, dSecurityGroup)) {
      String msg = LocaleUtils.encodeMessage("csTxyTaxonomyAlreadyMappedToSecurityGroup", null);
      createServiceExceptionEx(null, msg, -96);
    }
  }

  /**
   * Validates removal of a security-group mapping: the pair must currently be mapped and, unless
   * forced, no item in that group may be categorized with the taxonomy according to the search
   * index.
   */
  @IdcServiceAction
  public void validateTaxonomyForRemoveMapping() throws DataException, ServiceException {
    this.validateTaxonomyGUIDAndSecurityGroup();
    String dTaxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    String dSecurityGroup = m_binder.getLocal("dSecurityGroup");
    if (!TaxonomyUtils.isTaxonomyMappedToSecurityGroup(m_workspace, dTaxonomyGUID,
        dSecurityGroup)) {
      String msg = LocaleUtils.encodeMessage("csTxyTaxonomyNotMappedToSecurityGroup", null);
      createServiceExceptionEx(null, msg, -96);
    }
    // forceRemove defaults to false; when it is true the search-based check for categorized items
    // is skipped entirely.
    boolean forceRemove = DataBinderUtils.getLocalBoolean(m_binder, "forceRemove", false);
    if (!forceRemove) {
      String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
      // The categorized-item check runs only for these three indexer engine names, compared
      // case-insensitively. With any other engine name, or none, removal proceeds without it.
      if ("ORACLETEXTSEARCH".equalsIgnoreCase(searchEngineName)
          || "ELASTICSEARCH".equalsIgnoreCase(searchEngineName)
          || "OPENSEARCH".equalsIgnoreCase(searchEngineName)) {
        // checkItemCategorizedViaSearch receives this service so it can run within the current
        // request; any categorized item is reported with code -96.
        boolean hasItemCategorized =
            TaxonomyUtils.checkItemCategorizedViaSearch(this, dTaxonomyGUID, dSecurityGroup);
        if (hasItemCategorized) {
          String msg =
              LocaleUtils.encodeMessage("csTxyItemInSecurityGroupCategorizedWithTaxonomy", null);
          createServiceExceptionEx(null, msg, -96);
        }
      }
    }

  }

  /**
   * Requires dSecurityGroup and checks it against the securityGroups option list. Unlike
   * validateTaxonomyGUIDAndSecurityGroup, this passes isResourceCheck true, so an unknown group is
   * reported with code -16 rather than -96.
   */
  @IdcServiceAction
  public void validateSecurityGroupResource() throws ServiceException {
    String dSecurityGroup = m_binder.getLocal("dSecurityGroup");
    if (dSecurityGroup == null || dSecurityGroup.isEmpty()) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dSecurityGroup");
      createServiceExceptionEx(null, msg, -97);
    }
    String errMsg = LocaleUtils.encodeMessage("csTxyInvalidSecurityGroup", null);
    validateValueInOptionList(dSecurityGroup, "securityGroups", errMsg, true);
  }

  /**
   * Requires dCategoryGUID. A category GUID equal to the taxonomy GUID is reported as an unknown
   * category with code -16, so the taxonomy's own identifier is not accepted as a category.
   */
  @IdcServiceAction
  public void validateCategoryGUID() throws ServiceException {
    String categoryGUID = m_binder.getLocal("dCategoryGUID");
    String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    if (categoryGUID == null || categoryGUID.isEmpty()) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dCategoryGUID");
      createServiceExceptionEx(null, msg, -97);
    }
    if (categoryGUID.equals(taxonomyGUID)) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToFindCategory", null, null);
      createServiceExceptionEx(null, msg, -16);
    }
  }

  /**
   * Reports code -96 when TaxonomyUtils finds any items categorized with the given dTaxonomyGUID.
   */
  @IdcServiceAction
  public void validateIfItemsCategorizedWithTaxonomy() throws ServiceException, DataException {
    String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    boolean itemsCategorizedToTaxonomy =
        TaxonomyUtils.checkIfItemsCategorizedToTaxonomy(this.m_workspace, taxonomyGUID);
    if (itemsCategorizedToTaxonomy) {
      String msg = LocaleUtils.encodeMessage("csTxyItemsCategorizedToTaxonomy", null, null);
      createServiceExceptionEx(null, msg, -96);
    }
  }

  /**
   * Two independent GUIDs are generated. dTaxonomyGUID identifies the taxonomy; dInstanceGUID is
   * the value category rows are keyed by, as dTaxonomyInstanceGUID, elsewhere in this class.
   */
  @IdcServiceAction
  public void generateTaxonomyGUIDs() {
    IdcStringBuilder taxonomyGUID = new IdcStringBuilder();
    taxonomyGUID.append(StringUtils.createGUIDEx(32, 0, "", true));
    m_binder.putLocal("dTaxonomyGUID", taxonomyGUID.toString());
    IdcStringBuilder instanceGUID = new IdcStringBuilder();
    instanceGUID.append(StringUtils.createGUIDEx(32, 0, "", true));
    m_binder.putLocal("dInstanceGUID", instanceGUID.toString());
  }

  // validate business logic for updating taxonomy props
  @IdcServiceAction
  public void updateTaxonomyProps() throws DataException, ServiceException {

    // The stored taxonomy row is expected in the Taxonomies result set; if that set is missing or
    // empty, none of the validators run. Each validator gets isCreate false and the stored value,
    // so any field left out of the request is written back into the binder with its current value.
    DataResultSet drset = (DataResultSet) m_binder.getResultSet("Taxonomies");
    if (drset != null) {
      if (drset.first()) {
        final String currentTaxonomyName = drset.getStringValueByName("dTaxonomyName");
        final String currentTaxonomyDesc = drset.getStringValueByName("dDescription");
        final String currentTaxonomyAbbr = drset.getStringValueByName("dAbbreviation");
        final String currentTaxonomySecurityGroup =
            drset.getStringValueByName("dTaxonomySecurityGroup");
        final String currentTaxonomyAccount =
            drset.getStringValueByName("dTaxonomyAccount");
        final String taxonomyInstanceGUID = drset.getStringValueByName("dInstanceGUID");
        this.validateTaxonomyName(false, currentTaxonomyName);
        this.validateTaxonomyDesc(false, currentTaxonomyDesc);
        // The instance GUID is passed along so that a changed abbreviation can cache it for
        // updateCategoriesAPINameAndPath.
        this.validateOrGenerateTaxonomyAbbr(false, currentTaxonomyAbbr, taxonomyInstanceGUID);
        this.validateTaxonomySecurityGroup(false, currentTaxonomySecurityGroup);
        this.validateTaxonomyAccount(false, currentTaxonomyAccount);

      }
    }
  }

  /**
   * Removes the Taxonomies result set from the response binder after a delete.
   */
  @IdcServiceAction
  public void cleanupDeleteResponse() {
    m_binder.removeResultSet("Taxonomies");
  }

  @IdcServiceAction
  public void getTaxonomies() throws ServiceException {

    // Sort and pagination inputs are validated before any query runs.
    TaxonomyUtils.validateSortingProperties(m_binder, this,
        TaxonomyConstants.SortableObjectType.TAXONOMY);
    TaxonomyUtils.validatePaginationProperties(m_binder, this);

    try {
      // The count query sets totalResults first. For non-admin users, filterTaxonomies then
      // overwrites it with the number of rows that survived filtering, so these two steps must
      // stay in this order.
      fetchTaxonomiesListTotalCount();
      ResultSet rset = this.m_workspace.createResultSet("QtaxonomiesSorted", m_binder);
      DataResultSet drset = new DataResultSet();
      // The query result is copied into a DataResultSet, which filterTaxonomies and
      // paginateResultSet then work on.
      drset.copy(rset);
      UserData userData = this.getUserData();
      // Admins see all taxonomies; other users only those they have access to
      if (!SecurityUtils.isUserOfRole(userData, "admin")) {
        drset = filterTaxonomies(userData, drset);
      }
      // Pagination uses startRow 0 and count 20 when the request omits them. It is applied after
      // filtering, so page boundaries count only the taxonomies this user can see.
      int startRow = DataBinderUtils.getInteger(m_binder, "startRow", TaxonomyConstants.DEFAULT_START_ROW);
      int count = DataBinderUtils.getInteger(m_binder, "count", TaxonomyConstants.DEFAULT_COUNT);
      DataResultSet drsetInRange = TaxonomyUtils.paginateResultSet(m_binder, drset, startRow, count);
      m_binder.addResultSet("Taxonomies", drsetInRange);
    } catch (DataException e) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToListTaxonomies", null);
      createServiceExceptionEx(e, msg, -25);

    }

  }
  
  /**
   * Validates a create-category request and caches three beans for createTaxonomyCategory:
   * taxonomyBean, parentCategoryBean and categoryBean. Both dTaxonomyGUID and dParentGUID are
   * required.
   */
  @IdcServiceAction
  public void validateTaxonomyCategory() throws ServiceException, DataException {
    String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    if (taxonomyGUID == null || taxonomyGUID.isEmpty()) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dTaxonomyGUID");
      createServiceExceptionEx(null, msg, -97);
    }
    final String parentGUID = m_binder.getLocal("dParentGUID");
    if (parentGUID == null || parentGUID.isEmpty()) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dParentGUID");
      createServiceExceptionEx(null, msg, -97);
    }

    // check if valid taxonomy
    TaxonomyBean taxonomyBean = TaxonomyUtils.getTaxonomyBean(this, this.m_workspace, taxonomyGUID);
    // The taxonomy bean is cached so that later steps in the same request, such as
    // getCachedTaxonomyBean, can read it without another lookup.
    this.setCachedObject("taxonomyBean", taxonomyBean);

    CategoryBean categoryBean = new CategoryBean();
    categoryBean.setdCategoryName(m_binder.getLocal("dCategoryName"));
    categoryBean.setdDescription(m_binder.getLocal("dDescription"));
    categoryBean.setdParentGUID(m_binder.getLocal("dParentGUID"));
    categoryBean.setdAPIName(m_binder.getLocal("dAPIName"));

    // dPosition stays null in the bean when it is not sent, which createTaxonomyCategory treats as
    // appending at the end. A non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    if (null != m_binder.getLocal("dPosition")) {
      categoryBean.setdPosition(Integer.parseInt(m_binder.getLocal("dPosition")));
    }

    // The instance GUID must be set before name validation, because validateCategoryName checks
    // uniqueness within this instance and parent.
    categoryBean.setdTaxonomyInstanceGUID(taxonomyBean.getdInstanceGUID());

    this.validateCategoryName(true, categoryBean, null, null);
    this.validateCategoryDescription(true, categoryBean, null);

    // check if category count exceeds limit
    int categoryCount =
        TaxonomyUtils.getCategoryCountForTaxonomy(this.m_workspace, taxonomyBean);
    // A taxonomy holds at most 50000 categories: with 49999 existing the new one passes, with
    // 50000 it is reported.
    if (categoryCount >= TaxonomyConstants.SERVER_CATEGORY_COUNT_LIMIT) {
      String msg = LocaleUtils.encodeMessage("csTxyCategoryCountExceedsLimit", null,
          Integer.valueOf(TaxonomyConstants.SERVER_CATEGORY_COUNT_LIMIT));
      createServiceExceptionEx(null, msg, -1);
    }

    // The parent is looked up within the same taxonomy instance, and the bean is cached for path
    // computation in createTaxonomyCategory.
    CategoryBean parentCategory = TaxonomyUtils.getTaxonomyCategory(this.m_workspace,
        categoryBean.getdParentGUID(), categoryBean.getdTaxonomyInstanceGUID(), this);
    this.setCachedObject("parentCategoryBean", parentCategory);

    // check if depth exceeds limit
    int parentDepth =
        TaxonomyUtils.getCategoryDepthInTree(this.m_workspace, taxonomyBean, categoryBean.getdParentGUID());
    // The depth limit is 50: a depth of 49 passes, while 50 or more is reported with the parent's
    // GUID in the message.
    int depthLimit = TaxonomyConstants.SERVER_CATEGORY_DEPTH_LIMIT;
    if (parentDepth >= depthLimit) {
      String msg = LocaleUtils.encodeMessage("csTxyParentCategoryAtMaxDepth", null,
          categoryBean.getdParentGUID(), Integer.valueOf(depthLimit));
      createServiceExceptionEx(null, msg, -1);
    }

    // The parent is passed so that a missing API name can be generated; currentAPIName is null
    // because this is a create.
    validateOrGenerateUniqueApiName(categoryBean, taxonomyBean, parentCategory, null);

    // Only negative positions are rejected here; a position beyond the end is clamped later in
    // createTaxonomyCategory.
    if (null != categoryBean.getdPosition()) {
      validatePosition(categoryBean.getdPosition());
    }

    // The validated bean is cached after all checks have run.
    this.setCachedObject("categoryBean", categoryBean);

  }

  /**
   * Inserts the category validated by validateTaxonomyCategory. It increments the parent's
   * children count, works out the position, makes room if needed, inserts the row and then
   * computes its paths.
   */
  @IdcServiceAction
  public void createTaxonomyCategory() throws ServiceException {
    try {
      CategoryBean categoryBean = (CategoryBean) this.getCachedObject("categoryBean");
      final String parentGUID = categoryBean.getdParentGUID();
      final String taxInstanceGUID = categoryBean.getdTaxonomyInstanceGUID();

      // update children count for parent category
      TaxonomyUtils.updateParentCategoryChildrenCount(m_workspace, parentGUID,
          taxInstanceGUID, true);

      // The expected position is one more than the highest child position returned for the parent,
      // i.e. the append slot. Example: children at 0, 1 and 2 give 3.
      int expPosition = 1 + TaxonomyUtils.getChildCategoryMaxPosition(this,
          this.m_workspace, taxInstanceGUID, parentGUID);
      int position;
      // provided position is null -> position = expPosition
      if (categoryBean.getdPosition() == null) {
        position = expPosition;
      } else {
        position = categoryBean.getdPosition();
      }

      // Worked cases with expPosition 3. A request for 1 asks updateAffectedCategoryPositions to
      // make room from 1 and then inserts at 1. A request for 3 inserts at 3 without shifting. A
      // request for 7 is clamped to 3, so no gap opens among siblings.
      int determinedPosition = position;

      // update positions of other categories if needed
      if (position < expPosition) {
        TaxonomyUtils.updateAffectedCategoryPositions(m_workspace, parentGUID, position,
            taxInstanceGUID);
      }
      // provided position is more than the expected position
      // -> position = expPosition since we cannot have a gap between children
      if (position > expPosition) {
        determinedPosition = expPosition;
      }
      insertNewCategory(categoryBean, determinedPosition);

      // The parent bean cached by validateTaxonomyCategory is handed to
      // computeAndUpdateCategoryPaths. This runs after the insert because it works from the GUID
      // that insertNewCategory placed on the bean.
      CategoryBean parentCategoryBean = (CategoryBean) this.getCachedObject("parentCategoryBean");
      // update paths for newly created category
      TaxonomyUtils.computeAndUpdateCategoryPaths(this, this.m_workspace,
          categoryBean.getdCategoryGUID(), categoryBean.getdTaxonomyInstanceGUID(),
          parentCategoryBean);
    } catch (Exception e) {
      // Every failure is logged. A ServiceException keeps its own message and code; any other
      // exception is wrapped with code -1.
      Report.error("taxonomies", "csTxyUnableToCreateCategory", e);
      if (e instanceof ServiceException) {
        throw (ServiceException) e;
      } else {
        createServiceExceptionEx(e, "csTxyUnableToCreateCategory", -1);
      }

    }
  }

  /**
   * Copies a category and its whole subtree under targetParentGUID. The source is the first row of
   * the Categories result set, which must already be in the binder; without it the source GUID
   * stays empty.
   */
  @IdcServiceAction
  public void copyCategory() throws ServiceException, DataException {
    String targetParentGUID = m_binder.getLocal("targetParentGUID");
    if (targetParentGUID == null || targetParentGUID.isEmpty()) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "targetParentGUID");
      createServiceExceptionEx(null, msg, -97);
    }

    DataResultSet drset = (DataResultSet) m_binder.getResultSet("Categories");
    String sourceCategoryGUID = "";
    if (null != drset) {
      if (drset.first()) {
        sourceCategoryGUID = drset.getStringValueByName("dCategoryGUID");
      }
    }

    String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");

    // check if valid taxonomy
    TaxonomyBean taxonomyBean = TaxonomyUtils.getTaxonomyBean(this, this.m_workspace, taxonomyGUID);
    // The instance GUID of the taxonomy found for dTaxonomyGUID keys every copied row and every
    // lookup below.
    final String taxInstanceGUID = taxonomyBean.getdInstanceGUID();

    CategoryBean categoryBean = new CategoryBean();
    categoryBean.setdTaxonomyInstanceGUID(taxInstanceGUID);

    categoryBean.setdParentGUID(targetParentGUID);
    // In copy mode, validateCategoryParentGUID checks that the target exists and that depth and
    // total size, including the source subtree, stay within limits. It also reports a target
    // inside the source subtree, and caches targetParentCategoryBean, which is read below.
    this.validateCategoryParentGUID(categoryBean, taxonomyBean, true, sourceCategoryGUID);

    /*
     * update affected category positions based on the provided position for new parent node i.e
     * targetParent
     */
    TaxonomyUtils.setAndupdateAffectedCategoryPositions(this.m_workspace, m_binder, this,
        categoryBean, taxInstanceGUID, targetParentGUID);

    // Name and description are taken from the source row only after positions were adjusted. The
    // bean keeps the source GUID so the recursive copy can find the source's children.
    if (null != drset) {
      if (drset.first()) {
        categoryBean.setdCategoryGUID(sourceCategoryGUID);
        categoryBean.setdCategoryName(drset.getStringValueByName("dCategoryName"));
        categoryBean.setdDescription(drset.getStringValueByName("dDescription"));
      }
    }
    // The copy's name is made unique among the target parent's existing children, starting from
    // the source name.
    Set<String> targetCategoryChildrenSet = TaxonomyUtils.getChildCategoryNames(this.m_workspace,
        taxInstanceGUID, targetParentGUID);
    // Generate a new unique category name
    String resolvedCategoryName = TaxonomyUtils.generateUniqueCategoryName(targetCategoryChildrenSet,
        categoryBean.getdCategoryName());
    categoryBean.setdCategoryName(resolvedCategoryName);

    //copy category tree from source category into targetParent node.
    String[] copiedCategoryGUID = new String[1];
    // The returned GUID is the root of the new copy and is published as dCategoryGUID in the
    // response binder.
    copiedCategoryGUID[0] = copyCategorySubtreeToTarget(categoryBean, targetParentGUID);
    m_binder.putLocal("dCategoryGUID", copiedCategoryGUID[0]);

    CategoryBean parentCategoryBean = (CategoryBean) this.getCachedObject("targetParentCategoryBean");
    CategoryBean category = TaxonomyUtils.computeCategoryNameAndGUIDPaths(this, this.m_workspace,
        copiedCategoryGUID[0], taxInstanceGUID, parentCategoryBean);

    // Name and GUID paths are computed for the new root first, then for every descendant into
    // childPathsMap. The map is keyed by child GUID, with the name path at index 0 and the GUID
    // path at index 1, as computeAndUpdateApiNameForSubtree reads them.
    Map<String, String[]> childPathsMap = new HashMap<String, String[]>();
    TaxonomyUtils.computeNameAndGUIDPathsForChildCategories(this.m_workspace, this,
        copiedCategoryGUID[0], taxInstanceGUID, category.getdPath(), category.getdGUIDPath(),
        childPathsMap);

    // API names were blanked during the copy, so this pass generates fresh unique ones top-down.
    // If copiedCategoryBean or the parent bean is missing from the cache, the recursion returns at
    // once.
    CategoryBean copiedCategory = (CategoryBean) this.getCachedObject("copiedCategoryBean");
    computeAndUpdateApiNameForSubtree(taxonomyBean, copiedCategory, parentCategoryBean,
        category.getdPath(), category.getdGUIDPath(), childPathsMap);

  }

  /**
   * Returns one category under Categories. With includeChildren true it also returns a page of
   * direct children under ChildCategories and the child count in childCategoriesCount.
   */
  @IdcServiceAction
  public void readCategory() throws ServiceException, DataException {
    String categoryGUID = m_binder.getLocal("dCategoryGUID");
    String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    ResultSet categoryRset = TaxonomyUtils.fetchTaxonomyCategoryByGUIDAndTaxonomyGUID(this,
        this.m_workspace, null, categoryGUID, taxonomyGUID);
    DataResultSet updatedCategoryRS = new DataResultSet();
    updatedCategoryRS.copy(categoryRset);
    // dChildren is dropped only from the returned copy; categoryRset keeps it, and the child count
    // is read from it below.
    updatedCategoryRS.removeFields(new String[] {"dChildren"});
    m_binder.addResultSet("Categories", updatedCategoryRS);

    boolean includeChildren =
        DataBinderUtils.getBoolean(m_binder, "includeChildren", false);
    // Pagination properties are validated only when children are requested, with the same defaults
    // of startRow 0 and count 20.
    if (includeChildren) {
      TaxonomyUtils.validatePaginationProperties(m_binder, this);
      DataResultSet childCategoriesRset = TaxonomyUtils.getChildCategoriesFromParentGUID(this.m_workspace,
          taxonomyGUID, categoryGUID);
      int startRow = DataBinderUtils.getInteger(m_binder, "startRow", TaxonomyConstants.DEFAULT_START_ROW);
      int count = DataBinderUtils.getInteger(m_binder, "count", TaxonomyConstants.DEFAULT_COUNT);
      DataResultSet drsetInRange =
          TaxonomyUtils.paginateResultSet(m_binder, childCategoriesRset, startRow, count);
      m_binder.addResultSet("ChildCategories", drsetInRange);
      // add the children count in response
      m_binder.putLocal("childCategoriesCount",
          String.valueOf(categoryRset.getStringValueByName("dChildren")));
    }
  }

  /**
   * Applies a partial update to a category whose stored row is in the Categories result set.
   * Omitted fields fall back to stored values, and each has* flag records what really changed. The
   * Ucategories update runs only when at least one flag is set.
   */
  @IdcServiceAction
  public void updateCategoryProps() throws DataException, ServiceException {

    DataResultSet drset = (DataResultSet) m_binder.getResultSet("Categories");
    if (drset != null) {
      if (drset.first()) {
        TaxonomyBean taxonomyBean = TaxonomyUtils.getTaxonomyBean(this, this.m_workspace,
            m_binder.getLocal("dTaxonomyGUID"));

        CategoryBean categoryBean = new CategoryBean();

        categoryBean.setdCategoryGUID(m_binder.getLocal("dCategoryGUID"));
        categoryBean.setdCategoryName(m_binder.getLocal("dCategoryName"));
        categoryBean.setdDescription(m_binder.getLocal("dDescription"));
        categoryBean.setdParentGUID(m_binder.getLocal("dParentGUID"));
        categoryBean.setdAPIName(m_binder.getLocal("dAPIName"));

        // A sent position is validated at once; a non-numeric value throws NumberFormatException
        // from parseInt.
        if (null != m_binder.getLocal("dPosition")) {
          categoryBean.setdPosition(Integer.parseInt(m_binder.getLocal("dPosition")));
          validatePosition(categoryBean.getdPosition());
        }
        categoryBean.setdTaxonomyInstanceGUID(taxonomyBean.getdInstanceGUID());

        final String currentCategoryName = drset.getStringValueByName("dCategoryName");
        final String currentCategoryDesc = drset.getStringValueByName("dDescription");
        final String currentCategoryParentGUID = drset.getStringValueByName("dParentGUID");
        final String currentCategoryAPIName = drset.getStringValueByName("dAPIName");
        final int currentCategoryPosition =
            Integer.parseInt(drset.getStringValueByName("dPosition"));

        // validateCategoryName returns false when the name is absent or unchanged, after copying
        // the stored name into the bean. Uniqueness is checked under the requested parent, or
        // under the current parent when none was sent.
        boolean hasNameUpdate = this.validateCategoryName(false, categoryBean,
            currentCategoryName, currentCategoryParentGUID);
        this.validateCategoryDescription(false, categoryBean, currentCategoryDesc);
        // A missing description was already replaced with the stored text, so only a description
        // that differs from the stored one counts as a change.
        boolean hasCategoryDescUpdate = (categoryBean.getdDescription() != null)
            && !currentCategoryDesc.equals(categoryBean.getdDescription());
        // In move mode this validates a sent parent and caches it as targetParentCategoryBean.
        // When dParentGUID was not sent, nothing is checked or cached.
        this.validateCategoryParentGUID(categoryBean, taxonomyBean, false, null);

        // Returns false when dAPIName was not sent, keeping the stored name, or when the adjusted
        // name equals the stored one.
        boolean hasApiNameUpdate =
            this.validateCategoryAPIName(categoryBean, taxonomyBean, currentCategoryAPIName);
        String parentGUID = categoryBean.getdParentGUID();
        // parentGUIDExists tells whether the request named a parent at all, even the current one;
        // only then does the position logic below run. hasParentCategoryUpdate is true only for a
        // different parent.
        boolean parentGUIDExists = true;
        boolean hasParentCategoryUpdate =
            (parentGUID != null) && !currentCategoryParentGUID.equals(parentGUID);
        // parent not passed in this update call
        if (parentGUID == null) {
          parentGUID = currentCategoryParentGUID;
          categoryBean.setdParentGUID(parentGUID);
          parentGUIDExists = false;
        }
        boolean hasPositionUpdate = false;
        if (categoryBean.getdPosition() != null
            && categoryBean.getdPosition().intValue() != currentCategoryPosition) {
          hasPositionUpdate = true;
        }

        // A category with categorized items may still be renamed or re-described, but any change
        // of position or parent is reported with code -96.
        if (TaxonomyUtils.checkIfItemsCategorizedToCategory(this.m_workspace,
            categoryBean.getdCategoryGUID(), categoryBean.getdTaxonomyInstanceGUID())) {
              if ((hasPositionUpdate || hasParentCategoryUpdate)) {
                String msg = LocaleUtils.encodeMessage("csTxyItemsCategorizedToCategory", null, null);
                createServiceExceptionEx(null, msg, -96);
              }
        }

        // sourceChildCount is one past the highest position under the current parent, e.g. 3 when
        // children sit at 0 to 2. When no position was sent, targetPosition falls back to 0 for a new
        // parent and to the current position otherwise.
        int sourceChildCount = 1 + TaxonomyUtils.getChildCategoryMaxPosition(this,
            this.m_workspace, taxonomyBean.getdInstanceGUID(), currentCategoryParentGUID);
        int targetPosition = categoryBean.getdPosition() == null
            ? (hasParentCategoryUpdate ? 0 : currentCategoryPosition)
            : categoryBean.getdPosition().intValue();

        // Cached by validateCategoryParentGUID when a parent was sent; it is passed to
        // computeAndUpdateCategoryPaths below.
        CategoryBean parentCategoryBean = (CategoryBean) this.getCachedObject("targetParentCategoryBean");

        // update parentChildrenCount when either parent GUID/position updated
        if (parentGUIDExists) {
          // Dummy update to obtain row lock
          TaxonomyUtils.dummyUpdateOnCategory(this.m_workspace, currentCategoryParentGUID,
              taxonomyBean.getdInstanceGUID());
          // The current parent is locked first and the new parent second, when it differs, before
          // any positions change.
          if (!parentGUID.equals(currentCategoryParentGUID)) {
            // Dummy update to obtain row lock
            TaxonomyUtils.dummyUpdateOnCategory(this.m_workspace, parentGUID,
                taxonomyBean.getdInstanceGUID());
          }
          // update position only update need to shift all affected nodes
          if (!hasParentCategoryUpdate) {
            // Within the same parent, a different target position hands the old position, the new
            // position and sourceChildCount to updateCategoriesForMoveWithinCurrentParent. An
            // equal position simply pins the bean to its stored position.
            if (currentCategoryPosition != targetPosition) {
              TaxonomyUtils.updateCategoriesForMoveWithinCurrentParent(this, this.m_workspace,
                  parentGUID, taxonomyBean.getdInstanceGUID(), sourceChildCount, currentCategoryPosition,
                  targetPosition, categoryBean);
            } else {
              categoryBean.setdPosition(currentCategoryPosition);
            }

          } else {
            // need to move position to other parent
            TaxonomyUtils.updateCategoriesForMoveToDifferentParent(this, this.m_workspace,
                currentCategoryParentGUID, parentGUID, taxonomyBean.getdInstanceGUID(),
                sourceChildCount, currentCategoryPosition, targetPosition, categoryBean);
          }
        }
        // position not provided or target position may be same as current in case of parentGUID update
        if (categoryBean.getdPosition() == null) {
          // The bean must carry a position before updateCategory writes it, so an absent one
          // becomes the stored position.
          categoryBean.setdPosition(currentCategoryPosition);
        }
        // Update only if name, description, position , parent GUID or API name is updated
        if (hasNameUpdate || hasCategoryDescUpdate || hasPositionUpdate || hasParentCategoryUpdate
            || hasApiNameUpdate) {

          // updateCategory writes every field from the bean, which is why each validator above
          // filled in stored values for omitted fields.
          this.updateCategory(categoryBean);
          // Only a name, parent or API name change alters paths; a description or position change
          // leaves them as they are. The category's own paths are recomputed first and then passed
          // down, so each descendant's paths are rebuilt from them.
          if (hasNameUpdate || hasParentCategoryUpdate || hasApiNameUpdate) {
            // update paths for updated category and its children categories
            CategoryBean category = TaxonomyUtils.computeAndUpdateCategoryPaths(this,
                this.m_workspace, categoryBean.getdCategoryGUID(),
                categoryBean.getdTaxonomyInstanceGUID(), parentCategoryBean);

            TaxonomyUtils.updatePathsForChildCategories(this.m_workspace, this,
                categoryBean.getdCategoryGUID(), categoryBean.getdTaxonomyInstanceGUID(),
                category.getdPath(), category.getdGUIDPath(), category.getdAPINamePath());

          }
        }
      }

    }

  }

  /**
   * Deletes a category together with its subtree and closes the gap among its siblings. The
   * category is loaded into a fresh bean by its GUID and taxonomy GUID, and a category with
   * categorized items is reported with code -96.
   */
  @IdcServiceAction
  public void deleteCategory() throws ServiceException {

    final String categoryGUID = m_binder.getLocal("dCategoryGUID");
    final String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");

    CategoryBean categoryBean;
    try {
      categoryBean = new CategoryBean();
      TaxonomyUtils.fetchTaxonomyCategoryByGUIDAndTaxonomyGUID(this, this.m_workspace,
          categoryBean, categoryGUID, taxonomyGUID);
      // check if items categorized to category
      if (TaxonomyUtils.checkIfItemsCategorizedToCategory(this.m_workspace, categoryGUID,
          categoryBean.getdTaxonomyInstanceGUID())) {
        String msg = LocaleUtils.encodeMessage("csTxyItemsCategorizedToCategory", null, null);
        createServiceExceptionEx(null, msg, -96);
      }
      final String parentGUID = categoryBean.getdParentGUID();
      final String taxonomyInstanceGUID = categoryBean.getdTaxonomyInstanceGUID();
      final int sourcePosition = categoryBean.getdPosition();
      // update children count for the parent
      TaxonomyUtils.updateParentCategoryChildrenCount(m_workspace, parentGUID,
          taxonomyInstanceGUID, false);
      // A separate binder carries only the keys DcategoryTree uses. Zero affected rows means
      // nothing was deleted and becomes a DataException.
      DataBinder binder = new DataBinder();
      binder.putLocal("dCategoryGUID", categoryGUID);
      binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
      long affectedRows = this.m_workspace.execute("DcategoryTree", binder);
      if (affectedRows == 0L) {
        String msg =
            LocaleUtils.encodeMessage("csTxyUnableToDeleteCategory", null, categoryGUID);
        throw new DataException(msg);
      } else {
        Report.debug("taxonomies", "Category tree deleted for taxonomyInstanceGUID: "
            + taxonomyInstanceGUID + ", categoryGUID: " + categoryGUID, null);
      }
      // Remaining siblings are renumbered after the delete. Example: deleting position 1 among
      // children at 0 to 3 leaves a maximum of 3, so targetPosition is 4 and the range 2 to 4 is
      // passed with the flag false.
      int targetPosition = 1 + TaxonomyUtils.getChildCategoryMaxPosition(this, this.m_workspace,
          taxonomyInstanceGUID, parentGUID);

      // Update positions of following categories after deleting a category
      TaxonomyUtils.updateAffectedCategoryPositionsRange(this, this.m_workspace, parentGUID,
          sourcePosition + 1, targetPosition, taxonomyInstanceGUID, false);

    }

    catch (Exception e) {
      // The same logging and wrapping rules apply as in createTaxonomyCategory, with the delete
      // message.
      Report.error("taxonomies", "csTxyUnableToDeleteCategory", e);
      if (e instanceof ServiceException) {
        throw (ServiceException) e;
      } else {
        createServiceExceptionEx(e, "csTxyUnableToDeleteCategory", -1);
      }

    }

  }

  /**
   * Lists the categories of one taxonomy with filtering, sorting and pagination built as SQL text.
   * Index 0 of the built list is the data query and index 1 the count query.
   */
  @IdcServiceAction
  public void getCategories() throws ServiceException, DataException {
    TaxonomyBean taxonomyBean = TaxonomyUtils.getTaxonomyBean(this, this.m_workspace,
        m_binder.getLocal("dTaxonomyGUID"));
    TaxonomyUtils.validateSortingProperties(m_binder, this,
        TaxonomyConstants.SortableObjectType.CATEGORY);
    TaxonomyUtils.validatePaginationProperties(m_binder, this);

    try {
      List<String> queries =
          buildDynamicQueriesForFilteringAndCount(taxonomyBean.getdInstanceGUID());
      fetchCategoriesListTotalCount(queries.get(1));
      ResultSet rset = this.m_workspace.createResultSetSQL(queries.get(0));
      int startRow = DataBinderUtils.getInteger(m_binder, "startRow", TaxonomyConstants.DEFAULT_START_ROW);
      int count = DataBinderUtils.getInteger(m_binder, "count", TaxonomyConstants.DEFAULT_COUNT);
      // Pagination runs on the full query result. dChildren is then removed from the page copy,
      // matching what readCategory returns.
      DataResultSet drsetInRange = TaxonomyUtils.paginateResultSet(m_binder, rset, startRow, count);
      
      DataResultSet updatedCategoryRS = new DataResultSet();
      updatedCategoryRS.copy(drsetInRange);
      updatedCategoryRS.removeFields(new String[] {"dChildren"}); 
      
      m_binder.addResultSet("Categories", updatedCategoryRS);
    } catch (DataException e) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToListCategories", null);
      createServiceExceptionEx(e, msg, -25);
    }

  }

  /**
   * The bean is not used here; the call only performs the same taxonomy lookup used elsewhere
   * before listing.
   */
  @IdcServiceAction
  public void getMappedSecurityGroups() throws DataException, ServiceException {
    TaxonomyUtils.getTaxonomyBean(this, this.m_workspace,
        m_binder.getLocal("dTaxonomyGUID"));
    TaxonomyUtils.validateSortingProperties(m_binder, this,
        TaxonomyConstants.SortableObjectType.MAPPED_SECURITY_GROUP);
    TaxonomyUtils.validatePaginationProperties(m_binder, this);
    try {
      // The count is stored in totalResults first, then the sorted page is returned under
      // SecurityGroups.
      fetchMappedSecurityGroupListTotalCount();
      ResultSet rset =
          this.m_workspace.createResultSet("QtaxonomyMappedSecurityGroupsSorted", m_binder);
      int startRow = DataBinderUtils.getInteger(m_binder, "startRow", TaxonomyConstants.DEFAULT_START_ROW);
      int count = DataBinderUtils.getInteger(m_binder, "count", TaxonomyConstants.DEFAULT_COUNT);
      DataResultSet drsetInRange = TaxonomyUtils.paginateResultSet(m_binder, rset, startRow, count);
      m_binder.addResultSet("SecurityGroups", drsetInRange);
    } catch (DataException e) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToListMappedSecurityGroups", null);
      createServiceExceptionEx(e, msg, -25);
    }

  }

  /**
   * Lists taxonomies associated with a security group, using the taxonomy sort rules. No per-user
   * filtering is applied here, so totalResults is the raw count.
   */
  @IdcServiceAction
  public void getAssociatedTaxonomies() throws DataException, ServiceException {

    TaxonomyUtils.validateSortingProperties(m_binder, this,
        TaxonomyConstants.SortableObjectType.TAXONOMY);
    TaxonomyUtils.validatePaginationProperties(m_binder, this);
    try {
      fetchAssociatedTaxonomyListTotalCount();
      ResultSet rset =
          this.m_workspace.createResultSet("QsecurityGroupAssociatedTaxonomiesSorted", m_binder);
      int startRow = DataBinderUtils.getInteger(m_binder, "startRow", TaxonomyConstants.DEFAULT_START_ROW);
      int count = DataBinderUtils.getInteger(m_binder, "count", TaxonomyConstants.DEFAULT_COUNT);
      DataResultSet drsetInRange = TaxonomyUtils.paginateResultSet(m_binder, rset, startRow, count);
      m_binder.addResultSet("Taxonomies", drsetInRange);
    } catch (DataException e) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToListAssociatedTaxonomies", null);
      createServiceExceptionEx(e, msg, -25);
    }

  }

  /**
   * Filters taxonomies based on user privileges. Checks each taxonomy against the user's privileges
   * and removes taxonomies that the user doesn't have access to.
   * 
   * @param userData the user data containing privileges
   * @param drset the result set of taxonomies to filter
   * @return filtered DataResultSet containing only accessible taxonomies
   * @throws DataException if there's an error accessing data
   */
  private DataResultSet filterTaxonomies(UserData userData, DataResultSet drset)
      throws DataException {

    // Column indexes are resolved once, before any row is checked.
    int taxonomyGUIDIndex = ResultSetUtils.getIndexMustExist(drset, "dTaxonomyGUID");
    int taxonomySecurityGroupIndex =
        ResultSetUtils.getIndexMustExist(drset, "dTaxonomySecurityGroup");
    int taxonomyAccountIndex =
        ResultSetUtils.getIndexMustExist(drset, "dTaxonomyAccount");

    // UseAccounts is read once per call, so every row is judged with the same setting.
    boolean useAccounts = SharedObjects.getEnvValueAsBoolean("UseAccounts", false);

    // A one-element array lets the anonymous filter increment the count, because captured locals
    // must be effectively final.
    final int[] filteredCountHolder = {0};

    ResultSetFilter filter = new ResultSetFilter() {
      @Override
      public int checkRow(String val, int curNumRows, Vector row) {
        // 1 keeps the row, 0 drops it
        int result = 1;
        // security group
        String taxonomySecurityGroup = (String) (row.elementAt(taxonomySecurityGroupIndex));
        String taxonomyAccount = (String) (row.elementAt(taxonomyAccountIndex));
        String taxonomyGUID = (String) (row.elementAt(taxonomyGUIDIndex));
        try {
          // An empty security group skips the group check. A non-empty group must grant read,
          // meaning the string from makePrivilegeStr must contain R.
          if (taxonomySecurityGroup != null && !taxonomySecurityGroup.isEmpty()) {
            int groupPrivilege =
                SecurityUtils.determineGroupPrivilege(userData, taxonomySecurityGroup);
            String groupPrivilegeStr = SecurityAccessListUtils.makePrivilegeStr(groupPrivilege);
            if (!groupPrivilegeStr.contains("R")) {
              result = 0;
            }
          }

          // account
          if (result == 1) {
            // The account is checked only when accounts are enabled and the account is non-empty,
            // asking isAccountAccessible for privilege 1.
            if (useAccounts) {
              if (taxonomyAccount != null && !taxonomyAccount.isEmpty()) {
                // Check if user has read privilege on the account
                if (!SecurityUtils.isAccountAccessible(userData, taxonomyAccount, 1)) {
                  result = 0;
                }
              }
            }
          }

          /*
           * check read permission through the taxonomy's security group mappings
           */
          if (result == 0) {
            // A row denied by group or account is still kept when
            // checkUserReadPermissionViaTaxonomyMappings grants read through the taxonomy's
            // mappings.
            if (TaxonomyUtils.checkUserReadPermissionViaTaxonomyMappings(
                TaxonomiesService.this.m_workspace, userData, taxonomyGUID)) {
              result = 1;
            }
          }

          // Only kept rows are counted, so totalResults reflects what this user can see before
          // pagination.
          if (result == 1) {
            filteredCountHolder[0]++;
          }
        } catch (DataException | ServiceException e) {
          // A failed lookup for one row drops that row instead of failing the whole listing.
          Report.error("taxonomies", "Error while filtering taxonomies by user privilege", e);
          // do not add such taxonomies
          result = 0;
        }
        return result;
      }
    };

    DataResultSet filteredSet = new DataResultSet();
    filteredSet.copyFiltered(drset, null, filter);
    // Overwrites the unfiltered count that fetchTaxonomiesListTotalCount stored earlier.
    m_binder.putLocal("totalResults", String.valueOf(filteredCountHolder[0]));
    return filteredSet;
  }

  /**
   * Validates user privilege for taxonomy operations. This method checks if the user has the
   * required privilege on the security groups and accounts associated with the taxonomy.
   *
   * <p>
   * Users with the 'admin' role bypass the check.
   *
   * @param expectedPrivilegeStr the expected privilege level (R, W, D, etc.)
   * @throws DataException if there's an error accessing data
   * @throws ServiceException if validation fails
   */
  private void validateUserPrivilege(String expectedPrivilegeStr)
      throws DataException, ServiceException {
    UserData userData = this.getUserData();
    if (SecurityUtils.isUserOfRole(userData, "admin")) {
      return;
    }
    // Read requests have early exits. For the security-group taxonomy listing service, read on the
    // given dSecurityGroup is enough, and lacking it is reported with code -20. When
    // dSecurityGroup is empty, the general checks below still run.
    if (("R").equals(expectedPrivilegeStr)) {
      if (("TXY_GET_SECURITY_GROUP_TAXONOMIES").equals(this.getServiceData().m_name)) {
        // check if user has read privilege on security group present in the binder
        String dSecurityGroup = m_binder.getLocal("dSecurityGroup");
        if (null != dSecurityGroup && !dSecurityGroup.isEmpty()) {
          int groupPrivilege = SecurityUtils.determineGroupPrivilege(userData, dSecurityGroup);
          String groupPrivilegeStr = SecurityAccessListUtils.makePrivilegeStr(groupPrivilege);
          if (groupPrivilegeStr.contains("R")) {
            return;
          } else {
            String msg = LocaleUtils.encodeMessage(
                "csTxyInsufficientPrivilegeOnSecurityGroup", null, dSecurityGroup);
            createServiceExceptionEx(null, msg, -20);
          }
        }
      } else {
        /*
         * check read permission through the taxonomy's security group mappings
         */
        final String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
        // For other read requests, read granted through the taxonomy's mappings ends the check;
        // otherwise the general checks below apply with R.
        if (null != taxonomyGUID && !taxonomyGUID.isEmpty()) {
          if (TaxonomyUtils.checkUserReadPermissionViaTaxonomyMappings(this.m_workspace, userData,
              taxonomyGUID)) {
            return;
          }
        }
      }
    }

    // get the security group from result set of existing taxonomy
    String currentSecurityGroup = getTaxonomySecurityGroup();

    // Validate privilege on current security group if it exists.
    if (currentSecurityGroup != null && !currentSecurityGroup.isEmpty()) {
      // The stored group is checked with isOnTaxonomy true, which selects the taxonomy-specific
      // message.
      validatePrivilegeOnSecurityGroup(userData, currentSecurityGroup,
          true, expectedPrivilegeStr);
    }

    // Also, validate privilege on new security group if it is present in binder and different from
    // current
    String newSecurityGroup = m_binder.getLocal("dTaxonomySecurityGroup");
    // A new dTaxonomySecurityGroup is checked only when it differs from the stored one, so an
    // unchanged group is not checked twice.
    if (newSecurityGroup != null && !newSecurityGroup.isEmpty()
        && !newSecurityGroup.equals(currentSecurityGroup)) {
      validatePrivilegeOnSecurityGroup(userData, newSecurityGroup, false, expectedPrivilegeStr);
    }

    // Validate privilege on security group present in binder for mapping if different from current
    // security group
    final String securityGroupMapped = m_binder.getLocal("dSecurityGroup");
    // dSecurityGroup is the group named by a mapping request. It is checked the same way unless it
    // equals the taxonomy's own group.
    if (securityGroupMapped != null && !securityGroupMapped.isEmpty()
        && !securityGroupMapped.equals(currentSecurityGroup)) {
      validatePrivilegeOnSecurityGroup(userData, securityGroupMapped, false, expectedPrivilegeStr);
    }

    // Check account privileges if accounts are enabled
    if (SharedObjects.getEnvValueAsBoolean("UseAccounts", false)) {
      // Account checks use the numeric form of the same privilege string, matched bit by bit in
      // validatePrivilegeOnAccount.
      int expectedPrivilege = SecurityAccessListUtils.parsePrivilegeRights(expectedPrivilegeStr);
      // Get current taxonomy account
      String currentAccount = getTaxonomyAccount();

      // Validate privilege on current account if it exists
      if (currentAccount != null && !currentAccount.isEmpty()) {
        validatePrivilegeOnAccount(userData, currentAccount, true, expectedPrivilege);
      }

      // Validate privilege on new account if it's different from current
      String newAccount = m_binder.getLocal("dTaxonomyAccount");
      if (newAccount != null && !newAccount.isEmpty() && !newAccount.equals(currentAccount)) {
        validatePrivilegeOnAccount(userData, newAccount, false, expectedPrivilege);
      }
    }
  }

  /**
   * Gets the current taxonomy security group. First checks the result set, then falls back to the
   * cached taxonomy bean.
   * 
   * @return the security group or null if not found
   * @throws DataException if there's an error accessing data
   * @throws ServiceException if there's an error
   */
  private String getTaxonomySecurityGroup() throws DataException, ServiceException {
    String securityGroup = null;
    // get the security group from result set of existing taxonomy
    DataResultSet drset = (DataResultSet) m_binder.getResultSet("Taxonomies");
    // When the Taxonomies result set has a row, its stored value wins; otherwise the value comes
    // from the cached or freshly loaded taxonomy bean.
    if (drset != null && drset.first()) {
      securityGroup = drset.getStringValueByName("dTaxonomySecurityGroup");
    } else {
      // fetch the existing security group stored in Taxonomies table using taxonomy bean
      TaxonomyBean taxonomyBean = getCachedTaxonomyBean();
      if (taxonomyBean != null) {
        securityGroup = taxonomyBean.getdTaxonomySecurityGroup();
      }
    }
    return securityGroup;
  }

  /**
   * Gets the current taxonomy account. First checks the result set, then falls back to the cached
   * taxonomy bean.
   *
   * @return the account or null if not found
   * @throws DataException if there's an error accessing data
   * @throws ServiceException if there's an error
   */
  private String getTaxonomyAccount() throws DataException, ServiceException {
    String account = null;
    final DataResultSet drset = (DataResultSet) m_binder.getResultSet("Taxonomies");
    // Uses the same source order as getTaxonomySecurityGroup: the Taxonomies row first, then the
    // taxonomy bean.
    if (drset != null && drset.first()) {
      account = drset.getStringValueByName("dTaxonomyAccount");
    } else {
      TaxonomyBean taxonomyBean = getCachedTaxonomyBean();
      if (taxonomyBean != null) {
        account = taxonomyBean.getdTaxonomyAccount();
      }
    }
    return account;
  }

  /**
   * Gets cached taxonomy bean or fetches it from the database.
   * 
   * @return the taxonomy bean or null if not found
   * @throws DataException if there's an error accessing data
   * @throws ServiceException if there's an error
   */
  private TaxonomyBean getCachedTaxonomyBean() throws DataException, ServiceException {
    // The bean is shared under the taxonomyBean key with validateTaxonomyCategory and
    // validateTaxonomyGUIDAndSecurityGroup. A missing or empty dTaxonomyGUID returns null and
    // caches nothing.
    TaxonomyBean taxonomyBean = (TaxonomyBean) getCachedObject("taxonomyBean");
    if (taxonomyBean == null) {
      final String taxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
      if (taxonomyGUID != null && !taxonomyGUID.isEmpty()) {
        taxonomyBean = TaxonomyUtils.getTaxonomyBean(this, this.m_workspace, taxonomyGUID);
        setCachedObject("taxonomyBean", taxonomyBean);
      }
    }
    return taxonomyBean;
  }

  /**
   * Validates user privilege on a security group.
   * 
   * @param userData the user data
   * @param securityGroup the security group to check
   * @param isOnTaxonomy whether this is a taxonomy security group (for error message)
   * @param expectedPrivilegeStr the expected privilege
   * @throws DataException if there's an error accessing data
   * @throws ServiceException if validation fails
   */
  // #off
  private void validatePrivilegeOnSecurityGroup(UserData userData, String securityGroup,
      boolean isOnTaxonomy, String expectedPrivilegeStr) throws DataException, ServiceException { // #on
    int groupPrivilege = SecurityUtils.determineGroupPrivilege(userData, securityGroup);
    String groupPrivilegeStr = SecurityAccessListUtils.makePrivilegeStr(groupPrivilege);
    // The expected string is matched as a substring of makePrivilegeStr's result, so its letters
    // must appear in that order: RW passes against RWD.
    if (!groupPrivilegeStr.contains(expectedPrivilegeStr)) {
      // #off
      final String msgKey = isOnTaxonomy ? "csTxyInsufficientPrivilegeOnTaxonomySecurityGroup"
          : "csTxyInsufficientPrivilegeOnSecurityGroup"; // #on
      String msg = LocaleUtils.encodeMessage(msgKey, null, securityGroup);
      createServiceExceptionEx(null, msg, -20);
    }
  }

  /**
   * Validates user privilege on an account.
   * 
   * @param userData the user data
   * @param account the account to check
   * @param isOnTaxonomy whether this is a taxonomy account (for error message)
   * @param expectedPrivilege the expected privilege as integer
   * @throws ServiceException if validation fails
   */
  // #off
  private void validatePrivilegeOnAccount(UserData userData, String account,
      boolean isOnTaxonomy, int expectedPrivilege) throws ServiceException { // #on
    int privilege = SecurityUtils.determineBestAccountPrivilege(userData, account);
    // Every bit of expectedPrivilege must be held. With expected 3 and held 1, 1 & 3 = 1 is below
    // 3 and is reported; held 7 gives 3 and passes.
    if ((privilege & expectedPrivilege) < expectedPrivilege) {
      // #off
      final String msgKey = isOnTaxonomy ? "csTxyInsufficientPrivilegeOnTaxonomyAccount"
          : "csTxyInsufficientPrivilegeOnAccount"; // #on
      String msg = LocaleUtils.encodeMessage(msgKey, null, account);
      createServiceExceptionEx(null, msg, -20);
    }
  }

  /**
   * Shared by the add and remove mapping checks. It requires dTaxonomyGUID, loads and caches the
   * taxonomy bean, then requires dSecurityGroup and checks it against the securityGroups option
   * list, reporting code -96 on failure.
   */
  private void validateTaxonomyGUIDAndSecurityGroup() throws DataException, ServiceException {
    String dTaxonomyGUID = m_binder.getLocal("dTaxonomyGUID");
    if (dTaxonomyGUID == null || dTaxonomyGUID.isEmpty()) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dTaxonomyGUID");
      createServiceExceptionEx(null, msg, -97);
    }
    // check if valid taxonomy
    TaxonomyBean taxonomyBean =
        TaxonomyUtils.getTaxonomyBean(this, this.m_workspace, dTaxonomyGUID);
    setCachedObject("taxonomyBean", taxonomyBean);
    String dSecurityGroup = m_binder.getLocal("dSecurityGroup");
    if (dSecurityGroup == null || dSecurityGroup.isEmpty()) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dSecurityGroup");
      createServiceExceptionEx(null, msg, -97);
    }
    String errMsg = LocaleUtils.encodeMessage("csTxyInvalidSecurityGroup", null);
    validateValueInOptionList(dSecurityGroup, "securityGroups", errMsg);
  }

  /**
   * Writes all editable category fields through Ucategories, keyed by category GUID and instance
   * GUID; zero affected rows becomes a DataException. String.valueOf on a null Integer yields the
   * text null, which is why updateCategoryProps always fills in a position first.
   */
  private void updateCategory(CategoryBean categoryBean) throws DataException {
    DataBinder binder = new DataBinder();
    binder.putLocal("dCategoryName", categoryBean.getdCategoryName());
    binder.putLocal("dDescription", categoryBean.getdDescription());
    binder.putLocal("dParentGUID", categoryBean.getdParentGUID());
    binder.putLocal("dAPIName", categoryBean.getdAPIName());
    binder.putLocal("dPosition", String.valueOf(categoryBean.getdPosition()));
    binder.putLocal("dCategoryGUID", categoryBean.getdCategoryGUID());
    binder.putLocal("dTaxonomyInstanceGUID", categoryBean.getdTaxonomyInstanceGUID());
    long affectedRows = this.m_workspace.execute("Ucategories", binder);
    if (affectedRows == 0) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategory", null,
          categoryBean.getdCategoryGUID());
      throw new DataException(msg);
    } else {
      Report.debug("taxonomies", "TaxonomyCategory row updated for categoryGUID: "
          + categoryBean.getdCategoryGUID() + ", with taxonomyInstanceGUID: "
          + categoryBean.getdTaxonomyInstanceGUID() + " and parent GUID: " + categoryBean.getdParentGUID(), null);
    }
  }

  private boolean validateCategoryAPIName(CategoryBean categoryBean, TaxonomyBean taxonomyBean,
      String currentCategoryAPIName) throws DataException, ServiceException {
    final String apiName = categoryBean.getdAPIName();

    // An empty string is an attempt to clear the API name and is reported. Null means the name was
    // not sent, so the stored name is copied into both the binder and the bean and false is
    // returned.
    if (apiName != null && apiName.isEmpty()) {
      String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveCategoryAPIName", null);
      createServiceExceptionEx(null, msg, -96);
    }
    // API name not passed in update calls
    if (apiName == null) {
      m_binder.putLocal("dAPIName", currentCategoryAPIName);
      categoryBean.setdAPIName(currentCategoryAPIName);
      return false;
    }

    return validateOrGenerateUniqueApiName(categoryBean, taxonomyBean, null, currentCategoryAPIName);
  }

  /**
   * Only negative positions are rejected here; 0 is allowed.
   */
  private void validatePosition(int position) throws ServiceException {
    // position must not be negative
    if (position < 0) {
      String msg = LocaleUtils.encodeMessage("csTxyInvalidCategoryPosition", null, "dPosition");
      createServiceExceptionEx(null, msg, -96);
    }
  }

  /**
   * Non-empty descriptions must fit both 2000 characters and 2000 UTF-8 bytes. Example: 1000
   * characters of a three-byte script pass the first check but take 3000 bytes and fail the
   * second. On update a missing description is replaced by the stored one, while an empty one is
   * kept.
   */
  private void validateCategoryDescription(boolean isCreate, CategoryBean categoryBean,
      String currentCategoryDesc) throws ServiceException {
    String description = categoryBean.getdDescription();
    if (!TaxonomyUtils.isNullOrEmpty(description)) {
      if (description.length() > TaxonomyConstants.CATEGORY_DESC_LENGTH_MAX) {
        String msg = LocaleUtils.encodeMessage("csTxyCategoryDescTooLong", null,
            Integer.toString(TaxonomyConstants.CATEGORY_DESC_LENGTH_MAX));
        createServiceExceptionEx(null, msg, -96);
      }
      if (description.getBytes(StandardCharsets.UTF_8).length > TaxonomyConstants.CATEGORY_DESC_LENGTH_MAX) {
        String msg = LocaleUtils.encodeMessage("csTxyCategoryDescExceedByteSizeLimit", null,
            Integer.toString(TaxonomyConstants.CATEGORY_DESC_LENGTH_MAX));
        createServiceExceptionEx(null, msg, -96);
      }
    }
    if (!isCreate && description == null) {
      m_binder.putLocal("dDescription", currentCategoryDesc);
      categoryBean.setdDescription(currentCategoryDesc);
    }
  }

  /**
   * Validates or generates a unique taxonomy category API name. If the category API name is
   * provided, it validates the provided API name. If not provided, it generates a unique API name
   * based on the category name and taxonomy abbreviation.
   *
   * @param categoryBean category bean being validated or created.
   * @param taxonomyBean taxonomy bean for which the category is being validated.
   * @param parentCategory parent category bean of the category being validated or null if category
   *        is being updated.
   * @param currentAPIName current API name of the category bean in case of update.
   * @return true if the API name was generated or changed, false if it stays the current one.
   */
  private boolean validateOrGenerateUniqueApiName(CategoryBean categoryBean,
      TaxonomyBean taxonomyBean, CategoryBean parentCategory, String currentAPIName)
      throws ServiceException, DataException {
    String adjustedApiName;
    String apiName = null;
    // API name not provided in the request, generate it
    if (TaxonomyUtils.isNullOrEmpty(categoryBean.getdAPIName())) {

      // Generating a name needs both the taxonomy abbreviation and the category name.
      if (TaxonomyUtils.isNullOrEmpty(taxonomyBean.getdAbbreviation())) {
        String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchAbbrForAPIName", null,
            "dAbbreviation");
        createServiceExceptionEx(null, msg, -1);
      }
      if (TaxonomyUtils.isNullOrEmpty(categoryBean.getdCategoryName())) {
        String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchCategoryNameForAPIName", null,
            "dCategoryName");
        createServiceExceptionEx(null, msg, -1);
      }
      // Try to generate unique apiName
      String generatedApiName = TaxonomyUtils.generateUniqueApiNameNumericSuffix(this,
          this.m_workspace, taxonomyBean, null, categoryBean, parentCategory);
      // A null result means the generator found no unique candidate.
      if (null == generatedApiName) {
        String msg = LocaleUtils.encodeMessage("csTxyUnableToGenerateUniqueAPIName", null, null);
        createServiceExceptionEx(null, msg, -1);
      }
      // The generated name is lowercased and must fit in 64 characters; a longer one is reported,
      // not truncated.
      apiName = generatedApiName.toLowerCase();
      if (apiName.length() > TaxonomyConstants.APINAME_FIELD_LENGTH_LIMIT) {
        String msg = LocaleUtils.encodeMessage("csTxyUnableToGenerateAPINameDueToLength", null, null);
        createServiceExceptionEx(null, msg, -96);
      }
    }
    // API name provided in category create/update request
    else {
      // A supplied name is trimmed, adjusted with the taxonomy abbreviation by adjustApiName, and
      // then checked for format.
      adjustedApiName = categoryBean.getdAPIName().trim();
      adjustedApiName = TaxonomyUtils.adjustApiName(taxonomyBean.getdAbbreviation(),
          adjustedApiName);

      TaxonomyUtils.validateApiName(adjustedApiName, this);
      // API name same as current API name, no need to validate uniqueness. No further processing
      // needed.
      if (null != currentAPIName && adjustedApiName.equals(currentAPIName)) {
        // The comparison with the stored name happens before lowercasing, so only an exact match
        // skips the uniqueness query and returns false.
        apiName = adjustedApiName;
        categoryBean.setdAPIName(apiName);
        return false;
      }
      // A changed name must be unique, and it is stored in lowercase.
      TaxonomyUtils.validateApiNameUniqueness(this.m_workspace, adjustedApiName, this);
      apiName = adjustedApiName.toLowerCase();
    }
    categoryBean.setdAPIName(apiName);
    return true;
  }

  /**
   * Reads the first column of the count query's current row; an unparsable value becomes 0. The
   * result is stored as totalResults.
   */
  private void fetchTaxonomiesListTotalCount() throws DataException {
    String countQuery = "QtaxonomiesByCount";
    ResultSet countRset = this.m_workspace.createResultSet(countQuery, m_binder);
    int totalCount = NumberUtils.parseInteger(countRset.getStringValue(0), 0);
    m_binder.putLocal("totalResults", String.valueOf(totalCount));
  }

  /**
   * Runs the count SQL from buildDynamicQueriesForFilteringAndCount, which shares the data query's
   * WHERE clause, so the total matches the filtered rows.
   */
  private void fetchCategoriesListTotalCount(String countQuery) throws DataException {
    ResultSet countRset = this.m_workspace.createResultSetSQL(countQuery);
    int totalCount = NumberUtils.parseInteger(countRset.getStringValue(0), 0);
    m_binder.putLocal("totalResults", String.valueOf(totalCount));

  }

  /**
   * Follows the same count pattern, using the mapped-security-group count query.
   */
  private void fetchMappedSecurityGroupListTotalCount() throws DataException {
    ResultSet countRset =
        this.m_workspace.createResultSet("QtaxonomyMappedSecurityGroupsCount", m_binder);
    int totalCount = NumberUtils.parseInteger(countRset.getStringValue(0), 0);
    m_binder.putLocal("totalResults", String.valueOf(totalCount));

  }

  /**
   * Follows the same count pattern, using the associated-taxonomy count query.
   */
  private void fetchAssociatedTaxonomyListTotalCount() throws DataException {
    ResultSet countRset =
        this.m_workspace.createResultSet("QsecurityGroupAssociatedTaxonomiesCount", m_binder);
    int totalCount = NumberUtils.parseInteger(countRset.getStringValue(0), 0);
    m_binder.putLocal("totalResults", String.valueOf(totalCount));

  }

  /**
   * The name is required on create. Any non-empty name must contain a match for namePattern, since
   * find is used. On update, a missing or unchanged name restores the stored one and an empty name
   * is reported.
   */
  private void validateTaxonomyName(boolean isCreate, final String currentTaxonomyName)
      throws ServiceException {
    String name = m_binder.getLocal("dTaxonomyName");
    if (isCreate && (null == name || name.isEmpty())) {
      String msg =
          LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, "dTaxonomyName");
      createServiceExceptionEx(null, msg, -97);
    }

    if (null != name && !name.isEmpty()) {
      Matcher mtch = TaxonomyConstants.namePattern.matcher(name);
      if (!mtch.find()) {
        String msg = LocaleUtils.encodeMessage("csTxyInvalidCharactersInName", null, name);
        createServiceExceptionEx(null, msg, -96);
      }
    }
    if (!isCreate) {
      if (name == null || name.equals(currentTaxonomyName)) {
        m_binder.putLocal("dTaxonomyName", currentTaxonomyName);
        return;
      }
      if (name != null && name.isEmpty()) {
        String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveTaxonomyName", null);
        createServiceExceptionEx(null, msg, -96);
      }
    }
    // The 256-character limit applies in both modes; on update it is reached only for a new
    // non-empty name.
    if (name.length() > TaxonomyConstants.TAXONOMY_NAME_LENGTH_MAX) {
      String msg = LocaleUtils.encodeMessage("csTxyNameTooLong", null,
          Integer.toString(TaxonomyConstants.TAXONOMY_NAME_LENGTH_MAX));
      createServiceExceptionEx(null, msg, -96);
    }

  }

  /**
   * Used for moves with isCopy false and copies with isCopy true. An empty parent is reported as
   * an attempt to remove it, while a null parent skips all checks.
   */
  private void validateCategoryParentGUID(CategoryBean categoryBean, TaxonomyBean taxonomyBean,
      boolean isCopy, String sourceCategoryGUID) throws ServiceException, DataException {
    final String parentGUID = categoryBean.getdParentGUID();
    if (parentGUID != null && parentGUID.isEmpty()) {
      String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveParentCategoryGUID", null);
      createServiceExceptionEx(null, msg, -96);
    }
    if (!TaxonomyUtils.isNullOrEmpty(parentGUID)) {
      // The category GUID comes from the bean, or from the request when the bean has none, as in
      // copyCategory where the bean's GUID is not yet set.
      final String categoryGUID = TaxonomyUtils.isNullOrEmpty(categoryBean.getdCategoryGUID())
          ? m_binder.getLocal("dCategoryGUID") : categoryBean.getdCategoryGUID();
      if (parentGUID.equals(categoryGUID)) {
        String msg = LocaleUtils.encodeMessage("csTxyInvalidParentCategoryGUID", null);
        createServiceExceptionEx(null, msg, -96);
      }

      CategoryBean parentCategory = null;
      // A DataException from the lookup becomes a copy- or move-specific message with code -96.
      // The found parent is cached as targetParentCategoryBean for later path work.
      try {
        // check if parent category exists, fails if no such parent
        parentCategory = TaxonomyUtils.getTaxonomyCategory(this.m_workspace,
            categoryBean.getdParentGUID(), categoryBean.getdTaxonomyInstanceGUID(), this);
      } catch (DataException e) {
        String msg = "";
        if (isCopy) {
          msg = LocaleUtils.encodeMessage("csTxyUnableToCopyToDifferentParent", null,
              categoryBean.getdCategoryGUID(), categoryBean.getdParentGUID());
        } else {
          msg = LocaleUtils.encodeMessage("csTxyUnableToMoveToDifferentParent", null,
              categoryBean.getdCategoryGUID(), categoryBean.getdParentGUID());
        }
        createServiceExceptionEx(null, msg, -96);
      }

      this.setCachedObject("targetParentCategoryBean", parentCategory);

      // check if depth exceeds limit
      int parentDepth =
          TaxonomyUtils.getCategoryDepthInTree(this.m_workspace, taxonomyBean, parentGUID);
      int depthLimit = TaxonomyConstants.SERVER_CATEGORY_DEPTH_LIMIT;

      if (parentDepth >= depthLimit) {
        String msg = LocaleUtils.encodeMessage("csTxyParentCategoryAtMaxDepth", null, parentGUID,
            Integer.valueOf(depthLimit));
        createServiceExceptionEx(null, msg, -1);
      }

      // A copy must fit the limits as a whole. With 49900 categories and a 100-category subtree
      // the total reaches 50000 and is reported; with parent depth 30 and subtree depth 20 the sum
      // of 50 is reported.
      if (isCopy) {
        // check if category count exceeds limit
        int categoryCount =
            TaxonomyUtils.getCategoryCountForTaxonomy(this.m_workspace, taxonomyBean);
        int subtreeCount = TaxonomyUtils.getCategorySubtreeCount(this.m_workspace, sourceCategoryGUID,
            taxonomyBean.getdInstanceGUID());
        if (categoryCount + subtreeCount >= TaxonomyConstants.SERVER_CATEGORY_COUNT_LIMIT) {
          String msg = LocaleUtils.encodeMessage("csTxyCategoryCountExceedsLimit", null,
              Integer.valueOf(TaxonomyConstants.SERVER_CATEGORY_COUNT_LIMIT));
          createServiceExceptionEx(null, msg, -1);
        }
        // To check if depth of category being copied can exceed the limit
        int subtreeDepth = TaxonomyUtils.getCategoryDepthInTree(this.m_workspace, taxonomyBean,
            sourceCategoryGUID);
        if (parentDepth + subtreeDepth >= depthLimit) {
          String msg = LocaleUtils.encodeMessage("csTxyParentCategoryAtMaxDepth", null, parentGUID,
              Integer.valueOf(depthLimit));
          createServiceExceptionEx(null, msg, -1);
        }
      }
      
      // A parent whose GUID path contains the category's GUID lies inside the category's own
      // subtree, so placing the category there would form a cycle. The message differs for copy
      // and move.
      String parentCategoryGUIDPath = parentCategory.getdGUIDPath();
      if (parentCategoryGUIDPath != null && parentCategoryGUIDPath.contains(categoryGUID)) {
        String msg = "";
        if (isCopy) {
          msg = LocaleUtils.encodeMessage("csTxyCouldNotCopyCategoryUnderItself", null,
              parentGUID);
        } else {
          msg = LocaleUtils.encodeMessage("csTxyCouldNotMoveCategoryUnderItself", null,
              parentGUID);
        }
        createServiceExceptionEx(null, msg, -1);
      }

    }
  }

  /**
   * Applies the same 2000-character and 2000-byte UTF-8 limits as for categories, but an empty
   * description passes them. On update a missing description keeps the stored text.
   */
  private void validateTaxonomyDesc(boolean isCreate, final String currentTaxonomyDesc)
      throws ServiceException {
    String txyDesc = m_binder.getLocal("dDescription");

    if (txyDesc != null) {
      if (txyDesc.length() > TaxonomyConstants.TAXONOMY_DESC_LENGTH_MAX) {
        String msg = LocaleUtils.encodeMessage("csTxyDescTooLong", null,
            Integer.toString(TaxonomyConstants.TAXONOMY_DESC_LENGTH_MAX));
        createServiceExceptionEx(null, msg, -96);
      }
      if (txyDesc.getBytes(StandardCharsets.UTF_8).length > TaxonomyConstants.TAXONOMY_DESC_LENGTH_MAX) {
        String msg = LocaleUtils.encodeMessage("csTxyDescExceedByteSizeLimit", null,
            Integer.toString(TaxonomyConstants.TAXONOMY_DESC_LENGTH_MAX));
        createServiceExceptionEx(null, msg, -96);
      }
    }
    if (!isCreate && txyDesc == null) {
      m_binder.putLocal("dDescription", currentTaxonomyDesc);
    }
  }

  /**
   * On create, a given abbreviation is validated; otherwise one is generated from the name and
   * then made unique against all stored abbreviations. On update, a real change is validated and
   * recorded in the cache.
   */
  private void validateOrGenerateTaxonomyAbbr(boolean isCreate,
      final String currentTaxonomyAbbr, final String taxonomyInstanceGUID)
      throws ServiceException, DataException {
    String abbreviation = m_binder.getLocal("dAbbreviation");

    if (isCreate) {
      // If abbreviation is provided, use it else generate a new abbreviation
      if (null != abbreviation && !abbreviation.isEmpty()) {
        abbreviation = validateInputAbbrForUniqueness(abbreviation);
      } else {
        // Generation starts from the name with all whitespace removed and uppercased, taking at
        // most three characters: My Taxonomy gives MYTAXONOMY and then MYT, and Ab gives AB.
        String name = m_binder.getLocal("dTaxonomyName");
        name = name.replaceAll("\\s+", ""); // remove all whitespace
        name = name.toUpperCase();
        int nameLength = name.length();
        if (nameLength <= TaxonomyConstants.TAXONOMY_ABBREVIATION_FIELD_LENGTH_LIMIT) {
          // Use the entire name as the abbreviation
          abbreviation = name;
        } else {
          // Use the first three letters as the abbreviation
          abbreviation = name.substring(0, TaxonomyConstants.TAXONOMY_ABBREVIATION_FIELD_LENGTH_LIMIT);
        }
        final List<String> existingAbbrs = loadExistingAbbreviations();
        abbreviation = generateNewAbbreviation(abbreviation, existingAbbrs);

        if (null == abbreviation) {
          String msg = LocaleUtils.encodeMessage("csTxyUnableToGenerateUniqueAbbreviation", null,
              "dAbbreviation");
          createServiceExceptionEx(null, msg, -96);
        }
      }
      m_binder.putLocal("dAbbreviation", abbreviation);
    }

    // update
    else {
      // Only the input is uppercased before comparing, so abc matches a stored ABC and the stored
      // value is kept.
      if (abbreviation == null || abbreviation.toUpperCase().equals(currentTaxonomyAbbr)) {
        m_binder.putLocal("dAbbreviation", currentTaxonomyAbbr);
        return;
      }
      if (abbreviation != null && abbreviation.isEmpty()) {
        String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveTaxonomyAbbr", null);
        createServiceExceptionEx(null, msg, -96);
      }

      // A real change is validated, and three cached values let updateCategoriesAPINameAndPath
      // rewrite category API names later in the request.
      if (!abbreviation.isEmpty()) {
        abbreviation = validateInputAbbrForUniqueness(abbreviation);
        m_binder.putLocal("dAbbreviation", abbreviation);
        this.setCachedObject("isTaxonomyAbbrChanged", "true");
        this.setCachedObject("oldTaxonomyAbbr", currentTaxonomyAbbr);
        this.setCachedObject("taxonomyInstanceGUID", taxonomyInstanceGUID);
      }
    }

  }

  /**
   * The group is required on create. On update, a missing or equal value restores the stored group
   * and skips the option check, and an empty value is reported. A new value must be in the
   * securityGroups option list.
   */
  private void validateTaxonomySecurityGroup(boolean isCreate, String currentSecurityGroup)
      throws ServiceException {
    final String securityGroup = m_binder.getLocal("dTaxonomySecurityGroup");
    if (isCreate && (securityGroup == null || securityGroup.isEmpty())) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null,
          "dTaxonomySecurityGroup");
      createServiceExceptionEx(null, msg, -97);
    }

    if (!isCreate) {
      if (securityGroup == null || securityGroup.equals(currentSecurityGroup)) {
        m_binder.putLocal("dTaxonomySecurityGroup", currentSecurityGroup);
        return;
      }
      if (securityGroup != null && securityGroup.isEmpty()) {
        String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveTaxonomySecurityGroup", null);
        createServiceExceptionEx(null, msg, -96);
      }

    }
    String errMsg = LocaleUtils.encodeMessage("csTxyInvalidTaxonomySecurityGroup", null);
    validateValueInOptionList(securityGroup, "securityGroups", errMsg);

  }

  /**
   * With accounts disabled, any non-empty account is reported. On update, an omitted account keeps
   * a non-empty stored one. With accounts enabled, a given account must be in docAccounts. An
   * account still absent at the end is set to an empty string.
   */
  private void validateTaxonomyAccount(boolean isCreate, String currentAccount)
      throws ServiceException {
    final String account = m_binder.getLocal("dTaxonomyAccount");
    boolean useAccounts = SharedObjects.getEnvValueAsBoolean("UseAccounts", false);

    if (!useAccounts) {
      // If accounts feature disabled
      if (account != null && !account.isEmpty()) {
        String msg = LocaleUtils.encodeMessage("csTxyAccountsNotEnabled", null);
        createServiceExceptionEx(null, msg, -96);
      }
    }

    // Update operation - handle account preservation
    if (!isCreate && account == null && currentAccount != null && !currentAccount.isEmpty()) {
      // Account not provided in update payload, preserve existing account
      m_binder.putLocal("dTaxonomyAccount", currentAccount);
      return;
    }

    // Validate account if accounts feature is enabled and account is provided
    if (useAccounts && account != null && !account.isEmpty()) {
      String errMsg = LocaleUtils.encodeMessage("csTxyInvalidTaxonomyAccount", null);
      validateValueInOptionList(account, "docAccounts", errMsg);
    }

    // Set empty string if account is null
    if (m_binder.getLocal("dTaxonomyAccount") == null) {
      m_binder.putLocal("dTaxonomyAccount", "");
    }
  }

  private void validateValueInOptionList(String value, String optionList, String errMsg)
      throws ServiceException {
    validateValueInOptionList(value, optionList, errMsg, false);
  }

  /**
   * Option lists come from the shared DocMetaDefinition table; isResourceCheck selects code -16
   * instead of -96.
   */
  private void validateValueInOptionList(String value, String optionList, String errMsg,
      boolean isResourceCheck) throws ServiceException {
    MetaFieldData metaData =
        (MetaFieldData) SharedObjects.getTable("DocMetaDefinition");
    if (!metaData.isValueInOptionList(optionList, value)) {
      createServiceExceptionEx(null, errMsg, isResourceCheck ? -16 : -96);
    }
  }

  /**
   * Every stored abbreviation is collected, trimmed, so exact comparisons with the trimmed,
   * uppercased input also match values stored with surrounding spaces.
   */
  private List<String> loadExistingAbbreviations() throws DataException {
    List<String> abbreviations = new ArrayList<String>();
    ResultSet rset = this.m_workspace.createResultSet("QtaxonomiesAbbr", m_binder);
    if (rset != null) {
      int dAbbreviationIndex = rset.getFieldInfoIndex("dAbbreviation");
      rset.first();
      while (rset.isRowPresent()) {
        String abbr = rset.getStringValue(dAbbreviationIndex).trim();
        abbreviations.add(abbr);
        rset.next();
      }
    }
    return abbreviations;
  }

  /**
   * Input is trimmed and uppercased, e.g. " ab " becomes AB. More than three characters is
   * reported, and an exact match with a stored abbreviation is reported as a duplicate.
   */
  private String validateInputAbbrForUniqueness(String abbreviation)
      throws ServiceException, DataException {
    abbreviation = abbreviation.trim().toUpperCase();
    int length = abbreviation.length();
    if (length > TaxonomyConstants.TAXONOMY_ABBREVIATION_FIELD_LENGTH_LIMIT) {
      String msg = LocaleUtils.encodeMessage("csTxyInvalidAbbreviationLength", null,
          "dAbbreviation");
      createServiceExceptionEx(null, msg, -96);
    }
    final List<String> existingAbbrs = loadExistingAbbreviations();
    if (existingAbbrs.contains(abbreviation)) {
      String msg = LocaleUtils.encodeMessage("csTxyTaxonomyWithSameAbbreviationExists", null,
          "dAbbreviation");
      createServiceExceptionEx(null, msg, -96);
    }
    return abbreviation;
  }

  /**
   * Generates a new abbreviation, trying the numeric suffix policy first and then the alphabet seed
   * policy.
   */
  private String generateNewAbbreviation(String proposedAbbreviation, List<String> existingAbbrs) {
    // NUMERIC_SUFFIX varies the proposed abbreviation, while ALPHABET_SEED works from the existing
    // list alone. The loop stops at the first non-empty result, and null is returned when both
    // fail.
    String uniqueAbbreviation = null;
    List<String> policies = Arrays.asList("NUMERIC_SUFFIX", "ALPHABET_SEED");
    for (final String policy : policies) {
      if ("ALPHABET_SEED" == policy) {
        uniqueAbbreviation = TaxonomyUtils.generateUniqueAbbrAlphabetSeed(existingAbbrs);
      } else if ("NUMERIC_SUFFIX" == policy) {
        uniqueAbbreviation =
            TaxonomyUtils.generateUniqueAbbrNumericSuffix(proposedAbbreviation, existingAbbrs);
      }

      if (!TaxonomyUtils.isNullOrEmpty(uniqueAbbreviation)) {
        // If a unique abbreviation is found, break out of the loop
        break;
      }

    }
    return uniqueAbbreviation;
  }

  /**
   * Validates the category name in create and update calls.
   * 
   * @return true if the category name is to be set or changed, false if the current name stays
   */
  private boolean validateCategoryName(boolean isCreate, CategoryBean categoryBean,
      String currentCategoryName, String currentCategoryParentGUID)
      throws ServiceException, DataException {
    // Mirrors validateTaxonomyName with categoryNamePattern and the same 256 limit. Uniqueness is
    // checked among siblings under the requested parent, or the current one when none is sent, so
    // a rename combined with a move is checked at the destination.
    final String categoryName = categoryBean.getdCategoryName();
    if (isCreate && (null == categoryName || categoryName.isEmpty())) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null,
          "dCategoryName");
      createServiceExceptionEx(null, msg, -97);
    }

    if (null != categoryName && !categoryName.isEmpty()) {
      Matcher mtch = TaxonomyConstants.categoryNamePattern.matcher(categoryName);
      if (!mtch.find()) {
        String msg =
            LocaleUtils.encodeMessage("csTxyInvalidCharactersInCategoryName", null, categoryName);
        createServiceExceptionEx(null, msg, -96);
      }
    }

    if (!isCreate) {
      if (categoryName == null || categoryName.equals(currentCategoryName)) {
        m_binder.putLocal("dCategoryName", currentCategoryName);
        categoryBean.setdCategoryName(currentCategoryName);
        return false;
      }
      if (categoryName != null && categoryName.isEmpty()) {
        String msg = LocaleUtils.encodeMessage("csTxyCouldNotRemoveCategoryName", null);
        createServiceExceptionEx(null, msg, -96);
      }
    }

    if (categoryName.length() > TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX) {
      String msg =
          LocaleUtils.encodeMessage("csTxyCategoryNameTooLong", null, Integer.toString(TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX));
      createServiceExceptionEx(null, msg, -96);
    }

    TaxonomyUtils.validateNameUniqueness(this, this.m_workspace,
        categoryBean.getdTaxonomyInstanceGUID(),
        categoryBean.getdParentGUID() == null ? currentCategoryParentGUID
            : categoryBean.getdParentGUID(),
            categoryName);

    return true;

  }

  /**
   * Gives the bean a fresh GUID, which createTaxonomyCategory reads back afterwards and which is
   * also published as dCategoryGUID. It inserts the row through Icategories with dChildren 0,
   * storing a null description as empty. Zero inserted rows becomes a DataException.
   */
  protected String insertNewCategory(CategoryBean categoryBean, int determinedPosition)
      throws DataException {
    if (categoryBean.getdDescription() == null) {
      categoryBean.setdDescription("");
    }
    IdcStringBuilder guid = new IdcStringBuilder();
    guid.append(StringUtils.createGUIDEx(32, 0, "", true));
    categoryBean.setdCategoryGUID(guid.toString());
    m_binder.putLocal("dCategoryGUID", guid.toString());
    DataBinder binder = new DataBinder();
    binder.putLocal("dCategoryGUID", guid.toString());
    binder.putLocal("dParentGUID", categoryBean.getdParentGUID());
    binder.putLocal("dCategoryName", categoryBean.getdCategoryName());
    binder.putLocal("dDescription", categoryBean.getdDescription());
    binder.putLocal("dPosition", String.valueOf(determinedPosition));
    binder.putLocal("dTaxonomyInstanceGUID", categoryBean.getdTaxonomyInstanceGUID());
    binder.putLocal("dAPIName", categoryBean.getdAPIName());
    binder.putLocal("dChildren", String.valueOf(0));

    long affectedRows = this.m_workspace.execute("Icategories", binder);
    if (affectedRows == 0L) {
      String msg = LocaleUtils.encodeMessage("csTxyUnableToInsertNewCategory", null,
          categoryBean.getdParentGUID());
      throw new DataException(msg);
    } else {
      Report.debug("taxonomies", "TaxonomyCategory row inserted with taxonomyInstanceGUID: "
          + categoryBean.getdTaxonomyInstanceGUID() + ", categoryGUID: "
          + guid.toString(), null);
    }
    return guid.toString();
  }

  /**
   * Builds the dynamic query for filtering and counting the taxonomy categories based on the
   * provided filtering and sorting properties.
   * 
   * @param taxonomyInstanceGUID instance of the taxonomy for which categories are to be fetched
   * @return the dynamic query for filtering and sorting, followed by the count query.
   */
  private List<String> buildDynamicQueriesForFilteringAndCount(String taxonomyInstanceGUID)
      throws DataException, ServiceException {
    // The WHERE text always starts with dParentGUID IS NOT NULL and the quoted instance GUID, so
    // the check below always adds WHERE. An optional QueryText filter is parsed by
    // TaxonomyUtils.parseQuery and appended with AND in its own parentheses.
    List<String> queries = new ArrayList<String>();
    String queryText = "SELECT * FROM TaxonomyCategory";
    String countQueryText = "SELECT count(*) FROM TaxonomyCategory";
    IdcStringBuilder whereClause =
        new IdcStringBuilder("dParentGUID IS NOT NULL");
    IdcStringBuilder query = new IdcStringBuilder(queryText);
    IdcStringBuilder countQuery = new IdcStringBuilder(countQueryText);
    IdcStringBuilder instanceGUIDClause = new IdcStringBuilder(" AND dTaxonomyInstanceGUID = ");
    QueryUtils.appendValueWithQuotes(instanceGUIDClause, taxonomyInstanceGUID);

    whereClause.append(instanceGUIDClause);

    // Add query text for filtering.
    String filterQuery = m_binder.getLocal("QueryText");
    if (filterQuery != null && filterQuery.length() > 0) {
      whereClause.append(" AND ").append(QueryUtils.enclosingQueryWithSafeParenthesis(
          TaxonomyUtils.parseQuery(this, m_binder, filterQuery)));
    }

    if (whereClause != null && whereClause.length() > 0) {
      query.append(" WHERE ");

      String whereClauseStr = QueryUtils.enclosingQueryWithSafeParenthesis(whereClause.toString());

      // Query for fetching paginated response with filtering and sorting applied.

      query.append(whereClauseStr);

      // Query for fetching total categories with filtering applied.
      countQuery.append(" WHERE ");
      countQuery.append(whereClauseStr);
    }

    // ORDER BY is added only to the data query. The count query keeps the same WHERE text, so its
    // total matches the filter.
    String orderClause = TaxonomyUtils.constructOrderByClauseForQuery(m_binder);
    if (orderClause != null && orderClause.length() > 0) {
      query.append(" ").append(orderClause);
    }
    queries.add(query.toString());
    queries.add(countQuery.toString());
    return queries;
  }

  /*
   * 1. Get all children of the given category. 2. Create a duplicate category for the provided
   * taxonomy and parent category GUID. 3. Recursively copy the children under the new category.
   * 4. Update children count for the parent if not null.
   */
  private String copyCategorySubtreeToTarget(CategoryBean categoryBean, String targetParentGUID)
      throws DataException {
    // The target parent applies only to the top call. Recursive calls pass null and keep the
    // parent already set on the child bean, which is the new copy.
    final String taxonomyInstanceGUID = categoryBean.getdTaxonomyInstanceGUID();

    String parentGUID = TaxonomyUtils.isNullOrEmpty(targetParentGUID) ? categoryBean.getdParentGUID()
        : targetParentGUID;
    categoryBean.setdParentGUID(parentGUID);
    // API name is computed later for the copied subtree
    categoryBean.setdAPIName("");

    // Children are read while the bean still holds the source GUID. insertNewCategory then
    // replaces it with the new GUID, and reading afterwards would find the new copy's empty child
    // list.
    DataResultSet childCategoriesRset = TaxonomyUtils.getChildCategories(this.m_workspace,
        taxonomyInstanceGUID, categoryBean.getdCategoryGUID());
    int numberOfChildren =
        (null != childCategoriesRset) && childCategoriesRset.isRowPresent()
            ? childCategoriesRset.getNumRows() : 0;

    // The top copy uses whatever position the bean carries, while children are renumbered from 0
    // in the order the result set returns them.
    String newCategoryGUID = insertNewCategory(categoryBean, categoryBean.getdPosition());

    if (numberOfChildren > 0) {
      int i = 0;
      for (childCategoriesRset.first(); childCategoriesRset.isRowPresent(); childCategoriesRset
          .next()) {
        CategoryBean childCategory = new CategoryBean();
        childCategory.setdParentGUID(newCategoryGUID);
        childCategory.setdTaxonomyInstanceGUID(taxonomyInstanceGUID);
        childCategory.setdPosition(i++);
        childCategory
            .setdCategoryGUID(childCategoriesRset.getStringValueByName("dCategoryGUID"));
        childCategory
            .setdCategoryName(childCategoriesRset.getStringValueByName("dCategoryName"));
        childCategory.setdDescription(childCategoriesRset.getStringValueByName("dDescription"));
        copyCategorySubtreeToTarget(childCategory, null);
      }
    }
    // Each copy adds one to its parent's children count, so the target parent gains one and every
    // copied node gains one per copied child.
    if (!TaxonomyUtils.isNullOrEmpty(parentGUID)) {
      TaxonomyUtils.updateParentCategoryChildrenCount(this.m_workspace, parentGUID,
          taxonomyInstanceGUID, true);
    }
    return newCategoryGUID;
  }
  
  /**
   * Computes and updates API name, path, GUID path, and API name path for a
   * copied category subtree in the target destination. If the API name is
   * empty, it is validated or generated, and the category is updated in the
   * database.
   *
   * @param taxonomyBean           The taxonomy bean containing taxonomy details.
   * @param category               The category bean for which the API name is computed.
   * @param parentCategory         The parent category bean under which the category is
   *                               copied.
   * @param copiedCategoryPath     The name path of the category.
   * @param copiedCategoryGUIDPath The GUID path of the category.
   * @param childPathsMap          Map impacted children categories' category GUID to
   *                               their respective name path and GUID path.
   * @throws DataException    If there is an error during database operations.
   * @throws ServiceException If there is an error in service operations.
   */
  protected void computeAndUpdateApiNameForSubtree(TaxonomyBean taxonomyBean,
      CategoryBean category, CategoryBean parentCategory, String copiedCategoryPath, String copiedCategoryGUIDPath, Map<String, String[]> childPathsMap)
          throws DataException, ServiceException {
      
    // base case
    if (category == null || parentCategory == null) {
      // Recursion stops at a null category or parent, which also covers a missing cached bean on
      // the first call.
      return;
    }
     
    // Validate / generate new API name.
    if (TaxonomyUtils.isNullOrEmpty(category.getdAPIName())) {
      // Only categories without an API name get one, which after copyCategorySubtreeToTarget means
      // every copied node. The API name path appends the new name to the parent's path: parent
      // path p and name c give p/c, and an empty parent path gives /c.
      validateOrGenerateUniqueApiName(category, taxonomyBean, parentCategory, category.getdAPIName());
      String apiNamePath = TaxonomyUtils.isNullOrEmpty(parentCategory.getdAPINamePath()) ? "" : parentCategory.getdAPINamePath();
      apiNamePath = apiNamePath + "/" + category.getdAPIName();
      category.setdAPINamePath(apiNamePath);
      
      category.setdPath(copiedCategoryPath);
      category.setdGUIDPath(copiedCategoryGUIDPath);
      
      // Update API name and paths of category in database.
      TaxonomyUtils.updateCategoryAPINameAndPaths(this.m_workspace, category.getdCategoryGUID(), taxonomyBean.getdInstanceGUID(),
          category.getdAPIName(), copiedCategoryPath, copiedCategoryGUIDPath, apiNamePath);
    }
    
    // Get all children categories of the category
    DataResultSet childCategoriesRset = TaxonomyUtils.getChildCategories(this.m_workspace,
        taxonomyBean.getdInstanceGUID(), category.getdCategoryGUID());
    // Children are re-read from the database, so copied children still have empty API names for
    // the recursive call to fill.
    int numberOfChildren =
        (null != childCategoriesRset) && childCategoriesRset.isRowPresent()
            ? childCategoriesRset.getNumRows() : 0;
    
    /*
     * For each child category, compute and update API name for sub tree of each child
     */
    if (numberOfChildren > 0) {
      for (childCategoriesRset.first(); childCategoriesRset.isRowPresent(); childCategoriesRset
          .next()) {
        CategoryBean childCategory = new CategoryBean();
        childCategory.setdCategoryName(childCategoriesRset.getStringValueByName("dCategoryName"));
        childCategory
            .setdCategoryGUID(childCategoriesRset.getStringValueByName("dCategoryGUID"));
        childCategory.setdAPIName(childCategoriesRset.getStringValueByName("dAPIName"));
        childCategory.setdAPINamePath(childCategoriesRset.getStringValueByName("dAPINamePath"));
        
        String childCategoryPath = "";
        String childCategoryGUIDPath = "";
        // Name and GUID paths come from childPathsMap; a child missing from the map gets empty
        // paths.
        String[] path = childPathsMap.get(childCategory.getdCategoryGUID());
        if (path != null) {
          childCategoryPath = path[0];
          childCategoryGUIDPath = path[1];
        }
          
        // The current category, now carrying its new API name path, is passed as the parent so
        // that each child extends it.
        computeAndUpdateApiNameForSubtree(taxonomyBean, childCategory, category, childCategoryPath, childCategoryGUIDPath, childPathsMap);
      }
    }
    return;
  }

  /**
   * Returns a fixed release-information string and ignores its argument.
   */
  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 174038 $";
  }
  
}
