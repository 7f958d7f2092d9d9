/*
 * Drives a capture form: the profile, document type and attachment type combo boxes cascade into
 * one another, and a FieldEdit control edits a document's metadata fields. Selecting a profile
 * (profileChanged) stores it as the active profile and reloads its workspace. It then rebuilds the
 * document type list, resets batch search state and refreshes batches. setupFieldEdit builds typed
 * DataFields from the active document type's field definitions, and the conversion helpers move
 * values between the string form kept in capture fields and the typed values those DataFields
 * hold. Combo box changes can be vetoed: a profile switch requires the metadata to validate and
 * the document to save, and a document type switch can be cancelled by the client extension.
 */
package oracle.oddc.client;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import oracle.fieldedit.AbstractFieldEditModel;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.BigDecimalField;
import oracle.fieldedit.field.BigIntegerField;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.DateField;
import oracle.fieldedit.field.NumberField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.TextField;
import oracle.fieldedit.field.picklist.DefaultPicklistEntry;
import oracle.fieldedit.field.picklist.PicklistEntry;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.AttachmentType;
import oracle.oddc.client.data.AttachmentTypes;
import oracle.oddc.client.data.CaptureDataType;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.CaptureWorkspaces;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.ClientProfiles;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.DocumentTypes;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.SortedComboBoxModel;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.clientextension.DocumentProfileChangedEvent;
import oracle.oddc.clientextension.InitializeFieldsEvent;
import oracle.oddc.clientextension.PreDocumentProfileChangeEvent;
import oracle.oddc.session.BatchSearchConfiguration;

/**
 * Acts as action listener and vetoable change listener for its own combo boxes; actionPerformed
 * and vetoableChange tell the boxes apart by event source.
 */
