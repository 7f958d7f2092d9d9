/*
 * Static helpers for a taxonomy feature, built on the Workspace and its named queries and updates.
 * They read taxonomies and categories into TaxonomyBean and CategoryBean, validate request
 * parameters and generate unique abbreviations, API names and category names. They also keep
 * sibling positions, child counts and the three stored paths (name, GUID, API name) consistent
 * when categories are inserted, moved or copied, and they read and write the links between content
 * items and categories. Nearly every method builds a fresh DataBinder of local parameters, runs
 * one query or update, and then maps rows into beans or lists or checks the affected row count.
 * Path work has a fixed order: compute the moved category's own paths first, then walk its subtree
 * reusing those paths. The only shared state is the lazily built service whitelist.
 */
package zendatra.taxonomies;

import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ResourceContainerUtils;
import zendatra.common.ServiceException;
import zendatra.common.Table;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.SimpleResultSetFilter;
import zendatra.data.Workspace;
import zendatra.rest.beans.CategoryBean;
import zendatra.rest.beans.TaxonomyBean;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SearchLoader;
import zendatra.server.Service;
import zendatra.server.ServiceManager;
import zendatra.shared.CommonSearchConfig;
import zendatra.shared.SecurityAccessListUtils;
import zendatra.shared.SecurityUtils;
import zendatra.shared.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

public class TaxonomyUtils
{
	
	/**
	 * Upper-cased service names read from the WhiteListedServicesForItemCategorization table. It
	 * stays null until getWhiteListedServicesForItemCategorization first runs, and after that the
	 * same list object is always returned.
	 */
	private static List<String> m_whiteListedServicesForItemCategorization = null;
    /**
     * Flipped with getAndSet, so only the first caller that sees false builds the whitelist; every
     * later call skips straight to returning the field.
     */
    private static final AtomicBoolean m_whiteListedServicesForItemCategorizationInitialized = new AtomicBoolean(false);

