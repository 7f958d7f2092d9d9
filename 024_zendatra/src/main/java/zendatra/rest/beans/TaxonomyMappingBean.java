/*
 * Carries a single security group value for JSON, omitted when null; the bean does no checking and
 * simply stores what its setter receives.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class TaxonomyMappingBean {
	
	
	@JsonInclude(Include.NON_NULL)
	private String dSecurityGroup;
	
	
	/**
	 * @return the dSecurityGroup
	 */
	public String getdSecurityGroup() {
		return dSecurityGroup;
	}
	/**
	 * @param dSecurityGroup the dSecurityGroup to set
	 */
	public void setdSecurityGroup(String dSecurityGroup) {
		this.dSecurityGroup = dSecurityGroup;
	}
	
	
	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173763 $";
	}
	

}
