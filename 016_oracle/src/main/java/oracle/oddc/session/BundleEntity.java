/*
 * Describes one downloadable bundle as JAXB binds it to the bundleEntity schema type: symbolic
 * name, display name, version, snapshot, cpu and os values, size, extension interface and file
 * name. The symbolic name is the XML ID, so within one document it identifies the bundle and can
 * be the target of an IDREF elsewhere. JAXB reads and writes the fields directly in propOrder
 * order, and each is a nullable reference omitted from the XML when null.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for bundleEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="bundleEntity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="bundleSymbolicName" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/>
 *         &lt;element name="bundleName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="bundleVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="snapshot" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="cpu" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="os" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="bundleSize" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="extensionInterface" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="filename" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bundleEntity", propOrder = { "bundleSymbolicName", "bundleName", "bundleVersion",
        "snapshot", "cpu", "os", "bundleSize", "extensionInterface", "filename" })
public class BundleEntity
{

    // As the XML ID, it must be unique among all IDs in one document; the adapter trims it and
    // collapses whitespace when unmarshalling.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String bundleSymbolicName;

    protected String bundleName;

    // The version is kept as text; nothing here parses or compares versions.
    protected String bundleVersion;

    // Stored as a string, not a boolean, so its text is kept exactly as received.
    protected String snapshot;

    // cpu and os are plain strings that no logic in this class matches against.
    protected String cpu;

    protected String os;

    // Long rather than long, so a missing size stays null instead of 0.
    protected Long bundleSize;

    // Stored as text; nothing here loads or checks a type by this name.
    protected String extensionInterface;

    // Separate from bundleName and bundleSymbolicName; none of the three is derived from another.
    protected String filename;

    /**
     * Gets the value of the bundleSymbolicName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBundleSymbolicName()
    {
        // Null until set or unmarshalled.
        return bundleSymbolicName;
    }

    /**
     * Sets the value of the bundleSymbolicName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBundleSymbolicName(String value)
    {
        // A value set with surrounding spaces keeps them until the next unmarshal collapses them,
        // because the adapter changes only unmarshalled text.
        this.bundleSymbolicName = value;
    }

    /**
     * Gets the value of the bundleName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBundleName()
    {
        return bundleName;
    }

    /**
     * Sets the value of the bundleName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBundleName(String value)
    {
        this.bundleName = value;
    }

    /**
     * Gets the value of the bundleVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBundleVersion()
    {
        // Returned as the raw string.
        return bundleVersion;
    }

    /**
     * Sets the value of the bundleVersion property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBundleVersion(String value)
    {
        this.bundleVersion = value;
    }

    /**
     * Gets the value of the snapshot property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSnapshot()
    {
        return snapshot;
    }

    /**
     * Sets the value of the snapshot property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSnapshot(String value)
    {
        this.snapshot = value;
    }

    /**
     * Gets the value of the cpu property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCpu()
    {
        return cpu;
    }

    /**
     * Sets the value of the cpu property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCpu(String value)
    {
        this.cpu = value;
    }

    /**
     * Gets the value of the os property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOs()
    {
        // Null when the os element was missing.
        return os;
    }

    /**
     * Sets the value of the os property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOs(String value)
    {
        this.os = value;
    }

    /**
     * Gets the value of the bundleSize property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getBundleSize()
    {
        // Unboxing a null return into a long throws NullPointerException, so test for null first.
        return bundleSize;
    }

    /**
     * Sets the value of the bundleSize property.
     * 
     * @param value allowed object is {@link Long }
     * 
     */
    public void setBundleSize(Long value)
    {
        // The size is stored as given; nothing checks it against a file.
        this.bundleSize = value;
    }

    /**
     * Gets the value of the extensionInterface property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getExtensionInterface()
    {
        // Returns null when no interface name was sent.
        return extensionInterface;
    }

    /**
     * Sets the value of the extensionInterface property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setExtensionInterface(String value)
    {
        this.extensionInterface = value;
    }

    /**
     * Gets the value of the filename property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFilename()
    {
        // Returned as stored; no path handling is done here.
        return filename;
    }

    /**
     * Sets the value of the filename property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFilename(String value)
    {
        // Accepts null, which leaves the filename element out of the XML.
        this.filename = value;
    }

}
