/*
 * Page of replication sources plus the token for the next page; both are fixed by the constructor
 * and only read afterwards.
 */
package oracle.objectstorage.api.beans;

import java.util.Arrays;

/**
 * This class holds information related to ReplicationSourceListing
 *
 */
public class ReplicationSourceListing {

	private String nextPage;
	private ReplicationSource[] rsList;
	
	public ReplicationSourceListing(String nextPage,ReplicationSource[] rsList) {
		this.nextPage = nextPage;
		// The array is stored by reference, so later changes the caller makes to it show through
		// getReplicationSourceList.
		this.rsList = rsList;
	}
	
	public ReplicationSource[] getReplicationSourceList() {
		return this.rsList;
	}
	
	public String getNextPage() {
		return nextPage;
	}
	
	/**
	* Return string representation of this object.
	* @return String
	*/
	@Override
	public String toString() {
	  return String.format("ReplicationSourceListing details:\n\trsList : %s\n\tnextPage : %s",
		 Arrays.toString(rsList),nextPage);
	}
}
