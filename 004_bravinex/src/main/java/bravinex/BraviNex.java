/*
 * Runs a named database query as a service and returns its rows under a result-set name taken from
 * the action's first parameter. sctExecuteQuery picks a database provider, installs the shared
 * ColumnTranslation table into it, and reads QueryName from the request binder. When security
 * checks are on, it first tries the query's "_SEC" definition with a security clause; otherwise,
 * or if that definition is missing, it uses the plain one. buildQuery turns each '?' in the stored
 * query into a literal value, through appendParam, taken from the binder by parameter name. It
 * then fills or strips the security token before the text is executed.
 */
package bravinex;

import zendatra.common.IdcDateFormat;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.jdbc.JdbcConnection;
import zendatra.jdbc.JdbcQueryDef;
import zendatra.jdbc.JdbcWorkspace;
import zendatra.provider.Provider;
import zendatra.provider.ProviderInterface;
import zendatra.provider.Providers;
import zendatra.server.Service;
import zendatra.shared.SharedObjects;

import java.util.Date;
import java.util.Vector;

public class BraviNex extends Service
{

  /** Name of Environment variable to set if security checks are enabled. */
  protected static String PROP_ENABLE_SECURITY_CHECKS =
    "SctrEnableSecurityChecks";

  /** Suffix to append to QueryName to find the secure form of a query. */
  protected static String SECURE_QUERY_SUFFIX = "_SEC";

  /** The string literal to replace with the secuity clause, if needed. */
  protected static String SECURITY_CLAUSE_TOKEN = "%SCTR_SECURITY_CLAUSE%";

