/*
 * Turns XML from a byte stream or a character reader into a JAXB object by way of a StAX
 * XMLStreamReader whose factory has DTD support and external entities switched off. Each public
 * overload builds a fresh factory and wraps its input in a stream reader. It then hands that
 * reader to the private overload, which runs the caller's unmarshaller and closes the stream
 * reader afterwards. Errors from setting up the StAX reader come back to the caller as
 * JAXBException.
 */
package oracle.imaging.common;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class SecureXmlUnmarshaller

{

    /**
     * Private constructor, because the class only holds static helpers and is never instantiated.
     */
    private SecureXmlUnmarshaller()
    {

    }

    /**
     * Unmarshal the XML from a stream using an XMLStreamReader.
     * 
     * @param unmarshaller The unmarshaller
     * @param xmlStream The xml stream
     * @return The object representing the xml.
     * @throws JAXBException
     */
    public static Object unmarshal(final Unmarshaller unmarshaller, final InputStream xmlStream) throws JAXBException
    {
        try
        {
            XMLInputFactory xmlInputFactory = createSecureXmlInputFactory();
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(xmlStream);
            // Only the input source changes here, so any schema or event handler already set on
            // the passed unmarshaller still applies.
            return unmarshal(unmarshaller, xmlStreamReader);
        }
        catch (final XMLStreamException e)
        {
            // Wraps the StAX exception so that callers only ever have to handle JAXBException.
            throw new JAXBException(e);
        }
    }

    /**
     * Unmarshal the XML from a reader using an XMLStreamReader.
     * 
     * @param unmarshaller The unmarshaller.
     * @param xmlReader The xml reader.
     * @return The object representing the xml.
     * @throws JAXBException
     */
    public static Object unmarshal(final Unmarshaller unmarshaller, final Reader xmlReader) throws JAXBException
    {
        try
        {
            XMLInputFactory xmlInputFactory = createSecureXmlInputFactory();
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(xmlReader);
            return unmarshal(unmarshaller, xmlStreamReader);
        }
        catch (final XMLStreamException e)
        {
            throw new JAXBException(e);
        }
    }

    private static XMLInputFactory createSecureXmlInputFactory()
    {
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();

        // Both properties are set on every new factory. A factory implementation that does not
        // support either property throws IllegalArgumentException here rather than handing back a
        // looser parser.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        return xmlInputFactory;
    }

    // Finally clause is needed.
    private static Object unmarshal(final Unmarshaller unmarshaller, final XMLStreamReader xmlStreamReader)
            throws JAXBException
    {
        try
        {
            return unmarshaller.unmarshal(xmlStreamReader);
        }
        finally
        {
            if (xmlStreamReader != null)
            {
                try
                {
                    // Closing the stream reader does not close the caller's underlying InputStream
                    // or Reader, so the caller still has to close it. A failure while closing is
                    // dropped so that it cannot replace the returned result or the unmarshalling
                    // exception.
                    xmlStreamReader.close();
                }
                catch (final XMLStreamException e)
                {
                    // ignore.
                }
            }
        }
    }
}
