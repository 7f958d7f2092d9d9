/*
 * Represents a script record for XML binding: its own XML ID, descriptive text, a last-modified
 * timestamp and user, and two IDREF links to a script object and a workspace elsewhere in the same
 * document. JAXB reads and writes the fields directly in propOrder order. The IDREF fields hold
 * resolved objects rather than identifier strings, so callers must cast them and must assign only
 * objects that carry an XML ID. No setter touches the last-modified fields, so those change only
 * when set explicitly.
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
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Script entity for an ODDC Script.
 *
 *
 * <p>Java class for scriptEntity complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="scriptEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="scriptID" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/&gt;
 *         &lt;element name="productID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="scriptName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="lastModifiedDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="lastModifiedUserID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="scriptObjectEntity" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/&gt;
 *         &lt;element name="workspace" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scriptEntity", propOrder = {
    "scriptID",
    "productID",
    "scriptName",
    "description",
    "lastModifiedDateTime",
    "lastModifiedUserID",
    "scriptObjectEntity",
    "workspace"
})
public class ScriptEntity {

    // The adapter collapses whitespace on unmarshal, so an ID with stray leading or trailing
    // spaces still matches the IDREF that points at it. XML ID values must be unique within one
    // document for other elements to reference this script.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String scriptID;
    // A plain string, not an ID or IDREF, so it is never resolved or checked against any other
    // element.
    protected String productID;
    protected String scriptName;
    protected String description;
    // Mapped to xs:dateTime. The calendar is kept by reference and is mutable, so changing it
    // after the setter call changes what gets marshalled. Fields left undefined on the calendar,
    // such as the time zone, are omitted from the written text.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastModifiedDateTime;
    // Text only, not linked to any user object. Setting other fields never updates this or
    // lastModifiedDateTime, so callers set both explicitly.
    protected String lastModifiedUserID;
    // Holds the object that this element's IDREF names. On marshal JAXB writes that object's ID,
    // so anything assigned here must carry an @XmlID property. On unmarshal the target must appear
    // in the same document for the reference to resolve.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object scriptObjectEntity;
    // Uses the same IDREF handling as scriptObjectEntity: the resolved workspace object is stored,
    // never the ID text, and callers cast it to the expected type.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspace;

    /**
     * Gets the value of the scriptID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getScriptID() {
        return scriptID;
    }

    /**
     * Sets the value of the scriptID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setScriptID(String value) {
        this.scriptID = value;
    }

    /**
     * Gets the value of the productID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProductID() {
        return productID;
    }

    /**
     * Sets the value of the productID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProductID(String value) {
        this.productID = value;
    }

    /**
     * Gets the value of the scriptName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * Sets the value of the scriptName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setScriptName(String value) {
        this.scriptName = value;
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
     * Gets the value of the lastModifiedDateTime property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    /**
     * Sets the value of the lastModifiedDateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setLastModifiedDateTime(XMLGregorianCalendar value) {
        // Stores the caller's calendar instance itself, with no copy, so later edits to that
        // instance show up here.
        this.lastModifiedDateTime = value;
    }

    /**
     * Gets the value of the lastModifiedUserID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLastModifiedUserID() {
        return lastModifiedUserID;
    }

    /**
     * Sets the value of the lastModifiedUserID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLastModifiedUserID(String value) {
        this.lastModifiedUserID = value;
    }

    /**
     * Gets the value of the scriptObjectEntity property.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getScriptObjectEntity() {
        return scriptObjectEntity;
    }

    /**
     * Sets the value of the scriptObjectEntity property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setScriptObjectEntity(Object value) {
        // Any Object compiles here; whether it carries an XML ID only matters when JAXB marshals
        // the script.
        this.scriptObjectEntity = value;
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
        // The stored object is not checked against scriptObjectEntity or any other field.
        this.workspace = value;
    }

}
