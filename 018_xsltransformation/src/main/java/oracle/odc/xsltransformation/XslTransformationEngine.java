/*
 * Runs an XSLT stylesheet over an XML document and writes the result to a Writer, either from the
 * command line or as a library call. main turns its arguments into URLs and a destination through
 * base-class helpers, checks them in order and maps the first failure to an exit code. The URL
 * overload opens both resources, decodes them as UTF-8, loads an optional parameter file into a
 * map and passes everything to the Reader overload. The Reader overload builds the transformer,
 * sets the parameters and writes the output. The caller owns the destination and closes it.
 */
package oracle.odc.xsltransformation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Engine for carrying out XSLT transformation of XML based on parametrically
 * provided XSLT.
 */
public class XslTransformationEngine extends BaseXslEngine {

  /**
   * Exit status for a completed run; main starts from it, and each later step runs only while
   * errorCode still equals it.
   */
  private static final int NO_ERROR                  = 0;
  /**
   * Exit statuses: 100 for any exception during the transform and 101 for too few arguments. 102
   * to 104 mean a missing stylesheet, source or output; these are checked in that order, so only
   * the first problem is reported.
   */
  public static final int  SYSTEM_ERROR_CODE         = 100;
  public static final int  USAGE_ERROR_CODE          = 101;
  public static final int  XSLT_ERROR_CODE           = 102;
  public static final int  XML_ERROR_CODE            = 103;
  public static final int  DESTINATION_ERROR_CODE    = 104;

  public static final String SYSTEM_ERROR_MESSAGE      = "Transformation failed due to system error";

  public static final String USAGE_ERROR_MESSAGE        = "Usage: XslTransformationEngine xslt-file xml-file [output-xml-file]";
  /**
   * In these MessageFormat patterns a doubled single quote prints one literal quote, so the
   * argument in.xsl gives Unable to locate XSLT from argument 'in.xsl'.
   */
  public static final String XSLT_ERROR_MESSAGE         = "Unable to locate XSLT from argument ''{0}''";
  public static final String XML_ERROR_MESSAGE          = "Unable to locate XML from argument ''{0}''";
  public static final String DESTINATION_ERROR_MESSAGE_1 = "Unable to establish output as STDOUT";
  public static final String DESTINATION_ERROR_MESSAGE_2 = "Unable to establish output from argument ''{0}''";

  public XslTransformationEngine() {
    super();
  }

  /**
   * Executes XSLT transformation based on the passed resources/locations
   * straight through to the Transformation API.
   * 
   * It's your responsibility to handle error handling, security/access etc..
   *
   * @param xslt          URL for finding the XSLT in canonical form
   * @param source        URL for finding the XML source in canonical form
   * @param destination   Writer to flush content out to ... pass a buffered writer
   * @param parameters    URL for the parameter file to load/process (may be null) ... the result is
   *                      a Map for the transformer, see _readParameters() for the format
   * 
   * @throws IOException, TransformerException
   */
  public void transform(URL xslt, URL source, Writer destination, URL parameters) throws IOException, TransformerException {

    // Caching is turned off on both connections so each run reads the resource itself rather than
    // a copy the URL handler may keep.
    URLConnection xsltConnection = xslt.openConnection();
    xsltConnection.setUseCaches(false);

    URLConnection sourceConnection = source.openConnection();
    sourceConnection.setUseCaches(false);

    // Both connections are made before either stream is opened, so an unreachable resource fails
    // with an IOException before any transformation starts.
    _connect(xsltConnection, sourceConnection);

    // Wrapping the bytes in a UTF-8 Reader means the parser receives characters, so an encoding
    // declared inside either document does not change how its bytes are decoded.
    try (Reader xsltReader = new InputStreamReader(new BufferedInputStream(xsltConnection.getInputStream(), BUFFER_SIZE), StandardCharsets.UTF_8);
        Reader sourceReader = new InputStreamReader(new BufferedInputStream(sourceConnection.getInputStream(), BUFFER_SIZE), StandardCharsets.UTF_8)) {

      // The parameter file is read only after both streams are open; a null parameters URL yields
      // a null map, which the Reader overload treats as no parameters.
      transform(xsltReader, sourceReader, destination, _readParameters(parameters));

    }
  }