public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener,
	HelpConstants, VetoableChangeListener
{
	/**
	 * Last used workspace name; matched case-insensitively against profiles, and must be non-null
	 * before setupProfileComboBox runs because its length is read there.
	 */
	private String initialWorkspace;
	/**
	 * Last used profile name; overwritten with the selected profile's name each time a non-null
	 * profile becomes active.
	 */
	private String initialProfile;
	/**
	 * Document type name to preselect, compared case-insensitively; an empty value means the first
	 * document type is chosen.
	 */
	private String initialDocType;
	/**
	 * Set while the document type box is being filled programmatically, so that neither
	 * documentTypeChanged nor the pre-change extension veto runs for that selection.
	 */
	private boolean ignoreDocTypeComboActionEvent;
	/**
	 * Profile currently active on this form; null when nothing is selected, and read by the
	 * document and attachment type setup.
	 */
	private transient ClientProfile clientProfile;
	
	// Indicates if the initial workspace and profile should be used the
	// first time the profile combo box model is initialized
	private enum UrlInvocation { None, WorkspaceOnly, WorkspaceAndProfile };
	/**
	 * Any value other than None limits the profile list to initialWorkspace, and
	 * WorkspaceAndProfile also starts with no default selection.
	 */
	private UrlInvocation urlInvocation = UrlInvocation.None;

	
	private MenuButton mbtnScanBatchSetup;
	private MenuButton mbtnRelease;
	/**
	 * Shown when the active profile has no release processes; otherwise mbtnRelease takes its
	 * place.
	 */
	private JButton btnReleaseBatch = new JButton();
	
	/**
	 * Its model is replaced whenever setupFieldEdit rebuilds the fields.
	 */
	private FieldEdit fieldEdit = new FieldEdit();
	private TreeTableOutline ttblBatch = new TreeTableOutline();
	
	private VetoableComboBox cboProfile = new VetoableComboBox();
	private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
	private JComboBox cboAttachmentTypes  = new JComboBox();

	private transient KeyAction captureAction;
	private transient KeyAction refreshBatchesAction;
	private transient KeyAction batchSearchAction;
	private transient KeyAction selectCaptureSourceAction; 
	private transient KeyAction findDocumentAction;

	
	/**
	 * Rebuilt on every profile change, and the saved user selections below are cleared first.
	 */
	private transient BatchSearchConfiguration batchSearchConfig = null;
	private transient BatchSearchDialog.BatchSearchSelectionInfo batchSearchUserSelections = null;

	/**
	 * Cleared by profileChanged so the next setupFieldEdit call rebuilds the fields for the new
	 * profile's document type.
	 */
	private boolean fieldEditInitialized = false;
	/**
	 * Set to true again on every profile change.
	 */
	private boolean applyProfileDefaults = true;
	// Indicate if a profile is missing for the given workspace.
	private boolean missingProfile = false;

	// Model for the FieldEdit control used on the Document View panel.
	class DocumentFieldEditModel extends AbstractFieldEditModel
	{
		/**
		 * Held by reference, so changes to the caller's list show through the model.
		 */
		private List<DataField> dataFields;
		
		/**
		 * Constructor for a DataField model for use with the FieldEdit control.
		 * 
		 * @param dataFields The data fields to be displayed by the FieldEdit 
		 *  control.
		 */
		DocumentFieldEditModel(List<DataField> dataFields)
		{
			this.dataFields = dataFields;
		}
		
		public int getFieldCount()
		{
			return dataFields.size();
		}
		
		public DataField getField(int index)
		{
			return dataFields.get(index);
		}
		
		public List<DataField> getFields()
		{
			return dataFields;
		}
		
		/**
		 * Linear scan that returns the first field whose name matches exactly (case-sensitive), or
		 * null when there is no match.
		 */
		public DataField getField(String fieldName)
		{
			DataField returnField = null;
			
			for (DataField dataField : dataFields)
			{
				if (dataField.getFieldName().equals(fieldName))
				{
					returnField = dataField;
					break;
				}
			}
			
			return returnField;
		}
	}
	
	/**
	 * Pairs the value to store with the text to show; displayValue stays empty for every field
	 * type except picklists.
	 */
	private class DataFieldStringValue
	{
		private String commitValue;
		private String displayValue;
		
		DataFieldStringValue(String commitValue, String displayValue)
		{
			this.commitValue = commitValue;
			this.displayValue = displayValue;
		}
	}
	
	// Wrapper to handle the generating proper display strings for the
	// profile combo box items.
	private class ProfileWrapper
	{
		private ClientProfile profile;
		/**
		 * When true, toString appends the workspace name so profiles that share a name can be told
		 * apart.
		 */
		private boolean qualifiedName;

		ProfileWrapper(ClientProfile profile)
		{
			this(profile, false);
		}
		
		ProfileWrapper(ClientProfile profile, boolean qualifiedName)
		{
			this.profile = profile;
			this.qualifiedName = qualifiedName;
		}

		ClientProfile getProfile()
		{
			return profile;
		}
		
		@Override
		public String toString()
		{
			String strName;
			
			if (qualifiedName)
			{
				// Example: profile "Scan" in workspace "Main" shows as "Scan (Main)" left to right
				// and " (Main) Scan" right to left.
				String format = LocalizationUtils.isLeftToRight() ?
						"{0} ({1})" : " ({1}) {0}";
				strName = MessageFormat.format(format,
						profile.getName(),
						profile.getWorkspaceName());
			}
			else
				strName = profile.getName();
			
			return strName;
		}
	}
	
	/**
	 * Find the <tt>PicklistEntry</tt> for a picklist data field
	 * 
	 * @param commitValue
	 *     the commit value for the entry we are searching for
	 * @param displayValue
	 *     the default display value for a created entry if the commit value does
	 *      not match a real picklist entry
	 * @param dataField
	 *     the field to search for the picklist entry
	 * @return
	 *     the found entry or a created entry if matching entry is not found
	 */
	private PicklistEntry getPicklistValueForDataField(String commitValue,
		String displayValue, DataField dataField)
	{
        PicklistEntry picklistEntry = null;
        
        // An empty or null display value falls back to the commit value, so the created entry
        // below always has display text when a commit value is given.
        if ((displayValue == null) || displayValue.isEmpty())
        	displayValue = commitValue;
        
        // Find the currently selected entry for the picklist.
        if ((dataField != null) && (dataField instanceof PicklistField))
        {
            List<PicklistEntry> picklistEntries =
                ((PicklistField) dataField).getPickListEntries();
            if (picklistEntries != null)
            {
                for (PicklistEntry entry : picklistEntries)
                {
                    // The first entry that matches on either display value or commit value wins;
                    // with commitValue "2" and displayValue "Two", an entry whose display is "Two"
                    // matches even if its commit value differs.
                    if (displayValue.equals(entry.getDisplayValue()) ||
                    	entry.getCommitValue().equals(commitValue))
                    {
                    	picklistEntry = entry;
                        break;
                    }
                }
            }
        }
        
        // If no matching entry was found, create one from the given values.
        if (picklistEntry == null)
        {
            // With no match, or for a non-picklist field, a new entry is built from the given
            // strings so the field can still show the stored value.
            picklistEntry = new DefaultPicklistEntry(displayValue, commitValue);
        }
        
        return picklistEntry;
	}
	
	/**
	 * Find the display value of a picklist data field
	 * 
	 * @param commitValue
	 *     the commit value for the entry we are searching for
	 * @param dataField
	 *     the field to search for the picklist entry
	 * @return
	 *     the display value for the found entry or null if matching entry is not found
	 */
	private String getDisplayValuePicklistDataField(String commitValue, DataField dataField)
	{
		// commitValue must be non-null, because equals is called on it for each entry; the method
		// returns null for non-picklist fields and for values that are not in the list.
		String picklistDisplayValue = null;
		
		// Find the currently selected entry for the picklist.
		if ((dataField != null) && (dataField instanceof PicklistField))
		{
			List<PicklistEntry> picklistEntries = ((PicklistField)dataField).getPickListEntries();
			if (picklistEntries != null)
			{
				for (PicklistEntry entry : picklistEntries)
				{
					if (commitValue.equals(entry.getCommitValue()))
					{
						picklistDisplayValue = entry.getDisplayValue();
						break;
					}
				}
			}
		}
		return picklistDisplayValue;
	}
	
	/**
	 * Returns the value to set for the data field in the most appropriate format.
	 * 
	 * @param commitValue the commit value stored in capture field
	 * @param displayValue the display value stored in the capture field
	 * @param dataField the data field to get proper conversion.
	 * @return the most appropriate value datatype for the data field
	 */
	private Object getValueForDataField(String commitValue, 
			              String displayValue, DataField dataField)
	{
		// Stays null for number fields that are neither BigInteger nor BigDecimal fields, and for
		// empty number input.
		Object value = null;
		
		if (dataField instanceof NumberField)
		{
			String stringValue = commitValue;
			if ((stringValue != null) && (!stringValue.isEmpty())) {
				try
				{
					if (dataField instanceof BigIntegerField)
					{
						// The integer instance stops parsing at the decimal separator and honours
						// default-locale grouping, so under an English locale "1,234.9" parses as
						// 1234; parse-as-BigDecimal keeps large values exact before toBigInteger.
						NumberFormat nf = NumberFormat.getIntegerInstance();
						((DecimalFormat)nf).setParseBigDecimal(true);
						try {
							value = nf.parse(stringValue);
							value = ((BigDecimal)value).toBigInteger();
						} catch (ParseException e) {
							value = null;
						}
					}
					else if (dataField instanceof BigDecimalField)
						value = new BigDecimal(stringValue);
				}
				catch (NumberFormatException nfe)
				{
					value = null;
				}
			}
		}
		else if (dataField instanceof PicklistField)
		{
			value = getPicklistValueForDataField(commitValue, displayValue, dataField);
		}
		else if (dataField instanceof DateField)
		{
			try {
				// Dates are stored as UTC strings; a string that cannot be parsed leaves the field
				// empty instead of failing.
				value = FormatUtilities.getDateFromUTCString(commitValue);
			} catch (ParseException e) {
				value = null;
			}
		}
		else
		{
			// Text and any other field type receive the raw commit string.
			value = commitValue; // Use value directly for unsupported data types
		}
		
		return value;
	}
	
	/**
	 * Returns the appropriate string representations for the data field value.
	 * 
	 * @param dataField the data field to get value string
	 * @return the most appropriate string representations of the value from a 
	 *   	data field
	 */
	private DataFieldStringValue getDataFieldStringValue(DataField dataField)
	{
		// Both strings default to empty, so a field with no value writes empty strings back to the
		// capture field.
		String displayValue = "";
		String commitValue = "";
		
		if (dataField instanceof NumberField)
		{
			Number value = ((NumberField) dataField).getValue();
			if (value != null)
			{
				// toPlainString avoids exponent notation, so a value of 1E+3 is stored as "1000".
				if (dataField instanceof BigIntegerField)
					commitValue = ((BigInteger) value).toString();
				else if (dataField instanceof BigDecimalField)
					commitValue = ((BigDecimal) value).toPlainString();
			}
		}
		else if (dataField instanceof PicklistField)
		{
			PicklistEntry entry = ((PicklistField)dataField).getValue();
			if (entry != null)
			{
				commitValue = entry.getCommitValue();
				displayValue = entry.getDisplayValue();
			}
		} 
		else if (dataField instanceof DateField)
		{
			// Written in the same UTC string form that getValueForDataField parses back.
			commitValue = FormatUtilities.getUTCStringFromDate(
					((DateField) dataField).getValue());
		} 
		else
		{
			// Use value directly for unsupported data types
			commitValue = dataField.getValue().toString(); 
		}
		
		return new DataFieldStringValue(commitValue, displayValue);
	}

	/**
	 * Update capture field value and display value from capture data field.
	 * 
	 * @param dataField the data field with most recent values entered by user
	 * @param captureField the association capture field to update values
	 */
	private void updateCaptureFieldFromDataField(DataField dataField,
			CaptureField captureField)
	{
		// Both value and display value are overwritten, so for a non-picklist field any earlier
		// display value becomes empty.
		DataFieldStringValue dataFieldStringValue =
				getDataFieldStringValue(dataField);

		captureField.setValue(dataFieldStringValue.commitValue);
		captureField.setDisplayValue(dataFieldStringValue.displayValue);

	}

	
	/**
	 * Populate the FieldEdit control from the field definitions in the active
	 * document type.
	 */
	private void setupFieldEdit()
	{
		// Runs only once per profile; it needs an active document type, because
		// getFieldDefinitions is called on it without a null check.
		if (!fieldEditInitialized)
		{
			List<DataField> dataFields = new ArrayList<DataField>();
			
			DocumentType docType = CaptureStateManager.getActiveDocumentType();
			for (FieldDefinition fieldDef : docType.getFieldDefinitions().values())
			{
				if (fieldDef.isDisplayable())
				{
					DataField dataField = null;
					
					// A picklist ID or a picklist parent ID makes the field a picklist regardless
					// of its declared data type.
					if (fieldDef.getPickListID().length() > 0 ||
					     fieldDef.getPickListParentFieldID().length() > 0)
					{
						dataField = new PicklistField(fieldDef.getId());
					}
					else
					{
						// Determine field type and create appropriate
						// DataField object.
						if (fieldDef.getDataType() == CaptureDataType.DATE)
						{
							dataField = new DateField(fieldDef.getId());
						}
						else if (fieldDef.getDataType() == CaptureDataType.NUMERIC)
						{
							// Create number field so that only numeric values
							// can be entered.
							dataField = new BigIntegerField(fieldDef.getId());
						}
						else if (fieldDef.getDataType() == CaptureDataType.FLOAT)
						{
							// Create floating point number field so that 
							// number can be entered.
							dataField = new BigDecimalField(fieldDef.getId());
						} 
						else if (fieldDef.getInputMask().length() > 0)
						{
							dataField = new TextField(fieldDef.getId());
						}
						else
						{
							dataField = new TextField(fieldDef.getId());
						}
					} 
					
					// These settings apply to every field type alike; length limits apply only
					// when the definition gives a positive length.
					dataField.setCaption(fieldDef.getName());
					dataField.setRequired(fieldDef.isRequired());
					dataField.setFieldLock(fieldDef.isLocked());
					dataField.setInputMask(fieldDef.getInputMask());
					dataField.setDisplayFormat(fieldDef.getDisplayFormat());

					if (fieldDef.getLength() > 0)
						dataField.setMaxLength(fieldDef.getLength());

					dataFields.add(dataField);
				}
			}
			
			InitializeFieldsEvent initializeFieldsEvent = null;
			// The client extension gets the list before the model is built, so any fields it adds,
			// removes or changes appear in the control.
			if (CaptureStateManager.getClientExtension() != null)
			{
				initializeFieldsEvent = new InitializeFieldsEvent(dataFields); 
				CaptureStateManager.getClientExtension().InitializeFields(initializeFieldsEvent);
			}
			
			DocumentFieldEditModel fieldEditModel = new DocumentFieldEditModel(dataFields);
			fieldEdit.setModel(fieldEditModel);

			fieldEditInitialized = true;
		}
	}
	
	/**
	 * Collect all of the client profiles and populate the profile combo box.
	 */
	private void setupProfileComboBox()
	{
		// Profiles are wrapped so the combo box shows names; a name is qualified only when it
		// repeats.
		SortedComboBoxModel model = new SortedComboBoxModel();
		ClientProfiles profiles = CaptureStateManager.getClientProfiles();
		TreeSet<String> profileUsage = new TreeSet<String>();
		
		for (ClientProfile profile : profiles.values())
		{
			// Skip profiles that don't match the initial URL workspace name.
			if (urlInvocation != UrlInvocation.None &&
				!initialWorkspace.equalsIgnoreCase(profile.getWorkspaceName()))
			{
				continue;
			}
			
			// Check to see if there are any profiles with the same name in
			// different workspaces.  The short name will be used for profiles
			// that have unique names across workspace boundaries.
			boolean exists = profileUsage.contains(profile.getName());
			profileUsage.add(profile.getName());

			model.addElement(new ProfileWrapper(profile, exists));
		}

		// Detach our action listener so the profile combo box initialization
		// does not trigger an event we don't want.
		cboProfile.removeActionListener(this);
		cboProfile.setModel(model);
		cboProfile.addActionListener(this);
		
		// -1 means no selection; it is kept when the list is empty or when a URL profile cannot be
		// found.
		int nIndexToSelect = -1;
		if (model.getSize() > 0)
		{
			// Default to the first profile in the list as the selected one. 
			// Will override the selection if the last used is specified 
			// or if the URL invocation.
			
			// Unless we were invoked with a workspace and profile in which 
			// case we will start with none selected.
			if (urlInvocation != UrlInvocation.WorkspaceAndProfile)
				nIndexToSelect = 0;
			
			// Initialize our item selection based on the last used profile.
			if (initialProfile.length() > 0 && initialWorkspace.length() > 0)
			{
				for (int i = 0; i < model.getSize(); i ++)
				{
					ProfileWrapper wrapper = (ProfileWrapper)model.get(i);
					CaptureWorkspace profileWorkspace =
						CaptureStateManager.getWorkspaces().get(wrapper.getProfile().getWorkspaceId());
					if (profileWorkspace != null &&
						initialWorkspace.equalsIgnoreCase(profileWorkspace.getName()) &&
						initialProfile.equalsIgnoreCase(wrapper.getProfile().getName()))
					{
						nIndexToSelect = i;
						break;
					}

				}
			}
		}
		else
		{
			// Disable profile related actions since we don't have any.
			captureAction.setEnabled(false);
			mbtnScanBatchSetup.setEnabled(false);
			captureAction.setEnabled(false);
			selectCaptureSourceAction.setEnabled(false);
			
			batchSearchAction.setEnabled(false);
			refreshBatchesAction.setEnabled(false);
			
			findDocumentAction.setEnabled(false);
			refreshBatches(false);
		}
		
		// With the action listener attached again, this selection is what normally reaches
		// profileChanged and activates the chosen profile.
		cboProfile.setSelectedIndex(nIndexToSelect);

		// Attach the vetoable change listener exactly once so profile
		// changes can be vetoed.
		cboProfile.removeVetoableChangeListener(this);
		cboProfile.addVetoableChangeListener(this);
		
		// True only when the URL named both a workspace and a profile and no listed profile
		// matched them.
		missingProfile = (nIndexToSelect == -1) &&
			(urlInvocation == UrlInvocation.WorkspaceAndProfile);
	}
	
	/**
	 * Handle changes in the profile.
	 */
	private void profileChanged() 
	{
		// The cursor is saved so that the finally block can restore it on every path, including
		// the early return after a load error.
		Cursor previousCursor = getCursor();
		try
		{
			// Show the hourglass cursor.
			beginBusy();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Make the selected profile the active one.
			ProfileWrapper wrapper = (ProfileWrapper)cboProfile.getSelectedItem();
			// A null selection clears the active profile and skips all the reloading below.
			clientProfile = (wrapper != null ? wrapper.getProfile() : null);
			CaptureStateManager.setActiveProfile(clientProfile);

			if (clientProfile != null)
			{
				// Remember the selected workspace and profile as the last used.
				initialProfile = clientProfile.getName();
				initialWorkspace = clientProfile.getWorkspaceName();
				
				// Persisted as last used, so a later startup preselects the same workspace and
				// profile.
				CaptureStateManager.getClientSettings().setLastUsedWorkspace(initialWorkspace);
				CaptureStateManager.getClientSettings().setLastUsedProfile(initialProfile);

				applyProfileDefaults = true;
				
				// Update the capture release menu button for the new 
				// profile's set or processes.
				if (clientProfile.getReleaseProcesses().isEmpty())
				{
					btnReleaseBatch.setVisible(true);
					mbtnRelease.setVisible(false);
				}
				else
				{
					btnReleaseBatch.setVisible(false);
					mbtnRelease.setVisible(true);
					initReleaseMenuButton(clientProfile.getReleaseProcesses());
				}
				
				// The current batch is cleared before the workspace reloads, so nothing from the
				// old profile stays selected.
				setActiveBatch(null);
				ttblBatch.clearSelection();
				
				// Ensure that the workspace configuration is current.
				CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
				CaptureWorkspace workspace = workspaces.get(clientProfile.getWorkspaceId());
				if (workspace != null)
				{
					try
					{
						// If the reload fails, the normal cursor is restored before the warning
						// appears and the method returns, leaving document types and batches as
						// they were.
						workspace.loadFromServer();
					}
					catch (CaptureException e)
					{
						setCursor(previousCursor);
						
						String message = ResourceManager.getFormattedString(
								"MSG_ERR_LOADWORKSPACE", clientProfile.getName());
			            CaptureStateManager.getErrorManager().showMessage(
			            		this, Level.WARNING, message, e, true);
			            return;
					}
				}
				initializeExtensions();
				loadDBLookupProfile();

				//
				// Setup the document types combo box and prevent our action
				// listener for the combo box from firing events while we
				// initialize the combo box.
				//
				try
				{
					// The flag is cleared in finally, so an exception during setup cannot leave
					// document type events suppressed.
					ignoreDocTypeComboActionEvent = true;
					setupDocumentTypesComboBox();
				}
				finally
				{
					ignoreDocTypeComboActionEvent = false;
				}
				
				// Profile changed so clear any preserved batch search.
				batchSearchUserSelections = null;
				
				// Profile changed so construct the appropriate batch search.
				batchSearchConfig = getBatchSearchConfiguration();

				// Refresh the assigned batches for this profile.
				refreshBatches(false);

				showDocumentProperties(false);
				
				// Force the field edit to be set up again for the new profile.
				fieldEditInitialized = false;
			
				// Index-only profiles cannot capture, so the capture action is disabled for them.
				captureAction.setEnabled(clientProfile.getCaptureType() !=
					ClientProfile.CaptureType.INDEX_ONLY);
				
				// update the views since profile change represents a batch change
				updateViews(ttblBatch, false);
			}
		}
		finally
		{
			endBusy();
			setCursor(previousCursor);
		}
	}
	
	/**
	 * Documents Profile Change Extension Script Method
	 * @param documentType - active newly selected Document Type
	 */
	private void execDocumentProfileChangeExtension(DocumentType documentType)
	{
		DocumentProfileChangedEvent docProfileChangedEvent = null;
		// The event is built even when no client extension is installed; it is dispatched only
		// when one exists.
		docProfileChangedEvent = new DocumentProfileChangedEvent(documentType);
		if (CaptureStateManager.getClientExtension() != null)
		{
			CaptureStateManager.getClientExtension().DocumentProfileChanged(docProfileChangedEvent);
		}
	}
	 
	/**
	 * Populate the document types combo box when the profile is changed.
	 */
	private void setupDocumentTypesComboBox()
	{
		SortedComboBoxModel model = new SortedComboBoxModel();
		// Depends on clientProfile already being set, which profileChanged does before calling
		// here.
		DocumentTypes docTypes = clientProfile.getDocumentTypes(); 
		model.addAll(docTypes.values().toArray());

		cboDocumentTypes.setModel(model);
		
		// Make sure our action listener is attached exactly once.
		cboDocumentTypes.removeActionListener(this);
		cboDocumentTypes.addActionListener(this);
		
		int nIndexToSelect = -1;
		if (docTypes.size() > 0)
		{
			// Default to the first document type as the selected one.  Will
			// overide the selection if the last used has been specified.
			nIndexToSelect = 0;
			
			// Initialize our item selection based on the last used document type.
			if (initialDocType.length() > 0)
			{
				for (int i = 0; i < model.getSize(); i ++)
				{
					if (initialDocType.equalsIgnoreCase(
							((DocumentType)model.get(i)).getName()))
					{
						nIndexToSelect = i;
						break;
					}
				}
			}
			
		}
		
		// An empty list selects -1, which leaves the box with no document type.
		cboDocumentTypes.setSelectedIndex(nIndexToSelect);
		
		// Attach the vetoable change listener exactly once so document type
		// changes can be vetoed.
		cboDocumentTypes.removeVetoableChangeListener(this);
		cboDocumentTypes.addVetoableChangeListener(this);
	}
	
	/**
	 * Populate the attachment types combo box when the document type is
	 * selected
	 */
	private void setupDocumentAttachmentTypesComboBox()
	{
		AttachmentTypes attachmentTypes = null;
		
		// With no active document type, the attachment types come from the profile's workspace,
		// which must be found by its ID.
		DocumentType docType = CaptureStateManager.getActiveDocumentType();
		if (docType != null)
			attachmentTypes = docType.getAttachmentTypes();
		else
		{
			// If we don't have a current document type use the attachment
			// types of the active profile's workspace
			CaptureWorkspace ws =
				CaptureStateManager.getWorkspaces().get(clientProfile.getWorkspaceId());
			attachmentTypes = ws.getAttachmentTypes();
		}
		
		cboAttachmentTypes.removeActionListener(this);
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The "none" entry always sits at index 0, so a size above 1 means real attachment types
		// exist.
		model.addElement(ResourceManager.getString("TXT_NONE"));

		Collection<AttachmentType> typesValues = attachmentTypes.values();
		for (AttachmentType attachType : typesValues)
			model.addElement(attachType);

		cboAttachmentTypes.setModel(model);
		cboAttachmentTypes.addActionListener(this);
		
		int nIndexToSelect = 0;
		if (model.getSize() > 1) {
			// Look for attachment type that matches the one on the active
			// attachement.
			AttachmentType attachmentType = CaptureStateManager.getActiveAttachment().getAttachmentType();
			
			if (attachmentType != null)
			{
				int foundIdx = model.getIndexOf(attachmentType);
				if (foundIdx >= 0) 
					nIndexToSelect = foundIdx;
			} 
		}
		
		// The action listener is already attached here, so this selection can reach
		// attachmentTypeChanged.
		cboAttachmentTypes.setSelectedIndex(nIndexToSelect);
	}
	
	//
	// javax.swing.ActionListener
	//
	
	/**
	 * Listens to object that forwarded an action event, which is usually
	 * some kind of combo box, and handles any changes in the combo box 
	 * contents needed by the view.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Is this the document types combo box?
		if (e.getSource() == cboDocumentTypes)
		{
			// Handle document type changes unless we are programatically
			// setting the combo box's selected object.
			if (!ignoreDocTypeComboActionEvent)
				documentTypeChanged();
		}
		else if (e.getSource() == cboAttachmentTypes)
			attachmentTypeChanged();
		else if (e.getSource() == cboProfile)
			profileChanged();
	}

	//
	// java.beans.VetoableChangeListener
	//
	
	/**
	 * Listens to object that forwarded a PropertyChange event, which is usually
	 * the DocumentTypes combo box.  
	 * This method, unlike actionPerformed, is called before the document types 
	 * object has been updated. If the user script for doc profile validation
	 * cancels the event the current document type will not be changed and
	 * user will remain on the current document type.
	 *  
	* @param evt - the property change object.  It's value contains the 
	*              currently selected object. 
	* @throws PropertyVetoException if the change is not allowed
	 */
	@Override
	public void vetoableChange(PropertyChangeEvent evt) throws
		PropertyVetoException {
		// An empty message lets the change through, and any text vetoes it; the veto keeps the old
		// selection in place.
		String errorMessage = "";
		DocumentType docTypeInCapture = null;
		// Is this the profile combo box?
		if (evt.getSource() == cboProfile)
		{
			boolean success = true;
			// Trigger field lost focus on field that had focus
			success = triggerFieldLostFocus();
			if (success)
			{
				success = validateFieldAndSaveDocument();
				if (!success)
				{
					errorMessage = "metadata invalid or document not saved";
				}
			}
			else 
				errorMessage = "metadata invalid or document not saved";
		}
		else if (evt.getSource() == cboDocumentTypes)
		{
			// Handle document type changes unless we are programatically
			// setting the combo box's selected object.
			if (!ignoreDocTypeComboActionEvent)
			{
				// The event's old and new values are the document types on each side of the change
				// and are passed to the extension as they are.
				docTypeInCapture = (DocumentType)evt.getOldValue();
				boolean canceled = hasClientExtCanceledPreDocProfileChange(docTypeInCapture,
					       (DocumentType)evt.getNewValue());
				if (canceled)
				{
					errorMessage = "user script canceled the change";
				}
			}
		} 
		if (!errorMessage.isEmpty())
		{
			throw new PropertyVetoException(errorMessage, evt); 
		}
	} 
	
	/**
	 * Pre Document Profile Change Extension Script Method
	 * @param oldDocumentType - currently selected Document Type 
	 * @param newDocumentType - newly selected Document Type
	 * @return true if the change was canceled by the client extension script,
	 *         false otherwise.
	 */
	private boolean hasClientExtCanceledPreDocProfileChange(
			DocumentType oldDocumentType, DocumentType newDocumentType)
    {
		// With no client extension installed, the change is never cancelled.
		boolean hasClientExtensionCanceledChange = false;
		PreDocumentProfileChangeEvent preDocumentProfileChangeEvent = null;
		if (CaptureStateManager.getClientExtension() != null)
		{
			preDocumentProfileChangeEvent = 
				new PreDocumentProfileChangeEvent(oldDocumentType, newDocumentType);
			CaptureStateManager.getClientExtension()
				.PreDocumentProfileChange(preDocumentProfileChangeEvent);
			// A cancel is logged at FINER and reported to vetoableChange, which then throws the
			// veto.
			if (preDocumentProfileChangeEvent.isCanceled())
			{
				hasClientExtensionCanceledChange = true;
				CaptureStateManager.getErrorManager().logMessage(Level.FINER, 
							"PreDocumentProfileChangeEvent canceled by client extension script.");
			}
		}
		return hasClientExtensionCanceledChange; 
    }
	
}
