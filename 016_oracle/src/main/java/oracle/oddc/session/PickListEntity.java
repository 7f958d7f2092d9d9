/*
 * Holds one pick list as bound XML: two identifiers, a name, two required integer settings and its
 * items, each a PickListItemEntity. JAXB reads and writes the fields directly, in propOrder
 * sequence, so the getters and setters serve application code only. The item list has no setter;
 * it is filled by adding to the list the getter returns.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for pickListEntity complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="pickListEntity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="pickListName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="listType" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="pickListItemEntities" type="{http://www.oracle.com/odc/schema}pickListItemEntity" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pickListEntity", propOrder = {
    "id",
    "sourceID",
    "pickListName",
    "listType",
    "flags",
    "pickListItemEntities"
})
public class PickListEntity {

    // id, sourceID and pickListName are optional in the schema. A null value leaves the element
    // out on output, and an absent element leaves the field null on input.
    protected String id;
    protected String sourceID;
    protected String pickListName;
    // A primitive because the schema element is required, so it can never be null. If an incoming
    // document lacks the element the field stays 0, and on output it is always written, including
    // when it is 0.
    protected int listType;
    // Follows the same rules as listType. This class gives no meaning to individual values or bits
    // of flags.
    protected int flags;
    // Each item is written as a repeated pickListItemEntities element with no enclosing element.
    // nillable means a null entry in the list is written as an explicitly nil element rather than
    // dropped. Because of field access, marshalling sees this field as null, and writes no items,
    // if the getter was never called.
    @XmlElement(nillable = true)
    protected List<PickListItemEntity> pickListItemEntities;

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
     * Gets the value of the sourceID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceID() {
        return sourceID;
    }

    /**
     * Sets the value of the sourceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceID(String value) {
        this.sourceID = value;
    }

    /**
     * Gets the value of the pickListName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPickListName() {
        return pickListName;
    }

    /**
     * Sets the value of the pickListName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPickListName(String value) {
        this.pickListName = value;
    }

    /**
     * Gets the value of the listType property.
     * 
     */
    public int getListType() {
        return listType;
    }

    /**
     * Sets the value of the listType property.
     * 
     */
    public void setListType(int value) {
        this.listType = value;
    }

    /**
     * Gets the value of the flags property.
     * 
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     * 
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Gets the value of the pickListItemEntities property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pickListItemEntities property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPickListItemEntities().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PickListItemEntity }
     * 
     * 
     */
    public List<PickListItemEntity> getPickListItemEntities() {
        // The list is created on the first call, so the getter never returns null. Later calls
        // return the same list: two add calls made through two separate getter calls both land in
        // one list of size 2.
        if (pickListItemEntities == null) {
            pickListItemEntities = new ArrayList<PickListItemEntity>();
        }
        return this.pickListItemEntities;
    }

}
