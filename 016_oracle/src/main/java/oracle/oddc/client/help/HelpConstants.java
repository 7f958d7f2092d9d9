/*
 * Holds the help identifiers the client uses when opening help. Most name a topic page plus an
 * anchor, and the last two are complete lookup addresses. As interface fields they are implicitly
 * public, static and final, so they are compile-time constants for any class that reads them.
 */
package oracle.oddc.client.help;

public interface HelpConstants {

  // String constants representing help topic IDs
  static final String HELPID_MAIN_CLIENT = "a_what_is_client.htm-BEIFHDJH";
  static final String HELPID_BATCH_SEARCH = "f_see_access_batches.htm-CJAGAJCA";

  static final String HELPID_CREATE_DOCS_IMPORT = "b_how_import_docs.htm-BABGDCHJ";
  /**
   * Aliases the import topic, so the file-selection step and document import open the same help
   * page.
   */
  static final String HELPID_SELECT_IMPORT_FILES = HELPID_CREATE_DOCS_IMPORT;

  static final String HELPID_CREATE_DOCS_SCAN = "b_how_doc_creation.htm-BABCDEAF";
  static final String HELPID_APPEND_PAGES = "d_how_append_pages.htm-CHDGCAEI";
  static final String HELPID_INSERT_PAGES = "ODDCU293";
  static final String HELPID_PREFERENCES = "a_how_set_prefs.htm-BEIFJGHC";

  static final String HELPID_DBLOOKUP_RESULTS = "c_how_db_lookup.htm-BCGEDDBI";
  static final String HELPID_DELETE_DOCS = "d_how_delete_doc.htm-CHDIDEFD";

  static final String HELPID_BATCH_ERRORS = "e_handle_batch_errors.htm-BABCHGEE";
  static final String HELPID_IMPORT_SETTINGS = "b_before_importing.htm-CHDGHHIE";
  static final String HELPID_SCANNER_SETTING = "b_how_set_scanner.htm-BABJFAFA";
  static final String HELPID_DUPLICATE_DOCS = "d_duplicate_doc.htm-BCGIGCFC";

  // String constants representing help topic URLs
  static final String HOWDOI_CLIENT = 
                       "http://www.oracle.com/pls/topic/lookup?ctx=en/middleware/webcenter/" +
                       "content/12.2.1.4&id=GUID-62CA46EE-3FEB-492B-80FE-0350DC0FD31E";

  /**
   * Both addresses are joined by compile-time string concatenation and differ only in the final id
   * parameter.
   */
  static final String HELPID_CLIENT = 
                       "http://www.oracle.com/pls/topic/lookup?ctx=en/middleware/webcenter/" +
                       "content/12.2.1.4&id=ODDCG110";
}
