/*
 * Bundles two lists for transfer as XML: an outer object holds an optional documents holder and an
 * optional batch-items holder. Each holder is an unnamed complex type whose single field is a
 * repeated child element. Data enters when JAXB fills the holder fields and leaves through the
 * lazy list getters, which hand callers the live lists to change in place. The outer holders are
 * plain nullable fields, so a caller must set them or null-check them before reaching the lists.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class DocumentDataWrapper being used to represent objects of type DocumentDataWrapper.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentDataWrapper", propOrder = {
    "documentsWrapper",
    "batchItemsWrapper"
})
public class DocumentDataWrapper {

    // This stays null until it is set or unmarshalled. Unlike the inner lists it is never created
    // on demand, so getDocumentsWrapper().getDocuments() throws NullPointerException on a fresh
    // instance.
    protected DocumentsWrapper documentsWrapper;
    protected BatchItemsWrapper batchItemsWrapper;

    /**
     * Gets the value of the documentsWrapper property.
     *
     * @return
     *     possible object is
     *     {@link DocumentsWrapper }
     *
     */
    public DocumentsWrapper getDocumentsWrapper() {
        return documentsWrapper;
    }

    /**
     * Sets the value of the documentsWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link DocumentsWrapper }
     *
     */
    public void setDocumentsWrapper(DocumentsWrapper value) {
        this.documentsWrapper = value;
    }

    /**
     * Gets the value of the batchItemsWrapper property.
     *
     * @return
     *     possible object is
     *     {@link BatchItemsWrapper }
     *
     */
    public BatchItemsWrapper getBatchItemsWrapper() {
        return batchItemsWrapper;
    }

    /**
     * Sets the value of the batchItemsWrapper property.
     *
     * @param value
     *     allowed object is
     *     {@link BatchItemsWrapper }
     *
     */
    public void setBatchItemsWrapper(BatchItemsWrapper value) {
        this.batchItemsWrapper = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "batchItems"
    })
    public static class BatchItemsWrapper {

        // This stays null until the getter or JAXB fills it. A null list and an empty list both
        // marshal to a batchItemsWrapper element with no batchItems children.
        protected List<BatchItemEntity> batchItems;

        /**
         * Gets the value of the batchItems property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the batchItems property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getBatchItems().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link BatchItemEntity }
         *
         *
         * @return
         *     The value of the batchItems property.
         */
        public List<BatchItemEntity> getBatchItems() {
            // Creating the list on first access lets callers add items without a setter. The same
            // ArrayList is returned on every later call, so two callers of getBatchItems() see
            // each other's additions.
            if (batchItems == null) {
                batchItems = new ArrayList<>();
            }
            return this.batchItems;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "documents"
    })
    public static class DocumentsWrapper {

        // The order of this list is the order in which the documents child elements are written,
        // and it is filled in the order they are read.
        protected List<DocumentEntity> documents;

        /**
         * Gets the value of the documents property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documents property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDocuments().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DocumentEntity }
         *
         *
         * @return
         *     The value of the documents property.
         */
        public List<DocumentEntity> getDocuments() {
            // A fresh DocumentsWrapper returns an empty list here. After one entity is added,
            // size() is 1 for every later caller, because the stored list itself is returned.
            if (documents == null) {
                documents = new ArrayList<>();
            }
            return this.documents;
        }

    }

}
