/*
 * A Swing tool bar that searches a FindModel: the user types text, and Enter, the arrow buttons,
 * F3 or Shift+F3 record that text and walk the model's units forward or backward. Each unit is
 * offered to the matchers in map order until one returns non-null text, and listeners hear about
 * the start of the pass, where they may cancel, and about the result. Matchers are built once in
 * the constructor and also supply the checkbox options shown in the options drop-down and saved to
 * or loaded from Properties. The status label reports whether a unit was found and is cleared
 * whenever the bar is shown again.
 */
package oracle.oddc.client.find;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import oracle.odc.menubutton.DropdownMenuButton;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * Class to display a text field for the find text, and a find next and previous button along with
 * a drop down button to display find options, and a status label to display output of find results.
 * 
 *
 * @param <E> The Model's find unit, i.e. DocumentFieldResult
 */
public class FindToolBar<E> extends JToolBar
{
    /** Find Next Action Identifier */
    public static final String ACTION_FIND_NEXT = "find next";
    
    /** Find Prev Action Identifier */
    public static final String ACTION_FIND_PREV = "find prev";

    private static final long serialVersionUID = 1L;

    /** Enumerations used to calculate what icons to use */
    private enum IconState { ENABLED, DISABLED, ACTIVE, HOVER };
    /**
     * Combined in createDirectionIcon to pick the caret image file for a button state; the
     * direction is mirrored for right-to-left layouts.
     */
    private enum IconDirection { PREVIOUS, NEXT };

    /** Find options popup menu */
    private JPopupMenu mnuFindOptions;
    
    /** Button used for closing the tool bar */
    private JButton btnCloseFind = new JButton();

    /** Find Label */
    private JLabel lblFind = new JLabel();

    /** Field for inputting the text to find */
    private JTextField txtFindText = new JTextField();

    /** Label used for messages */
    private JLabel lblFindStatus = new JLabel();

    /** Layout root */
    private GridBagLayout toolBarLayout = new GridBagLayout();

    /** Find model */
    private transient FindModel<E> model;
    
    /** Map of all matchers by ID */
    private transient Map<String, FindMatcher> matchers;

    /** Holds the last search text */
    private String lastText;
    
    /**
     * Read once at construction; decides which caret image the previous and next buttons get.
     */
    private boolean ltr = true;
    
    /** Creates new tool bar */
    public FindToolBar()
    {
        this(HORIZONTAL);
    }
    
    public FindToolBar(int orientation)
    {
        this(null, orientation);
    }
    
    /**
     * Creates new tool bar specifying the name
     * @param name The object's name
     */
    public FindToolBar(String name)
    {
        this(name, HORIZONTAL);
    }

    /**
     * Creates new tool bar specifying the name and orientation
     * @param name The object's name
     * @param orientation The orientation
     */
    public FindToolBar(String name, int orientation)
    {
        super(name, orientation);
        // Must be set before setup, because setup builds the direction icons from it.
        ltr = LocalizationUtils.isLeftToRight();
        // setup calls the overridable createMatchers and create action methods while this
        // constructor runs, so subclass overrides execute before subclass field initializers and
        // must not rely on their own fields.
        setup();
    }
    
    /**
     * Method to set the find model.
     * @param model the find model
     */
    public void setModel(FindModel<E> model)
    {
        // Null is allowed; with no model, find next and find previous do nothing at all.
        this.model = model;
    }
    
    public FindModel<E> getModel()
    {
        return model;
    }
    
    /**
     * Method to add a listener to this tool bar
     * @param listener the listener to add
     */
    public void addFindListener(FindListener<E> listener)
    {
        // Listeners live in the listener list inherited from JComponent, keyed by the FindListener
        // class.
        listenerList.add(FindListener.class, listener);
    }
    
    /**
     * Method to remove a listener from this tool bar
     * @param listener the listener to remove
     */
    public void removeFindListener(FindListener<E> listener)
    {
        listenerList.remove(FindListener.class, listener);
    }
    
