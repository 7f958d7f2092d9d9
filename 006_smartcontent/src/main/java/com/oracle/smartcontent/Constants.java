/*
 * Shared string keys for the SmartContent component: the log name, localized message ids, names of
 * configuration properties, payload field names, queue status values, and database column names
 * for the queue and tag tables. Other classes look these strings up or store them, for example
 * Alerts reads RAGSetupComplete and LLMModel through AIPropertiesManager. Changing a value changes
 * what is read or written, so each value must match the resource, property or schema name it
 * stands for.
 */
package com.oracle.smartcontent;

/**
 * Class that defines constants 
 *
 */
public class Constants {

	//SmartContent component Log
	public static final String LOG_SMART_CONTENT  = "smartcontent";

	/**
	 * These are message ids resolved against the component's localized strings, so they must match
	 * the resource definitions exactly.
	 */
	public static final String ERROR_FEATURE_NOT_ENABLED  = "csSmartContentFeatureNotEnabled";
	


	public static final String ERROR_INVALID_INDEXER_ENGINE = "csSmartContentInValidIndexerEngine";
	
	public static final String ERROR_PARAMETER_MISSING = "csSmartContentParameterNotFound";
	public static final String ERROR_PARAMETER_VALUE_INVALID = "csSmartContentParameterValueInvalid";	
	
	/**
	 * These are feature names, not property names.
	 */
	public static final String CONVERSATIONAL_SEARCH  = "ConversationalSearch";
	public static final String OPEN_SEARCH  = "OpenSearch";
	
	/**
	 * Property names for the database settings. The credential entry names the property that
	 * refers to a stored credential; it does not hold the credential itself.
	 */
	public static final String ATPDB_URL = "DataBaseURL";
	public static final String ATPDB_TENANTID = "DataBaseTenancy";
	public static final String ATPDB_DBNAME = "DataBaseName";
	public static final String ATPDB_CREDENTIAL_KEY = "DataBaseCredentialKey";
	/**
	 * Property names for the tagging limits and timeouts. Each constant holds the key under which
	 * the value is stored, not the limit itself.
	 */
	public static final String MAX_TAGS = "MaxNumberOfTags";
	public static final String TAGS_TO_EXCLUDE = "TagsToExclude";
	public static final String SUPPORTED_FILE_FORMAT = "SupportedFileFormatesForTagging";
	public static final String MAX_FILE_SIZE = "MaxFileSizeForTagging";
	public static final String PROBABILITY_CUTOFF = "ProbabilityCutoffForTagging";
	public static final String TAGGING_CONNECTION_TIMEOUT = "ConnectionTimeout";
	public static final String TAGGING_REQUEST_TIMEOUT = "RequestTimeout";
	
	/**
	 * Property names read through the AI properties manager. Alerts.updateLLMAlerts compares the
	 * LLMModel value against GENAISetup.DEPRECATED_LLM_MODELS.
	 */
	public static final String AICHAT_OPENSEARCH_COMPARTMENT_ID  = "CompartmentID";
	public static final String AICHAT_OPENSEARCH_LLMMODEL  = "LLMModel";
	public static final String AICHAT_OPENSEARCH_CUSTOM_MODEL  = "CustomModel";
	public static final String AICHAT_OPENSEARCH_MODEL_OBJECT_URL  = "ModelObjectUrl";
	public static final String AICHAT_OPENSEARCH_MODELGROUPID  = "ModelGroupID";
	public static final String AICHAT_OPENSEARCH_LLMCONNECTORID  = "LLMConnectorID";
	public static final String AICHAT_OPENSEARCH_LLMMODELID  = "LLMmodelID";
	public static final String AICHAT_OPENSEARCH_CUSTOMMODELID  = "CustomModelID";
	
