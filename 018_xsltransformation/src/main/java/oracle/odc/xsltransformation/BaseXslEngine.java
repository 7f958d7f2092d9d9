/*
 * Shared helpers for XSL engine subclasses: parsing XML into a DOM, building JAXP transformers
 * with secure processing and indented output, resolving an argument to a file or URL, and opening
 * a UTF-8 output writer. The helpers keep no state; _getNewTransformer chains factory setup and
 * output setup so callers receive a ready transformer in one call.
 */
package oracle.odc.xsltransformation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is the base class for the various XSL Engines ...
 */
public abstract class BaseXslEngine {

  protected static final int BUFFER_SIZE = 8192;

  /**
   * This constructor is intended to be called by sub-classes ...
   */
  protected BaseXslEngine() {
    super();
  }

  /**
   * Normalize merges adjacent text nodes, so each run of text under an element becomes a single
   * node before callers query or copy it.
   */
  protected Document _parseXml(final InputStream input) throws IOException, ParserConfigurationException, SAXException {
    final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    // External entities resolve to empty content
    dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    final Document document = dBuilder.parse(input);
    document.getDocumentElement().normalize();
    return document;
  }

  protected static TransformerFactory _getTransformerFactory() throws TransformerConfigurationException {
    final TransformerFactory tFactory = TransformerFactory.newInstance();
    tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

    // Matches the lowercased class string, e.g. "class org.apache.xalan...", and sets the access
    // properties only for other factories; an empty value allows no protocol for external DTDs or
    // stylesheets. A failure to set them is ignored, leaving secure processing alone.
    if (!tFactory.getClass().toString().toLowerCase().contains("xalan")) {
      try {
        tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
      } catch (final Throwable t) {
        // Who cares?
      }
    }

    return tFactory;
  }

  protected static Transformer _initializeTransformer(final Transformer transformer) {
    if (transformer != null) {
      // Format the output nicely ...
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The indent-amount key is an Xalan-specific property, so it is only set when the class name
      // contains "xalan"; a null transformer is returned unchanged.
      if (transformer.getClass().toString().toLowerCase().contains("xalan")) {
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      }
    }

    return transformer;
  }

  protected static Transformer _getNewTransformer() throws TransformerConfigurationException {
    return _getNewTransformer(null);
  }

  protected static Transformer _getNewTransformer(final Source source) throws TransformerConfigurationException {
    final TransformerFactory tFactory = _getTransformerFactory();
    // With no source the factory yields the identity transformer, which copies its input to the
    // output unchanged.
    final Transformer transformer = (source == null) ? tFactory.newTransformer() : tFactory.newTransformer(source);
    return _initializeTransformer(transformer);
  }

  protected static URL _getResourceUrl(final String resource) {
    String parent = null;
    try {
      parent = System.getProperty("user.home");
    } catch (final SecurityException se) {
      parent = null;
    }

    // If user.home cannot be read, the null parent makes the overload fall back to user.dir
    // instead.
    if (parent != null) {
      return _getResourceUrl(new File(parent), resource);
    }

    return _getResourceUrl((File) null, resource);
  }

  protected static URL _getResourceUrl(final File parent, String resource) {
    URL resourceUrl = null;

    // Lookup order: the trimmed text as a path (a relative path resolves against the working
    // directory), then relative to parent, then, only when parent is null, relative to user.dir,
    // and last as a URL string. Null, blank or unmatched text returns null.
    if ((resource != null) && ((resource = resource.trim()).length() > 0)) {
      try {
        File file = null;

        if (((file = new File(resource)).isFile())
            || ((parent != null) && (((file = new File(parent, resource)).isFile())))) {
          resourceUrl = file.toURI().toURL();
        } else if (parent == null) {
          String cwd = null;

          try {
            cwd = System.getProperty("user.dir");
            file = new File(cwd, resource);
            if (file.isFile()) {
              resourceUrl = file.toURI().toURL();
            }
          } catch (final SecurityException se) {
            // Who cares?
          }
        }
      } catch (final Throwable t) {
        resourceUrl = null;
      }

      if (resourceUrl == null) {
        try {
          resourceUrl = new URL(resource);
        } catch (final Throwable t) {
          resourceUrl = null;
        }
      }
    }

    return resourceUrl;
  }

  protected static Writer _getDestination(final String destinationArg) {
    try {
      Writer destination = null;

      // Null or "STDOUT" in any case selects a UTF-8 writer over System.out; any other value
      // creates or truncates that file. Any failure returns null, which callers report as an
      // unusable destination.
      if ((destinationArg == null) || (destinationArg.equalsIgnoreCase("STDOUT"))) {
        destination = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
      } else {
        destination =
            new OutputStreamWriter(new BufferedOutputStream(
                new FileOutputStream(new File(destinationArg)),
                BUFFER_SIZE),
                StandardCharsets.UTF_8);
      }

      return destination;
    } catch (final Throwable t) {
      return null;
    }
  }

  /**
   * Connects first, then second; when second cannot connect, first's stream is closed before the
   * error is passed on.
   */
  protected static void _connect(final URLConnection first, final URLConnection second) throws IOException {
    first.connect();
    try {
      second.connect();
    }
    catch (IOException | RuntimeException e) {
      try {
        first.getInputStream().close();
      }
      catch (IOException suppressed) {
        e.addSuppressed(suppressed);
      }
      throw e;
    }
  }

}
