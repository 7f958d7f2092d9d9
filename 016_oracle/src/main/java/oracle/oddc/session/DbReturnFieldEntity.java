/*
 * Describes one return field of a database search as a JAXB field-bound record: its own XML ID,
 * string IDs for a related index definition and search, two int codes, and an IDREF back to a
 * search field. These records are nested in DbSearchFieldEntity.returnFields, and the back link is
 * written as an ID so that nesting does not recurse.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbReturnFieldEntity", propOrder = {
    "dbReturnFieldID",
    "dbReturnIndexDefID",
    "dbSearchID",
    "fieldType",
    "fieldOrder",
    "dbSearchFieldEntity",
    "dbFieldName"
})


public class DbReturnFieldEntity {

    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String dbReturnFieldID;
    protected String dbReturnIndexDefID;
    protected String dbSearchID;
    // Primitive ints default to 0 and are always written, so an unset fieldType or fieldOrder
    // cannot be told apart from an explicit 0 after a round trip.
    protected int fieldType;
    protected int fieldOrder;
    // Holds the referenced object in Java but only its ID in XML; on read JAXB resolves that ID
    // against the IDs within the same document.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object dbSearchFieldEntity;
    protected String dbFieldName;

    
    public String getDbReturnFieldID() {
        return dbReturnFieldID;
    }

    public void setDbReturnFieldID(String value) {
        this.dbReturnFieldID = value;
    }

    public String getDbReturnIndexDefID() {
        return dbReturnIndexDefID;
    }

    public void setDbReturnIndexDefID(String value) {
        this.dbReturnIndexDefID = value;
    }

    public String getDbSearchID() {
        return dbSearchID;
    }

    public void setDbSearchID(String value) {
        this.dbSearchID = value;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int value) {
        this.fieldType = value;
    }

    public int getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(int value) {
        this.fieldOrder = value;
    }

    public Object getDbSearchFieldEntity() {
        return dbSearchFieldEntity;
    }

    public void setDbSearchFieldEntity(Object value) {
        this.dbSearchFieldEntity = value;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }

    public void setDbFieldName(String value) {
        this.dbFieldName = value;
    }

}
