/*
 * Extends the find tool bar so its matcher map holds the base matchers plus a required-field-empty
 * matcher.
 */
package oracle.oddc.client.documentfind;

import java.util.Map;

import oracle.oddc.client.find.FindMatcher;
import oracle.oddc.client.find.FindToolBar;

public class DocumentFindToolBar<E> extends FindToolBar<E>
{
    private static final long serialVersionUID = 1L;

    public DocumentFindToolBar()
    {
        super();
    }

    public DocumentFindToolBar(int orientation)
    {
        super(orientation);
    }

    public DocumentFindToolBar(String name)
    {
        super(name);
    }

    public DocumentFindToolBar(String name, int orientation)
    {
        super(name, orientation);
    }

    @Override
    protected Map<String, FindMatcher> createMatchers()
    {
        // The base constructor calls this through setup, so it runs before this class's fields
        // exist; the new matcher is added after the base ones, so text matching is tried first.
        Map<String, FindMatcher> matchers = super.createMatchers();
        FindMatcher matcher = new RequiredFieldEmptyMatcher();
        matchers.put(matcher.getId(), matcher);
        return matchers;
    }

}