	/**
	 * Treats null, "" and whitespace-only text such as "   " alike, because trim() reduces the
	 * last to "". Used throughout for GUIDs, names and API names.
	 */
	public static boolean isNullOrEmpty(String str) {
		if(str == null || str.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks the taxonomy up by its GUID with QtaxonomiesByGUID. The bean is always created and
	 * given the requested GUID, and the remaining instance fields are copied from the first row
	 * when one exists. An empty result is passed to service.createServiceExceptionEx as
	 * csTxyUnableToFindTaxonomy with the GUID as its argument.
	 */
	protected static TaxonomyBean getTaxonomyBean(Service service, Workspace ws, String taxonomyGUID)
	    	throws DataException, ServiceException {

	    	TaxonomyBean taxonomyBean = null;
	    	ResultSet taxonomyInstanceRset = null;
	    	DataBinder binder = new DataBinder();
	
	    	binder.putLocal("dTaxonomyGUID", taxonomyGUID);	    	
	    	// Try finding dInstanceGUID in TaxonomyInstance table.
	    	taxonomyInstanceRset = ws.createResultSet("QtaxonomiesByGUID", binder);	    	
	    	taxonomyBean = new TaxonomyBean();
	    	taxonomyBean.setdTaxonomyGUID(taxonomyGUID);
	    	// first() both positions the cursor and reports whether a row exists, so
	    	// loadTaxonomyInstanceDetails always reads a real current row.
	    	if (null != taxonomyInstanceRset && taxonomyInstanceRset.first()) {
	    		loadTaxonomyInstanceDetails(taxonomyBean, taxonomyInstanceRset);
	    	} else {
	    		String msg = LocaleUtils.encodeMessage("csTxyUnableToFindTaxonomy", null, taxonomyGUID);
	    		service.createServiceExceptionEx(null, msg, -16);
	    	}
	    	return taxonomyBean;
	}
	
	/**
	 * Maps a taxonomy GUID to its instance GUID. Category rows are keyed by the instance GUID,
	 * while callers usually hold the taxonomy GUID. Returns null when no row matches; a
	 * DataException is logged under "taxonomies" and not rethrown, so callers must handle null in
	 * both cases.
	 */
	public static String getTaxonomyInstanceGUID(Workspace workspace, String taxonomyGUID)
	{
		String taxonomyInstanceGUID = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		ResultSet taxonomyInstanceRset = null;
		try
		{
			taxonomyInstanceRset = workspace.createResultSet("QtaxonomiesByGUID", binder);
			// Reads the current row as returned by createResultSet, without calling first().
			if(null != taxonomyInstanceRset && taxonomyInstanceRset.isRowPresent())
			{
				taxonomyInstanceGUID = taxonomyInstanceRset.getStringValueByName("dInstanceGUID");
			}
		}
		catch(DataException e)
		{
			Report.error("taxonomies", String.format("Failed to get instance GUID for taxonomy %s",taxonomyGUID), e);
		}
		return taxonomyInstanceGUID;
	}
	
	/**
	 * Fetches one category scoped by both its own GUID and the taxonomy GUID. The rows are copied
	 * into a DataResultSet so that the returned set can be re-read with first() after this method
	 * has consumed it. categoryBean may be null; in that case only the copied set is returned.
	 */
	protected static ResultSet fetchTaxonomyCategoryByGUIDAndTaxonomyGUID(Service service, Workspace ws,
			CategoryBean categoryBean, String dCategoryGUID, String dTaxonomyGUID) throws ServiceException, DataException 
	{

		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", dCategoryGUID);
		binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		
		ResultSet categoryRset = ws.createResultSet("QcategoriesByGUIDAndTaxonomyGUID", binder);
		DataResultSet dataResultSet = new DataResultSet();
		dataResultSet.copy(categoryRset);
		// An empty copy is reported as csTxyUnableToFindCategory; unlike the other lookups, the
		// category GUID is not passed as a message argument.
		if (null == dataResultSet || dataResultSet.isEmpty() || !dataResultSet.isRowPresent()) {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToFindCategory", null, null);
			service.createServiceExceptionEx(null, msg, -16);
		}		
		// The bean is filled from the first row only; any further rows stay in the returned set.
		if (null != categoryBean && dataResultSet.first()) {
			// Load into bean.
			categoryBean.setdCategoryGUID(dataResultSet.getStringValueByName("dCategoryGUID"));
			categoryBean.setdTaxonomyInstanceGUID(dataResultSet.getStringValueByName("dTaxonomyInstanceGUID"));
			categoryBean.setdCategoryName(dataResultSet.getStringValueByName("dCategoryName"));
			// dPosition is parsed only when it is non-null, so the bean keeps its default position
			// for a null value. A value such as "3" becomes 3.
			if (null != dataResultSet.getStringValueByName("dPosition")) {
				categoryBean.setdPosition(Integer.parseInt(dataResultSet.getStringValueByName("dPosition")));
			}
			categoryBean.setdParentGUID(dataResultSet.getStringValueByName("dParentGUID"));
			categoryBean.setdAPIName(dataResultSet.getStringValueByName("dAPIName"));
			categoryBean.setdPath(dataResultSet.getStringValueByName("dPath"));
			categoryBean.setdGUIDPath(dataResultSet.getStringValueByName("dGUIDPath"));
			categoryBean.setdAPINamePath(dataResultSet.getStringValueByName("dAPINamePath"));
		} 			
		return dataResultSet;
	}
	
	/**
	 * Copies the name, instance GUID, abbreviation, security group and account from the current
	 * row of taxonomyInstanceRset into the bean. The caller must already have positioned the set
	 * on a row; getTaxonomyBean does this with first(). Field indexes are resolved once and then
	 * used for positional reads.
	 */
	public static void loadTaxonomyInstanceDetails(TaxonomyBean taxonomyBean, ResultSet taxonomyInstanceRset) {
		int dTaxonomyNameIndex = taxonomyInstanceRset.getFieldInfoIndex("dTaxonomyName");
	    	int dInstanceGUIDIndex = taxonomyInstanceRset.getFieldInfoIndex("dInstanceGUID");
	    	int dAbbreviationIndex = taxonomyInstanceRset.getFieldInfoIndex("dAbbreviation");
	    	int dTaxonomySecurityGroupIndex = taxonomyInstanceRset.getFieldInfoIndex("dTaxonomySecurityGroup");
	    	int dTaxonomyAccountIndex = taxonomyInstanceRset.getFieldInfoIndex("dTaxonomyAccount");
	    	String taxonomyName = taxonomyInstanceRset.getStringValue(dTaxonomyNameIndex);
	    	String instanceGUID = taxonomyInstanceRset.getStringValue(dInstanceGUIDIndex);
	    	String abbreviation = taxonomyInstanceRset.getStringValue(dAbbreviationIndex);
	    	String taxonomySecurityGroup = taxonomyInstanceRset.getStringValue(dTaxonomySecurityGroupIndex);
	    	String taxonomyAccount = taxonomyInstanceRset.getStringValue(dTaxonomyAccountIndex);
	    	taxonomyBean.setdTaxonomyName(taxonomyName);
	    	taxonomyBean.setdInstanceGUID(instanceGUID);
	    	taxonomyBean.setdAbbreviation(abbreviation);
	    	taxonomyBean.setdTaxonomySecurityGroup(taxonomySecurityGroup);
	    	taxonomyBean.setdTaxonomyAccount(taxonomyAccount);
	}	
	
	/**
	 * Builds a map from API name to category GUID for every category of one taxonomy instance;
	 * generateUniqueApiNameNumericSuffix uses it for collision checks. Rows with a blank API name
	 * are skipped. If two rows share an API name, the later row overwrites the earlier one. A
	 * query failure is rethrown as a DataException naming the instance GUID.
	 */
	private static Map<String, String> loadAllTaxonomyApiNames(Workspace ws, String taxonomyInstanceGUID)
	    	throws DataException {
		
		Map<String, String> apiNames = new HashMap<>();
		
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		ResultSet categoryRset = null;
	
		try {
		    	categoryRset = ws.createResultSet("QcategoriesByInstanceGUID", binder);
		    	if (null != categoryRset && categoryRset.isRowPresent()) {
		    		// The loop below steps with next() until isRowPresent() turns false, so every
		    		// row is read exactly once starting from the first.
		    		categoryRset.first();
		    		while (categoryRset.isRowPresent()) {
				    	String dAPIName = categoryRset.getStringValueByName("dAPIName");
				    	String dCategoryGUID = categoryRset.getStringValueByName("dCategoryGUID");
						if (!isNullOrEmpty(dAPIName)) {
							apiNames.put(dAPIName, dCategoryGUID);
						}
						categoryRset.next();
		    		}
		    	}
		} catch (DataException e) {
	    		throw new DataException("Error reading all apiNames for taxonomy instance: " + taxonomyInstanceGUID, e);
		}
		return apiNames;
	}
	
	
	/**
	 * Loads one category by its GUID within a taxonomy instance; the path builders and the child
	 * listing all rely on it. A blank GUID goes to the service as csRequiredFieldMissing2. A
	 * missing row throws DataException csTxyUnableToFetchCategory, so callers never receive a bean
	 * for a category that does not exist.
	 */
	protected static CategoryBean getTaxonomyCategory(Workspace ws, String categoryGUID, String taxonomyInstanceGUID, Service service) throws ServiceException, DataException {
		if (isNullOrEmpty(categoryGUID)) {
		    String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, categoryGUID);
		    service.createServiceExceptionEx(null, msg, -97);
		}

		CategoryBean categoryBean = new CategoryBean();
		ResultSet categoryRset = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", categoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		
		categoryRset = ws.createResultSet("QcategoriesByGUIDAndInstanceGUID", binder);
		if (null == categoryRset || categoryRset.isEmpty() || !categoryRset.isRowPresent()) {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchCategory", null, categoryGUID);
			throw new DataException(msg);
		}
		// Copies the first row's columns into the bean. dPosition is parsed only when non-null, so
		// an integer string such as "2" becomes 2.
		if (categoryRset.first()) {
			// Load into bean.
			categoryBean.setdCategoryGUID(categoryRset.getStringValueByName("dCategoryGUID"));
			categoryBean.setdTaxonomyInstanceGUID(categoryRset.getStringValueByName("dTaxonomyInstanceGUID"));
			categoryBean.setdCategoryName(categoryRset.getStringValueByName("dCategoryName"));
			if (null != categoryRset.getStringValueByName("dPosition")) {
				categoryBean.setdPosition(Integer.parseInt(categoryRset.getStringValueByName("dPosition")));
			}
			categoryBean.setdParentGUID(categoryRset.getStringValueByName("dParentGUID"));
			categoryBean.setdAPIName(categoryRset.getStringValueByName("dAPIName"));
			categoryBean.setdPath(categoryRset.getStringValueByName("dPath"));
			categoryBean.setdGUIDPath(categoryRset.getStringValueByName("dGUIDPath"));
			categoryBean.setdAPINamePath(categoryRset.getStringValueByName("dAPINamePath"));
		}
		return categoryBean;
	}

	
	/**
	 * Builds a lower-case API name from the taxonomy abbreviation, the first letter of each
	 * ancestor in the parent's name path and the first letter of the category name, joined with
	 * "-". It then adds a numeric suffix until the name is unused by any other category. Example:
	 * abbreviation "GEO", parent path "/Europe/France", name "Paris" gives "geo-e-f-p"; if another
	 * category holds it, "geo-e-f-p1" is tried next, then "geo-e-f-p2". Returns null for a null
	 * abbreviation or blank name, or once the suffix counter passes 99999.
	 */
	public static String generateUniqueApiNameNumericSuffix(Service service, Workspace ws, 
	    	TaxonomyBean taxonomyBean, String givenCategoryGUID, CategoryBean categoryBean, CategoryBean parentCategory)
		throws ServiceException, DataException 
	{

	    	String name = categoryBean.getdCategoryName();
		 	// Loaded before the early checks so that every candidate name is compared against one
		 	// snapshot of the instance's API names.
		 	Map<String, String> allTaxonomyApiNames =  loadAllTaxonomyApiNames(ws, taxonomyBean.getdInstanceGUID());

		    	if (taxonomyBean.getdAbbreviation() == null || isNullOrEmpty(name) || allTaxonomyApiNames == null) {
		    		return null;
		    	}

		    	StringBuilder sb = new StringBuilder();
		    	sb.append(taxonomyBean.getdAbbreviation());
		    	sb.append("-");
		    	// If parent is not the taxonomy root then append the first letters of the ancestors, but if parent's path is missing then throw exception.
		    	if (parentCategory != null && !(taxonomyBean.getdTaxonomyGUID().equals(parentCategory.getdCategoryGUID()))) {
		    		if (isNullOrEmpty(parentCategory.getdPath())) {
		    			String msg = LocaleUtils.encodeMessage("csTxyUnableToGenerateAPINameAncestorsMissing", null, null);
		    			service.createServiceExceptionEx(null, msg, -1);
		    		}

		    	    	String stringPath = parentCategory.getdPath();
		    	    	// StringTokenizer skips empty tokens, so the leading "/" of a path like
		    	    	// "/Europe/France" yields exactly two ancestors, "Europe" and "France".
		    	    	StringTokenizer tokenizer = new StringTokenizer(stringPath, "/");
		    	    	int subTreeDepth = tokenizer.countTokens(); 
		    	    	
		    	    	int currentLevel = 0;
		    	    	// Only the deepest 27 ancestors contribute a letter. A path of 30 levels
		    	    	// gives startLevel 3, so tokens 0 to 2 are skipped and tokens 3 to 29 are
		    	    	// used. A path of 27 or fewer levels uses all of them.
		    	    	int startLevel = subTreeDepth <= TaxonomyConstants.APINAME_MAX_DEPTH_ALLOWED ? 0 : subTreeDepth - TaxonomyConstants.APINAME_MAX_DEPTH_ALLOWED;
		    	    	
		    	    	while (tokenizer.hasMoreElements()) {
		    	    		String ancestorName = tokenizer.nextToken();
		    	    		if(currentLevel >= startLevel) {
		    	    			sb.append(ancestorName.charAt(0));
		    	    			sb.append("-");  	    		
					}
					currentLevel++;
				}
			}

		    	sb.append(name.charAt(0));
			boolean apiNameExists = true;
			
			int numericSuffix = 1;
			// The base text is lower-cased once here and again for each suffixed candidate, so
			// "GEO-E-P" and the map keys are compared in lower case.
			String generatedApiName = sb.toString().toLowerCase();
			// Check to ensure uniqueness of generatedApiName.
			while (apiNameExists) {
				String conflictingCategoryGUID = allTaxonomyApiNames.get(generatedApiName);
				// A name held by givenCategoryGUID itself counts as free, so regenerating the name
				// for an existing category can keep its current API name instead of moving to a
				// suffix.
				apiNameExists = !isNullOrEmpty(conflictingCategoryGUID) && !conflictingCategoryGUID.equals(givenCategoryGUID);

				// If apiName exists, will need to change buffer and check again.
				if (apiNameExists) {
					// Each candidate is the base plus the current counter: "geo-p" becomes
					// "geo-p1", then "geo-p2". The suffix never accumulates, because the base is
					// taken from sb every time.
					generatedApiName = sb.toString().toLowerCase() + numericSuffix;
					numericSuffix++;
				}
				// Break in case numericSuffix is increasing infinitely crossing the upper max limit.
				if (numericSuffix > TaxonomyConstants.APINAME_MAX_NUMERIC_SUFFIX){	
					return null; 
				}
			}
		    	return generatedApiName;
	}
	
	
	/**
	 * Returns one page of resultSet: at most count rows, starting after skipping startRow rows. It
	 * also stores hasMoreResults as "1" or "0" in the binder. Example with 45 rows: startRow 0 and
	 * count 20 copies rows 1 to 20 and sets "1"; startRow 40 copies the last 5 and sets "0";
	 * startRow 50 skips only 45 and returns an empty set.
	 */
	public static DataResultSet paginateResultSet(DataBinder binder, ResultSet resultSet, int startRow, int count) {
	    	int numSkipped = resultSet.skip(startRow);
	    	DataResultSet dataResultSet = new DataResultSet();
	
		if (numSkipped < startRow) {
		    	// When fewer rows existed than were asked to be skipped, the empty page keeps the
		    	// source's column layout, so callers still get the expected fields.
		    	dataResultSet.copyFieldInfo(resultSet);
		    	// Need to set this in binder since exception is not thrown.
		    	binder.putLocal("hasMoreResults", "0");
		} else {
		    	SimpleResultSetFilter filter = new SimpleResultSetFilter();
		    	// m_isFilterMaxRows together with m_maxRows caps the copy at count rows, counted
		    	// from the source's current position after the skip.
		    	filter.m_isFilterMaxRows = true;
		    	filter.m_maxRows = count;
		    	dataResultSet.copyFilteredEx(resultSet, null, filter, false);
		    	// hasMoreResults comes from whether the source still has a current row after the
		    	// capped copy. A page that ends exactly at the last row therefore reports "0".
		    	boolean hasMoreResults = resultSet.isRowPresent();
		    	binder.putLocal("hasMoreResults", hasMoreResults ? "1" : "0");
		}
		return dataResultSet;
	    }	
	
	
	// Validation for sorting properties.
	public static void validateSortingProperties(DataBinder binder, Service service, TaxonomyConstants.SortableObjectType objectType) throws ServiceException {
		
		// For each object type, a blank sortField is replaced by that type's default column, and a
		// given sortField must be in the type's allowed set. Any other object type leaves
		// sortField untouched. The allowed set matters because constructOrderByClauseForQuery
		// inserts sortField into the ORDER BY text as is.
		String sortField = binder.getLocal("sortField");
		String msg = null;
		switch (objectType) {
			case CATEGORY:
				if (sortField == null || sortField.isEmpty()) {
					binder.putLocal("sortField", "dCategoryName");
				} else {
					if (!TaxonomyConstants.CATEGORY_SORTABLE_FIELD_NAMES.contains(sortField)) {
						// The message lists the permitted field names, so the caller can see valid
						// choices; the same pattern repeats for the other two types.
						msg = LocaleUtils.encodeMessage("csTxyInvalidSortField", null, TaxonomyConstants.CATEGORY_SORTABLE_FIELD_NAMES);
						service.createServiceExceptionEx(null, msg, -96);
					}
				} 
				break;
			case TAXONOMY:
				if (sortField == null || sortField.isEmpty()) {
					binder.putLocal("sortField", "dTaxonomyName");
				} else {
					if (!TaxonomyConstants.TAXONOMY_SORTABLE_FIELD_NAMES.contains(sortField)) {
						msg = LocaleUtils.encodeMessage("csTxyInvalidSortField", null, TaxonomyConstants.TAXONOMY_SORTABLE_FIELD_NAMES);
						service.createServiceExceptionEx(null, msg, -96);
					}
				} 
				break;
			case MAPPED_SECURITY_GROUP:
				if (sortField == null || sortField.isEmpty()) {
					binder.putLocal("sortField", "dSecurityGroup");
				} else {
					if (!TaxonomyConstants.MAPPED_SECURITY_GROUP_SORTABLE_FIELD_NAMES.contains(sortField)) {
						msg = LocaleUtils.encodeMessage("csTxyInvalidSortField", null, TaxonomyConstants.MAPPED_SECURITY_GROUP_SORTABLE_FIELD_NAMES);
						service.createServiceExceptionEx(null, msg, -96);
					}
				} 
				break;
			default:
				break;
		}
		String sortOrder = binder.getLocal("sortOrder");
		// sortOrder is matched case-insensitively and rewritten in canonical form: "DESC" or
		// "desc" becomes "Desc", and a blank value becomes "Asc". Anything else, such as "up",
		// goes to the service as csTxyInvalidSortOrder listing both choices.
		if (sortOrder == null || sortOrder.isEmpty()) {
		    	binder.putLocal("sortOrder", "Asc");
		} else if (sortOrder.equalsIgnoreCase("Asc")) {
		    	binder.putLocal("sortOrder", "Asc");
		}
		else if (sortOrder.equalsIgnoreCase("Desc")) {
		    	binder.putLocal("sortOrder", "Desc");
		}
		else {
		    	msg = LocaleUtils.encodeMessage("csTxyInvalidSortOrder", null, Arrays.asList("Asc", "Desc"));
	    		service.createServiceExceptionEx(null, msg, -96);
		}
	}	

	/**
	 *  Validation for pagination properties.
	 * @param m_binder
	 * @param service
	 * @throws ServiceException
	 */
	protected static void validatePaginationProperties(DataBinder m_binder, Service service) 
	    	throws ServiceException {
		// A missing startRow defaults to "0" and a missing count defaults to "20". Values that are
		// supplied are checked but not written back, so the binder keeps the caller's original
		// strings.
		String str = m_binder.getLocal("startRow");
		if (str == null || str.isEmpty()) {
			m_binder.putLocal("startRow", String.valueOf(TaxonomyConstants.DEFAULT_START_ROW));
		} else {
		    	// -1 works as a sentinel: text that fails to parse, such as "abc", leaves startRow
		    	// at -1 and fails the same check as a real negative number.
		    	int startRow = -1;
	
			try {
			    	startRow = Integer.parseInt(str);
			} catch (NumberFormatException ex) {
			}
	
			if (startRow < 0) {
			    	String msg = LocaleUtils.encodeMessage("csTxyInvalidStartRow", null);
				service.createServiceExceptionEx(null, msg, -96);
			}
		}
		str = m_binder.getLocal("count");
		if (str == null || str.isEmpty()) {
			m_binder.putLocal("count", String.valueOf(TaxonomyConstants.DEFAULT_COUNT));
		} else {
			int count = -1;
			try {
			    	count = Integer.parseInt(str);
			} catch (NumberFormatException ex) {
			}
	
			// count must be between 0 and 100 inclusive. "150" and unparsable text, left at the
			// sentinel -1, are both passed to the service as csTxyInvalidCount with 100 as the
			// limit.
			if (count < 0 || count > TaxonomyConstants.MAXIMUM_COUNT) {
			    	String msg = LocaleUtils.encodeMessage("csTxyInvalidCount", null, String.valueOf(TaxonomyConstants.MAXIMUM_COUNT));
				service.createServiceExceptionEx(null, msg, -96);
			}
		}
	}
	

	/**
	 * Upper-cases the proposal and, while it is taken, overwrites its trailing characters with a
	 * counter so that the length stays the same. Example: existing {"AAA", "AA1"} and proposal
	 * "aaa" gives "AAA" (taken), then "AA1" (taken), then "AA2". At two digits the counter
	 * replaces two characters: "AA9" becomes "A10". Returns null if the value is still taken after
	 * counter 99.
	 */
	public static String generateUniqueAbbrNumericSuffix(String proposedAbbreviation, List<String> existingAbbrs) {
		String uniqueAbbreviation = proposedAbbreviation.toUpperCase();
	
		int suffixNumber = 1;
		boolean shortNameExists = true;
		while (shortNameExists) {
			// Check if shortname is in existing abbreviation list.
			shortNameExists = existingAbbrs.contains(uniqueAbbreviation);
			// If shortName exists, will need to change buffer and check again.
			if (shortNameExists) {
				// Required suffix number expected.
				String suffix = String.valueOf(suffixNumber);
				// The cut length is taken from the current candidate, so the newest suffix
				// replaces the previous one instead of being appended: "AA1" with suffix "2" keeps
				// "AA" and gives "AA2".
				uniqueAbbreviation = uniqueAbbreviation.toUpperCase().substring(0, uniqueAbbreviation.length() - suffix.length()) + suffix; 
				suffixNumber++;
			}
			// Break in case suffixNumber is increasing infinitely crossing the upper max limit.
			if (suffixNumber > TaxonomyConstants.TAXONOMY_ABBREVIATION_MAX_NUMERIC_SUFFIX) { 
				// After the final counter value has been applied, the loop stops and the result is
				// decided by one more membership check, so a free last candidate is still
				// returned.
				shortNameExists = existingAbbrs.contains(uniqueAbbreviation);
				break;
			}
		}
		return (shortNameExists ? null : uniqueAbbreviation);
	}

	
	/**
	 * Tries the seeds "AAA", "BBB" and so on up to "ZZZ", each with numeric suffixes, and returns
	 * the first free abbreviation. Returns null only when all 26 seeds are exhausted.
	 */
	public static String generateUniqueAbbrAlphabetSeed(List<String> existingAbbrs) 
	{
		String uniqueAbbr = null;
		// Try seeds 'A' to 'Z' with generateUniqueAbbrAlphabetSeed(char seed, ...) until a unique abbreviation is found.
		for (char seed = 'A'; seed <= 'Z';  seed++) {
			uniqueAbbr = generateUniqueAbbrAlphabetSeed(seed, existingAbbrs);
			if (!isNullOrEmpty(uniqueAbbr)) {
				break;
			}
		}
		return uniqueAbbr;
	}
	
	
	public static String generateUniqueAbbrAlphabetSeed(char seed, List<String> existingAbbrs) 
	{			
		// Repeats the seed three times, so 'B' gives "BBB", which generateUniqueAbbrNumericSuffix
		// then makes unique.
		String seedAbbr = StringUtils.join(new Character[]{seed, seed, seed});
		return generateUniqueAbbrNumericSuffix(seedAbbr, existingAbbrs);
	}
	

	/**
	 * Adjusts an API name of a category to the form
	 * <code>abbreviation-name</code>, in lower case.
	 * @param abbreviation taxonomy abbreviation.
	 * @param apiName API name to adjust.
	 * @return the adjusted API name, or null if apiName is null.
	 */
	public static String adjustApiName(String abbreviation, String apiName)
	{
		if (apiName == null) {
			return apiName;
		}
		// Replace runs of spaces with '-'.
		String adjustedApiName = apiName.replaceAll(" +", "-");
		adjustedApiName = adjustedApiName.toLowerCase();
		String lowercaseShortName = abbreviation.toLowerCase();
		String prefix = lowercaseShortName + "-";
		// The prefix is added only when it is missing, so the method can be applied repeatedly.
		// Example with abbreviation "GEO": "North  America" becomes "north-america" and then
		// "geo-north-america"; "GEO-x" stays "geo-x".
		if (!adjustedApiName.startsWith(prefix)) {
			adjustedApiName = prefix + adjustedApiName;
		}
		return adjustedApiName;
	}
	/**
	 * Checks for uniqueness of APIName
	 */
	public static void validateApiNameUniqueness(Workspace ws, String apiName, Service service)
		    throws ServiceException, DataException 
	{
		
        	// Any row returned by QcategoriesByAPIName is treated as a clash and reported as
        	// csTxyCategoryWithSameAPINameExists. The binder carries only dAPIName, so no taxonomy
        	// or instance GUID is supplied to the query.
        	DataBinder binder = new DataBinder();
        	binder.putLocal("dAPIName", apiName);
        	ResultSet categoryRset = ws.createResultSet("QcategoriesByAPIName", binder);
        	if (null != categoryRset && categoryRset.isRowPresent()) {
        		String msg = LocaleUtils.encodeMessage("csTxyCategoryWithSameAPINameExists", null, apiName);
	    	    	service.createServiceExceptionEx(null, msg, -96);
	    	}
	}
	/**
	 * Validates apiName
	 */
	public static void validateApiName(String apiName, Service service)
		    throws ServiceException 
	{
		// A blank API name passes without checks and is left for the caller to handle. A value
		// longer than 64 characters goes to the service as csTxyCategoryAPINameTooLong.
		if (isNullOrEmpty(apiName)) {
			return;
		}
	
		if (apiName.length() > TaxonomyConstants.APINAME_FIELD_LENGTH_LIMIT) {
			String msg = LocaleUtils.encodeMessage("csTxyCategoryAPINameTooLong", null, apiName);
	    	    	service.createServiceExceptionEx(null, msg, -96);
		}
		Matcher mtch = TaxonomyConstants.namePattern.matcher(apiName);
		// find() succeeds when any part of apiName matches, so whether the whole name is
		// constrained depends on how TaxonomyConstants.namePattern is anchored.
		if (!mtch.find()) {
			String msg = LocaleUtils.encodeMessage("csTxyInvalidCharactersInName", null, apiName);
	    	    	service.createServiceExceptionEx(null, msg, -96);
		}
	}
	
	/**
	 * Checks for uniqueness of Name
	 */
	public static void validateNameUniqueness(Service service, Workspace ws, String taxonomyInstanceGUID, String parentGuid, String name) throws ServiceException, DataException 
	{
		    	// The name is checked only among siblings: the same instance and the same parent
		    	// GUID. It is sent upper-cased, e.g. "Docs" as "DOCS". The message quotes the name
		    	// as the user gave it.
		    	DataBinder binder = new DataBinder();
			binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
			binder.putLocal("dParentGUID", parentGuid);
			binder.putLocal("dCategoryName", name.toUpperCase());
			ResultSet categoryRset = ws.createResultSet("QcategoriesByName", binder);
			if (null != categoryRset && categoryRset.isRowPresent()) {
				String msg = LocaleUtils.encodeMessage("csTxyCategoryWithSameNameExists", null, name);
				service.createServiceExceptionEx(null, msg, -96);
			}
	}
	
	/**
	 * Get number of taxonomies on the data source.
	 * 
	 * @param ws database workspace.
	 * @return a number of taxonomies.
	 * @throws DataException database exception.
	 */
	protected static int getTaxonomyCount(Workspace ws) throws DataException 
	{
		ResultSet resultSet = null;
		// Runs plain SQL rather than a named query and parses the single COUNT(*) column. A result
		// with no row throws csTxyUnableToFetchTaxonomyCount instead of returning 0.
		String query = "SELECT COUNT(*) FROM TaxonomyInstance";
		resultSet = ws.createResultSetSQL(query);
		int totalCount = 0;
		if (null != resultSet && !resultSet.isEmpty() && resultSet.isRowPresent()) {
			if (resultSet.first()) {
				totalCount = Integer.parseInt(resultSet.getStringValue(0));
			} 
			return totalCount;
		} else {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchTaxonomyCount", null, null);
			throw new DataException(msg);
		}
	}
	
	/**
	 * Get number of categories of the taxonomy, on the data source.
	 * 
	 * @param ws database workspace.
	 * @param taxonomyBean instance representing taxonomy.
	 * @return a number of categories.
	 * @throws DataException database exception.
	 */
	protected static int getCategoryCountForTaxonomy(Workspace ws, TaxonomyBean taxonomyBean)
		    throws DataException {
		// The count query is keyed by the bean's instance GUID, but the error message names the
		// taxonomy GUID, which callers usually know.
		int totalCount = 0;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyBean.getdInstanceGUID());
		ResultSet categoryRset = null;
	
		categoryRset = ws.createResultSet("QtaxonomyCategoriesCount", binder);
		if (null != categoryRset && !categoryRset.isEmpty() && categoryRset.isRowPresent()) {
		    if (categoryRset.first()) {
				// An unparsable count becomes 0 through the parseInteger default rather than an
				// exception.
				totalCount = NumberUtils.parseInteger(categoryRset.getStringValue(0), 0);
		    } 
		    return totalCount;
		} else {
		    String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchTaxonomyCategoryCount", null, taxonomyBean.getdTaxonomyGUID());
		    throw new DataException(msg);
		}
	}
	
