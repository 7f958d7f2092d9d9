/*
 * Swing form for editing a capture batch, wiring transfer and page-append work to the user
 * interface. It registers one listener on downloads and one on uploads with the batch transfer
 * manager. The download listener covers the root pane with a progress glass pane while a batch
 * synchronizes, then refreshes thumbnails and restores the previous glass pane. The upload
 * listener unlocks finished batches, refreshes the batch node and toolbars, and can log out. Page
 * appends run on a worker thread that collects the documents and pages the builder creates, then
 * updates the views on the event thread.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.glasspane.BatchSyncGlassPane;
import oracle.oddc.client.batchbuilder.AbstractBatchBuilder;
import oracle.oddc.client.batchbuilder.BatchBuilderAdapter;
import oracle.oddc.client.batchbuilder.BatchBuilderException;
import oracle.oddc.client.batchbuilder.BatchBuilderListener;
import oracle.oddc.client.batchxfer.BatchTransferAdapter;
import oracle.oddc.client.batchxfer.BatchTransferListener;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.clientextension.DownloadItemEvent;
import oracle.oddc.clientextension.UploadItemEvent;

public class BatchEditForm extends CardPanel implements FieldListener,
		BatchInfoPanelListener, ActionListener,
		HelpConstants, VetoableChangeListener {
	private transient CaptureBatch batch;

	/**
	 * Built with the large thumbnail size, so the thumbnail checks below are made against large
	 * thumbnails.
	 */
	private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);

	private FieldEdit fieldEdit = new FieldEdit();

	private VetoableComboBox cboProfile = new VetoableComboBox();

	/**
	 * Starts true and is cleared once an append's builder thread has been joined without
	 * interruption.
	 */
	private boolean applyProfileDefaults = true;

	/**
	 * Read when an upload finishes, so a logout happens only after that batch is unlocked and its
	 * node updated.
	 */
	private boolean logoutOnRelease = false;

	/**
	 * Must run once the form is in a root pane, since the listeners capture that pane when this
	 * method is called.
	 */
	private void initBatchTransferListeners() {

		final JRootPane rootPane = SwingUtilities.getRootPane(this);

		BatchTransferListener downloadListener = new BatchTransferAdapter() {

			// Glass pane and visibility saved at transfer start so the end or error handler can
			// put them back.
			Component prevGlassPane = null;

			boolean prevGlassPaneVisible = false;

			BatchSyncGlassPane bsgp = new BatchSyncGlassPane();

			public void batchTransferBegin(CaptureBatch batch) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						prevGlassPane = rootPane.getGlassPane();
						prevGlassPaneVisible = prevGlassPane.isVisible();
						rootPane.setGlassPane(bsgp);

						// The sync pane is made visible only if not already, then busy state
						// begins, to be paired with endBusy on end or error.
						if (!rootPane.getGlassPane().isVisible()) {
							rootPane.getGlassPane().setVisible(true);
						}
						beginBusy();
					}
				});
			}

			public void batchTransferEnd(CaptureBatch batch) {
				final CaptureBatch thisBatch = batch;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Thumbnails refresh only if the batch is still loaded and still the
							// active batch, so a batch switched away during sync is left alone.
							if (thisBatch != null
									&& thisBatch.isLoaded()
									&& thisBatch == CaptureStateManager
											.getActiveBatch()) {
							 loadThumbnailsForDocuments();

							// Re-add pages that were synchronized or lack a large thumbnail
							for (Iterator<CaptureDocument> docIter = thisBatch
									.getDocuments().iterator(); docIter
									.hasNext();) {
								CaptureDocument doc = (CaptureDocument) docIter
										.next();
								for (Iterator<CaptureDocumentPage> pageIter = doc.getPages()
										.iterator(); pageIter.hasNext();) {
									CaptureDocumentPage page = (CaptureDocumentPage) pageIter
											.next();
									// A page is re-added if it was synchronized, meaning its key
									// is in the sync map, or if it has no thumbnail file for size
									// argument 1.
									if (thisBatch.getSyncMap()
											.containsKey(
													page
															.getImageFilenameKey())
											|| !thumbnailManager
													.thumbnailFileExists(
															page,
															1)) {
										thumbnailManager.addPage(page);
									}
								}
							}
						}
						} finally {
							// Runs even if thumbnail work throws, so the glass pane and busy state
							// are always restored.
							bsgp.setVisible( false );
							rootPane.setGlassPane( prevGlassPane ) ;
							prevGlassPane.setVisible( prevGlassPaneVisible );
							endBusy();
						}
					}
				});
			}

			public void batchTransferError(CaptureBatch batch, Throwable error) {
				error.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The restore runs only while the sync pane is showing, so an error that
						// follows a completed end does not restore twice.
						if (bsgp.isVisible()) {
							bsgp.setVisible(false);
							rootPane.setGlassPane(prevGlassPane);
							prevGlassPane.setVisible(prevGlassPaneVisible);
							endBusy();
						}
					}
				});
			}

			public void itemPostTransfer(CaptureBatch batch, CaptureItem item) {
				getFormManager().resetSessionTimeout();

				if (batch.getSyncMap() != null) {
					batch.getSyncMap().values();
					File cacheFile = new File(batch.getBatchPath(), item
							.getFilename());
					// Gives the local cache file the same modification time as the transferred
					// item.
					cacheFile.setLastModified(item.getLastModified());
				} else {
					System.out.println("Syncmap must not be null.");
				}

				if (CaptureStateManager.getClientExtension() != null) {
					DownloadItemEvent event = new DownloadItemEvent(item);
					CaptureStateManager.getClientExtension().PostDownloadItem(
							event);

				}

			}

			public void itemPreTransfer(CaptureBatch batch, CaptureItem item,
					int index, int total) {
				// Progress as a percentage: item 3 of 12 gives 25. If total is 0 the double
				// division gives NaN, which the int cast turns into 0.
				double currentProgress = ((double) index / (double) total) * 100;

				bsgp.setPercentage((int) currentProgress, ResourceManager
						.getFormattedString("MSG_SYNCHRONIZINGBATCH", batch
								.getBatchName()));

				if (CaptureStateManager.getClientExtension() != null) {
					DownloadItemEvent event = new DownloadItemEvent(item);
					CaptureStateManager.getClientExtension().PreDownloadItem(
							event);
				}

			}
		};
		CaptureStateManager.getBatchTransferManager().addDownloadListener(
				downloadListener);

		BatchTransferListener uploadListener = new BatchTransferAdapter() {
			public void batchQueued(CaptureBatch batch) {
				updateBatchNode(batch);
			}

			// The profile box is re-enabled only when no uploads remain queued; node and toolbar
			// updates are posted to the event thread.
			private void doPostTransferTasks(CaptureBatch batch) {
				if (CaptureStateManager.getBatchTransferManager()
						.isUploadQueueEmpty()) {
					if (cboProfile.isVisible()) {
						cboProfile.setEnabled(true);
					}
				}
				final CaptureBatch thisBatch = batch;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateBatchNode(thisBatch);
						updateToolbars();
					}
				});
			}

			public void batchTransferEnd(CaptureBatch batchTransferred) {

				try {
					// A failed unlock is only printed, and the post-transfer tasks and optional
					// logout still run.
					batchTransferred.unlock();
				} catch (CaptureException ce) {
					ce.printStackTrace();
				}

				doPostTransferTasks(batchTransferred);

				if (logoutOnRelease) {
					logout();
				}
			}

			public void batchTransferError(CaptureBatch batch, Throwable error) {
				error.printStackTrace();
				doPostTransferTasks(batch);
			}

			public void itemPreTransfer(final CaptureBatch batch,
					CaptureItem item, int index, int total) {
				// first create the event

				if (CaptureStateManager.getClientExtension() != null) {
					UploadItemEvent event = new UploadItemEvent(item);
					CaptureStateManager.getClientExtension().PreUploadItem(
							event);
				}

				updateBatchNode(batch);
			}

			public void itemPostTransfer(CaptureBatch batch, CaptureItem item) {
				getFormManager().resetSessionTimeout();

				if (CaptureStateManager.getClientExtension() != null) {
					UploadItemEvent event = new UploadItemEvent(item);
					CaptureStateManager.getClientExtension().PostUploadItem(
							event);
				}
			}
		};
		CaptureStateManager.getBatchTransferManager().addUploadListener(
				uploadListener);

	}

	private void appendPage(final AbstractBatchBuilder builder) {
		final int activeRow;
		// For profiles other than capture-only, the active field must pass validation first; if it
		// fails, focus returns to that row and no append starts.
		if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
			activeRow = fieldEdit.getActiveIndex();
			boolean canExitField = validateField(fieldEdit.getActiveField());
			if (!canExitField) {
				fieldEdit.setActiveField(activeRow);
				return;
			}
		} else {
			// -1 means no field row is reactivated after the append.
			activeRow = -1;
		}
		// Appending runs off the event thread so the UI can paint the glass pane and wait cursor;
		// UI updates go back through invokeAndWait.
		Thread rt = new Thread("Append pages") {

			public void run() {

				final Frame parentFrame = getParentFrame();

				builder.setGuiParent(BatchEditForm.this);
				final ArrayList<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
				final ArrayList<CaptureDocumentPage> newDocPages = new ArrayList<CaptureDocumentPage>();
				// Collects what the builder creates during this append so the views can be updated
				// with exactly these items.
				BatchBuilderListener bbListener = new BatchBuilderAdapter() {
					public void documentPageCreatedLocally(
							CaptureDocumentPage documentPage) {
						newDocPages.add(documentPage);
					}

					public void documentCreatedLocally(CaptureDocument document) {
						newDocuments.add(document);
					}
				};
				builder.addBatchBuilderListener(bbListener);

				Cursor previousCursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {

					beginBusy();

					builder.showGlassPane(true);
					try {
						Thread th = builder.appendToBatch(batch,
								getSelectedDocumentInstance());
						// A null thread means nothing was started, so no wait, defaults change or
						// scan-complete script. The script still runs if the join is interrupted.
						if(th != null) {
							try {
								th.join();
								applyProfileDefaults = false;
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							invokeBatchScanCompleteScript(builder);
						}
					} catch (final BatchBuilderException ex) {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									CaptureStateManager.getErrorManager()
											.showMessage(parentFrame,
													Level.WARNING, ex, true);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						// The listener is removed even on failure, so later appends do not add to
						// these lists.
						builder.removeBatchBuilderListener(bbListener);
					}

					// Runs after an error too, updating the views with whatever was collected
					// before the failure.
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								updateViewsFromAppend(newDocuments, newDocPages);
								if (activeRow > -1) {
									fieldEdit.setActiveField(activeRow);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					// Paired with showGlassPane(true), the cursor change and beginBusy above, so
					// the form never stays locked after any outcome.
					builder.showGlassPane(false);
					setCursor(previousCursor);
					endBusy();
				}

			}
		};
		rt.start();
	}

	/**
	 * Builds a top-aligned " | " label in plain 16-point type, taken from the label's default font
	 * name.
	 */
	JLabel createSeparator() {
		JLabel label = new JLabel(" | ");
		label.setForeground(new Color(0xd6dfe6));
		Font f = label.getFont();
		Font largeFont = new Font(f.getName(), Font.PLAIN, 16);
		label.setFont(largeFont);
		label.setVerticalAlignment(JLabel.TOP);
		return label;
	}
}
