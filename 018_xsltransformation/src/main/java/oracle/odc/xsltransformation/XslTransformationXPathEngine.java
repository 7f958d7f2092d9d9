/*
 * Fills in an index definition document from an XML source: each index element with an _xpath
 * child has that XPath evaluated against the source. The result is written as the index's
 * fieldValue text, and the _xpath element is removed. main resolves the arguments through
 * base-class helpers and maps failures to negative exit codes. The URL overload parses both
 * documents; the Document overload evaluates every index, strips whitespace and comments, and
 * writes the changed definition document. For example, <index><_xpath>/order/id</_xpath></index>
 * against <order><id> 42 </id></order> becomes <index><fieldValue>42</fieldValue></index>.
 */
package oracle.odc.xsltransformation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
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
 * Engine evaluating the XPaths of an index definition file against an XML source,
 * writing each value into the index's fieldValue in place of the xpath
 */
public class XslTransformationXPathEngine extends BaseXslEngine {

  private static final int NO_ERROR                  = 0;
  /**
   * Exit statuses are negative: -100 for any exception while processing and -101 for too few
   * arguments. -102 to -104 mean a missing index file, source or output. A POSIX shell sees them
   * modulo 256, so -100 shows as 156.
   */
  public static final int  SYSTEM_ERROR_CODE         = -100;
  public static final int  USAGE_ERROR_CODE          = -101;
  public static final int  INDEXDEF_ERROR_CODE       = -102;
  public static final int  XML_ERROR_CODE            = -103;
  public static final int  DESTINATION_ERROR_CODE    = -104;

  public static final String SYSTEM_ERROR_MESSAGE       = "XPath Mapping failed due to system error";

  public static final String USAGE_ERROR_MESSAGE        = "Usage: XslTransformationXPathEngine index-file xml-file [output-indexes]";
  /**
   * In these MessageFormat patterns a doubled single quote prints one literal quote around the
   * echoed argument.
   */
  public static final String INDEXDEF_ERROR_MESSAGE     = "Unable to locate index definitions from argument ''{0}''";
  public static final String XML_ERROR_MESSAGE          = "Unable to locate XML from argument ''{0}''";
  public static final String DESTINATION_ERROR_MESSAGE_1 = "Unable to establish output as STDOUT";
  public static final String DESTINATION_ERROR_MESSAGE_2 = "Unable to establish output from argument ''{0}''";

  public XslTransformationXPathEngine() {
    super();
  }

  /**
   * executes the single XPath evaluation as string and copies back the value to the designated
   * fieldValue node
   * 
   * @param sourceDocument  XML document we care about
   * @param xPath           text content for single xpath evaluation
   * @param idxElement      index element receiving the fieldValue
   */
  private void _executeXPath(Document sourceDocument, String xPath, Element idxElement) throws XPathExpressionException {

    NodeList fieldValueNodes = idxElement.getElementsByTagName("fieldValue");
    Element fieldValueElement = (fieldValueNodes.getLength() > 0) ? (Element)fieldValueNodes.item(0) : null;
    
    // A new XPath object compiles the expression on each call; it is evaluated against the source
    // document itself, so a relative path is resolved from the document node.
    XPathExpression expression = XPathFactory.newInstance().newXPath().compile(xPath);

    try {
      // Evaluating as a node set throws when the expression yields a number, string or boolean;
      // the catch block below handles those results.
      NodeList nodeList = (NodeList)expression.evaluate(sourceDocument, XPathConstants.NODESET);
      // Only a result of exactly one node is written; zero or several matches leave the index
      // element untouched, including any fieldValue it already has.
      if (nodeList != null && nodeList.getLength() == 1) {
        String newValue = nodeList.item(0).getTextContent();
        // The node's text is trimmed before use, and an all-whitespace result writes nothing.
        if (newValue != null && ((newValue = newValue.trim()).length() > 0)){
          
          // update fieldvalue, creating the node if necessary
          fieldValueNodes = idxElement.getElementsByTagName("fieldValue");
          // getElementsByTagName searches all descendants, so the first fieldValue anywhere below
          // the index element is reused; one is created and appended only when none exists.
          if(fieldValueNodes == null || fieldValueNodes.getLength() == 0) {
            fieldValueElement = idxElement.getOwnerDocument().createElement("fieldValue");
            idxElement.appendChild(fieldValueElement);            
          }
          else {
            fieldValueElement = (Element)fieldValueNodes.item(0);
          }
          
          // update value
          fieldValueElement.setTextContent(newValue);
          
        }
      }
    }
    catch (Throwable t) {
      // the expression did not yield a node set: evaluate it again as the reported type
      if(t.getMessage().contains("Can not convert #NUMBER to a NodeList")) {
        // The branch is chosen by the wording of the exception message from the XPath
        // implementation, and the expression is evaluated a second time as the type that message
        // names. Numbers go through Double.toString, so count(//item) over three items writes 3.0.
        Double doubleValue = (Double)expression.evaluate(sourceDocument, XPathConstants.NUMBER);
        if(doubleValue != null) {
          String doubleValueInString = doubleValue.toString();
          if(doubleValueInString != null && doubleValueInString.length() > 0) {
            
            // update fieldvalue, creating the node if necessary
            if(fieldValueElement == null) {
              fieldValueElement = idxElement.getOwnerDocument().createElement("fieldValue");
              idxElement.appendChild(fieldValueElement);
            }
            
            // update value
            fieldValueElement.setTextContent(doubleValueInString);
          }
        }        
      }
      else if(t.getMessage().contains("Can not convert #STRING to a NodeList")) {
        // Unlike the node-set path, a string result is not trimmed; only an empty string writes
        // nothing.
        String stringValue = (String)expression.evaluate(sourceDocument, XPathConstants.STRING);        
        if(stringValue != null && stringValue.length() > 0) {
          
          // update fieldvalue, creating the node if necessary
          if(fieldValueElement == null) {
            fieldValueElement = idxElement.getOwnerDocument().createElement("fieldValue");
            idxElement.appendChild(fieldValueElement);
          }
          
          // update value
          fieldValueElement.setTextContent(stringValue);
        }                
      }
      else if(t.getMessage().contains("Can not convert #BOOLEAN to a NodeList")) {
        // A boolean result always writes the text true or false.
        Boolean bool = (Boolean)expression.evaluate(sourceDocument, XPathConstants.BOOLEAN);
        if(bool != null){
          
          // update fieldvalue, creating the node if necessary
          if(fieldValueElement == null) {
            fieldValueElement = idxElement.getOwnerDocument().createElement("fieldValue");
            idxElement.appendChild(fieldValueElement);
          }
          
          // update value
          fieldValueElement.setTextContent(bool.toString());
        }        
      }
      else {
        // Any other failure is printed and rethrown without its cause, which ends the whole run,
        // because processXPath does not catch it.
        t.printStackTrace(System.err);
        throw new XPathExpressionException("Failure during evaluation of xpath expression");
      }
    }
  }
    