	/**
	 * Get depth of the category identified by categoryGUID, on the data source.
	 * 
	 * @param ws database workspace.
	 * @param taxonomyBean instance representing taxonomy.
	 * @param categoryGUID identifier for category.
	 * @return a depth of category.
	 * @throws DataException database exception.
	 */
	protected static int getCategoryDepthInTree(Workspace ws, TaxonomyBean taxonomyBean, String categoryGUID)
		    throws DataException {
		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", categoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyBean.getdInstanceGUID());
		ResultSet categoryRset = null;
	
		categoryRset = ws.createResultSet("QcategoriesDepth", binder);
		if (null != categoryRset && !categoryRset.isEmpty() && categoryRset.isRowPresent()) {
		    if (categoryRset.first()) {
			// Reads the categoryDepth column by name; a value that cannot be parsed gives 0. No
			// row at all throws csTxyUnableToFetchCategoryDepth.
			String depthStr = ResultSetUtils.getValue(categoryRset, "categoryDepth");
			return NumberUtils.parseInteger(depthStr, 0);
		    } 
		    return 1;
		}
		String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchCategoryDepth", null, categoryGUID, taxonomyBean.getdTaxonomyGUID(),  taxonomyBean.getdTaxonomyGUID());
		throw new DataException(msg);
	}	
	

