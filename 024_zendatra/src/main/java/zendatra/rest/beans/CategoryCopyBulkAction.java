/*
 * Describes one category copy inside a bulk request: taxonomy, source category, target parent and
 * optional target position, all kept in the inherited data map under the key constants below.
 * validate checks the fields in that order and throws ServiceException at the first problem, so a
 * request missing both taxonomyGUID and sourceCategoryGUID reports only taxonomyGUID.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.rest.bean.BulkActionBean;

public class CategoryCopyBulkAction extends BulkActionBean {

	@JsonIgnore
	private final String F_TAXONOMY_GUID_KEY = "taxonomyGUID";

	@JsonIgnore
	private final String F_SOURCE_CATEGORY_GUID_KEY = "sourceCategoryGUID";

	@JsonIgnore
	private final String F_TARGET_PARENT_GUID_KEY = "targetParentGUID";

	@JsonIgnore
	private final String F_TARGET_POSITION_KEY = "targetPosition";

	/**
	 * @return the taxonomyGUID
	 */
	@JsonIgnore
	public String getTaxonomyGUID() {
		return (String) this.data.get(F_TAXONOMY_GUID_KEY);
	}

	/**
	 * @param taxonomyGUID
	 *            the taxonomyGUID to set
	 */
	public void setTaxonomyGUID(String taxonomyGUID) {
		this.set(F_TAXONOMY_GUID_KEY, taxonomyGUID);
	}

	/**
	 * @return the sourceCategoryGUID
	 */
	@JsonIgnore
	public String getSourceCategoryGUID() {
		return (String) this.data.get(F_SOURCE_CATEGORY_GUID_KEY);
	}

	/**
	 * @param sourceCategoryGUID
	 *            the sourceCategoryGUID to set
	 */
	public void setSourceCategoryGUID(String sourceCategoryGUID) {
		this.set(F_SOURCE_CATEGORY_GUID_KEY, sourceCategoryGUID);
	}

	/**
	 * @return the targetParentGUID
	 */
	@JsonIgnore
	public String getTargetParentGUID() {
		return (String) this.data.get(F_TARGET_PARENT_GUID_KEY);
	}

	/**
	 * @param targetParentGUID
	 *            the targetParentGUID to set
	 */
	public void setTargetParentGUID(String targetParentGUID) {
		this.set(F_TARGET_PARENT_GUID_KEY, targetParentGUID);
	}

	/**
	 * @return the targetPosition
	 */
	@JsonIgnore
	public Integer getTargetPosition() {
		// Cast to Integer: a value stored as another type, such as a Long or a String, raises
		// ClassCastException here, which validate turns into a message.
		return (Integer) this.data.get(F_TARGET_POSITION_KEY);
	}

	/**
	 * @param targetPosition
	 *            the targetPosition to set
	 */
	public void setTargetPosition(Integer targetPosition) {
		this.set(F_TARGET_POSITION_KEY, targetPosition);
	}

	/**
	 * Checks only the four keys defined in this class.
	 */
	public void validate() throws ServiceException {

		// Check taxonomyGUID
		String value = null;

		// Wrapping each getter turns a wrongly typed map value into a ServiceException naming the
		// field, instead of letting a ClassCastException reach the caller.
		try {

			value = this.getTaxonomyGUID();

		} catch (ClassCastException cce) {

			throw new ServiceException("Field 'taxonomyGUID' should have a string value.");

		}

		if (StringUtils.isNullOrEmpty(value)) {
			throw new ServiceException("Field 'taxonomyGUID' must be specified.");
		}

		// Check sourceCategoryGUID
		value = null;

		try {

			value = this.getSourceCategoryGUID();

		} catch (ClassCastException cce) {

			throw new ServiceException("Field 'sourceCategoryGUID' should have a string value.");

		}

		if (StringUtils.isNullOrEmpty(value)) {
			throw new ServiceException("Field 'sourceCategoryGUID' must be specified.");
		}

		// Check targetParentGUID
		value = null;

		try {

			value = this.getTargetParentGUID();

		} catch (ClassCastException cce) {

			throw new ServiceException("Field 'targetParentGUID' should have a string value.");

		}

		if (StringUtils.isNullOrEmpty(value)) {
			throw new ServiceException("Field 'targetParentGUID' must be specified.");
		}

		// Check targetPosition
		Integer position = null;
		try {

			position = this.getTargetPosition();

		} catch (ClassCastException cce) {

			throw new ServiceException("Field 'targetPosition' should have an integer value.");

		}

		// Null passes, zero and above pass, -1 fails. The unboxing in position < 0 runs only after
		// the null test, so a null position never throws.
		if (position != null && position < 0) {
			throw new ServiceException("Field 'targetPosition' should not be negative.");
		}
	}

	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 174420 $";
	}
}
