/*
 * Carries the outcome of a database search as two wrapped lists, result rows and per-column field
 * info, each nested in its own wrapper element in propOrder sequence. Both wrapper fields start
 * null and must be set before their lists can be marshalled; the lists inside are created lazily
 * by their getters.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbSearchResults", propOrder = {
    "resultsListWrapper",
    "fieldInfoListWrapper"
})


public class DbSearchResults {


    // A null wrapper writes nothing, while a set wrapper with an empty list still writes an empty
    // wrapper element, so the two cases stay distinct after a round trip.
    protected DbSearchResults.ResultsListWrapper resultsListWrapper;
    protected DbSearchResults.FieldInfoListWrapper fieldInfoListWrapper;
    
    public DbSearchResults.ResultsListWrapper getResultsListWrapper() {
        return resultsListWrapper;
    }

    public void setResultsListWrapper(DbSearchResults.ResultsListWrapper value) {
        this.resultsListWrapper = value;
    }

    public DbSearchResults.FieldInfoListWrapper getFieldInfoListWrapper() {
        return fieldInfoListWrapper;
    }

    public void setFieldInfoListWrapper(DbSearchResults.FieldInfoListWrapper value) {
        this.fieldInfoListWrapper = value;
    }


    // Anonymous type, so it only exists nested inside DbSearchResults.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fieldInfoList"
    })
    public static class FieldInfoListWrapper {

        protected List<DbSearchFieldInfo> fieldInfoList;

        public List<DbSearchFieldInfo> getFieldInfoList() {
            if (fieldInfoList == null) {
                fieldInfoList = new ArrayList<DbSearchFieldInfo>();
            }
            return this.fieldInfoList;
        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "resultsList"
    })
    public static class ResultsListWrapper {

        protected List<DbSearchResultRow> resultsList;

        public List<DbSearchResultRow> getResultsList() {
            if (resultsList == null) {
                resultsList = new ArrayList<DbSearchResultRow>();
            }
            return this.resultsList;
        }

    }

}