  /**
   * HELPER FUNCTION: trims text nodes and removes empty text nodes and comments
   * 
   * @param node   node to clean recursively
   */
  private void _clean(Node node){
    NodeList children = node.getChildNodes();
    Node child = null;
    short nodeType;
    String trimmedNodeVal;
    // Children are walked from last to first so that removing one does not shift the positions
    // still to be visited.
    for(int i=children.getLength()-1;i>=0;i--){
     child = children.item(i);
      nodeType = child.getNodeType();
      // Elements are cleaned recursively; other node types, such as CDATA sections and processing
      // instructions, are left as they are.
      if(nodeType == Node.ELEMENT_NODE){
        _clean(child);
      } 
      else if(nodeType == Node.TEXT_NODE && child.getNodeValue()!=null){
        // Text is trimmed in place and removed when nothing remains, so indentation disappears
        // from the output; in mixed content the spaces beside child elements are lost too.
        trimmedNodeVal = child.getNodeValue().trim();
        if(trimmedNodeVal.length() == 0) {
          node.removeChild(child);
        }
        else {
          child.setNodeValue(trimmedNodeVal);
        }
      } 
      else if (nodeType == Node.COMMENT_NODE){
        // Comments are dropped at every depth, including those directly under the document node
        // when a Document is passed in.
        node.removeChild(child);
      }
    }
  }

  /**
   * Evaluates the XPaths of the index definitions against the XML source
   * and writes the resulting index definitions out.
   * 
   * It's your responsibility to handle error handling, security/access etc..
   *
   * @param indexDef      URL for finding the index definitions in canonical form
   * @param source        URL for finding the XML source in canonical form
   * @param destination   Writer to flush content out to ... pass a buffered writer
   * 
   * @throws IOException, TransformerException
   */
  public void processXPath(URL indexDef, URL source, Writer destination) throws IOException,
                                                                                TransformerException,
                                                                                ParserConfigurationException,
                                                                                SAXException,
                                                                                XPathExpressionException {

    // (1) prep the url connections
    URLConnection indexDefConnection = indexDef.openConnection();
    // Caching is disabled on both connections, and both are connected before either stream is
    // read.
    indexDefConnection.setUseCaches(false);

    URLConnection sourceConnection = source.openConnection();
    sourceConnection.setUseCaches(false);

    // (2) make connections
    _connect(indexDefConnection, sourceConnection);
    Document indexDefDocument = null;
    Document sourceDocument = null;
    // (3) parse both documents from buffered streams
    try (InputStream indexDefStream = new BufferedInputStream(indexDefConnection.getInputStream(), BUFFER_SIZE)) {
      try(InputStream sourceStream = new BufferedInputStream(sourceConnection.getInputStream(), BUFFER_SIZE)) {      
        // Both documents are fully parsed inside the nested try blocks, so both streams are closed
        // before any XPath runs.
        indexDefDocument = _parseXml(indexDefStream);                
        sourceDocument = _parseXml(sourceStream);
      }
    }

    // The definition document is changed in place by the Document overload and then written to the
    // destination.
    processXPath(indexDefDocument, sourceDocument, destination);
  }

