// Stand-in for the server core's helpers of the database text engine: which fields are kept as SDATA,
// the drill-down tag, and the meta text ("<field>value</field>" sections) stored beside the content.
package zendatra.indexer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import zendatra.common.ExecutionContext;
import zendatra.common.IdcStringBuilder;
import zendatra.data.Workspace;

public class OracleTextUtils
{
	/** Adds the fields whose design marks them as SDATA ("isSdata" 1) or as sortable text. */
	public static void getTextSdataFields(Hashtable<String, Properties> designMap, ArrayList<String> fields)
	{
		for (Map.Entry<String, Properties> e : designMap.entrySet())
		{
			if ("1".equals(e.getValue().getProperty("isSdata")) || "1".equals(e.getValue().getProperty("isSortable")))
			{
				fields.add(e.getKey());
			}
		}
	}

	/** The drill-down tag: the values of the drill-down fields joined by ','. */
	public static IdcStringBuilder constructDrillDownTag(Properties props, String[] fields, Object arg, Workspace ws,
			Object arg2, ExecutionContext cxt, Object arg3)
	{
		IdcStringBuilder tag = new IdcStringBuilder();
		for (String field : fields == null ? new String[0] : fields)
		{
			tag.append(tag.length() > 0 ? "," : "").append(props.getProperty(field, ""));
		}
		return tag;
	}

	/** Sections of each SDATA field, the drill-down tag and each security field; empty values as nullValue. */
	public static IdcStringBuilder buildOtsMeta(Properties props, ArrayList<String> sdataFields,
			IdcStringBuilder drillDownTag, Vector<String> securityFields, boolean addZones, String nullValue,
			String trueValue, int maxSize)
	{
		IdcStringBuilder meta = new IdcStringBuilder();
		ArrayList<String> fields = new ArrayList<>(sdataFields);
		if (addZones)
		{
			fields.addAll(securityFields);
		}
		for (String field : fields)
		{
			String value = props.getProperty(field, "");
			value = value.isEmpty() ? nullValue : value.length() > maxSize ? value.substring(0, maxSize) : value;
			meta.append('<').append(field).append('>').append(value).append("</").append(field).append('>');
		}
		meta.append("<sdDrillDown>").append(drillDownTag).append("</sdDrillDown>");
		meta.append("<idccontent>").append(trueValue).append("</idccontent>");
		return meta;
	}
}
