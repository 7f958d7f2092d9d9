/*
 * Data holder used as the element type of ReplicationPolicyListing. It has the same fields and the
 * same toString layout as ReplicationPolicy but is a separate type, so one cannot be passed where
 * the other is expected. Every field is a String with a plain getter and setter, none is validated
 * and all start null.
 */
package oracle.objectstorage.api.beans;

/**
 * ReplicationPolicySummary
 * <p>
 * Describes a member of a replicationPolicy list
 */
public class ReplicationPolicySummary {

    private String id;
    private String name;
    private String destinationBucketName;
    private String destinationRegionName;
    /**
     * A free-form string, not an enum; any value set here is accepted and printed as is.
     */
    private String status;
    private String statusMessage;
    /**
     * This and timeLastSync hold text exactly as it was set; nothing here parses them into a time
     * type.
     */
    private String timeCreated;
    private String timeLastSync;

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }
    public void setDestinationBucketName(String destinationBucketName){
        this.destinationBucketName = destinationBucketName;
    }

    public String getDestinationBucketName(){
        return destinationBucketName;
    }
    public void setDestinationRegionName(String destinationRegionName){
        this.destinationRegionName = destinationRegionName;
    }

    public String getDestinationRegionName(){
        return destinationRegionName;
    }
    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus(){
        return status;
    }
    public void setStatusMessage(String statusMessage){
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage(){
        return statusMessage;
    }
    public void setTimeCreated(String timeCreated){
        this.timeCreated = timeCreated;
    }

    public String getTimeCreated(){
        return timeCreated;
    }
    public void setTimeLastSync(String timeLastSync){
        this.timeLastSync = timeLastSync;
    }

    public String getTimeLastSync(){
        return timeLastSync;
    }

    @Override
    public String toString() {
        // Each specifier pairs by position with an argument, so adding or reordering a field means
        // changing both lists together.
        return String.format("ReplicationPolicySummary details:\n\tid : %s\n\tname : %s\n\tdestinationBucketName : %s\n\tdestinationRegionName : %s\n\tstatus : %s\n\tstatusMessage : %s\n\ttimeCreated : %s\n\ttimeLastSync : %s", id, name, destinationBucketName, destinationRegionName, status, statusMessage, timeCreated, timeLastSync);
    }
}
