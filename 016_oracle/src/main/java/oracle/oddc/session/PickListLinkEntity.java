/*
 * Records one link of a pick-list link profile as six identifier strings: the owning profile, a
 * parent source, list and item, and a child source and list. JAXB reads and writes the fields
 * directly in the order propOrder fixes, so the setters serve only callers building instances by
 * hand. None of the identifiers is an ID or IDREF, so links are matched purely by comparing text.
 * Nothing here checks that the named sources, lists or items exist.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Link entity for an ODDC Pick List Link Profile.
 *
 *
 * <p>Java class for pickListLinkEntity complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="pickListLinkEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="profileID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="parentSourceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="parentListID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="parentItemID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="childSourceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="childListID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pickListLinkEntity", propOrder = {
    "profileID",
    "parentSourceID",
    "parentListID",
    "parentItemID",
    "childSourceID",
    "childListID"
})
public class PickListLinkEntity {

    // Repeats the owning profile's identifier as text. Entries placed in a profile's
    // pickListLinkEntities list are not checked against that profile's id, so the two values can
    // differ.
    protected String profileID;
    protected String parentSourceID;
    protected String parentListID;
    // The parent side goes down to an item, while the child side stops at a list, so there is no
    // child item identifier to set.
    protected String parentItemID;
    protected String childSourceID;
    // All six fields start null and stay null when their element is missing. A null field is left
    // out of the marshalled XML entirely.
    protected String childListID;

    /**
     * Gets the value of the profileID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileID() {
        return profileID;
    }

    /**
     * Sets the value of the profileID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileID(String value) {
        this.profileID = value;
    }

    /**
     * Gets the value of the parentSourceID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getParentSourceID() {
        return parentSourceID;
    }

    /**
     * Sets the value of the parentSourceID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setParentSourceID(String value) {
        // Stores whatever it is given. An empty string is kept and written as an empty element,
        // while null drops the element, so the two are not interchangeable.
        this.parentSourceID = value;
    }

    /**
     * Gets the value of the parentListID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getParentListID() {
        return parentListID;
    }

    /**
     * Sets the value of the parentListID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setParentListID(String value) {
        this.parentListID = value;
    }

    /**
     * Gets the value of the parentItemID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getParentItemID() {
        return parentItemID;
    }

    /**
     * Sets the value of the parentItemID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setParentItemID(String value) {
        this.parentItemID = value;
    }

    /**
     * Gets the value of the childSourceID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getChildSourceID() {
        return childSourceID;
    }

    /**
     * Sets the value of the childSourceID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setChildSourceID(String value) {
        this.childSourceID = value;
    }

    /**
     * Gets the value of the childListID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getChildListID() {
        return childListID;
    }

    /**
     * Sets the value of the childListID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setChildListID(String value) {
        // No setter here validates or normalises identifiers, so whitespace and case are kept
        // exactly as passed.
        this.childListID = value;
    }

}
