/*
 * Reads a Connection from an XML file or stream, validating it against the shared schema while
 * unmarshalling. The result is wrapped so that callers can fetch it through getConnection.
 */
package oracle.imaging.importexport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;

import oracle.imaging.Connection;
import oracle.imaging.ImagingException;
import oracle.imaging.common.Persistence;
import oracle.imaging.common.SecureXmlUnmarshaller;

/**
 * 
 * Loads a connection from a connection file and exposes the Connection.
 *
 */
public class ConnectionFile 
{
	private Connection connection;
	/**
	 * Protected, so instances come from getInstance or from subclasses.
	 */
	protected ConnectionFile(Connection connection)
    {
        this.connection = connection;
    }
	
	public Connection getConnection()
	{
		return connection;
	}
	
	
	public static ConnectionFile getInstance(String filename) throws JAXBException, ImagingException,IOException
    {
        FileInputStream in = new FileInputStream(filename);
        try
        {
            return getInstance(in);
        }
        finally
        {
            in.close();
        }
    }
	public static ConnectionFile getInstance(InputStream in) throws JAXBException, ImagingException,IOException
	{
		JAXBContext jaxbContext    = Persistence.getJAXBContext();
		Schema      schema         = Persistence.getSchema();
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// With the schema set, any document that does not validate makes the unmarshal fail with
		// JAXBException.
		unmarshaller.setSchema(schema);
		// The cast throws ClassCastException if the root element maps to a type other than
		// Connection.
		Connection conn = (Connection)SecureXmlUnmarshaller.unmarshal(unmarshaller,in);
		return new ConnectionFile(conn);
	}
}
