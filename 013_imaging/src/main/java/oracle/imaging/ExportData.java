/*
 * The content of an export file: its comments, when it was written, and the application, input
 * and search definitions it carries.
 */
package oracle.imaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExportData
{
    private String exportComments;
    private Date exportFileDate;
    @XmlElement(name = "application")
    private List<Application> applications = new ArrayList<Application>();
    @XmlElement(name = "input")
    private List<Input> inputs = new ArrayList<Input>();
    @XmlElement(name = "search")
    private List<Search> searches = new ArrayList<Search>();

    public String getExportComments()
    {
        return exportComments;
    }

    public Date getExportFileDate()
    {
        return exportFileDate;
    }

    public List<Application> getApplications()
    {
        return applications;
    }

    public List<Input> getInputs()
    {
        return inputs;
    }

    public List<Search> getSearches()
    {
        return searches;
    }
}
