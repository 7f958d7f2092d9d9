/*
 * Holds the one JAXB context for the connection and export files and the schema that checks them,
 * each built on first use. The schema ships beside this class as imaging.xsd.
 */
package oracle.imaging.common;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

import oracle.imaging.Connection;
import oracle.imaging.ExportData;
import oracle.imaging.ImagingException;

public final class Persistence
{
    private static JAXBContext jaxbContext;
    private static Schema schema;

    private Persistence()
    {
    }

    public static synchronized JAXBContext getJAXBContext() throws JAXBException
    {
        if (jaxbContext == null)
            jaxbContext = JAXBContext.newInstance(Connection.class, ExportData.class);
        return jaxbContext;
    }

    public static synchronized Schema getSchema() throws ImagingException
    {
        if (schema == null) {
            try {
                schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(Persistence.class.getResource("imaging.xsd"));
            }
            catch (SAXException e) {
                throw new ImagingException("Cannot load the schema imaging.xsd", e);
            }
        }
        return schema;
    }
}
