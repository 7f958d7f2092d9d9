/*
 * Reads, inserts and updates the stored metadata payload text for one process id, using named
 * workspace queries. Each method fills a fresh DataBinder with the local values the query reads
 * and then runs that query. The read logs any failure and returns null, while the two writes let
 * DataException reach the caller. An insert stamps the create and last-modified dates with one
 * timestamp, and an update refreshes only the last-modified date.
 */
package valvoza.metadata.utils;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.jdbc.JdbcResultSet;

import java.sql.Clob;
import java.util.Date;

import valvoza.metadata.info.MetadataPayloadInfo;

public class MetadataDAOUtils {
	/**
   * Description: Fetch MetadataPayLoad by PrID
   *
   * @param workspace
   * @param prID
   * @return
   */
  public static MetadataPayloadInfo getMetadataPayLoad( Workspace workspace, String prID ) {
    // Stays null when no row matches or any exception is raised, so callers must check for null
    // before calling isPayLoadPresent.
    MetadataPayloadInfo metadataPayloadfInfo = null;
    try {
      DataBinder binder = new DataBinder();
      binder.putLocal( "dPrID", prID );
      JdbcResultSet rset = ( JdbcResultSet ) workspace.createResultSet( "QMetadataPayloadByID", binder );
      if( rset != null && !rset.isEmpty() ) {
        // Each row builds a new info object, so when several rows match the id, the last row read
        // is the one returned.
        rset.first();
        while( rset.isRowPresent() ) {
          metadataPayloadfInfo = new MetadataPayloadInfo();
          // The payload is read as a Clob from the underlying JDBC result set, and getSubString
          // counts from 1, so the whole text runs from position 1 to its length.
          Clob metadataPayloadClob = rset.m_resultSet.getClob( "dMetadataPayload" );
          String metadatPayload = metadataPayloadClob.getSubString( 1L, ( int ) metadataPayloadClob.length() );
          metadataPayloadfInfo.setMetadataPayload( metadatPayload );
          metadataPayloadfInfo.setPayLoadPresent( true );
          rset.next();
        }
      }
    } catch( Exception e ) {
      // The error is only logged, and the caller sees a null result.
      Report.error( "valvoza", "Exception while getting metadata payload ", e );
    }
    return metadataPayloadfInfo;
  }
  
  /**
   * Method to update metadata payload
   *
   * @param workspace
   * @param prID
   * @param payLoad
   * @throws DataException
   */
  public static void updateMetadataPayLoad( Workspace workspace, String prID, String payLoad ) throws DataException {
    DataBinder binder = new DataBinder();
    binder.putLocal( "dMetadataPayload", payLoad );
    binder.putLocal( "dPrID", prID );
    // The current time is formatted by LocaleUtils.formatODBC as the value for the query's date
    // parameter.
    String modifiedDate = LocaleUtils.formatODBC( new Date() );
    binder.putLocal( "dLastModifiedDate", modifiedDate );

    workspace.execute( "UMetadataPayloadByPrID", binder );
  }
  
  /**
   * Method to store metadata payload
   *
   * @param workspace
   * @param prID
   * @param payloadObject
   * @throws DataException
   */
  public static void storeMetadataPayLoad( Workspace workspace, String prID, String payloadObject ) throws DataException {
    DataBinder binder = new DataBinder();
    // One timestamp feeds both dates, so a new row starts with equal create and last-modified
    // dates.
    String currentDate = LocaleUtils.formatODBC( new Date() );
    binder.putLocal( "dPrID", prID );
    binder.putLocal( "dMetadataPayload", payloadObject );
    binder.putLocal( "dCreateDate", currentDate );
    binder.putLocal( "dLastModifiedDate", currentDate );

    workspace.execute( "IProcessMetadataPayload", binder );
  }
  
  /**
   * Returns a fixed release descriptor string and ignores its argument.
   */
  public static Object idcVersionInfo( Object arg ) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
  }
}
