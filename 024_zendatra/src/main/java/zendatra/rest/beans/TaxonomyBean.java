/*
 * Holds one taxonomy's descriptive, security, audit and status fields as Strings for Jackson JSON,
 * with every field marked NON_NULL so only populated values are written. No field is parsed or
 * checked here: dates, version, status and dIsDeleted stay as the text the caller supplies.
 * Callers create it empty and fill it through setters, each of which just stores its argument.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class TaxonomyBean {

	/**
	 * Leaves every field null, so serializing a fresh bean gives an empty object {}; setting only
	 * dTaxonomyName then yields an object with just that one key.
	 */
	public TaxonomyBean() {

	}
	
	@JsonInclude(Include.NON_NULL)
	private String dTaxonomyGUID;
	
	/**
	 * Independent of dTaxonomyGUID; the bean neither links nor checks the two.
	 */
	@JsonInclude(Include.NON_NULL)
	private String dInstanceGUID;
	
	@JsonInclude(Include.NON_NULL)
	private String dTaxonomyName;
	@JsonInclude(Include.NON_NULL)
	private String dDescription;
	@JsonInclude(Include.NON_NULL)
	private String dAbbreviation;

	@JsonInclude(Include.NON_NULL)
	private String dTaxonomySecurityGroup;
	@JsonInclude(Include.NON_NULL)
	private String dTaxonomyAccount;
	/**
	 * Kept as one opaque String; any structure inside it is not read by this class.
	 */
	@JsonInclude(Include.NON_NULL)
	private String dCustomProperties;
	@JsonInclude(Include.NON_NULL)
	private String dVersion;
	@JsonInclude(Include.NON_NULL)
	private String dStatus;
	/**
	 * Dates are Strings, so their format is whatever the caller stores; no parsing or ordering
	 * check between created and last-modified happens.
	 */
	@JsonInclude(Include.NON_NULL)
	private String dCreatedDate;
	@JsonInclude(Include.NON_NULL)
	private String dCreatedBy;

	@JsonInclude(Include.NON_NULL)
	private String dLastModifiedDate;
	@JsonInclude(Include.NON_NULL)
	private String dLastModifiedBy;
	@JsonInclude(Include.NON_NULL)
	private String dJobID;
	@JsonInclude(Include.NON_NULL)
	private String dContent;
	/**
	 * A String, not a boolean, so its accepted values are set by the code that fills it.
	 */
	@JsonInclude(Include.NON_NULL)
	private String dIsDeleted;

	public String getdInstanceGUID() {
		return dInstanceGUID;
	}

	public void setdInstanceGUID(String dInstanceGUID) {
		this.dInstanceGUID = dInstanceGUID;
	}

	public String getdTaxonomyGUID() {
		return dTaxonomyGUID;
	}

	public void setdTaxonomyGUID(String dTaxonomyGUID) {
		this.dTaxonomyGUID = dTaxonomyGUID;
	}

	public String getdTaxonomyName() {
		return dTaxonomyName;
	}

	public void setdTaxonomyName(String dTaxonomyName) {
		this.dTaxonomyName = dTaxonomyName;
	}

	public String getdDescription() {
		return dDescription;
	}

	public void setdDescription(String dDescription) {
		this.dDescription = dDescription;
	}

	public String getdAbbreviation() {
		return dAbbreviation;
	}

	public void setdAbbreviation(String dAbbreviation) {
		this.dAbbreviation = dAbbreviation;
	}

	public String getdTaxonomySecurityGroup() {
		return dTaxonomySecurityGroup;
	}

	public void setdTaxonomySecurityGroup(String dTaxonomySecurityGroup) {
		this.dTaxonomySecurityGroup = dTaxonomySecurityGroup;
	}

	public String getdTaxonomyAccount() {
		return dTaxonomyAccount;
	}

	public void setdTaxonomyAccount(String dTaxonomyAccount) {
		this.dTaxonomyAccount = dTaxonomyAccount;
	}

	public String getdCustomProperties() {
		return dCustomProperties;
	}

	public void setdCustomProperties(String dCustomProperties) {
		this.dCustomProperties = dCustomProperties;
	}

	public String getdVersion() {
		return dVersion;
	}

	public void setdVersion(String dVersion) {
		this.dVersion = dVersion;
	}

	public String getdStatus() {
		return dStatus;
	}

	public void setdStatus(String dStatus) {
		this.dStatus = dStatus;
	}

	public String getdCreatedDate() {
		return dCreatedDate;
	}

	public void setdCreatedDate(String dCreatedDate) {
		this.dCreatedDate = dCreatedDate;
	}

	public String getdCreatedBy() {
		return dCreatedBy;
	}

	public void setdCreatedBy(String dCreatedBy) {
		this.dCreatedBy = dCreatedBy;
	}

	public String getdLastModifiedDate() {
		return dLastModifiedDate;
	}

	public void setdLastModifiedDate(String dLastModifiedDate) {
		this.dLastModifiedDate = dLastModifiedDate;
	}

	public String getdLastModifiedBy() {
		return dLastModifiedBy;
	}

	public void setdLastModifiedBy(String dLastModifiedBy) {
		this.dLastModifiedBy = dLastModifiedBy;
	}

	public String getdJobID() {
		return dJobID;
	}

	public void setdJobID(String dJobID) {
		this.dJobID = dJobID;
	}

	public String getdContent() {
		return dContent;
	}

	public void setdContent(String dContent) {
		this.dContent = dContent;
	}

	public String getdIsDeleted() {
		return dIsDeleted;
	}

	public void setdIsDeleted(String dIsDeleted) {
		this.dIsDeleted = dIsDeleted;
	}

	/**
	 * Returns a fixed string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173583 $";
	}

}
