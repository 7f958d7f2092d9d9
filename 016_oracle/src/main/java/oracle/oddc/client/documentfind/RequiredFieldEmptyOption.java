/*
 * A boolean find option whose only state is a checkbox menu item: getValue, setValue and the
 * persistent string form all read or write the checkbox's selection, so the menu and the value
 * cannot disagree.
 */
package oracle.oddc.client.documentfind;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.find.FindOption;

public class RequiredFieldEmptyOption implements FindOption
{

    private JCheckBoxMenuItem chkmnuReqFields;

    public RequiredFieldEmptyOption()
    {
        // Starts unselected, with its label taken from the ResourceManager key.
        chkmnuReqFields = new JCheckBoxMenuItem(ResourceManager.getString("CHK_BLANK_REQUIRED_FIELDS"), false);
    }

    @Override
    public String getId()
    {
        return "WEC_RequiredFieldEmptyOption";
    }

    @Override
    public Object getValue()
    {
        return chkmnuReqFields.isSelected();
    }

    @Override
    public void setValue(Object value)
    {
        // Values that are not Boolean, null included, are ignored and leave the selection
        // unchanged.
        if (value instanceof Boolean)
        {
            chkmnuReqFields.setSelected((Boolean) value);
        }
    }

    @Override
    public JMenuItem getMenuItem()
    {
        return chkmnuReqFields;
    }

    @Override
    public String getPersistentValue()
    {
        return Boolean.toString(chkmnuReqFields.isSelected());
    }

    @Override
    public void setFromPersistentValue(String value)
    {
        // Boolean.parseBoolean gives true only for "true" in any case, so null or any other text,
        // such as a missing property, unselects the checkbox.
        Boolean boolValue = Boolean.parseBoolean(value);
        setValue(boolValue);
    }

}
