/*
 * Holds one page of replication policy summaries together with the token for the next page. It has
 * no setters, so the constructor is the only way to fill it.
 */
package oracle.objectstorage.api.beans;

import java.util.Arrays;

/**
 * ReplicationPolicyListing
 * <p>
 * Results of a replicationPolicy list operation
 */
public class ReplicationPolicyListing {

    public ReplicationPolicyListing(String nextPage, ReplicationPolicySummary[] rpList){
        this.nextPage = nextPage;
        this.rpList = rpList;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements show
     * through in this listing.
     */
    public ReplicationPolicySummary[] getReplicationPolicyList(){
        return rpList;
    }

    public String getNextPage(){
        return nextPage;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so toString also works on an empty
        // listing.
        return String.format("ReplicationPolicyListing details:\n\trpList : %s\n\tnextPage : %s", Arrays.toString(rpList), nextPage);
    }

    private ReplicationPolicySummary[] rpList;

    private String nextPage;
}
