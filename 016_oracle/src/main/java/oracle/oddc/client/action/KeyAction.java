/*
 * Wraps a Swing action so that its tooltip also shows the keyboard shortcut. The constructor
 * stores the id, key stroke and tooltip, then builds the short description from them.
 * setShortDescription rebuilds it, but setKeyStroke does not.
 */
package oracle.oddc.client.action;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class KeyAction extends AbstractAction{
   private static final long serialVersionUID = 1L;
   private KeyStroke keyStroke;
   private String toolTip;
   private String id;
   
   /*
    * The ID is both the unique identifier and the default text.
    */
   public KeyAction(String id, Icon icon, KeyStroke keyStroke, String toolTip ){
      this(id, icon, keyStroke, toolTip, id);
   }

   public KeyAction(String id, Icon icon, KeyStroke keyStroke, String toolTip, String componentText ){
      super(componentText, icon);
      this.id         = id;
      this.keyStroke  = keyStroke;
      this.toolTip    = toolTip;
      // Must run after the fields are assigned, because it reads toolTip and keyStroke to build
      // the short description.
      initToolTipText();
   }
   
   /**
    * Only replaces the stored key stroke; the tooltip keeps the old shortcut text until
    * setShortDescription is called again.
    */
   public void setKeyStroke( KeyStroke keyStroke ){
      this.keyStroke = keyStroke;
   }
   
   public KeyStroke getKeyStroke(){
      return this.keyStroke;
   }
   
   /**
    * Example: tooltip "Save" with Ctrl+S gives "Save (Ctrl+S)" on an English locale. A null
    * tooltip gives " (Ctrl+S)" with a leading space. With no key stroke the tooltip is stored
    * unchanged, even if null.
    */
   private void initToolTipText(){
      String toolTipText = this.toolTip;
      if(keyStroke != null){
         if(toolTipText == null){
            toolTipText = "";
         }
         toolTipText += " (";
         int modifiers = keyStroke.getModifiers();
         String keyModifiersText = KeyEvent.getKeyModifiersText(modifiers);
         if(keyModifiersText != null && !keyModifiersText.isEmpty()){
            toolTipText += keyModifiersText;
            toolTipText += "+";
         }
         toolTipText += KeyEvent.getKeyText(keyStroke.getKeyCode());
         toolTipText += ")";
      }
      this.putValue(Action.SHORT_DESCRIPTION, toolTipText);
   }
   
   public void setId( String id ){
      this.id = id;
   }

   public String getId(){
      return this.id;
   }
   
   public void setShortDescription( String shortDescription ){
      this.toolTip = shortDescription;
      initToolTipText();
   }
   
}
