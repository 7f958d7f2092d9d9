/*
 * Adds a fixed set of custom metadata fields one by one, and only those whose name has no
 * definition yet. configureMetadataFields keeps each field as a row of values lined up by position
 * with a key list. addMetaDataField turns one row into Properties, tags it with the component name
 * and passes it to MetaFieldUtils. Errors are logged per field rather than thrown, so the
 * remaining fields are still tried.
 */
package appadapter;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.shared.MetaFieldUtils;

import java.util.Properties;

public class FAMetadataUtil {
	public static final String FAA_COMPONENT_NAME = "AppAdapterFA";

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=7.3.5.186,relengDate=2019-09-10 08:57:23Z,releaseRevision=$Rev: 174287 $";
	}

	public void configureMetadataFields(Workspace workspace) {
		// Key order fixes what each row position means: entry i of a row is stored under keys[i].
		// A row shorter than this array throws ArrayIndexOutOfBoundsException, which nothing here
		// catches.
		final String[] keys = {"dName", "dType", "dDefaultValue", "dCaption",
				"dIsRequired", "dIsEnabled", "dIsSearchable", "dIsOptionList",
				"dOptionListKey", "dOptionListType", "dOrder"};
		// The first row yields dName=xafApplication, dType=Text, dCaption=MA Application,
		// dIsSearchable=1 and dOrder=20000. The other rows use BigText and raise dOrder by one
		// each, up to 20006.
		final String[][] tagsMetaInfo = {
				{"xafApplication",  		"Text",		"","MA Application",		 "0", "0", "1", "0", "", "", "20000"},
				{"xbusinessObjectType",  	"BigText",	"","MA Business Object Type",  "0", "0", "1", "0", "", "", "20001"},
				{"xbusinessObjectValue1", 	"BigText",	"","MA Business Object Value 1", "0", "0", "1", "0", "", "", "20002"},
				{"xbusinessObjectValue2", 	"BigText",	"","MA Business Object Value 2", "0", "0", "1", "0", "", "", "20003"},
				{"xbusinessObjectValue3", 	"BigText",	"","MA Business Object Value 3", "0", "0", "1", "0", "", "", "20004"},
				{"xbusinessObjectValue4", 	"BigText",	"","MA Business Object Value 4", "0", "0", "1", "0", "", "", "20005"},
				{"xbusinessObjectValue5", 	"BigText",	"","MA Business Object Value 5", "0", "0", "1", "0", "", "", "20006"}
		};
		for (int i = 0; i < tagsMetaInfo.length; i++) {
			addMetaDataField (workspace, keys, tagsMetaInfo[i]);
		}
	}

	public static void addMetaDataField(Workspace workspace, String[] keys, String[] metaInfo) {
		try {
			String name = metaInfo[0];
			Report.trace("appadapter", "Adding Metadata field if not present: " + name, null);
			// Existing definitions are never altered: a known name returns early, which makes
			// repeated installs harmless.
			boolean hasDocMetaDef = MetaFieldUtils.hasDocMetaDef(name);
			if (hasDocMetaDef) {
				return;
			}
			Properties props = new Properties();
			for (int count = 0; count < keys.length; count++) {
				props.put(keys[count], metaInfo[count]);
			}
			// Put after the loop, so this value overrides any dComponentName key that a row might
			// supply.
			props.put("dComponentName", FAA_COMPONENT_NAME);
			MetaFieldUtils.updateMetaDataFromProps(workspace, null , props, name, true);
			Report.trace("appadapter", "Metadata field added: " + name, null);
		} catch (ServiceException e) {
			Report.error(null, "Failed to add metadata field", e);
		} catch (DataException e) {
			Report.error(null, "Failed to add metadata field", e);
		}
	}
}
