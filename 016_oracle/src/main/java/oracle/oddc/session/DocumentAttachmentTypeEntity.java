/*
 * Holds one document attachment type for a workspace as a JAXB field-bound object: its XML ID, a
 * name, a required flag and a description, with the owning workspace referenced by ID rather than
 * nested.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentAttachmentTypeEntity", propOrder = {
    "documentAttachmentTypeID",
    "workspaceEntity",
    "typeName",
    "required",
    "description"
})



public class DocumentAttachmentTypeEntity {

    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String documentAttachmentTypeID;
    // Written as the workspace's ID string and resolved back to the workspace object on read,
    // which requires that workspace to be in the same document.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    protected String typeName;
    protected Boolean required;
    protected String description;

    
    public String getDocumentAttachmentTypeID() {
        return documentAttachmentTypeID;
    }

    public void setDocumentAttachmentTypeID(String value) {
        this.documentAttachmentTypeID = value;
    }

    public Object getWorkspaceEntity() {
        return workspaceEntity;
    }

    public void setWorkspaceEntity(Object value) {
        this.workspaceEntity = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String value) {
        this.typeName = value;
    }

    // Returns the boxed flag, which is null when the element was absent; callers that treat null
    // as false must do so themselves.
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean value) {
        this.required = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
