/*
 * Wraps a CaptureExportService so it can serve as an ImageExport. openFile can ask the service for
 * a page count. export builds one parameter object from ExportProperties, runs a single conversion
 * and returns the image files it produced. createParamClass assembles the request parameters for
 * both calls. After a conversion, the produced files come either from the service's status object
 * or from a list file written beside the output, depending on the flag given at construction;
 * readImageFileList parses and then removes that list file. A status code of 1 counts as success
 * and anything else as failure.
 */
package oracle.dc.imageexport.oit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.captureexportservice.CaptureExportService;
import oracle.captureexportservice.CaptureExportServiceException;
import oracle.captureexportservice.CaptureExportServiceParameters;
import oracle.captureexportservice.ExportStatusCode;
import oracle.dc.imageexport.DocInfo;
import oracle.dc.imageexport.ExportProperties;
import oracle.dc.imageexport.ImageExport;
import oracle.dc.imageexport.ImageExportException;

/**
 * This class implements the ImageExport service OSGI
 * interface. The Export is executed using OIT's interface.
 * This class has instances of <pre>CaptureExportService</pre>
 * as a member and delegates jobs to this interface.
 */
public class ImageExportImpl implements ImageExport {

	private CaptureExportService exporterService = null;
	/**
	 * Page range sent with the page-count request in openFile; both stay 0 because nothing after
	 * the constructor changes them.
	 */
	int startpage;		// the first page to be exported
	int endpage;        // the last page to be exported
	/**
	 * Set once at construction: when true, export takes the file list from the status object
	 * returned by convert instead of reading the .lst file.
	 */
	boolean isOILinkImplementation = false;
	private static Logger logger =
		       Logger.getLogger(ImageExportImpl.class.getName());

	/**
	 * Constructor
	 * @param captureExportService	OIT interface to perform export
	 *                              operations
	 */
	public ImageExportImpl(CaptureExportService captureExportService,boolean use_oilink_impl) {
		this.exporterService = captureExportService;
		this.startpage = 0;
		this.endpage = 0;
		this.isOILinkImplementation=use_oilink_impl;
	}

	public DocInfo openFile(File documentFile, boolean bpagecount)
			throws ImageExportException {
		DocInfo docinfo = null;
        String userhomedir = System.getProperty("user.home");
		if (userhomedir == null) {
			logger.severe("Unable to get user.home");
			throw new ImageExportException("Unable to get user.home");
		}
		if (bpagecount) {
			ExportStatusCode result = null;
			try {
				// Page-count request: empty output path and format, JPEG quality 0, bit depth 1,
				// no list file, 0 dpi and the pageCount flag set; the count is read back from the
				// returned status.
				CaptureExportServiceParameters params =
						createParamClass(documentFile.getAbsolutePath(), "", "", 0,
								1, this.startpage, this.endpage, true, null, 0);
				result = this.exporterService.convert(params);
			} catch (CaptureExportServiceException e) {
				throw new ImageExportException(e);
			}
			// Any code other than 1 is treated as failure, so the page count is only taken from a
			// successful status; without a count request the DocInfo gets -1.
			if (result.getCode() != ExportStatusCode.SUCCESS) {
				throw new ImageExportException("Failed to get pagecount");
			}
			docinfo = new DocInfo(documentFile, result.getPagecount());
		} else
			docinfo = new DocInfo(documentFile, -1);
		return docinfo;
	}

	/**
	 * Copies the arguments into a new parameter object; the boxed quality, bit depth and page
	 * bounds are set only when non-null, so a null from ExportProperties leaves that setter
	 * uncalled.
	 */
	private CaptureExportServiceParameters createParamClass(
			String inputFilename, String outputPath, String format,
			Integer jpegQuality, Integer tiffBitDepth, Integer startPage,
			Integer endPage, boolean pageCount, String listFilename, int dpi) {
		CaptureExportServiceParameters params = new CaptureExportServiceParameters();
		params.setInputFilename(inputFilename);
		params.setOutputPath(outputPath);
		params.setFormat(format);
		if (jpegQuality != null)
			params.setJpegQuality(jpegQuality);
		if (tiffBitDepth != null)
			params.setTiffBitDepth(tiffBitDepth);
		if (startPage != null)
			params.setStartPage(startPage);
		if (endPage != null)
			params.setEndPage(endPage);
		params.setPageCount(pageCount);
		params.setListFilename(listFilename);
		params.setDpi(dpi);
        return params;
	}