  /**
   * Service-related method. Here we implement the SCTR_EXECUTE_QUERY service.
   */
  public void sctExecuteQuery()
    throws DataException, ServiceException
  {

    Provider          p        = null;
    ProviderInterface obj      = null;
    Workspace         ws       = null;
    ResultSet         rset     = null;
    String            queryName= null;
    String            securityClause  = null;
    String            resultSetName   = null;
    String            queryScript     = null;


    trace(false, "sctExecuteQuery", "Entry with dUser = " + m_binder.getLocal("dUser") +
          "; QueryName = " + m_binder.getLocal("QueryName") );
    // The feature check comes before any provider lookup or connection use.
    checkFeatureAllowed("Search");

    try
    {
      // Now fetch the Provider.
      trace(false, "sctExecuteQuery", "getProvider SCT_Database ...");
      // The provider must both exist and be of type database. Only SystemDatabase is tried as a
      // fallback, and the service fails when neither qualifies.
      p = Providers.getProvider("SCT_Database");
      if(p == null || !p.isProviderOfType("database"))
      {
        trace(false, "sctExecuteQuery", "No CT database - try SystemDatabase ...");
        // Use system database provider as a fallback.
        p = Providers.getProvider("SystemDatabase");
        if(p == null || !p.isProviderOfType("database"))
        {
          throw new ServiceException("!csSctrUnableDatabase");
        }
      }

      trace(false, "sctExecuteQuery", "Have Provider ...");
      // The provider object is cast to Workspace here and to JdbcWorkspace below, so it must be a
      // JDBC workspace or the cast throws ClassCastException.
      obj = (ProviderInterface) p.getProvider();
      ws = (Workspace)obj;

      trace(false, "sctExecuteQuery", "Load ColumnTranslation");

      // Grab the ColumnTranslation table from shared objects and install
      // it into the Provider.
      DataBinder providerData = p.getProviderData();
      DataResultSet drs = SharedObjects.getTable("ColumnTranslation");
      JdbcWorkspace jdbcws = (JdbcWorkspace) ws;
      if(drs != null)
      {
        trace(false, "sctExecuteQuery", "Map the translation table into the Provider ...");

        // The table is stored as ColumnMap in the provider data and also loaded into the JDBC
        // workspace. When the shared table is absent, neither step runs.
        providerData.addResultSet("ColumnMap", drs);

        // Ensure JDBC logic looks at the translation table.
        jdbcws.loadColumnMap(drs);
      }


      // Fetch result set name
      resultSetName = m_currentAction.getParamAt(0);
      // The result-set name comes from the action's first parameter, not from the request.
      trace(false, "sctExecuteQuery", "Got resultSetName = " + resultSetName);


      // Fetch query name
      queryName = m_binder.getLocal("QueryName");
      trace(false, "sctExecuteQuery", "Got queryName = " + queryName);

      // When the environment value is unset, it is read as false, so by default only the plain
      // query definition is used.
      boolean securityCheckEnabled = SharedObjects.getEnvValueAsBoolean(
                                        PROP_ENABLE_SECURITY_CHECKS, false);
      trace(false, "sctExecuteQuery", "Found securityChecks flag = " + securityCheckEnabled);
      if(securityCheckEnabled)
      {
        // Work up the portion of the WHERE clause that limits reports
        // to securty groups and accounts that the current user has permission
        // to see. This is the term in the '%SCTR_SECURITY_CLAUSE%'
        // token in the query def.
        if(m_securityImpl != null && m_userData != null)
        {
          // The clause is computed only when both m_securityImpl and m_userData are non-null.
          // Otherwise securityClause stays null and buildQuery removes the token instead of
          // filling it.
          securityClause = determineDocumentWhereClause(m_userData,
                            m_serviceData.m_accessLevel,
                            false);
          trace(false, "sctExecuteQuery", "Found securityClause = " + securityClause);
        }

        // A query named QReport is looked up here as QReport_SEC. buildQuery returns null when
        // that definition does not exist, which triggers the plain-query fallback below.
        queryScript = buildQuery(jdbcws, queryName+SECURE_QUERY_SUFFIX, m_binder, securityClause);
        trace(false, "sctExecuteQuery", "buildQuery for " + queryName+SECURE_QUERY_SUFFIX +
              " returned " + queryScript);
      }

      // If does not have matching _SEC definition, use orig query name.
      if(!securityCheckEnabled || queryScript == null || queryScript.length() == 0)
      {
        trace(false, "sctExecuteQuery", "Using query " + queryName);
        // No security clause is passed here, so any token in the plain definition is simply
        // removed.
        queryScript = buildQuery(jdbcws, queryName, m_binder, null);
      }

      // Grab results and insert into response binder.
      rset = ws.createResultSetSQL(queryScript);

      // An empty result adds nothing to the binder under resultSetName.
      if(rset.isRowPresent())
      {
        DataResultSet drset = new DataResultSet();
        // The rows are copied into a DataResultSet before the connection is released below.
        drset.copy(rset);
        m_binder.addResultSet(resultSetName, drset);

        trace(false, "sctExecuteQuery", "Returning row count " + drset.getNumRows());
      }
      ws.releaseConnection();
    }
    catch (DataException de)
    {
      // On a DataException the connection is released before the exception is rethrown.
      ws.releaseConnection();
      trace(false, "sctExecuteQuery", "Unexpected DataException " + de);
      throw de;
    }
  }



