/*
 * Sets up and tears down conversational (retrieval-augmented) search on an OpenSearch cluster
 * through its REST and ML plugin APIs, and records each created resource ID in the AICHAT
 * configuration table. initialize guards a one-time setup with a completion flag and a named entry
 * lock, then execute runs the steps in dependency order: index mappings for the data_truncated
 * field, a model group, a chat connector for the chosen LLM, a remote model bound to both, an
 * ingestion pipeline that fills data_truncated, a RAG search pipeline over that model, and a live
 * test query. Each step first looks up an existing resource by its fixed name and creates one only
 * when none is found, so rerunning after a partial failure reuses what already exists. IDs pass
 * between steps through static fields, so the steps must run in this order and only one setup at a
 * time. tearDown reads the stored IDs back and deletes dependents before the resources they
 * reference.
 */
package com.oracle.smartcontent.opensearch;

import com.oracle.smartcontent.LockUtil;
import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;
import com.oracle.smartcontent.utils.SCStringUtils;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.indexer.CollectionHandlerUtils;
import zendatra.indexer.IndexerConfig;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SubjectManager;
import zendatra.shared.ActiveIndexState;
import zendatra.shared.SharedObjects;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Holds only static members, so every field below is shared by all callers in the server process;
 * the entry lock taken in initialize keeps two setups from overwriting each other's IDs.
 */
public class GENAISetup {
	/**
	 * Every OpenSearch resource name built below starts with this prefix, and the lookups search
	 * by the same full names, so changing it makes existing resources invisible to setup and to
	 * the name-based lookups.
	 */
	private static final String PREFIX 								= "wcc-oci-";

	/**
	 * Exact name searched on name.keyword in getModelGroupID and used when registering, so lookup
	 * and creation always agree on one group.
	 */
	private static final String MODEL_GROUP_NAME					= PREFIX + "genai-model-group";
	/**
	 * Suffix of the connector name; the full name is the LLM constant name, a dash and this value,
	 * for example LLAMA3_3_70B-wcc-oci-llm-chat-connector.
	 */
	private static final String CONNECTOR_NAME						= PREFIX + "llm-chat-connector";
	private static final String LLM_MODEL_NAME						= PREFIX + "llm-model";

	private static final String CUSTOM_MODEL_NAME					= PREFIX + "sentence-transformers/all-MiniLM-L12-v2";

	/**
	 * Name of the ingestion pipeline that writes data_truncated; it is also stored under
	 * IngestionPipelineName for tearDown.
	 */
	private static final String INGESTION_PIPELINE_NAME 			= PREFIX + "embedding-pipeline";
	/**
	 * createRAGPipeline maps the LLAMA3_3_70B model string to this pipeline name.
	 */
	private static final String LLAMA3_3_70B_COMMAND_RAG_PIPELINE_NAME	= PREFIX + "llama3_3_70B_rag_pipeline";
	private static final String COHERE_COMMAND_R_PLUS_RAG_PIPELINE_NAME = PREFIX + "cohere-command-r-plus-rag_pipeline";
	/**
	 * createRAGPipeline maps the COHERE_COMMAND_A_03_2025 model string to this pipeline name.
	 */
	private static final String COHERE_COMMAND_A_03_2025_RAG_PIPELINE_NAME = PREFIX + "cohere-command-a-032025-rag_pipeline";
	/**
	 * Key passed to LockUtil so that only one initialize call at a time runs execute.
	 */
	private static final String LOCK_KEY 										= PREFIX + "GENAI-Lock";

	/**
	 * Value of the status field that OpenSearch returns when a registration is accepted; register
	 * calls treat only this value as success.
	 */
	private static final String CREATED 											= "CREATED";
	private static final String FAILED 												= "FAILED";
	/**
	 * Task state meaning the ML task finished; checkModelRegisterStatus stops polling on it, and
	 * deployLLMModel also accepts it as a successful deploy status.
	 */
	private static final String COMPLETED 											= "COMPLETED";
	/**
	 * Lower-case result value OpenSearch returns for a successful delete of a model, connector or
	 * model group.
	 */
	private static final String deleted 											= "deleted";
	/**
	 * Set to true at the start of initialize and written as the RAGSetupComplete value once every
	 * step in execute has passed.
	 */
	private static boolean configurationSuccess 									= false;
	/**
	 * IDs found or created by the setup steps; each step sets its own field and later steps read
	 * it, for example registerModelToModelGroup needs modelGroupID and connectorID already set.
	 */
	private static String modelGroupID 												= null;
	private static String connectorID 												= null;
	private static String customModelID 											= null;
	private static String llmmodelID 												= null;
	/**
	 * Filled from the error field of a FAILED ML task in checkModelRegisterStatus.
	 */
	private static String errorMessage												= null;


	/**
	 * Context size per model, keyed by the model string (the private name field of LLM, which is
	 * the same as toString), not by the constant name; execute stores the value as ContextSize
	 * only when the chosen model has an entry.
	 */
	private static Map<String, String>LLM_CONTEXT_SIZE = new HashMap<String, String>() {
	    {
	       put(LLM.COHERE_COMMAND_A_03_2025.name, "10");
	       put(LLM.LLAMA3_3_70B.name, "10");
	    }
	};

	/**
	 * Document fields handed to the RAG processor as context; the ingestion pipeline writes
	 * data_truncated and updateIndexMapping declares it, so all three must use the same field
	 * name.
	 */
	private static List<String>CONTEXT_FIELD_NAMES = new ArrayList<String>() {
	    {
	       	add("data_truncated");
	    }
	};

	/**
	 * Joins the active collection ID and a lower-cased security group into an index name, for
	 * example collection c1 and group Public give c1_public.
	 */
	public static String os_indexColIdSeparator = "_";
	
	/**
	 * This class needs to set the setup of Generative AI services and is exposed as a service
	 * @param m_workSpace
	 * @param m_binder
	 * @return
	 */
	public static String initialize(Workspace m_workSpace, DataBinder m_binder) {
		// Set before any check so that a setup which completes every step stores RAGSetupComplete
		// as true.
		configurationSuccess = true;
		String message = "Success";
		
		// Logs the compartment and model requested by the caller before any validation.
		Report.info("smartcontent", "\n\n**********************************************\n"+m_binder.getLocal("CompartmentID") + "\n" + m_binder.getLocal("LLMModel") +"\n***************************************************\n\n", null);
		
			// Refuses to run once RAGSetupComplete is stored as true; tearDown resets that flag,
			// so a new setup must follow a cleanup.
			if (!isConfigurationComplete(m_workSpace)) {
				// isEntryLocked only gives a quick answer for the error message; fetchEntryLock
				// below is what actually claims the lock, and execute runs only when it returns
				// true.
				if (!LockUtil.isEntryLocked(LOCK_KEY)) {
					Report.trace("smartcontent", "ENTRY is NOT LOCKED", null);
					try {
						if(LockUtil.fetchEntryLock(LOCK_KEY)) {
							Report.trace("smartcontent", "acquired ENTRY LOCK", null);
							// execute returns either "Success" or the message of the first step
							// that failed, and that text becomes the service result.
							try {
								message = execute(m_workSpace, m_binder);
							} finally {
								LockUtil.releaseEntryLock(LOCK_KEY);
							}
							Report.trace("smartcontent", "Released ENTRY LOCK", null);
						} else {
							Report.error("smartcontent", " Configuration is already in progress ", null);
							message = "Configuration is already in progress";
						}

					} catch (ServiceException e) {
						// Only ServiceException is caught here; other runtime exceptions, such as
						// the IllegalArgumentException from LLM.fromString for an unknown model,
						// leave this method.
						Report.error("smartcontent", " Failed " ,e);
						message = "Error setting up the Conversational search: " + e.getMessage();
					}
				}else {
					Report.error("smartcontent", " Configuration is already in progress ", null);
					message = "Configuration is already in progress";
				}
			}else {
				Report.error("smartcontent", "RAG configuration is already complete. Please clean up the existing configuration before updating the models ", null);
				message = "RAG configuration is already complete. Please clean up the existing configuration before updating the models";
			}
		// Runs on every path, including refusals, so listeners of OpenSearchConfig reload whatever
		// configuration values were written.
		SubjectManager.forceRefresh("OpenSearchConfig");
		return message;
	}

