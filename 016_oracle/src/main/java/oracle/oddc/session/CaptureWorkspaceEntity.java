/*
 * Carries one capture workspace as a JAXB object graph: scalar settings and audit fields plus
 * lists of child entities, written and read as XML elements in the fixed propOrder sequence.
 * Binding reads and writes the fields directly, so the accessors serve only Java callers. List
 * properties have no setters; each getter creates an empty ArrayList on first call and returns
 * that same live list afterwards, so callers fill it with add(). The child entities point back at
 * their workspace through an IDREF to workspaceID, so a workspace is written once and each back
 * link is a plain ID string.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Every bound field must be named in propOrder or creating the JAXB context fails; the XML element
 * order follows this list, not the declaration order below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "captureWorkspaceEntity", propOrder = {
    "workspaceID",
    "workspaceName",
    "batchExpirationDays",
    "description",
    "dateCreated",
    "dateLastModified",
    "createdBy",
    "lastModifiedBy",
    "indexDefinitions",
    "commitProfiles",
    "dbSearches",
    "statusesWrapper",
    "documentTypes",
    "documentAttachmentTypes",
    "picklistSources",
    "picklistLinkProfiles",
    "captureObjects",
    "extensionProfiles",
    "scripts"
})




public class CaptureWorkspaceEntity {

    // XML ID that the children's IDREF fields resolve to, so it must be non-null and unique within
    // one document for those links to work. The collapsing adapter trims and squeezes whitespace
    // on read and write, so "  ws   1 " is bound as "ws 1".
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String workspaceID;
    protected String workspaceName;
    protected Integer batchExpirationDays;
    protected String description;
    // Kept as XMLGregorianCalendar so the xs:dateTime text, including any timezone offset,
    // round-trips as written.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateCreated;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateLastModified;
    protected String createdBy;
    protected String lastModifiedBy;
    // nillable lets a null list entry be written as an element with xsi:nil="true" and read back
    // as null, so entry positions survive a round trip; the other nillable lists below behave the
    // same.
    @XmlElement(nillable = true)
    protected List<IndexDefinitionEntity> indexDefinitions;
    @XmlElement(nillable = true)
    protected List<CommitProfileEntity> commitProfiles;
    @XmlElement(nillable = true)
    protected List<DbSearchEntity> dbSearches;
    // Statuses sit inside an extra wrapper element; unlike the lists, this field is not created
    // lazily, so getStatusesWrapper() returns null until a wrapper is set or read.
    protected CaptureWorkspaceEntity.StatusesWrapper statusesWrapper;
    @XmlElement(nillable = true)
    protected List<DocumentTypeEntity> documentTypes;
    @XmlElement(nillable = true)
    protected List<DocumentAttachmentTypeEntity> documentAttachmentTypes;
    @XmlElement(nillable = true)
    protected List<PickListSourceEntity> picklistSources;
    @XmlElement(nillable = true)
    protected List<PickListLinkProfileEntity> picklistLinkProfiles;
    @XmlElement(nillable = true)
    protected List<CaptureObjectEntity> captureObjects;
    @XmlElement(nillable = true)
    protected List<ExtensionProfileEntity> extensionProfiles;
    @XmlElement(nillable = true)
    protected List<ScriptEntity> scripts;

    
    public String getWorkspaceID() {
        return workspaceID;
    }

    public void setWorkspaceID(String value) {
        this.workspaceID = value;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(String value) {
        this.workspaceName = value;
    }

    public Integer getBatchExpirationDays() {
        return batchExpirationDays;
    }

    public void setBatchExpirationDays(Integer value) {
        this.batchExpirationDays = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public XMLGregorianCalendar getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(XMLGregorianCalendar value) {
        this.dateCreated = value;
    }

    public XMLGregorianCalendar getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(XMLGregorianCalendar value) {
        this.dateLastModified = value;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String value) {
        this.lastModifiedBy = value;
    }

    // Lazily creates the list so callers never get null; the returned list is the field itself, so
    // changes made through it are what gets marshalled. Every list getter below works the same
    // way.
    public List<IndexDefinitionEntity> getIndexDefinitions() {
        if (indexDefinitions == null) {
            indexDefinitions = new ArrayList<IndexDefinitionEntity>();
        }
        return this.indexDefinitions;
    }

    public List<CommitProfileEntity> getCommitProfiles() {
        if (commitProfiles == null) {
            commitProfiles = new ArrayList<CommitProfileEntity>();
        }
        return this.commitProfiles;
    }

    public List<DbSearchEntity> getDbSearches() {
        if (dbSearches == null) {
            dbSearches = new ArrayList<DbSearchEntity>();
        }
        return this.dbSearches;
    }

    public CaptureWorkspaceEntity.StatusesWrapper getStatusesWrapper() {
        return statusesWrapper;
    }

    public void setStatusesWrapper(CaptureWorkspaceEntity.StatusesWrapper value) {
        this.statusesWrapper = value;
    }

    public List<DocumentTypeEntity> getDocumentTypes() {
        if (documentTypes == null) {
            documentTypes = new ArrayList<DocumentTypeEntity>();
        }
        return this.documentTypes;
    }

    public List<DocumentAttachmentTypeEntity> getDocumentAttachmentTypes() {
        if (documentAttachmentTypes == null) {
            documentAttachmentTypes = new ArrayList<DocumentAttachmentTypeEntity>();
        }
        return this.documentAttachmentTypes;
    }

    public List<PickListSourceEntity> getPicklistSources() {
        if (picklistSources == null) {
            picklistSources = new ArrayList<PickListSourceEntity>();
        }
        return this.picklistSources;
    }

    public List<PickListLinkProfileEntity> getPicklistLinkProfiles() {
        if (picklistLinkProfiles == null) {
            picklistLinkProfiles = new ArrayList<PickListLinkProfileEntity>();
        }
        return this.picklistLinkProfiles;
    }

    public List<CaptureObjectEntity> getCaptureObjects() {
        if (captureObjects == null) {
            captureObjects = new ArrayList<CaptureObjectEntity>();
        }
        return this.captureObjects;
    }

    public List<ExtensionProfileEntity> getExtensionProfiles() {
        if (extensionProfiles == null) {
            extensionProfiles = new ArrayList<ExtensionProfileEntity>();
        }
        return this.extensionProfiles;
    }
    
    public List<ScriptEntity> getScripts() {
        if (scripts == null) {
            scripts = new ArrayList<ScriptEntity>();
        }
        return this.scripts;
    }


    // The empty type name makes this an anonymous type that only appears nested inside the
    // workspace.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "statuses"
    })
    public static class StatusesWrapper {

        protected List<BatchStatusEntity> statuses;

        // These statuses are only marshalled once the wrapper holding them is attached with
        // setStatusesWrapper.
        public List<BatchStatusEntity> getStatuses() {
            if (statuses == null) {
                statuses = new ArrayList<BatchStatusEntity>();
            }
            return this.statuses;
        }
    }
}
