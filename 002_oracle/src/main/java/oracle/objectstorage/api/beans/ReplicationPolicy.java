/*
 * Plain data holder for one replication policy: its id and name, destination bucket and region,
 * status with its message, and creation and last sync times. Every field is a String with its own
 * getter and setter, none is validated, and all start null. toString prints each field on its own
 * tab-indented line.
 */
package oracle.objectstorage.api.beans;

/**
 * ReplicationPolicy
 * <p>
 * Describes a member of a replication policy
 */
public class ReplicationPolicy {

    private String id;
    private String name;
    private String destinationBucketName;
    private String destinationRegionName;
    /**
     * A free-form string rather than an enum, so any status text is accepted as is.
     */
    private String status;
    private String statusMessage;
    /**
     * This and timeLastSync are kept as the raw text they were set with; neither is parsed into a
     * time type.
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
        // The arguments follow the order of the specifiers. A field added to the class must be
        // added to both, or it will not appear in the output.
        return String.format("ReplicationPolicy details:\n\tid : %s\n\tname : %s\n\tdestinationBucketName : %s\n\tdestinationRegionName : %s\n\tstatus : %s\n\tstatusMessage : %s\n\ttimeCreated : %s\n\ttimeLastSync : %s", id, name, destinationBucketName, destinationRegionName, status, statusMessage, timeCreated, timeLastSync);
    }
}
