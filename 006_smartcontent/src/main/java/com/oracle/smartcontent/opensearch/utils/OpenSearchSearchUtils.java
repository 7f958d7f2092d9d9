/*
 * Static helpers that prepare user query text for OpenSearch and rewrite query strings before they
 * are sent. Reserved characters are escaped, and wildcard and parenthesis characters are swapped
 * for placeholder words and back. getAnalyzedTokens runs text through the index's _analyze
 * endpoint. parseSpanQuery uses those tokens to replace each marked field/value region of a
 * span_near query with span_term or span_multi clauses. Other helpers look up field definitions in
 * the current search collection and read drill-down field settings, and the character maps are
 * static and built on first use.
 */
package com.oracle.smartcontent.opensearch.utils;

import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;

import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.server.SearchLoader;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SharedObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

public class OpenSearchSearchUtils { 

    public static String os_scoreField = "SCORE"; //$NON-NLS-1$

    /**
     * Field names that replaceNormalizeSecurityFields rewrites to their .normalize form.
     */
    public static List<String> os_securityFields = new ArrayList<String>(
                    Arrays.asList("xClbraUserList", "xClbraAliasList", "xClbraRoleList", "dDocAccount", "dSecurityGroup")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * Null until initOpenSearchReserveCharEscapeMap fills it; escapeOpenSearchReservedChars reads
     * it.
     */
    public static String[][] os_reserveCharMap = null;

    /**
     * Placeholder pairs for parentheses and for wildcards, created on the first call of
     * replaceMiscChars and of replaceWildChars respectively.
     */
    public static String[][] os_fieldCharReplaceMap = null;
    public static String[][] os_wildCharReplaceMap = null;

    public static String os_or = "OS_OR";

    public static String os_and = "OS_AND";

    public static String os_not = "OS_NOT";
    
    /**
     * Initialize OpenSearch reserved chars escape map,
     * followed by the escapes for the JSON control characters 0-31.
     *
     */
    public static synchronized void initOpenSearchReserveCharEscapeMap() {
        // Built once; later calls keep the existing map.
        if (os_reserveCharMap == null) {
            String[][] jsonCtrlCharsEscapeMap = new String[32][2]; 
            // Each replacement puts two backslashes before the character, so the runtime text for
            // { is backslash, backslash, {, which inside a JSON string literal reads back as a
            // single backslash escape.
            String[][] reserveCharMap = {
                {" ", "\\\\ "}, {"+", "\\\\+"}, {"-", "\\\\-"}, {"!", "\\\\!"}, {"~", "\\\\~"},
                {"^", "\\\\^"}, {"[", "\\\\["}, {"]", "\\\\]"}, {"{", "\\\\{"}, {"}", "\\\\}"},
                {"\"", "\\\\\\\""}, {"(", "\\\\("}, {")", "\\\\)"}, {":", "\\\\:"}, {"/", "\\\\/"},
                {"\\", "\\\\\\\\"},
                {"\n", "\\\\\n"},
                {"\t", "\\\\\t"},
                {"\b", "\\\\\b"},
                {"\r", "\\\\\r"},
                {"\f", "\\\\\f"}
            };
            
            for(int i=0; i<32; i++){
	            char c = (char)i;
	            final String temp = "000" + Integer.toHexString(c);
	            String escapeStr = "\\u" + temp.substring(temp.length() - 4);
	            jsonCtrlCharsEscapeMap[i][0]="" + c;
	            jsonCtrlCharsEscapeMap[i][1]=escapeStr;
            }
	
            // The reserve entries come first, then all 32 control characters, 53 pairs in total;
            // newline, tab, backspace, carriage return and form feed appear in both parts.
            String[][] fullMap = new String[reserveCharMap.length + jsonCtrlCharsEscapeMap.length][];
            System.arraycopy(reserveCharMap, 0, fullMap, 0, reserveCharMap.length);
            System.arraycopy(jsonCtrlCharsEscapeMap, 0, fullMap, reserveCharMap.length, jsonCtrlCharsEscapeMap.length);
            os_reserveCharMap = fullMap;
            
        }
    }
    
    /**
     * replace special chars '(' and ')' before the query text is analyzed.
     *  
     * @param str
     * @param beforeQueryParse
     * @return
     */
    public static String replaceMiscChars(String str, boolean beforeQueryParse) {
    	if (os_fieldCharReplaceMap == null) {
    		os_fieldCharReplaceMap = new String[][]{
        		{"(", "idcesOpenParanthesesChar"},
        		{")", "idcesCloseParanthesesChar"}};
    	}
    	
    	for (String[] replacefieldChar : os_fieldCharReplaceMap) {
    		if (beforeQueryParse) {
    			String ch = replacefieldChar[0];
    			Integer index = str.indexOf(ch);
    			List<Integer> replaceIndices = new ArrayList<Integer>();
    			while (index >= 0) {
    				if ((index == 0) || (index == 1) || (index > 1 && str.charAt(index-1) != '\\' && str.charAt(index-2) != '\\')) {
    					replaceIndices.add(index);
    				}
    				index = str.indexOf(ch, index + 1);
    			}
    			for (int x = replaceIndices.size() - 1; x >= 0; x--) {
    				str = str.substring(0, replaceIndices.get(x)) + replacefieldChar[1] + str.substring(replaceIndices.get(x) + ch.length());
    			}
    		} else {
    			// Restoring uses replaceAll, which takes the placeholder as a regular expression;
    			// the placeholders are plain letters, so the match is literal and every occurrence
    			// turns back into its parenthesis.
    			str = str.replaceAll(replacefieldChar[1], replacefieldChar[0]);
    		}
    	}
    	return str;
    }
    
    /**
     * Replace wild chars ? and * with some value that will be later used to replace back with the actual chars.
     * Replace all occurrence of ? to   idcOSWildCharForOneChar  
     * Replace all occurrence of * to   idcOSWildCharForManyChars
     * this function will be called in two scenarios, 
     * 1. Just before calling search engine to parse and analyze query, replace ? and * with some value that will be later used to replace back with the actual chars. 
     * 2. Replace the value idcOSWildCharForOneChar with ? and idcOSWildCharForManyChars with * 
     * @param str
     * @param beforeQueryParse
     * @return
     */
    public static String replaceWildChars(String str, boolean beforeQueryParse) {
        if (os_wildCharReplaceMap == null) {
            os_wildCharReplaceMap = new String[][] {
                {"?", "idcOSWildCharForOneChar"},
                {"*", "idcOSWildCharForManyChars"}
            };
        }
        // Example before parsing: te?t* becomes
        // teidcOSWildCharForOneChartidcOSWildCharForManyChars. When restoring, a placeholder still
        // in mixed case is left unchanged.
        for (String[] replaceWildChar :  os_wildCharReplaceMap) {
            if (beforeQueryParse) {
                str = str.replace(replaceWildChar[0], replaceWildChar[1]);
            }
            else {
                // the placeholder is matched in lower case
                str = str.replace(replaceWildChar[1].toLowerCase(), replaceWildChar[0]);
            }
        }
        return str;
    }
    
    /**
     * Retrieves and returns the tokens derived after query analysis.
     * @param binder
     * @param text
     * @return
     * @throws ServiceException
     * @throws DataException
     */
    public static List getAnalyzedTokens(DataBinder binder, String text) throws ServiceException, DataException {
    	List<String> tokens = new ArrayList<String>();
    	try {
    		
    		Report.trace("smartcontent", "Analyzing text::"+ text, null);

    		// The request goes to the public variant of the active index, so ActiveIndex docs
    		// gives /docs_public/_analyze.
    		String activeIndex = binder.get("ActiveIndex");
    		String publicIndex = activeIndex+"_public";
    		JsonObject textAnalyze = Json.createObjectBuilder()
    				.add("analyzer", "word_delimiter_analyzer")
    				.add("text", text == null ? "" : text)
    				.build();
    		JsonObject response = OpenSearchConnectionClient.performRequest("POST", "/" + publicIndex + "/_analyze", textAnalyze.toString());

    		// Each token in the _analyze response has its placeholders turned back into ? and *,
    		// so a value protected by replaceWildChars(val, true) comes back with its wildcards.
    		JsonArray tokensArray = response.getJsonArray("tokens");
    		for (int i = 0; i < tokensArray.size() ; i++) {
    			JsonObject tokenObject = tokensArray.getJsonObject(i);
    			String token = tokenObject.getString("token");
    			token = replaceWildChars(token, false);
    			tokens.add(token);
    		}

    	}catch(ServiceException e) {
    		// Only a ServiceException from the request is rewrapped, carrying the original message
    		// and the text; a DataException passes through unchanged.
    		throw new ServiceException(LocaleUtils.encodeMessage("csOpenSearchCanNotRetrieveTokens", e.getLocalizedMessage(), text));
    	}
    	
    	return tokens;
    }

    public static List<String> getDrillDownFieldsList() {
        List<String> drillDownFieldList = new ArrayList<String>();
        // SearchDesignDrillDownFields takes precedence and DrillDownFields is read only when it is
        // unset or empty; when both are, an empty list is returned.
        String searchDrillDownFields = SharedObjects.getEnvironmentValue("SearchDesignDrillDownFields");
        if ((searchDrillDownFields == null) || (searchDrillDownFields.isEmpty())) {
            searchDrillDownFields = SharedObjects.getEnvironmentValue("DrillDownFields");
        }
        if ((searchDrillDownFields != null) && (!searchDrillDownFields.isEmpty())) {
            drillDownFieldList = StringUtils.makeListFromSequence(searchDrillDownFields, ',', '^', 32);
        }
        return drillDownFieldList;
    }

    public static int getFieldType(String fieldName)
        throws ServiceException {
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        // Field definitions come from the current searchable fields of the configured indexer
        // engine.
        IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
        Hashtable fieldInfos = collectionDef.m_fieldInfos;
        FieldInfo fi = (FieldInfo)fieldInfos.get(fieldName);
        if (fi == null) {
            // Unlike isSearchableField, which returns false, an unknown field is an error here.
            throw new ServiceException(LocaleUtils.encodeMessage("csOpenSearchFieldNotExists", null, fieldName));
        }
        return fi.m_type;
    }

    public static boolean isSearchableField(String fieldName)
        throws ServiceException {
        boolean searchable = true;
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
        Hashtable fieldInfos = collectionDef.m_fieldInfos;
        // A subfield suffix is stripped so the lookup uses the base field, so dDocTitle.keyword
        // checks dDocTitle; at most one suffix is removed.
        if (fieldName.endsWith(".normalize"))
            fieldName = fieldName.substring(0, fieldName.indexOf(".normalize"));
        else if (fieldName.endsWith(".keyword"))
            fieldName = fieldName.substring(0, fieldName.indexOf(".keyword"));
        else if (fieldName.endsWith(".stem")) {
            fieldName = fieldName.substring(0, fieldName.indexOf(".stem"));
        }
        FieldInfo fi = (FieldInfo)fieldInfos.get(fieldName);
        if (fi == null) {
            searchable = false;
        }
        return searchable;
    }

    public static String escapeSpecialChars(String query) {
        // Only three patterns are escaped, each gaining two backslashes: (R* becomes \\(R*, *:
        // becomes *\\: and / becomes \\/. No inserted text contains a slash, so the last replace
        // leaves the earlier ones alone.
        query = query.replace("(R*", "\\\\(R*").replace("*:", "*\\\\:").replace("/", "\\\\/");
        return query;
    }

    public static String replaceNormalizeSecurityFields(String query) {
        for (String securityField : os_securityFields) {
            // Plain substring replacement: every occurrence gains the suffix, so
            // dSecurityGroup:Public becomes dSecurityGroup.normalize:Public.
            query = query.replace(securityField, securityField  +".normalize");
        }
        return query;
    }

    public static boolean containsWildChars(String str) {
        boolean containsWildChars = false;
        if ((str.indexOf('*') >= 0) ||
                (str.indexOf('?') >= 0)) {
            containsWildChars = true;
        }
        return containsWildChars;
    }
    
    public static String escapeWildChars(String query) {
        // Example: a*b? becomes a\\*b\\?, with two backslashes before each wildcard.
        query = query.replace("*", "\\\\*").replace("?", "\\\\?");        
        return query;
    }


    public static boolean isStemQuery(String query) {
        boolean isStemQuery = false;
        if (query.startsWith("$")) {
            isStemQuery = true;
        }
        return isStemQuery;
    }
    
    public static String escapeOpenSearchReservedChars(String str) {
        // Ensures the escape map exists, so callers need no separate init call.
        initOpenSearchReserveCharEscapeMap();
        IdcStringBuilder builder = StringUtils.escapeCharArray(str.toCharArray(), os_reserveCharMap);
        return builder.toString();
    }


    /**
     * Expects query text containing "span_near" and regions of the form OS_CLAUSES_START field
     * F_V_SEPARATOR value OS_CLAUSES_END. Each region is replaced by span clauses, one per
     * analyzed token of the value, and text without such regions is returned unchanged.
     */
    public static String parseSpanQuery(DataBinder binder, String query) throws DataException, ServiceException {
        LinkedList<String> querySegments = new LinkedList<String>();
        String[] segmentsArray1;
        String [] segmentsArray2; int lastIndex = 0;
         // querySegments holds the output as ordered pieces, and its last element is the still
         // unprocessed remainder, which each pass removes and splits again. The loop ends when the
         // remainder no longer contains "span_near", OS_CLAUSES_START and OS_CLAUSES_END.
         while (query.contains("\"span_near\"") &&  query.contains("OS_CLAUSES_START") && query.contains("OS_CLAUSES_END")) {
             if (!querySegments.isEmpty()) { querySegments.removeLast(); }

             // The limit of 2 splits at the first region only: the text before it is kept, and the
             // text after OS_CLAUSES_END becomes the new remainder.
             segmentsArray1 = query.split("OS_CLAUSES_START",2);
             querySegments.add(segmentsArray1[0]);

             segmentsArray2 = segmentsArray1[1].split("OS_CLAUSES_END",2);
             querySegments.add(segmentsArray2[1]);

             String queryToParse = segmentsArray2[0];
             String[] queryTerms = queryToParse.split("F_V_SEPARATOR");
             String field = queryTerms[0].trim();
             String val = queryTerms[1];

             // The value after F_V_SEPARATOR is used untrimmed; its wildcards are swapped for
             // placeholders before analysis and restored by getAnalyzedTokens.
             val = replaceWildChars(val, true);
             List<String> words = getAnalyzedTokens(binder, val);

             // Tokens are walked from last to first, and each is inserted at lastIndex + 1, right
             // after the region's prefix, so they end up in their original order. Example: prefix
             // P, region title F_V_SEPARATOR foo bar and remainder S give P, span_term title foo
             // plus comma and newline, span_term title bar plus newline, then S.
             for (int counter = words.size() - 1; counter >= 0; counter--) {
                String word = words.get(counter).trim();
	            String spanQuery = "";
	            if (!word.isEmpty()) {
	            	word = word.toLowerCase();
	    			// A lower-cased token that still holds * or ? becomes a span_multi wrapping a
	    			// wildcard query; any other token becomes a span_term.
	    			if (containsWildChars(word)) {
	    				spanQuery = "{ \"span_multi\" : { \"match\": { \"wildcard\": { \""+field+"\" : \""+word+"\" } } } }";
	    			} else {
	    				spanQuery = "{ \"span_term\" : { \""+field+"\" : \""+word+"\" } }";
	    			}

	    			// The last token ends with a newline only, and earlier ones end with a comma
	    			// and newline to separate the clauses.
	    			if (counter == (words.size() - 1)) {
	    				spanQuery += "\n";
	    			} else {
	                	spanQuery += ",\n";
	                }
	    			querySegments.add(lastIndex+1,spanQuery);
    			}
             }
             // lastIndex now points at the remainder, so the next pass puts its prefix there and
             // inserts its clauses after it.
             lastIndex = querySegments.size() - 1;
             query = querySegments.getLast();
         }
        StringBuilder appendable = new StringBuilder();

        if(querySegments.size() > 0) {
        	ListIterator<String> itr = querySegments.listIterator();

           while (itr.hasNext())
              appendable.append(itr.next());
        }

        // When no region was processed, the input comes back unchanged.
        if (appendable.length() > 0)
           return appendable.toString();
        else
           return query;
    }
    
    public static boolean enclosedWithinQuotes(String str) {
    	boolean withinQuotes = false;
        // A one-character string holding only a quote also counts as enclosed.
        if ((str.startsWith("\"")) && (str.endsWith("\""))) {
        	withinQuotes = true;
        }
        return withinQuotes;
    }

	public static Object idcVersionInfo(Object ignore) {
		return "releaseInfo="+"dev"+
	  ","+"releaseRevision="+"$Rev: 172926 $";
	}
}
