/*
 * Matches a document field's shown value against the search text, either as a case-insensitive
 * substring or as a whole-value pattern with * and ?, the wildcard checkbox choosing which. The
 * compared value is the field's display value or, when that is empty, the committed value
 * reformatted by its field definition; numeric fields are also compared against the raw committed
 * value.
 */
package oracle.oddc.client.find;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.oddc.client.data.CaptureDataType;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.DocumentFieldResult;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.util.DateUtils;

public class TextMatcher implements FindMatcher<DocumentFieldResult>
{
    /**
     * Its checkbox state is read directly in match on every call.
     */
    private WildcardOption wildcardOption = new WildcardOption();
    
    @Override
    public String getId()
    {
        return "WEC_TextMatcher";
    }
    
    @Override
    public FindOption[] getOptions()
    {
        return new FindOption[] { wildcardOption };
    }

    /**
     * Method to format a string value according to the field definition's formatter.
     * 
     * @param stringValue the String value to format according to the formatter
     * @param fieldDef the field definition (supplies the formatter, if any and the data type)
     * @return the value to use for the find match.
     */
    protected String getFormattedValue(String stringValue, FieldDefinition fieldDef)
    {
        // Null or empty input and values of other data types come back unchanged.
        String formattedValue = stringValue;
        if (stringValue != null && !stringValue.isEmpty())
        {
            Format displayFormat = fieldDef.getDisplayFormat();
            if (fieldDef.getDataType() == CaptureDataType.DATE)
            {
                Date date = null;
                try
                {
                    // An unparsable date keeps the raw string.
                    date = DateUtils.dateFromUTCString(stringValue);
                }
                catch (ParseException e)
                {
                    date = null;
                }
                if (date != null)
                {
                    if (displayFormat != null)
                    {
                        formattedValue = displayFormat.format(date);
                    }
                    else
                    {
                        // Without a display format, the default locale's date-time format is used.
                        formattedValue = DateFormat.getDateTimeInstance().format(date);
                    }
                }
            }
            else if (fieldDef.getDataType() == CaptureDataType.NUMERIC  || fieldDef.getDataType() == CaptureDataType.FLOAT)
            {
                Object value = null;
                if (fieldDef.getDataType() == CaptureDataType.NUMERIC)
                {
                    // Integer parsing stops at the decimal mark, so in a locale using "." as that
                    // mark "1234.56" parses as 1234; text after the integer part is ignored.
                    NumberFormat nf = NumberFormat.getIntegerInstance();
                    ((DecimalFormat)nf).setParseBigDecimal(true);
                    try
                    {
                        value = nf.parse(stringValue);
                        value = ((BigDecimal) value).toBigInteger();
                    }
                    catch (ParseException e)
                    {
                        value = null;
                    }
                }
                else
                {
                    try
                    {
                        // BigDecimal accepts only plain or exponent notation, so grouped text like
                        // "1,234.5" fails and the raw value is kept.
                        value = new BigDecimal(stringValue);
                    }
                    catch (NumberFormatException nfe)
                    {
                        value = null;
                    }
                }
                
                if (value != null)
                {
                    if (displayFormat != null)
                    {
                        formattedValue = displayFormat.format(value);
                    }
                    else
                    {
                        // Default locale number format, for example 1234 becomes "1,234" in a
                        // locale that groups thousands with commas.
                        formattedValue = NumberFormat.getInstance().format(value);
                    }
                }
            }
        }
        return formattedValue;
    }

    @Override
    public String match(String search, DocumentFieldResult data)
    {
        // Empty search text never matches here, which leaves empty-search hits to other matchers.
        if (search == null || search.isEmpty())
        {
            return null;
        }
 
        String fieldName = data.getField().getFieldName();
        
        // Get the field definition from the workspace
        CaptureWorkspace ws = data.getDocument().getParentBatch().getWorkspace();
        // Fields with no definition in the workspace are never matched.
        FieldDefinition fieldDef = ws.getFieldDefinitions().get(fieldName);
        if (fieldDef == null)
        {
        	return null;
        }

        String displayValue = data.getField().getDisplayValue();
        String commitValue = data.getField().getValue();
        if (commitValue == null)
        {
            // A null committed value is treated as empty, so the string calls below need no null
            // checks.
            commitValue = "";
        }

        // If no formatter or not date or num, this is the same value as the commit value.
        String formattedValue = getFormattedValue(commitValue, fieldDef);
        
        // Determine the search value
        String searchValue = (displayValue != null && !displayValue.isEmpty()) ? displayValue : formattedValue;
        
        // NUMERIC and FLOAT fields get a second try against the raw committed value.
        boolean numericSearch = fieldDef.getDataType() == CaptureDataType.NUMERIC || fieldDef.getDataType() == CaptureDataType.FLOAT;

        // Find the item
        boolean wildcardSearch = wildcardOption.getMenuItem().isSelected();
        // If no wild cards, then do partial : search within specified string value
        if (!wildcardSearch)
        {
            // With commit "1234" shown as "1,234": search "1,2" is only in the shown value, so
            // "1234" is returned; "234" is in both and comes back as typed; "12" is only in
            // "1234", so the next branch returns "12".
            if (searchValue.toLowerCase().contains(search.toLowerCase()))
            {
                // If numeric and the find text is not in the commit value, return the commit value
                // instead of the find text
                if (numericSearch && !commitValue.toLowerCase().contains(search.toLowerCase()))
                {
                    return commitValue;
                }
                else
                {
                    return search;
                }
            }
            else if (numericSearch && commitValue.toLowerCase().contains(search.toLowerCase()))
            {
                // If numeric, find in commit value, too
                return search;
            }
        }
        else
        {
            // Search for a match, using wildcard characters (* and ?) and return item if found.  Note that
            // the match is done with matches(); the expression must match the entire string
            search = Pattern.quote(search).replace("?", "\\E.\\Q").replace("*", "\\E.*\\Q");
            // Quoting makes every character literal, and each wildcard closes and reopens the
            // quote around a regex token: "a*b" becomes \Qa\E.*\Qb\E, which matches "axxb" and
            // "AXB" but not "xaxxbx".
            Pattern pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(searchValue);
            if (matcher.matches())
            {
                // After a full match, start and end span the whole value, so the shown value
                // itself is returned; numeric fields return the committed value instead.
                return numericSearch ? commitValue : searchValue.substring(matcher.start(), matcher.end());
            }
            // If not an expression match and the field is numeric, do an expression match on the raw value.
            else if (numericSearch)
            {
                // Lets a pattern like "12*" match commit "1234" even though the shown value
                // "1,234" failed.
                matcher = pattern.matcher(commitValue);
                if (matcher.matches())
                {
                    return commitValue;
                }                
            }
        }
        return null;
    }

}
