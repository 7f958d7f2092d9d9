/*
 * Imports files from disk into an image capture session through the ImageCaptureDriver callbacks.
 * beginCapture shows a multi-select file chooser and stores the chosen files on the event. Each
 * captureImage call then yields one page: it decodes a natively supported image into a
 * BufferedImage, copies a non-image file as is, or exports it page by page through ImageExport.
 * postCaptureImage advances the page and file counters and closes the shared decoder stream after
 * a file's last page, so captureImage and postCaptureImage must alternate. Vendor settings govern
 * non-image handling, while folder, filter, rotation and the delete choice persist as Properties
 * bytes.
 */
package oracle.importdriver;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import ice.core.ICEDefaultSettings;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEvent;
import ice.core.ImageCaptureSource;
import ice.core.ImageCaptureSourceCapability;
import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.accessibility.AccessibleContext;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import oracle.dc.imageexport.DocInfo;
import oracle.dc.imageexport.ExportProperties;
import oracle.dc.imageexport.ImageExport;

/**
 * This implementation of ImageCaptureDriver supports importing image files of various formats, and
 * optionally other files, either as they are or converted to images.
 *
 */
public final class ImportDriver implements ImageCaptureDriver {
	/** Driver information */
	private static final String DRIVER_ID = "CAPTURE_IMPORT_DRIVER";
	private static final String DRIVER_VERSION = "1.0";
	private static final String DRIVER_DESC = "Image Import Driver";

	/** Default Capture Source information */
	private static final String SOURCE_DESC = "File Import Source";
	private static final String SOURCE_ID = "Import Source";

	/**
	 * Property keys written by getSourceSettings and read back by initSourceSettings; renaming one
	 * makes previously stored values fall back to their defaults.
	 */
	private static final String PROPERTY_DELETE_IMAGES = "DeleteImages";
	private static final String PROPERTY_FILETYPE = "FileType";
	private static final String PROPERTY_INPUTFOLDER = "InputFolder";
	private static final String PROPERTY_ROTATION = "Rotation";

	/**
	 * Extensions that captureImage decodes itself, compared upper-cased by hasNativeImageExt; any
	 * other file counts as a non-image and is handled according to nonImageAction.
	 */
	private static final String[] NATIVE_FILE_EXTENSIONS = {"TIF", "TIFF", "JPG", "JPEG", "PNG", "GIF", "BMP"};

	/** Vendor settings */
	public static final String VENDER_PROP_NONIMAGE_ACTION = "NONIMAGE_ACTION";
	/**
	 * NONIMAGE_ACTION values: 0 makes captureImage reject non-image files, 1 copies them
	 * unchanged, 2 converts them through ImageExport; setVendorSetting accepts only the range 0 to
	 * 2.
	 */
	public static final Integer VENDER_PROPVALUE_NONIMAGE_ACTION_DISALLOW = 0;
	public static final Integer VENDER_PROPVALUE_NONIMAGE_ACTION_ALLOW = 1;
	public static final Integer VENDER_PROPVALUE_NONIMAGE_ACTION_CONVERT = 2;
	public static final String VENDER_PROP_NONIMAGE_FORMAT = "NONIMAGE_FORMAT";
	public static final String VENDER_PROP_NONIMAGE_JPEGQUALITY = "NONIMAGE_JPEGQUALITY";
	public static final String VENDOR_PROP_NONIMAGE_TIFF_BITDEPTH = "NONIMAGE_TIFF_BITDEPTH";
	public static final String VENDER_PROP_NONIMAGE_DPI = "NONIMAGE_DPI";
	/**
	 * External format names accepted by setVendorSetting; they are stored in nonImageFormat as the
	 * internal codes FI_TIFF and FI_JPEG.
	 */
	public static final String VENDER_PROPVALUE_NONIMAGE_FORMAT_TIFF_BW = "TIFF_BW";
	public static final String VENDER_PROPVALUE_NONIMAGE_FORMAT_JPEG = "JPEG";
	/** The maximum number of non-image files the user can select to import in one dialog event; -1 means no limit */
	public static final String VENDER_PROP_MAX_NONIMAGES_ALLOWED = "MAX_NONIMAGES_ALLOWED";

	/** Help context ID for the import file selection dialog */
	public static final String HELPID_IMPORT_DIALOG = "IMPORT_DIALOG";

	private ImageCaptureSource activeSource;

	/**
	 * User choices restored by initSourceSettings, edited in the chooser or the settings dialog,
	 * and saved by getSourceSettings.
	 */
	private Boolean deleteSourceFiles = false;
	private String fileType = "";
	private ExtensionFileFilter[] fileFilters;
	private ImageIcon icon;
	/**
	 * Index into the event's source file list of the file being imported; reset in beginCapture,
	 * advanced by postCaptureImage once a file is finished, or by captureImage when it skips an
	 * oversized file.
	 */
	private Integer importedFilesCount;
	private String inputFolder = "";

	/**
	 * True if the current image is one of the natively supported image types. Used by saveImageFile to
	 * decide whether the image file should be saved.
	 */
	private boolean nativeImage;
	/**
	 * Non-image options, changed only through setVendorSetting; by default files are disallowed,
	 * and conversion goes to JPEG at quality 85 and 200 dpi, while the bit depth is used only for
	 * FI_TIFF.
	 */
	private int nonImageAction = VENDER_PROPVALUE_NONIMAGE_ACTION_DISALLOW;
	private String nonImageFormat = "FI_JPEG";
	private Integer nonImageJpegQuality = 85;
	private Integer nonImageTiffBitDepth = 1;
	private Integer nonImageDpi = 200;

