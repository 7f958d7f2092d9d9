/*
 * Tabulates and resolves JSON metadata payloads, each a JSON array of objects with name, type and
 * mapping strings, for process automation. Payload text becomes three-column result sets or a
 * name-to-type map, and a process's data objects come from the automation provider.
 * getMetadataPayloadMappedValues loads the stored payload through MetadataDAOUtils and reads the
 * document's metadata by dID. It then resolves each mapping in order: an "@" literal, then
 * document metadata, then "True" or "False", then server-derived keys, then a same-named field of
 * the event payload. Only non-empty results are kept, keyed by the payload field name.
 */
package valvoza.metadata.utils;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.server.DirectoryLocator;
import zendatra.server.ServiceManager;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcVector;

import java.io.StringReader;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.spi.JsonProvider;

import valvoza.metadata.info.MetadataPayloadInfo;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInputInfo;
import valvoza.utils.PADBUtils;
import valvoza.utils.PAStringUtils;

public class MetadataServiceUtils {
  private static Workspace dbWorkspace;

  /**
   * Checks the names in list order and throws csPARequiredFieldNotFound, carrying the field name,
   * at the first local that is null or empty. Later names are not checked after that.
   */
  public static void validateRequiredFields( DataBinder binder, String fieldNames ) throws ServiceException {
    List<String> fieldNamesList = StringUtils.makeListFromSequenceSimple( fieldNames );
    for( String fieldName : fieldNamesList ) {
      String fieldValue = binder.getLocal( fieldName );
      if( ( fieldValue == null ) || ( fieldValue.length() == 0 ) ) {
        throw new ServiceException( null, "csPARequiredFieldNotFound", new Object[] { fieldName } );
      }
    }
  }

  /**
   * Description: Find Data Objects associated with Process ID
   *
   * @param applicationName
   * @param processDefinitionName
   * @return
   */
  public static Map<String, String> getDataObjects( String applicationName, String processDefinitionName ) {
    ProcessInterfaceInputInfo processInterfaceInput = new ProcessInterfaceInputInfo();
    processInterfaceInput.setApplicationName( applicationName );
    processInterfaceInput.setProcessDefinitionName( processDefinitionName );
    ValvoZaProvider provider = ValvoZaProviderFactory.getInstance();
    // The provider resolves the process interface for this application and process definition, and
    // its arguments map data object names to their types.
    ProcessInterfaceInfo processInterfaceInfo = provider.getWorkflowDetails( processInterfaceInput );

    // Data objects of type "json" are filtered out
    if ( processInterfaceInfo != null && processInterfaceInfo.getArguments() != null ) {
      // removeIf edits the provider's map in place, and that same map is returned; for example
      // {amount=int, data=JSON} becomes {amount=int}, since the match ignores case.
      processInterfaceInfo.getArguments().entrySet().removeIf(type -> type.getValue().equalsIgnoreCase( "json" ) );
      return processInterfaceInfo.getArguments();
    } else {
      // Collections.EMPTY_MAP is immutable, so callers must not add to the result when no
      // interface or arguments were found.
      return Collections.EMPTY_MAP;
    }
  }

  /**
   * Each map entry becomes one row of name, type and an empty mapping, in the map's own key order.
   */
  public static DataResultSet convertFieldTypeMapToRS( Map<String, String> fieldTypeMap ) {
    DataResultSet payLoadDataResultSet = new DataResultSet( buildMetadataPayLoadInfoList() );

    for( String key : fieldTypeMap.keySet() ) {
      Vector<String> row = new IdcVector();
      row.addElement( key );
      row.addElement( fieldTypeMap.get( key ) );
      row.addElement( "" );
      payLoadDataResultSet.addRow( row );
    }

    return payLoadDataResultSet;
  }

  /**
   * Method to update payload detail resultset
   *
   * @param payLoadDataResultSet
   * @param jsonObject
   */
  public static void updatePayloadDetailResultSet( DataResultSet payLoadDataResultSet, JsonObject jsonObject ) {
    // javax.json getString throws when a key is missing or not a string, so every payload element
    // must carry name, type and mapping as strings.
    String fieldName = jsonObject.getString( "name" );
    String type = jsonObject.getString( "type" );
    String mappedField = jsonObject.getString( "mapping" );
    Vector<String> row = new IdcVector();
    row.addElement( fieldName );
    row.addElement( type );
    row.addElement( mappedField );
    payLoadDataResultSet.addRow( row );
  }

