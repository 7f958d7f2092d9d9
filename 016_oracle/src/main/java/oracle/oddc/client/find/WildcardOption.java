/*
 * Exposes a checkbox menu item as a find option whose value is its tick state. Every accessor
 * reads or writes that one state, so the menu and any stored setting always agree.
 */
package oracle.oddc.client.find;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import oracle.oddc.client.ResourceManager;

public class WildcardOption
    implements FindOption {

  private JCheckBoxMenuItem chkUseWildcards;

  public WildcardOption() {
    super();
    // instantiate JCheckBoxMenuItem
    chkUseWildcards = new JCheckBoxMenuItem(ResourceManager.getString("CHK_USE_WILDCARDS"), false);
  }

  @Override
  public String getId() {
    return "WEC_TextWildcardOption";
  }

  @Override
  public Object getValue() {
    return chkUseWildcards.isSelected();
  }

  @Override
  public void setValue(Object value) {
    // Non-Boolean values, null included, leave the tick unchanged.
    if (value instanceof Boolean) {
      chkUseWildcards.setSelected((Boolean)value);
    }
  }

  @Override
  public JMenuItem getMenuItem() {
    return chkUseWildcards;
  }

  @Override
  public String getPersistentValue() {
    return Boolean.toString(chkUseWildcards.isSelected());
  }

  @Override
  public void setFromPersistentValue(String value) {
    // parseBoolean yields true only for "true" in any letter case, so null or any other stored
    // text unticks the box.
    Boolean boolValue = Boolean.parseBoolean(value);
    setValue(boolValue);
  }
}