	private Integer rotation = 0;
	/**
	 * Holds the single import source created by initImportSource, keyed by its source id.
	 */
	private Map<String, ImageCaptureSource> sources;
	/**
	 * Page count of the current file and the zero-based page being captured; postCaptureImage
	 * finishes the file once the index reaches the count. Example: a 3-page TIFF is captured with
	 * indexes 0, 1 and 2, then both reset.
	 */
	private int totalImagesInItem;
	private int imageInItemCount;
	/**
	 * Handed to the event at the start of the next captureImage; true after a file's last page, so
	 * the first page of each later file carries a break, and false between pages of one file.
	 */
	private boolean logicalBreak;
	/**
	 * Open stream and decoder of the current native image, kept across captureImage calls so every
	 * page of a multi-page file reuses one decoder; closeStreamFile clears both.
	 */
	private FileSeekableStream stream;
	private ImageDecoder decoder;
	private ImageExport imageexport;
	/**
	 * Page files exported from the current non-image file in convert mode, indexed by
	 * imageInItemCount; null means the file has not been exported yet.
	 */
	private List<File> exportFileList;
	/**
	 * Cap on captured images set through the transferCount capability; zero or less means no cap,
	 * and initSourceSettings resets it to -1.
	 */
	private int maxImages;
	/**
	 * Checked by the chooser's approveSelection in allow mode; only values of 0 or more enable the
	 * check, and any Integer is stored.
	 */
	private int maxNonImagesAllowed = -1;
	private String decoderName;

	private ResourceBundle resources;