  /**
   * Description: Method would accept payload String and convert it to Resultset
   *
   * @param payload
   * @return
   */
  public static DataResultSet convertMetadataPayloadToRS( String payload ) {
    // Adds one row per array element, in array order, to a result set with the name, type and
    // mapping columns.
    JsonArray jsonArray = jsonPayloadArray( payload );
    DataResultSet payloadDetailsRS = new DataResultSet( buildMetadataPayLoadInfoList() );
    for( int i = 0; i < jsonArray.size(); i++ ) {
      updatePayloadDetailResultSet( payloadDetailsRS, jsonArray.getJsonObject( i ) );
    }
    return payloadDetailsRS;
  }

  /**
   * Method to convert payload string to resultset
   *
   * @param payload
   * @return
   */
  public static DataResultSet convertPayloadStringToRS( String payload ) {
    // Gives the same result as convertMetadataPayloadToRS for the same payload.
    JsonArray jsonArray = jsonPayloadArray( payload );
    DataResultSet payloadDetailsRS = new DataResultSet( buildMetadataPayLoadInfoList() );
    for( int i = 0; i < jsonArray.size(); i++ ) {
      updatePayloadDetailResultSet( payloadDetailsRS, jsonArray.getJsonObject( i ) );
    }
    return payloadDetailsRS;
  }

  /**
   * When two elements share a name, the later element's type replaces the earlier one in the map.
   */
  public static Map<String, String> extractFieldNameTypeFromPayload( String payload ) {
    Map<String, String> fieldNameTypeMap = new HashMap<String, String>();
    JsonArray jsonArray = jsonPayloadArray( payload );
    for( int i = 0; i < jsonArray.size(); i++ ) {
      JsonObject jsonObject = jsonArray.getJsonObject( i );
      String fieldName = jsonObject.getString( "name" );
      String type = jsonObject.getString( "type" );
      fieldNameTypeMap.put( fieldName, type );
    }

    return fieldNameTypeMap;
  }

  /**
   * Description: The method would accept prID and dID and fetch the metadata details from the
   * metadata payload and use the same to fetch to map it to the data object
   *
   * @param prID
   * @param dID
   * @param eventPayload
   * @return
   * @throws DataException
   */
  public static Map<String, String> getMetadataPayloadMappedValues( String prID, String dID, JsonObject eventPayload ) throws DataException {
    Map<String, String> mappedValues = new HashMap<>();
    DataBinder binder = new DataBinder();
    // Carries the dID that the QDocMetadataByDID query reads in getDocMetadata.
    binder.putLocal( "dID", dID );
    MetadataPayloadInfo metadataPayloadInfo = MetadataDAOUtils.getMetadataPayLoad( PADBUtils.getSystemWorkspace(), prID );
    if( metadataPayloadInfo != null && metadataPayloadInfo.isPayLoadPresent() ) {
      String payLoad = metadataPayloadInfo.getMetadataPayload();
      JsonArray jsonArray = jsonPayloadArray( payLoad );
      if( jsonArray != null ) {
        Map<String, String> docMetaDataMap = getDocMetadata( binder );
        // Resolve each mapping and add the non-empty values to mappedValues
        for( int i = 0; i < jsonArray.size(); i++ ) {
          String fieldName = jsonArray.getJsonObject( i ).getString( "name" );
          String mapping = jsonArray.getJsonObject( i ).getString( "mapping" );
          // Mappings starting with "@" are literal values
          String value;
          // A mapping such as "@Approved" yields the literal value "Approved" and skips all
          // lookups.
          if ( mapping.startsWith( "@" ) ) {
            value = mapping.substring( 1 );
          } else {
            value = resolveMappingValue( dID, docMetaDataMap, eventPayload, mapping );
          }

          // Fields that resolve to null or empty are left out, so callers see them as absent
          // rather than blank.
          if( value != null && !value.isEmpty() ) {
            mappedValues.put( fieldName, value );
          }
        }
      }
    }

    return mappedValues;
  }

