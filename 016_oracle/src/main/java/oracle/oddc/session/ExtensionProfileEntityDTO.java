/*
 * Carries the same extension-profile data as ExtensionProfileEntity in a self-contained form.
 * There is no workspace field, the script is an embedded ScriptEntity rather than an IDREF, and
 * the ID is a plain string. Because nothing here is an XML ID or IDREF, an instance marshals
 * without any other object having to be present in the same XML document. Field order on output
 * follows propOrder, and every accessor reads or writes its field directly.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class ExtensionProfileEntityDTO being used to represent objects of type ExtensionProfileEntityDTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionProfileEntityDTO", propOrder = {
    "extensionProfileID",
    "onwerID",
    "executionOrder",
    "description",
    "extensionDriver",
    "extensionScript",
    "extensionConfig"
})
public class ExtensionProfileEntityDTO {

    // This is a plain string with no whitespace collapsing or ID uniqueness. A value of " p1 " is
    // read back with its spaces, unlike the same field in ExtensionProfileEntity.
    protected String extensionProfileID;
    // This is a plain string, written and read as is.
    protected String onwerID;
    // This is boxed, so null means the executionOrder element was absent.
    protected Integer executionOrder;
    protected String description;
    // The driver is nested in full, the same way as in ExtensionProfileEntity.
    protected BundleEntity extensionDriver;
    // The ScriptEntity's own elements are written inside this DTO, where ExtensionProfileEntity
    // writes only an ID reference.
    protected ScriptEntity extensionScript;
    // This is base64Binary on the wire, and the getter and setter share the array reference rather
    // than copying it.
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
     *     {@link ScriptEntity }
     *
     */
    public ScriptEntity getExtensionScript() {
        return extensionScript;
    }

    /**
     * Sets the value of the extensionScript property.
     *
     * @param value
     *     allowed object is
     *     {@link ScriptEntity }
     *
     */
    public void setExtensionScript(ScriptEntity value) {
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
