/*
 * Round-trips connection and export files through ConnectionFile, ExportFile and the shared JAXB
 * context of Persistence, and checks which files reading refuses. Each test writes its XML into a
 * temporary folder and reads it back by path or by stream. Comparing marshalled strings checks
 * every field at once. Export files are also searched for definitions by type and name.
 */
package oracle.imaging.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.imaging.Application;
import oracle.imaging.Input;
import oracle.imaging.Search;
import oracle.imaging.common.Persistence;

class ImportExportFileTest
{
    @TempDir
    Path dir;

    private String write(String name, String xml) throws Exception
    {
        // Returns the written file's path as a string, which is the form getInstance takes for
        // files.
        return Files.writeString(dir.resolve(name), xml).toString();
    }

    private static String marshal(Object data) throws JAXBException
    {
        StringWriter out = new StringWriter();
        Persistence.getJAXBContext().createMarshaller().marshal(data, out);
        return out.toString();
    }

    @Test
    void readsAndWritesConnectionFile() throws Exception
    {
        ConnectionFile read = ConnectionFile.getInstance(
            write("connection.xml", "<connection><id>7</id><name>Main store</name><details/></connection>"));
        Path written = dir.resolve("written.xml");
        try (OutputStream out = new FileOutputStream(written.toFile())) {
            Persistence.getJAXBContext().createMarshaller().marshal(read.getConnection(), out);
        }
        try (InputStream in = new FileInputStream(written.toFile())) {
            String again = marshal(ConnectionFile.getInstance(in).getConnection());
            // The second read, from a stream, must marshal to the same text as the first read,
            // from a path.
            assertEquals(marshal(read.getConnection()), again);
            // The elements come out in the order id, name, details, with empty details written as
            // an empty element.
            assertTrue(again.contains("<id>7</id><name>Main store</name><details/>"), again);
        }
    }

    @Test
    void readsAndWritesExportFileAndFindsDefinitionsByName() throws Exception
    {
        ExportFile read = ExportFile.getInstance(write("export.xml",
            "<exportData><exportComments>Monthly</exportComments><exportFileDate>2026-12-01T10:00:00Z</exportFileDate>"
            + "<application><name>Invoices</name></application><input><name>Scans</name></input>"
            + "<search><name>Open invoices</name></search></exportData>"));
        ExportFile again = ExportFile.getInstance(write("written.xml", marshal(read.getExportData())));
        assertEquals("Monthly", again.getExportComments());
        assertEquals(read.getExportFileDate(), again.getExportFileDate());
        // Lookup ignores case: INVOICES, scans and open invoices find the definitions named
        // Invoices, Scans and Open invoices.
        assertEquals("Invoices", again.getDefinition(Application.class, "INVOICES").getName());
        assertEquals("Scans", again.getDefinition(Input.class, "scans").getName());
        assertEquals("Open invoices", again.getDefinition(Search.class, "open invoices").getName());
        // A name is searched only among definitions of the requested type, and a type that is not
        // a definition class gives null rather than an error.
        assertNull(again.getDefinition(Input.class, "Invoices"));
        assertNull(again.getDefinition(String.class, "Invoices"));
    }

    @Test
    void refusesFilesTheSchemaDoesNotAllow() throws Exception
    {
        String noName = write("noname.xml", "<connection><id>7</id></connection>");
        // A connection without a name is not allowed by the schema, and the read fails with a
        // JAXBException.
        assertThrows(JAXBException.class, () -> ConnectionFile.getInstance(noName));
        String connection = write("connection.xml", "<connection><id>7</id><name>Main store</name></connection>");
        // A valid connection file read as an export file fails with a ClassCastException rather
        // than a JAXBException, because its root element is a connection.
        assertThrows(ClassCastException.class, () -> ExportFile.getInstance(connection));
    }

    @Test
    void refusesDoctypeWithExternalEntity() throws Exception
    {
        Path secret = dir.resolve("secret.txt");
        Files.writeString(secret, "top secret");
        // The entity points at a real file in the temporary folder; reading must fail rather than
        // put that file's text into the name.
        String file = write("doctype.xml", "<!DOCTYPE connection [<!ENTITY secret SYSTEM \"" + secret.toUri() + "\">]>"
            + "<connection><id>7</id><name>&secret;</name></connection>");
        assertThrows(JAXBException.class, () -> ConnectionFile.getInstance(file));
    }
}
