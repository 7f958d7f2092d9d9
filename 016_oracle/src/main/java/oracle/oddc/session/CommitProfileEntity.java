/*
 * Holds one commit profile as a JAXB field-bound object: driver identifiers, flags, ordering and
 * error-policy numbers, three opaque byte arrays, locale and formatting strings, and a back
 * reference to its workspace. The profile's own commitProfileID is its XML ID, and workspaceEntity
 * is written as just the ID of whatever object it points at. Document types are kept as
 * JAXBElement wrappers rather than plain values, so each entry carries its own element name and
 * nil flag.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommitProfileEntity", propOrder = {
    "commitProfileID",
    "profileName",
    "exportDriverID",
    "attachExportDriverID",
    "commitDriverID",
    "active",
    "executionOrder",
    "errorHandlingPolicy",
    "configData",
    "exportData",
    "attachExportData",
    "workspaceEntity",
    "documentTypes",
    "defaultLocale",
    "defaultDateFormat",
    "encoding"
})



public class CommitProfileEntity {

    // ID for this profile; whitespace is collapsed on read and write, so Java code comparing IDs
    // must use the collapsed form.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String commitProfileID;
    protected String profileName;
    protected String exportDriverID;
    protected String attachExportDriverID;
    protected String commitDriverID;
    // Boxed, so isActive() returns null when the element was absent; unboxing that straight into a
    // boolean throws NullPointerException.
    protected Boolean active;
    protected Integer executionOrder;
    protected Integer errorHandlingPolicy;
    // Byte arrays are bound as base64 text in XML; the getters and setters hand over the array
    // itself, so changing it after a get or set changes this profile's data.
    protected byte[] configData;
    protected byte[] exportData;
    protected byte[] attachExportData;
    // Typed as Object so any bound object with an @XmlID can be referenced. On write only the
    // target's ID string is emitted, so the target needs a non-null ID; on read JAXB resolves the
    // string to the object with that ID in the same document.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    // Element-ref binding keeps each entry as a JAXBElement so its element name and nil state
    // survive; callers read values with getValue() and add new entries already wrapped in a
    // JAXBElement.
    @XmlElementRef(name = "documentTypes", type = JAXBElement.class, required = false)
    protected List<JAXBElement<Object>> documentTypes;
    protected String defaultLocale;
    protected String defaultDateFormat;
    protected String encoding;

    
    public String getCommitProfileID() {
        return commitProfileID;
    }

    public void setCommitProfileID(String value) {
        this.commitProfileID = value;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String value) {
        this.profileName = value;
    }

    public String getExportDriverID() {
        return exportDriverID;
    }

    public void setExportDriverID(String value) {
        this.exportDriverID = value;
    }

    public String getAttachExportDriverID() {
        return attachExportDriverID;
    }

    public void setAttachExportDriverID(String value) {
        this.attachExportDriverID = value;
    }

    public String getCommitDriverID() {
        return commitDriverID;
    }

    public void setCommitDriverID(String value) {
        this.commitDriverID = value;
    }

    public Boolean isActive() {
        return active;
    }
    
    public void setActive(Boolean value) {
        this.active = value;
    }
    
    public Integer getExecutionOrder() {
        return executionOrder;
    }

    public void setExecutionOrder(Integer value) {
        this.executionOrder = value;
    }

    public Integer getErrorHandlingPolicy() {
        return errorHandlingPolicy;
    }

    public void setErrorHandlingPolicy(Integer value) {
        this.errorHandlingPolicy = value;
    }

    public byte[] getConfigData() {
        return configData;
    }

    public void setConfigData(byte[] value) {
        this.configData = value;
    }

    public byte[] getExportData() {
        return exportData;
    }

    public void setExportData(byte[] value) {
        this.exportData = value;
    }

    public byte[] getAttachExportData() {
        return attachExportData;
    }

    public void setAttachExportData(byte[] value) {
        this.attachExportData = value;
    }

    public Object getWorkspaceEntity() {
        return workspaceEntity;
    }

    public void setWorkspaceEntity(Object value) {
        this.workspaceEntity = value;
    }

    public List<JAXBElement<Object>> getDocumentTypes() {
        if (documentTypes == null) {
            documentTypes = new ArrayList<JAXBElement<Object>>();
        }
        return this.documentTypes;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(String value) {
        this.defaultLocale = value;
    }

    public String getDefaultDateFormat() {
        return defaultDateFormat;
    }

    public void setDefaultDateFormat(String value) {
        this.defaultDateFormat = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

}
