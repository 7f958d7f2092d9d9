/*
 * Models one captured document as a JAXB value object that nests its pages, commit results, index
 * values and attachments in holder types, each with a lazily created live list. documentID is an
 * XML ID, and parentDocument is an IDREF. On unmarshal JAXB resolves that IDREF to whichever
 * object in the same XML document carries the ID, so a parent and its attachments are linked by ID
 * rather than by nesting the parent again. Attachments are themselves DocumentEntity objects, so
 * the structure can recurse to any depth. Fields are bound directly, and propOrder fixes the
 * element order on output.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The Class DocumentEntity being used to represent objects of type DocumentEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentEntity", propOrder = {
    "documentID",
    "documentTitle",
    "documentNumber",
    "documentPagesWrapper",
    "documentCommitResultsWrapper",
    "documentType",
    "indexesWrapper",
    "state",
    "comment",
    "lastModifiedDateTime",
    "lastModifiedUserID",
    "documentAttachmentType",
    "parentDocument",
    "attachmentsWrapper"
})
public class DocumentEntity
    extends AbstractCaptureEntity
{

    // Whitespace is collapsed on unmarshal, so element text of "  doc7  " is read as "doc7";
    // marshalling writes the string as stored. As an XML ID the value must be unique across the
    // whole XML document, and IDREF fields elsewhere resolve to this object by matching it.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String documentID;
    protected String documentTitle;
    // This is boxed, so an absent documentNumber element reads as null rather than 0.
    protected Integer documentNumber;
    // The page list inside the holder is created lazily, but the holder itself is not. Callers
    // must set a DocumentPagesWrapper before they can add pages.
    protected DocumentPagesWrapper documentPagesWrapper;
    // This holds zero or more DocumentCommitResultEntity records. A null holder writes no element,
    // while an empty holder still writes an empty documentCommitResultsWrapper element.
    protected DocumentCommitResultsWrapper documentCommitResultsWrapper;
    // This is marshalled as a nested element, not as an IDREF, so the whole type, including its
    // field and attachment-type lists, is written inside this document's XML.
    protected DocumentTypeEntity documentType;
    // These are the index values for this document; each IndexValue names its field by a plain
    // fieldID string.
    protected IndexesWrapper indexesWrapper;
    // This is a boxed integer whose values are not interpreted in this class; null means the
    // element was absent.
    protected Integer state;
    // A byte[] field maps to base64Binary, so the comment travels as base64 text and is read back
    // as raw bytes.
    protected byte[] comment;
    // This is written in the lexical xs:dateTime form, and it carries a timezone offset only when
    // the calendar has one set.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastModifiedDateTime;
    protected String lastModifiedUserID;
    protected DocumentAttachmentTypeEntity documentAttachmentType;
    // After unmarshal this holds the referenced object itself, not the ID string. On marshal JAXB
    // writes that object's ID, so the referenced object must have an @XmlID property. It must also
    // appear in the same XML document for the reference to resolve when read back.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object parentDocument;
    // Each attachment is a full DocumentEntity, so a document with two attachments nests two
    // complete document elements under this holder.
    protected AttachmentsWrapper attachmentsWrapper;

    /**
     * Gets the value of the documentID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocumentID() {
        return documentID;
    }

    /**
     * Sets the value of the documentID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocumentID(String value) {
        this.documentID = value;
    }

    /**
     * Gets the value of the documentTitle property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocumentTitle() {
        return documentTitle;
    }

    /**
     * Sets the value of the documentTitle property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocumentTitle(String value) {
        this.documentTitle = value;
    }

    /**
     * Gets the value of the documentNumber property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getDocumentNumber() {
        return documentNumber;
    }

    /**
     * Sets the value of the documentNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setDocumentNumber(Integer value) {
        this.documentNumber = value;
    }

    /**
     * Gets the value of the documentPagesWrapper property.
     *
     * @return
     *     possible object is
     *     {@link DocumentPagesWrapper }
     *
     */
    public DocumentPagesWrapper getDocumentPagesWrapper() {
        return documentPagesWrapper;
    }

    /**
     * Sets the value of the documentPagesWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link DocumentPagesWrapper }
     *
     */
    public void setDocumentPagesWrapper(DocumentPagesWrapper value) {
        this.documentPagesWrapper = value;
    }

    /**
     * Gets the value of the documentCommitResultsWrapper property.
     *
     * @return
     *     possible object is
     *     {@link DocumentCommitResultsWrapper }
     *
     */
    public DocumentCommitResultsWrapper getDocumentCommitResultsWrapper() {
        return documentCommitResultsWrapper;
    }

    /**
     * Sets the value of the documentCommitResultsWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link DocumentCommitResultsWrapper }
     *
     */
    public void setDocumentCommitResultsWrapper(DocumentCommitResultsWrapper value) {
        this.documentCommitResultsWrapper = value;
    }

    /**
     * Gets the value of the documentType property.
     *
     * @return
     *     possible object is
     *     {@link DocumentTypeEntity }
     *
     */
    public DocumentTypeEntity getDocumentType() {
        return documentType;
    }

    /**
     * Sets the value of the documentType property.
     *
     * @param value
     *     allowed object is
     *     {@link DocumentTypeEntity }
     *
     */
    public void setDocumentType(DocumentTypeEntity value) {
        this.documentType = value;
    }

    /**
     * Gets the value of the indexesWrapper property.
     *
     * @return
     *     possible object is
     *     {@link IndexesWrapper }
     *
     */
    public IndexesWrapper getIndexesWrapper() {
        return indexesWrapper;
    }

    /**
     * Sets the value of the indexesWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link IndexesWrapper }
     *
     */
    public void setIndexesWrapper(IndexesWrapper value) {
        this.indexesWrapper = value;
    }

    /**
     * Gets the value of the state property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setState(Integer value) {
        this.state = value;
    }

    /**
     * Gets the value of the comment property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getComment() {
        // This returns the stored array itself, not a copy, so changing its bytes changes this
        // entity's comment.
        return comment;
    }

    /**
     * Sets the value of the comment property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setComment(byte[] value) {
        this.comment = value;
    }

    /**
     * Gets the value of the lastModifiedDateTime property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    /**
     * Sets the value of the lastModifiedDateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setLastModifiedDateTime(XMLGregorianCalendar value) {
        this.lastModifiedDateTime = value;
    }

    /**
     * Gets the value of the lastModifiedUserID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLastModifiedUserID() {
        return lastModifiedUserID;
    }

    /**
     * Sets the value of the lastModifiedUserID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLastModifiedUserID(String value) {
        this.lastModifiedUserID = value;
    }

    /**
     * Gets the value of the documentAttachmentType property.
     *
     * @return
     *     possible object is
     *     {@link DocumentAttachmentTypeEntity }
     *
     */
    public DocumentAttachmentTypeEntity getDocumentAttachmentType() {
        return documentAttachmentType;
    }

    /**
     * Sets the value of the documentAttachmentType property.
     *
     * @param value
     *     allowed object is
     *     {@link DocumentAttachmentTypeEntity }
     *
     */
    public void setDocumentAttachmentType(DocumentAttachmentTypeEntity value) {
        this.documentAttachmentType = value;
    }

    /**
     * Gets the value of the parentDocument property.
     *
     * @return
     *     possible object is
     *     {@link Object }
     *
     */
    public Object getParentDocument() {
        // This returns whatever object the IDREF resolved to, typed as Object, so callers must
        // check its type before casting. It is null when no parentDocument element was read and
        // none was set.
        return parentDocument;
    }

    /**
     * Sets the value of the parentDocument property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     *
     */
    public void setParentDocument(Object value) {
        // Any object is accepted here, but marshalling only works when the value has an @XmlID
        // property, because the ID written is read from that object at marshal time.
        this.parentDocument = value;
    }

    /**
     * Gets the value of the attachmentsWrapper property.
     *
     * @return
     *     possible object is
     *     {@link AttachmentsWrapper }
     *
     */
    public AttachmentsWrapper getAttachmentsWrapper() {
        return attachmentsWrapper;
    }

    /**
     * Sets the value of the attachmentsWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link AttachmentsWrapper }
     *
     */
    public void setAttachmentsWrapper(AttachmentsWrapper value) {
        this.attachmentsWrapper = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attachments"
    })
    public static class AttachmentsWrapper {

        // An attachment can have its own attachmentsWrapper, so walking the whole tree needs
        // recursion through getAttachmentsWrapper, which may be null at any level.
        protected List<DocumentEntity> attachments;

        /**
         * Gets the value of the attachments property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the attachments property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getAttachments().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DocumentEntity }
         *
         *
         * @return
         *     The value of the attachments property.
         */
        public List<DocumentEntity> getAttachments() {
            // The list is created on the first call and kept, so attachments added through the
            // returned list are the ones marshalled.
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            return this.attachments;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "documentCommitResults"
    })
    public static class DocumentCommitResultsWrapper {

        // Entries stay in the order they were added or read; the list does not sort or deduplicate
        // them.
        protected List<DocumentCommitResultEntity> documentCommitResults;

        /**
         * Gets the value of the documentCommitResults property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentCommitResults property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentCommitResults().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DocumentCommitResultEntity }
         *
         *
         * @return
         *     The value of the documentCommitResults property.
         */
        public List<DocumentCommitResultEntity> getDocumentCommitResults() {
            // With no setter, calling this getter and modifying the returned list is the only way
            // to change the commit results.
            if (documentCommitResults == null) {
                documentCommitResults = new ArrayList<>();
            }
            return this.documentCommitResults;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "documentPages"
    })
    public static class DocumentPagesWrapper {

        // The list order is what gets written, independent of each page's own pageNumber. For
        // example, pages numbered 2 then 1 are marshalled in that order.
        protected List<DocumentPageEntity> documentPages;

        /**
         * Gets the value of the documentPages property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentPages property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentPages().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DocumentPageEntity }
         *
         *
         * @return
         *     The value of the documentPages property.
         */
        public List<DocumentPageEntity> getDocumentPages() {
            // A fresh DocumentPagesWrapper yields an empty list here rather than null, so callers
            // can add pages without checking.
            if (documentPages == null) {
                documentPages = new ArrayList<>();
            }
            return this.documentPages;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "indexes"
    })
    public static class IndexesWrapper {

        // Nothing here prevents two entries with the same fieldID; both are kept and both are
        // written.
        protected List<IndexValue> indexes;

        /**
         * Gets the value of the indexes property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the indexes property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getIndexes().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link IndexValue }
         *
         *
         * @return
         *     The value of the indexes property.
         */
        public List<IndexValue> getIndexes() {
            // The list is created lazily and returned live, the same way as the other holder
            // lists.
            if (indexes == null) {
                indexes = new ArrayList<>();
            }
            return this.indexes;
        }

    }

}
