/*
 * Describes one field of a database search, bound to XML by field: the column, schema and table it
 * targets, match and sort settings, a result limit, and two IDREF links, one to an index field and
 * one back to the owning search. It nests its own list of DbReturnFieldEntity elements, each of
 * which points back here by this field's XML ID. Primitive int and boolean members always appear
 * in the XML, holding 0 or false when unset, while the boxed sort orders may be absent.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbSearchFieldEntity", propOrder = {
    "dbSearchFieldID",
    "databaseField",
    "databaseType",
    "databaseSchema",
    "exactMatch",
    "indexField",
    "indexFieldID",
    "fieldType",
    "maxResults",
    "primarySortField",
    "primarySortOrder",
    "secondarySortField",
    "secondarySortOrder",
    "table",
    "searchEntity",
    "returnFields"
})

public class DbSearchFieldEntity {

    // ID that DbReturnFieldEntity.dbSearchFieldEntity resolves to; whitespace is collapsed on read
    // and write.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String dbSearchFieldID;
    protected String databaseField;
    protected int databaseType;
    protected String databaseSchema;
    protected boolean exactMatch;
    // Both this object reference and indexFieldID are kept: JAXB fills indexField from the
    // document's IDs, while indexFieldID is an ordinary string that nothing here keeps in step
    // with it.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object indexField;
    protected String indexFieldID;
    protected int fieldType;
    // An int, so an unset limit marshals as 0 rather than being left out.
    protected int maxResults;
    protected String primarySortField;
    // Boxed, so null omits the element; callers unboxing a sort order to int must check for null
    // first.
    protected Integer primarySortOrder;
    protected String secondarySortField;
    protected Integer secondarySortOrder;
    protected String table;
    // Back link to the owning search written as its ID, which keeps the search-to-field nesting
    // from recursing when the search is marshalled.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object searchEntity;
    protected List<DbReturnFieldEntity> returnFields;

    
    public String getDbSearchFieldID() {
        return dbSearchFieldID;
    }

    public void setDbSearchFieldID(String value) {
        this.dbSearchFieldID = value;
    }

    public String getDatabaseField() {
        return databaseField;
    }

    public void setDatabaseField(String value) {
        this.databaseField = value;
    }

    public int getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(int value) {
        this.databaseType = value;
    }

    public String getDatabaseSchema() {
        return databaseSchema;
    }

    public void setDatabaseSchema(String value) {
        this.databaseSchema = value;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(boolean value) {
        this.exactMatch = value;
    }

    public Object getIndexField() {
        return indexField;
    }

    public void setIndexField(Object value) {
        this.indexField = value;
    }

    public String getIndexFieldID() {
        return indexFieldID;
    }

    public void setIndexFieldID(String value) {
        this.indexFieldID = value;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int value) {
        this.fieldType = value;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int value) {
        this.maxResults = value;
    }

    public String getPrimarySortField() {
        return primarySortField;
    }

    public void setPrimarySortField(String value) {
        this.primarySortField = value;
    }

    public Integer getPrimarySortOrder() {
        return primarySortOrder;
    }

    public void setPrimarySortOrder(Integer value) {
        this.primarySortOrder = value;
    }

    public String getSecondarySortField() {
        return secondarySortField;
    }

    public void setSecondarySortField(String value) {
        this.secondarySortField = value;
    }

    public Integer getSecondarySortOrder() {
        return secondarySortOrder;
    }

    public void setSecondarySortOrder(Integer value) {
        this.secondarySortOrder = value;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String value) {
        this.table = value;
    }

    public Object getSearchEntity() {
        return searchEntity;
    }

    public void setSearchEntity(Object value) {
        this.searchEntity = value;
    }

    // Lazily created live list; return fields are added through it since there is no setter.
    public List<DbReturnFieldEntity> getReturnFields() {
        if (returnFields == null) {
            returnFields = new ArrayList<DbReturnFieldEntity>();
        }
        return this.returnFields;
    }

}