	/**
	 * Runs the setup steps in dependency order and stops at the first failure, returning its
	 * message; values already persisted by earlier steps stay in the table, and the matching
	 * resources are found again by name on a retry.
	 */
	private static String execute(Workspace m_workSpace, DataBinder m_binder) {
		// Returns a message rather than failing when conversational search is disabled, so nothing
		// is created in that case.
		if (!OpenSearchUtils.isConversationalSearchEnabled()) {
			return "Either Conversational Search is not enabled or the instance is not configured with OpenSearch";
		}
		
		String compartmentId = m_binder.getLocal("CompartmentID");
		String model = m_binder.getLocal("LLMModel");

		JsonReader jsonReader = Json.createReader(new StringReader("{\n" +
				"	\"name\": \"sentence-transformers/all-MiniLM-L12-v2\",\n" +
				"	\"version\": \"1.0.1\",\n" +
				"	\"description\": \"This is a sentence-transformers model: It maps sentences & paragraphs to a 384 dimensional dense vector space and can be used for tasks like clustering or semantic search.\",\n" +
				"	\"model_task_type\": \"TEXT_EMBEDDING\",\n" +
				"	\"model_format\": \"TORCH_SCRIPT\",\n" +
				"	\"model_content_size_in_bytes\": 134568911,\n" +
				"	\"model_content_hash_value\": \"f8012a4e6b5da1f556221a12160d080157039f077ab85a5f6b467a47247aad49\",\n" +
				"	\"model_config\": {\n" +
				"		\"model_type\": \"bert\",\n" +
				"		\"embedding_dimension\": 384,\n" +
				"		\"framework_type\": \"sentence_transformers\",\n" +
				"		\"all_config\": \"{\\\"_name_or_path\\\":\\\"microsoft/MiniLM-L12-H384-uncased\\\",\\\"attention_probs_dropout_prob\\\":0.1,\\\"gradient_checkpointing\\\":false,\\\"hidden_act\\\":\\\"gelu\\\",\\\"hidden_dropout_prob\\\":0.1,\\\"hidden_size\\\":384,\\\"initializer_range\\\":0.02,\\\"intermediate_size\\\":1536,\\\"layer_norm_eps\\\":1e-12,\\\"max_position_embeddings\\\":512,\\\"model_type\\\":\\\"bert\\\",\\\"num_attention_heads\\\":12,\\\"num_hidden_layers\\\":12,\\\"pad_token_id\\\":0,\\\"position_embedding_type\\\":\\\"absolute\\\",\\\"transformers_version\\\":\\\"4.8.2\\\",\\\"type_vocab_size\\\":2,\\\"use_cache\\\":true,\\\"vocab_size\\\":30522}\"\n" +
				"	},\n" +
				"	\"created_time\": 1676328237079\n" +
				"}"));
		jsonReader.readObject();
		jsonReader.close();

		// Adds the data_truncated mapping to the active collection's indexes before any pipeline
		// writes that field.
		if(!updateMappings(false)) {
			return "Error updating the mappings";
		}

		// The group must exist before the model is registered, since registerModelToModelGroup
		// reads modelGroupID.
		if(!createModelGroup(m_workSpace)) {
			return "Error creating Model Group";
		}

		// LLM.fromString matches the exact model string, for example the toString of LLAMA3_3_70B,
		// and throws IllegalArgumentException for any other value, including null.
		if(!createLLMConnector(m_workSpace, LLM.fromString(model), compartmentId)) {
			return "Error creating LLM connector";
		}

		// Uses modelGroupID and connectorID set by the two previous steps and sets llmmodelID.
		if(!deployLLMModel(m_workSpace, LLM.fromString(model))) {
			return "Error deploying the LLM model";
		}

		if(!createIngestionPipeline(m_workSpace)) {
			return "Error creating Ingestion pipeline";
		}
		
		// Needs llmmodelID from deployLLMModel and also puts RAGPipelineName into the binder,
		// which validateLLMAPI reads next.
		if(!createRAGPipeline(m_workSpace, m_binder, model,llmmodelID)) {
			return "Error creating RAG pipeline";
		}		

		// The lookup is by model string, so a model without an entry in LLM_CONTEXT_SIZE stores no
		// ContextSize row.
		if(!SCStringUtils.isEmpty(LLM_CONTEXT_SIZE.get(model))){
			persistConfiguration(m_workSpace, "ContextSize", LLM_CONTEXT_SIZE.get(model));
		}

		// A real search through the new pipeline, so a wrong compartment ID or connector shows up
		// here rather than at the first user query.
		if(!validateLLMAPI(m_workSpace, m_binder)) {
			return "Error in conversational search configuration. Please verify the Compartment ID and other configurations.";
		}
		
		Report.info("smartcontent", "\n\nmodelGroupID: " + modelGroupID + "\nconnectorID:"+ connectorID + "\nllmmodelID:" + llmmodelID + "\ncustommodelID:" + customModelID , null);

		// Written last, so RAGSetupComplete becomes true only when every earlier step returned
		// success; isConfigurationComplete reads it to block a second setup.
		persistConfiguration(m_workSpace, "RAGSetupComplete", String.valueOf(configurationSuccess));

		return "Success";
	}

	/**
	 * API to validate LLM conversational API
	 * @param m_workSpace
	 * @param m_binder
	 * @return
	 */
	private static boolean validateLLMAPI(Workspace m_workSpace, DataBinder m_binder) {
		// Sends a search that matches no documents through the RAG pipeline named in the binder,
		// so the response processor still calls the LLM with a fixed question and the result shows
		// whether the connector works. It returns false only when the response holds an error
		// object whose reason is a string; a thrown exception is logged and the method continues
		// to return true.
		String error = null;
		String model = m_binder.getLocal("LLMModel");
		String pipelineName = m_binder.getLocal("RAGPipelineName");
		Map<String,String> params = new HashMap<String,String>();
		params.put("ignore_unavailable", "true");
		params.put("search_pipeline", pipelineName);
		// The llm_model value is the model string with the oci_genai/ prefix added, for example
		// oci_genai/ followed by the LLAMA3_3_70B model string.
		String llmModel = "oci_genai/" + model;
		// context_size and interaction_size of 1 and size 1 keep the test call small, and the
		// timeout is 60.
		String searchPayloadString = String.format("{\"query\": {\n" +
				"      \"match_none\": {}\n" +
				"    },"+
				"\"ext\":{\"generative_qa_parameters\":{\"llm_model\":\"%s\",\"llm_question\":\"Unique Feature of oci gen ai service in a sentence\",\"context_size\":\"1\",\"interaction_size\":\"1\",\"timeout\":\"60\"}},\"from\":0,\"size\":1,\"track_total_hits\":true}",llmModel );

		try {
			JsonObject response = OpenSearchConnectionClient.performRequest("POST", "/_search", params, searchPayloadString);
			// getJsonObject returns null when there is no error key, so a normal response skips
			// this block.
			if ((response.getJsonObject("error"))!=null) {
				JsonValue jsonValueForFailure = response.getJsonObject("error").get("reason");
				if ((jsonValueForFailure!=null)&&(jsonValueForFailure.getValueType() == JsonValue.ValueType.STRING)) {
					JsonString jsonStringForFailure = (JsonString) jsonValueForFailure;
					if(jsonStringForFailure!=null) {
						error = jsonStringForFailure.getString();
					}
					Report.error("smartcontent", "Error response from OpenSearch while  validating LLMAPI queryError reason :" + error, null);
					return false;
				}
			}
		}
		catch(Exception e) {
			Report.info("smartcontent","Error while validating LLM API",e);
		}
		// RAGPipelineName was only placed in the binder by createRAGPipeline for this check, and
		// it is removed before returning true.
		m_binder.removeLocal("RAGPipelineName");
		return true;
	}

	/**
	 * API to deploy OCI GEN AI LLM model
	 * @param m_workSpace
	 * @param model
	 * @return
	 */
	private static boolean deployLLMModel(Workspace m_workSpace, LLM model) {
		// getDeployedModel looks the model up by its model string and also deploys it when needed;
		// only when no model of that name exists is a new one registered and deployed here.
		llmmodelID = getDeployedModel(model.toString());
		if (null == llmmodelID) {
			llmmodelID = registerModelToModelGroup(model.toString(), modelGroupID, connectorID);
			// The boolean result of the deploy call is not checked; success of this step depends
			// only on having a non-blank model ID.
			deployLLMModel(llmmodelID);
		}
		if ((null == llmmodelID) || (llmmodelID.trim().length() == 0)) {
			return false;
		}else {
			//persist the config
			persistConfiguration(m_workSpace, "LLMmodelID", llmmodelID);
			return true;
		}
	}

