/*
 * Carries one stored metadata payload row for a process: its PRID, the payload text, creation and
 * last-modified dates, and a flag for whether a payload is present. The manager reads
 * payLoadPresent to choose between updating an existing row and storing a new one. toString omits
 * the payload text and the flag, printing only the id and dates.
 */
package valvoza.metadata.info;

import java.util.Date;

public class MetadataPayloadInfo {
    private String prID; 
    private String metadataPayload;
    private Date createdDate;
    private Date lastModifiedDate;
    /**
     * Package-private and defaults to false, so an instance whose flag is never set counts as
     * having no payload and leads the manager to store a new row.
     */
    boolean payLoadPresent;
    
public boolean isPayLoadPresent() {
        return payLoadPresent;
    }

    public void setPayLoadPresent(boolean payLoadPresent) {
        this.payLoadPresent = payLoadPresent;
    }

public MetadataPayloadInfo() {
        super();
    }
    
    @Override
    public String toString() {
        // The payload text is left out, so log output stays short even for large payloads.
        return "PayloadInfo [prID=" + prID + ", createdDate=" + createdDate
                + ", lastModifiedDate=" + lastModifiedDate + "]";
    }
    
    public String getPrID() {
        return prID;
    }
    public void setPrID(String prID) {
        this.prID = prID;
    }
    public String getMetadataPayload() {
        return metadataPayload;
    }
    public void setMetadataPayload(String metadataPayload) {
        this.metadataPayload = metadataPayload;
    }
    public Date getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
    
    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }

}
