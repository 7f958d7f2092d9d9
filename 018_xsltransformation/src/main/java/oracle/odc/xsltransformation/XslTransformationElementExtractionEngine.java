/*
 * Extracts every element selected by an XPath expression from an XML document, writes each one to
 * its own numbered file in a fresh directory, and prints the absolute paths of those files, one
 * per line, to a writer. main resolves the title, expression location, document location and
 * optional output file through the base-class helpers, maps each failure to a negative exit code
 * and exits with it. The URL overload of processXPath reads the expression as text and the
 * document as a DOM, then passes both to the Document overload, which evaluates the expression,
 * creates the output directory and identity transformer only when something matches, saves each
 * element, and lists the files last.
 */
package oracle.odc.xsltransformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class performs extractions of elements from a given XML document according to the provided XPath. Each
 * extracted element is saved to its own file, and the resultant file name(s) will be written to the destination.
 */
public class XslTransformationElementExtractionEngine extends BaseXslEngine {

  /**
   * Zero means success; every failure code below is negative and becomes the process exit status
   * in main.
   */
  private static final int NO_ERROR = 0;

  public static final int SYSTEM_ERROR_CODE = -100;
  public static final int USAGE_ERROR_CODE = -101;
  public static final int XPATH_ERROR_CODE = -102;
  public static final int XML_ERROR_CODE = -103;
  public static final int DESTINATION_ERROR_CODE = -104;

  public static final String SYSTEM_ERROR_MESSAGE = "Element Extraction failed due to system error";
  public static final String USAGE_ERROR_MESSAGE =
      "Usage: XslTransformationElementExtractionEngine title xpath-file xml-file [output-file]";
  /**
   * In MessageFormat a doubled single quote prints one literal quote, so the argument appears
   * quoted, e.g. Unable to locate XPath from argument 'q.txt'.
   */
  public static final String XPATH_ERROR_MESSAGE = "Unable to locate XPath from argument ''{0}''";
  public static final String XML_ERROR_MESSAGE = "Unable to locate XML from argument ''{0}''";
  public static final String DESTINATION_ERROR_MESSAGE_1 = "Unable to establish output as STDOUT";
  public static final String DESTINATION_ERROR_MESSAGE_2 = "Unable to establish output from argument ''{0}''";

  // ---- Private local constants ----
  private static final AtomicInteger DIRECTORY_NUMBER = new AtomicInteger(0);
  /**
   * System property naming an existing directory under which each run's output directory is
   * created; _getOutputDirectory fails without it.
   */
  private static final String CAPTURE_TMP_DIR_PROPERTY_NAME = "capture.tmp.dir";

  // ---- Private local variables ----
  private Transformer identityTransformer;

  // ---- Private methods ----

  private void _initializeTransformer() throws TransformerConfigurationException {
    // The identity transformer copies each extracted element to its file unchanged apart from
    // indentation; it is rebuilt on every call of the Document overload that has at least one
    // match.
    identityTransformer = XslTransformationElementExtractionEngine._getNewTransformer();
  }

  /**
   * Only used to describe an unexpected match in the error message; any value outside the DOM node
   * constants gives "Unknown Node Type".
   */
  private String _getNodeType(final short nodeType) {
    switch (nodeType) {
    case Node.ATTRIBUTE_NODE:
      return "an Attribute Node";

    case Node.CDATA_SECTION_NODE:
      return "a CDATA Section Node";

    case Node.COMMENT_NODE:
      return "a Comment Node";

    case Node.DOCUMENT_FRAGMENT_NODE:
      return "a Document Fragment Node";

    case Node.DOCUMENT_NODE:
      return "a Document Node";

    case Node.DOCUMENT_TYPE_NODE:
      return "a Document Type Node";

    case Node.ELEMENT_NODE:
      return "an Element Node";

    case Node.ENTITY_NODE:
      return "an Entity Node";

    case Node.ENTITY_REFERENCE_NODE:
      return "an Entity Reference Node";

    case Node.NOTATION_NODE:
      return "a Notation Node";

    case Node.PROCESSING_INSTRUCTION_NODE:
      return "a Processing Instruction Node";

    case Node.TEXT_NODE:
      return "a Text Node";

    default:
      return "Unknown Node Type";
    }
  }

  /**
   * Reads the whole stream as text in the platform default charset and appends the system line
   * separator after every line, so a one-line expression gains a trailing separator, which XPath
   * compilation treats as whitespace. Closing the reader also closes the given stream.
   */
  private String _parseContent(final InputStream input) throws IOException {
    final StringBuilder builder = new StringBuilder();
    String line = null;

    try (final BufferedReader reader = new BufferedReader(new InputStreamReader(input), BUFFER_SIZE);) {
      while ((line = reader.readLine()) != null) {
        builder.append(line).append(System.lineSeparator());
      }
    }

    return builder.toString();
  }