  /**
   * Description: Parse the payload as a JSON array
   *
   * @param payLoad
   * @return
   */
  private static JsonArray jsonPayloadArray( String payLoad ) {
    JsonProvider jsonProvider = JsonProvider.provider();
    JsonReader jsonReader = jsonProvider.createReader( new StringReader( payLoad ) );
    JsonStructure jsonStructure = jsonReader.read();
    // Convert the JsonStructure to JsonArray
    JsonArray jsonArray = ( JsonArray ) jsonStructure;
    jsonReader.close();
    return jsonArray;
  }

  /**
   * Description: Supporting Method
   *
   * @param dID
   * @param docMetaDataMap
   * @param eventPayload
   * @param key
   * @return
   * @throws DataException
   */
  private static String resolveMappingValue( String dID, Map<String, String> docMetaDataMap, JsonObject eventPayload, String key ) throws DataException {
    String value = null;
    // Document metadata wins first, so a mapping of dDocTitle takes the stored title even if the
    // event carries one.
    if (docMetaDataMap.containsKey( key )) {
      return docMetaDataMap.get( key );
    }
    // the keys "True" and "False" are returned as they are
    if ( key.equals( "True" ) || key.equals( "False" ) ) {
      return key;
    }

    switch (key) {
      case "HttpAbsoluteCgiPath":
        value = DirectoryLocator.getCgiWebUrl( true );
        break;

      case "HttpAbsoluteWebRoot":
        value = DirectoryLocator.getWebRoot( true );
        break;

      case "idcReference":
        // Built from the environment values, for example "socket:" + the HttpServerAddress value +
        // ":4444" when ZendatraServerPort is not set.
        value = "socket:" + SharedObjects.getEnvironmentValue( "HttpServerAddress" )
            + ":" + SharedObjects.getEnvironmentInt( "ZendatraServerPort", 4444 );
        break;

      case "DocUrl":
        // The document URL is computed by running DOC_INFO as the event's dUser, so the event
        // payload must hold a string dUser for the three DocUrl keys.
        value = getDocUrl( dID, eventPayload.getString( "dUser" ) );
        break;

      case "DocUrlPath":
        value = getDocUrlPath( getDocUrl( dID, eventPayload.getString( "dUser" ) ) );
        break;

      case "DocUrlRoot":
        value = getDocUrlRoot( getDocUrl( dID, eventPayload.getString( "dUser" ) ) );
        break;

      case "ContentViewLink":
        String dDocName = docMetaDataMap.get( "dDocName" );
        // Builds a DOC_INFO link from the CGI URL, the dID and the dDocName taken from the
        // document metadata.
        value = DirectoryLocator.getCgiWebUrl( true ) + "?IdcService=DOC_INFO&dID=" + dID + "&dDocName=" + dDocName;
        break;

      case "WCCViewerUrl":
        DataResultSet clientConfiguration = SharedObjects.getTable( "oracle.wcc.adf_Configuration" );
        if( clientConfiguration == null ) {
          // Returns "NA" at once when the table is absent, so the event payload fallback below is
          // never reached in that case.
          return "NA";
        }
        int configKeyIndex = ResultSetUtils.getIndexMustExist( clientConfiguration, "configKey" );
        int configValueIndex = ResultSetUtils.getIndexMustExist( clientConfiguration, "configValue" );
        Vector<String> config = clientConfiguration.findRow( configKeyIndex, "oracle.wcc.adf.url.wccdoc" );
        if( config != null ) {
          value = config.get( configValueIndex ).replace( "{?dDocName,dID}", "?dID=" + dID );
        }
        break;

      default:
        // Do nothing
    }
    // Any key still without a value falls back to the same-named event payload field, and
    // getString throws if that field is not a string.
    if ( PAStringUtils.isEmpty( value ) && !PAStringUtils.isEmpty( key ) && eventPayload.containsKey( key ) ) {
      value = eventPayload.getString( key );
    }
    return value;
  }

