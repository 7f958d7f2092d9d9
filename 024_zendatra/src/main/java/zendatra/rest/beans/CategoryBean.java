/*
 * Represents one taxonomy category for Jackson JSON: identity, naming, position and three path
 * strings, plus an optional nested page of child categories. Null fields are left out, so a bean
 * from the nine-argument constructor renders without children, modification date or instance GUID
 * until those setters run. Child entries carry only a category's own five fields, so nesting is
 * one level deep.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.List;

public class CategoryBean {

    /**
     * Each field pairs with its getdX/setdX accessors under the same property name, so this
     * NON_NULL rule decides the output: a null value drops the key from the JSON.
     */
    @JsonInclude(Include.NON_NULL)
    private String dCategoryGUID;
    @JsonInclude(Include.NON_NULL)
    private String dCategoryName;
    @JsonInclude(Include.NON_NULL)
    private String dDescription;
    @JsonInclude(Include.NON_NULL)
    private String dParentGUID;
    @JsonInclude(Include.NON_NULL)
    private String dAPIName;
    /**
     * Integer rather than int, so an unset position stays null and is omitted instead of being
     * written as 0.
     */
    @JsonInclude(Include.NON_NULL)
    private Integer dPosition;
    /**
     * JsonIgnore keeps this field out of the JSON in both directions; it can be filled only
     * through its setter.
     */
    @JsonIgnore
    @JsonInclude(Include.NON_NULL)
    private String dTaxonomyInstanceGUID;
    @JsonInclude(Include.NON_NULL)
    private String dPath;
    @JsonInclude(Include.NON_NULL)
    private String dGUIDPath;
    @JsonInclude(Include.NON_NULL)
    private String dAPINamePath;
    /**
     * Null unless setdChildren is called, since neither constructor sets it, so the key is absent
     * by default.
     */
    @JsonInclude(Include.NON_NULL)
    private CategoryChildListBean dChildren;
    @JsonInclude(Include.NON_NULL)
    private String dLastModifiedDate;

	public CategoryBean() {
		super();
	}

	/**
	 * Parameter order is GUID, name, description, API name, position, parent GUID, then the three
	 * paths, which differs from field order; dAPIName and dParentGUID are both Strings, so
	 * swapping them still compiles.
	 */
	public CategoryBean(String dCategoryGUID, String dCategoryName, String dDescription, String dAPIName,
			Integer dPosition, String dParentGUID, String dPath, String dGUIDPath, String dAPINamePath) {
		super();
		this.dCategoryGUID = dCategoryGUID;
		this.dCategoryName = dCategoryName;
		this.dDescription = dDescription;
		this.dAPIName = dAPIName;
		this.dPosition = dPosition;
		this.dParentGUID = dParentGUID;

		this.dPath = dPath;
		this.dGUIDPath = dGUIDPath;
		this.dAPINamePath = dAPINamePath;
	}

	public String getdCategoryGUID() {
		return dCategoryGUID;
	}

	public void setdCategoryGUID(String dCategoryGUID) {
		this.dCategoryGUID = dCategoryGUID;
	}

	public String getdCategoryName() {
		return dCategoryName;
	}

	public void setdCategoryName(String dCategoryName) {
		this.dCategoryName = dCategoryName;
	}

	public String getdDescription() {
		return dDescription;
	}

	public void setdDescription(String dDescription) {
		this.dDescription = dDescription;
	}

	public String getdParentGUID() {
		return dParentGUID;
	}

	public void setdParentGUID(String dParentGUID) {
		this.dParentGUID = dParentGUID;
	}

	public String getdAPIName() {
		return dAPIName;
	}

	public void setdAPIName(String dAPIName) {
		this.dAPIName = dAPIName;
	}

	public Integer getdPosition() {
		return dPosition;
	}

	public void setdPosition(Integer dPosition) {
		this.dPosition = dPosition;
	}

	public String getdTaxonomyInstanceGUID() {
		return dTaxonomyInstanceGUID;
	}

	public void setdTaxonomyInstanceGUID(String dTaxonomyInstanceGUID) {
		this.dTaxonomyInstanceGUID = dTaxonomyInstanceGUID;
	}

	public String getdPath() {
		return dPath;
	}

	public void setdPath(String dPath) {
		this.dPath = dPath;
	}

	public String getdGUIDPath() {
		return dGUIDPath;
	}

	public void setdGUIDPath(String dGUIDPath) {
		this.dGUIDPath = dGUIDPath;
	}

	public String getdAPINamePath() {
		return dAPINamePath;
	}

	public void setdAPINamePath(String dAPINamePath) {
		this.dAPINamePath = dAPINamePath;
	}

	public CategoryChildListBean getdChildren() {
		return dChildren;
	}

	public void setdChildren(CategoryChildListBean dChildren) {
		this.dChildren = dChildren;
	}

	public String getdLastModifiedDate() {
		return dLastModifiedDate;
	}

	public void setdLastModifiedDate(String dLastModifiedDate) {
		this.dLastModifiedDate = dLastModifiedDate;
	}

	/**
	 * Groups child entries with five counters and no NON_NULL rule; the primitives start at false
	 * and 0, so an unset counter appears as 0. Nothing here ties count to the size of categories,
	 * or hasMore to the other counters; whoever fills it must keep them consistent.
	 */
	public static class CategoryChildListBean {

		private boolean hasMore;
		private int offset;
		private int count;
		private int limit;
		private int totalResults;

		/**
		 * setCategories stores the caller's list reference, so later changes to that list show in
		 * this bean.
		 */
		private List<CategoryChildBean> categories;


		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public int getTotalResults() {
			return totalResults;
		}

		public void setTotalResults(int totalResults) {
			this.totalResults = totalResults;
		}

		public List<CategoryChildBean> getCategories() {
			return categories;
		}

		public void setCategories(List<CategoryChildBean> categories) {
			this.categories = categories;
		}


	}

	public static class CategoryChildBean {

        private String dCategoryGUID;

        private String dCategoryName;

        private String dDescription;

        private String dAPIName;

        private Integer dPosition;

		public String getdCategoryGUID() {
			return dCategoryGUID;
		}

		public void setdCategoryGUID(String dCategoryGUID) {
			this.dCategoryGUID = dCategoryGUID;
		}

		public String getdCategoryName() {
			return dCategoryName;
		}

		public void setdCategoryName(String dCategoryName) {
			this.dCategoryName = dCategoryName;
		}

		public String getdDescription() {
			return dDescription;
		}

		public void setdDescription(String dDescription) {
			this.dDescription = dDescription;
		}

		public String getdAPIName() {
			return dAPIName;
		}

		public void setdAPIName(String dAPIName) {
			this.dAPIName = dAPIName;
		}

		public Integer getdPosition() {
			return dPosition;
		}

		public void setdPosition(Integer dPosition) {
			this.dPosition = dPosition;
		}

		/**
		 * Concatenates each field in quotes, so a null String prints as 'null': GUID g1 with all
		 * else unset gives CategoryChildBean{dCategoryGUID='g1', dCategoryName='null',
		 * dDescription='null', dAPIName='null', dPosition=null}.
		 */
		@Override
		public String toString() {
			return "CategoryChildBean{" +
					"dCategoryGUID='" + dCategoryGUID + '\'' +
					", dCategoryName='" + dCategoryName + '\'' +
					", dDescription='" + dDescription + '\'' +
					", dAPIName='" + dAPIName + '\'' +
					", dPosition=" + dPosition +
					'}';
		}


    }

	/**
	 * Returns a fixed string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173727 $";
	}
}