  /**
   * Executes XSLT transformation based on the passed readers
   * straight through to the Transformation API.
   * 
   * It's your responsibility to handle error handling, security/access etc..
   *
   * @param xslt          Reader pointing at the XSLT
   * @param source        Reader pointing at the XML source
   * @param destination   Writer to flush content out to ... pass a buffered writer
   * @param parameters    parameters to set on the transformer (may be null)
   * 
   * @throws IOException, TransformerException
   */
  public void transform(Reader xslt, Reader source, Writer destination, Map<String, Object> parameters) throws IOException, TransformerException {
    // A new transformer is built from the stylesheet on every call, so parameters set below never
    // carry over into another transformation.
    Transformer transformer = _getNewTransformer(new StreamSource(xslt));

    // Add all parameters to the context...
    if (parameters != null && parameters.size() > 0) {
      // Each entry becomes a stylesheet parameter under its key; maps built by _readParameters
      // always hold String values.
      for (Map.Entry<String, Object> entry : parameters.entrySet()) {
        transformer.setParameter(entry.getKey(), entry.getValue());
      }
    }

    // Output goes straight to the caller's writer; it is flushed but not closed, and main closes
    // it once the run is over.
    transformer.transform(new StreamSource(source), new StreamResult(destination));

    destination.flush();
  }

  public static void main(String[] args) {
    // Holds the first failure found; its value becomes the process exit status.
    int errorCode = NO_ERROR;

    // Validate passed parameters...
    if (args == null || (args.length < 2)) {
      System.err.println(XslTransformationEngine.USAGE_ERROR_MESSAGE);
      errorCode = XslTransformationEngine.USAGE_ERROR_CODE;
    }

    // If all is good... get those resources
    if (errorCode == XslTransformationEngine.NO_ERROR) {

      // need to fail if any cannot find or obtain
      String xsltArg = args[0];
      String sourceArg = args[1];
      // The optional third and fourth arguments name the output location and a parameter file; a
      // missing one is passed on as null.
      String destinationArg = (args.length >= 3) ? args[2] : null;
      String parametersArg = (args.length >= 4) ? args[3] : null;

      // ensure we have the resource...
      URL xsltUrl = _getResourceUrl(xsltArg);
      URL sourceUrl = _getResourceUrl(sourceArg);
      // All lookups run before any check, so the destination is set up even when a later check
      // fails; it is closed at the end of this block either way.
      Writer destination = _getDestination(destinationArg);

      URL parametersUrl = _getResourceUrl(parametersArg);

      // If we don't have xslt, we're not moving anywhere...
      if (xsltUrl == null) {
        System.err.println(MessageFormat.format(XslTransformationEngine.XSLT_ERROR_MESSAGE, xsltArg));
        errorCode = XslTransformationEngine.XSLT_ERROR_CODE;
      }
      
      // If we don't have source, we're not moving anywhere...
      if (errorCode == XslTransformationEngine.NO_ERROR && sourceUrl == null) {
        System.err.println(MessageFormat.format(XslTransformationEngine.XML_ERROR_MESSAGE, sourceArg));
        errorCode = XslTransformationEngine.XML_ERROR_CODE;
      }

      // If we don't have destination, we're not moving anywhere...
      if (errorCode == XslTransformationEngine.NO_ERROR && destination == null) {
        // A null argument means no output location was given, which gets the STDOUT message;
        // otherwise the argument itself is echoed.
        if(destinationArg == null) {
          System.err.println(XslTransformationEngine.DESTINATION_ERROR_MESSAGE_1);          
        }
        else {
          System.err.println(MessageFormat.format(XslTransformationEngine.DESTINATION_ERROR_MESSAGE_2, destinationArg));
        }
        errorCode = XslTransformationEngine.DESTINATION_ERROR_CODE;
      }

      // If we have not yet encountered error... TRANSFORM!
      if (errorCode == XslTransformationEngine.NO_ERROR) {
        // Any Throwable from the transform, errors included, is reported with its stack trace and
        // mapped to exit status 100.
        try {
          XslTransformationEngine engine = new XslTransformationEngine();
          engine.transform(xsltUrl, sourceUrl, destination, parametersUrl);
        }
        catch (Throwable t) {
          System.err.println(XslTransformationEngine.SYSTEM_ERROR_MESSAGE);
          t.printStackTrace(System.err);
          errorCode = XslTransformationEngine.SYSTEM_ERROR_CODE;
        }
      }

      // we want to close this on completion
      try {
        // Closing happens on every path that reached this block, and a failure to close is ignored
        // so it cannot change the exit status.
        if (destination != null) {
          destination.close();
        }
      }
      catch (Throwable t) {
        // ignore
      }
    }

    // Exits with 0 on success or with the first error code recorded.
    System.exit(errorCode);
  }

