/*
 * A SAX content handler that turns a WOPI discovery XML document into a DataBinder. startDocument
 * must run first, because it creates the binder and the result sets. startElement then records
 * action rows only for apps named Word, Excel, PowerPoint or WopiTest, while proof-key attributes
 * are copied whatever the app. endDocument publishes the result sets and one comma-separated
 * extension list per action name, after which getWOPIBinder returns the finished binder.
 */
package zendatra.office.server.wopi;

import zendatra.common.IdcStringBuilder;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;
import zendatra.util.IdcVector;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * WOPIDiscoverySAXParser collects the WOPI actions, application icons and
 * proof keys of a discovery document into a DataBinder.
 * 
 */
public class WOPIDiscoverySAXParser
  implements ContentHandler
{
  /**
   * Maps each action name to the extensions seen for it across all recorded apps; it is not reset
   * in startDocument, so a parser reused for a second document keeps the entries from the first.
   */
  protected Map<String, Set> m_extensionsByAction = new Hashtable<String, Set>();
  private DataBinder m_discoveryBinder;
  private DataResultSet m_wopiActions;
  private DataResultSet m_preloadEditAction;
  private DataResultSet m_preloadViewAction;
  /**
   * Set by each app element and held until the next one, so action elements are recorded or
   * skipped according to the most recent app.
   */
  private boolean m_record;
  private String m_curApp;
  
  /**
   * Returns null until startDocument has run.
   */
  public DataBinder getWOPIBinder()
  {
    return m_discoveryBinder;
  }

  public void setDocumentLocator(Locator locator)
  {
    // no work
  }

  public void startDocument() throws SAXException
  {
    m_discoveryBinder = new DataBinder();
    m_record = false;
    m_wopiActions =
      new DataResultSet(WOPIDiscoveryTask.F_WOPI_ACTION_COLUNMS);
    m_preloadEditAction =
        new DataResultSet(new String[]{"actionExt", "actionUrl"});
    m_preloadViewAction =
        new DataResultSet(new String[]{"actionExt", "actionUrl"});
  }

  public void endDocument() throws SAXException
  {
    m_discoveryBinder.addResultSetDirect("WOPIActions", 
                                         m_wopiActions);
    m_discoveryBinder.addResultSetDirect("officeOnlinePreloadEdit", 
    									m_preloadEditAction);
    m_discoveryBinder.addResultSetDirect("officeOnlinePreloadView", 
    									m_preloadViewAction);
    // The extension list is built per action; for example, "view" with extensions {docx, xlsx}
    // becomes the local officeOnline_view = "docx,xlsx". Order follows HashSet iteration and not
    // document order, and trimming one character drops the trailing comma. A set is only stored
    // after an extension has been added, so it is never empty.
    Iterator it = m_extensionsByAction.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<String, Set> pair = (Map.Entry)it.next();
      String action = pair.getKey();
      IdcStringBuilder extensions = new IdcStringBuilder();
      for(String ext : (Set<String>)pair.getValue())
      {
        extensions.append(ext + ",");
      }
      m_discoveryBinder.putLocal("officeOnline_" + 
        action, extensions.getTrimmedString(0, extensions.m_length - 1));
    }
  }

  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    // no work
  }

  public void endPrefixMapping(String prefix) throws SAXException
  {
    // no work
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    int numAttrs = atts.getLength();
    if (localName.equalsIgnoreCase("app"))
    {
      // App attributes are read by position and not by name, so the app name must be the first
      // attribute and the icon URL the second.
      m_curApp = atts.getValue(0);
      // The match is exact and case-sensitive, so an app named "word" would not be recorded.
      if (!m_curApp.equals("Word") && !m_curApp.equals("Excel") && 
          !m_curApp.equals("PowerPoint") && !m_curApp.equals("WopiTest"))
      {
        m_record = false;
      }
      else
      {
        m_record = true;
      }
      if (Report.m_verbose)
      {
        Report.trace("wopi", "Parsing application: " + m_curApp + "; recording: " +
            m_record, null);
      }
      if (m_record)
      {
        String icoUrl = atts.getValue(1);
        // For app Word the URL is stored under the local "WordfavIconUrl".
        m_discoveryBinder.putLocal(m_curApp + "favIconUrl", icoUrl);
      }
    }
    else if (localName.equalsIgnoreCase("action") && m_record)
    {
      // The action name and extension are the first two attributes and the URL is the last one; a
      // missing attribute gives null, which fixString turns into an empty string.
      String actName = fixString(atts.getValue(0));
      String ext = fixString(atts.getValue(1));
      String actionName = WOPIDiscoveryTask.buildWOPIActionKey(actName, ext);
      
      String actionUrl = fixString(atts.getValue(numAttrs - 1));
      // The row is positional, so its value order must match the columns of F_WOPI_ACTION_COLUNMS.
      Vector row = new IdcVector(3);
      row.add(actionName);
      row.add(actionUrl);
      row.add(m_curApp);
      m_wopiActions.addRow(row);
      
      Set<String> set = m_extensionsByAction.get(actName);
      if (set == null)
      {
        set = new HashSet<String>();
      }
      set.add(ext);
      m_extensionsByAction.put(actName, set);
      // Preload actions are matched case-insensitively and are also added to a result set of their
      // own, keyed by extension.
      if (actName.equalsIgnoreCase("preloadedit"))
      {
        row = new IdcVector(2);
        row.add(ext);
        row.add(actionUrl);
        m_preloadEditAction.addRow(row);
      }
      else if (actName.equalsIgnoreCase("preloadview"))
      {
        row = new IdcVector(2);
        row.add(ext);
        row.add(actionUrl);
        m_preloadViewAction.addRow(row);
      }
    }
    else if (localName.equalsIgnoreCase("proof-key"))
    {
      // copy all proof key attributes
      for (int i = 0; i < numAttrs; ++i)
      {
        // Each attribute is stored under its qualified name, so a later proof-key element
        // overwrites locals with the same names.
        m_discoveryBinder.putLocal(atts.getQName(i), fixString(atts.getValue(i)));
      }
    }
  }

  private String fixString(String raw)
  {
    // Null or empty input always comes back as an empty string, which also covers getValue
    // returning null for an index out of range.
    if (raw == null || raw.length() == 0)
    {
      return "";
    }
    return raw;
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // no work
  }

  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // no work
  }

  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
    // no work
  }

  public void processingInstruction(String target, String data) throws SAXException
  {
    // no work
  }

  public void skippedEntity(String name) throws SAXException
  {
    // no work
  }

  /**
   * Returns version information about this file.
   *  
   * @param obj ignored parameter
   */
  public static Object idcVersionInfo(Object obj)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
  }
}