	@Override
	public void configureService(Properties props) {

	}

	@Override
	public List<File> export(DocInfo docInfo, ExportProperties props)
			throws ImageExportException {

		List<File> exportfiles=new ArrayList<File>();
		String outputPath = props.getOutputPath();
		logger.info("IN ImageExportOIT:"+outputPath);

		File outputFile = new File(outputPath);
		String listFilename = "";
		// When the output path names an existing directory, the document's file name is appended,
		// e.g. /out with scan.pdf gives /out/scan.pdf; otherwise the path is used as given.
		if (outputFile.isDirectory()) {
			String filename = docInfo.getDocumentFile().getName();
			File file = new File(filename);
			outputPath = outputPath + File.separatorChar + file.getName();
		}
		// The list file takes the output base name plus .lst, e.g. /out/scan.pdf.lst, and is
		// passed to the service even when the OILink flag is set.
		listFilename=outputPath+".lst";
		logger.info("Input Path="+docInfo.getDocumentFile().getAbsolutePath());
		logger.info("Output Path="+outputPath);

		ExportStatusCode result = null;
		try {
			CaptureExportServiceParameters params =
					createParamClass(docInfo.getDocumentFile().getAbsolutePath(), outputPath,
							props.getFormat(), props.getJpegQuality(),
							props.getTiffBitDepth(), props.getStart(),
							props.getEnd(), false, listFilename, props.getDpi());
			result = this.exporterService.convert(params);
		} catch (CaptureExportServiceException e) {
			throw new ImageExportException(e);
		}


		if (result.getCode() == ExportStatusCode.SUCCESS) {
			logger.info("OIT:conversion OK");
			try {
				if (this.isOILinkImplementation) {
					exportfiles= result.getExportedFiles();
				} else {
					exportfiles = readImageFileList(listFilename);
				}
			} catch (IOException e) {
				throw new ImageExportException("Failed to read image list file",e);
			}
		} else {
			logger.info("OIT:conversion FAIL: "+result.getCode());
			// On failure, every file the service reported is deleted before the error is thrown;
			// an IOException while reading the list skips the deletion, and the code-based
			// exception is still raised.
			try {
				// Delete all exported files

				if (this.isOILinkImplementation) {
					exportfiles= result.getExportedFiles();
				} else {
					exportfiles = readImageFileList(listFilename);
				}

				for (File f : exportfiles) {
					f.delete();
				}
			} catch (IOException e) {//Nothing to do here anymore
			}
			throw new ImageExportException("Image export failed with code "
					+ result.getCode());
		}
		return exportfiles;
	}

	public void closeFile(DocInfo docInfo) throws ImageExportException {
		// nothing to implement here
	}

	/**
	 * The following method is required to read written file list at the same
	 * time create a <pre>List</pre> of <pre>File</pre> A temporary file is
	 * created by the service, which lists the directory of the exported files
	 * followed by their names. In addition it deletes the temporary file too.
	 * 
	 * @param listFilename
	 *            filename containing list of exported files
	 * @return list of files
	 * @throws IOException
	 */
	private List<File> readImageFileList(String listFilename)
			throws IOException {
		List<File> filenames = new ArrayList<File>();
		IOException ioe = null;
		BufferedReader reader = null;
		File fileListFile = new File(listFilename);
		try {
			FileInputStream fis = new FileInputStream(fileListFile);
			reader = new BufferedReader(
					new InputStreamReader(fis, "UTF-8"));
			// The first line is the directory of the exported images, and each following line is
			// one URL-encoded file name resolved against it, e.g. /out and page%201.tif give
			// /out/page 1.tif; an empty list file yields an empty list.
			String path = reader.readLine();
			if (path != null) {				
				// A leading byte order mark is stripped, and only in that case is the directory
				// line URL-decoded.
				if (0 < path.length() && path.startsWith("\uFEFF")) {
					path = path.substring(1);
					path = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
				}

				String filename = reader.readLine();
				while (filename != null) {
					filename = URLDecoder.decode(filename, StandardCharsets.UTF_8.name());
					filenames.add(new File(path, filename));
					filename = reader.readLine();
				}
			}
		} catch (IOException e) {
			// The read error is held until the reader is closed and the list file deleted, then
			// rethrown from finally.
			ioe = e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			// The list file is deleted whether or not reading succeeded.
			fileListFile.delete();
			if (ioe != null) {
				throw ioe;
			}
		}
		return filenames;
	}
}
