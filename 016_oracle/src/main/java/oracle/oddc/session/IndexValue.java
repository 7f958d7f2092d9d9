/*
 * Pairs an index field ID with its stored value and display text as a JAXB value object, written
 * in fieldID, fieldValue, displayValue order.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for indexValue complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexValue", propOrder = {
    "fieldID",
    "fieldValue",
    "displayValue"
})
public class IndexValue {

    // This is a plain string rather than an IDREF, so JAXB leaves it unresolved, and an ID with no
    // matching definition is read without error.
    protected String fieldID;
    // The value and the display text are independent strings. Setting one never updates the other,
    // so a fieldValue of "1" keeps whatever displayValue was set or read.
    protected String fieldValue;
    protected String displayValue;

    /**
     * Gets the value of the fieldID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFieldID() {
        return fieldID;
    }

    /**
     * Sets the value of the fieldID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFieldID(String value) {
        this.fieldID = value;
    }

    /**
     * Gets the value of the fieldValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFieldValue() {
        return fieldValue;
    }

    /**
     * Sets the value of the fieldValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFieldValue(String value) {
        this.fieldValue = value;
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

}
