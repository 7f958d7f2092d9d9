// Stand-in for the server core's search design loader. A design holds the standard fields of the shared
// table SearchDesignStandardFields (fieldName, fieldType, isSecurity) and the searchable metadata fields of
// DocMetaDefinition; the current design of each engine is kept in memory once loaded or set.
package zendatra.server;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SharedObjects;

public class SearchLoader
{
	protected static Map<String, IndexerCollectionData> m_currentDesigns = new ConcurrentHashMap<>();

	/** The current design, or null when none is loaded. */
	public static IndexerCollectionData getCurrentSearchableFields(String engine)
	{
		return engine == null ? null : m_currentDesigns.get(engine);
	}

	/** The current design, loaded from the field definitions when none is set yet. */
	public static IndexerCollectionData getCurrentSearchableFieldsAllowInit(String engine)
	{
		return m_currentDesigns.computeIfAbsent(String.valueOf(engine), e -> retrieveSearchDesign(e));
	}

	public static void setCurrentIndexDesign(String engine, IndexerCollectionData design)
	{
		m_currentDesigns.put(String.valueOf(engine), design);
	}

	/** The design that the field definitions give now (the same for every cycle in the stand-in). */
	public static IndexerCollectionData retrieveIndexDesignWithCycleId(String engine, String cycleId)
	{
		return retrieveSearchDesign(engine);
	}

	public static IndexerCollectionData retrieveSearchDesign(String engine)
	{
		IndexerCollectionData design = new IndexerCollectionData();
		DataResultSet standard = SharedObjects.getTable("SearchDesignStandardFields");
		for (standard.first(); standard.isRowPresent(); standard.next())
		{
			addField(design, standard.getStringValueByName("fieldName"), standard.getStringValueByName("fieldType"));
			if ("1".equals(standard.getStringValueByName("isSecurity")))
			{
				design.m_securityInfos.add(standard.getStringValueByName("fieldName"));
			}
		}
		DataResultSet meta = SharedObjects.getTable("DocMetaDefinition");
		for (boolean row = meta != null && meta.first(); row; row = meta.next())
		{
			if ("1".equals(meta.getStringValueByName("dIsSearchable")))
			{
				String type = meta.getStringValueByName("dType").toLowerCase();
				addField(design, meta.getStringValueByName("dName"), type.equals("int") ? "int" : type.equals("date") ? "date"
						: type.equals("memo") ? "memo" : "varchar");
			}
		}
		return design;
	}

	protected static void addField(IndexerCollectionData design, String name, String type)
	{
		FieldInfo fi = FieldInfo.parse(name + " " + type);
		fi.m_index = design.m_fieldInfos.size();
		design.m_fieldInfos.put(name, fi);
		Properties props = new Properties();
		props.put("fieldType", type);
		props.put("isSearchable", "1");
		design.m_fieldDesignMap.put(name, props);
	}
}
