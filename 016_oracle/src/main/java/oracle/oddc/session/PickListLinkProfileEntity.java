/*
 * Groups a named set of pick-list links under an XML ID, so other elements in the same document
 * can refer to it, and points back at its workspace through an IDREF. JAXB binds the fields
 * directly in propOrder order. The links sit in a lazily created list that is reached only through
 * its getter, because no setter exists for it.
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
 * Link Profile entity for an ODDC Pick List Link Profile.
 *
 *
 * <p>Java class for pickListLinkProfileEntity complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="pickListLinkProfileEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/&gt;
 *         &lt;element name="workspaceEntity" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/&gt;
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="pickListLinkEntities" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pickListLinkProfileEntity", propOrder = {
    "id",
    "workspaceEntity",
    "profileName",
    "pickListLinkEntities"
})
public class PickListLinkProfileEntity {

    // On unmarshal the collapsed-string adapter trims leading and trailing whitespace and squeezes
    // inner runs to one space, so the ID still matches IDREF values that point at it. XML ID
    // values must be unique within one document.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    // Typed Object because an IDREF can resolve to any object carrying an @XmlID. On unmarshal
    // JAXB replaces the ID text with the object in the same document that holds that ID. On
    // marshal it writes that object's ID, so anything assigned here must carry one, and readers
    // must cast the result.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    protected String profileName;
    // With nillable set, a null entry in the list is written as an element marked xsi:nil rather
    // than being skipped, so list positions are kept on output.
    @XmlElement(nillable = true)
    protected List<PickListLinkEntity> pickListLinkEntities;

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
     * Gets the value of the profileName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileName(String value) {
        this.profileName = value;
    }

    /**
     * Gets the value of the pickListLinkEntities property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the pickListLinkEntities property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPickListLinkEntities().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PickListLinkEntity }
     *
     *
     */
    public List<PickListLinkEntity> getPickListLinkEntities() {
        // The list is created on the first call, so the getter never returns null and later calls
        // return the same instance. Because no setter exists, replacing the links means clearing
        // this list and adding the new entries.
        if (pickListLinkEntities == null) {
            pickListLinkEntities = new ArrayList<PickListLinkEntity>();
        }
        return this.pickListLinkEntities;
    }

}