  public void processXPath(Document indexDefDocument, Document sourceDocument, Writer destination) throws IOException,
                                                                          TransformerException,
                                                                          XPathExpressionException {
    
    // (1) Execute the XPaths for all content...
    XPath xpath = XPathFactory.newInstance().newXPath();
    XPathExpression indexExpression = xpath.compile("//index[_xpath]");
    // Selects every index element at any depth that has an _xpath child; index elements without
    // one reach the output unchanged except for cleaning.
    NodeList indexList = (NodeList)indexExpression.evaluate(indexDefDocument, XPathConstants.NODESET);
    
    if(indexList != null && indexList.getLength() > 0) {
      String xPathStr = null;
      Element idxElement = null;
      Element xPathElement = null;
      
      for(int i=0;i<indexList.getLength();i++) {
        // For each index, the text of its first direct _xpath child is compiled as the
        // expression; afterwards that _xpath element is removed so it does not appear in the
        // output.
        idxElement = (Element)indexList.item(i);
        xPathElement = (Element)xpath.evaluate("_xpath", idxElement, XPathConstants.NODE);
        xPathStr = xPathElement.getTextContent();
        
        // execute xpath evaluation at node location for getting element data
        _executeXPath(sourceDocument, xPathStr, idxElement);
        
        // everything's done ... remove the xpath element
        idxElement.removeChild(xPathElement);
      }
    }
    
    // (2) Clean the document in memory to remove any residual --nicety
    _clean(indexDefDocument);

    // (3) transform the document out into the destination
    Transformer transformer = _getNewTransformer();
    // Cleaning has already run on the whole modified definition document before it is serialized
    // with the base class's transformer; the writer is flushed, not closed.
    transformer.transform(new DOMSource(indexDefDocument), new StreamResult(destination));
    destination.flush();
  }

  public static void main(String[] args) {
    // Holds the first failure found; its value becomes the process exit status.
    int errorCode = NO_ERROR;

    // Validate passed parameters...
    if (args == null || (args.length < 2)) {
      System.err.println(XslTransformationXPathEngine.USAGE_ERROR_MESSAGE);
      errorCode = XslTransformationXPathEngine.USAGE_ERROR_CODE;
    }

    // If all is good... get those resources
    if (errorCode == XslTransformationXPathEngine.NO_ERROR) {

      // need to fail if any cannot find or obtain
      String indexDefArg = args[0];
      String sourceArg = args[1];
      // The optional third argument names the output; without it, null is passed to
      // _getDestination.
      String destinationArg = (args.length >= 3) ? args[2] : null;

      // ensure we have the resource...
      URL indexDefUrl = _getResourceUrl(indexDefArg);
      URL sourceUrl = _getResourceUrl(sourceArg);
      // All lookups run before the checks, so the destination is set up even if a check fails, and
      // it is closed at the end of this block.
      Writer destination = _getDestination(destinationArg);

      // If we don't have index definitions, we're not moving anywhere...
      if (indexDefUrl == null) {
        System.err.println(MessageFormat.format(XslTransformationXPathEngine.INDEXDEF_ERROR_MESSAGE, indexDefArg));
        errorCode = XslTransformationXPathEngine.INDEXDEF_ERROR_CODE;
      }
      
      // If we don't have source, we're not moving anywhere...
      if (errorCode == XslTransformationXPathEngine.NO_ERROR && sourceUrl == null) {
        System.err.println(MessageFormat.format(XslTransformationXPathEngine.XML_ERROR_MESSAGE, sourceArg));
        errorCode = XslTransformationXPathEngine.XML_ERROR_CODE;
      }

      // If we don't have destination, we're not moving anywhere...
      if (errorCode == XslTransformationXPathEngine.NO_ERROR && destination == null) {
        // A missing output argument gets the STDOUT message; otherwise the argument itself is
        // echoed.
        if(destinationArg == null) {
          System.err.println(XslTransformationXPathEngine.DESTINATION_ERROR_MESSAGE_1);          
        }
        else {
          System.err.println(MessageFormat.format(XslTransformationXPathEngine.DESTINATION_ERROR_MESSAGE_2, destinationArg));
        }
        errorCode = XslTransformationXPathEngine.DESTINATION_ERROR_CODE;
      }

      // If we have not yet encountered error... PROCESS!
      if (errorCode == XslTransformationXPathEngine.NO_ERROR) {
        // Any Throwable, including the rethrown XPath failure, is reported with its stack trace
        // and maps to -100.
        try {
          XslTransformationXPathEngine engine = new XslTransformationXPathEngine();
          engine.processXPath(indexDefUrl, sourceUrl, destination);
        }
        catch (Throwable t) {
          System.err.println(XslTransformationXPathEngine.SYSTEM_ERROR_MESSAGE);
          t.printStackTrace(System.err);
          errorCode = XslTransformationXPathEngine.SYSTEM_ERROR_CODE;
        }
      }

      // we want to close this on completion
      try {
        // A failure to close is ignored so it cannot change the exit status.
        if (destination != null) {
          destination.close();
        }
      }
      catch (Throwable t) {
        // ignore
      }
    }

    // Exits with 0 on success or with the first negative code recorded.
    System.exit(errorCode);
  }
}
