/*
 * Imports a given list of files as pages without a capture device. The append dialog decides
 * whether the pages go into the current document, a new document or a new attachment, and whether
 * they form one document or one per page. FileImageCaptureThread walks the files in order and gets
 * pages from each file in one of three ways: it decodes native images, passes allowed non-images
 * through unchanged, or converts non-images to temporary images through ImageExport. For every
 * page it sends the listener scanStart, preCaptureImage, captureImage and postCaptureImage, then
 * scanEnd at the end, reusing one event object throughout. Decoded pages are saved to the file
 * name the listener supplies.
 */
package oracle.oddc.client.batchbuilder;

import ice.core.ImageCaptureEngine.ImageFormat;
import ice.core.ImageCaptureEvent;
import ice.core.ImageCaptureListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.dc.imageexport.DocInfo;
import oracle.dc.imageexport.ExportProperties;
import oracle.dc.imageexport.ImageExport;
import oracle.dc.imageexport.ImageExportException;
import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.ClientProfile.NonImageAction;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.imagehandler.ImageOutputSettings;
import oracle.oddc.client.imagehandler.JpegOutputSettings;
import oracle.oddc.client.imagehandler.TiffOutputSettings;
import oracle.oddc.client.util.FileUtils;

public class ImportFileListBuilder extends AbstractBatchBuilder {

	/**
	 * Kept upper-case because the file extension is upper-cased before it is compared.
	 */
	private final String[] NATIVE_FILE_EXTENSIONS = {"TIF", "JPG", "PNG", "GIF", "BMP"};

	private List<File> files;

	public ImportFileListBuilder(List<File> files, ClientProfile clientProfile) {
		this.files = files;
		this.clientProfile = clientProfile;
	}

	@Override
	protected String getOperation() {
		return "Importing";
	}

	@Override
	protected boolean initAppendToBatchSettings() {
		CaptureDocument document = this.getCurrentDocument();

		// When non-images are allowed and any file lacks a native extension, both appending and
		// importing into one document are disabled; e.g. for [a.tif, b.pdf] the check fails at
		// b.pdf. With any other non-image action the check stays true.
		boolean nonImageCheckOK = true;
		ClientProfile.NonImageAction nonImageAction = this.clientProfile.getNonImageAction();
		if (nonImageAction == ClientProfile.NonImageAction.ALLOW) {
			int fileCount = this.files.size();
			for (int i = 0; i < fileCount; i++) {
				if (!this.hasNativeImageExt(this.files.get(i).getName())) {
					nonImageCheckOK = false;
					break;
				}
			}
		}

		Component parentComponent = this.getGuiParent();
		Frame parentFrame = null;
		if (parentComponent instanceof Frame) {
			parentFrame = (Frame) parentComponent;
		}
		else {
			parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentComponent);
		}