	/**
	 * Builds the single import source and the two file filters and loads the strings. imageexport
	 * may be null; convert mode then fails per file inside captureImage.
	 */
	public ImportDriver(ImageExport imageexport) {
		this.imageexport = imageexport;

		// Strings are loaded for Locale.ENGLISH whatever the default locale is.
		resources = ResourceBundle.getBundle("oracle.importdriver.ImportDriverStrings", Locale.ENGLISH);

		sources = new HashMap<String, ImageCaptureSource>();
		initImportSource();

		fileFilters = new ExtensionFileFilter[] {
			new ExtensionFileFilter("*", resources.getString("TXT_ALL_FILES_FILTER")),
			new ExtensionFileFilter("TIF", "TIFF")
		};

		// UIManager defaults are global, so these labels apply to every JFileChooser the
		// application creates afterwards, not only to the import dialog.
		UIManager.put("FileChooser.lookInLabelText", resources.getString("LOOK_IN"));
		UIManager.put("FileChooser.cancelButtonText", resources.getString("CANCEL"));
		UIManager.put("FileChooser.cancelButtonToolTipText", resources.getString("CANCEL_TOOL_TIP"));
		UIManager.put("FileChooser.openButtonText", resources.getString("OPEN"));
		UIManager.put("FileChooser.openButtonToolTipText", resources.getString("OPEN_TOOL_TIP"));
		UIManager.put("FileChooser.filesOfTypeLabelText", resources.getString("FILES_OF_TYPE"));
		UIManager.put("FileChooser.fileNameLabelText", resources.getString("FILE_NAME"));
		UIManager.put("FileChooser.folderNameLabelText", resources.getString("FOLDER_NAME"));
		UIManager.put("FileChooser.listViewButtonToolTipText", resources.getString("LIST"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", resources.getString("DETAILS"));
		UIManager.put("FileChooser.fileNameHeaderText", resources.getString("NAME"));
		UIManager.put("FileChooser.fileSizeHeaderText", resources.getString("SIZE"));
		UIManager.put("FileChooser.fileTypeHeaderText", resources.getString("TYPE"));
		UIManager.put("FileChooser.fileDateHeaderText", resources.getString("DATE"));
		UIManager.put("FileChooser.upFolderToolTipText", resources.getString("UP_ONE_LEVEL"));
		UIManager.put("FileChooser.homeFolderToolTipText", resources.getString("DESKTOP"));
		UIManager.put("FileChooser.newFolderToolTipText", resources.getString("CREATE_NEW_FOLDER"));
		UIManager.put("FileChooser.viewMenuLabelText", resources.getString("VIEW"));
		UIManager.put("FileChooser.refreshActionLabelText", resources.getString("REFRESH"));
		UIManager.put("FileChooser.listViewActionLabelText", resources.getString("LIST"));
		UIManager.put("FileChooser.detailsViewActionLabelText", resources.getString("DETAILS"));
		UIManager.put("FileChooser.newFolderActionLabelText", resources.getString("NEW_FOLDER"));
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public Map<String, ImageCaptureSource> getCaptureSources() {
		return sources;
	}

	@Override
	public String getDriverName() {
		return DRIVER_DESC;
	}

	public String getDriverID() {
		return DRIVER_ID;
	}

	public String getDriverVersion() {
		return DRIVER_VERSION;
	}

	/**
	 * Resets all per-session counters and lets the user pick files; an empty source file list on
	 * return means nothing will be captured. Files over the source's length limit trigger a
	 * warning dialog before capture starts.
	 */
	public void beginCapture(final ImageCaptureEvent event) throws ImageCaptureDriverException {
		importedFilesCount = 0;
		imageInItemCount = 0;
		totalImagesInItem = 0;
		logicalBreak = false;
		exportFileList = null;

		try {
			// invokeAndWait builds and runs the chooser on the event dispatch thread and blocks the
			// capture thread until it closes; approved choices are written back into the fields
			// that getSourceSettings persists, and a cancel stores an empty list.
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run() {
					FileImportPanel importPanel = new FileImportPanel();
					// The panel starts from the saved rotation and delete choice, so the dialog
					// shows the last used values.
					importPanel.setRotation(rotation);
					importPanel.setDeleteSources(deleteSourceFiles);

					// The dialog is built by createFileChooser so it embeds importPanel; the
					// accept-all filter is disabled because the own "*" filter covers all files.
					JFileChooser chooser = createFileChooser(importPanel, event.getSource());
					chooser.setCurrentDirectory(new File(inputFolder));
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setMultiSelectionEnabled(true);
					chooser.setAcceptAllFileFilterUsed(false);

					// Preselects the filter whose extension string equals the saved fileType; with
					// no match the chooser's own selection stands.
					ExtensionFileFilter defaultFilter = null;
					for (int i = 0; i < fileFilters.length; i++) {
						chooser.addChoosableFileFilter(fileFilters[i]);
						if (fileFilters[i].getExtensions().equals(fileType)) {
							defaultFilter = fileFilters[i];
						}
					}
					if (defaultFilter != null) {
						chooser.setFileFilter(defaultFilter);
					}

					if (chooser.showOpenDialog(event.getParentWindow()) == JFileChooser.APPROVE_OPTION) {
						event.setSourceFiles(Arrays.asList(chooser.getSelectedFiles()));
						File fileCurrentDir = chooser.getCurrentDirectory();
						inputFolder = fileCurrentDir.getAbsolutePath();
						FileFilter fileFilter = chooser.getFileFilter();
						if (fileFilter instanceof ExtensionFileFilter) {
							ExtensionFileFilter filter = (ExtensionFileFilter) fileFilter;
							// Only ExtensionFileFilter choices are remembered, as the text
							// compared when preselecting a filter next time.
							fileType = filter.getExtensions();
						}

						rotation = importPanel.getRotation();
						deleteSourceFiles = importPanel.isDeleteSources();
					} else {
						event.setSourceFiles(new ArrayList());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A cancelled or empty selection returns before the size check.
		if (event.getSourceFiles().isEmpty()) {
			return;
		}

		// Counts files longer than the source's limit; a limit of zero or less turns the check
		// off.
		if (event.getSource().getMaxSourceFileLength() > 0) {
			int largerFileCount = 0;
			for (File importFile : event.getSourceFiles()) {
				if (importFile.length() > event.getSource().getMaxSourceFileLength()) {
					largerFileCount++;
				}
			}

			if (largerFileCount > 0) {
				Object[] buttons = new Object[] { resources.getString("BTN_CANCEL"), resources.getString("BTN_SKIP_INVALID") };
				// Apostrophes are doubled because MessageFormat treats a single quote as the start
				// of literal text, which would hide any placeholder after it.
				String message = resources.getString("TXT_IMPORT_WARNING_MSG").replaceAll("'", "''");
				message = MessageFormat.format(message, largerFileCount);
				int selection = JOptionPane.showOptionDialog(event.getParentWindow(),
															 message,
															 resources.getString("TXT_IMPORT_WARNING_TITLE"),
															 JOptionPane.DEFAULT_OPTION,
															 JOptionPane.QUESTION_MESSAGE,
															 null,
															 buttons,
															 buttons[0]);
				// Button 0 is Cancel and clears the list. Skip, or closing the dialog (which
				// returns -1), keeps every file, and captureImage later skips the oversized ones
				// one at a time.
				if (selection == 0) {
					event.setSourceFiles(new ArrayList<File>());
				}
			}
		}
	}

	/**
	 * Returns a chooser subclass that shows FileImportDialog with the given panel and a help
	 * button, and vets the selection before accepting it.
	 */
	private JFileChooser createFileChooser(final FileImportPanel importPanel, final ImageCaptureEngine engine) {
		return new JFileChooser() {
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				// Sets the accessible description to the UI's dialog title, while the visible
				// title comes from the resource bundle.
				String title = getUI().getDialogTitle(this);
				putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, title);
				FileImportDialog dialog = new FileImportDialog((Frame)parent,
															   ImportDriver.this.resources.getString("TXT_FILE_IMPORT_DIALOG_TITLE"),
															   true,
															   this,
															   importPanel);
				dialog.setComponentOrientation(getComponentOrientation());

				if (JDialog.isDefaultLookAndFeelDecorated()) {
				    boolean supportsWindowDecorations =
				      UIManager.getLookAndFeel().getSupportsWindowDecorations();
				    if (supportsWindowDecorations) {
				        dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
				    }
				}

				dialog.pack();
				dialog.setLocationRelativeTo(parent);
				// The help button asks the engine for the IMPORT_DIALOG help topic.
				dialog.addHelpButtonActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						engine.fireHelpRequest(HELPID_IMPORT_DIALOG);
					}
				} );
				return dialog;
			}

			// Returning without calling super keeps the dialog open, so a rejected selection can
			// be corrected in place.
			@Override
			public void approveSelection() {
				File[] importFiles = getSelectedFiles();
				int fileCount = importFiles.length;

				if (fileCount < 1) {
					return;
				}

				// check if there are more non-image files then allowed so we can
				// stop the user right there
				if ((nonImageAction == VENDER_PROPVALUE_NONIMAGE_ACTION_ALLOW) &&
					(maxNonImagesAllowed > -1)) {
					// Rejects as soon as the running counts show a mix of native images and
					// non-images, or more non-images than allowed. Example: with a limit of 1,
					// a.pdf then b.doc fails at the second file (2 > 1), and a.tif then b.pdf
					// fails as a mix.
					int nonImageCount = 0;
					boolean hasNativeImages = false;
					for (int i = 0; i < fileCount; i++) {
						if (hasNativeImageExt(importFiles[i].getName())) {
							hasNativeImages = true;
						} else {
							nonImageCount++;
						}

						if ((nonImageCount > 0 && hasNativeImages) ||
							(nonImageCount > maxNonImagesAllowed)) {
							JOptionPane.showMessageDialog(this,
									resources.getString("TXT_NONIMAGE_SELECTION"),
									resources.getString("TXT_NONIMAGE_SELECTION_TITLE"),
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}

				super.approveSelection();
			}
		};
	}

	/**
	 * Nothing is prepared before a page; all work happens in captureImage.
	 */
	public void preCaptureImage(ImageCaptureEvent event) throws ImageCaptureDriverException {
		// no-op
	}

	/**
	 * Produces at most one page per call: the next page of the current file, or the first page of
	 * the next file. The event's image file name is set to null when no file remains or the image
	 * cap is reached.
	 */
	public void captureImage(ImageCaptureEvent event) throws ImageCaptureDriverException {
		List<File> sourceFiles = event.getSourceFiles();

		// Example: with maxImages 5 and five images already counted, event.getImageCount() < 5
		// fails and no further file is read, even if some remain.
		if (importedFilesCount < sourceFiles.size() &&
				(maxImages <= 0 ||
				 event.getImageCount() < maxImages)) {
			File imageFile = sourceFiles.get(importedFilesCount);

			// An oversized file is skipped by advancing the index here and returning without an
			// image; its name is still set on the event.
			if (event.getSource().getMaxSourceFileLength() > 0 &&
					imageFile.length() > event.getSource().getMaxSourceFileLength()) {
				// Skipping this file because it is too big
				importedFilesCount++;
				event.setImageFileName(imageFile.toString());
				return;
			}
			// Applies the break that was decided when the previous file finished.
			event.setLogicalBreak(logicalBreak);
			String filename = imageFile.toString();
			event.setSourceFileName(filename);

			// Reset on every page so that saveImageFile reflects only this page's path.
			nativeImage = false;
			if (hasNativeImageExt(imageFile.getName())) {
				nativeImage = true;
				try {
					// A null stream marks the first page of a new file: the first decoder reported
					// for it is kept, with its page count, until postCaptureImage closes it after
					// the last page.
					if (stream == null) {
						stream = new FileSeekableStream(filename);

						String[] decoderNames = ImageCodec.getDecoderNames(stream);
						if (decoderNames.length == 0) {
							throw new Exception("No decoder available.");
						}
						decoderName = decoderNames[0];
						decoder = ImageCodec.createImageDecoder(decoderName,
																stream,
																null);
						totalImagesInItem = decoder.getNumPages();
					}

					// DPI is read from this page's own TIFF directory; a ResolutionUnit of 3 means
					// centimetres, so values are scaled by 2.54. Example: XResolution 118/1 with
					// unit 3 gives (int)(2.54 * 118) = 299 dpi, while 300/1 with any other unit
					// stays 300.
					if (decoderName.equalsIgnoreCase("tiff")) {
						TIFFDirectory td = new TIFFDirectory(stream, imageInItemCount);
						double resolutionFactor = 1.0D;
						// TIFF tag 296: ResolutionUnit
						TIFFField resolutionUnitField = td.getField(296);
						if (resolutionUnitField != null) {
							int resolutionUnit = resolutionUnitField.getAsInt(0);
							if (resolutionUnit == 3) {
								resolutionFactor = 2.54D;
							}
						}
						// TIFF tag 282: XResolution
						TIFFField xresField = td.getField(282);
						if (xresField != null) {
							long[] xres = xresField.getAsRational(0);
							event.setXdpi((int) (resolutionFactor * xres[0] / xres[1]));
						}
						// TIFF tag 283: YResolution
						TIFFField yresField = td.getField(283);
						if (yresField != null) {
							long[] yres = yresField.getAsRational(0);
							event.setYdpi((int) (resolutionFactor * yres[0] / yres[1]));
						}
					} else if (decoderName.equalsIgnoreCase("jpeg")) {
						// The JPEG and PNG readers parse header bytes from the shared stream and
						// rewind it so the decoder still sees the whole file; GIF and BMP get no
						// dpi from this code.
						setEventDpiFromJpeg(event);
					} else if (decoderName.equalsIgnoreCase("png")) {
						setEventDpiFromPng(event);
					}

					// Decodes the page selected by imageInItemCount; the result is handed over as
					// a BufferedImage, so saveImageFile returns false for it.
					RenderedImage ri = decoder.decodeAsRenderedImage(imageInItemCount);

					PlanarImage image = PlanarImage.wrapRenderedImage(ri);
					// Only positive rotations are applied; rotateImage converts the degrees to
					// radians.
					if (rotation > 0) {
						image = rotateImage(image);
					}
					event.setImage(image.getAsBufferedImage());
				} catch (Throwable e) {
					// Any failure, including Errors thrown by the codec, becomes a driver
					// exception that names the file.
					throw new ImageCaptureDriverException("Error loading image file {" + filename + "}.", e);
				}
			} else if (nonImageAction == VENDER_PROPVALUE_NONIMAGE_ACTION_ALLOW) {
				// Allow mode copies the file byte for byte to the event's image file name; only a
				// .pdf suffix gets a format, all others get null. A page count of 1 makes
				// postCaptureImage finish the file after this page, and logicalBreak starts the
				// next file as a new item.
				copyNativeFile(imageFile, event.getImageFileName());

				if (filename.toUpperCase().endsWith(".PDF")) {
					event.setImageFormat(ImageCaptureEngine.ImageFormat.pdf);
				} else {
					event.setImageFormat(null);
				}
				logicalBreak = true;
				totalImagesInItem = 1;
			} else if (nonImageAction == VENDER_PROPVALUE_NONIMAGE_ACTION_CONVERT) {
				// Convert mode exports the whole file once, on its first page; later pages reuse
				// exportFileList.
				if (exportFileList == null) {
					if (imageexport == null) {
						throw new ImageCaptureDriverException("No image export service was found to convert the file {" + filename + "}.");
					}

					DocInfo docinfo = null;
					try {
						docinfo = imageexport.openFile(new File(filename), false);

						if (docinfo == null) {
							throw new ImageCaptureDriverException("Unable to open the file {" + filename + "} for conversion.");
						}
					} catch (Exception e) {
						throw new ImageCaptureDriverException("Unable to open the file {" + filename + "} for conversion.", e);
					}

					try {
						// The temporary file only supplies the output path handed to ImageExport;
						// the page files it returns are what the driver reads.
						File tempFile = File.createTempFile("oddc", ".imp");
						filename = tempFile.getCanonicalPath();
					} catch (IOException e) {
						closeExportDocument(docinfo);
						throw new ImageCaptureDriverException("Could not create temporary image file for importing.", e);
					}

					try {
						ExportProperties exProps = new ExportProperties();

						exProps.setOutputPath(filename);
						exProps.setFormat(nonImageFormat);
						if (nonImageFormat.equals("FI_JPEG")) {
							exProps.setJpegQuality(nonImageJpegQuality);
						} else if (nonImageFormat.equals("FI_TIFF")) {
							exProps.setTiffBitDepth(nonImageTiffBitDepth);
						}
						// Start and end of 0 are passed along with the configured dpi; the number
						// of files returned, not these values, sets totalImagesInItem.
						exProps.setStart(0);
						exProps.setEnd(0);
						exProps.setDpi(nonImageDpi);
						exportFileList = imageexport.export(docinfo, exProps);

						totalImagesInItem = exportFileList.size();
						imageexport.closeFile(docinfo);
					} catch (Exception e) {
						closeExportDocument(docinfo);
						throw new ImageCaptureDriverException("Error exporting page to file {" + filename + "}.", e);
					} finally {
						File tempFile = new File(filename);
						if (exportFileList == null || !exportFileList.contains(tempFile)) {
							tempFile.delete();
						}
					}
				}
				// Selects the exported file for the current page.
				filename = exportFileList.get(imageInItemCount).getAbsolutePath();

				// With rotation, the exported page is decoded, rotated and set as an image, so
				// nativeImage becomes true and saveImageFile skips writing; the stream is closed
				// in finally because each page opens its own.
				if (rotation > 0) {
					try {
						stream = new FileSeekableStream(filename);
						String[] decoderNames = ImageCodec.getDecoderNames(stream);
						if (decoderNames.length == 0) {
							throw new Exception("No decoder available.");
						}
						decoder = ImageCodec.createImageDecoder(decoderNames[0], stream, null);

						RenderedImage ri = decoder.decodeAsRenderedImage();

						PlanarImage image = PlanarImage.wrapRenderedImage(ri);
						image = rotateImage(image);
						event.setImage(image.getAsBufferedImage());
						event.setImageFormat(null);
						nativeImage = true;
					} catch (Throwable t) {
						throw new ImageCaptureDriverException("Error loading image file {" + filename + "}.", t);
					} finally {
						closeStreamFile();
					}
				} else {
					// Without rotation, the exported page file is copied to the event's target and
					// its format follows nonImageFormat: FI_JPEG gives jpegColor, FI_TIFF gives
					// tiffG4.
					copyNativeFile(new File(filename), event.getImageFileName());
					if (nonImageFormat.equals("FI_JPEG")) {
						event.setImageFormat(ImageCaptureEngine.ImageFormat.jpegColor);
					} else if (nonImageFormat.equals("FI_TIFF")) {
						event.setImageFormat(ImageCaptureEngine.ImageFormat.tiffG4);
					}
				}
			} else {
				// Disallow mode: a non-image file makes this call fail with an exception.
				throw new ImageCaptureDriverException("Non-image files are not supported.");
			}
		} else {
			// No more files to import; this is hit often, so keep it quiet.
			event.setImageFileName(null);
		}
	}

	/**
	 * Walks JPEG marker segments from the start-of-image marker to the APP0 segment, reads its
	 * density fields and sets them as dpi. Unexpected bytes return without setting dpi, a read
	 * exception sets 72 dpi, and the stream is rewound to 0 in every case.
	 */
	private void setEventDpiFromJpeg(ImageCaptureEvent event) throws IOException {
		try {
			short sig = stream.readShort();
			// 0xFFD8 is the JPEG start-of-image marker; any other start leaves dpi unset.
			if (sig == (short)0xffd8) {
				byte marker;
				int sectionSize;
				do {
					marker = stream.readByte();
					if (marker != (byte)0xff) {
						return;
					}
					marker = stream.readByte();
					// The segment length counts its own two bytes, so the loop skips sectionSize -
					// 2 bytes to reach the next marker and stops if fewer bytes could be skipped.
					sectionSize = stream.readShort();
					// 0xE0 is the APP0 marker; 14 bytes is the minimum for the length, the seven
					// bytes read next, the unit byte and both densities.
					if (marker == (byte)0xe0) {
						if (sectionSize < 14) {
							return;
						}
						byte[] buffer = new byte[7];
						if (stream.read(buffer, 0, 7) < 7) {
							return;
						}
						// Only the first five of the seven bytes are compared; the last two are
						// read but not checked.
						if (buffer[0] != 0x4a || buffer[1] != 0x46 || buffer[2] != 0x49 || buffer[3] != 0x46 ||
							buffer[4] != 0x00) {
							return;
						}
						byte units = stream.readByte();
						int xres = stream.readShort();
						int yres = stream.readShort();
						// Unit 2 means dots per centimetre, so values are scaled to inches.
						// Example: 118 per cm becomes (int)(118 * 2.54F) = 299; other units are
						// passed through unchanged.
						if (units == 0x02) {
							xres = (int) (xres * 2.54F);
							yres = (int) (yres * 2.54F);
						}
						event.setXdpi(xres);
						event.setYdpi(yres);
						return;
					}
				} while (stream.skip(sectionSize - 2) >= sectionSize - 2);
			}
		} catch (Exception e) {
			// Default to 72dpi, but don't throw.
			event.setXdpi(72);
			event.setYdpi(72);
			System.out.println("WARNING: Problem while reading dpi value from the input image. Using defaults as 72. See the error below for more details.");
			e.printStackTrace(System.out);
		} finally {
			// Rewinds even after a successful read, because the decoder was created on this stream
			// before the header was parsed.
			stream.seek(0L);
		}
	}

	/**
	 * Checks the 8-byte PNG signature, then walks chunks (length, type, data, CRC) until PHYS_SIG
	 * or IEND_SIG, setting dpi only when the unit is metres. A short signature or type read
	 * returns without dpi; other read exceptions propagate to captureImage, which wraps them.
	 */
	private void setEventDpiFromPng(ImageCaptureEvent event) throws IOException {
		final byte[] PNG_SIG = new byte[] {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
		final byte[] PHYS_SIG = new byte[] {0x70, 0x48, 0x59, 0x73};
		final byte[] IEND_SIG = new byte[] {0x49, 0x45, 0x4E, 0x44};

		byte[] buffer = new byte[8];
		if (stream.read(buffer) < 8) {
			return;
		}
		if (!Arrays.equals(buffer, PNG_SIG)) {
			return;
		}

		byte[] chunkType = new byte[4];
		int dataSize;
		while (true) {
			dataSize = stream.readInt();
			if (stream.read(chunkType) < 4) {
				return;
			}
			if (Arrays.equals(chunkType, PHYS_SIG)) {
				int xres = stream.readInt();
				int yres = stream.readInt();
				byte units = stream.readByte();
				if (units == 0x01) {
					// Pixels per metre times 0.0254 gives dots per inch. Example: 7874 becomes
					// round(199.9996) = 200; other units leave dpi unset.
					xres = Math.round(xres * 0.0254F);
					yres = Math.round(yres * 0.0254F);
					event.setXdpi(xres);
					event.setYdpi(yres);
				}
				break;
			} else if (Arrays.equals(chunkType, IEND_SIG)) {
				break;
			}
			// Skips the chunk data plus its 4-byte CRC to land on the next chunk's length field.
			stream.skip(dataSize + 4);
		}
		stream.seek(0L);
	}

	/**
	 * Matches the text after the last dot, upper-cased, so "scan.Tif" matches TIF; names without a
	 * dot or ending in a dot never match, and "a.tif.pdf" is judged by PDF.
	 */
	private boolean hasNativeImageExt(String filename) {
		int pos = filename.lastIndexOf('.');
		if (pos > -1) {
			String filenameExt = filename.substring(pos+1).toUpperCase();
			for (String ext : NATIVE_FILE_EXTENSIONS) {
				if (filenameExt.equals(ext)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Copies in 8 KB blocks, overwriting any existing destination; both streams are closed with
	 * close errors ignored, and only then is an open, read or write error rethrown as
	 * ImageCaptureDriverException.
	 */
	private void copyNativeFile(File fromFile, String destFilename) throws ImageCaptureDriverException {
		File toFile = new File(destFilename);

		FileInputStream is = null;
		FileOutputStream os = null;
		IOException ioError = null;
		try {
			is = new FileInputStream(fromFile);
			os = new FileOutputStream(toFile);
			byte[] buffer = new byte[8192];
			int bytesRead;

			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			ioError = e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (ioError != null) {
				throw new ImageCaptureDriverException("Error copying file.", ioError);
			}
		}
	}

	/**
	 * Returns false when captureImage set a decoded image (native files or rotated converted
	 * pages) and true when a file was copied to the event's image file name.
	 */
	public boolean saveImageFile(ImageCaptureEvent event) throws ImageCaptureDriverException {
		if (nativeImage) {
			// return false because we don't want the image file to be saved.
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Advances to the next page, or after the last page finishes the file: sets the break for the
	 * next file, deletes converted page files, closes the decoder stream, optionally deletes the
	 * source file and advances importedFilesCount. A page count of 0 skips straight to finishing
	 * the file.
	 */
	public void postCaptureImage(ImageCaptureEvent event) throws ImageCaptureDriverException {
		if (totalImagesInItem > 0) {
			imageInItemCount++;

			// In convert mode a page may open its own stream, so it is closed after every page,
			// not only after the last.
			if (exportFileList != null) {
				closeStreamFile();
			}

			if (imageInItemCount < totalImagesInItem) {
				logicalBreak = false;
				return;
			} else {
				logicalBreak = true;
				imageInItemCount = 0;
				deleteTempFiles();
				exportFileList = null;

				// We're done with the current file
				closeStreamFile();
			}
		}

		// Uses importedFilesCount before the increment, so it targets the file just finished; the
		// result of delete is ignored.
		if (deleteSourceFiles) {
			event.getSourceFiles().get(importedFilesCount).delete();
		}
		importedFilesCount++;
	}

	/**
	 * Closes a stream still open, for example when capture stops mid-file at the image cap.
	 */
	public void endCapture(ImageCaptureEvent event) throws ImageCaptureDriverException {
		closeStreamFile();
	}

	/**
	 * Drops the decoder and closes the stream; a null stream is what tells captureImage to open
	 * the next file. With no stream open it does nothing, so it may be called repeatedly.
	 */
	private void closeStreamFile() {
		if (stream != null) {
			try {
				decoder = null;
				stream.close();
				stream = null;
			} catch (IOException ioe) {
				// ignore close error
			}
		}
	}

	/**
	 * Uses JAI's Rotate operation with origin (width, height), the rotation field converted from
	 * degrees to radians, and nearest-neighbour interpolation. Example: a rotation of 90 passes
	 * about 1.5708 radians.
	 */
	private PlanarImage rotateImage(PlanarImage image) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image); // The source image

		// The x origin for the rotation point.
		pb.add((float)image.getWidth());
		// The y origin for the rotation point.
		pb.add((float)image.getHeight());

		// The rotation angle.
		pb.add((float)Math.toRadians(rotation));

		// The interpolation.
		pb.add(Interpolation.getInstance(Interpolation.INTERP_NEAREST));

		// Create the rotated image.
		return JAI.create("Rotate", pb);
	}

	/**
	 * Creates the driver's only capture source, with its display name from the resource bundle,
	 * and registers it in sources under its id.
	 */
	private void initImportSource() {
		ImageCaptureSource source = new ImageCaptureSource();
		source.setSourceId(SOURCE_ID);
		source.setSourceName(resources.getString("TXT_IMPORT_SOURCE"));
		source.setSourceDesc(SOURCE_DESC);

		sources.put(source.getSourceId(), source);
	}

	public boolean isPresent() {
		return true;
	}

	@Override
	public String toString() {
		return DRIVER_DESC;
	}

	/**
	 * Names are upper-cased before matching, so they are case-insensitive, while values must have
	 * the exact type and range checked below. An unknown name throws "Unsupported setting."; a bad
	 * value for a known name throws "Unsupported setting value." and leaves the field unchanged.
	 */
	public void setVendorSetting(Object setting, Object value) {
		boolean validSettingName = true;
		boolean validSettingValue = true;

		if (setting instanceof String) {
			String settingName = ((String)setting).toUpperCase();

			if (settingName.equals(VENDER_PROP_NONIMAGE_ACTION)) {
				if (value instanceof Integer) {
					Integer intValue = (Integer)value;

					if (intValue >= VENDER_PROPVALUE_NONIMAGE_ACTION_DISALLOW &&
						intValue <= VENDER_PROPVALUE_NONIMAGE_ACTION_CONVERT) {
						nonImageAction = intValue;
					} else {
						validSettingValue = false;
					}
				} else {
					validSettingValue = false;
				}
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_FORMAT)) {
				if (value instanceof String) {
					String stringValue = (String)value;

					// Format values are compared case-sensitively and stored as the internal codes
					// used by captureImage and ExportProperties.
					if (stringValue.equals(VENDER_PROPVALUE_NONIMAGE_FORMAT_TIFF_BW)) {
						 nonImageFormat = "FI_TIFF";
					} else if (stringValue.equals(VENDER_PROPVALUE_NONIMAGE_FORMAT_JPEG)) {
						 nonImageFormat = "FI_JPEG";
					} else {
						 validSettingValue = false;
					}
				} else {
					validSettingValue = false;
				}
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_JPEGQUALITY)) {
				if (value instanceof Integer) {
					Integer intValue = (Integer)value;

					if (intValue >= 1 && intValue <= 100) {
						nonImageJpegQuality = intValue;
					} else {
						validSettingValue = false;
					}
				} else {
					validSettingValue = false;
				}
			} else if (settingName.equals(VENDOR_PROP_NONIMAGE_TIFF_BITDEPTH)) {
				if (value instanceof Integer) {
					Integer intValue = (Integer)value;

					// Only 1, 8 or 24 bits per pixel are accepted.
					if (intValue == 1 || intValue == 8 || intValue == 24) {
						nonImageTiffBitDepth = intValue;
					} else {
						validSettingValue = false;
					}
				} else {
					validSettingValue = false;
				}
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_DPI)) {
				if (value instanceof Integer) {
					Integer intValue = (Integer)value;

					// Accepts 0 to 2400 inclusive, so 0 is stored too.
					if (intValue >= 0 && intValue <= 2400) {
						nonImageDpi = intValue;
					} else {
						validSettingValue = false;
					}
				} else {
					validSettingValue = false;
				}
			} else if (settingName.equals(VENDER_PROP_MAX_NONIMAGES_ALLOWED)) {
				if (value instanceof Integer) {
					Integer intValue = (Integer)value;

					maxNonImagesAllowed = intValue;
				} else {
					validSettingValue = false;
				}
			} else {
				validSettingName = false;
			}
		} else {
			validSettingName = false;
		}

		if (!validSettingName) {
			throw new UnsupportedOperationException("Unsupported setting.");
		}

		if (!validSettingValue) {
			throw new UnsupportedOperationException("Unsupported setting value.");
		}
	}

	/**
	 * Mirrors setVendorSetting with the same case-insensitive names, returning the stored values
	 * and mapping the internal format back to TIFF_BW or JPEG. Unknown or non-String names throw
	 * UnsupportedOperationException.
	 */
	public Object getVendorSetting(Object setting) {
		Object value = null;
		boolean validSetting = true;

		if (setting instanceof String) {
			String settingName = ((String)setting).toUpperCase();

			if (settingName.equals(VENDER_PROP_NONIMAGE_ACTION)) {
				value = nonImageAction;
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_FORMAT)) {
				if (nonImageFormat == "FI_TIFF") {
					value = VENDER_PROPVALUE_NONIMAGE_FORMAT_TIFF_BW;
				} else if (nonImageFormat == "FI_JPEG") {
					value = VENDER_PROPVALUE_NONIMAGE_FORMAT_JPEG;
				}
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_JPEGQUALITY)) {
				value = nonImageJpegQuality;
			} else if (settingName.equals(VENDOR_PROP_NONIMAGE_TIFF_BITDEPTH)) {
				value = nonImageTiffBitDepth;
			} else if (settingName.equals(VENDER_PROP_NONIMAGE_DPI)) {
				value = nonImageDpi;
			} else if (settingName.equals(VENDER_PROP_MAX_NONIMAGES_ALLOWED)) {
				value = maxNonImagesAllowed;
			} else {
				validSetting = false;
			}
		} else {
			validSetting = false;
		}

		if (!validSetting) {
			throw new UnsupportedOperationException("Unsupported setting.");
		}

		return value;
	}

	public void reserveSource(ImageCaptureEngine ice, ImageCaptureSource source) throws ImageCaptureDriverException {
		activeSource = source;
	}

	public void unreserveSource() {
		// no-op
	}

	/**
	 * Shows DriverSettings on the event dispatch thread, blocking the caller, and copies delete,
	 * rotation, folder and file type back once setVisible returns; these are the same fields
	 * beginCapture uses and getSourceSettings saves. Failures are printed and otherwise ignored.
	 */
	public void configureSource(final Window parent, final ImageCaptureEngine engine) throws ImageCaptureDriverException {
		try {
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run() {
					DriverSettings settings = new DriverSettings(parent, true);
					settings.setDelete(deleteSourceFiles);
					settings.setRotation(rotation);
					settings.setFileType(fileType);
					settings.setImageFolder(inputFolder);
					settings.setAvailableFileFilters(fileFilters);
					settings.setEngine(engine);
					settings.setVisible(true);

					deleteSourceFiles = settings.isDelete();
					rotation = settings.getRotation();
					inputFolder = settings.getImageFolder();
					fileType = settings.getFileType();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Restores the four persisted choices from bytes produced by getSourceSettings and resets
	 * maxImages to -1, meaning no cap. Null or empty bytes keep the current values; properties
	 * that did not load fall back to their defaults, and a non-numeric rotation becomes 0.
	 */
	public void initSourceSettings(byte[] settings) {
		maxImages = -1;
		if (settings == null || settings.length == 0) {
			return;
		}

		Properties props = new Properties();
		ByteArrayInputStream bais = new ByteArrayInputStream(settings);
		try {
			props.load(bais);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		deleteSourceFiles = Boolean.valueOf(props.getProperty(PROPERTY_DELETE_IMAGES, Boolean.FALSE.toString()));
		fileType = props.getProperty(PROPERTY_FILETYPE, "");
		inputFolder = props.getProperty(PROPERTY_INPUTFOLDER, "");
		try {
			rotation = Integer.valueOf(props.getProperty(PROPERTY_ROTATION, "0"));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			rotation = 0;
		}
	}

	/**
	 * Default settings are ignored; only field initialisers and source settings configure the
	 * driver.
	 */
	public void initDefaultSettings(ICEDefaultSettings defaultSettings) throws ImageCaptureDriverException {
	}

	/**
	 * Serialises the four choices as Properties text for initSourceSettings to read back later;
	 * returns null only if storing fails.
	 */
	public byte[] getSourceSettings() {
		byte[] settings = null;
		Properties props = new Properties();

		props.setProperty(PROPERTY_DELETE_IMAGES, deleteSourceFiles.toString());
		props.setProperty(PROPERTY_FILETYPE, fileType);
		props.setProperty(PROPERTY_INPUTFOLDER, inputFolder);
		props.setProperty(PROPERTY_ROTATION, rotation.toString());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			props.store(baos, "");
			settings = baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return settings;
	}

	/**
	 * Supported formats are TIFF G4, TIFF with gray or color JPEG compression, and gray or color
	 * JPEG; every other format is reported unsupported.
	 */
	public boolean isImageFormatSupported(ImageCaptureEngine.ImageFormat format) {
		if ((format == ImageCaptureEngine.ImageFormat.tiffG4) || (format == ImageCaptureEngine.ImageFormat.tiffJpegGray) ||
				(format == ImageCaptureEngine.ImageFormat.tiffJpegColor) || (format == ImageCaptureEngine.ImageFormat.jpegGray) ||
				(format == ImageCaptureEngine.ImageFormat.jpegColor)) {
			return true;
		}

		return false;
	}

	/**
	 * Only showUIOnly is reported as supported, readable but not writeable, with value true; any
	 * other capability gets a fresh object with its defaults.
	 */
	public ImageCaptureSourceCapability getSourceCapability(ImageCaptureEngine.SourceCapability capability) {
		ImageCaptureSourceCapability cap = new ImageCaptureSourceCapability();
		if (capability == ImageCaptureEngine.SourceCapability.showUIOnly) {
			cap.setValue(Boolean.TRUE);
			cap.setSupported(true);
			cap.setReadable(true);
			cap.setWriteable(false);
		}
		return cap;
	}

	/**
	 * Only transferCount is accepted and its value must be an Integer, stored as the cap
	 * captureImage checks; any other capability throws.
	 */
	public void setSourceCapability(ImageCaptureEngine.SourceCapability capability, Object value) throws ImageCaptureDriverException {
		if (capability == ImageCaptureEngine.SourceCapability.transferCount) {
			maxImages = (Integer)value;
		} else {
			throw new ImageCaptureDriverException("Capability not supported");
		}
	}

	public boolean isSourceConfigurable() {
		return true;
	}

	/**
	 * Closes a document opened for conversion, ignoring any close error.
	 */
	private void closeExportDocument(DocInfo docinfo) {
		try {
			imageexport.closeFile(docinfo);
		} catch (Exception e) {
			// ignore close error
		}
	}

	/**
	 * Deletes every exported page file of the converted document; failed deletes go unreported
	 * because the results are ignored.
	 */
	private void deleteTempFiles() {
		if ((exportFileList == null) || (exportFileList.size() == 0)) {
			return;
		}

		for (File exportFile : exportFileList) {
			exportFile.delete();
		}
	}
}
