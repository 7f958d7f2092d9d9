/*
 * While its one checkbox option (offered for the tool bar's options menu and saved configuration)
 * is checked, flags required document fields whose committed value is null or empty, whatever the
 * search text is.
 */
package oracle.oddc.client.documentfind;

import oracle.oddc.client.data.DocumentFieldResult;
import oracle.oddc.client.find.FindMatcher;
import oracle.oddc.client.find.FindOption;

public class RequiredFieldEmptyMatcher implements FindMatcher<DocumentFieldResult>
{
    private FindOption requiredOption = new RequiredFieldEmptyOption();

    @Override
    public String getId()
    {
        return "WEC_RequiredFieldEmptyMatcher";
    }

    @Override
    public FindOption[] getOptions()
    {
        return new FindOption[] { requiredOption };
    }

    @Override
    public String match(String search, DocumentFieldResult data)
    {
        // While its option is checked, a required field without a value matches regardless of
        // the search text
        String value = data.getField().getValue();
        if (Boolean.TRUE.equals(requiredOption.getValue()) && data.getField().isRequired() && (value == null || value.isEmpty()))
        {
            // The empty string is non-null, so the tool bar counts it as a hit even when the
            // search text is empty; null means no match.
            return "";
        }

        return null;
    }
}
