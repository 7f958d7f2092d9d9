/*
 * Hooks taxonomy support into the server's filter events, with doFilter choosing a handler from
 * the "filterParameter" value cached in the execution context. At load it creates the
 * xTaxonomyCategories metadata field if the metadata definition query finds none. At index time it
 * builds a space-separated token string from an item's category rows, for both the OTS and
 * Elasticsearch indexing paths. At query time it rewrites parser callback parameters in place so
 * that searches match those tokens. Before a security group is deleted it blocks the deletion if a
 * taxonomy references the group, and afterwards it removes that group's taxonomy mappings.
 */
package zendatra.taxonomies;

import zendatra.common.ExecutionContext;
import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ResourceContainerUtils;
import zendatra.common.ServiceException;
import zendatra.common.Table;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.Service;
import zendatra.shared.FilterImplementor;
import zendatra.shared.MetaFieldUtils;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class TaxonomiesSearchFilterImplementor implements FilterImplementor
{
  /**
   * The workspace, binder and context from the latest doFilter call, shared by every handler; they
   * are overwritten on each call, so one instance handles only one filter call at a time.
   */
  protected Workspace m_ws = null;
  protected DataBinder m_binder = null;
  protected ExecutionContext m_cxt = null;

  @Override
  public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
      throws DataException, ServiceException
  {
    // These must be stored before dispatching, because the handlers read the fields rather than
    // taking arguments.
    m_ws = ws;
    m_binder = binder;
    m_cxt = cxt;

    int returnCode = 0;
    String parameter = (String)cxt.getCachedObject("filterParameter");
    // With no parameter, or one that matches no branch, the filter does nothing and returns 0.
    if (parameter == null)
    {
      return returnCode;
    }
    if (parameter.equals("extraAfterServicesLoadInit"))
    {
      returnCode = extraAfterServicesLoadInit();
    }
    else if (parameter.equals("IndexingOtsMetaValueFilter"))
    {
      returnCode = indexingOtsMetaValueFilter();
    }
    else if (parameter.equals("otsQueryParserCallbackFilter"))
    {
      returnCode = otsQueryParserCallbackFilter();
    }
    else if (parameter.equals("IndexingEsMetaValueFilter"))
    {
      returnCode = indexingEsMetaValueFilter();
    }
    else if (parameter.equals("elasticsearchQueryParserCallbackFilter"))
    {
      returnCode = elasticsearchQueryParserCallbackFilter();
    }
    else if (parameter.equals("deleteGroup"))
    {
      returnCode = deleteGroup();
    }
    else if (parameter.equals("postDeleteGroup"))
    {
      returnCode = postDeleteGroup();
    }
    return returnCode;
  }

  private int extraAfterServicesLoadInit() throws DataException, ServiceException
  {
    createUpdateTaxonomyCategoriesField();
    return 0;
  }

  // create the 'xTaxonomyCategories' metadata field if it does not exist yet.
  private void createUpdateTaxonomyCategoriesField()
      throws DataException, ServiceException
  {
    Table table = ResourceContainerUtils.getDynamicTableResource(
        "TxyTaxonomyCategoriesFieldArgs");
    DataBinder binder = new DataBinder();
    // Column 0 of each row is a binder key and column 1 its value; the same binder is used both
    // for the lookup query and for creating the field.
    for (int i=0; i<table.m_rows.size(); ++i)
    {
        String key = table.getString(i,0);
        String val =table.getString(i,1);
        binder.putLocal(key, val);
    }

    ResultSet rset = m_ws.createResultSet("Qmetadef", binder);
    // An existing definition is left untouched; only a missing field is created, and
    // isNewMetaDataField is set only on that path.
    if (rset.isEmpty())
    {
        binder.putLocal("isNewMetaDataField", "1");
        Report.info("taxonomies", "Create metadata field 'xTaxonomyCategories'", null);
        MetaFieldUtils.updateMetaDataFromBinder(m_ws, binder, m_cxt);
    }
  }

  private int indexingOtsMetaValueFilter() throws DataException
  {
    // The caller supplies a two-element array: the shared meta value builder, which is appended to
    // in place, and the item's properties.
    Object[] objs = (Object[])m_cxt.getCachedObject("OtsMetaValueObjs");
    IdcStringBuilder metaValueBuilder = (IdcStringBuilder)objs[0];
    Properties props = (Properties)objs[1];
    String dDocName = props.getProperty("dDocName");
    IdcStringBuilder xTaxonomyCategoriesBuilder = generateTaxonomyCategoriesBuilder(dDocName);
    // Items with no categories get no IdcContent block at all.
    if (xTaxonomyCategoriesBuilder.length() > 0)
    {
      IdcStringBuilder idcContentBuilder = new IdcStringBuilder();
      idcContentBuilder.append("<IdcContent><xTaxonomyCategories>");
      idcContentBuilder.append(xTaxonomyCategoriesBuilder);
      idcContentBuilder.append("</xTaxonomyCategories></IdcContent>");
      metaValueBuilder.append(idcContentBuilder);
    }
    return 0;
  }

  // build space separated tokens: each category GUID prefixed with 'z',
  // followed by the GUIDs of its path (last to second), then the taxonomy GUIDs.
  private IdcStringBuilder generateTaxonomyCategoriesBuilder(String dDocName)
      throws DataException
  {
    DataBinder binder = new DataBinder();
    binder.putLocal("dDocName", dDocName);
    ResultSet rset = m_ws.createResultSet(
          "QcontentItemCategoriesForIndexing", binder);
    DataResultSet categories = new DataResultSet();
    // A null or empty result leaves categories with zero rows, so an empty builder is returned.
    if (null != rset && !rset.isEmpty())
    {
      categories.copy(rset);
    }
    IdcStringBuilder xTaxonomyCategoriesBuilder = new IdcStringBuilder();
    if (categories.getNumRows() > 0)
    {
      int categoryGUIDIndex = categories.getFieldInfoIndex("dCategoryGUID");
      int taxonomyGUIDIndex = categories.getFieldInfoIndex("dTaxonomyGUID");
      int categoryGUIDPathIndex = categories.getFieldInfoIndex("dGUIDPath");
      boolean firstCategory = true;
      // A set, so each taxonomy GUID is emitted once even when several categories share it;
      // HashSet gives no fixed order for these trailing tokens.
      Set<String> taxonomyGUIDSet = new HashSet<String>();
      for (categories.first(); categories.isRowPresent(); categories.next())
      {
        String dCategoryGUID = categories.getStringValue(categoryGUIDIndex);
        String dTaxonomyGUID = categories.getStringValue(taxonomyGUIDIndex);
        taxonomyGUIDSet.add(dTaxonomyGUID);
        String dGUIDPath = categories.getStringValue(categoryGUIDPathIndex);
        // Example: category C with path "T/A/B" splits to [T, A, B], and the loop below appends B
        // then A, giving "zC B A"; index 0 is always skipped, and an empty path gives [""] and
        // adds nothing.
        String[] guids =  dGUIDPath.split("/");
        if (firstCategory)
          {
            firstCategory = false;
          }
          else
          {
            xTaxonomyCategoriesBuilder.append(' ');
          }
        xTaxonomyCategoriesBuilder.append('z');
        xTaxonomyCategoriesBuilder.append(dCategoryGUID);
        if (guids.length >= 1) {
            for (int i = guids.length - 1; i > 0; i--) {
                xTaxonomyCategoriesBuilder.append(' ');
                xTaxonomyCategoriesBuilder.append(guids[i]);
            }
        }
      }
      taxonomyGUIDSet.forEach((taxonomyGUID) -> {
          xTaxonomyCategoriesBuilder.append(' ');
          xTaxonomyCategoriesBuilder.append(taxonomyGUID);
      });
    }
    return xTaxonomyCategoriesBuilder;
  }

  private int otsQueryParserCallbackFilter()
  {
    handleQueryParseCallback(true);
    return 0;
  }

  /**
   * Implements the search query parser callback function for the
   * xTaxonomyCategories field.
   * @param isOTS flags if current Provider is OTS, elsewhere use Elasticsearch
   */
  private void handleQueryParseCallback(boolean isOTS)
  {
    /*
     * The parameters used are:
     *    params[2] Operator: String         - Query Operation
     *    params[3] Field:    String         - Field being searched
     *    params[4] Value:    String         - Value being searched
     */
    Object[] params = (Object[])m_cxt.getCachedObject("queryParserCallbackFilter");

    // only queries on the xTaxonomyCategories field are handled
    if ((null == params) || (params.length < 5))
    {
      return;
    }
    String fieldName = (String)params[3];
    // OTS needs the exact field name, while Elasticsearch accepts any name that starts with it,
    // such as a suffixed form.
    boolean fieldNameMatches = (isOTS ? fieldName.equals("xTaxonomyCategories") :
       fieldName.startsWith("xTaxonomyCategories"));
    if (!fieldNameMatches)
    {
      return;
    }

    String operator = (String)params[2];
    String value = (String)params[4];
    // change 'equals' operator to 'hasAsWord' for matched xTaxonomyCategories field
    if (operator.equals("equals"))
    {
      params[2] = "hasAsWord";
      params[4] = 'z' + value;
      if (!isOTS)
      {
        // Only this branch folds a suffixed Elasticsearch field name back to the plain name;
        // hasAsWord queries keep the incoming name.
        params[3] = "xTaxonomyCategories";
      }
    }
    else if (operator.equals("hasAsWord"))
    {
      // For hasAsWord, a trailing '%' and then a leading 'z' are stripped, so "zABC%" becomes
      // "ABC" and matches the unprefixed GUID tokens that indexing writes for path entries and
      // taxonomies. Other operators pass through unchanged.
      if (value.endsWith("%"))
      {
        value = value.substring(0, value.length() - 1);
        params[4] = value;
      }
      if (value.startsWith("z"))
      {
        params[4] = value.substring(1);
      }
    }
    Report.trace("taxonomies", String.format("QueryParserCallbackFilter for %s: xTaxonomyCategories hasAsWord search with - %s",
       isOTS ? "OTS" : "ElasticSearch/OpenSearch", String.valueOf(params[4])), null);
  }

  private int indexingEsMetaValueFilter() throws DataException
  {
    // Unlike the OTS path, this one reads dDocName from the binder and always writes the field,
    // even as an empty string.
    String dDocName = m_binder.getLocal("dDocName");
    IdcStringBuilder xTaxonomyCategoriesBuilder = generateTaxonomyCategoriesBuilder(dDocName);
    m_binder.putLocal("xTaxonomyCategories", xTaxonomyCategoriesBuilder.toString());
    return 0;
  }

  private int elasticsearchQueryParserCallbackFilter()
  {
    handleQueryParseCallback(false);
    return 0;
  }

  private int deleteGroup() throws DataException
  {
    String dGroupName = m_binder.getLocal("dGroupName");
    // A null or empty group name skips the check and lets the deletion proceed.
    if (dGroupName != null && !dGroupName.isEmpty())
    {
      if (TaxonomyUtils.isSecurityGroupReferencedByTaxonomy(m_ws, dGroupName))
      {
        // The group-specific message is set only when the context is a Service; the generic reason
        // is always cached under "errorMessage".
        if (m_cxt instanceof Service)
        {
          ((Service)m_cxt).setCurrentErrorMsg(LocaleUtils.encodeMessage("csUnableToDeleteGroup", null, dGroupName));
        }
        String msg = LocaleUtils.encodeMessage("csTxySecurityGroupReferencedByTaxonomy", null);
        m_cxt.setCachedObject("errorMessage", msg);
        // The only non-zero result of this filter, returned when a taxonomy still references the
        // group.
        return -1;
      }
    }
    return 0;
  }

  private int postDeleteGroup() throws DataException
  {
    String dGroupName = m_binder.getLocal("dGroupName");
    if (dGroupName != null && !dGroupName.isEmpty())
    {
      // Runs only for a non-empty group name, removing mappings that tie taxonomies to the deleted
      // group.
      TaxonomyUtils.deleteTaxonomyMappingsBySecurityGroup(m_ws, dGroupName);
    }
    return 0;
  }

  public static Object idcVersionInfo(Object arg)
  {
      return "releaseInfo=dev,releaseRevision=$Rev: 173993 $";
  }
}
