// Stand-in for the server core's search collection design: the indexed fields (name -> FieldInfo), their
// design properties (name -> Properties: type, searchable, ...) and the security fields.
package zendatra.shared;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;

public class IndexerCollectionData
{
	public Hashtable<String, FieldInfo> m_fieldInfos = new Hashtable<>();
	public Hashtable<String, Properties> m_fieldDesignMap = new Hashtable<>();
	public Vector<String> m_securityInfos = new Vector<>();

	/** The design as a binder: result set SearchDesign (fieldName, fieldType, isSecurity). */
	public DataBinder prepareBinderForSerialization()
	{
		DataBinder binder = new DataBinder();
		DataResultSet design = new DataResultSet(new String[] {"fieldName", "fieldType", "isSecurity"});
		m_fieldInfos.values().forEach(fi -> design.addRow(java.util.List.of(fi.m_name, fi.getTypeName(),
				m_securityInfos.contains(fi.m_name) ? "1" : "0")));
		binder.addResultSet("SearchDesign", design);
		return binder;
	}
}