	/**
	 * To retrieve maximum position of child categories under a category.
	 * 
	 * @param service service used to report errors.
	 * @param ws database workspace.
	 * @param taxonomyInstanceGUID GUID for instance of taxonomy.
	 * @param parentCategoryGUID identifier for parent category.
	 * @return a max positional value of child categories under a category. Returns -1 if no child exists.
	 * @throws DataException database exception.
	 * @throws ServiceException when unable to retrieve category.
	 */
	public static int getChildCategoryMaxPosition(Service service, Workspace ws, String taxonomyInstanceGUID, String parentCategoryGUID) 
	    	throws DataException, ServiceException {
	
	    	// The query returns one row holding the maximum position; an empty value there leaves
	    	// the -1 default. Example: children at positions 0, 1 and 2 give 2, and callers add 1
	    	// to get both the child count and the next free slot, 3. A parent with no children
	    	// gives -1, so the next slot is 0.
	    	DataBinder binder = new DataBinder();
		binder.putLocal("dParentGUID", parentCategoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		
		ResultSet categoryRset = null;
		categoryRset = ws.createResultSet("QcategoriesMaxPosition", binder);
	
		int maxPosition = -1;
		if (null == categoryRset || categoryRset.isEmpty() || !categoryRset.isRowPresent()) {		
			String msg = LocaleUtils.encodeMessage("csTxyUnableToFetchCategoryChildMaxPosition", null, parentCategoryGUID);
			service.createServiceExceptionEx(null, msg, -1);
		}
		if (categoryRset.first()) {
			// Only a non-empty value is parsed, so a parent with no children leaves maxPosition at
			// -1 instead of failing in parseInt.
			if (!categoryRset.getStringValue(0).isEmpty()) {
				maxPosition =  Integer.parseInt(categoryRset.getStringValue(0));	
			}
		}
		return maxPosition;
	}
	
	
	/**
	 * Shifts the positions of a parent's children whose positions lie in the inclusive range from
	 * startPosition to endPosition, up by one when isIncrease is true and down by one otherwise.
	 * Example: start 2, end 4, increase changes 2, 3, 4 into 3, 4, 5. An empty range, where start
	 * is greater than end, returns without touching the database, so callers can pass a computed
	 * range that may be empty.
	 */
	protected static void updateAffectedCategoryPositionsRange(Service service, Workspace ws,
		String parentCategoryGUID, int startPosition, int endPosition, String taxonomyInstanceGUID, boolean isIncrease)
		throws DataException, ServiceException 
	{
		if (startPosition > endPosition) {
			return;
		}

		String query = isIncrease ? "UcategoriesPositionIncreasedByOne" : "UcategoriesPositionDecreasedByOne" ;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dParentGUID", parentCategoryGUID);
		binder.putLocal("dStartPosition", startPosition + "");
		binder.putLocal("dEndPosition", endPosition + "");

		long affectedRows = ws.execute(query, binder);
		// Zero updated rows for a non-empty range goes to the service as
		// csTxyUnableToUpdateCategoryPosition naming the parent.
		if (affectedRows == 0) {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategoryPosition", null, parentCategoryGUID);
			service.createServiceExceptionEx(null, msg, -1);
		}
		Report.debug("taxonomies", "TaxonomyCategory rows updated for affected categories with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + parentCategoryGUID + "startPosition: " + startPosition + ", endPosition: " + endPosition, null);
	}

/**
 * After insertion of a category between two previously constructed children to a parent Category,
 * Updates position for all children of parentCategoryGUID from position onwards.
 * @param ws database workspace.
 * @param parentCategoryGUID GUID of the parent category.
 * @param position integer value of position from where key DB field wil be updated.
 * @param taxonomyInstanceGUID GUID for instance of taxonomy.
 * @throws DataException database exception.
 */
	protected static void updateAffectedCategoryPositions(Workspace ws, String parentCategoryGUID, int position, String taxonomyInstanceGUID)
		    throws DataException {
		// Issues a single UcategoriesPosition update keyed by instance, parent and the start
		// position. Zero affected rows throws DataException, so callers invoke it only when the
		// start position is below the current child count and at least one sibling should move.
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dParentGUID", parentCategoryGUID);
		binder.putLocal("dPosition", String.valueOf(position));
	
		long affectedRows = ws.execute("UcategoriesPosition", binder);
		if ( affectedRows == 0) {
		    	String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategoryPosition", null, parentCategoryGUID);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "TaxonomyCategory rows updated for affected categories with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + parentCategoryGUID, null);
	}

	/**
     * Updates parent category's children count by 1.
     * @param ws database workspace.
     * @param parentGUID string GUID of parent of inserted category.
     * @param taxonomyInstanceGUID string GUID of taxonomy instance.
     * @param incrementCount true if count will be incremented, false otherwise;
     * 
     * @throws DataException Will be thrown in case the data cannot be updated.
     */
    protected static void updateParentCategoryChildrenCount(Workspace ws, String parentGUID, String taxonomyInstanceGUID,	boolean incrementCount)
		    throws DataException {
		// Adjusts the stored child count on the parent row itself, found by dCategoryGUID equal to
		// parentGUID, by exactly one in the chosen direction. Zero affected rows throws
		// DataException; the message reuses the position-update key.
		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", parentGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		
		// Either increment or decrement of count is done here.
		String query = incrementCount ? "UcategoriesChildrenCountIncreaseByOne" : "UcategoriesChildrenCountDecreaseByOne";
		long affectedRows = ws.execute(query, binder);
		if ( affectedRows == 0) {
		    	String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategoryPosition", null, parentGUID);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "TaxonomyCategory child count updated with: " + (incrementCount ? "+1" : "-1") + ", categoryGUID: " + parentGUID + ", taxonomyInstanceGUID: " + taxonomyInstanceGUID, null);
	}
	
	/**
     * COMPUTES ONLY MOVED CATEGORY'S PATH AND UPDATES THEM.
     *
     * @param service service used for lookups.
     * @param ws database workspace.
     * @param catGUID string GUID of the category.
     * @param taxInstanceGUID string GUID of taxonomy instance.
     * @param parentCategoryBean CategoryBean of the parent, looked up if null.
     *
     * @throws DataException in case the data cannot be updated.
     */
	public static CategoryBean computeAndUpdateCategoryPaths(Service service, Workspace ws, String catGUID, String taxInstanceGUID, 
			CategoryBean parentCategoryBean)
			throws DataException, ServiceException 
	{
	    	// Reloads the category, derives its paths from its parent's stored paths, writes them
	    	// to the row and returns the bean with the new paths. The returned bean is what
	    	// updatePathsForChildCategories needs as the starting point for the subtree. A root
	    	// category, one with a blank parent GUID, throws
	    	// csTxyRootCategoryPathPopulationNotAllowed.
	    	String namePath = null;
	    	String guidPath = null;
	    	String apiNamePath = null;
	    	CategoryBean currentCategory = getTaxonomyCategory(ws, catGUID, taxInstanceGUID, service);
	    	String categoryGUID = currentCategory.getdCategoryGUID();
	    	String categoryName = currentCategory.getdCategoryName();
	    	String categoryApiName = currentCategory.getdAPIName();
	    	String parentGUID = currentCategory.getdParentGUID();
	    	String taxonomyInstanceGUID = currentCategory.getdTaxonomyInstanceGUID();

	    	if (parentGUID == null || parentGUID.isEmpty()) {
	    		String msg = LocaleUtils.encodeMessage("csTxyRootCategoryPathPopulationNotAllowed", null, null);
	    		throw new DataException(msg);
	    	}
	    	// A parent bean supplied by the caller is reused as is, so its paths must already be
	    	// current. Otherwise the parent is loaded from the database.
	    	if (parentCategoryBean ==  null || !(parentCategoryBean instanceof CategoryBean)) {
	    		parentCategoryBean = getTaxonomyCategory(ws, parentGUID, taxonomyInstanceGUID, service);
	    	}
	
	    	namePath = "/" + categoryName;
	    	guidPath = "/" + categoryGUID;
	    	// A parent that itself has no parent is the root, and the root's name does not appear
	    	// in paths: a child of the root gets "/Name", "/GUID" and "/apiName". Deeper
	    	// categories prefix the parent's paths, e.g. parent "/Europe" plus "France" gives
	    	// "/Europe/France".
	    	if (parentCategoryBean.getdParentGUID() != null && !parentCategoryBean.getdParentGUID().isEmpty()) {
	    		String parentNamePath = parentCategoryBean.getdPath();
	    		String parentGuidPath = parentCategoryBean.getdGUIDPath();
	    		String parentApiNamePath = parentCategoryBean.getdAPINamePath();
	    		namePath = parentNamePath + namePath;
	    		guidPath = parentGuidPath + guidPath;
	    		// Only the name path is limited, to 4000 characters; a longer one throws
	    		// csTxyCategoryPathNotWithinAllowedLimit before anything is written.
	    		if (namePath.length() > TaxonomyConstants.TAXONOMY_CATEGORY_PATH_FIELD_LENGTH_LIMIT) {
	    			String msg = LocaleUtils.encodeMessage("csTxyCategoryPathNotWithinAllowedLimit", null,
	    		    			Integer.valueOf(TaxonomyConstants.TAXONOMY_CATEGORY_PATH_FIELD_LENGTH_LIMIT));
		            	throw new DataException(msg);
	    		}
	    		
	    		if (parentApiNamePath == null) {
	    			// Without a parent API path, every non-slash character of the name path is
	    			// removed so that one slash per level remains. "/Europe/France" becomes "//",
	    			// and appending the API name "geo-e-f" gives "//geo-e-f", which keeps the
	    			// depth consistent with the name path.
	    			apiNamePath = namePath.replaceAll("[^/]", "");
	    		} else {
	    			apiNamePath = parentApiNamePath + "/";
	    		}
	    	} else {
	    		apiNamePath = "/";
	    	}
	    	
	    	// A category without an API name ends its API path with the trailing "/", e.g.
	    	// "/geo-e/" under parent "/geo-e".
	    	if (categoryApiName != null) {
	    		apiNamePath += categoryApiName;
	    	}
	
	    	// Store the computed paths on the bean and persist them.
	    	currentCategory.setdGUIDPath(guidPath);
	    	currentCategory.setdPath(namePath);
	    	currentCategory.setdAPINamePath(apiNamePath);
	    	// The bean is updated before the row is written; if updateCategoryPaths throws, the
	    	// bean holds paths that were never stored.
	    	updateCategoryPaths(ws, categoryGUID, taxonomyInstanceGUID, namePath, guidPath, apiNamePath);
	    	return currentCategory;
	 }
	
	/**
     * Updates an category's path and guidPaths and apiNamePath.
     *
     * @param ws database workspace.
     * @param categoryGUID string GUID of category to update.
     * @param taxonomyInstanceGUID string GUID of taxonomy instance.
     * @param namePath
     * @param guidPath
     * @param apiNamePath
     *
     * @throws DataException Will be thrown in case the data cannot be updated.
     */
	protected static void updateCategoryPaths(Workspace ws, String categoryGUID, String taxonomyInstanceGUID, 
		String namePath, String guidPath, String apiNamePath)
		throws DataException {
		// Writes all three path columns for one category in a single update. Zero affected rows
		// means the category was not found in the instance and throws
		// csTxyUnableToUpdateCategoryPaths.
		DataBinder binder = new DataBinder();
		binder.putLocal("dPath", namePath);
		binder.putLocal("dGUIDPath", guidPath);
		binder.putLocal("dAPINamePath", apiNamePath);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dCategoryGUID", categoryGUID);
		long affectedRows = ws.execute("UcategoriesPaths", binder);
		if ( affectedRows == 0) {
		    	String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategoryPaths", null, categoryGUID);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "TaxonomyCategory row updated with namePath, guidPath and apiNamePath for taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", categoryGUID: " + categoryGUID, null);
	}
	
	/**
	 * The categories update for move within current parent.
	 * 
	 */
	protected static boolean updateCategoriesForMoveWithinCurrentParent(Service service, Workspace ws, 
		String sourceParentGUID, String taxonomyInstanceGUID, int sourceChildCount, int sourcePosition,
		int targetPosition, CategoryBean categoryBean) throws DataException, ServiceException {
		// Reorders siblings when a category moves within its own parent; the moved category's own
		// position stays outside the shifted range. Example with 5 children: moving from 1 to 3
		// shifts 2 and 3 down to 1 and 2, and the category gets 3. Moving from 3 to 0 shifts 0 to
		// 2 up to 1 to 3, and the category gets 0. A target of 9 is clamped to 4. Returns true
		// only when siblings were updated.
		boolean hasUpdate = false;
		
		// A single child has no siblings to shift. The target is then set on the bean as given,
		// without clamping.
		if (sourceChildCount > 1) {
		    // Clamp the target to the last position, then shift the siblings between target and source by one:
		    // up when moving towards the start, down when moving towards the end.
	            if (targetPosition >= sourceChildCount) {
	            	targetPosition = sourceChildCount - 1;
	            }
	            
			if (targetPosition < sourcePosition) {
				updateAffectedCategoryPositionsRange(service, ws, sourceParentGUID, targetPosition, sourcePosition - 1, taxonomyInstanceGUID, true);
				hasUpdate = true;
				Report.debug("taxonomies", "TaxonomyCategory rows updated for source sibling categories at positions " +
				    	targetPosition + "--" + (sourcePosition - 1) + " with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + sourceParentGUID, null);
			} else if (targetPosition > sourcePosition) {
				updateAffectedCategoryPositionsRange(service, ws, sourceParentGUID, sourcePosition + 1, targetPosition, taxonomyInstanceGUID, false);
				hasUpdate = true;
					Report.debug("taxonomies", "TaxonomyCategory rows updated for source sibling categories at positions " +
						(sourcePosition + 1) + "--" + (targetPosition) + " with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + sourceParentGUID, null);
			}
		}
		categoryBean.setdPosition(targetPosition);
		
		return hasUpdate;
	}
	
	/**
	 * In case the move-category operation is between two different parents,
	 * closes the gap at the source parent and opens a slot at the target parent.
	 * @param sourceParentGUID source parent GUID
	 * @param targetParentGUID target parent GUID
	 * @param targetPosition requested position under the target parent
	 */
	protected static void updateCategoriesForMoveToDifferentParent(Service service, Workspace ws, 
		String sourceParentGUID, String targetParentGUID, String taxonomyInstanceGUID, int sourceChildCount, int sourcePosition,
		int targetPosition, CategoryBean categoryBean) throws DataException, ServiceException {
		// Moving from 1 with 5 source children shifts positions 2 to 4 down to 1 to 3. Moving the
		// last child, from 4, gives the range 5 to 4, which updateAffectedCategoryPositionsRange
		// ignores.
		if (sourceChildCount > 1) {
			// This will get the range (1). If source is last child then the range (1) will be blank.
			updateAffectedCategoryPositionsRange(service, ws, sourceParentGUID, sourcePosition + 1, sourceChildCount - 1, taxonomyInstanceGUID, false);
			Report.debug("taxonomies", "TaxonomyCategory rows updated for source sibling categories at positions " + (sourcePosition + 1) + "--" + (sourceChildCount - 1) + " with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + sourceParentGUID, null);
		}
		
		// The source parent loses one child.
		updateParentCategoryChildrenCount(ws, sourceParentGUID, taxonomyInstanceGUID, false);
		Report.debug("taxonomies", "TaxonomyCategory rows updated source parent child count - decrement for taxonomyInstanceGUID: "
		    	+ taxonomyInstanceGUID + ", parentCategoryGUID: " + sourceParentGUID, null);
	
		// The target child count is the maximum target position plus one, e.g. children at 0 to 2
		// give 3, and an empty target gives 0.
		int targetChildCount = 1 + getChildCategoryMaxPosition(service, ws, taxonomyInstanceGUID, targetParentGUID) ;
			
		// Below block ensures we don't modify position of any other sibling in case 'target-maxPosition > targetPosition'.
		if (targetPosition < targetChildCount) {
			// Move children at (2. targetPostion --> maxPosition) by incrementing them by +1 (children shift for the target).
			updateAffectedCategoryPositions(ws, targetParentGUID, targetPosition, taxonomyInstanceGUID);
			Report.debug("taxonomies", "TaxonomyCategory rows updated target sibling categories at positions >=" + targetPosition
		    	+ " for taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", parentCategoryGUID: " + sourceParentGUID, null);
		} else if (targetPosition > targetChildCount){
			targetPosition = targetChildCount;
		}
		// The target parent gains one child; set the new position into categoryBean.
	
		updateParentCategoryChildrenCount(ws, targetParentGUID, taxonomyInstanceGUID, true);
		// The bean receives the final, possibly clamped position; the caller is left to persist
		// the moved category's own position and parent.
		categoryBean.setdPosition(targetPosition);
		Report.debug("taxonomies", "TaxonomyCategory rows updated target parent child count - increment for taxonomyInstanceGUID: "
	    	+ taxonomyInstanceGUID + ", parentCategoryGUID: " + targetParentGUID, null);
	}
	
	
	/**
	 * Recursively updates the paths of the children of a category in the tree until it reaches the leaf.
	 * @param categoryGUID
	 * @param taxonomyInstanceGUID
	 * @param categoryNamePath
	 * @param categoryGUIDPath
	 * @param categoryApiNamePath
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected static void updatePathsForChildCategories(Workspace ws, Service service, String categoryGUID, String taxonomyInstanceGUID, String categoryNamePath, String categoryGUIDPath, String categoryApiNamePath)
			throws DataException, ServiceException 
	{
			// Walks the subtree depth-first. Each child's paths are the parent's paths plus "/"
			// and the child's value. Each row is written before descending, so the next level
			// builds on the paths just passed down rather than re-reading them. Name and GUID
			// paths use appendPath, where a null element keeps the parent path. API paths use
			// appendOptionalPath, where a null API name still adds "/", so "/geo-e" becomes
			// "/geo-e/" and the slash count keeps tracking depth.
			List<String[]> childCategoryNameIdApiNameList = getCategoryNameGUIDApiNameListFromParentGUID(ws, service, taxonomyInstanceGUID, categoryGUID);
			// A category with no children ends the recursion, so each branch stops at its leaves.
			if (childCategoryNameIdApiNameList.size() <= 0) {
				Report.debug("taxonomies", "No children found for " + categoryGUID
	                                + ". Exit condition for recursive operation to recursively compute paths in the tree.", null);
				return;
			}
			for (String[] childCategoryNameIdApiNameArray : childCategoryNameIdApiNameList) {
	        		String childCategoryName = childCategoryNameIdApiNameArray[0];
        			String childCategoryGUID = childCategoryNameIdApiNameArray[1];
				String childCategoryApiname = childCategoryNameIdApiNameArray[2];

		        String childCategoryNamePath = null;
		        childCategoryNamePath = appendPath(categoryNamePath, childCategoryName);
		        String childCategoryGUIDPath = null;
		        childCategoryGUIDPath = appendPath(categoryGUIDPath, childCategoryGUID);
				String childCategoryApiNamePath = null;
				childCategoryApiNamePath = appendOptionalPath(categoryApiNamePath, childCategoryApiname);
				
				updateCategoryPaths(ws, childCategoryGUID, taxonomyInstanceGUID, childCategoryNamePath, childCategoryGUIDPath, childCategoryApiNamePath);
				updatePathsForChildCategories(ws, service, childCategoryGUID, taxonomyInstanceGUID, childCategoryNamePath, childCategoryGUIDPath, childCategoryApiNamePath);
			}
	}
	
	/**
	 * Lists the children of a parent category.
	 * Each array has three elements: dCategoryName, dCategoryGUID and dAPIName
	 * @param parentCategoryGUID
	 * @return
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected static List<String[]> getCategoryNameGUIDApiNameListFromParentGUID(Workspace ws, Service service, String taxonomyInstanceGUID, String parentCategoryGUID) 
		    throws DataException, ServiceException {
		// Returns one [name, GUID, API name] array per child, in the order the query returns them.
		// The parent is loaded first through getTaxonomyCategory, so a missing parent throws
		// DataException rather than yielding an empty list. No children gives an empty list.
		List<String[]> nameIdApiNameList = new ArrayList<>();

		CategoryBean parentCategory = getTaxonomyCategory(ws, parentCategoryGUID, taxonomyInstanceGUID, service);
		DataBinder binder = new DataBinder();
		binder.putLocal("dParentGUID", parentCategory.getdCategoryGUID());
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		ResultSet categoryRset = null;
		try {
		    	categoryRset = ws.createResultSet("QcategoriesByInstanceAndParentGUID", binder);
		    	if (null != categoryRset && categoryRset.isRowPresent()) {
		    		categoryRset.first();
		    		while (categoryRset.isRowPresent()) {
		    	    	String categoryGUID = categoryRset.getStringValueByName("dCategoryGUID");
		    	    	String categoryName = categoryRset.getStringValueByName("dCategoryName");
		    	    	String apiName = categoryRset.getStringValueByName("dAPIName");
		    	    	String[] nameIdApiNameArray = new String[] {categoryName, categoryGUID, apiName };
		    	    	nameIdApiNameList.add(nameIdApiNameArray);
		    	    	categoryRset.next();
		    		}
		    	}
		} catch (DataException e) {
	    		throw new DataException("Error reading category details for parent category: " + parentCategoryGUID, e);
		}
		Report.debug("taxonomies", "Number of children found for parentCategoryGUID " + parentCategoryGUID + " : " + nameIdApiNameList.size(), null);
		return nameIdApiNameList;
	}
	
	/**
	 * Retrieves the children categories from a parent category.
	 * @param parentCategoryGUID
	 * @return
	 * @throws DataException
	 */
	protected static DataResultSet getChildCategoriesFromParentGUID(Workspace ws, String taxonomyGUID, String parentCategoryGUID) 
		    throws DataException {
		// Unlike getChildCategories, this lookup is keyed by taxonomy GUID rather than instance
		// GUID. The rows are copied into a DataResultSet that the caller can re-read; a query
		// failure is rethrown naming the parent.
		ResultSet categoryRset = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dParentGUID", parentCategoryGUID);
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		DataResultSet dataResultSet = new DataResultSet();
		try {
			categoryRset = ws.createResultSet("QcategoriesByInstanceAndParentGUIDSortedByPosition", binder);
			dataResultSet.copy(categoryRset);
		} catch (DataException e) {
	    		throw new DataException("Error reading child category details for parent category: " + parentCategoryGUID, e);
		}
		return dataResultSet;
	}

	/**
	 * Examples: "/a" and "b" give "/a/b"; null and "b" give "/b"; a null element returns
	 * currentPath unchanged, so the path gains no level.
	 */
	private static String appendPath(String currentPath, String newPathElement) {
		if (newPathElement == null) {
		    return currentPath;
		}
		if (currentPath == null) { 
	    	currentPath = "/" + newPathElement;
		}
		else {
	    	currentPath += "/" + newPathElement;
		}
		return currentPath;
	}
	
	
	/**
	 * This method will append for null element.
	 * @param currentPath
	 * @param newPathElement
	 * @return
	 */
	private static String appendOptionalPath(String currentPath, String newPathElement) {
		
		// Always adds a level, even for a null element: "/x" and null give "/x/", while null and
		// "y" give "/y".
		if (currentPath == null) { 
	    	currentPath = "/" + (newPathElement == null ? "" : newPathElement);
		}
		else {
	    	currentPath += "/" + (newPathElement == null ? "" : newPathElement);
		}
		return currentPath;
	}
	
	
	/**
	 * Performs a no-op update on a category row to acquire a lock on it.
	 * @param ws database workspace.
	 * @param categoryGUID category identifier
	 * @param taxonomyInstanceGUID instance GUID of a taxonomy
	 * @throws DataException database exception
	 */
	protected static void dummyUpdateOnCategory(Workspace ws, String categoryGUID, String taxonomyInstanceGUID) 
		    throws DataException {
		// Zero affected rows means the category row was not found in the instance and throws
		// csTxyUnableToAcquireLockOnCategory.
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dCategoryGUID", categoryGUID);
		long affectedRows = ws.execute("UdummyUpdateOnCategory", binder);
		if ( affectedRows == 0) {
		    	String msg = LocaleUtils.encodeMessage("csTxyUnableToAcquireLockOnCategory", null, categoryGUID);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "TaxonomyCategory rows dummy update for category with taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", categoryGUID: " + categoryGUID, null);
	}

	
	/**
	 * Helper method to create query clause
	 * @param binder the binder containing taxonomy and category information
	 * @throws DataException database exception
	 */
	public static String constructOrderByClauseForQuery(DataBinder binder)
		throws DataException
	{
		// Returns an empty string unless both sortField and sortOrder are set. Example:
		// "dCategoryName" and "Desc" give "ORDER BY dCategoryName DESC". Both values are inserted
		// verbatim, so callers rely on validateSortingProperties having limited them beforehand.
		String orderClause = "";
		String sortField = binder.getLocal("sortField");
		String sortOrder = binder.getLocal("sortOrder");
		if(sortField != null && sortField.length() > 0 && sortOrder != null && sortOrder.length() > 0)
		{
			orderClause = "ORDER BY " + sortField + ' ' + sortOrder.toUpperCase();
		}

		return orderClause;
	}
	
	
	public static int getItemCategoriesCount(Workspace workspace, String dDocName) throws DataException
	{
		// Returns the first column of the count row, with 0 for no row or an unparsable value.
		int count = 0;

		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);

		ResultSet rset = workspace.createResultSet("QcontentItemCategoriesCount", binder);
		if(null != rset && rset.isRowPresent())
		{
			count = NumberUtils.parseInteger(rset.getStringValue(0),0);
		}

		return count;
	}
	
	/**
	 * dCategoryGUIDs is passed as one string for the query to expand. Only GUIDs that exist in the
	 * given instance come back, so a caller can compare the result with its input to find unknown
	 * GUIDs; an empty list means none matched.
	 */
	public static List<String> getValidCategoryGUIDs(Workspace workspace, String dCategoryGUIDs, String dTaxonomyInstanceGUID) throws DataException
	{
		DataBinder binder = new DataBinder();
		List<String> validCategories = new ArrayList<>();

		binder.putLocal("dCategoryGUIDs", dCategoryGUIDs);
		binder.putLocal("dTaxonomyInstanceGUID", dTaxonomyInstanceGUID);
		ResultSet categoryRset = workspace.createResultSet("QcategoriesByGUIDListAndTaxonomyInstanceGUID", binder);
		if(null != categoryRset && categoryRset.isRowPresent())
		{
			categoryRset.first();
			while(categoryRset.isRowPresent())
			{

				String categoryGUID = categoryRset.getStringValueByName("dCategoryGUID");
				validCategories.add(categoryGUID);
				categoryRset.next();
			}
		}

		return validCategories;
	}
	
	public static String getLatestRevisionID(Workspace workspace, String dDocName)
	{
		String dID = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		try
		{
			ResultSet revisionResultSet = workspace.createResultSet("QlatestIDByName", binder);
			// Reads dID from the current row returned by the query. A DataException is logged and
			// null is returned instead.
			dID = revisionResultSet.getStringValueByName("dID");
		}
		catch(DataException e)
		{
			Report.error("taxonomies", String.format("Failed to retrieve latest revision dID from dDocName %s",dDocName), e);
		}
		return dID;
	}
	
	/**
	 * Returns a new list without duplicates; the caller's list is not modified. Because the values
	 * pass through a HashSet, the original order is not kept. A null input gives an empty list
	 * rather than null.
	 */
	public static List<String> removeDuplicates(List<String> guids){
	    if (guids == null) {
	        return new ArrayList<String>();
	    }
	    Set<String> set = new HashSet<>(guids);
	    return new ArrayList<>(set); 
	}
	
	/**
	 * Prefers dDocName from the binder and falls back to a lookup by dID. The looked-up name is
	 * stored back into the binder so that later reads in the same request find it directly.
	 */
	public static String getDDocName(DataBinder binder, Workspace workspace){
		
		String dDocName = binder.getLocal("dDocName");
		
		// If dDocName is not populated in the binder, lookup using the dID to get the dDocName.
		if (dDocName == null || dDocName.isEmpty()) {
			String dID = binder.getLocal("dID");
			dDocName = getDDocNameFromDID(dID, workspace);
			binder.putLocal("dDocName", dDocName);
		}
		return dDocName;
	}
	
	public static String getDDocNameFromDID(String dID, Workspace workspace){
		String dDocName = null;
		// A blank dID returns null without querying. Query failures are logged under "taxonomies"
		// and also give null.
		if (dID != null && !dID.isEmpty()) {
			DataBinder newBinder = new DataBinder();
			newBinder.putLocal("dID", dID);
			try {
				ResultSet rset = workspace.createResultSet("QdocID", newBinder);
				dDocName = rset.getStringValueByName("dDocName");
			} catch (DataException e) {
				Report.error("taxonomies", String.format("Failed to retrieve dDocName from dID %s",dID), e);
			}
		}
		return dDocName;
	}

	/**
	 * Looks dDocName up by file GUID through QfldFileById. Failures are logged and give null
	 * instead of propagating.
	 */
	public static String getDDocNameFromFileGUID(String fileGUID, Workspace workspace){
		String dDocName = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("fFileGUID", fileGUID);
		try {
			ResultSet rset = workspace.createResultSet("QfldFileById", binder);
			dDocName = rset.getStringValueByName("dDocName");
		} catch (DataException e) {
			Report.error("taxonomies", String.format("Failed to retrieve dDocName from fFileGUID %s",fileGUID), e);
		}
		return dDocName;
	}
	
	/**
	 * Inserts rows for content item categories
	 */
	protected static void insertContentItemCategories(Workspace m_ws, String dDocName, List<String> categoryGUIDs,
		String taxonomyGUID, String dUser) throws DataException {
		// One binder is reused for every category; dCategoryGUID is overwritten on each pass while
		// dDocName, dTaxonomyGUID and dUser stay fixed.
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		binder.putLocal("dUser", dUser);

		for (String categoryGUID : categoryGUIDs) {
			binder.putLocal("dCategoryGUID", categoryGUID);
			m_ws.addBatch("IcontentItemCategory", binder);
			// Each batch is executed right after its single insert is added, so every category is
			// inserted by its own batch call. An empty list inserts nothing.
			m_ws.executeBatch();
		}

		Report.debug("taxonomies", "ContentItem Category rows inserted successfully for : " + dDocName
				+ " with categoryGUIDs: " + categoryGUIDs + ", taxonomyGUID: " + taxonomyGUID + ", dUser: " + dUser,
				null);
	}
	
	
	/**
	 * Reads contentItemCategories.
	 *
	 * @param m_ws The Workspace to use.
	 * @param dDocName
	 * @param categoryGUIDs
	 * @param taxonomyGUID
	 * @return the category GUIDs the item is already categorized to.
	 *
	 * @throws DataException in case the data cannot be read.
	 */
	protected static List<String> readContentItemCategories(Workspace m_ws, String dDocName, List<String> categoryGUIDs, String taxonomyGUID)
			throws DataException {
		// The GUIDs are joined with commas for the query, e.g. [g1, g2] as "g1,g2". Returns the
		// subset already linked to the item in this taxonomy, so callers can skip or remove those
		// links.
		List<String> existingCategories = new ArrayList<>();
		ResultSet itemCategoryRset = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		binder.putLocal("dCategoryGUIDs", String.join(",", categoryGUIDs));
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		itemCategoryRset = m_ws.createResultSet("QcontentItemCategories", binder);
		if (null != itemCategoryRset && itemCategoryRset.isRowPresent()) {
			itemCategoryRset.first();
			while (itemCategoryRset.isRowPresent()) {
				String categoryGUID = itemCategoryRset.getStringValueByName("dCategoryGUID");
				existingCategories.add(categoryGUID);
				itemCategoryRset.next();
			}
		}

		Report.debug("taxonomies", "ContentItem categories for : " + dDocName + " with categoryGUIDs: " + categoryGUIDs
				+ ", taxonomyGUID: " + taxonomyGUID + " are: " + existingCategories, null);
		return existingCategories;
	}
	

	/**
	 * Remove rows for contentItemCategories.
	 *
	 * @param m_ws The Workspace to use.
	 * @param dDocName
	 * @param categoryGUIDs
	 * @param taxonomyGUID
	 *
	 * @throws DataException in case the data cannot be deleted.
	 */
	protected static void removeContentItemCategories(Workspace m_ws, String dDocName, List<String> categoryGUIDs, String taxonomyGUID)
			throws DataException {
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		binder.putLocal("dCategoryGUIDs", String.join(",", categoryGUIDs));
		// Zero deleted rows throws csTxyUnableToDeleteContentItemCategories, so passing only GUIDs
		// that are not linked to the item is treated as a failure.
		long affectedRows = m_ws.execute("DcontentItemCategories", binder);
		if (affectedRows == 0) {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToDeleteContentItemCategories", null, dDocName, categoryGUIDs);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "ContentItem Category row removed for : " + dDocName + " with categoryGUID: " + categoryGUIDs
				+ ", taxonomyGUID: " + taxonomyGUID, null);
	}
	
	
	/**
	 * Reads contentItemCategories.
	 *
	 * @param m_ws The Workspace to use.
	 * @param dDocName
	 *
	 * @throws DataException in case the data cannot be read.
	 * @return ResultSet of the item's taxonomies and categories
	 */
	protected static ResultSet readContentItemTaxonomyCategoriesByDocName(Workspace m_ws, String dDocName)
			throws DataException, ServiceException {
		// The result set is returned whether or not it has rows; the empty case is only logged, so
		// callers must check it themselves.
		ResultSet itemCategoryRset = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		itemCategoryRset = m_ws.createResultSet("QcontentItemTaxonomyCategoriesByDocName", binder);
		if (null != itemCategoryRset && !itemCategoryRset.isEmpty() && itemCategoryRset.isRowPresent()) {
			Report.debug("taxonomies", "ContentItem categories read for : " + dDocName, null);
		} else {
			Report.debug("taxonomies", "No taxonomy/categories returned for contentItem: " + dDocName, null);
		}
		return itemCategoryRset;
	}
	
	/**
	 * Adds all related taxonomy categories of a contentItem.
	 * Adds two resultsets of form.<br>
	 * <ul>
	 * <li> for taxonomy named 'Taxonomies' with fields dTaxonomyGUID, dTaxonomyName, dAbbreviation.
	 * <li> for category named 'Categories' with fields dTaxonomyGUID, dCategoryGUID, dCategoryName, dDescription, dAPIName,
	 * dParentGUID, dPosition, dPath, dGUIDPath, dAPINamePath.
	 * 
	 * 
	 * @param m_binder
	 * @param itemCategoryRset result set to split into two resultsets representing taxonomies and categories.
	 */
	protected static void addResultSets(DataBinder m_binder, ResultSet itemCategoryRset) {
		// The rows are copied into one DataResultSet so that both passes below can rewind with
		// first() and re-read every row.
		DataResultSet drset = new DataResultSet();
		drset.copy(itemCategoryRset);
		addTaxonomiesResultSet(m_binder, drset);
		addCategoriesResultSet(m_binder, drset);
	}
	
	/**
	 * Transformation of result set from taxonomyCategories view to two resultset. The Taxonomies resultset.
	 * 
	 * @param m_binder
	 * @param resultSet
	 */
	protected static void addTaxonomiesResultSet(DataBinder m_binder, DataResultSet resultSet) {
		// Adds a taxonomy row each time dTaxonomyGUID changes from the previous row, so the input
		// must be grouped by taxonomy. Example: T1, T1, T2 gives T1 and T2, while T1, T2, T1 gives
		// T1, T2, T1. An empty input adds no Taxonomies set at all.
		if (null != resultSet && !resultSet.isEmpty()) {	
			DataResultSet taxonomiesRS = new DataResultSet(new String[] {"dTaxonomyGUID", "dTaxonomyName", "dAbbreviation"});
			resultSet.first();
			String firstTaxonomyGUID = resultSet.getStringValueByName("dTaxonomyGUID");
			String taxonomyName = resultSet.getStringValueByName("dTaxonomyName");
			String taxonomyAbbr = resultSet.getStringValueByName("dAbbreviation");
			List row = new ArrayList<>();
			row.add(firstTaxonomyGUID);
			row.add(taxonomyName);
			row.add(taxonomyAbbr);
			taxonomiesRS.addRowWithList(row);
			// The loop starts again on the first row, whose GUID equals firstTaxonomyGUID, so that
			// row is not added twice.
			while (resultSet.isRowPresent()) {
				String currentTaxonomyGUID = resultSet.getStringValueByName("dTaxonomyGUID");
				if (!currentTaxonomyGUID.equals(firstTaxonomyGUID)) {
					List newRow = new ArrayList<>();
					newRow.add(resultSet.getStringValueByName("dTaxonomyGUID"));
					newRow.add(resultSet.getStringValueByName("dTaxonomyName"));
					newRow.add(resultSet.getStringValueByName("dAbbreviation"));
					taxonomiesRS.addRowWithList(newRow);
					// New taxonomy hence re-assigning.
					firstTaxonomyGUID = currentTaxonomyGUID;
				}
				resultSet.next();
			}
			m_binder.addResultSetDirect("Taxonomies", taxonomiesRS);
		}
	}
	
	/**
	 * Create result set for all categories present for a taxonomy.
	 * @param m_binder
	 * @param resultSet
	 */
	protected static void addCategoriesResultSet(DataBinder m_binder, DataResultSet resultSet) {
		// Copies every row, without deduplication, into a ten-column Categories set. The set is
		// added even when the input is empty, unlike Taxonomies.
		DataResultSet categoriesRS = new DataResultSet(new String[] {"dTaxonomyGUID", "dCategoryGUID", "dCategoryName", "dDescription", "dAPIName", "dParentGUID", "dPosition", "dPath", "dGUIDPath", "dAPINamePath"});
		// For all rows in resultset add into DataResultSet.
		resultSet.first();
		while (resultSet.isRowPresent()) {
			List row = new ArrayList<>();
			row.add(resultSet.getStringValueByName("dTaxonomyGUID"));
			row.add(resultSet.getStringValueByName("dCategoryGUID"));
			row.add(resultSet.getStringValueByName("dCategoryName"));
			row.add(resultSet.getStringValueByName("dDescription"));
			row.add(resultSet.getStringValueByName("dAPIName"));
			row.add(resultSet.getStringValueByName("dParentGUID"));
			row.add(resultSet.getStringValueByName("dPosition"));
			row.add(resultSet.getStringValueByName("dPath"));
			row.add(resultSet.getStringValueByName("dGUIDPath"));
			row.add(resultSet.getStringValueByName("dAPINamePath"));
			categoriesRS.addRowWithList(row);
			resultSet.next();
		}
		m_binder.addResultSetDirect("Categories", categoriesRS);
    }
	
	public static synchronized List<String> getWhiteListedServicesForItemCategorization()
	{
		// Builds the list only on the first call. Names are upper-cased, so a membership test must
		// also upper-case the service name, e.g. "checkin_new" must be tested as "CHECKIN_NEW". A
		// missing table leaves an empty list.
		if (!m_whiteListedServicesForItemCategorizationInitialized.getAndSet(true))
		{
			m_whiteListedServicesForItemCategorization = new ArrayList<>();
			Table serviceNamesTable = ResourceContainerUtils.getDynamicTableResource("WhiteListedServicesForItemCategorization");
			if (serviceNamesTable != null && serviceNamesTable.m_rows != null)
			{
				for(int rowNo=0; rowNo<serviceNamesTable.getNumRows(); rowNo++)
				{
					String[] tableRow = serviceNamesTable.getRow(rowNo);
					// Only the first column of each table row is used as the service name.
					String serviceName = tableRow[0];
					m_whiteListedServicesForItemCategorization.add(serviceName.toUpperCase());
				}
			}
		}
		return m_whiteListedServicesForItemCategorization;
	}
	
	
	public static int getRevisionsCount(Workspace workspace, String dDocName) throws DataException {
		// -1 means no row was returned or the count could not be parsed; this stays distinct from
		// a real count of 0.
		int count = -1;
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);

		ResultSet rset = workspace.createResultSet("QrevisionsCountByDocName", binder);
		if (null != rset && rset.isRowPresent()) {
			count = NumberUtils.parseInteger(rset.getStringValue(0), -1);
		}

		return count;
	}
	
	/**
	 * Removes all category links of an item. Failures are logged as warnings and not rethrown, so
	 * callers continue even when cleanup fails; deleting zero rows is not treated as an error.
	 */
	protected static void cleanUpContentItemCategories(Workspace m_ws , String dDocName)
	{
		DataBinder binder = new DataBinder();
		binder.putLocal("dDocName", dDocName);
		try
		{
			m_ws.execute("DcontentItemCategoriesByDocName", binder);
			Report.debug("taxonomies", "Successfully cleaned up taxonomy categories for item: " + dDocName, null);
		}
		catch(DataException e)
		{
			Report.warning("taxonomies","Failed cleaning up taxonomy categories for item: " + " " + dDocName,e);
		}
	}
		
	
	protected static boolean checkIfItemsCategorizedToTaxonomy(Workspace workspace, String dTaxonomyGUID) throws DataException
	{
		boolean isItemCategorized = false;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyGUID", dTaxonomyGUID);
		ResultSet resultSet = workspace.createResultSet("QcontentItemCategoriesByTaxonomyGUID", binder);
		// Any row means at least one item is linked to the taxonomy. The result set is used
		// without a null check.
		if(!resultSet.isEmpty() && resultSet.isRowPresent())
		{
			isItemCategorized = true;
		}
		return isItemCategorized;
	}
	
	
	protected static boolean checkIfItemsCategorizedToCategory(Workspace workspace, String dCategoryGUID,  String taxonomyInstanceGUID) throws DataException
	{
		boolean isItemCategorized = false;
		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", dCategoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		// The query is scoped by category GUID and instance GUID, and any returned row counts as a
		// link.
		ResultSet resultSet = workspace.createResultSet("QcontentItemCategoriesByCategoryGUID", binder);
		if(!resultSet.isEmpty() && resultSet.isRowPresent())
		{
			isItemCategorized = true;
		}
		return isItemCategorized;
	}
	
	
	public static boolean isTaxonomyMappedToSecurityGroup(Workspace workspace, String taxonomyGUID, String securityGroup)
			throws DataException {
		boolean isMapped = false;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		binder.putLocal("dSecurityGroup", securityGroup);
		// Any returned row means the taxonomy-to-security-group mapping exists.
		ResultSet rset = workspace.createResultSet("QtaxonomyMappingExists", binder);
		if (rset != null && rset.isRowPresent()) {
			isMapped = true;
		}
		return isMapped;
	}
	/**
	 * This method checks if any item is categorized to the specified taxonomy and is accessible by specified security group.
	 *
	 * @param service 
	 * @param taxonomyGUID
	 * @param securityGroup
	 * @return
	 * @throws DataException
	 * @throws ServiceException
	 */
	public static boolean checkItemCategorizedViaSearch(Service service, String taxonomyGUID, String securityGroup) throws DataException, ServiceException
	{
		boolean itemCategorized = false;
		
		// Create binder for input to the search service.
		DataBinder searchBinder = new DataBinder();		
		// Example: security group "Public" and taxonomy GUID "g1" give "(dSecurityGroup <matches>
		// `Public` <AND> xTaxonomyCategories <contains> `g1`)". Only existence matters, so
		// ResultCount is limited to 1.
		String queryText = String.format("(dSecurityGroup <matches> `%s` <AND> xTaxonomyCategories <contains> `%s`)", securityGroup, taxonomyGUID);
		searchBinder.putLocal("QueryText", queryText);
		searchBinder.putLocal("SearchQueryFormat", "UNIVERSAL");
		searchBinder.putLocal("ResultCount", "1");
		searchBinder.putLocal("IsJson", "1");
		
		// Construct and Execute the service.
		try {
            Service nestedService = ServiceManager.getInitializedService("GET_SEARCH_RESULTS", searchBinder, service.getWorkspace());
            // The nested search runs with default admin user data, so the current user's own
            // access rights do not hide matching items from the check.
            nestedService.setUserData(SecurityUtils.createDefaultAdminUserData());
            nestedService.doRequestInternal();
			
			// Any search hit means an item is categorized.
			DataResultSet searchResultSet = (DataResultSet) searchBinder.getResultSet("SearchResults");
			// Results are read from searchBinder, which the nested service was given. Any
			// exception is logged and leaves false, so a failed search reads as "not categorized".
			if(searchResultSet != null && searchResultSet.getNumRows() > 0) {
				itemCategorized = true;
			}
		} catch (Exception e) {
			Report.warning("taxonomies", "Unable to run a search to find out if any item is categorized", e);
		}
		return itemCategorized;
	}
	
	
	
	/**
	 * Returns true when the user holds a privilege containing "R" on at least one security group
	 * mapped to the taxonomy. A taxonomy with no mappings returns false. A group whose privilege
	 * lookup fails counts as no access for that group and is logged, and the remaining groups are
	 * still checked.
	 */
	public static boolean checkUserReadPermissionViaTaxonomyMappings(Workspace workspace, UserData userData,
			String taxonomyGUID) throws DataException {
		List<String> mappedSecurityGroups = getTaxonomyMappedSecurityGroups(workspace, taxonomyGUID);
		if (mappedSecurityGroups != null && !mappedSecurityGroups.isEmpty()) {
			// Check if specified user has "Read" access on any of the mapped security groups.
			boolean hasReadPermission = mappedSecurityGroups.stream().anyMatch(securityGroup -> {
				try {
					int groupPrivilege = SecurityUtils.determineGroupPrivilege(userData, securityGroup );
					String groupPrivilegeStr = SecurityAccessListUtils.makePrivilegeStr(groupPrivilege);
					return groupPrivilegeStr.contains("R");
				} catch (DataException | ServiceException e) {
					Report.warning("taxonomies", String.format("Unable to determine user's privilege on security group '%s'", securityGroup), e);
				}
				return false;
			});
			return hasReadPermission;
		}
		return false;
	}

	/**
	 * Obtains the list of security groups that map to the specific taxonomy.
	 * 
	 * @param workspace
	 * @param taxonomyGUID
	 * @return
	 * @throws DataException
	 */
	public static List<String> getTaxonomyMappedSecurityGroups(Workspace workspace, String taxonomyGUID) throws DataException {
		// Collects dSecurityGroup from every row in query order; duplicates are kept if the query
		// returns them, and no rows give an empty list.
		List<String> securityGroups = new ArrayList<>();
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyGUID", taxonomyGUID);
		ResultSet rset = workspace.createResultSet("QtaxonomyMappedSecurityGroups", binder);
		if (rset != null) {
			int dSecurityGroupIndex = rset.getFieldInfoIndex("dSecurityGroup");
			for (rset.first(); rset.isRowPresent(); rset.next()) {
				String securityGroup = rset.getStringValue(dSecurityGroupIndex);
				securityGroups.add(securityGroup);
			}
		}
		return securityGroups;
	}
	
	public static String parseQuery(Service service, DataBinder binder, String query) 
			throws DataException, ServiceException {
		// Translates a search query into a database WHERE clause. The CommonSearchConfig is cached
		// on the service so repeated calls reuse it. The engine is switched to DATABASE with the
		// DATABASE.METADATA design, the query is prepared and validated into the binder's
		// QueryText, and the previous engine name is restored before that text is returned.
		CommonSearchConfig csc = (CommonSearchConfig)service.getCachedObject("CommonSearchConfig");
		if (csc == null) {
			csc = SearchIndexerUtils.getCommonSearchConfig(service);
			service.setCachedObject("CommonSearchConfig", csc);
		}
		String savedEngineName = csc.getCurrentEngineName();
		csc.setCurrentConfig("DATABASE");
		SearchLoader.retrieveSearchDesign("DATABASE.METADATA");
		csc.prepareQueryText(query, binder, service);
		csc.fixUpAndValidateQuery(query, binder, service);
		
		// QueryText is read after prepareQueryText and fixUpAndValidateQuery have run, since those
		// calls place the translated query in the binder.
		String whereClause = binder.getLocal("QueryText");
		csc.setCurrentConfig(savedEngineName);
		return whereClause;
	}
	protected static void updateCategoriesAPINameAndPath(Workspace ws, String taxonomyInstanceGUID, String previousTaxonomyAbbr, String newTaxonomyAbbr)
		    throws DataException {
		// Passes the old and new abbreviations both plain and with a "/" prefix, e.g. "GEO" and
		// "/GEO", so the update can handle API names and API name paths. The row count is not
		// checked, so an instance without categories is not an error.
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dPreviousAbbreviation", previousTaxonomyAbbr);
		binder.putLocal("dNewAbbreviation", newTaxonomyAbbr);
	
		// Path variants of the abbreviations, prefixed with '/'.
		binder.putLocal("dPreviousAbbreviationForPath",  "/" + previousTaxonomyAbbr);
		binder.putLocal("dNewAbbreviationForPath",  "/" + newTaxonomyAbbr);
	
		ws.execute("UcategoriesAPINameAndPath", binder);
		Report.debug("taxonomies", "TaxonomyCategory rows updated for affected apiNames, with taxonomyInstanceGUID: " + taxonomyInstanceGUID +
		    	", previous shortName: " + previousTaxonomyAbbr + " new shortName: " + newTaxonomyAbbr, null);
	}
	
	public static boolean isSecurityGroupReferencedByTaxonomy(Workspace workspace, String securityGroup)
			throws DataException {
		boolean isReferenced = false;
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomySecurityGroup", securityGroup);
		// Any returned row means at least one taxonomy uses this value as its own security group.
		ResultSet rset = workspace.createResultSet("QsecurityGroupReferencedByAnyTaxonomy", binder);
		if (rset != null && rset.isRowPresent()) {
			isReferenced = true;
		}
		return isReferenced;
	}
	
	public static void deleteTaxonomyMappingsBySecurityGroup(Workspace workspace, String securityGroup)
			throws DataException {
		DataBinder binder = new DataBinder();
		binder.putLocal("dSecurityGroup", securityGroup);
		// Existence is checked first, so the delete and the info log entry happen only when
		// mappings exist for the group.
		ResultSet rset = workspace.createResultSet("QtaxonomyMappingByScurityGroupExists", binder);
		if (rset != null && rset.isRowPresent()) {
			workspace.execute("DtaxonomyMappingsBySecurityGroup", binder);
			Report.info("taxonomies", String.format("Cleanup taxonomy mappings for security group '%s'", securityGroup), null);
		}
	}
	
	/**
	 * Retrieves the child categories from a parent category.
	 * @param parentCategoryGUID
	 * @return
	 * @throws DataException
	 */
	protected static DataResultSet getChildCategories(Workspace ws, String taxonomyInstanceGUID, String parentCategoryGUID) 
		    throws DataException {
		// Keyed by instance GUID. The rows are copied into a DataResultSet that can be re-read,
		// and a query failure is rethrown naming the parent.
		ResultSet categoryRset = null;
		DataBinder binder = new DataBinder();
		binder.putLocal("dParentGUID", parentCategoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		DataResultSet dataResultSet = new DataResultSet();
		try {
			categoryRset = ws.createResultSet("QcategoriesChildrenSortedByPosition", binder);
			dataResultSet.copy(categoryRset);
		} catch (DataException e) {
	    		throw new DataException("Error reading child categories of parent category: " + parentCategoryGUID, e);
		}
		return dataResultSet;
	}

	public static Set<String> getChildCategoryNames(Workspace ws, String taxonomyInstanceGUID, String parentCategoryGUID)
			throws DataException {
		// Returns the children's names lower-cased, e.g. "Docs" as "docs", which is the form
		// generateUniqueCategoryName expects for its case-insensitive clash checks.
		Set<String> childCategorySet = new HashSet<>();
		DataBinder binder = new DataBinder();
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dParentGUID", parentCategoryGUID);
		ResultSet categoryRset = ws.createResultSet("QcategoriesByInstanceAndParentGUID", binder);
		if (null != categoryRset && categoryRset.isRowPresent()) {
			categoryRset.first();
			while (categoryRset.isRowPresent()) {				 
				childCategorySet.add(categoryRset.getStringValueByName("dCategoryName").toLowerCase());
				categoryRset.next();
			}
		}
		return childCategorySet;
	}
	
	/**
	 * Get number of categories in a subtree of the taxonomy indicated by categoryGUID, on the data source.
	 * 
	 * @param workspace database workspace.
	 * @param categoryGUID identifier of category denoting root of the subtree.
	 * @param taxInstanceGUID GUID for instance of taxonomy.
	 * @return a number of categories.
	 * @throws DataException database exception.
	 */
	
	public static int getCategorySubtreeCount(Workspace workspace, String categoryGUID, String taxInstanceGUID) throws DataException 
	{
		// -1 means no row was returned or the count could not be parsed.
		int count = -1;
		DataBinder binder = new DataBinder();
		binder.putLocal("dCategoryGUID", categoryGUID);
		binder.putLocal("dTaxonomyInstanceGUID", taxInstanceGUID);

		ResultSet rset = workspace.createResultSet("QcategoriesSubtreeCountByInstanceGUID", binder);

		if (null != rset && rset.isRowPresent()) {
			count = NumberUtils.parseInteger(rset.getStringValue(0), -1);
		}
		return count;
	}
	
	/**
	 * names must hold lower-cased names. The result is at most 256 characters. Example: names
	 * {"docs", "docs_1"} and "Docs" give "Docs_1" (taken), then "Docs_2" (free). For a
	 * 256-character original, counter 1 needs 2 characters, so the original is cut to 254
	 * characters and "_1" is appended.
	 */
	public static String generateUniqueCategoryName(Set<String> names, String originalName)
	{
		String newName = originalName;
		if(newName.length() > TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX)
		{
			newName = newName.substring(0, TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX);
		}
		// Construct a new name with suffix till it is truly unique.
		int count = 1;
		while (names.contains(newName.toLowerCase())) {
			// Number of characters added.
			int countSize = String.valueOf(count).length() + 1;
			// The suffix is always rebuilt from originalName, not from the previous candidate, so
			// "_1" is replaced by "_2" rather than giving "_1_2".
			if (originalName.length() + countSize > TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX) {
				newName = originalName.substring(0, TaxonomyConstants.CATEGORY_NAME_LENGTH_MAX - countSize);
			} else {
				newName = originalName;
			}
			newName = String.format("%s_%d", newName, Integer.valueOf(count));
			count++;
		}
		return newName;
	}


	protected static void updateCategoryAPINameAndPaths(Workspace ws, String categoryGUID, String taxonomyInstanceGUID,
			String apiName, String namePath, String guidPath, String apiNamePath) throws DataException {
		DataBinder binder = new DataBinder();
		binder.putLocal("dAPIName", apiName);
		binder.putLocal("dPath", namePath);
		binder.putLocal("dGUIDPath", guidPath);
		binder.putLocal("dAPINamePath", apiNamePath);
		binder.putLocal("dTaxonomyInstanceGUID", taxonomyInstanceGUID);
		binder.putLocal("dCategoryGUID", categoryGUID);
		// Writes the API name and all three paths of one category in a single update. Zero
		// affected rows throws csTxyUnableToUpdateCategoryAPINameAndPathsDuringCopy.
		long affectedRows = ws.execute("UcategoriesAPINameAndPathsByGUIDAndInstanceGUID", binder);
		if (affectedRows == 0) {
			String msg = LocaleUtils.encodeMessage("csTxyUnableToUpdateCategoryAPINameAndPathsDuringCopy", null, categoryGUID);
			throw new DataException(msg);
		}
		Report.debug("taxonomies", "TaxonomyCategory row updated with apiName: " + apiName + ", namePath: " + namePath + ", guidPath: " + guidPath
				+ " and apiNamePath: " + apiNamePath + " for taxonomyInstanceGUID: " + taxonomyInstanceGUID + ", categoryGUID: "
				+ categoryGUID, null);
	}

	
	/**
	 * Computes the name and GUID paths of a category without persisting them.
	 * 
	 * @param service service used for lookups; the category bean is cached on it.
	 * @param ws database workspace.
	 * @param catGUID string GUID of the category.
	 * @param taxInstanceGUID string GUID of taxonomy instance.
	 * @param parentCategoryBean CategoryBean of the parent, looked up if null.
	 * 
	 * @throws DataException in case the paths cannot be computed.
	 */
	public static CategoryBean computeCategoryNameAndGUIDPaths(Service service, Workspace ws, String catGUID,
			String taxInstanceGUID, CategoryBean parentCategoryBean) throws DataException, ServiceException {
		String namePath = null;
		String guidPath = null;
		CategoryBean currentCategory = getTaxonomyCategory(ws, catGUID, taxInstanceGUID, service);
		// The freshly loaded bean is stored on the service under "copiedCategoryBean" before any
		// validation, so the entry is set even when this method later throws.
		service.setCachedObject("copiedCategoryBean", currentCategory);
		String categoryGUID = currentCategory.getdCategoryGUID();
		String categoryName = currentCategory.getdCategoryName();
		String parentGUID = currentCategory.getdParentGUID();
		String taxonomyInstanceGUID = currentCategory.getdTaxonomyInstanceGUID();

		if (parentGUID == null || parentGUID.isEmpty()) {
			String msg = LocaleUtils.encodeMessage("csTxyRootCategoryPathPopulationNotAllowed", null, null);
			throw new DataException(msg);
		}
		if (parentCategoryBean == null || !(parentCategoryBean instanceof CategoryBean)) {
			parentCategoryBean = getTaxonomyCategory(ws, parentGUID, taxonomyInstanceGUID, service);
		}

		namePath = "/" + categoryName;
		guidPath = "/" + categoryGUID;
		// Same rule as computeAndUpdateCategoryPaths: a child of the root gets "/Name" and
		// "/GUID", and deeper categories prefix the parent's paths, e.g. "/Europe" and "France"
		// give "/Europe/France". The result is checked against the 4000-character limit but never
		// written.
		if (!isNullOrEmpty(parentCategoryBean.getdParentGUID())) {
			// Prefix with the parent's paths.
			String parentNamePath = parentCategoryBean.getdPath();
			String parentGuidPath = parentCategoryBean.getdGUIDPath();
			namePath = parentNamePath + namePath;
			guidPath = parentGuidPath + guidPath;
			if (namePath.length() > TaxonomyConstants.TAXONOMY_CATEGORY_PATH_FIELD_LENGTH_LIMIT) {
				String msg = LocaleUtils.encodeMessage("csTxyCategoryPathNotWithinAllowedLimit", null,
						Integer.valueOf(TaxonomyConstants.TAXONOMY_CATEGORY_PATH_FIELD_LENGTH_LIMIT));
				throw new DataException(msg);
			}
		}
		currentCategory.setdGUIDPath(guidPath);
		currentCategory.setdPath(namePath);
		return currentCategory;
	}

	/**
	 * Recursively computes the name and GUID paths of the children of a category in the tree until it reaches the leaf,
	 * storing them in pathMap keyed by child category GUID.
	 * 
	 * @param categoryGUID
	 * @param taxonomyInstanceGUID
	 * @param categoryNamePath
	 * @param categoryGUIDPath
	 * @param pathMap
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected static void computeNameAndGUIDPathsForChildCategories(Workspace ws, Service service,
			String categoryGUID, String taxonomyInstanceGUID, String categoryNamePath, String categoryGUIDPath, Map<String,String[]> pathMap)
					throws DataException, ServiceException {
		// Fills pathMap with child GUID mapped to {name path, GUID path} for the whole subtree,
		// using the same appendPath rules as updatePathsForChildCategories. Nothing is written to
		// the database. An empty child list only logs; the loop then runs zero times, which ends
		// that branch.
		List<String[]> childCategoryNameIdApiNameList = getCategoryNameGUIDApiNameListFromParentGUID(ws, service, taxonomyInstanceGUID, categoryGUID);
		if (childCategoryNameIdApiNameList.size() <= 0) {
			Report.debug("taxonomies", "No children found for " + categoryGUID
					+ ". Exit condition for recursive operation to recursively compute paths in the tree.", null);
		}

		for (String[] childCategoryNameIdApiNameArray : childCategoryNameIdApiNameList) {
			String childCategoryName = childCategoryNameIdApiNameArray[0];
			String childCategoryGUID = childCategoryNameIdApiNameArray[1];

			String childCategoryNamePath = null;
			childCategoryNamePath = appendPath(categoryNamePath, childCategoryName);
			String childCategoryGUIDPath = null;
			childCategoryGUIDPath = appendPath(categoryGUIDPath, childCategoryGUID);

			String[] childIdPathsArray = {childCategoryNamePath, childCategoryGUIDPath};
			pathMap.put(childCategoryGUID, childIdPathsArray);

			// The recursion passes each child's newly computed paths down, so a grandchild's name
			// path is built as, for example, "/Europe/France/Paris".
			computeNameAndGUIDPathsForChildCategories(ws, service, childCategoryGUID, taxonomyInstanceGUID,
					childCategoryNamePath, childCategoryGUIDPath, pathMap);
		}
	}
	
	protected static void setAndupdateAffectedCategoryPositions(Workspace m_workspace, DataBinder m_binder,
			Service service, CategoryBean categoryBean, String taxInstanceGUID, String targetParentGUID)
			throws DataException, ServiceException {

		// Chooses where a new child goes under targetParentGUID. Example with 3 children (max
		// position 2, so 3 expected): no targetPosition gives 3 with no shift; "1" shifts
		// positions 1 and up by one and gives 1; "7" is clamped to 3 with no shift. targetPosition
		// must be integer text, since parseInt throws NumberFormatException otherwise.
		int expPosition = 1 + getChildCategoryMaxPosition(service, m_workspace, taxInstanceGUID, targetParentGUID); // max position is -1 when there are no children, so this is then 0.
		int position;
		if (null != m_binder.getLocal("targetPosition")) {
			position = Integer.parseInt(m_binder.getLocal("targetPosition"));
		} else {
			// Sets default value at the end if not user specified value.
			position = expPosition;
		}
		int determinedPosition = position;
		if (position > expPosition) {
			determinedPosition = expPosition;
		}
		categoryBean.setdPosition(determinedPosition);
		// Only a position below the expected end opens a slot. A position equal to the end, or
		// clamped to it, appends without moving any siblings.
		if (position < expPosition) {
			// whenever we are inserting it somewhere in between need to update the rows from that position.
			updateAffectedCategoryPositions(m_workspace, targetParentGUID, position, taxInstanceGUID);
		}
	}

	/**
     * Returns release information.
     */
	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174041 $";
	}
}
