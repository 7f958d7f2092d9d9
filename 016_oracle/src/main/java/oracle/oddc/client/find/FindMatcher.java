package oracle.oddc.client.find;

/**
 * The interface defines how a finder matches text.
 * 
 * @param <E>  Defines the context of what is being matched in the FindModel.  E.g. - if searching fields, the object
 *             being matched may be a DocumentFieldResult.
 */
public interface FindMatcher<E>
{
    /**
     * Method to get the unique ID of the find matcher.  Must be unique across all find matchers.
     * 
     * @return String that uniquely identifies the matcher.
     */
    public String getId();
    
    /**
     * Method to get the available options for this matcher.  Returns an empty array if this matcher doesn't
     * offer options.
     * 
     * @return the array of options available to match a field.
     */
    public FindOption[] getOptions();

    /**  
     * Returns the text of the match as a <code>String</code> or null if not found.
     * 
     * @param search The string specifying the search criteria
     * @param data The data to be matched
     * @return The matched text if found, null if not
     */
    public String match(String search, E data);
}
