/*
 * Source of find units that the tool bar walks one at a time until a matcher hits or a null ends
 * the pass.
 */
package oracle.oddc.client.find;

/**
 * Interface to be implemented by the model of the items being found.
 * 
 * @param <E> The find unit of type E, i.e. DocumentFieldResult
 */
public interface FindModel<E>
{
    /**
     * The tool bar calls this once before each pass, with true for forward, and with whether
     * checkCriteriaChange saw new text; the following getNext or getPrevious calls then start from
     * wherever the model decides.
     */
    public void beginFind(boolean forward, boolean criteriaChanged);
    
    /**
     * Gets the previous find unit of type &lt;E&gt;. The iteration is model-specific.
     * e.g. - for find on a tree model, this would iterate on the tree.
     * 
     * @return previous find unit, or null if there is none
     */
    public E getPrevious();

    /**
     * Gets the next find unit of type &lt;E&gt;. The iteration is model-specific.
     * e.g. - for find on a tree model, this would iterate on the tree.
     * 
     * @return next find unit, or null if there is none
     */
    public E getNext();
}