	public static final String AICHAT_OPENSEARCH_INGESTIONPIPELINE      = "IngestionPipelineName";
	public static final String AICHAT_OPENSEARCH_RAG_PIPELINE           = "RAGPipelineName";
	/**
	 * Alerts treats this setup as complete only when the stored value equals "True", ignoring
	 * case.
	 */
	public static final String AICHAT_OPENSEARCH_RAG_SETUP_COMPLETE     = "RAGSetupComplete";
	public static final String AICHAT_OPENSEARCH_CONTEXT_SIZE           = "ContextSize";
	public static final String AICHAT_OPENSEARCH_INTERACTIONSIZE        = "InteractionSize";
	/**
	 * Unlike its neighbours, this constant is a fixed value prefix and not the name of a property.
	 */
	public static final String AICHAT_OPENSEARCH_MODEL_PREFIX           = "oci_genai";

	

	public static final String AICHAT_OPENSEARCH_LLMTIMEOUT      = "LLMTimeout";

	public static final String AICHAT_OPENSEARCH_SUPPORTED_FILE_FORMATS      = "SupportedFileFormats";

	
	
	//payload constants
	public static final String IMAGE_CLASSIFICATION_URI  = "/omlmod/v1/cognitive-image/classification";
	/**
	 * Field names used in request and result payloads.
	 */
	public static final String DATA  = "data";
	public static final String SOURCE  = "source";
	
	/**
	 * Outcome markers, plus the field that carries how many times an item has been retried.
	 */
	public static final String SUCCESS  = "success";
	public static final String FAILURE  = "failure";
	public static final String RETRY_COUNT  = "retryCount";
	public static final String SOURCE_NAME_FILTER = "Filter";
	

	public static final String ACTIVE_INDEX = "activeIndex";
	public static final String DID = "dID";
	public static final String DDOCNAME = "dDocName";
	

	/**
	 * Status values written to the queue table's dStatus column.
	 */
	public static final String SMARTCONTENTQ_STATUS_SUBMITTED       = "SUBMITTED";
  public static final String SMARTCONTENTQ_STATUS_RETRY         = "RETRY";
  
	//SmartContentQ table constants
	public static final String DB_COLUMN_DID                        = "dID"; 
	/**
	 * Column names in the SmartContentQ table; they must match the table definition exactly or
	 * queries will fail.
	 */
	public static final String DB_COULMN_DDOCNAME                   = "dDocName"; 
	public static final String DB_COULMN_ACTION                     = "dAction"; 
	public static final String DB_COLUMN_SERVICE                    = "dService"; 
	public static final String DB_COLUMN_RETRYCOUNT                 = "dRetryCount"; 
	public static final String DB_COLUMN_STATUS                     = "dStatus"; 
	public static final String DB_COLUMN_CREATEDDATE                = "dCreatedDate"; 
	public static final String DB_COLUMN_UPDATEDDATE                = "dUpdatedDate"; 
	public static final String DB_COLUMN_PROPERTIES                 = "dProperties"; 
	public static final String DB_COLUMN_AUDITDATE                  = "dAuditDate"; 
	
	
	
	//MetadataTags table constants
	public static final String DB_COLUMN_TAGID                      = "dTagId"; 
	/**
	 * Column names in the MetadataTags table, holding each tag and its probability, source adapter
	 * and type.
	 */
	public static final String DB_COLUMN_TAGNAME                    = "dTagName";
	public static final String DB_COLUMN_PROBABILITY                = "dProbability";
	public static final String DB_COLUMN_ADAPTER                    = "dAdapter";
	public static final String DB_COLUMN_TAGTYPE                    = "dTagType";
	
	/**
	 * Further column names; the identifiers must match the schema as spelled.
	 */
	public static final String DB_COLUMN_DCONFIGGROUP             = "dConfigGroup"; 
	public static final String DB_COLUMN_XDOCUMENT_TAGS           = "xDocumentTags";
	public static final String DB_COLUMN_GUID		              = "dGUID";
	public static final String DB_COLUMN_ENABLED                  = "dIsEnabled";

	/**
	 * Ignores its argument and always returns the fixed release string.
	 */
	public static Object idcVersionInfo(Object info)
	{
		info = "releaseInfo=dev,releaseRevision=$Rev: 173212 $";
		return info;
	}	
}