  /**
   * Builds the query on the fly. The main point here is to take the
   * parameters supplied in the query definition and convert them into
   * little SQL statement parameter bundles.
   */
  protected String buildQuery(JdbcWorkspace jdbcws, String queryName, Parameters args, String securityClause)
    throws DataException
  {
    trace(false, "buildQuery", "Function entry ...");
    StringBuffer buff = new StringBuffer();
    int prevIndex = 0;
    int index = 0;

    JdbcConnection jCon = jdbcws.getJdbcConnection();
    JdbcQueryDef qDef   = null;

    try{
      trace(false, "buildQuery", "Calling JdbcConnection.getQueryDef( ) for queryName " + queryName);
      // A missing definition makes this method return null rather than throw, which lets
      // sctExecuteQuery fall back.
      qDef   = jCon.getQueryDef(queryName);
    }catch(DataException de){
      trace(false, "buildQuery", "Got DataException " + de + " looking for queryName " + queryName);
      return null;
    }

    // m_query holds the text with '?' placeholders, and m_parameters lists the parameters in
    // placeholder order.
    String query = qDef.m_query;

    trace(false, "buildQuery", "Found original query script " + query);

    Vector params = qDef.m_parameters;
    int size = params.size();
    int i = 0;

    // Determine insertion points and do insertions.
    while ((index = query.indexOf('?', prevIndex)) >= 0)
    {
      // Every '?' character counts as a placeholder, so more '?' than parameters fails with
      // csDbCouldNotBind. Parameters left over after the last '?' are ignored.
      if (i == size)
      {
        String msg = LocaleUtils.encodeMessage("csDbCouldNotBind", null, qDef.m_name);
        throw new DataException(msg);
      }

      buff.append(query.substring(prevIndex, index));
      FieldInfo param = (FieldInfo)params.elementAt(i);
      // For "WHERE a = ? AND b = ?" with parameters a (STRING) and b (INT), and values abc and 5,
      // the text becomes "WHERE a = 'abc' AND b = 5".
      String value = args.getSystem(param.m_name);
      trace(false, "buildQuery", "Appending parameter = " + param.m_name +
            "; value = " + value);

      appendParam(jdbcws, buff, param.m_type, value);
      // The next search starts past this '?', so the text between placeholders is copied exactly
      // once.
      prevIndex = index + 1;
      ++i;
    }

    // Append final filler.
    buff.append(query.substring(prevIndex));

    // Only the first token occurrence is handled. With clause "g IN (1)", "WHERE
    // %SCTR_SECURITY_CLAUSE% x = 1" becomes "WHERE (g IN (1)) AND x = 1". Without a clause, the
    // token is deleted and the following condition stands alone.
    int secLoc = buff.indexOf(SECURITY_CLAUSE_TOKEN);
    int  secEnd = secLoc + SECURITY_CLAUSE_TOKEN.length();
    // Make substitution for security clause.
    if(secLoc != -1)
    {
      if(securityClause != null && securityClause.length() > 0)
      {
        trace(false, "buildQuery", "Inserting securityClause at index " + secLoc);
        buff.replace(secLoc, secEnd, "("+securityClause+") AND ");
      }
      else
      {
        trace(false, "buildQuery", "Removing securityToken");
        buff.replace(secLoc, secEnd, "");
      }
    }

    String tmp = buff.toString();

    trace(false, "buildQuery", "Query text BEFORE parseSQL = " + tmp);
    // The text returned is what parseSQL makes of the bound query.
    tmp = jdbcws.parseSQL(tmp);
    trace(false, "buildQuery", "Query text AFTER parseSQL = " + tmp);

    return tmp;
  }