	/**
	 * Succeeds when the pipeline already exists or when it is created and its simulation passes;
	 * an existing pipeline is not simulated again.
	 */
	private static boolean createIngestionPipeline(Workspace m_workSpace) {
		boolean ingestionPipelineCreated = validatePipelineCreation("_ingest", INGESTION_PIPELINE_NAME);
		// Starts true so that an already existing pipeline counts as valid without a simulation
		// run.
		boolean ingestionPipelineSimulation = true;
		if (!ingestionPipelineCreated) {
			if(createIngestionPipeLine(INGESTION_PIPELINE_NAME)) {
				ingestionPipelineCreated = true;
				// Simulation runs only right after creation, and its result decides whether the
				// name is persisted.
				ingestionPipelineSimulation = simulateIntgestionPipeline(INGESTION_PIPELINE_NAME);
			}
		}
		
		
		if (ingestionPipelineCreated && ingestionPipelineSimulation) {
			persistConfiguration(m_workSpace, "IngestionPipelineName", INGESTION_PIPELINE_NAME);
		}
		
		return (ingestionPipelineCreated && ingestionPipelineSimulation);
	}

	/**
	 * Reuses a group found by name, otherwise registers one; a null or blank ID from both calls
	 * fails the step, and a found or created ID is stored as ModelGroupID.
	 */
	private static boolean createModelGroup(Workspace m_workSpace) {
		modelGroupID = getModelGroupID();
		if (null == modelGroupID) {
			modelGroupID = registerModelGroup();
		}
		
		
		// A lookup error also returns null from getModelGroupID, so a failed search leads to
		// registering a new group.
		if ((null == modelGroupID) || (modelGroupID.trim().length() == 0)) {
			return false;
		}else {
			//persist the config
			persistConfiguration(m_workSpace, "ModelGroupID", modelGroupID);
			return true;
		}
	}

	/**
	 * Looks the connector up by its per-model name and creates one only when the lookup returns
	 * null; the resulting ID is stored under LLMConnectorID and used by registerModelToModelGroup.
	 */
	private static boolean createLLMConnector(Workspace m_workSpace, LLM modelName, String compartmentId) {
		connectorID = getLLMConnectorID(modelName);
		
		if (null == connectorID) {
			connectorID = createLLMConnector(compartmentId, modelName);
		}
		
		if ((null == connectorID) || (connectorID.trim().length() == 0)) {
			return false;
		}else {
			//persist the config
			persistConfiguration(m_workSpace, "LLMConnectorID", connectorID);
			return true;
		}
	}

	/**
	 * Chooses the RAG pipeline name from the model string; only the two LLM model strings have a
	 * name, so any other model fails this step before OpenSearch is called. An existing pipeline
	 * with that name is reused as it is, without checking which model it points to.
	 */
	private static boolean createRAGPipeline(Workspace m_workSpace, DataBinder m_binder, String modelName, String llmmodelID) {
		String pipelineName = null;
		if (modelName.equals(LLM.LLAMA3_3_70B.toString())) {
			pipelineName = LLAMA3_3_70B_COMMAND_RAG_PIPELINE_NAME;
		}else 
		if (modelName.equals(LLM.COHERE_COMMAND_A_03_2025.toString())) {
			pipelineName = COHERE_COMMAND_A_03_2025_RAG_PIPELINE_NAME;
		}
		if (null == pipelineName) {
			Report.info("smartcontent","Invalid Model Name for the RAG pipeline" + modelName,null);
			return false;
		}

		boolean pipelineCreated = validatePipelineCreation("_search", pipelineName);
		
		if (!pipelineCreated) {
			// The last two arguments become the processor's system_prompt and user_instructions
			// texts.
			if(createRAGPipeline(pipelineName, llmmodelID,CONTEXT_FIELD_NAMES,"helpfull assistant", "generate concise answer")) {
				pipelineCreated = true;
				Report.info("smartcontent","Created RAG pipeline with name: " + pipelineName,null);
			}else {
				return false;
			}
		}
		
		
		if (pipelineCreated) {
			persistConfiguration(m_workSpace, "RAGPipelineName", pipelineName);
			// Placed in the binder because validateLLMAPI reads the pipeline name from there, not
			// from the configuration table.
			m_binder.putLocal("RAGPipelineName", pipelineName);
			return true;
		}else {
			return false;
		}
		
	}

