/*
 * Defines one index field as a JAXB value object. It holds an XML ID and a name, an IDREF to a
 * workspace, and the field's type, length, numeric range, required flag, default, formatting
 * strings, lock and pick-list links. Boxed fields are null when their element is absent, while the
 * primitive minValue, maxValue and required always carry a value and are always written. None of
 * the constraints are enforced here: the getters return what was set or read, and field order on
 * output follows propOrder.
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
 * The Class IndexDefinitionEntity being used to represent objects of type IndexDefinitionEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexDefinitionEntity", propOrder = {
    "indexFieldID",
    "fieldName",
    "workspaceEntity",
    "dataType",
    "maxLength",
    "minValue",
    "maxValue",
    "required",
    "defaultValue",
    "inputMask",
    "displayFormat",
    "locked",
    "autoPopulate",
    "pickListParentID",
    "pickListSourceID",
    "pickListID",
    "validationExpression"
})
public class IndexDefinitionEntity {

    // This is a whitespace-collapsed XML ID. IndexValue.fieldID is a plain string rather than an
    // IDREF, so JAXB does not link a value to this definition.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String indexFieldID;
    protected String fieldName;
    // After unmarshal this holds the object whose ID matched, and on marshal that object's ID is
    // written, so the object must have an @XmlID property.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    // This is a boxed integer whose codes are not interpreted in this class; it is null when
    // absent.
    protected Integer dataType;
    // This is boxed, so null means there was no maxLength element, and nothing here checks
    // defaultValue against it.
    protected Integer maxLength;
    // This is a primitive float, so it defaults to 0.0 and is always written. An unset range
    // marshals as minValue 0.0 and maxValue 0.0, which a reader cannot tell apart from a real
    // range of 0 to 0.
    protected float minValue;
    // A float holds about seven significant digits, so a bound of 16777217 is stored as 16777216.
    protected float maxValue;
    // This is a primitive boolean that defaults to false, so a definition read without a required
    // element is treated as not required.
    protected boolean required;
    // This is stored as text whatever dataType holds; no conversion is done here.
    protected String defaultValue;
    // The input mask and display format are kept verbatim; this class neither parses nor applies
    // them.
    protected String inputMask;
    protected String displayFormat;
    // isLocked returns this boxed Boolean as is, so a null from an absent element throws
    // NullPointerException when unboxed in a condition.
    protected Boolean locked;
    // This is a boxed integer, null when absent; its codes are not interpreted here.
    protected Integer autoPopulate;
    // The pick-list links are plain strings, not IDREFs, so JAXB neither resolves them nor checks
    // that their targets exist.
    protected String pickListParentID;
    protected String pickListSourceID;
    protected String pickListID;
    // This is kept as an uninterpreted string; nothing here evaluates it.
    protected String validationExpression;

    /**
     * Gets the value of the indexFieldID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndexFieldID() {
        return indexFieldID;
    }

    /**
     * Sets the value of the indexFieldID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndexFieldID(String value) {
        this.indexFieldID = value;
    }

    /**
     * Gets the value of the fieldName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Sets the value of the fieldName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFieldName(String value) {
        this.fieldName = value;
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
     * Gets the value of the dataType property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setDataType(Integer value) {
        this.dataType = value;
    }

    /**
     * Gets the value of the maxLength property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the value of the maxLength property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    /**
     * Gets the value of the minValue property.
     *
     */
    public float getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     *
     */
    public void setMinValue(float value) {
        // There is no check against maxValue, so setting minValue 5 and maxValue 2 is stored and
        // written exactly as given.
        this.minValue = value;
    }

    /**
     * Gets the value of the maxValue property.
     *
     */
    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     *
     */
    public void setMaxValue(float value) {
        this.maxValue = value;
    }

    /**
     * Gets the value of the required property.
     *
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     *
     */
    public void setRequired(boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the defaultValue property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the inputMask property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getInputMask() {
        return inputMask;
    }

    /**
     * Sets the value of the inputMask property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setInputMask(String value) {
        this.inputMask = value;
    }

    /**
     * Gets the value of the displayFormat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Sets the value of the displayFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDisplayFormat(String value) {
        this.displayFormat = value;
    }

    /**
     * Gets the value of the locked property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isLocked() {
        return locked;
    }

    /**
     * Sets the value of the locked property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setLocked(Boolean value) {
        this.locked = value;
    }

    /**
     * Gets the value of the autoPopulate property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getAutoPopulate() {
        return autoPopulate;
    }

    /**
     * Sets the value of the autoPopulate property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setAutoPopulate(Integer value) {
        this.autoPopulate = value;
    }

    /**
     * Gets the value of the pickListParentID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPickListParentID() {
        return pickListParentID;
    }

    /**
     * Sets the value of the pickListParentID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPickListParentID(String value) {
        this.pickListParentID = value;
    }

    /**
     * Gets the value of the pickListSourceID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPickListSourceID() {
        return pickListSourceID;
    }

    /**
     * Sets the value of the pickListSourceID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPickListSourceID(String value) {
        this.pickListSourceID = value;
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
     * Gets the value of the validationExpression property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValidationExpression() {
        return validationExpression;
    }

    /**
     * Sets the value of the validationExpression property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValidationExpression(String value) {
        this.validationExpression = value;
    }

}
