package oracle.oddc.client.find;

import javax.swing.JMenuItem;

/**
 * This interface defines how an option works to modify the find matching algorithm. An option has a unique id as well
 * as defining the current settings of the option.
 */
public interface FindOption
{
    /**
     * Defines the unique identifier for this option.  Must be unique across all options across all matchers.
     *  
     * @return the unique id of the option.
     */
    public String getId();

    /**
     * Defines the JMenuItem that is exposed and can be added to a menu item by a view.  This component's state is
     * synchronized with getValue() AND setValue().
     * 
     * @return The JMenuItem that is exposed
     */
    public JMenuItem getMenuItem();

    /**
     * A method to get the current value of the option.
     * 
     * @return the current value of the option
     */
    public Object getValue();

    /**
     * Method allowing clients of this class to set the value.  This should reflect as a change in the getMenuItem()
     * UI component.
     * 
     * @param option the new value of the option
     */
    public void setValue(Object option);

    /**
     * Method used to get the value of an option for storing.  This value should be returned in
     * an example below:
     *     -- "false"
     *     
     * The foregoing should be acceptable by the implementation's setFromPersistentValue()
     * 
     * @return the value used to configure the option during initial creation.
     */
    public String getPersistentValue();
    
    /**
     * Method used to set the value of an option from a stored value.  This method is complementary
     * to #getPersistentValue() in that allows for clients to set an option using the value from #getPersistentValue().
     * @param persistentValue The persistent value that is used to configure a menu item upon creation.
     */
    public void setFromPersistentValue(String persistentValue);
}
