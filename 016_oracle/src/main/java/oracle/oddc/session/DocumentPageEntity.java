/*
 * Represents one page of a document as a JAXB value object. It ties a page ID and a page number to
 * a BatchItemEntity, which is nested in full rather than referenced by ID, and propOrder fixes the
 * element order.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class DocumentPageEntity being used to represent objects of type DocumentPageEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentPageEntity", propOrder = {
    "docPageID",
    "batchItem",
    "pageNumber"
})
public class DocumentPageEntity
    extends AbstractCaptureEntity
{

    protected String docPageID;
    // This is marshalled as a nested element, so the batch item's data is copied into the page's
    // XML rather than linked by reference.
    protected BatchItemEntity batchItem;
    // This is a primitive int, so it defaults to 0 and is always written. A page whose number was
    // never set marshals as pageNumber 0, which looks the same as a real page 0.
    protected int pageNumber;

    /**
     * Gets the value of the docPageID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocPageID() {
        return docPageID;
    }

    /**
     * Sets the value of the docPageID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocPageID(String value) {
        this.docPageID = value;
    }

    /**
     * Gets the value of the batchItem property.
     *
     * @return
     *     possible object is
     *     {@link BatchItemEntity }
     *
     */
    public BatchItemEntity getBatchItem() {
        return batchItem;
    }

    /**
     * Sets the value of the batchItem property.
     *
     * @param value
     *     allowed object is
     *     {@link BatchItemEntity }
     *
     */
    public void setBatchItem(BatchItemEntity value) {
        this.batchItem = value;
    }

    /**
     * Gets the value of the pageNumber property.
     *
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Sets the value of the pageNumber property.
     *
     */
    public void setPageNumber(int value) {
        this.pageNumber = value;
    }

}
