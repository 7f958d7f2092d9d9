/*
 * Mutable holder for one replication source: a policy name, the source bucket and the source
 * region, each set and read independently and rendered together by toString.
 */
package oracle.objectstorage.api.beans;

/**
 * This class holds information related to ReplicationSource details
 *
 */
public class ReplicationSource {

	private String policyName;
	private String sourceBucketName;
	private String sourceRegionName;
	
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	
	public String getPolicyName() {
		return this.policyName;
	}
	
	public void setSourceBucketName(String sourceBucketName) {
		this.sourceBucketName = sourceBucketName;
	}
	
	public String getSourceBucketName() {
		return this.sourceBucketName;
	}
	
	public void setSourceRegionName(String sourceRegionName) {
		this.sourceRegionName = sourceRegionName;
	}
	
	public String getSourceRegionName() {
		return this.sourceRegionName;
	}
	
	/**
	* Return string representation of this object.
	* @return String
	*/
	@Override
	public String toString() {
	  // Each field goes on its own tab-indented line, and an unset field prints as "null" because
	  // %s formats a null argument that way.
	  return String.format("ReplicationSource details:\n\tpolicyName : %s\n\tsourceBucketName : %s\n\tsourceRegionName : %s",
		 policyName,sourceBucketName,sourceRegionName);
	}
}
