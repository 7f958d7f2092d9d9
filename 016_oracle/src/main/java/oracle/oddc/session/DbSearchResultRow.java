/*
 * One row of a database search result: the column values as strings, in the column order of the
 * enclosing DbSearchResults field info list. The list is created lazily by its getter.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbSearchResultRow", propOrder = {
    "results"
})
public class DbSearchResultRow {

    protected List<String> results;

    public List<String> getResults() {
        if (results == null) {
            results = new ArrayList<String>();
        }
        return this.results;
    }

}
