/* A bulk action on a list of content items: "itemIds" is a comma-separated list of item ids. */
package zendatra.rest.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import zendatra.common.ServiceException;
import zendatra.common.StringUtils;

public abstract class ItemsBulkAction extends BulkActionBean
{
	@JsonIgnore
	public String getItemIds()
	{
		Object ids = data.get("itemIds");
		return ids == null ? null : ids.toString();
	}

	@Override
	public void validate() throws ServiceException
	{
		if (StringUtils.isNullOrEmpty(getItemIds()))
		{
			throw new ServiceException("No item IDs were specified.");
		}
	}
}