    /**
     * Method to fire a "beginning" find event before the matching starts.
     * @param data The first <E> data to be matched
     *
     * @return false if a listener cancelled the find, true otherwise
     */
    protected boolean fireBeginFind(E data)
    {
        boolean success = true;
        
        // The list is a flat array of class and listener pairs, so the loop steps by two from the
        // end and calls the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        
        FindEvent<E> findEvent = null;
        
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == FindListener.class)
            {
                if (findEvent == null)
                {
                    // One event is created lazily and shared by every listener, so a cancel set by
                    // one listener is checked as soon as it returns.
                    findEvent = new FindEvent<E>(this, data);
                }
                ((FindListener) listeners[i+1]).beginFind(findEvent);
                
                if (findEvent.isCancel())
                {
                    success = false;
                    // Stops at the first cancel; listeners added earlier are not called and the
                    // result is false.
                    break;
                }
            }
        }   
        
        return success;
    }

    /**
     * Method to fire a find event with the result of the find.
     * @param data The <E> data found, or null if nothing matched
     *
     * @param textFound the matched text
     */
    protected void fireFindFoundMatch(E data, String textFound)
    {
        // Same reverse walk over pairs with one shared event; data and text are both null when the
        // pass ended without a match.
        Object[] listeners = listenerList.getListenerList();
        
        FindEvent<E> findEvent = null;
        
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == FindListener.class)
            {
                if (findEvent == null)
                {
                    findEvent = new FindEvent<E>(this, data);
                    findEvent.setText(textFound);
                }
                ((FindListener) listeners[i+1]).foundMatch(findEvent);
            }
        }
    }
    
    /**
     * Method used to set the focus to the text area.
     */
    public void setFocusToTextArea()
    {
        txtFindText.requestFocusInWindow();
    }
    
    /**
     * Returns the icon for a direction button
     * @param direction for Directional arrows
     * @param iconState defines whether the icon should be enabled, disabled, pressed or over
     * @return the appropriate <code>ImageIcon</code>
     */
    private ImageIcon createDirectionIcon(IconDirection direction, IconState iconState)
    {
        // Builds the image name from parts; for example NEXT with HOVER in a left-to-right locale
        // gives func_caret_right_16_hov.png.
        StringBuilder resourceName = new StringBuilder("/oracle/oddc/client/");

        // Icon
        resourceName.append("func_caret_");
        // In right-to-left layouts the carets swap, so PREVIOUS points right and NEXT points left.
        if ((direction==IconDirection.PREVIOUS && ltr) || (direction==IconDirection.NEXT && !ltr))
        {
            resourceName.append("left");
        }
        else
        {
            resourceName.append("right");
        }
        resourceName.append("_16_");        
        
        // State
        switch (iconState)
        {
            case ENABLED:
                resourceName.append("ena");
                break;
            case DISABLED:
                resourceName.append("dis");
                break;
            case ACTIVE:
                resourceName.append("act");
                break;
            case HOVER:
                resourceName.append("hov");
                break;
        }
        resourceName.append(".png");

        // The name starts with a slash, so getResource resolves it from the class path root rather
        // than this class's package.
        return new ImageIcon(getClass().getResource(resourceName.toString()));
    }
    
    /**
     * Method to create a find previous action.  Used to build the find previous action in the tool bar
     * and the accelerator key
     * 
     * @return the find previous action
     */
    protected KeyAction createFindPreviousAction()
    {
        // Bound to Shift+F3; setup also registers this key stroke in the window-wide input map.
        KeyAction findPrevAction = new KeyAction(ACTION_FIND_PREV, createDirectionIcon(IconDirection.PREVIOUS, IconState.ENABLED),
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK), ResourceManager.getString("TT_FINDPREVIOUS"),
                ResourceManager.getString("TT_FINDPREVIOUS"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The text is recorded into lastText before the pass, because findMatch hands
                // lastText, not the field's current text, to the matchers.
                boolean criteriaChanged = checkCriteriaChange();
                fireFindPrevious(criteriaChanged);
            }
        };
        return findPrevAction;
    }
    
    /**
     * Method to create a find next action.  Used to build the find next action in the tool bar
     * and the accelerator key
     * @return the find next action
     */
    protected KeyAction createFindNextAction()
    {
        // Bound to F3 with no modifiers.
        KeyAction findNextAction = new KeyAction(ACTION_FIND_NEXT, createDirectionIcon(IconDirection.NEXT, IconState.ENABLED), 
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), ResourceManager.getString("TT_FINDNEXT"),
                ResourceManager.getString("TT_FINDNEXT"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Same order as find previous: record the text first, then search forward.
                boolean criteriaChanged = checkCriteriaChange();
                fireFindNext(criteriaChanged);
            }
        };
        return findNextAction;
    }
    
    /*=================================================
     * Matching Methods
     ===============================================*/

    /**
     * Method to get all matchers.
     * 
     * @return matchers map
     */
    public Map<String, FindMatcher> getMatchers()
    {
        // Returns the map held by this bar itself; the options menu was filled in setup and is not
        // rebuilt if the map changes later.
        return matchers;
    }
    
    /**
     * Method to create the matchers.  Subclasses will likely want to override this and do the default
     * (super) location first followed by any additional matchers.
     * 
     * @return the list of matchers.
     */
    protected Map<String, FindMatcher> createMatchers()
    {
        // A LinkedHashMap keeps insertion order, which is the order findMatch tries matchers and
        // the order options are listed and saved; a second matcher with the same id replaces the
        // first.
        Map<String, FindMatcher> matchers = new LinkedHashMap<String, FindMatcher>();
        FindMatcher matcher = new TextMatcher();
        matchers.put(matcher.getId(), matcher);
        
        return matchers;
    }
    
    /**
     * Method to set the options that the user has configured.
     * 
     * @param properties The properties where the options are stored
     * @param propertyName The name of the property where options are stored
     */
    public void configureOptions(Properties properties, String propertyName)
    {
        // Reads the layout that getOptionsConfiguration writes: propertyName lists matcher ids
        // separated by commas, each matcher id lists its option ids, and each option id holds that
        // option's persistent value.
        String propValue = properties.getProperty(propertyName);
        if (propValue == null || propValue.trim().isEmpty())
        {
            return;
        }
        // Ids are split on commas without trimming, so " WEC_TextMatcher" with a leading space is
        // not found; unknown matcher ids are skipped.
        String[] matcherNames = propValue.split(",");
        // Go each matcher and look up the name
        for (String matcherName : matcherNames)
        {
            FindMatcher matcher = matchers.get(matcherName);
            if (matcher != null)
            {
                // Now go through its options
                propValue = properties.getProperty(matcherName);
                // A matcher with no listed options is skipped without ending the load for the
                // others.
                if (propValue == null || propValue.trim().isEmpty())
                {
                    continue;
                }
                String[] optionIds = propValue.split(",");
                for (String optionId : optionIds)
                {
                    // Option ids this matcher does not offer are ignored.
                    FindOption option = findMatcherOption(matcher, optionId);
                    if (option != null)
                    {
                        // If the option id has no property, null is passed on;
                        // RequiredFieldEmptyOption parses that as false.
                        String optionValue = properties.getProperty(optionId);
                        option.setFromPersistentValue(optionValue);
                    }
                }
            }
        }
    }
    
    /**
     * Linear search by exact, case-sensitive id; returns null when nothing matches, including for
     * a matcher with an empty options array.
     */
    protected FindOption findMatcherOption(FindMatcher matcher, String optionId)
    {
        FindOption findOption = null;
        FindOption[] options = matcher.getOptions();
        for (FindOption option : options)
        {
            if (option.getId().equals(optionId))
            {
                findOption = option;
                break;
            }
        }
        return findOption;
    }
    
    /**
     * Method to get options to persist.
     * 
     * @param propertyName The property where this information will be stored.
     * @return the properties holding the matchers, their options and the option values
     */
    public Properties getOptionsConfiguration(String propertyName)
    {
        // For DocumentFindToolBar this gives propertyName =
        // "WEC_TextMatcher,WEC_RequiredFieldEmptyMatcher", "WEC_RequiredFieldEmptyMatcher" =
        // "WEC_RequiredFieldEmptyOption" and "WEC_RequiredFieldEmptyOption" = "true" or "false",
        // plus matching entries for the text matcher's wildcard option.
        Properties properties = new Properties();
        String matcherNames = "";
        Collection<FindMatcher> matcherValues = matchers.values();
        for (FindMatcher matcher : matcherValues)
        {
            matcherNames += (matcherNames.isEmpty() ? "" : ",") + matcher.getId();
            FindOption[] options = matcher.getOptions();
            String optionNames = "";
            for (FindOption option : options)
            {
                optionNames += (optionNames.isEmpty() ? "" : ",") + option.getId();
                // Option ids share one flat key space with matcher ids and propertyName, so a
                // clash overwrites the earlier entry.
                properties.setProperty(option.getId(), option.getPersistentValue());
            }
            // A matcher with no options gets an empty string, which configureOptions skips.
            properties.setProperty(matcher.getId(), optionNames);
        }
        properties.setProperty(propertyName, matcherNames);
        
        return properties;
    }

    /**
     * Method to create the find options popup menu 
     * @return the find options popup menu
     */
    protected JPopupMenu createFindOptionsPopupMenu()
    {
        // Called from setup once the matchers exist; each option's own menu item is added, so for
        // the options here, whose value is the checkbox state, toggling the menu changes the
        // option with no extra listener.
        mnuFindOptions = new JPopupMenu();
        
        Collection<FindMatcher> collMatchers = matchers.values();
        for (FindMatcher matcher : collMatchers)
        {
            FindOption[] options = matcher.getOptions();
            for (FindOption option : options)
            {
                mnuFindOptions.add(option.getMenuItem());
            }
        }

        return mnuFindOptions;
    }
    
    public JPopupMenu getOptionsMenu()
    {
        return mnuFindOptions;
    }
    
    /**
     * Method to find out if the criteria has changed since last find.
     */
    protected boolean checkCriteriaChange()
    {
        // When a change is seen, lastText takes the field's text and true is passed on to
        // FindModel.beginFind; this is the only place lastText is assigned.
        boolean changed = false;
        String newText = txtFindText.getText();
        if (newText == null ? lastText != null : !newText.equals(lastText))
        {
            changed = true;
            lastText = newText;
        }
        return changed;
    }
    
    /**
     * Method to iterate through the available matchers on this find.
     *
     * @param data the data to match
     * @return the text of the first matcher that matched, or null if none matched
     */
    protected String findMatch(E data)
    {
        // Tries matchers in map order and stops at the first non-null result, so with
        // DocumentFindToolBar a text hit wins over the required-empty check; an empty string
        // counts as a hit, and null comes back only when every matcher returns null.
        String match = null;
        Collection<FindMatcher> collMatchers = matchers.values();
        for (FindMatcher matcher : collMatchers)
        {
            match = matcher.match(lastText, data);
            if (match != null)
            {
                break;
            }
        }
        return match;
    }
    
    protected void fireBeginFind(boolean forward, boolean criteriaChanged)
    {
        // This overload only tells the model a pass is starting; listeners are told by the
        // fireBeginFind(E) overload.
        if (model != null)
        {
            model.beginFind(forward, criteriaChanged);
        }
    }
    
    /**
     * Method to go to the next document match.  Called when the find next button is clicked.
     * 
     * @param criteriaChanged true if the criteria has changed since the last find
     */
    protected void fireFindNext(boolean criteriaChanged)
    {
        if (model != null)
        {
            // The model learns the direction and whether the text changed before the first
            // getNext.
            fireBeginFind(true, criteriaChanged);

            E data = model.getNext();
            // Listeners see the first unit, which may be null, before any matching; a cancel
            // returns here without firing foundMatch or touching the status label.
            if (!fireBeginFind(data))
            {
                return;
            }
            String match = null;
            // Walks units until a matcher hits or the model returns null; with no hit, data ends
            // as null, so foundMatch gets null data and null text and the status reads not found.
            while (data != null)
            {
                match = findMatch(data);
                if (match != null)
                {
                    break;
                }

                data = model.getNext();
            }
            
            fireFindFoundMatch(data, match);
            
            // data is non-null after the loop exactly when a matcher hit, so it alone decides the
            // status.
            setFoundStatus(data != null);
        }
    }
    
    /**
     * Method to go to the previous document match.  Called when the find previous button is clicked.
     * 
     * @param criteriaChanged true if the criteria has changed since the last find
     */
    protected void fireFindPrevious(boolean criteriaChanged)
    {
        if (model != null)
        {
            // Same steps as fireFindNext, but with forward false and getPrevious.
            fireBeginFind(false, criteriaChanged);

            E data = model.getPrevious();
            if (!fireBeginFind(data))
            {
                return;
            }
            String match = null;
            while (data != null)
            {
                match = findMatch(data);
                if (match != null)
                {
                    break;
                }

                data = model.getPrevious();
            }

            fireFindFoundMatch(data, match);

            setFoundStatus(data != null);
        }
    }
    
    /**
     * Method used to set the found status based on whether a document was found
     * 
     * @param found true if the document was found
     */
    protected void setFoundStatus(boolean found)
    {
        // The text comes from ResourceManager keys; setVisible blanks the label again when the bar
        // is reopened.
        if (found)
        {
            lblFindStatus.setText(ResourceManager.getString("TXT_DOCUMENT_FOUND"));
        }
        else
        {
            lblFindStatus.setText(ResourceManager.getString("TXT_NODOCUMENTS_FOUND"));
        }
    }

    /*=================================================
     * Tool Bar Setup Methods
     ===============================================*/
    
    /**
     * Sets up the tool bar
     */
    protected void setup()
    {
        // Matchers must exist before createFindOptionsPopupMenu runs further down, since the menu
        // is filled from them.
        matchers = createMatchers();
        
        setLayout(toolBarLayout);
        // Not floatable, so the bar cannot be dragged out of its container.
        setFloatable(false);

        // Set up the buttons, labels, text field, etc.
        // Close Button
        btnCloseFind.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_ena.png")));
        btnCloseFind.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_hov.png")));
        btnCloseFind.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_dis.png")));
        btnCloseFind.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_act.png")));
        btnCloseFind.setToolTipText(ResourceManager.getString("TT_CLOSE_FIND_TOOLBAR"));
        btnCloseFind.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Close only hides the bar; model, listeners and text stay, and showing it again
                // clears the status.
                setVisible(false);
            }    		
        });
        // Components fill columns 0 to 8 of a single grid row; only the status label in column 8
        // has weight and horizontal fill, so it takes the spare width.
        add(btnCloseFind, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        // Find Field Label
        lblFind.setText(ResourceManager.getString("LBL_FIND"));
        lblFind.setFocusable(true);
        add(lblFind, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Find Text Field
        txtFindText.setColumns(10);
        // Enter in the field runs find next with the same steps as the F3 action.
        txtFindText.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                boolean criteriaChanged = checkCriteriaChange();
                fireFindNext(criteriaChanged);
            }
        });
        add(txtFindText, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Find Previous Button
        KeyAction findPrevAction = createFindPreviousAction();
        getActionMap().put(findPrevAction.getId(), findPrevAction);
        // Registered with WHEN_IN_FOCUSED_WINDOW, so Shift+F3 works while any component in the
        // window has focus, not only this bar.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(findPrevAction.getKeyStroke(), findPrevAction.getId());
        // Uses the add(Action, Object) overload below so the button gets grid constraints.
        JButton btnFindPrevious = add(findPrevAction, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        btnFindPrevious.setDisabledIcon(createDirectionIcon(IconDirection.PREVIOUS, IconState.DISABLED));
        btnFindPrevious.setPressedIcon(createDirectionIcon(IconDirection.PREVIOUS, IconState.ACTIVE));
        btnFindPrevious.setRolloverIcon(createDirectionIcon(IconDirection.PREVIOUS, IconState.HOVER));
        // A mouse click on the button does not take focus from the text field.
        btnFindPrevious.setRequestFocusEnabled(false);

        // Find Next Button
        KeyAction findNextAction = createFindNextAction();
        getActionMap().put(findNextAction.getId(), findNextAction);
        // Same window-wide registration, for F3.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(findNextAction.getKeyStroke(), findNextAction.getId());
        JButton btnFindNext = add(findNextAction, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        btnFindNext.setDisabledIcon(createDirectionIcon(IconDirection.NEXT, IconState.DISABLED));
        btnFindNext.setPressedIcon(createDirectionIcon(IconDirection.NEXT, IconState.ACTIVE));
        btnFindNext.setRolloverIcon(createDirectionIcon(IconDirection.NEXT, IconState.HOVER));
        btnFindNext.setRequestFocusEnabled(false);

        // Separator
        addSeparatorWithConstraint(new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        //Find options
        mnuFindOptions = createFindOptionsPopupMenu();
        // The drop-down button opens the popup built from the matchers' options.
        DropdownMenuButton mbtnFindOptions = new DropdownMenuButton(ResourceManager.getString("MNU_FIND_OPTIONS"), mnuFindOptions);
        add(mbtnFindOptions, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Separator
        addSeparatorWithConstraint(new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Status Message
        add(lblFindStatus, new GridBagConstraints(8, 0, 1, 1, 1.0, 1.0, 
            GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        lblFindStatus.setFocusable(true);
    }

    public void setFindText(String findText)
    {
        txtFindText.setText(findText);
    }

    public String getFindText()
    {
        return txtFindText.getText();
    }

    /**
     * Add an Action to the toolbar. A button is created and is returned.
     * @param a The action
     * @param constraints GridBag constraints for placement
     * @return The button that is added to the toolbar
     */
    public JButton add(Action a, Object constraints)
    {
        // createActionComponent is JToolBar's factory for action buttons; JToolBar.add(Action)
        // takes no constraints, so this overload adds the button with them.
        JButton b = createActionComponent(a);
        b.setAction(a);
        add(b, constraints);
        return b;
    }

    public void addSeparatorWithConstraint(Object constraint)
    {
        // A JToolBar.Separator of default size, added like any other component so it occupies its
        // own grid cell.
        Separator s = new Separator(null);
        add(s, constraint);
    }
    
    /**
     * Method to set the visibility of the tool bar.
     * 
     * Clears the find status when the tool bar is being shown.
     */
    @Override
    public void setVisible(boolean aFlag) {
        // The status is cleared only on a hidden-to-shown change, so a repeated setVisible(true)
        // keeps the last result.
        if (aFlag && !isVisible())
        {
            lblFindStatus.setText("");
        }
        super.setVisible(aFlag);
    }

}
