/*
 * Holds one HTTP exchange: the URL and open connection, plus status, headers, content metadata and
 * the copy progress fields. HTTPClient creates it, fills it, and closes it.
 */
package zendatra.office.server.utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HTTPClientState
{
  public URL m_URL; // URL of the request
  public HttpURLConnection m_connection;
  public String m_contentEncoding;
  public String m_contentType;
  /**
   * Set to -1 when the response has no usable Content-Length.
   */
  public long m_contentLength;
  public long m_date;
  public long m_lastModified;
  public long m_position;
  public boolean m_isFinished;
  public int m_statusCode;
  public String m_statusMessage;

  public Map headers;

  /**
   * @return the idc revision info
   */
  public static Object idcVersionInfo(Object context)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
  }



}
