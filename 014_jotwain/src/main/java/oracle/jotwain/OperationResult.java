/*
 * Holds what one TWAIN call returned: a result code, a condition code and, for capability
 * requests, a value container. TWAINWrapper creates one per call and stores the return code. It
 * adds the condition code only when it fetches status after a failure, and adds the container only
 * after a successful capability request, so any field may still hold its default.
 */
package oracle.jotwain;

/**
 * Container class for the operation result including
 * result and condition codes as well as a ValueContainer.
 * <p><i>Neither</i> the result code <i>nor</i> the condition code is
 * required to be specified by the calling software.  If not specified, they
 * default to 1.
 */
public class OperationResult implements Constant
{
    /**
     * The result code returned from the DSC. 0 indicates success.
     * Defaults to 1.
     */
    private int resultCode;

    /**
     * The condition code returned from the DSC. Defaults to 1.
     */
    private int conditionCode;

    /**
     * The returned container from the DSC, if we have one.  If not, then
     * this is <code>null</code>.
     */
    private ValueContainer container;

    /**
     * Create a new Operation Result intializing the instance
     *  variables with default values.
     */
    public OperationResult()
    {
        // Both codes start at 1. Example: when a call returns 1000, TWAINWrapper sets the result
        // code but never the condition code, which stays 1.
        resultCode = 1;
        conditionCode = 1;
        // Stays null for every call that is not a capability request.
        container = null;
    }

    /**
     * Returns the result code for the operation represented by this instance.
     * 
     * @return the result code for the operation represented by this instance
     */
    public int getResultCode()
    {
        return resultCode;
    }

    /**
     * Sets the result code for the operation represented by this instance
     * 
     * @param _resultCode the result code for the operation represented by this
     * instance
     */
    public void setResultCode(final int _resultCode)
    {
        // No range check is made; any int from the native call is stored.
        resultCode = _resultCode;
    }

    /**
     * Returns the condition code for the operation represented by this instance.
     * 
     * @return the condition code for the operation represented by this instance
     */
    public int getConditionCode()
    {
        return conditionCode;
    }

    /**
     * Sets the condition code for the operation represented by this instance.
     *            
     * @param _conditionCode the condition code for the operation represented
     * by this instance
     */
    public void setConditionCode(final int _conditionCode)
    {
        conditionCode = _conditionCode;
    }

    /**
     * Returns the value container, if one was set.  Otherwise this returns
     * null.
     * 
     * @return the ValueContainer, if this operation created one.  If not, this
     * will return <code>null</code>
     */
    public ValueContainer getContainer()
    {
        return container;
    }

    /**
     * Sets the value container for the operation represented by this instance.
     * 
     * @param _container the value container for the operation
     */
    public void setContainer(final ValueContainer _container)
    {
        // Replaces any earlier container; null clears it.
        container = _container;
    }
}
