/*
 * Collects how scanned images are grouped into documents: one page, two pages, or a variable count
 * with optional separator-sheet detection by byte size. A caller sets the creation type, byte
 * threshold and separator flag, then calls setVisible, which copies those values into the radio
 * buttons, checkbox and text field and, when the dialog is modal, blocks until it is disposed. OK
 * runs validateSettings, which writes the controls back into the fields and closes only on valid
 * input. Cancel, Escape and the window close all leave canceled true. The radio and checkbox
 * listeners keep the separator controls enabled only when variable pages is chosen and the
 * checkbox is ticked.
 */
package oracle.oddc.client.batchbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * Modal dialog for selecting the type of document to create.
 */
public class ScanBatchDialog extends JDialog implements ActionListener, ItemListener, HelpConstants {
	/**
	 * The serial version identifier.
	 */
	private static final long serialVersionUID = 1L;

	/** The background color of this frame's components. */
	private final Color backgroundColor = new Color(235, 239, 245);
	
	/**
	 * Boolean indicating whether the user canceled the dialog. 
	 */
	private boolean canceled = true;
	
	/**
	 * Selected document creation type.
	 */
	private ClientProfile.DocumentCreationType docCreationType = ClientProfile.DocumentCreationType.ONE_PAGE;

	/**
	 * The number of bytes scanned from an image (variable interleaved format)
	 * to determine if it is a separator sheet.
	 */
	private int sepSheetByteThreshold;
	
	/**
	 * Button group for "Each document contains" options.
	 */
	private ButtonGroup bgDocumentContains = new ButtonGroup();
	private JButton btnCancel = new JButton();
	private JButton btnOK = new JButton();
	private JButton btnHelp = new JButton();
	private JCheckBox chkEnableSeparatorSheets = new JCheckBox();
	private JLabel lblDetectSepSheets2 = new JLabel();
	private JLabel lblDetectSepSheets3 = new JLabel();
	private JPanel pnlDocumentContains = new JPanel();
	private JPanel pnlSeparatorSheets = new JPanel();
	private JRadioButton rdoDuplex = new JRadioButton();
	private JRadioButton rdoMultiple = new JRadioButton();
	private JRadioButton rdoSimplex = new JRadioButton();
	/**
	 * Holds the threshold as typed; the document installed in the constructor accepts digits only,
	 * and at most seven of them.
	 */
	private JTextField txtSeparatorBytes = new JTextField();
	private JPanel pnlButtons = new JPanel();
	/**
	 * Right-aligned layout for the Help, OK and Cancel row.
	 */
	private FlowLayout flowLayout1 = new FlowLayout(FlowLayout.RIGHT);
	private FlowLayout flowLayout2 = new FlowLayout(FlowLayout.LEFT);
	/**
	 * Holds the Bytes label, threshold field and recommendation label on one left-aligned row with
	 * 10-pixel gaps.
	 */
	private JPanel jPanel1 = new JPanel();

