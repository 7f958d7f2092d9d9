/*
 * Shows a modal, indeterminate progress bar while a batch builder captures images, and closes
 * itself when capture ends. The constructor registers the dialog as a listener on the builder and
 * takes the operation label from it. setVisible shows that label, imageCaptureStarted puts it in
 * the title, and each imageCaptured callback changes the bar to the label plus the item number.
 * imageCaptureEnded marks the bar completed and disposes the dialog.
 */
package oracle.oddc.client.batchbuilder;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;

/**
 * A dialog showing the progress of scanning multiple items into a batch.
 */
public class ScanProgressDialog extends JDialog implements BatchBuilderListener {

	/**
	 * The serial version identifier.
	 */
	private static final long serialVersionUID = 1L;
	
	private transient AbstractBatchBuilder  builder;
	private String operation;

	/** The dialog's parent frame. */
	private Frame parent;
	
	/**
	 * The progess bar which shows the current item being processed.
	 */
	private JProgressBar pbItemCount = new JProgressBar();
	
	/**
	 * Constructor for the <code>ScanProgressDialog</code> class.  Adds this
	 * class to the list of <code>BatchBuilderListeners</code> associated with
	 * <code>builder</code>.
	 */
	public ScanProgressDialog(Frame parent, AbstractBatchBuilder builder) {
		// Modal, so a caller's setVisible(true) blocks until imageCaptureEnded disposes the
		// dialog.
		super(parent, true);
		this.parent = parent;
		this.builder  = builder;
		try { 
			jbInit();    
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		setOperation(builder.getOperation());
		builder.addBatchBuilderListener(this);
	}

	/** Initializes this dialog's Swing components.
	 * 
	 * @throws Exception If GUI initialization fails.
	 */
	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
		// Value 100 on the default 0 to 100 range makes the bar full once imageCaptureEnded turns
		// indeterminate mode off.
		pbItemCount.setValue(100);
		pbItemCount.setIndeterminate(true);
		pbItemCount.setMinimumSize(new Dimension(350,19));
		pbItemCount.setPreferredSize(new Dimension(350,19));
		// Placeholder; setVisible replaces it with the operation label.
		pbItemCount.setString("Scanning Image #1");
		pbItemCount.setStringPainted(true);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(pbItemCount, gridBagConstraints);
		pack();
	}

	@Override
	public void batchCreated() {
		// no-op
	}

	@Override
	public void documentCreatedLocally(CaptureDocument document) {
		// no-op
	}
	
	@Override
	public void documentPageCreatedLocally(CaptureDocumentPage documentPage) {
		// no-op
	}

	@Override
	public void imageCaptured(final int imageIndex) {
		// The update is queued on the event dispatch thread, so this callback may arrive from
		// another thread; imageIndex is final so the runnable can use it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pbItemCount.setString(operation + " Item #" + imageIndex);
			}
		}); 
	}

	@Override
	public void imageCaptureEnded(final int totalImages) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pbItemCount.setString(operation + " completed.");
				pbItemCount.setIndeterminate(false);
				// Disposing here ends the modal wait of whoever showed the dialog.
				dispose();
			}
		}); 
	}

	@Override
	public void imageCaptureStarted() {
		setTitle(operation);
	}
	
	/**
	 * Sets the message to be displayed as the dialog's prompt (used to
	 * differentiate between the Scan and Insert Image dialogs.
	 * 
	 * @param operation The operation description.
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			pbItemCount.setString(operation);
			setLocationRelativeTo(parent);
		}
		super.setVisible(visible);
	}
}
