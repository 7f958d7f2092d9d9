/*
 * Describes a document type as a JAXB value object. It holds an XML ID, a name and a description,
 * an IDREF to a workspace, and two holders, Fields and AttachmentTypes, whose lists carry
 * JAXBElement entries rather than plain objects. Each JAXBElement keeps its element name next to
 * its value, so one list can hold values of differing types and still write them under their
 * declared element names. As with the other holders, the lists are created lazily and returned
 * live, but the holders themselves stay null until set.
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

/**
 * The Class DocumentTypeEntity being used to represent objects of type DocumentTypeEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentTypeEntity", propOrder = {
    "docTypeID",
    "docTypeName",
    "description",
    "workspaceEntity",
    "fields",
    "attachmentTypes"
})
public class DocumentTypeEntity {

    // Whitespace is collapsed on unmarshal. DocumentEntity embeds this object in full, so if
    // several documents with types appear in one XML document, each written docTypeID must still
    // be unique there.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String docTypeID;
    protected String docTypeName;
    protected String description;
    // After unmarshal this holds the object carrying the matching ID. Before marshalling it must
    // hold an object with an @XmlID property, or JAXB cannot write the reference.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    // This is null until set, so getFields() returns null on a fresh instance even though the list
    // inside Fields is created on demand.
    protected Fields fields;
    // This is nullable in the same way as fields: callers create and set an AttachmentTypes before
    // they can reach its list.
    protected AttachmentTypes attachmentTypes;

    /**
     * Gets the value of the docTypeID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocTypeID() {
        return docTypeID;
    }

    /**
     * Sets the value of the docTypeID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocTypeID(String value) {
        this.docTypeID = value;
    }

    /**
     * Gets the value of the docTypeName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocTypeName() {
        return docTypeName;
    }

    /**
     * Sets the value of the docTypeName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocTypeName(String value) {
        this.docTypeName = value;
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
     * Gets the value of the fields property.
     *
     * @return
     *     possible object is
     *     {@link Fields }
     *
     */
    public Fields getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     *
     * @param value
     *     allowed object is
     *     {@link Fields }
     *
     */
    public void setFields(Fields value) {
        this.fields = value;
    }

    /**
     * Gets the value of the attachmentTypes property.
     *
     * @return
     *     possible object is
     *     {@link AttachmentTypes }
     *
     */
    public AttachmentTypes getAttachmentTypes() {
        return attachmentTypes;
    }

    /**
     * Sets the value of the attachmentTypes property.
     *
     * @param value
     *     allowed object is
     *     {@link AttachmentTypes }
     *
     */
    public void setAttachmentTypes(AttachmentTypes value) {
        this.attachmentTypes = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attachmentType"
    })
    public static class AttachmentTypes {

        // @XmlElementRef makes JAXB bind each entry through the element name it carries, so items
        // added by hand must be JAXBElement instances built with that name. Because required is
        // false, the list may be empty and no attachmentType element need appear.
        @XmlElementRef(name = "attachmentType", type = JAXBElement.class, required = false)
        protected List<JAXBElement<Object>> attachmentType;

        /**
         * Gets the value of the attachmentType property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the attachmentType property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getAttachmentType().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link Object }{@code >}
         *
         *
         * @return
         *     The value of the attachmentType property.
         */
        public List<JAXBElement<Object>> getAttachmentType() {
            // With no setter, modifying this returned list is the only way to change the
            // attachment types.
            if (attachmentType == null) {
                attachmentType = new ArrayList<>();
            }
            return this.attachmentType;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "field"
    })
    public static class Fields {

        // This uses the same element-reference binding as attachmentType: each JAXBElement<Object>
        // carries its element name and value, and getValue() returns an Object that the caller
        // must cast.
        @XmlElementRef(name = "field", type = JAXBElement.class, required = false)
        protected List<JAXBElement<Object>> field;

        /**
         * Gets the value of the field property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the field property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getField().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link Object }{@code >}
         *
         *
         * @return
         *     The value of the field property.
         */
        public List<JAXBElement<Object>> getField() {
            // The first call on a fresh Fields returns an empty list. A type read with three field
            // elements gives three entries in their XML order.
            if (field == null) {
                field = new ArrayList<>();
            }
            return this.field;
        }

    }

}
