/*
 * Carries the destination of a category copy, a target parent GUID and an optional position, as
 * plain fields; each is left out of the JSON when null.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class CategoryCopyBean {

	@JsonInclude(Include.NON_NULL)
	private String targetParentGUID;

	/**
	 * Integer so an absent position stays null; no range check happens here, unlike in the bulk
	 * copy's validate.
	 */
	@JsonInclude(Include.NON_NULL)
	private Integer targetPosition;

	/**
	 * @return the targetParentGUID
	 */
	public String getTargetParentGUID() {
		return targetParentGUID;
	}

	/**
	 * @param targetParentGUID
	 *            the targetParentGUID to set
	 */
	public void setTargetParentGUID(String targetParentGUID) {
		this.targetParentGUID = targetParentGUID;
	}

	/**
	 * @return the targetPosition
	 */
	public Integer getTargetPosition() {
		return targetPosition;
	}

	/**
	 * @param targetPosition
	 *            the targetPosition to set
	 */
	public void setTargetPosition(Integer targetPosition) {
		this.targetPosition = targetPosition;
	}

	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 174038 $";
	}
}