  /**
   * Appends one value to the query as an SQL literal chosen by the parameter's FieldInfo type.
   */
  protected void appendParam(JdbcWorkspace jdbcws, StringBuffer buffer, int type, String value)
    throws DataException
  {
    trace(false, "appendParam", "Function entry for type " + type + "; value " + value);
    String str = null;
    switch (type)
    {
    // CHAR or STRING
    case FieldInfo.CHAR:
    // CHAR and STRING values are always wrapped in quotes. They never become the bare word null,
    // as empty INT and DATE values do.
    case FieldInfo.STRING:
      {
        trace(false, "appendParam", "Param is type CHAR or STRING ...");
        buffer.append('\'');
        str = StringUtils.createQuotableString(value);
        buffer.append(str);
        buffer.append('\'');
        // Returning here skips the shared append at the end of the method, since the value is
        // already written.
        return;
      }

    // INT
    case FieldInfo.INT:
      {
        trace(false, "appendParam", "Param is type INT ...");
        // Null, empty or the text "null" becomes an unquoted SQL null.
        if ((value == null) || (value.length() == 0) || value.equals("null"))
        {
          str = "null";
        }
        else
        {
          // Non-empty values must pass isNumericLiteral, so text such as 12abc is rejected before
          // it reaches the SQL.
          if (!isNumericLiteral(value))
          {
            String msg = LocaleUtils.encodeMessage("csNumberInvalidCharacters", null, value);
            throw new DataException(msg);
          }
          trace(false, "appendParam", "Param is type UNKNOWN ...");
          str = value;
        }
        break;
      }
    // DATE
    case FieldInfo.DATE:
      {
        trace(false, "appendParam", "Param is type DATE ...");
        if (value != null)
        {
          // Trimming first means a padded " null " is also treated as SQL null.
          value = value.trim();
        }
        if ((value == null) || (value.length() == 0) || value.equals("null"))
        {
          str = "null";
        }
        else
        {
          // The ODBC timestamp escape is accepted as is, but only digits, '/', '-', ':', '.' and
          // spaces may appear between the opening and closing markers.
          boolean dateOkay = (value.startsWith("{ts '") && value.endsWith("'}"));
          if (dateOkay)
          {
            trace(false, "appendParam", "Date is ODBC format");
            int start = "{ts '".length();
            // end stops before the closing "'}", so only the inner characters are checked.
            int end = value.length() - "'}".length();
            for (int i = start; i < end; ++i)
            {
              char ch = value.charAt(i);

              if (Character.isDigit(ch) || (ch == '/') || (ch == '-') ||
                  (ch == ':') || (ch == '.') || (ch == ' '))
              {
                continue;
              }
              String msg = LocaleUtils.encodeMessage("csInvalidlyFormedJdbcDateForamt", null, value);
              throw new DataException(msg);
            }

          }
          else
          {
            trace(false, "appendParam", "Date is legacy format.");

            // Any other text is parsed with the client's date format, and a parse failure is
            // wrapped in csDateParseError. The parsed date is then rewritten in ODBC form.
            IdcDateFormat idf = getClientDateFormat();
            Date dte = null;
            try
            {
              trace(false, "appendParam", "Try to parse date " + value);

              dte = idf.parseDate(value, null, null);

              trace(false, "appendParam", "Parse succeeded");
            }
            catch (Exception e)
            {
              trace(false, "appendParam", "Unexpected Exception " + e +
                    " parsing date " + value);
              String msg = LocaleUtils.encodeMessage("csDateParseError", e.getMessage(), value);
              throw new DataException(msg, e);
            }
            trace(false, "appendParam", "format date as ODBC");
            value = LocaleUtils.formatODBC(dte);
          }
          // The value is appended unquoted because both date forms carry their own quoting.
          str = value;
        }
        break;
      }
    default:

      trace(false, "appendParam", "Param is type UNKNOWN ...");

      // Here an empty string appends nothing, while null appends the text null, as
      // StringBuffer.append does for a null String.
      if ((value == null) || (value.length() == 0) || isNumericLiteral(value))
      {
        str = value;
      }
      else
      {
        // Any non-numeric text is quoted like a string.
        str = "'" + StringUtils.createQuotableString(value) + "'";
      }
      break;
    }

    trace(false, "appendParam", "Appending value " + str);
    buffer.append(str);
  }


  /**
   * Accepts digits, '+', '.', and '-' unless the previous character is also '-'. For example,
   * "-12.5" and "1-2" pass, while "--1" and "1e5" fail. An empty string passes because the loop
   * never runs.
   */
  private static boolean isNumericLiteral(String value)
  {
    for (int i = 0; i < value.length(); ++i)
    {
      char ch = value.charAt(i);
      if (Character.isDigit(ch) || (ch == '+') || (ch == '.') ||
          ((ch == '-') && (i == 0 || value.charAt(i - 1) != '-')))
      {
        continue;
      }
      return false;
    }
    return true;
  }


  public static Object idcVersionInfo(Object context)
  {
    return "releaseInfo=" + "dev" + ",releaseRevision=" + "$Rev: 172419 $";
  }


    // ***************************************************************************
    // *  Low level logging helper
    // ***************************************************************************

    /**
     * Writes a trace message; also prints it to stdout when force is set.
     * @param msg string containing comment
     */
    protected void trace( boolean force, String caller, String msg )
    {
        // Messages read like "bravinex.BraviNex.buildQuery( ) - text", using the runtime class
        // name.
        String tstr = this.getClass( ).getName() + "." + caller + "( )";
        String str = tstr + " - " + msg;
      Report.trace("bravinex", str, null);

      // Every call in this class passes false, so output goes only to the bravinex trace section.
      if(force)
        {
            System.out.println(str);
        }
    }

}
