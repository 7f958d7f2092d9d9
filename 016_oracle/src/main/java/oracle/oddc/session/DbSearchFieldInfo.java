/*
 * Describes one column of a database search result, pairing a database column name and numeric
 * type with a capture index definition ID and a capture field type. All members are plain values
 * with no ID or IDREF binding.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbSearchFieldInfo", propOrder = {
    "captureIndexDefID",
    "dbColumnName",
    "dbColumnType",
    "captureFieldType"
})



public class DbSearchFieldInfo {

    protected String captureIndexDefID;
    protected String dbColumnName;
    // Boxed, so a missing element reads back as null rather than 0.
    protected Integer dbColumnType;
    protected Integer captureFieldType;

    
    public String getCaptureIndexDefID() {
        return captureIndexDefID;
    }

    public void setCaptureIndexDefID(String value) {
        this.captureIndexDefID = value;
    }

    public String getDbColumnName() {
        return dbColumnName;
    }

    public void setDbColumnName(String value) {
        this.dbColumnName = value;
    }

    public Integer getDbColumnType() {
        return dbColumnType;
    }

    public void setDbColumnType(Integer value) {
        this.dbColumnType = value;
    }

    public Integer getCaptureFieldType() {
        return captureFieldType;
    }

    public void setCaptureFieldType(Integer value) {
        this.captureFieldType = value;
    }

}
