/*
 * Holds one database search definition bound to XML by field: its XML ID, name, a JNDI connection
 * name string, description, an IDREF back to its workspace, and the nested list of search fields.
 * Search fields are written inline as child elements, while the workspace link is only an ID, so a
 * workspace containing this search does not recurse into itself.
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
@XmlType(name = "dbSearchEntity", propOrder = {
    "searchID",
    "dbSearchName",
    "connectionJNDI",
    "description",
    "workspaceEntity",
    "searchFields"
})

public class DbSearchEntity {

    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String searchID;
    protected String dbSearchName;
    protected String connectionJNDI;
    protected String description;
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;
    // Not nillable, unlike the workspace lists; getSearchFields() creates the list lazily and
    // returns it live, so fields are added through it.
    protected List<DbSearchFieldEntity> searchFields;

    
    public String getSearchID() {
        return searchID;
    }

    public void setSearchID(String value) {
        this.searchID = value;
    }

    public String getDbSearchName() {
        return dbSearchName;
    }

    public void setDbSearchName(String value) {
        this.dbSearchName = value;
    }

    public String getConnectionJNDI() {
        return connectionJNDI;
    }

    public void setConnectionJNDI(String value) {
        this.connectionJNDI = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Object getWorkspaceEntity() {
        return workspaceEntity;
    }

    public void setWorkspaceEntity(Object value) {
        this.workspaceEntity = value;
    }

    public List<DbSearchFieldEntity> getSearchFields() {
        if (searchFields == null) {
            searchFields = new ArrayList<DbSearchFieldEntity>();
        }
        return this.searchFields;
    }

}
