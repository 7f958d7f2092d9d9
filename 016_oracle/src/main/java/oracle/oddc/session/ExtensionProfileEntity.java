/*
 * Describes an extension profile as a JAXB value object. It has its own XML ID, points at a
 * workspace and a script by IDREF, embeds a BundleEntity as the driver, and carries its
 * configuration as raw bytes. The IDREF fields hold resolved objects rather than ID strings, so an
 * instance only marshals and unmarshals cleanly alongside the objects it references in the same
 * XML document. ExtensionProfileEntityDTO carries the same data with the script embedded and no
 * workspace link.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The Class ExtensionProfileEntity being used to represent objects of type ExtensionProfileEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionProfileEntity", propOrder = {
    "extensionProfileID",
    "onwerID",
    "workspace",
    "executionOrder",
    "description",
    "extensionDriver",
    "extensionScript",
    "extensionConfig"
})
public class ExtensionProfileEntity {

    // This is a unique XML ID, whitespace-collapsed on unmarshal, and other objects can target it
    // with an IDREF.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String extensionProfileID;
    // This is a plain string, not an IDREF, so no resolution or uniqueness check applies to it.
    protected String onwerID;
    // This is an Object-typed IDREF. After unmarshal it holds the object whose ID matched, and on
    // marshal JAXB writes that object's ID.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspace;
    // This is boxed, so null means there was no executionOrder element; this class does not order
    // profiles by the value.
    protected Integer executionOrder;
    protected String description;
    // The driver is nested in full, unlike extensionScript, which is linked by ID.
    protected BundleEntity extensionDriver;
    // The script is referenced by ID rather than embedded. getExtensionScript returns the resolved
    // object typed as Object, so callers must cast it.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object extensionScript;
    // This maps to base64Binary. The accessors hand the array out and take it in without copying,
    // so later edits to it change this profile.
    protected byte[] extensionConfig;

    /**
     * Gets the value of the extensionProfileID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getExtensionProfileID() {
        return extensionProfileID;
    }

    /**
     * Sets the value of the extensionProfileID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setExtensionProfileID(String value) {
        this.extensionProfileID = value;
    }

    /**
     * Gets the value of the onwerID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOnwerID() {
        return onwerID;
    }

    /**
     * Sets the value of the onwerID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOnwerID(String value) {
        this.onwerID = value;
    }

    /**
     * Gets the value of the workspace property.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getWorkspace() {
        return workspace;
    }

    /**
     * Sets the value of the workspace property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setWorkspace(Object value) {
        this.workspace = value;
    }

    /**
     * Gets the value of the executionOrder property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getExecutionOrder() {
        return executionOrder;
    }

    /**
     * Sets the value of the executionOrder property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setExecutionOrder(Integer value) {
        this.executionOrder = value;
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
     * Gets the value of the extensionDriver property.
     *
     * @return
     *     possible object is
     *     {@link BundleEntity }
     *
     */
    public BundleEntity getExtensionDriver() {
        return extensionDriver;
    }

    /**
     * Sets the value of the extensionDriver property.
     *
     * @param value
     *     allowed object is
     *     {@link BundleEntity }
     *
     */
    public void setExtensionDriver(BundleEntity value) {
        this.extensionDriver = value;
    }

    /**
     * Gets the value of the extensionScript property.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getExtensionScript() {
        return extensionScript;
    }

    /**
     * Sets the value of the extensionScript property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setExtensionScript(Object value) {
        this.extensionScript = value;
    }

    /**
     * Gets the value of the extensionConfig property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getExtensionConfig() {
        return extensionConfig;
    }

    /**
     * Sets the value of the extensionConfig property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setExtensionConfig(byte[] value) {
        this.extensionConfig = value;
    }

}
