/*
 * Pairs a taxonomy's GUID, name and abbreviation with a list of CategoryBean entries for JSON
 * output; null fields are dropped.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.List;

public class ContentItemTaxonomyCategoryBean {

	@JsonInclude(Include.NON_NULL)
	private String dTaxonomyGUID;
	@JsonInclude(Include.NON_NULL)
	private String dTaxonomyName;
	@JsonInclude(Include.NON_NULL)
	private String dAbbreviation;
	@JsonInclude(Include.NON_NULL)
	private List<CategoryBean> categories;

	/**
	 * Sets only the three taxonomy fields; categories stays null, so it is absent from the JSON
	 * until setCategories is called.
	 */
	public ContentItemTaxonomyCategoryBean(String dTaxonomyGUID,  String dTaxonomyName, String dAbbreviation) {
		super();
		this.dTaxonomyGUID = dTaxonomyGUID;
		this.dTaxonomyName = dTaxonomyName;
		this.dAbbreviation = dAbbreviation;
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

	public String getdAbbreviation() {
		return dAbbreviation;
	}

	public void setdAbbreviation(String dAbbreviation) {
		this.dAbbreviation = dAbbreviation;
	}

	public List<CategoryBean> getCategories() {
		return categories;
	}

	/**
	 * Keeps the given list reference, not a copy, so later changes to that list appear in this
	 * bean.
	 */
	public void setCategories(List<CategoryBean> categories) {
		this.categories = categories;
	}

	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173727 $";
	}
	
}
