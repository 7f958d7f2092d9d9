/*
 * Holds one pick-list item as a plain bean that JAXB fills and reads through its fields, writing
 * the six properties as child elements in the order propOrder fixes. The accessors only copy
 * values in and out. Unmarshalling bypasses them and sets the fields directly, so any check added
 * to a setter would not run on parsed input.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Item entity for an ODDC Pick List.
 *
 *
 * <p>Java class for pickListItemEntity complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="pickListItemEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="pickListID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="itemValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="displayValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="sequence" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pickListItemEntity", propOrder = {
    "id",
    "pickListID",
    "itemValue",
    "displayValue",
    "sequence",
    "flags"
})
public class PickListItemEntity {

    // Starts null and stays null when the element is absent. A null string field is left out of
    // the marshalled XML rather than written as an empty element.
    protected String id;
    // Holds the owning list's identifier as a plain string, not an IDREF. JAXB therefore never
    // resolves it to an object or checks that such a list exists.
    protected String pickListID;
    protected String itemValue;
    protected String displayValue;
    // A primitive, so an absent element unmarshals as 0 and the value is always written. A missing
    // sequence cannot be told apart from an explicit 0.
    protected int sequence;
    // Also a primitive that defaults to 0. This class treats it as an opaque int and assigns no
    // meaning to any bit or value.
    protected int flags;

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
     * Gets the value of the pickListID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPickListID() {
        return pickListID;
    }

    /**
     * Sets the value of the pickListID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPickListID(String value) {
        this.pickListID = value;
    }

    /**
     * Gets the value of the itemValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getItemValue() {
        return itemValue;
    }

    /**
     * Sets the value of the itemValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setItemValue(String value) {
        this.itemValue = value;
    }

    /**
     * Gets the value of the displayValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Sets the value of the displayValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDisplayValue(String value) {
        this.displayValue = value;
    }

    /**
     * Gets the value of the sequence property.
     *
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     *
     */
    public void setSequence(int value) {
        // Any int is accepted, including negatives and duplicates of other items' values, because
        // no range or uniqueness check is made.
        this.sequence = value;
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

}
