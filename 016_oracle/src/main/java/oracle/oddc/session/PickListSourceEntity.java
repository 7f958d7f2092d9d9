/*
 * Describes a pick-list source for XML binding: an XML ID, an IDREF back to its workspace, the
 * pick lists it holds, naming text, a driver name and an opaque configuration byte array. JAXB
 * fills and reads the fields directly in propOrder order, which places the pick-list entries
 * between workspaceEntity and sourceName in the output. The pick-list collection is created lazily
 * by its getter and has no setter, while configuration is written as base64 text.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Source entity for an ODDC Pick List.
 *
 *
 * <p>Java class for pickListSourceEntity complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="pickListSourceEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/&gt;
 *         &lt;element name="workspaceEntity" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/&gt;
 *         &lt;element name="pickListEntities" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded"/&gt;
 *         &lt;element name="sourceName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="driverName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="configuration" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pickListSourceEntity", propOrder = {
    "id",
    "workspaceEntity",
    "pickListEntities",
    "sourceName",
    "description",
    "driverName",
    "configuration"
})
public class PickListSourceEntity {

    // The adapter collapses whitespace in the ID on unmarshal, so an ID with stray leading or
    // trailing spaces still matches IDREFs elsewhere. The value must be unique among XML IDs in
    // the document for those references to resolve to this source.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    // Holds the resolved workspace object, not its identifier. JAXB looks up the IDREF text
    // against @XmlID values in the same document when unmarshalling and writes the object's ID
    // back when marshalling, so callers must cast the result.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    // Each entry becomes one pickListEntities element. Because the element is nillable, a null
    // entry is written with xsi:nil instead of being dropped.
    @XmlElement(nillable = true)
    protected List<PickListEntity> pickListEntities;
    protected String sourceName;
    protected String description;
    // Kept as text only; this class never loads, looks up or checks anything by this name.
    protected String driverName;
    // Written as base64Binary text, which is JAXB's default mapping for byte[]. The array is
    // stored and returned by reference with no copy, so a caller changing it after set or get also
    // changes this entity. A null array omits the element.
    protected byte[] configuration;

    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the workspaceEntity property.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getWorkspaceEntity() {
        return workspaceEntity;
    }

    /**
     * Sets the value of the workspaceEntity property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setWorkspaceEntity(Object value) {
        this.workspaceEntity = value;
    }

    /**
     * Gets the value of the pickListEntities property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the pickListEntities property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPickListEntities().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PickListEntity }
     *
     *
     */
    public List<PickListEntity> getPickListEntities() {
        // Allocated on first access, so the getter never returns null; merely calling it leaves
        // the field non-null. With no setter, replacing the contents means clearing this list and
        // adding to it.
        if (pickListEntities == null) {
            pickListEntities = new ArrayList<PickListEntity>();
        }
        return this.pickListEntities;
    }

    /**
     * Gets the value of the sourceName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Sets the value of the sourceName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceName(String value) {
        this.sourceName = value;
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
     * Gets the value of the driverName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDriverName() {
        return driverName;
    }

    /**
     * Sets the value of the driverName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDriverName(String value) {
        this.driverName = value;
    }

    /**
     * Gets the value of the configuration property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getConfiguration() {
        return configuration;
    }

    /**
     * Sets the value of the configuration property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setConfiguration(byte[] value) {
        this.configuration = value;
    }

}
