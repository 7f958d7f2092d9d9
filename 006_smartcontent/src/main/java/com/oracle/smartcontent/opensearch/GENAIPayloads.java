/*
 * Holds three fixed JSON texts used for OpenSearch setup: a TorchScript text-embedding model
 * description with 384-dimension output, a knn_vector field mapping of the same 384 dimension
 * using HNSW on the Lucene engine with L2 distance, and a mapping for a stored but unindexed text
 * field with a stemmed subfield. The 384 in the model description and in the vector mapping must
 * stay equal, or the vectors the model produces will not fit the field.
 */
package com.oracle.smartcontent.opensearch;

public class GENAIPayloads{
/**
 * The all_config value is itself JSON carried as a string, so its quotes are escaped twice: once
 * for the Java literal and once for the outer JSON document.
 */
public static final String configString = "{\n"
                + "\t\"name\": \"sentence-transformers/all-MiniLM-L12-v2\",\n"
                + "\t\"version\": \"1.0.1\",\n"
                + "\t\"description\": \"This is a sentence-transformers model: It maps sentences & paragraphs to a 384 dimensional dense vector space and can be used for tasks like clustering or semantic search.\",\n"
                + "\t\"model_task_type\": \"TEXT_EMBEDDING\",\n"
                + "\t\"model_format\": \"TORCH_SCRIPT\",\n"
                + "\t\"model_content_size_in_bytes\": 134568911,\n"
                + "\t\"model_content_hash_value\": \"f8012a4e6b5da1f556221a12160d080157039f077ab85a5f6b467a47247aad49\",\n"
                + "\t\"model_config\": {\n"
                + "\t\t\"model_type\": \"bert\",\n"
                + "\t\t\"embedding_dimension\": 384,\n"
                + "\t\t\"framework_type\": \"sentence_transformers\",\n"
                + "\t\t\"all_config\": \"{\\\"_name_or_path\\\":\\\"microsoft/MiniLM-L12-H384-uncased\\\",\\\"attention_probs_dropout_prob\\\":0.1,\\\"gradient_checkpointing\\\":false,\\\"hidden_act\\\":\\\"gelu\\\",\\\"hidden_dropout_prob\\\":0.1,\\\"hidden_size\\\":384,\\\"initializer_range\\\":0.02,\\\"intermediate_size\\\":1536,\\\"layer_norm_eps\\\":1e-12,\\\"max_position_embeddings\\\":512,\\\"model_type\\\":\\\"bert\\\",\\\"num_attention_heads\\\":12,\\\"num_hidden_layers\\\":12,\\\"pad_token_id\\\":0,\\\"position_embedding_type\\\":\\\"absolute\\\",\\\"transformers_version\\\":\\\"4.8.2\\\",\\\"type_vocab_size\\\":2,\\\"use_cache\\\":true,\\\"vocab_size\\\":30522}\"\n"
                + "\t},\n"
                + "\t\"created_time\": 1676328237079\n"
                + "}";

/**
 * dimension must equal embedding_dimension in configString (both 384); m and ef_construction tune
 * how the HNSW graph is built on the Lucene engine.
 */
public static final String embeddingMappingString_384 = "{\n" +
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
                "}";
/**
 * Both the field and its stem subfield set index to false, so their text is stored and returned
 * but not searched through this mapping; stem_analyzer and word_delimiter_analyzer must exist in
 * the index settings.
 */
public static final String dataChunkedString = "{\n"
                + "  \"type\": \"text\",\n"
                + "  \"store\": true,\n"
                + "  \"index\": false,\n"
                + "  \"fields\": {\n"
                + "    \"stem\": {\n"
                + "      \"type\": \"text\",\n"
                + "      \"store\": true,\n"
                + "      \"analyzer\": \"stem_analyzer\",\n"
                + "      \"index\": false\n"
                + "    }\n"
                + "  },\n"
                + "  \"analyzer\": \"word_delimiter_analyzer\"\n"
                + "}";

/**
 * Ignores its argument and returns a constant string.
 */
public static Object idcVersionInfo(Object arg)
{
    return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
}

}