  /**
   * Description: Get DocUrl by dID as the given user
   *
   * @param dID
   * @param user
   * @return
   */
  private static String getDocUrl( String dID, String user ) {
    // Runs DOC_INFO in this process through ServiceManager with REMOTE_USER set to the given user,
    // then reads the DocUrl local that the service puts into the binder.
    DataBinder docBinder = new DataBinder();
    docBinder.putLocal( "IdcService", "DOC_INFO" );
    docBinder.putLocal( "dID", dID );
    docBinder.setEnvironmentValue( "REMOTE_USER", user );

    ServiceManager serviceManager = new ServiceManager();

    try {
      serviceManager.init( docBinder, PADBUtils.getSystemWorkspace() );
      serviceManager.processCommand();
    } catch( Exception e ) {
      // The failure is only logged, and the DocUrl local is returned as it stands, null unless the
      // service had already set it.
      Report.error( "valvoza", "Exception while getting docUrl", e );
    }
    return docBinder.getLocal( "DocUrl" );
  }

  /**
   * Description: Get the Document Metadata by dID
   *
   * @param binder
   * @return
   * @throws DataException
   */
  public static Map<String, String> getDocMetadata( DataBinder binder ) throws DataException {
    ResultSet resultSet = PADBUtils.getSystemWorkspace().createResultSet( "QDocMetadataByDID", binder );
    Map<String, String> docMetaDataMap = new HashMap<String, String>();
    // Every returned row overwrites the same keys, so the map ends up holding the last row's
    // values.
    resultSet.first();
    while( resultSet.isRowPresent() ) {
      docMetaDataMap.put( "dID", resultSet.getStringValueByName( "dID" ) );
      docMetaDataMap.put( "dDocName", resultSet.getStringValueByName( "dDocName" ) );
      docMetaDataMap.put( "dDocType", resultSet.getStringValueByName( "dDocType" ) );
      docMetaDataMap.put( "dDocTitle", resultSet.getStringValueByName( "dDocTitle" ) );
      docMetaDataMap.put( "dDocAuthor", resultSet.getStringValueByName( "dDocAuthor" ) );
      docMetaDataMap.put( "dSecurityGroup", resultSet.getStringValueByName( "dSecurityGroup" ) );
      // dInDate is added only when the date exists, as Date.toString text.
      Date releaseDate = resultSet.getDateValueByName( "dInDate" );
      if( releaseDate != null ) {
        docMetaDataMap.put( "dInDate", releaseDate.toString() );
      }
      docMetaDataMap.put( "xComments", resultSet.getStringValueByName( "xComments" ) );
      docMetaDataMap.put( "xIdcProfile", resultSet.getStringValueByName( "xIdcProfile" ) );
      docMetaDataMap.put( "xTemplateType", resultSet.getStringValueByName( "xTemplateType" ) );

      resultSet.next();
    }

    return docMetaDataMap;
  }

  /**
   * Description: fetches the list of payload Info
   *
   * @return
   */
  public static String[] buildMetadataPayLoadInfoList() {
    // The column order name, type, mapping must match the order in which every row builder adds
    // its elements.
    return new String[] {
      "name", "type", "mapping"
    };
  }

  private static String getDocUrlPath( String docUrl ) {
    String value = null;
    try {
      // A null or malformed URL throws here, and the catch below turns that into a logged error
      // and a null result.
      URI uri = new URI( docUrl );
      StringBuilder sb = new StringBuilder();
      sb.append( uri.getPath() );
      if( uri.getQuery() != null ) {
        sb.append( "?" ).append( uri.getQuery() );
      }
      value = sb.toString();
    } catch( Exception e ) {
      Report.error( "valvoza", "Exception while getting docUrlPath", e );
    }
    return value;
  }

  private static String getDocUrlRoot( String docUrl ) {
    String value = null;
    try {
      URI uri = new URI( docUrl );
      // Keeps only the scheme and the host:port authority and drops the path and query.
      value = uri.getScheme() + "://" + uri.getAuthority();
    } catch( Exception e ) {
      Report.error( "valvoza", "Exception while getting docUrlRoot", e );
    }
    return value;
  }
  
  /**
   * Returns a fixed release descriptor string and ignores its argument.
   */
  public static Object idcVersionInfo( Object arg ) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172785 $";
  }
}
