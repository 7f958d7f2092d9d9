/*
 * Loads an export document into an ExportData through the shared JAXB context and schema. It then
 * offers pass-through getters and a lookup by name over the document's applications, inputs and
 * searches. Both getInstance overloads end in the stream version, which validates while it
 * unmarshals.
 */
package oracle.imaging.importexport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;

import oracle.imaging.Application;
import oracle.imaging.Definition;
import oracle.imaging.ExportData;
import oracle.imaging.ImagingException;
import oracle.imaging.Input;
import oracle.imaging.Search;
import oracle.imaging.common.Persistence;
import oracle.imaging.common.SecureXmlUnmarshaller;

/**
 * Reads an export file and exposes the unmarshalled data.
 * 
 */

public class ExportFile 
{
    /**
     * Every getter reads through this reference, so it must be non-null before any of them is
     * called. setExportData swaps it, and later calls see the new data.
     */
    private ExportData exportData;

    public ExportFile(ExportData exportData)
    {
        this.exportData = exportData;
    }

    public void setExportData(ExportData exportData)
    {
        this.exportData = exportData;
    }

    public ExportData getExportData()
    {
        return exportData;
    }

    public String getExportComments()
    {
        return exportData.getExportComments();
    }

    public Date getExportFileDate()
    {
        return exportData.getExportFileDate();
    }
    
    public List<Application> getApplications()
    {
        return exportData.getApplications();
    }
    
    public List<Input> getInputs()
    {
        return exportData.getInputs();
    }

    public List<Search> getSearches()
    {
        return exportData.getSearches();
    }

    /**
     * Returns an instance representing an exported file whose contents have 
     * been unmarshalled.
     * @param filename the name of the file
     * @return the instance representng the file
     * @throws JAXBException Unmarshalling errors from the file
     * @throws ImagingException errors loading the schema from the class path
     * @throws IOException errors accessing the file
     */
    public static ExportFile getInstance(String filename) throws JAXBException, ImagingException,IOException
    {
        InputStream in = new FileInputStream(filename);
        try
        {
            return getInstance(in);
        }
        finally
        {
            in.close();
        }
    }

    public static ExportFile getInstance(InputStream in) throws JAXBException, ImagingException,IOException
    {
        // Obtain the shared JAXBContext
        JAXBContext jaxbContext    = Persistence.getJAXBContext();

        // Setting this schema on the unmarshaller below means a document that does not validate
        // fails instead of producing a partial ExportData.
        Schema      schema         = Persistence.getSchema();
        // Create an Unmarshaller from the JAXBContext
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        unmarshaller.setSchema(schema);

        // Validation and parse failures surface as JAXBException. A root element that is not
        // ExportData fails the cast with ClassCastException.
        ExportData exportData = (ExportData)SecureXmlUnmarshaller.unmarshal(unmarshaller,in);
        return new ExportFile(exportData);
    }
    /**
     * Retrieve a definition either from the applications, inputs or 
     * searches based on the class type parmeter and the definition name.
     * 
     * @param defClass - The definition Class.
     * @param defName - The definition name.
     * @return The definition if found or null.
     */
    public Definition getDefinition(Class defClass,String defName)
    {
      List definitionList = null;
      // Matches on exact class equality. A subclass of Application, Input or Search, or any other
      // class, therefore leaves the list null, and the method returns null.
      if(defClass.equals(Application.class))
      {
        definitionList = exportData.getApplications();
      }
      else if(defClass.equals(Input.class))
      {
        definitionList = exportData.getInputs();
      }
      else if(defClass.equals(Search.class))
      {
        definitionList = exportData.getSearches();
      }
      
      if(definitionList != null)
      { 
        for(Object def:definitionList)
        {
          // Compares names ignoring case and returns the first match in list order. For example, a
          // defName of "invoices" finds a definition named "Invoices". A null defName never
          // matches, while a definition whose name is null throws NullPointerException.
          if(((Definition)def).getName().equalsIgnoreCase(defName))
            return (Definition)def;
        }
      }
    
      // Reached when the class is not one of the three, or when no name matched.
      return null;
    }
}