	/**
	 * read configuration and check if its completed
	 * @param m_workspace
	 * @return
	 */
	private static boolean isConfigurationComplete(Workspace m_workspace) {
		// Default used when no RAGSetupComplete row exists or the query fails, so either case
		// counts as not complete.
		String complete = "false";
		try {
			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dConfigGroup", "AICHAT");
			// Reads every configuration row of the AICHAT group; persistConfiguration writes these
			// rows by dConfigName.
			ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				while (rset.isRowPresent()) {
					String name = rset.getStringValueByName("dConfigName");
					// If several rows share the name, the last one read wins.
					if ("RAGSetupComplete".equals(name)) {
						complete =  rset.getStringValueByName("dConfigValue");
					}
					rset.next();
				}
			}
		} catch (Exception | Error e) {
			Report.error("smartcontent", "Exception", e);
		} 
		// parseBoolean ignores case and returns false for anything but "true", so the "False" that
		// tearDown writes and a missing row both read as not complete.
		return Boolean.parseBoolean(complete);
	}
	
	/**
	 * Reads the stored IDs and names from the AICHAT rows and deletes each one that is non-blank,
	 * blanking its row only after a successful delete so a failed delete can be retried. The order
	 * runs from users to what they use: pipelines, then the LLM model, its connector, the custom
	 * model and finally the model group. RAGSetupComplete is reset to False whatever the outcomes,
	 * and the returned message is always "Cleanup success".
	 */
	public static String tearDown(Workspace m_workspace, DataBinder m_binder) {
		String LLMConnectorID = null;
		String LLMmodelID = null;
		String CustomModelID = null;
		String IngestionPipelineName = null;
		String RAGPipelineName = null;
		String ModelGroupID = null;
		String message;

		message = "Cleanup success";
		
		// If this query fails, all names stay null and only the RAGSetupComplete reset and refresh
		// below take place.
		try {
			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dConfigGroup", "AICHAT");			
			ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				while (rset.isRowPresent()) {
					String name = rset.getStringValueByName("dConfigName");
					if ("LLMConnectorID".equals(name)) {
						LLMConnectorID = rset.getStringValueByName("dConfigValue");
					}else if ("LLMmodelID".equals(name)) {
						LLMmodelID = rset.getStringValueByName("dConfigValue");
					}else if ("CustomModelID".equals(name)) {
						CustomModelID = rset.getStringValueByName("dConfigValue");
					}else if ("IngestionPipelineName".equals(name)) {
						IngestionPipelineName = rset.getStringValueByName("dConfigValue");
					}else if ("RAGPipelineName".equals(name)) {
						RAGPipelineName = rset.getStringValueByName("dConfigValue");
					}else if ("ModelGroupID".equals(name)) {
						ModelGroupID = rset.getStringValueByName("dConfigValue");
					}
					rset.next();
				}
			}
		} catch (Exception | Error e) {
			Report.error("smartcontent", "Exception", e);
		} 
		
		Report.info("smartcontent", "\n\n\nInvoking TearDown", null);
		if ((null != IngestionPipelineName) && (IngestionPipelineName.trim().length()>0)){
			// The first argument is the API prefix, so this calls DELETE _ingest/pipeline/
			// followed by the name.
			if (deletePipeline("_ingest", IngestionPipelineName)) {
				//Remove the config
				persistConfiguration(m_workspace, "IngestionPipelineName", "");
			}
		}
		
		if ((null != RAGPipelineName) && (RAGPipelineName.trim().length()>0)){
			if (deletePipeline("_search", RAGPipelineName)) {
				//Remove the config
				persistConfiguration(m_workspace, "RAGPipelineName", "");
			}
		}

		if ((null != LLMmodelID) && (LLMmodelID.trim().length()>0)){
			// The model is undeployed before the delete; the undeploy result is ignored, and
			// deleteModel alone decides whether the row is cleared.
			unDeployModel(LLMmodelID);
			if (deleteModel(LLMmodelID)) {
				//Remove the config
				persistConfiguration(m_workspace, "LLMmodelID", "");
			}
		}
		
		// The connector is removed after the model that was registered against it.
		if ((null != LLMConnectorID) && (LLMConnectorID.trim().length() > 0)){
			if (deleteConnector(LLMConnectorID)) {
				//Remove the config
				persistConfiguration(m_workspace, "LLMConnectorID", "");
			}
		}
		
		if ((null != CustomModelID) && (CustomModelID.trim().length()>0)){
			unDeployModel(CustomModelID);
			if (deleteModel(CustomModelID)) {
				//Remove the config
				persistConfiguration(m_workspace, "CustomModelID", "");
			}
		}
		
		// The group is deleted last, after the models registered in it.
		if ((null != ModelGroupID) && (ModelGroupID.trim().length()>0)){
			if (deleteModelGroup(ModelGroupID)) {
				//Remove the config
				persistConfiguration(m_workspace, "ModelGroupID", "");
			}
		}
		// Written even when some deletes failed, so a new initialize is allowed while leftover
		// resources may still be found by name.
		persistConfiguration(m_workspace, "RAGSetupComplete", "False");
		// Lets listeners of OpenSearchConfig reload the cleared values, as initialize does.
		SubjectManager.forceRefresh("OpenSearchConfig");

		return message;
	}
	
	/**
	 * persist the configuration data
	 * @param m_workspace
	 * @param configName
	 * @param configValue
	 */
	private static void persistConfiguration(Workspace m_workspace, String configName, String configValue) {
		// Updates one AICHAT configuration row, matched by dConfigName, through the
		// UAICHATContentConfigurations query. A DataException is logged and not rethrown, so
		// callers cannot tell whether the value was saved.
		DataBinder binder = new DataBinder();
		binder.putLocal("dConfigValue", configValue);
		binder.putLocal("dConfigName", configName);
		try {
			m_workspace.execute("UAICHATContentConfigurations", binder);
		} catch (DataException e) {
			Report.error("smartcontent", "Error saving the config", e);
		}
	}


	/**
	 * api to update Index Mapping
	 * @return
	 */
	public static boolean updateMappings(boolean isCollectionRebuild) {
		// Adds the data_truncated mapping to one index per security group of the chosen
		// collection. It returns false only when resolving the collection or the group list
		// throws; a missing index or a failed update of one index is logged and the loop moves on
		// to the next group.
		try {
			String collectionID;
			if (!isCollectionRebuild) {
				// A normal setup targets the currently active index.
				collectionID = ActiveIndexState.getActiveProperty("ActiveIndex");
			} else {
				// During a collection rebuild, the collection ID is taken from the indexer
				// configuration's CollectionID table for the OpenSearch engine instead of the
				// active state.
				IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
				DataResultSet drs = config.getTable(OpenSearchUtils.os_searchIndexerEngineName, "CollectionID");
				collectionID = CollectionHandlerUtils.getActiveIndex(true, drs);
			}
			Report.debug("smartcontent", "Updating mappings of collection for data_truncated ::" +collectionID, null);
			Vector groups = SharedObjects.getOptList("securityGroups");
			for (int i = 0; i < groups.size(); i++) {
				String group = (String) groups.elementAt(i);
				// Group names are lower-cased because they become part of the index name, for
				// example collection c1 and group Secure give c1_secure.
				String index = collectionID + os_indexColIdSeparator + group.toLowerCase();
				try {
					if (checkIfIndexExists(index)) {
						updateIndexMapping(index);
					} else {
						Report.error("smartcontent", "Index not found: " + index, null);
					}
				} catch (Exception ex){
					Report.error("smartcontent", "Could not update index : " + index, ex);
				}
			}
			return true;
		} catch(Exception e) {
			Report.error("smartcontent", "Error Updating the indexes ", e);
			return false;
		}
	}

	/**
	 * Register a conversational rag pipeline
	 * @param pipelineName
	 * @param llmModelID
	 * @param contextFieldNames
	 * @param systemPrompt
	 * @param userInstructions
	 * @return
	 */
	private static boolean createRAGPipeline(String pipelineName, String llmModelID, List<String>contextFieldNames, String systemPrompt, String userInstructions) {
		// Creates or replaces a search pipeline whose single response processor is
		// retrieval_augmented_generation, pointing at the given model ID and reading context from
		// the listed document fields. It returns true only when OpenSearch acknowledges the
		// request; a refusal or an exception returns false.
		try {
			JsonArrayBuilder contextFieldNamesJson = Json.createArrayBuilder();
			// Copies each field name into a JSON array; with CONTEXT_FIELD_NAMES this is
			// ["data_truncated"].
			for (String element : contextFieldNames) {
	            contextFieldNamesJson.add(element);
	        }
			JsonObjectBuilder payLoad = Json.createObjectBuilder().add("response_processors", Json.createArrayBuilder().add(
					Json.createObjectBuilder().add("retrieval_augmented_generation", Json.createObjectBuilder().add("tag", pipelineName).add("description", "pipeline for conversational search Using Genai Connector").add("model_id", llmModelID).add("context_field_list", contextFieldNamesJson).add("system_prompt", systemPrompt).add("user_instructions", userInstructions)
					)));
			String payloadString = payLoad.build().toString();
			// PUT on _search/pipeline/ plus the name replaces a pipeline that already has that
			// name.
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("PUT", "_search/pipeline/" + pipelineName, payloadString);
			Report.trace("smartcontent", "Request to createRAGPipeline: " + payloadString, null);
			Report.trace("smartcontent", "Response from createRAGPipeline: " + jsonObject.toString(), null);
			if ((jsonObject.containsKey("acknowledged"))&&(jsonObject.getBoolean("acknowledged"))) {
				return true;
			}else {
				Report.error("smartcontent","Error creating rag pipeline " +pipelineName + ". \nRequest to OpenSearch: "+ payloadString +"\nResponse from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return false;
	}

	/**
	 * delete the input PipeLine
	 * @param pipelineType
	 * @param pipelineName
	 * @return
	 */
	private static boolean deletePipeline(String pipelineType, String pipelineName) {
		// Deletes the pipeline at the given prefix plus /pipeline/ plus the name, where the prefix
		// is "_ingest" or "_search". It returns true only when the response has acknowledged set
		// to true.
		try {
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("DELETE", pipelineType+"/pipeline/" + pipelineName);
			if ((jsonObject.containsKey("acknowledged"))&&(jsonObject.getBoolean("acknowledged"))) {
				Report.info("smartcontent","Deleted pipeline " + pipelineName,null);
				return true;
			}else {
				Report.error("smartcontent","Error creating ingestion pipeline " +pipelineName+". Response from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error deleting a model",e);
		}
		return false;
	}

	/**
	 * create ingestion pipeline used to truncate the content to its initial words for embedding generation
	 * @param ingestionPipelineName
	 * @return
	 */
	private static boolean createIngestionPipeLine(String ingestionPipelineName) {
		// Registers an ingest pipeline with one script processor. The script keeps the first 1000
		// non-empty space-separated words of the data field and writes them to data_truncated,
		// each followed by a space, for example "a  b c" with a limit of 2 gives "a b ". It runs
		// only when dFullTextFormat is txt or pdf; other documents pass through without
		// data_truncated.
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder().add("description","ingestion pipeline for wcc").add("processors", Json.createArrayBuilder().add(
					Json.createObjectBuilder().add("script", Json.createObjectBuilder().add("source", "String truncateToWords(String text, int wordLimit) {  String[] words = text.splitOnToken(\" \"); int wordCount = 0;  StringBuilder truncatedText = new StringBuilder();  for (String word : words) {    if (!word.trim().isEmpty()) {      if (wordCount >= wordLimit) {        break;      }\t   else      truncatedText.append(word).append(\" \");      wordCount++;    }  }    return truncatedText.toString();  }if (ctx.dFullTextFormat == 'txt' || ctx.dFullTextFormat == 'pdf') {\tString text = ctx.data;\tString truncatedText = truncateToWords(text, 1000);\tctx.data_truncated = truncatedText;}")
					)));
			String payloadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("PUT", "_ingest/pipeline/"+ingestionPipelineName, payloadString);
			Report.trace("smartcontent", "Request to createIngestionPipeLine: "+ payloadString, null);
			Report.trace("smartcontent", "Response from createIngestionPipeLine: "+ jsonObject.toString(), null);
			// Success requires acknowledged to be present and true in the response.
			if ((jsonObject.containsKey("acknowledged"))&&(jsonObject.getBoolean("acknowledged"))) {
				return true;
			}else {
				Report.error("smartcontent","Error creating ingestion pipeline " +ingestionPipelineName+". Response from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return false;
	}

	/**
	 * simulate the pipeline to generate embeddings
	 * @param ingestionPipelineName
	 */

	private static boolean simulateIntgestionPipeline(String ingestionPipelineName) {
		// Runs the pipeline's _simulate API on one document that already carries data_truncated
		// and no dFullTextFormat, so the script's condition is false and the field should come
		// back unchanged. Success means the response has docs and the first doc's _source still
		// contains data_truncated; an error key, a missing docs key or an exception returns false.
		Boolean simulationSuccess = false;
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder().add("docs", Json.createArrayBuilder().add(
					Json.createObjectBuilder().add("_source", Json.createObjectBuilder().add("data_truncated", "food"))));
			String payLoadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST","_ingest/pipeline/"+ingestionPipelineName+"/_simulate", payLoadString);
			Report.trace("smartcontent", "Request to simulateIntgestionPipeline: " + payLoadString, null);
			Report.trace("smartcontent", "Response from simulateIntgestionPipeline: " +jsonObject.toString(), null);
			if (jsonObject.containsKey("error")) {
				Report.error("smartcontent","Error simulating the ingestion pipeline "+ingestionPipelineName+". Response from OpenSearch: " +jsonObject.toString(), null);
			}else if (jsonObject.containsKey("docs")) {
				Report.info("smartcontent", "Embedding are generated " + jsonObject.toString(), null);
				// Assumes at least one simulated doc with a doc._source object; any other shape
				// throws and is handled by the catch below as a failure.
				JsonObject source = jsonObject.getJsonArray("docs").getJsonObject(0).getJsonObject("doc").getJsonObject("_source");
				if (source.containsKey("data_truncated"))
				{
					Report.info("smartcontent", "Embedding are generated", null);
					simulationSuccess = true;
				}else {
					return simulationSuccess;
				}
			}
		} catch (Exception e) {
			Report.error("smartcontent", "Error Simulating Pipeline", e);
		} 
		return simulationSuccess;
	}


	/**
	 * Check the task status and the model id for waiting interval of 10 mins 
	 * @param taskID
	 * @return
	 */
	private static Boolean checkModelRegisterStatus(String taskID) {
		// Polls the ML task every 5 seconds for at most 10 minutes, that is 600000 / 5000 = 120
		// attempts. COMPLETED stores the task's model_id in customModelID and returns true; FAILED
		// stores the error text in errorMessage and returns false.
		long timeGap, maxExecutionTime = TimeUnit.MINUTES.toMillis(10);
        timeGap = TimeUnit.SECONDS.toMillis(5);
        long attempts, maxAttempts = maxExecutionTime / timeGap;
		for (attempts = 0; attempts < maxAttempts; attempts++) {
			try {
				// An exception here is logged by the catch below and skips the sleep, so the next
				// attempt starts at once and still counts toward the 120.
				JsonObject jsonObject = OpenSearchConnectionClient.performRequest("GET", "_plugins/_ml/tasks/"+taskID);
				Report.trace("smartcontent", "Response from the OpenSearch " + jsonObject.toString(), null);
				
				if (jsonObject.containsKey("state")) {
					if (FAILED.equals(jsonObject.getString("state"))) {
						if (jsonObject.containsKey("error")) {
							errorMessage = jsonObject.getString("error");
						}
						return false;
					}else if (COMPLETED.equals(jsonObject.getString("state"))) {
						customModelID = jsonObject.getString("model_id");
						// Leaving the loop here keeps attempts below maxAttempts, so the timeout
						// check after the loop does not fire.
						break;
					}
				}
				Thread.sleep(timeGap);
			}catch(Exception e) {
				Report.info("smartcontent","Error checking the task status", e);
			}
		}
		
		// Reached with attempts equal to maxAttempts only when no COMPLETED state was seen in any
		// attempt.
		if (attempts >= maxAttempts) {
			Report.error("smartcontent", "Timeout reading the task status", null);
			return false;
		}
		return true;
	}


	/**
	 * register custom model to the model group 
	 * @param modelGroupID
	 * @param objectStorageURL
	 * @param modelConfig
	 * @return
	 */
	private static String registerCustomModel(String modelGroupID, String objectStorageURL, JsonObject modelConfig) {
		// Builds a register request by copying every entry of the given model configuration, then
		// adding the group ID and a url_connector that downloads the model file with a GET from
		// the given URL, signed with resource principal authentication. It returns the task_id
		// when the status is CREATED, which is the ID checkModelRegisterStatus polls; otherwise it
		// returns null.
		String taskId = null;
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder();
			for (Map.Entry<String, JsonValue> entry : modelConfig.entrySet() ) {
				payLoad.add(entry.getKey(), entry.getValue());
			}
			payLoad.add("model_group_id", modelGroupID);
			payLoad.add("url_connector", Json.createObjectBuilder().add("protocol", "oci_sigv1").add("parameters", Json.createObjectBuilder().add("auth_type", "resource_principal")).add("actions", Json.createArrayBuilder().add(Json.createObjectBuilder()
					.add("method", "GET").add("action_type", "DOWNLOAD").add("url", objectStorageURL))));
			String payLoadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/models/_register", payLoadString);
			Report.trace("smartcontent", "Request to registerCustomModel  " +payLoadString, null);
			Report.trace("smartcontent", "Response from registerCustomModel  "+ jsonObject.toString(), null);
			if ((jsonObject.containsKey("status"))&&((CREATED.equals(jsonObject.getString("status"))))) {
				Report.info("smartcontent", "registerCustomModel completed ", null);
				taskId = jsonObject.getString("task_id");
			}else {
				Report.error("smartcontent","Error registerCustomModel the model. Response from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.error("smartcontent","Error reading modelId",e);
		}
		return taskId;
	}




	/**
	 * delete the model with the given ID
	 * @param modelID
	 * @return
	 */
	private static boolean deleteModel(String modelID) {
		// Deletes one ML model and reports success only when the result is "deleted". It always
		// waits 5 seconds before returning, whatever the outcome, so tearDown's next delete starts
		// after that pause.
		boolean success = false;
		try {
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("DELETE", "_plugins/_ml/models/"+modelID);
			if ((jsonObject.containsKey("result"))&&((deleted.equals(jsonObject.getString("result"))))) {
				Report.info("smartcontent","Model with id: " + modelID + " deleted successfully",null);
				success =  true;
			}else {
				Report.info("smartcontent","Error deleting the model with id " +modelID+". Response from OpenSearch: " + jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error deleting a model",e);
		}
		try {
			// An interrupt cuts the wait short and is not passed on.
			Thread.sleep(TimeUnit.SECONDS.toMillis(5));
		} catch (InterruptedException e) {
			//Ignoring nothing to do suspend the flow
		}	
		return success;
	}

	/**
	 * Register the LLm to the opensearch
	 * @param modelName
	 * @param modelGroupID
	 * @param connectorID
	 * @return
	 */
	private static String registerModelToModelGroup(String modelName, String modelGroupID, String connectorID) {
		// Registers a remote model (function_name remote) in the given group that calls the given
		// connector, named by the model string so getDeployedModel can find it later. It returns
		// the model_id when the status is CREATED and null in every other case.
		String modelId=null;
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder()
					.add("name", modelName)
					.add("function_name", "remote")
					.add("model_group_id", modelGroupID)
					.add("description", "")
					.add("connector_id", connectorID);
			String payloadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/models/_register", payloadString);
			Report.trace("smartcontent", "Request to registerModelToModelGroup: " + payloadString, null);
			Report.trace("smartcontent", "Response from registerModelToModelGroup: "+ jsonObject.toString(), null);
			if ((jsonObject.containsKey("status"))&&((CREATED.equals(jsonObject.getString("status"))))) {
				Report.info("smartcontent", "Created the model with name: " + modelName, null);
				modelId = jsonObject.getString("model_id");
			}else {
				Report.info("smartcontent", "Error Creating the model. Response from OpenSearch: " + jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading modelId",e);
		}
		return modelId;
	}


	/**
	 * create a llm connector in open search
	 * @param llmName - LLM name to be created like meta.llama
	 * @return
	 */
	private static String createLLMConnector(String compartmentID, LLM llmName) {
		// Builds the connector payload for the given model string and posts it to
		// _plugins/_ml/connectors/_create, returning the new connector_id or null. Each branch
		// sends a chat request template in which ${parameters.prompt} is filled in at predict
		// time, and a post_process_function that reshapes the chat reply into the generatedTexts
		// form the RAG processor reads. When no branch matches, payLoad stays null and the build
		// call throws, which the catch turns into a null result.
		String connectorID = null;
		try {
			JsonObjectBuilder payLoad = null;
			// Compared with toString, the model string, while the connector name uses name(), the
			// constant name; getLLMConnectorID searches with the same name() form.
			if 	("cohere.command-r-plus".equals(llmName.toString())) {
				// COHERE apiFormat branch: the prompt goes into chatRequest.message and the reply
				// text is read from chatResponse.text.
				payLoad = Json.createObjectBuilder().add("name", llmName.name() + "-" + CONNECTOR_NAME)
						.add("description", llmName.name() +"Connector for WCC").add("version", 2)
						.add("protocol", "oci_sigv1")
						.add("parameters", Json.createObjectBuilder().add("endpoint","inference.generativeai.us-chicago-1.oci.oraclecloud.com").add("auth_type", "resource_principal"))
						.add("credential", Json.createObjectBuilder())
						.add("actions", Json.createArrayBuilder().add(
								Json.createObjectBuilder().add("action_type", "predict")
										.add("method", "POST")
										.add("url", "https://${parameters.endpoint}/20231130/actions/chat")
										.add("request_body",
												"{\"compartmentId\":\"" + compartmentID
														+ "\",\"servingMode\":{\"modelId\":\"cohere.command-r-plus\","
														+ "\"servingType\":\"ON_DEMAND\"},\"chatRequest\":{\"message\":\"${parameters.prompt}\",\"maxTokens\":600,\"temperature\":1,"
														+ "\"frequencyPenalty\":0,\"presencePenalty\":0,\"topP\":0.75,\"topK\":0,\"isStream\":false," + "\"chatHistory\":[],\"apiFormat\":\"COHERE\"}}")
										.add("post_process_function",
												"def text = params['chatResponse']['text'].replace('\n', '\\\\n');\n" + " return '{\"name\":\"response\",\"dataAsMap\":{\"inferenceResponse\":{\"generatedTexts\":[{\"text\":\"' + text + '\"}]}}}'"))
						);
	        } else if("cohere.command-a-03-2025".equals(llmName.toString())) {
	            payLoad = Json.createObjectBuilder().add("name", llmName.name() + "-" + CONNECTOR_NAME)
	                    .add("description", llmName.name() +"Connector for WCC").add("version", 2)
	                    .add("protocol", "oci_sigv1")
	                    .add("parameters", Json.createObjectBuilder().add("endpoint","inference.generativeai.us-chicago-1.oci.oraclecloud.com").add("auth_type", "resource_principal"))
	                    .add("credential", Json.createObjectBuilder())
	                    .add("actions", Json.createArrayBuilder().add(
	                            Json.createObjectBuilder().add("action_type", "predict")
	                                    .add("method", "POST")
	                                    .add("url", "https://${parameters.endpoint}/20231130/actions/chat")
	                                    .add("request_body",
	                                            "{\"compartmentId\":\"" + compartmentID
	                                                    + "\",\"servingMode\":{\"modelId\":\"cohere.command-a-03-2025\","
	                                                    + "\"servingType\":\"ON_DEMAND\"},\"chatRequest\":{\"message\":\"${parameters.prompt}\",\"maxTokens\":600,\"temperature\":1,"
	                                                    + "\"frequencyPenalty\":0,\"presencePenalty\":0,\"topP\":0.75,\"topK\":0,\"isStream\":false," + "\"chatHistory\":[],\"apiFormat\":\"COHERE\"}}")
	                                    .add("post_process_function",
	                                            "def text = params['chatResponse']['text'].replace('\n', '\\\\n');\n" + " return '{\"name\":\"response\",\"dataAsMap\":{\"inferenceResponse\":{\"generatedTexts\":[{\"text\":\"' + text + '\"}]}}}'"))
	                    );
	        } else if ("meta.llama-3-70b-instruct".equals(llmName.toString())) {
			// GENERIC apiFormat branch: the prompt goes into a single USER message with one TEXT
			// part, and the reply is read from choices[0].message.content[0].text.
			payLoad = Json.createObjectBuilder().add("name", llmName.name() + "-" + CONNECTOR_NAME)
					.add("description", llmName.name() +"Connector for WCC").add("version", 2)
					.add("protocol", "oci_sigv1")
					.add("parameters", Json.createObjectBuilder().add("endpoint","inference.generativeai.us-chicago-1.oci.oraclecloud.com").add("auth_type", "resource_principal"))
					.add("credential", Json.createObjectBuilder())
					.add("actions", Json.createArrayBuilder().add(
							Json.createObjectBuilder().add("action_type", "predict")
									.add("method", "POST")
									.add("url", "https://${parameters.endpoint}/20231130/actions/chat")
									.add("request_body",
											"{\"compartmentId\":\"" + compartmentID
													+ "\",\"servingMode\":{\"modelId\":\"meta.llama-3-70b-instruct\","
													+ "\"servingType\":\"ON_DEMAND\"},\"chatRequest\":{"
													+ "\"maxTokens\":600,\"temperature\":1,"
													+ "\"frequencyPenalty\":0,\"presencePenalty\":0,"
													+ "\"topP\":0.75,\"topK\":-1,\"isStream\":false,"
													+ "\"apiFormat\":\"GENERIC\",\"messages\":[{\"role\":\"USER\",\"content\":[{\"type\":\"TEXT\",\"text\":\"${parameters.prompt}\"}]}]}}")
									.add("post_process_function",
											"def text = params['chatResponse']['choices'][0]['message']['content'][0]['text'].replace('\n', '\\\\n');\n"
													+ " return '{\"name\":\"response\",\"dataAsMap\":{\"inferenceResponse\":{\"generatedTexts\":[{\"text\":\"' + text + '\"}]}}}'"))
			);
	    } else if ("meta.llama-3.1-70b-instruct".equals(llmName.toString())) {
			payLoad = Json.createObjectBuilder().add("name", llmName.name() + "-" + CONNECTOR_NAME)
					.add("description", llmName.name() +"Connector for WCC").add("version", 2)
					.add("protocol", "oci_sigv1")
					.add("parameters", Json.createObjectBuilder().add("endpoint","inference.generativeai.us-chicago-1.oci.oraclecloud.com").add("auth_type", "resource_principal"))
					.add("credential", Json.createObjectBuilder())
					.add("actions", Json.createArrayBuilder().add(
							Json.createObjectBuilder().add("action_type", "predict")
									.add("method", "POST")
									.add("url", "https://${parameters.endpoint}/20231130/actions/chat")
									.add("request_body",
											"{\"compartmentId\":\"" + compartmentID
													+ "\",\"servingMode\":{\"modelId\":\"meta.llama-3.1-70b-instruct\","
													+ "\"servingType\":\"ON_DEMAND\"},\"chatRequest\":{"
													+ "\"maxTokens\":600,\"temperature\":1,"
													+ "\"frequencyPenalty\":0,\"presencePenalty\":0,"
													+ "\"topP\":0.75,\"topK\":-1,\"isStream\":false,"
													+ "\"apiFormat\":\"GENERIC\",\"messages\":[{\"role\":\"USER\",\"content\":[{\"type\":\"TEXT\",\"text\":\"${parameters.prompt}\"}]}]}}")
									.add("post_process_function",
											"def text = params['chatResponse']['choices'][0]['message']['content'][0]['text'].replace('\n', '\\\\n');\n"
													+ " return '{\"name\":\"response\",\"dataAsMap\":{\"inferenceResponse\":{\"generatedTexts\":[{\"text\":\"' + text + '\"}]}}}'"))
			);
	    } else if ("meta.llama-3.3-70b-instruct".equals(llmName.toString())) {
			payLoad = Json.createObjectBuilder().add("name", llmName.name() + "-" + CONNECTOR_NAME)
					.add("description", llmName.name() +"Connector for WCC").add("version", 2)
					.add("protocol", "oci_sigv1")
					.add("parameters", Json.createObjectBuilder().add("endpoint","inference.generativeai.us-chicago-1.oci.oraclecloud.com").add("auth_type", "resource_principal"))
					.add("credential", Json.createObjectBuilder())
					.add("actions", Json.createArrayBuilder().add(
							Json.createObjectBuilder().add("action_type", "predict")
									.add("method", "POST")
									.add("url", "https://${parameters.endpoint}/20231130/actions/chat")
									.add("request_body",
											"{\"compartmentId\":\"" + compartmentID
													+ "\",\"servingMode\":{\"modelId\":\"meta.llama-3.3-70b-instruct\","
													+ "\"servingType\":\"ON_DEMAND\"},\"chatRequest\":{"
													+ "\"maxTokens\":600,\"temperature\":1,"
													+ "\"frequencyPenalty\":0,\"presencePenalty\":0,"
													+ "\"topP\":0.75,\"topK\":-1,\"isStream\":false,"
													+ "\"apiFormat\":\"GENERIC\",\"messages\":[{\"role\":\"USER\",\"content\":[{\"type\":\"TEXT\",\"text\":\"${parameters.prompt}\"}]}]}}")
									.add("post_process_function",
											"def text = params['chatResponse']['choices'][0]['message']['content'][0]['text'].replace('\n', '\\\\n');\n"
													+ " return '{\"name\":\"response\",\"dataAsMap\":{\"inferenceResponse\":{\"generatedTexts\":[{\"text\":\"' + text + '\"}]}}}'"))
			);
			Report.info("smartcontent", payLoad.toString(), null);
		}
			String payloadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/connectors/_create", payloadString);
			Report.trace("smartcontent", "Request to createLLMConnector: " + payloadString, null);	
			Report.trace("smartcontent", "Response from createLLMConnector: " +jsonObject.toString(), null);		
			// The presence of connector_id alone marks success; no status field is checked.
			if (jsonObject.containsKey("connector_id")) {
				Report.info("smartcontent", "Created the connector with name: " + CONNECTOR_NAME, null);
				connectorID = jsonObject.getString("connector_id");
			}else {
				Report.info("smartcontent","Error Creating the connector. Response from OpenSearch: " +jsonObject.toString(), null);
			}
		}catch(Exception e) {
			Report.info("smartcontent", "Error creating connector", e);
		}
		return connectorID;
	}

	/**
	 * delete the connector with the given ID
	 * @param connectorId
	 * @return
	 */
	private static boolean deleteConnector(String connectorId) {
		// Deletes a connector by ID and returns true only when the result is "deleted"; an error
		// response or an exception returns false, so tearDown keeps the LLMConnectorID row.
		try {
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("DELETE", "_plugins/_ml/connectors/"+connectorId);
			if ((jsonObject.containsKey("result"))&&((deleted.equals(jsonObject.getString("result"))))) {
				Report.info("smartcontent", "Deleted the connector with ID: " + connectorId, null);
				return true;
			}else {
				Report.error("smartcontent","Error deleting the connector. Response from OpenSearch: " +jsonObject.toString(), null);
			}
		}catch(Exception e) {
			Report.info("smartcontent", "Error creating connector", e);
		}
		return false;
	}



	
	/**
	 * delete the model group with the input id
	 * @param modelGroupId
	 * @return
	 */
	private static boolean deleteModelGroup(String modelGroupId) {
		// Deletes a model group by ID and returns true only when the result is "deleted"; any
		// other outcome leaves the ModelGroupID row in place.
		try {
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("DELETE", "_plugins/_ml/model_groups/"+modelGroupId);
			if ((jsonObject.containsKey("result"))&&((deleted.equals(jsonObject.getString("result"))))) {
				Report.info("smartcontent", "Deleted the model group with ID: " +modelGroupId, null);
				return true;
			}else {
				Report.error("smartcontent","Error Creating the model group. Response from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return false;
	}

	/**
	 * register the model group for conversational search
	 * @return
	 */
	private static String registerModelGroup() {
		// Registers a group named MODEL_GROUP_NAME and returns its model_group_id when the status
		// is CREATED, else null; createModelGroup calls it only after getModelGroupID found no
		// existing group.
		String modelGroupId = null;
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder()
					.add("name", MODEL_GROUP_NAME)
					.add("description", "Model group for conversational queries");
			String payloadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/model_groups/_register", payloadString);
			Report.trace("smartcontent", "Request to registerModelGroup: " + payloadString, null);
			Report.trace("smartcontent", "Response from registerModelGroup: " + jsonObject.toString(), null);
			if ((jsonObject.containsKey("status"))&&((CREATED.equals(jsonObject.getString("status"))))) {
				Report.info("smartcontent", "Created the model group with name: " + MODEL_GROUP_NAME, null);
				modelGroupId = jsonObject.getString("model_group_id");
			}else {
				Report.info("smartcontent", "Error Creating the model group. Response from OpenSearch: " +jsonObject.toString(), null);
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return modelGroupId;
	}


	/**
	 * validate if the pipeline with given name is already registered
	 * @param pipelineType
	 * @param pipelineName
	 * @return
	 */
	private static boolean validatePipelineCreation(String pipelineType, String pipelineName) {
		// Lists all pipelines of the given type with GET on the prefix plus /pipeline/ and checks
		// whether the name is one of the top-level keys of the response. Any exception returns
		// false, so callers then try to create the pipeline.
		try {
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("GET", pipelineType+"/pipeline/");
			if (jsonObject.containsKey(pipelineName)) {
				Report.info("smartcontent", "Pipeline with name " + pipelineName + " already created", null);
				return true;
			}else {
				Report.info("smartcontent", "pipeline with name " +pipelineName+ " not created", null);
				return false;
			}
		} catch (Exception e) {
			Report.info("smartcontent","Error reading RAG pipeline", e);
		}
		return false;
	}



	/**
	 * Check if the model group is already created
	 * @return
	 */
	private static String getModelGroupID() {
		// Searches model groups with an exact term match on name.keyword and returns the _id of
		// the first hit, or null when there are no hits or the search throws.
		String modelGroupId =  null;
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder().add("query", Json.createObjectBuilder().add("term", Json.createObjectBuilder().add("name.keyword", MODEL_GROUP_NAME)));
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/model_groups/_search", payLoad.build().toString());
			JsonArray hits = jsonObject.getJsonObject("hits").getJsonArray("hits");
			if (hits.size() > 0) {
				JsonObject hit = hits.getJsonObject(0);
				modelGroupId = hit.getString("_id");
				Report.info("smartcontent", "Model Group Already created", null);
			}
		}catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return modelGroupId;

	}


	/**
	 * read the id of the LLM connector already registered in OpenSearch
	 * @param llmName
	 * @return
	 */
	private static String getLLMConnectorID(LLM llmName) {
		// Finds the connector by the same name createLLMConnector gives it, the constant name plus
		// "-" plus CONNECTOR_NAME, and returns the first hit's _id or null.
		String connectorId = null;
		try {
			JsonObjectBuilder payload = Json.createObjectBuilder().add("query", Json.createObjectBuilder().add("term", Json.createObjectBuilder().add("name.keyword", llmName.name() + "-" + CONNECTOR_NAME)));
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/connectors/_search", payload.build().toString());
			JsonArray hits = jsonObject.getJsonObject("hits").getJsonArray("hits");
			if (hits.size() > 0) {
				JsonObject hit = hits.getJsonObject(0);
				connectorId = hit.getString("_id");
				Report.info("smartcontent", "Connector Already created", null);
			}
		}catch (Exception e) {
			Report.info("smartcontent","Error reading modelGroupID",e);
		}
		return connectorId;
	}

	/**
	 * Read the LLM model details
	 * @param modelName
	 * @return
	 */
	private static String getDeployedModel(String modelName) {
		// Searches models by exact name and returns the first hit's _id, or null when none
		// matches. As a side step it deploys the found model: a REMOTE model only when its
		// model_state is not DEPLOYED, a TEXT_EMBEDDING model every time. An algorithm or
		// model_state key missing from _source throws and ends in the catch, but modelID may
		// already be set and is still returned.
		String modelID = null;
		String algorithm= null;
		try {
			JsonObjectBuilder payload = Json.createObjectBuilder().add("query", Json.createObjectBuilder().add("term", Json.createObjectBuilder().add("name.keyword", modelName)));
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/models/_search", payload.build().toString());
			JsonArray hits = jsonObject.getJsonObject("hits").getJsonArray("hits");
			// The null test comes after getJsonArray has already been used, so a response without
			// hits throws before reaching it and is handled by the catch.
			if ((null != hits)&&(hits.size() > 0)) {
				JsonObject hit = hits.getJsonObject(0);
				Report.info("smartcontent",hit.toString(),null);
				modelID = hit.getString("_id");
				algorithm = hit.getJsonObject("_source").getString("algorithm");
				if ("REMOTE".equals(algorithm)) {
					String modelStatus = hit.getJsonObject("_source").getString("model_state");
					if (!("DEPLOYED".equals(modelStatus))) {
						deployLLMModel(modelID);
					}
				}else if ("TEXT_EMBEDDING".equals(algorithm)) {
					deployLLMModel(modelID);
				}
				Report.info("smartcontent","Model already registered with the following state: " + modelID, null);
			}else {
				Report.info("smartcontent","Model is not Registered: " + modelID, null);
			}
		}catch (Exception e) {
			Report.info("smartcontent","Error reading deployed models",e);
		}
		return modelID;
	}



	/**
	 * Deploy LLM model
	 * @param modelID
	 * @return
	 */
	private static boolean deployLLMModel(String modelID) {
		// Posts an empty body to the model's _deploy endpoint and treats a COMPLETED or CREATED
		// status as success. Only on success does it wait 5 seconds before returning true; an
		// unexpected response or an exception returns false immediately.
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder();
			String payloadString = payLoad.build().toString();
			JsonObject jsonObject = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/models/"+modelID+"/_deploy",payloadString);
			Report.trace("smartcontent", "Request to registerModelToModelGroup: " + payloadString, null);
			Report.trace("smartcontent", "Response from registerModelToModelGroup: "+ jsonObject.toString(), null);
			if ((jsonObject.containsKey("status"))&&(COMPLETED.equals(jsonObject.getString("status"))||(CREATED.equals(jsonObject.getString("status"))))) {
				Report.info("smartcontent","Model with id: " + modelID + " deployed successfully",null);
			}else {
				Report.info("smartcontent","Error deploying the model with id " +modelID+". Response from OpenSearch: " +jsonObject.toString(), null);
				return false;
			}
		} catch (Exception e) {
			Report.error("smartcontent","Error reading modelGroupID",e);
			return false;
		}
		try {
			Thread.sleep(TimeUnit.SECONDS.toMillis(5));
		} catch (InterruptedException e) {
			//Ignoring nothing to do suspend the flow
		}
		return true;
	}	


	/**
	 * undeploy LLM model
	 * @param modelID
	 */
	private static void unDeployModel(String modelID) {
		// Posts an empty body to the model's _undeploy endpoint; the response is not read and an
		// exception is only logged, so callers always go on to the delete.
		try {
			JsonObjectBuilder payLoad = Json.createObjectBuilder();
			OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/models/"+modelID+"/_undeploy", payLoad.build().toString());
		} catch (Exception e) {
			Report.info("smartcontent","Error unDeploying a model",e);
		}
	}

	/**
	 * check if the given index exists in OpenSearch
	 * @param index
	 * @throws ServiceException 
	 */
	public static boolean checkIfIndexExists(String index) throws ServiceException {
		// Sends HEAD for the index and treats every status except 404 as existing. A
		// ServiceException from the request is logged and reported as not existing, although the
		// signature still declares it.
		boolean exists = false;
		try{
			Report.info("smartcontent","checking if Index " + index + " exists",null);
			int response = OpenSearchConnectionClient.performRequestGetStatus("HEAD", "/" + index);
			if (response != 404) {
				exists = true;
			}

		}
		catch (ServiceException e){
			Report.error("smartcontent","error checking if index exists",e );
		}
		return exists;
	}

	/**
	 * api to update mapping for the content
	 * @param index
	 */
	public static void updateIndexMapping(String index){
		// Puts a mapping that adds data_truncated to the index as a stored text field that is not
		// searchable, with a stem subfield using stem_analyzer and a main analyzer of
		// word_delimiter_analyzer. Only ServiceException is caught, so a JSON parsing exception
		// reaches the caller, where updateMappings logs it per index.
		try {
			JsonReader jsonReader = Json.createReader(new StringReader("{\n" +
					"  \"type\": \"knn_vector\",\n" +
					"  \"dimension\": 384,\n" +
					"  \"method\": {\n" +
					"    \"name\": \"hnsw\",\n" +
					"    \"engine\": \"lucene\",\n" +
					"    \"space_type\": \"l2\",\n" +
					"    \"parameters\": {\n" +
					"      \"m\": 512,\n" +
					"      \"ef_construction\": 245\n" +
					"    }\n" +
					"  }\n" +
					"}"));
			jsonReader.close();

			jsonReader = Json.createReader(new StringReader("{\n" +
					"  \"type\": \"text\",\n" +
					"  \"store\": true,\n" +
					"  \"index\": false,\n" +
					"  \"fields\": {\n" +
					"    \"stem\": {\n" +
					"      \"type\": \"text\",\n" +
					"      \"store\": true,\n" +
					"      \"analyzer\": \"stem_analyzer\",\n" +
					"      \"index\": false\n" +
					"    }\n" +
					"  },\n" +
					"  \"analyzer\": \"word_delimiter_analyzer\"\n" +
					"}"));
			JsonObject dataChunked = jsonReader.readObject();
			jsonReader.close();

			// The mapping update touches only the data_truncated property and leaves other fields
			// of the index as they are.
			JsonObjectBuilder payload = Json.createObjectBuilder().add("properties", Json.createObjectBuilder().add("data_truncated", dataChunked));
			OpenSearchConnectionClient.performRequest("PUT", "/" + index + "/_mapping", payload.build().toString());
		} catch (ServiceException e) {
			Report.error("smartcontent", "error updating index " + index, e);

		}
	}

	/**
	 * Returns a fixed release info string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=" + "dev" + ",releaseRevision=" + "$Rev: 175421 $";
	}

	/**
	 * Model strings kept outside the LLM enum; none of them equals the toString of an LLM
	 * constant, so LLM.fromString throws for each of them.
	 */
	public static List<String> DEPRECATED_LLM_MODELS = new ArrayList<String>() {
		{
			add("meta.llama-3-70b-instruct");
			add("cohere.command-r-plus");
			add("meta.llama-3.1-70b-instruct");
			add("cohere.command-r-plus-08-2024");
		}
	};

    /**
     * Each constant carries a model string: toString and fromString use that string, while the
     * inherited name() gives the constant name, which the connector names use. Code that mixes the
     * two forms will not find what the other form created.
     */
    public enum LLM{
        LLAMA3_3_70B("meta.llama-3.3-70b-instruct"), COHERE_COMMAND_A_03_2025("cohere.command-a-03-2025");
        
        /**
         * Private, yet the outer class reads it directly as LLM.X.name, which is how
         * LLM_CONTEXT_SIZE gets model strings as keys.
         */
        private final String name;

        private LLM(String modelName) {
            name = modelName;
        }

        /**
         * Matches the model string exactly and with case, not the constant name, so "LLAMA3_3_70B"
         * throws while the model string of that constant returns it; null also throws because
         * equals(null) is false.
         */
        public static LLM fromString(String name) {
            for(LLM llm : LLM.values()) {
                if(llm.equalsName(name)) {
                    return llm;
                }
            }
            throw new IllegalArgumentException("No enum constant with name " + name);
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