	/**
	 * Creates a new modal dialog to prompt the user for document creation
	 * options.
	 *
	 * @param parent The parent frame.
	 * @param modal Whether the dialog is a modal dialog.
	 */
	public ScanBatchDialog(Frame parent, boolean modal) {
		super(parent, modal);

		// A failure in jbInit is only printed, so construction continues with whatever was built
		// before the failure.
		try {
			jbInit();
			setComponentsBackground(this);			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set Resource values
		setTitle(ResourceManager.getString("TXT_DOCCREATION_OPTS")); //$NON-NLS-1$
		((TitledBorder)pnlDocumentContains.getBorder()).setTitle(ResourceManager.getString("TXT_EACHDOCUMENTCONTAINS")); //$NON-NLS-1$
		((TitledBorder)pnlSeparatorSheets.getBorder()).setTitle(ResourceManager.getString("TXT_SEPARATORSHEETS")); //$NON-NLS-1$
		// Each text set in jbInit is overwritten here by its resource string, so the visible text
		// comes from ResourceManager.
		rdoSimplex.setText(ResourceManager.getString("TXT_SIMPLEXOPTION")); //$NON-NLS-1$
		rdoDuplex.setText(ResourceManager.getString("TXT_DUPLEXOPTION")); //$NON-NLS-1$
		rdoMultiple.setText(ResourceManager.getString("TXT_VARIABLEPAGES_OPTION")); //$NON-NLS-1$
		chkEnableSeparatorSheets.setText(ResourceManager.getString("CHK_ENABLE_SEPSHEETS")); //$NON-NLS-1$
		lblDetectSepSheets2.setText(ResourceManager.getString("LBL_DETECT_SEPSHEETS2")); //$NON-NLS-1$
		lblDetectSepSheets3.setText(ResourceManager.getString("LBL_DETECT_SEPSHEETS3")); //$NON-NLS-1$
		btnOK.setText(ResourceManager.getString("BTN_OK")); //$NON-NLS-1$
		btnCancel.setText(ResourceManager.getString("BTN_CANCEL")); //$NON-NLS-1$
		btnHelp.setText(ResourceManager.getString("BTN_HELP")); //$NON-NLS-1$

		// Enforce numbers only and the size of 7 characters in separator byte textfield
		txtSeparatorBytes.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
				// A null insertion adds nothing.
				if (text ==  null) {
					return;
				}
				String newString = ""; //$NON-NLS-1$
				// Non-digit characters are dropped rather than rejecting the whole insertion, so
				// pasting "1,500" inserts "1500".
				for (int i = 0; i < text.length(); i++) {
					if (Character.isDigit(text.charAt(i))) {
						newString += text.charAt(i);
					}
				}
				// Digits beyond the seven-character limit are cut from the end: with 5 characters
				// already present, pasting "12345" keeps only "12".
				if ((getLength() + newString.length()) > 7) {
					newString = newString.substring(0, 7 - getLength());
				}
				super.insertString(offs, newString, attributes);
			}
		});

		// Runs after the pack in jbInit, so centering uses the final packed size.
		setLocationRelativeTo(parent);
		
		// Every radio button reports to actionPerformed, which enables the separator checkbox only
		// for variable pages; the checkbox reports to itemStateChanged for its dependent controls.
		rdoSimplex.addActionListener(this);
		rdoDuplex.addActionListener(this);
		rdoMultiple.addActionListener(this);
		chkEnableSeparatorSheets.addItemListener(this);

		/**
		 * Handle ESCape key press.
		 */
		getRootPane().getActionMap().put("ESCAPE", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				doCancelAction();
			}
		});
		// WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever component has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE"); //$NON-NLS-1$
		// Enter presses OK, so it goes through the same validation as a click.
		getRootPane().setDefaultButton(btnOK);
		
		LocalizationUtils.applyComponentOrientation(this);
	}

	/**
	 * Initializes this dialog's Swing components (except fields populated with
	 * localized text, through binding, etc.)
	 *
	 * @throws Exception if a problem occurs
	 */
	private void jbInit() throws Exception {
		// One GridBagConstraints object is reused for every add below, so each step changes only
		// the fields that differ; later rows inherit the weight, fill and insets set earlier.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// The pack() at the end of this method resizes the dialog to its preferred size, replacing
		// this 500x256.
		setSize(new Dimension(500, 256));
		setBackground(backgroundColor);
		// Closing the window disposes the dialog without touching canceled, so it keeps its
		// initial true.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Document Creation Options"); //$NON-NLS-1$
		
		// All three radio buttons share one group, so at most one is selected; setVisible chooses
		// the initial one.
		bgDocumentContains.add(rdoSimplex);
		rdoSimplex.setName("rdoSimplex"); //$NON-NLS-1$
		rdoSimplex.setText("One Page (Simplex)"); //$NON-NLS-1$
		rdoSimplex.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdoSimplex.setMargin(new Insets(0, 0, 0, 0));
		
		bgDocumentContains.add(rdoDuplex);
		rdoDuplex.setName("rdoDuplex"); //$NON-NLS-1$
		rdoDuplex.setText("Two Pages (Duplex)"); //$NON-NLS-1$
		rdoDuplex.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdoDuplex.setMargin(new Insets(0, 0, 0, 0));

		bgDocumentContains.add(rdoMultiple);
		rdoMultiple.setName("rdoMultiple"); //$NON-NLS-1$
		rdoMultiple.setText("Variable Number of Pages"); //$NON-NLS-1$
		rdoMultiple.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdoMultiple.setMargin(new Insets(0, 0, 0, 0));
		
		pnlDocumentContains.setBorder(BorderFactory.createTitledBorder("Each Document Contains:")); //$NON-NLS-1$
		pnlDocumentContains.setLayout(new GridBagLayout());

		// Rows 0 to 2 inside the panel; only the last row gets a bottom inset.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 5);
		pnlDocumentContains.add(rdoSimplex, c);
		c.gridy = 1;
		pnlDocumentContains.add(rdoDuplex, c);
		c.gridy = 2;
		c.insets = new Insets(5, 5, 5, 5);
		pnlDocumentContains.add(rdoMultiple, c);

		// The same constraints, set back to row 0, place the whole panel as the first row of the
		// content pane.
		c.gridy = 0;
		c.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(pnlDocumentContains, c);

		pnlSeparatorSheets.setBorder(BorderFactory.createTitledBorder("Detect Separator Pages:")); //$NON-NLS-1$
		pnlSeparatorSheets.setLayout(new GridBagLayout());

		chkEnableSeparatorSheets.setName("chkEnableSeparatorSheets"); //$NON-NLS-1$
		chkEnableSeparatorSheets.setText("Identify separator if bytes scanned is less than Bytes value:"); //$NON-NLS-1$
		chkEnableSeparatorSheets.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		chkEnableSeparatorSheets.setMargin(new Insets(0, 0, 0, 0));
		chkEnableSeparatorSheets.setMinimumSize(new Dimension(400, 14));
		c.gridy = 0;
		pnlSeparatorSheets.add(chkEnableSeparatorSheets, c);

		txtSeparatorBytes.setName("tfSeparatorBytes"); //$NON-NLS-1$
		txtSeparatorBytes.setColumns(7);
		// Placeholder only; setVisible overwrites it with the current threshold.
		txtSeparatorBytes.setText("0"); //$NON-NLS-1$

		lblDetectSepSheets2.setName("lblDetectSepSheets2"); //$NON-NLS-1$
		lblDetectSepSheets2.setText("Bytes:"); //$NON-NLS-1$

		lblDetectSepSheets3.setText("(1500 is recommended)"); //$NON-NLS-1$

		flowLayout2.setHgap(10);
		flowLayout2.setVgap(0);
		jPanel1.setLayout(flowLayout2);
		jPanel1.add(lblDetectSepSheets2, null);
		jPanel1.add(txtSeparatorBytes, null);
		jPanel1.add(lblDetectSepSheets3, null);

		// The byte-entry row sits under the checkbox, and the separator panel then takes row 1 of
		// the content pane with the same constraints.
		c.gridy = 1;
		c.insets = new Insets(5,5,5,5);
		pnlSeparatorSheets.add(jPanel1, c);
		c.gridy = 1;

		getContentPane().add(pnlSeparatorSheets, c);

		btnHelp.setName("btnScanBatchHelp"); //$NON-NLS-1$
		btnHelp.setText("Help"); //$NON-NLS-1$
		btnHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CaptureStateManager.showHelp("b_how_doc_creation.htm-BABCDEAF");
			}
		});
		
		btnOK.setName("btnScanBatchOK"); //$NON-NLS-1$
		btnOK.setText("OK"); //$NON-NLS-1$
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnOKActionPerformed();
			}
		});

		btnCancel.setName("btnScanBatchCancel"); //$NON-NLS-1$
		btnCancel.setText("Cancel"); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed();
			}
		});

		pnlButtons.setLayout(flowLayout1);
		pnlButtons.add(btnHelp, null);
		pnlButtons.add(btnOK, null);
		pnlButtons.add(btnCancel, null);
		
		// The button row does not stretch and is pushed to the trailing edge, which is the right
		// side in a left-to-right orientation.
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(pnlButtons, c);

		pack();
	}

	/**
	 * Called when the Cancel button is clicked.
	 */
	private void btnCancelActionPerformed() {
		canceled = true;
		dispose();
	}

	/**
	 * Called when the OK button is clicked.
	 */
	private void btnOKActionPerformed() {
		// Invalid input keeps the dialog open with canceled unchanged, after validateSettings has
		// shown its warning.
		if (validateSettings()) {
			canceled = false;
			dispose();
		}
	}

	/**
	 * Cancels and disposes this dialog.
	 */
	private void doCancelAction() {
		canceled = true;
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any radio click recomputes the separator state: only the variable-pages button enables
		// it, and choosing another button disables it again.
		enableSeparatorOption(e.getSource() == rdoMultiple);
	}

	/** Enables/disables the option to do separator sheet detection.
	 * 
	 * @param enable whether to enable/disable the option
	 */
	private void enableSeparatorOption(boolean enable) {
		chkEnableSeparatorSheets.setEnabled(enable);
		// The byte settings need both conditions: choosing variable pages with the checkbox
		// unticked enables the checkbox but keeps the Bytes field disabled.
		enableSeparatorSettings(enable & chkEnableSeparatorSheets.isSelected());		
	}
	
	/** Enables/disables the separator sheet settings.
	 * 
	 * @param enable whether to enable/disable the settings
	 */
	private void enableSeparatorSettings(boolean enable) {
		lblDetectSepSheets2.setEnabled(enable);
		txtSeparatorBytes.setEnabled(enable);
		lblDetectSepSheets3.setEnabled(enable);
	}

	/**
	 * Return whether the dialog was canceled.
	 *
	 * @return True if the dialog was canceled
	 */
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Ticking enables the byte settings and unticking disables them. This also fires from
		// setSeparatorSheetsEnabled, and setVisible later re-applies the variable-pages condition
		// through enableSeparatorOption.
		boolean enable = e.getStateChange() == ItemEvent.SELECTED;
		enableSeparatorSettings(enable);
	}

	public ClientProfile.DocumentCreationType getDocumentCreationType() {
		return docCreationType;
	}
	
	public void setDocumentCreationType(ClientProfile.DocumentCreationType docCreationType) {
		this.docCreationType = docCreationType;
	}
	
	public int getSepSheetByteThreshold() {
		return sepSheetByteThreshold;
	}

	public void setSepSheetByteThreshold(int sepSheetByteThreshold) {
		this.sepSheetByteThreshold = sepSheetByteThreshold;
	}

	/** Enables/disables the document separator sheet option.
	 * 
	 * @param enabled whether separator sheets are detected
	 */
	public void setSeparatorSheetsEnabled(boolean enabled) {
		// Changing the selection fires itemStateChanged, which enables or disables the byte
		// settings at once.
		chkEnableSeparatorSheets.setSelected(enabled);
	}
	
	/** Returns whether separator sheets are detected.
	 * 
	 * @return true if separator sheets are detected
	 */
	public boolean isSeparatorSheetsEnabled() {
		return chkEnableSeparatorSheets.isSelected(); 
	}

	@Override
	public void setVisible(boolean visible) {
		// Set initial selections.
		switch(docCreationType) {
		case ONE_PAGE:
			rdoSimplex.setSelected(true);
			break;
		case TWO_PAGES:
			rdoDuplex.setSelected(true);
			break;
		default:
			rdoMultiple.setSelected(true);
			break;
		}
		enableSeparatorOption(docCreationType == ClientProfile.DocumentCreationType.VARIABLE_PAGES);
		// A threshold of 0, the value stored when detection is off, shows as "0".
		txtSeparatorBytes.setText(Integer.toString(sepSheetByteThreshold));
		// When the dialog is modal, this blocks until OK, Cancel, Escape or the window close
		// disposes it.
		super.setVisible(visible);
	}
	
	/**
	 * Validates that user chosen settings are valid.
	 * 
	 * @return true if settings are valid, otherwise false. 
	 */
	private boolean validateSettings() {
		// The type is stored before the threshold check, so it is updated even when the check
		// fails and the dialog stays open.
		if (rdoSimplex.isSelected()) {
			docCreationType = ClientProfile.DocumentCreationType.ONE_PAGE;
		} else if (rdoDuplex.isSelected()) {
			docCreationType = ClientProfile.DocumentCreationType.TWO_PAGES;
		} else {
			docCreationType = ClientProfile.DocumentCreationType.VARIABLE_PAGES;
		}

		// Get separator sheet byte threshold value, if applicable
		if (rdoMultiple.isSelected() && 
				chkEnableSeparatorSheets.isSelected()) {
			// The threshold is read only for variable pages with detection ticked. Parsing fails
			// on an empty field; otherwise the document limits the text to seven digits, so the
			// range check accepts 1 to 1000000: "1500" passes, while "0" and "2000000" show the
			// warning.
			boolean valid = false;
			try {
				sepSheetByteThreshold = Integer.parseInt(txtSeparatorBytes.getText());
				valid = sepSheetByteThreshold > 0 && sepSheetByteThreshold <= 1000000;
			} catch (NumberFormatException ex) {
				ex = null;
			}
			if (!valid) {
				String message = "The separator sheet byte threshold must be between 1 and 1 million bytes"; //$NON-NLS-1$
				JOptionPane.showMessageDialog(this, message, ResourceManager.getString("TXT_APPTITLE"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} else {
			// 0 means no separator detection applies, whether pages are fixed or the checkbox is
			// off.
			sepSheetByteThreshold = 0;
		}
		
		return true;
	}
	
	/**
	 * Sets the background of the components within a container to this dialog's
	 * background color.
	 *
	 * @param container The container whose components are to be set to this dialog's background
	 */
	private void setComponentsBackground(Container container)
	{
		// Recurses depth-first through every nested container. Text fields are not recoloured and
		// keep their own background.
		for (int i = container.getComponentCount() - 1; i >= 0; i--) {
			Component comp = container.getComponent(i);
			if (comp instanceof JPanel || comp instanceof AbstractButton || comp instanceof JLabel) {
				comp.setBackground(backgroundColor);
			}
			if (comp instanceof Container) {
				setComponentsBackground( (Container) comp);
			}
		}
	}
}
