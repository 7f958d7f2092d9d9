/*
 * Holds the name, destination bucket and destination region for a new replication policy and
 * renders them as a JSON object with exactly those three keys.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CreateReplicationPolicyDetails {

    private String name;
    private String destinationBucketName;
    private String destinationRegionName;

    /**
     * Leaves all three fields null, so the setters must be called before
     * buildCreateReplicationPolicyDetails.
     */
    public CreateReplicationPolicyDetails(){

    }

    public CreateReplicationPolicyDetails(String name, String destinationBucketName, String destinationRegionName){
        this.name = name;
        this.destinationBucketName = destinationBucketName;
        this.destinationRegionName = destinationRegionName;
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

    public JsonObject buildCreateReplicationPolicyDetails(){

        JsonObjectBuilder builder = Json.createObjectBuilder();

        // All three fields are added without null checks. JsonObjectBuilder.add throws
        // NullPointerException on a null String, so an unset field makes building fail here.
        builder.add("name", getName());
        builder.add("destinationBucketName", getDestinationBucketName());
        builder.add("destinationRegionName", getDestinationRegionName());

        return builder.build();
    }
}