  private File _saveElement(final File outputDirectory, final String elementFilenamePrefix, final Element element,
      final int count)
      throws IOException, TransformerException {
    // Counts up to 9999 are padded to four digits, e.g. prefix "orders" and count 7 give
    // "orders.0007.xml"; count 12345 takes the five-digit pattern, giving "orders.12345.xml".
    String formatString = "%s.%04d.xml";
    if (count > 9999) {
      formatString = "%s.%05d.xml";
    }
    else if (count > 99999) {
      formatString = "%s.%06d.xml";
    }
    else if (count > 999999) {
      formatString = "%s.%07d.xml";
    }
    else if (count > 9999999) {
      formatString = "%s.%08d.xml";
    }
    else if (count > 99999999) {
      formatString = "%s.%09d.xml";
    }
    else if (count > 999999999) {
      formatString = "%s.%010d.xml";
    }

    final File outputFile = new File(outputDirectory, String.format(formatString, elementFilenamePrefix, count));
    // Normalizing merges adjacent text nodes of the element in place, which also changes the
    // source document it belongs to.
    element.normalize();

    // Each element is written as a standalone document to its own file; a file of the same name
    // would be truncated, though the directory is new for each call.
    try (final OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile), BUFFER_SIZE)) {
      identityTransformer.transform(new DOMSource(element), new StreamResult(output));
    }

    return outputFile;
  }

  // ---- Public methods ----

  /**
   * This extracts matching (to the XPath document) elements from the provided (to the source document) document and
   * writes the file name of the extracted segments to the output file stream.
   * File names will be printed to the output destination one per line. Output will be flushed but output will NOT
   * be closed.
   *
   * @param title
   *          the title from which the prefix of the extracted element file names is derived
   * @param xpathDef
   *          the {@link URL} which identifies the content of the XPath document
   * @param source
   *          the {@link URL} which identifies the content of the source document
   * @param destination
   *          the {@link Writer} to which the file names of the extracted segments will be written
   *
   * @throws IOException
   *           if an I/O error occurs
   * @throws ParserConfigurationException
   *           if the parser encounters a severe error
   * @throws SAXException
   *           if the source document cannot be parsed
   * @throws XPathExpressionException
   *           if the XPath expression is not valid
   * @throws TransformerException
   *           if unable perform a transformation from the source document
   */
  public void processXPath(final String title, final URL xpathDef, final URL source, final Writer destination)
      throws IOException,
      ParserConfigurationException, SAXException, XPathExpressionException, TransformerException {

    // Both connections are opened with caching disabled and connected before either stream is
    // read, so an unreachable location fails before any content is consumed.
    final URLConnection xpathDefConnection = xpathDef.openConnection();
    xpathDefConnection.setUseCaches(false);
    final URLConnection sourceConnection = source.openConnection();
    sourceConnection.setUseCaches(false);
    _connect(xpathDefConnection, sourceConnection);

    String xpathDefContent = null;
    Document sourceDocument = null;

    // Both streams are closed by this block before evaluation starts, since the expression text
    // and the parsed DOM hold everything needed afterwards.
    try (final InputStream xpathDefStream = new BufferedInputStream(xpathDefConnection.getInputStream(), BUFFER_SIZE);
        final InputStream sourceStream = new BufferedInputStream(sourceConnection.getInputStream(), BUFFER_SIZE);) {
      xpathDefContent = _parseContent(xpathDefStream);
      sourceDocument = _parseXml(sourceStream);
    }

    // The title becomes the file-name prefix by dropping its directory and extension, e.g.
    // "reports/orders.xml" gives "orders".
    final String elementFilenamePrefix = _filenameWithoutExtension(title);

    processXPath(xpathDefContent, sourceDocument, elementFilenamePrefix, destination);
  }

  /**
   * This extracts matching (to the XPath document) elements from the provided (to the source document) document and
   * writes the file name of the extracted segments to the output file stream.
   * File names will be printed to the output destination one per line. Output will be flushed but output will NOT
   * be closed.
   *
   * @param xpathDefContent
   *          the XPath content.
   * @param sourceDocument
   *          the source document.
   * @param elementFilenamePrefix
   *          the prefix of the extracted element file names.
   * @param destination
   *          the {@link Writer} to which the file names of the extracted segments will be written
   *
   * @throws IOException
   *           if an I/O error occurs
   * @throws XPathExpressionException
   *           if the XPath expression is not valid
   * @throws TransformerException
   *           if unable perform a transformation from the source document
   */
  public void processXPath(final String xpathDefContent, final Document sourceDocument,
      final String elementFilenamePrefix, final Writer destination)
      throws IOException, XPathExpressionException, TransformerException {
    // Any XPath text is compiled here; an expression whose result is not a node set makes evaluate
    // throw XPathExpressionException.
    final XPathExpression indexExpression = XPathFactory.newInstance().newXPath().compile(xpathDefContent);

    final NodeList elementList = (NodeList) indexExpression.evaluate(sourceDocument, XPathConstants.NODESET);

    // With no matches no directory or transformer is created and nothing is written, but the
    // destination is still flushed below.
    if ((elementList != null) && (elementList.getLength() > 0)) {
      _initializeTransformer();
      final File outputDirectory = _getOutputDirectory();
      final List<File> elementFileList = new ArrayList<>();
      Node node = null;
      File elementFile = null;

      // The match index doubles as the file number, so the first element is numbered 0, e.g.
      // "orders.0000.xml".
      for (int i = 0; i < elementList.getLength(); i++) {
        node = elementList.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          elementFile = _saveElement(outputDirectory, elementFilenamePrefix, (Element) node, i);
          elementFileList.add(elementFile);
        } else {
          // A non-element match stops the run with a RuntimeException; files saved for earlier
          // matches stay on disk and no names are written, because the list is only printed after
          // the loop.
          throw new RuntimeException("The XPath expression did not yield an Element Node, but rather "
              + _getNodeType(node.getNodeType()) + ".");
        }
      }

      // Paths are written only after every match has been saved, so the destination receives
      // either every name or none; the caller keeps ownership of the writer, which is flushed but
      // not closed.
      for (final File file : elementFileList) {
        destination.write(file.getAbsolutePath());
        destination.write(System.lineSeparator());
      }
    }

    destination.flush();
  }

  /**
   * This will evaluate the provided XPath in context of the provided XML, save each element, if any, matching the
   * XPath expression to its own file and print the file names. The minimum number of arguments required is three (3);
   * the XPath and the XML are given as the location of a file or a URL. The fourth argument, destination file name,
   * is optional. If not provided the output will be sent to System out.
   * <p>
   * 
   * <pre>
   *   XslTransformationElementExtractionEngine title xpath-file xml-file [output-file]
   * </pre>
   *
   * @param args
   *          the title, the location of the XPath, the location of the XML and optionally the output file
   */
  public static void main(final String[] args) {
    // Checks run in order and each runs only while no error is set, so the first failure decides
    // the exit code: usage, then XPath location, then XML location, then destination, then any
    // failure during processing.
    int errorCode = XslTransformationElementExtractionEngine.NO_ERROR;
    Writer destination = null;

    if ((args == null) || (args.length < 3)) {
      System.err.println(XslTransformationElementExtractionEngine.USAGE_ERROR_MESSAGE);
      errorCode = XslTransformationElementExtractionEngine.USAGE_ERROR_CODE;
    }

    if (errorCode == XslTransformationElementExtractionEngine.NO_ERROR) {
      final String title = args[0];
      final String xpathDefArg = args[1];
      final String sourceArg = args[2];
      // Only a fourth argument names an output file; any further arguments are ignored.
      final String destinationArg = ((args.length) > 3) ? args[3] : null;
      final URL xpathDefUrl = _getResourceUrl(xpathDefArg);
      final URL sourceUrl = _getResourceUrl(sourceArg);

      // The destination is opened before the location checks, so with a file argument the file is
      // created or truncated even when an input later fails to resolve.
      destination = _getDestination(destinationArg);

      if (xpathDefUrl == null) {
        System.err.println(MessageFormat.format(XslTransformationElementExtractionEngine.XPATH_ERROR_MESSAGE,
            xpathDefArg));
        errorCode = XslTransformationElementExtractionEngine.XPATH_ERROR_CODE;
      }

      if ((errorCode == XslTransformationElementExtractionEngine.NO_ERROR) && (sourceUrl == null)) {
        System.err.println(MessageFormat.format(XslTransformationElementExtractionEngine.XML_ERROR_MESSAGE, sourceArg));
        errorCode = XslTransformationElementExtractionEngine.XML_ERROR_CODE;
      }

      // A null writer means _getDestination failed; the message depends on whether STDOUT or a
      // named file was wanted.
      if ((errorCode == XslTransformationElementExtractionEngine.NO_ERROR) && (destination == null)) {
        if (destinationArg == null) {
          System.err.println(XslTransformationElementExtractionEngine.DESTINATION_ERROR_MESSAGE_1);
        } else {
          System.err
              .println(MessageFormat.format(XslTransformationElementExtractionEngine.DESTINATION_ERROR_MESSAGE_2,
                  destinationArg));
        }
        errorCode = XslTransformationElementExtractionEngine.DESTINATION_ERROR_CODE;
      }

      if (errorCode == XslTransformationElementExtractionEngine.NO_ERROR) {
        try {

          final XslTransformationElementExtractionEngine engine = new XslTransformationElementExtractionEngine();
          engine.processXPath(title, xpathDefUrl, sourceUrl, destination);

        } catch (final Throwable t) {
          // Every processing failure, including runtime exceptions from the output directory
          // checks, is reported with a stack trace and mapped to the single system error code.
          System.err.println(XslTransformationElementExtractionEngine.SYSTEM_ERROR_MESSAGE);
          t.printStackTrace(System.err);
          errorCode = XslTransformationElementExtractionEngine.SYSTEM_ERROR_CODE;
        }
      }

      // The writer is closed here rather than in processXPath, which only flushes it; for STDOUT
      // this also closes System.out.
      try {
        if (destination != null) {
          destination.close();
        }
      } catch (final Throwable t) {
        // Who cares?
      }
    }

    System.exit(errorCode);
  }

  /**
   * Returns the text after the last period when that period follows the last platform file
   * separator, e.g. "dir/orders.xml" gives "xml", while "dir.v2/orders" gives null because its
   * period lies in a directory name.
   */
  private static String _fileExtension(final String filename) {
    final int slashPos = filename.lastIndexOf(File.separatorChar);
    final int periodPos = filename.lastIndexOf('.');

    if ((periodPos > -1) && ((slashPos == -1) || (periodPos > slashPos))) {
      return filename.substring(periodPos + 1);
    }

    return null;
  }

  private static String _filenameWithoutExtension(final String filename) {
    final String extension = _fileExtension(filename);
    String withoutExtension = filename;

    if (extension != null) {
      // String.replace removes every occurrence of the dotted extension, not only the last, so
      // "a.xml.b.xml" becomes "a.b"; getName then drops any directory part.
      withoutExtension = withoutExtension.replace("." + extension, "");
    }

    return new File(withoutExtension).getName();
  }

  private static File _getOutputDirectory() throws IOException {
    // The name joins the first eight characters of a random UUID with a six-digit sequence, e.g.
    // "capture.xsl.ee.1f3a9c2b.000042"; createTempDirectory then appends its own random suffix to
    // make the directory unique.
    final String directoryName = String.format("capture.xsl.ee.%s.%06d",
        UUID.randomUUID().toString().substring(0, 8), XslTransformationElementExtractionEngine._nextNumber());

    String tmpDirectory = null;

    try {
      tmpDirectory = System.getProperty(XslTransformationElementExtractionEngine.CAPTURE_TMP_DIR_PROPERTY_NAME);
    } catch (final SecurityException se) {
      throw new RuntimeException(
          "This program (" + XslTransformationElementExtractionEngine.class.getSimpleName()
              + ") does not have permissions The value of the Java property \""
              + XslTransformationElementExtractionEngine.CAPTURE_TMP_DIR_PROPERTY_NAME + "\".");
    }

    // The property must be set and name an existing directory; the directory is not created here,
    // and a missing value or directory aborts with a RuntimeException.
    if (tmpDirectory == null) {
      throw new RuntimeException(
          "The value of the Java property \""
              + XslTransformationElementExtractionEngine.CAPTURE_TMP_DIR_PROPERTY_NAME
              + "\" is empty.");
    }

    final Path tmpPath = Paths.get(tmpDirectory);
    try {
      if (!Files.exists(tmpPath)) {
        throw new RuntimeException("The directory \"" + tmpPath + "\" specified by the Java property \""
            + XslTransformationElementExtractionEngine.CAPTURE_TMP_DIR_PROPERTY_NAME
            + "\" does not exist.");
      }
    } catch (final SecurityException se) {
      throw new RuntimeException("This program ("
          + XslTransformationElementExtractionEngine.class.getSimpleName()
          + ") does not have permissions to check for the existence of the directory \"" + tmpPath
          + "\" specified by the Java property \""
          + XslTransformationElementExtractionEngine.CAPTURE_TMP_DIR_PROPERTY_NAME + "\".");
    }

    Path outPath = null;
    try {
      // An IOException from creating the directory propagates to the caller as declared.
      outPath = Files.createTempDirectory(tmpPath, directoryName);
    } catch (final SecurityException se) {
      throw new RuntimeException("This program ("
          + XslTransformationElementExtractionEngine.class.getSimpleName()
          + ") does not have permissions to create the output directory of \"" + outPath + "\".");
    }

    return outPath.toFile();
  }

  private static int _nextNumber() {
    // getAndUpdate returns the value before the update, so calls yield 0, 1, ... 999999 and then
    // wrap back to 0, keeping the number within six digits for the %06d pattern; the atomic update
    // keeps concurrent callers from receiving the same number within one cycle.
    return XslTransformationElementExtractionEngine.DIRECTORY_NUMBER.getAndUpdate(x -> {
      if (x >= 999999) {
        return 0;
      } else {
        return x + 1;
      }
    });
  }

}
