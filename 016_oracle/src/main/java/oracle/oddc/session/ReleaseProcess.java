/*
 * Describes one release process entry that a profile lists in its releaseProcesses element: a name
 * and description, processor and job identifiers, and a flag marking the default. JAXB binds the
 * five fields directly in propOrder order. Four are nullable strings, and the flag is a primitive
 * boolean that is always present in the output.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Release Process available on an ODDC Profile.
 *
 *
 * <p>Java class for ReleaseProcess complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="ReleaseProcess"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="processorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="jobID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="defaultRelease" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleaseProcess", propOrder = {
    "name",
    "description",
    "processorID",
    "jobID",
    "defaultRelease"
})
public class ReleaseProcess {

    // The strings start null, and a null one is omitted on output. Nothing here requires a name to
    // be set or to be unique among a profile's processes.
    protected String name;
    protected String description;
    // processorID and jobID are independent plain strings, not IDREFs, and are never checked
    // against the profile's own batchProcessorID or batchProcessorJobID.
    protected String processorID;
    protected String jobID;
    // A primitive, so an absent element reads as false and the flag is always written. Several
    // entries in one list may all carry true, since nothing here enforces a single default.
    protected boolean defaultRelease;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the processorID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProcessorID() {
        return processorID;
    }

    /**
     * Sets the value of the processorID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProcessorID(String value) {
        this.processorID = value;
    }

    /**
     * Gets the value of the jobID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getJobID() {
        return jobID;
    }

    /**
     * Sets the value of the jobID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setJobID(String value) {
        this.jobID = value;
    }

    /**
     * Gets the value of the defaultRelease property.
     *
     */
    public boolean isDefaultRelease() {
        return defaultRelease;
    }

    /**
     * Sets the value of the defaultRelease property.
     *
     */
    public void setDefaultRelease(boolean value) {
        // Changes only this entry's flag; it does not clear the flag on other entries of the same
        // profile.
        this.defaultRelease = value;
    }

}