		AddPagesDialog dlg = new AddPagesDialog(parentFrame, true, true);
		dlg.setImportMode(true);
		// The current document may be null here; appending is then unavailable and a new document
		// is preselected.
		dlg.setEnableAppendToCurrent(document != null && nonImageCheckOK);
		if (document != null) {
			dlg.setCurrentDocument(document.getTitle());
		}
		dlg.setCreateNewDocument(document == null || !CaptureStateManager.getClientSettings().isAppend());
		dlg.setAllowImportToSingleDocument(nonImageCheckOK);
		dlg.setImportSingleDocument(CaptureStateManager.getClientSettings().isImportCreateOneDoc() && nonImageCheckOK);
		dlg.setAttachmentsOperation(document != null && document instanceof CaptureAttachment);
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return false;
		}

		if (dlg.isCreateNewDocument() || dlg.isCreateNewAttachment()) {
			if (dlg.isCreateNewAttachment()) {
				if (document instanceof CaptureAttachment) {
					this.setAttachmentParent(((CaptureAttachment) document).getParentDocument());
				} else {
					this.setAttachmentParent(document);
				}
			}

			// Creating a document or an attachment clears the current document after the
			// attachment parent is recorded, using an attachment's parent document rather than the
			// attachment itself.
			this.setCurrentDocument(null);
			this.setPagesPerDoc(dlg.isImportSingleDocument() ? -1 : 1);
		} else {
			// Appending keeps the current document and ignores logical breaks.
			this.setPagesPerDoc(-1);
		}

		return true;
	}

	@Override
	protected boolean isIgnoreLogicalBreak() {
		return (this.getPagesPerDoc() == -1);
	}

	@Override
	protected void initializeCapture() throws BatchBuilderException {
		//No-op
	}

	@Override
	protected AbstractBatchBuilder.ImageCaptureThread createImageCaptureThread(CaptureDocumentPage pageReference,
			int nextItemId) {
		return new FileImageCaptureThread(pageReference, nextItemId);
	}


	/**
	 * Compares only the text after the last dot, ignoring case: "scan.tif" matches TIF,
	 * "scan.tiff" gives TIFF and does not match, and a name with no dot is never native.
	 */
	private boolean hasNativeImageExt(String filename) {
		int pos = filename.lastIndexOf('.');
		if (pos > -1) {
			String filenameExt = filename.substring(pos + 1).toUpperCase();
			for (String ext : this.NATIVE_FILE_EXTENSIONS) {
				if (filenameExt.equals(ext)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Replays the file list through the listener as if the pages were captured, reusing one event
	 * object for every page and file.
	 */
	protected class FileImageCaptureThread extends AbstractBatchBuilder.ImageCaptureThread {



		private FileImageCaptureThread(CaptureDocumentPage pageReference, int nextItemId) {
			super(pageReference, nextItemId);
		}

		@Override
		protected void process(ImageCaptureListener icl) {
			ImageCaptureEvent event = new ImageCaptureEvent(CaptureStateManager.getImageCaptureEngine());
			// Null when the profile color has no case in toIceImageFormat; each native file's
			// format is then chosen below from its first page.
			ImageFormat iceImageFormat = toIceImageFormat(ImportFileListBuilder.this.clientProfile.getDefaultColor());
			ImageFormat iceNonImageFormat;
			// Converted non-images become Group 4 TIFF only for "TIFF_BW" and color JPEG
			// otherwise; extractNonImageFile makes the same choice, so the format and the files
			// agree.
			if (ImportFileListBuilder.this.clientProfile.getNonImageFormat().equals("TIFF_BW")) {
				iceNonImageFormat = ImageFormat.tiffG4;
			} else {
				iceNonImageFormat = ImageFormat.jpegColor;
			}
			ImageFormat currentIceImageFormat = null;
			event.setImageFormat(iceImageFormat);
			ClientProfile.NonImageAction nonImageAction = ImportFileListBuilder.this.clientProfile.getNonImageAction();
			Integer nonImageDpi = ImportFileListBuilder.this.clientProfile.getNonImageDpi();
			// Falls back to 200 DPI when the profile sets none; native pages whose DPI the handler
			// can't read also use this value.
			Integer imageDpi = ImportFileListBuilder.this.clientProfile.isDefaultDpiSpecified() ?
					ImportFileListBuilder.this.clientProfile.getDefaultDpi() : 200;
			event.setXdpi(imageDpi);
			event.setYdpi(imageDpi);

			icl.scanStart(event);
			// A cancel at scanStart returns before scanEnd is sent.
			if (event.isCancel()) {
				return;
			}

			try {
				int imageCounter = 0;
				ImageHandler imageHandler;
				BufferedImage bi;
				boolean usingTempFiles;
				// Carried across files: it turns true after each file's last page, so the first
				// page of the next file is flagged as a logical break.
				boolean logicalBreak = false;

				for (File importFile : ImportFileListBuilder.this.files) {
					imageHandler = null;
					bi = null;
					List<File> imageFiles = null;
					usingTempFiles = false;
					int totalImagesInFile = 0;
					if (ImportFileListBuilder.this.hasNativeImageExt(importFile.getAbsolutePath())) {
						imageFiles = new ArrayList<File>(1);
						imageFiles.add(importFile);
						imageHandler = new ImageHandler();
						try {
							bi = imageHandler.openImage(importFile);
						} catch (IOException e) {
							// The finally below is not reached yet, so the file is closed here.
							imageHandler.closeImage();
							throw e;
						}
						totalImagesInFile = imageHandler.getNumPages();
						// With no profile format, the first page's color model decides for the
						// whole file: 1-bit gives tiffG4, 8-bit with one color component gives
						// jpegGray, anything else jpegColor.
						if (iceImageFormat == null) {
							if (bi != null) {
								currentIceImageFormat = ImageFormat.jpegColor;
								ColorModel cm = bi.getColorModel();
								if (cm != null) {
									int pixelSize = cm.getPixelSize();
									if (pixelSize == 1) {
										currentIceImageFormat = ImageFormat.tiffG4;
									} else if (pixelSize == 8 && cm.getNumColorComponents() == 1) {
										currentIceImageFormat = ImageFormat.jpegGray;
									}
								}
							}
						} else {
							currentIceImageFormat = iceImageFormat;
						}
					} else if (nonImageAction == NonImageAction.ALLOW) {
						usingTempFiles = false;
						imageFiles = new ArrayList<File>(1);
						imageFiles.add(importFile);
						totalImagesInFile = 1;
						if (importFile.getAbsolutePath().toUpperCase().endsWith(".PDF")) {
							currentIceImageFormat = ImageFormat.pdf;
						} else {
							currentIceImageFormat = null;
						}
					} else if (nonImageAction == NonImageAction.CONVERT) {
						// The converted pages are temporary files, which the finally block deletes
						// once this file is done.
						usingTempFiles = true;
						currentIceImageFormat = iceNonImageFormat;
						imageFiles = extractNonImageFile(importFile);
						totalImagesInFile = imageFiles.size();
					} else {
						// Throwing here leaves the file loop, so no later file is imported; the
						// outer catch reports the error.
						throw new IOException("Non-image files are not supported.");
					}

					try {
						int imageIndex = 0;
						File imageFile;
						event.setSourceFileName(importFile.getAbsolutePath());

						while (imageIndex < totalImagesInFile) {
							// Decoded pages come from bi and need no file; other pages take their
							// file by index.
							imageFile = bi == null ? imageFiles.get(imageIndex) : null;
							// The per-page fields are reset because the same event object carries
							// every page and file.
							event.setCancel(false);
							event.setImage(null);
							event.setImageFileName(null);
							event.setImageFormat(currentIceImageFormat);
							event.setLogicalBreak(false);
                	        // File-based pages use the non-image DPI; decoded pages use the
                	        // handler's DPI when both axes are known and otherwise fall back to
                	        // imageDpi.
                	        if (bi == null) {
                	        	event.setXdpi(nonImageDpi);
                	        	event.setYdpi(nonImageDpi);
                	        } else {
	                	        Long xDpi = imageHandler.getXDPI();
	            	        	Long yDpi = imageHandler.getYDPI();
	            	        	if (xDpi == null || yDpi == null) {
	            	        		event.setXdpi(imageDpi);
	            	        		event.setYdpi(imageDpi);
	            	        	} else {
		            	        	event.setXdpi(xDpi.intValue());
		            	        	event.setYdpi(yDpi.intValue());
	            	        	}
                	        }

                	        // The listener should supply the destination file name during
                	        // preCaptureImage, because file-based pages are copied to that name.
                	        icl.preCaptureImage(event);
                	        // Every break leaves only this file's page loop, so the outer loop
                	        // goes on to the next file.
                	        if (event.isCancel()) {
			            		break;
			            	}

                	        if (bi != null) {
                	        	event.setImage(bi);
                	        } else {
                	        	//use image file provided by event.
                	        	FileUtils.copyFile(imageFile, new File(event.getImageFileName()));
                	        }

		            		// Stops when the page was canceled or has neither an image nor a
		            		// destination name.
		            		if (event.isCancel() || (event.getImage() == null && event.getImageFileName() == null)) {
		            			break;
		            		}

			            	// The flag was cleared before preCaptureImage and is set to the
			            	// carried value only now, so only captureImage and later calls see the
			            	// break.
			            	event.setLogicalBreak(logicalBreak);
			            	icl.captureImage(event);
			            	if (bi != null) {
			            		// Decoded pages are written to the listener's file name after
			            		// captureImage, using the event's format and DPI.
			            		this.saveImage(event, bi);
			            	}
			            	imageCounter++;
			            	event.setImageCount(imageCounter);
			            	icl.postCaptureImage(event);
			            	// For a 3-page file, pages 0 and 1 load the next page and leave the
			            	// flag false; after page 2 the flag becomes true for the next file.
			            	if (imageIndex < totalImagesInFile - 1) {
			            		logicalBreak = false;
			            		if (bi != null) {
			            			bi = imageHandler.getPage(imageIndex + 1);
			            		}
			            	} else {
			            		logicalBreak = true;
			            	}

			            	if (event.isCancel()) {
			            		break;
			            	}

			            	imageIndex++;
						}
					} finally {
						// Runs on cancel and on error too, closing the handler and deleting
						// converted temporary files.
						if (imageHandler != null) {
							imageHandler.closeImage();
						}

						if (usingTempFiles) {
							this.deleteImageFiles(imageFiles);
						}
					}
				}
			} catch (Exception ex) {
				// The error dialog is shown on the Swing event thread, and invokeAndWait holds
				// this thread until that call returns; scanEnd is still sent afterward.
				try {
	            	SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							CaptureStateManager.getErrorManager().showMessage(
									ImportFileListBuilder.this.getGuiParent(),
									Level.WARNING,
									ResourceManager.getString("MSG_ERR_IMAGECAPTURE"),
									ex, true);
						}});
	            } catch (Exception ex2) {
	            	ex2.printStackTrace();
	            }
			}

			// Sent after normal completion, cancels and errors alike, but not after a cancel at
			// scanStart.
			icl.scanEnd(event);
		}

		/**
		 * Exports a non-image file to image files in the system temp directory using the profile's
		 * format, JPEG quality and DPI; the caller owns the returned files and deletes them. The
		 * opened document is always closed, and a failure to close is only printed.
		 */
		private List<File> extractNonImageFile(File file) throws ImageExportException {
			List<File> extractedFiles = new ArrayList<File>();
			ImageExport imageExport = CaptureStateManager.getImageExportInstance();
			DocInfo docInfo = null;
			try {
				docInfo = imageExport.openFile(file, false);
				String tmpDir = System.getProperty("java.io.tmpdir");
				ExportProperties exProps = new ExportProperties();
				exProps.setOutputPath(tmpDir);
				if (ImportFileListBuilder.this.clientProfile.getNonImageFormat().equals("TIFF_BW")) {
					exProps.setFormat("FI_TIFF");
					exProps.setTiffBitDepth(1);
				} else {
					exProps.setFormat("FI_JPEG");
					exProps.setJpegQuality(ImportFileListBuilder.this.clientProfile.getNonImageJpegQuality());
				}

				exProps.setStart(0);
				exProps.setEnd(0);
				exProps.setDpi(ImportFileListBuilder.this.clientProfile.getNonImageDpi());
				extractedFiles = imageExport.export(docInfo, exProps);
			} catch (ImageExportException e) {
				this.deleteImageFiles(extractedFiles);
				throw e;
			} finally {
				if (docInfo != null) {
					try {
						imageExport.closeFile(docInfo);
					} catch (ImageExportException e) {
						e.printStackTrace();
					}
				}
			}
			return extractedFiles;
		}

		private void deleteImageFiles(List<File> imageFiles) {
			for (File imageFile : imageFiles) {
				imageFile.delete();
			}
		}

		/**
		 * Maps the profile color to a capture format; a color type without a case returns null.
		 */
		private ImageFormat toIceImageFormat(ClientProfile.ColorType profileColorDepth) {
			ImageFormat iceImageFormat = null;
			switch (profileColorDepth) {
				case BlackAndWhite:
					iceImageFormat = ImageFormat.tiffG4;
					break;
				case Gray:
					iceImageFormat = ImageFormat.jpegGray;
					break;
				case Color:
					iceImageFormat = ImageFormat.jpegColor;
					break;
			}
			return iceImageFormat;
		}

		/**
		 * Maps capture formats to the handler's file type; pdf and any format without a case give
		 * null.
		 */
		private ImageHandler.ImageFormat toImageHandlerImageFormat(ImageFormat iceImageFormat) {
			ImageHandler.ImageFormat ihImageFormat = null;
			switch (iceImageFormat) {
				case jpegGray:
				case jpegColor:
					ihImageFormat = ImageHandler.ImageFormat.JPEG;
					break;
				case tiffG4:
				case tiffJpegGray:
				case tiffJpegColor:
					ihImageFormat = ImageHandler.ImageFormat.TIFF;
					break;
			}
			return ihImageFormat;
		}

		/**
		 * Builds output settings from the event's format: tiffG4 gives 1-bit, tiffJpegGray 8-bit
		 * gray and any other TIFF 24-bit; jpegGray gives 8-bit gray and any other JPEG 24-bit.
		 */
		private void saveImage(ImageCaptureEvent event, BufferedImage bufferedImage) throws IOException {
			ImageHandler imageHandler = null;
        	try {
        		imageHandler = new ImageHandler();
        		ImageOutputSettings outputSettings = null;
        		ImageHandler.ImageFormat imageFormat = this.toImageHandlerImageFormat(event.getImageFormat());
        		if (imageFormat == ImageHandler.ImageFormat.TIFF) {
        			TiffOutputSettings tiffSettings = new TiffOutputSettings();
        			tiffSettings.setXdpi(event.getXdpi());
        			tiffSettings.setYdpi(event.getYdpi());
        			switch (event.getImageFormat()) {
        				case tiffG4:
        					tiffSettings.setBitDepth(1);
        					break;
        				case tiffJpegGray:
        					tiffSettings.setBitDepth(8);
        					tiffSettings.setGrayScale(Boolean.TRUE);
        					break;
        				default:
        					tiffSettings.setBitDepth(24);
        					break;
        			}
        			outputSettings = tiffSettings;
        		} else if (imageFormat == ImageHandler.ImageFormat.JPEG) {
        			JpegOutputSettings jpegSettings = new JpegOutputSettings();
        			jpegSettings.setXdpi(event.getXdpi());
        			jpegSettings.setYdpi(event.getYdpi());
        			switch (event.getImageFormat()) {
        				case jpegGray:
        					jpegSettings.setBitDepth(8);
        					jpegSettings.setGrayScale(Boolean.TRUE);
        					break;
        				default:
        					jpegSettings.setBitDepth(24);
        					break;
        			}
        			outputSettings = jpegSettings;
        		}
        		imageHandler.saveImage(bufferedImage, event.getImageFileName(), imageFormat, outputSettings);
        	} finally {
        		imageHandler.closeImage();
        	}
		}
	}
}
