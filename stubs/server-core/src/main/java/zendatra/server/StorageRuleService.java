// Stand-in for the server core's administration of the file store's storage rules: EDIT_STORAGE_RULE adds or
// changes the rule StorageRule of StorageType (components check and keep their settings of it at the hooks
// preEditStorageRule and postEditStorageRule), GET_STORAGE_RULE answers the rule (hook postGetStorageRule).
package zendatra.server;

import java.util.Properties;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.filestore.BaseFileStore;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.StorageRule;
import zendatra.shared.PluginFilters;

public class StorageRuleService extends Service
{
	public void editStorageRule() throws ServiceException, DataException
	{
		Properties props = new Properties();
		for (String key : new String[] {"StorageRule", "StorageType"})
		{
			String value = m_binder.getLocal(key);
			if (value == null || value.isEmpty())
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csRequiredFieldMissing", null, key));
			}
			props.put(key, value);
		}
		PluginFilters.filter("preEditStorageRule", m_workspace, m_binder, this);
		((BaseFileStore) JaldeTroLoader.initFileStore(this)).putStorageRule(props);
		PluginFilters.filter("postEditStorageRule", m_workspace, m_binder, this);
	}

	public void getStorageRule() throws ServiceException, DataException
	{
		BaseFileStore fs = (BaseFileStore) JaldeTroLoader.initFileStore(this);
		StorageRule rule = (StorageRule) ((java.util.Map) fs.getProvider().getProviderObject("StorageRules")).get(m_binder.getLocal("StorageRule"));
		if (rule == null)
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csFsStorageRuleMissing", null, m_binder.getLocal("StorageRule")));
		}
		m_binder.putLocal("StorageType", rule.getRuleProperty("StorageType"));
		PluginFilters.filter("postGetStorageRule", m_workspace, m_binder, this);
	}
}