  /**
   * Reads parameter configuration from passed location and delivers
   * back parameters for passing to the engine
   * 
   * Each line of the parameter file carries one parameter; empty lines and
   * lines starting with # are skipped:
   * 
   * # this an optional comment
   * "COUNTRY"="USA"
   * "LOCALE"="en-US"
   * 
   * @return the parameters, or null if no location was passed
   * @throws IOException
   */
  private static Map<String, Object> _readParameters(URL parameters) throws IOException {
    // Returns null rather than an empty map when no location is given; a readable file with no
    // usable lines gives an empty map.
    if (parameters != null) {
      URLConnection parametersConnection = parameters.openConnection();
      parametersConnection.setUseCaches(false);

      Map<String, Object> map = new HashMap<String, Object>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(parametersConnection.getInputStream(), BUFFER_SIZE), StandardCharsets.UTF_8), BUFFER_SIZE)) {

        // Blank and # lines are skipped, and identical lines are dropped by distinct. Two lines
        // with the same key but different values both reach put, so one replaces the other.
        reader.lines().filter( line -> line != null && !"".equals(line) && !line.startsWith("#") ).distinct().forEach( line -> {
            // why the "\"=\""... because we are building up a map and we expect the property
            // to be ...
            //
            // "parameterName"="theValue"
            String[] parts = _tokenize(line, "\"=\"");
            // Only lines that split into exactly two parts are kept; a line with no "=" delimiter
            // or with more than one is dropped silently. Example: "COUNTRY"="USA" splits into
            // "COUNTRY and "USA", which _deEscape turns into COUNTRY and USA.
            if (parts != null && parts.length == 2 && parts[0] != null && parts[1] != null) {
              parts[0] = _deEscape(parts[0]);
              parts[1] = _deEscape(parts[1]);
              map.put(parts[0], parts[1]);
            }
        });
      }

      return map;

    }

    return null;
  }

  /**
   * remove the first and last item if they are a "
   */
  private static String _deEscape(String str) {
    // Strips at most one quote from each end, each end checked on its own, so "USA" becomes USA
    // and "COUNTRY becomes COUNTRY; text without quotes comes back with the same content.
    if (str == null) {
      return str;
    }

    int startIndex = 0;
    int endIndex = str.length();

    if (str.charAt(0) == '"') {
      startIndex = 1;
    }

    if (str.charAt(str.length() - 1) == '"') {
      endIndex = str.length() - 1;
    }

    return str.substring(startIndex, endIndex);
  }

  /**
   * Method just jams the text into an array of strings based on the supplied
   * delimiter. This is used to extract the Key-Value parameter, with each
   * token after the first keeping the leading " of the delimiter.
   *
   * @return String[] ... carries the parameter key then the parameter value
   */
  private static String[] _tokenize(String str, String delimiter) {
    if (str == null) {
      return new String[0]; // return an empty array
    }

    // find our count of boundaries...
    int count = 0;
    int startIndex = 0;
    int index = -1;
    // The first pass only counts delimiter matches to size the array; each search resumes one
    // character past the previous match.
    while ((index = str.indexOf(delimiter, index + 1)) > -1) {
      count++;
    }

    // With no delimiter, the whole string comes back as a single token, which _readParameters then
    // rejects for not having two parts.
    if (count > 0) {
      // based on the count, ensure our array is the right length for
      // storage of the tokenized items...
      count++;
      String[] strArray = new String[count];

      // build the array...
      count = 0;
      startIndex = 0;
      // This pass searches from index 1, so a delimiter at position 0 is counted above but not
      // split on here. The array then keeps a trailing null slot, which the null checks in
      // _readParameters reject.
      index = 0;
      while ((index = str.indexOf(delimiter, index + 1)) > -1) {
        strArray[count] = str.substring(startIndex, index);
        strArray[count] = strArray[count].trim();
        // The next token starts at the delimiter's last character, so it keeps the value's opening
        // quote. With "=" found at index 8 in "COUNTRY"="USA", the value starts at 10 and reads
        // "USA" with both quotes, while the key token ends at 8 and lacks its closing quote.
        startIndex = index + (delimiter.length() - 1);
        count++;
      }

      // append the last of the string...
      strArray[count] = str.substring(startIndex);
      // Everything after the last delimiter, trimmed, becomes the final token.
      strArray[count] = strArray[count].trim();
      return strArray;
    }
    else {
      return new String[] { str };
    }
  }
  
}
