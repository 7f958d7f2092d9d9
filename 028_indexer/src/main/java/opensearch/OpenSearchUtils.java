/*
 * Names the OpenSearch documents use: index names are "<collection id>_<security group>", the text
 * goes to the field "data", and the non-string fields left empty in a document are listed under
 * "osEmptyNonStringFields" until the request is built.
 */
package opensearch;

import java.util.Properties;

public class OpenSearchUtils
{
    public static String os_indexColIdSeparator = "_";
    public static String os_dataField = "data";
    public static final String OS_EMPTY_NON_STRING_FIELDS_KEY = "osEmptyNonStringFields";

    public static void registerEmptyNonStringField(Properties props, String emptyField)
    {
        String existing = props.getProperty(OS_EMPTY_NON_STRING_FIELDS_KEY);
        props.setProperty(OS_EMPTY_NON_STRING_FIELDS_KEY,
                existing == null || existing.isBlank() ? emptyField : existing + "," + emptyField);
    }

    public static String[] getEmptyNonStringFields(Properties props)
    {
        String value = props.getProperty(OS_EMPTY_NON_STRING_FIELDS_KEY);
        return value == null || value.isBlank() ? new String[0] : value.trim().split("\\s*,\\s*");
    }
}
