/*
 * Shared limits, validation patterns, sort settings, paging defaults and operation names used by
 * the taxonomy code. Everything is a static constant except idcVersionInfo, which returns a fixed
 * string.
 */
package zendatra.taxonomies;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class TaxonomyConstants
{

    public static final int TAXONOMY_ABBREVIATION_FIELD_LENGTH_LIMIT = 3;
    public static final int TAXONOMY_ABBREVIATION_MAX_NUMERIC_SUFFIX = 99;
    public static final String TAXONOMY_ABBR_NUMERIC_SUFFIX = "NUMERIC_SUFFIX";
    public static final String TAXONOMY_ABBR_ALPHABET_SEED = "ALPHABET_SEED";

    /**
     * Names may not contain apostrophe, double quote, ; : < > % ? * { } backslash or slash; the
     * empty string matches.
     */
    private static final String NAME_PATTERN = "^[^'\";:<>%?*{}\\\\/]*$";
    /**
     * Same as NAME_PATTERN except that an apostrophe is allowed.
     */
    private static final String CATEGORY_NAME_PATTERN = "^[^\";:<>%?*{}\\\\/]*$";

    public static final Pattern namePattern = Pattern.compile(NAME_PATTERN);
    public static final Pattern categoryNamePattern = Pattern.compile(CATEGORY_NAME_PATTERN);

    public static final int TAXONOMY_NAME_LENGTH_MAX = 256;
    public static final int TAXONOMY_DESC_LENGTH_MAX = 2000;
    public static final int CATEGORY_NAME_LENGTH_MAX = 256;
    public static final int CATEGORY_DESC_LENGTH_MAX = 2000;

    /**
     * Arrays.asList gives fixed-size lists, so adding or removing elements throws.
     */
    public static final List<String> TAXONOMY_SORTABLE_FIELD_NAMES = Arrays.asList("dTaxonomyName",
            "dLastModifiedDate");
    public static final String TAXONOMY_DEFAULT_SORT_FIELD = "dTaxonomyName";
    public static final String SORT_ORDER_ASC = "Asc";
    public static final String SORT_ORDER_DESC = "Desc";

    public static final List<String> CATEGORY_SORTABLE_FIELD_NAMES = Arrays.asList("dCategoryName",
            "dPosition");
    public static final String CATEGORY_DEFAULT_SORT_FIELD = "dCategoryName";

    public static final String MAPPED_SECURITY_GROUP_DEFAULT_SORT_FIELD = "dSecurityGroup";
    public static final List<String> MAPPED_SECURITY_GROUP_SORTABLE_FIELD_NAMES = Arrays.asList(
            MAPPED_SECURITY_GROUP_DEFAULT_SORT_FIELD);

    /**
     * Paging starts at row 0 with 20 rows by default, and no more than 100 rows are returned.
     */
    public static final int DEFAULT_START_ROW = 0;
    public static final int DEFAULT_COUNT = 20;
    public static final int MAXIMUM_COUNT = 100;

    public static final String APINAME_SEPARATOR_DASH = "-";
    public static final int APINAME_MAX_DEPTH_ALLOWED = 27;
    public static final int APINAME_MAX_NUMERIC_SUFFIX = 99999;
    public static final int APINAME_FIELD_LENGTH_LIMIT = 64;

    // server limits for taxonomies and categories.
    public static final int SERVER_TAXONOMY_COUNT_LIMIT = 100;
    public static final int SERVER_CATEGORY_COUNT_LIMIT = 50000;
    public static final int SERVER_CATEGORY_DEPTH_LIMIT = 50;

    // Length limit of the xTaxonomyCategories field
    public static final int TAXONOMY_CATEGORY_PATH_FIELD_LENGTH_LIMIT = 4000;
    public static enum SortableObjectType
    {
        TAXONOMY,
        CATEGORY,
        MAPPED_SECURITY_GROUP
    };

    public static final List<String> ALLOWED_CATEGORY_INFO_FIELD_NAMES = Arrays.asList("dChildren");

    /**
     * Only uppercase hex GUIDs of exactly 32 characters pass, for example "taxonomyGUID:<32
     * hex>,categoryGUIDs:<32 hex>,<32 hex>"; lowercase hex or a trailing comma fails.
     */
    public static final String ALLOWED_INPUT_FORMAT = "^taxonomyGUID:[A-F0-9]{32},categoryGUIDs:([A-F0-9]{32})(,[A-F0-9]{32})*$";
    /**
     * The literal separator between the taxonomy GUID and the category list in
     * ALLOWED_INPUT_FORMAT.
     */
    public static final String CATEGORY_GUIDS_PREFIX = ",categoryGUIDs:";
    public static final String ADD_CATEGORIES_OPERATION = "addCategories";
    public static final String REMOVE_CATEGORIES_OPERATION = "removeCategories";
    public static final String READ_TAXONOMIES_OPERATION = "readTaxonomies";
    public static final String DELETE_TAXONOMIES_OPERATION = "deleteTaxonomies";
    public static final int SERVER_ITEM_CATEGORIES_LIMIT = 200;
    
    /**
     * Separator between the GUIDs in a dGUIDPath value, matching the split used when building
     * index tokens.
     */
    public static final String PATH_SEPARATOR_SLASH = "/";

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173975 $";
    }
}
