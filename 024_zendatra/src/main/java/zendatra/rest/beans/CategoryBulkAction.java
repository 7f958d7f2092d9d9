/*
 * Carries a taxonomy GUID and a category-GUID string for a bulk action on categories, storing both
 * in the inherited data map under fixed keys rather than in fields. Getters read and cast from
 * that map; setters go through the inherited set. validate runs the parent's checks first, then
 * requires both keys to be non-empty.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.rest.bean.ItemsBulkAction;

public class CategoryBulkAction extends ItemsBulkAction {
	
	/**
	 * Jackson would otherwise pick up these public fields as properties, so JsonIgnore keeps the
	 * key names out of the JSON.
	 */
	@JsonIgnore
	public final String F_TAXONOMY_GUID_KEY = "taxonomyGUID";
	
	@JsonIgnore
	public final String F_CATEGORY_GUIDS_KEY = "categoryGUIDs";
	
	
	/**
	 * @return the taxonomyGUID
	 */
	@JsonIgnore
	public String getTaxonomyGUID() {
		return (String) this.data.get(F_TAXONOMY_GUID_KEY);
	}

	
	/**
	 * @param taxonomyGUID the taxonomyGUID to set
	 */
	public void setTaxonomyGUID(String taxonomyGUID) {
		this.set(F_TAXONOMY_GUID_KEY, taxonomyGUID);
	}

	
	/**
	 * @return the categoryGUIDs
	 */
	@JsonIgnore
	public String getCategoryGUIDs() {
		return (String) this.data.get(F_CATEGORY_GUIDS_KEY);
	}

	
	/**
	 * @param categoryGUIDs the categoryGUIDs to set
	 */
	public void setCategoryGUIDs(String categoryGUIDs) {
		this.set(F_CATEGORY_GUIDS_KEY, categoryGUIDs);
	}
	
	
	@Override
	public void validate() throws ServiceException {
		super.validate();
		
		// Check taxonomyGUID
		
		if(StringUtils.isNullOrEmpty(this.getTaxonomyGUID())) {
			throw new ServiceException("No taxonomy GUID was specified.");
		}
		
		// Check categoryGUIDs
		
		if(StringUtils.isNullOrEmpty(this.getCategoryGUIDs())) {
			throw new ServiceException("No category GUIDs were specified.");
		}
		
	}
	
	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 174211 $";
	}
	
	
}
