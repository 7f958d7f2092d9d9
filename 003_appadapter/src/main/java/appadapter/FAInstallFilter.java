/*
 * Sets up everything the MA for FA feature needs through doInstall, which overrides the hook of
 * AfInstallFilterBase. The steps run in a fixed order: the application field, the FADocClass
 * table, its view, the FAAttachment document type, the metadata fields, then two rules and two
 * profiles. Most items are created by base-class helpers that take only a name. The table is built
 * here with explicit columns, and metadata fields are handed to FAMetadataUtil along with the
 * inherited m_ws workspace.
 */
package appadapter;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.server.IdcExtendedLoader;

/**Installs the MA for FA feature.
 */
public class FAInstallFilter extends AfInstallFilterBase
{
private static final String COMP_NAME = "AppAdapterFA";

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=7.3.5.186,relengDate=2019-09-10 08:57:23Z,releaseRevision=$Rev: 174287 $";
	}

	/**Method will create various elements that the MA for FA feature requires.
	 * This includes the following
	 *  * Application Fields
	 *  * Tables
	 *  * Views
	 *  * Document type
	 *  * Metadata fields
	 *  * Rules
	 *  * Profiles
	 */
	@Override
	protected void doInstall(DataBinder binder, ExecutionContext ctx) throws DataException, ServiceException
	{
		// Create other elements
		createAppFields();
		createTables();
		createViews();
		createDocType();
		createMetadataFields();
		// Create profiles and rules
		createRules();
		createProfiles();
	}

	/**
	 * Creates both named rules through the base class's createRule(String), FAScanRule
	 * first.
	 */
	private void createRules() throws DataException, ServiceException {
		createRule("FAScanRule");
		createRule("FAFieldsRule");
	}

	private void createAppFields() throws DataException, ServiceException
	{
		super.createAppField("FAAppScanProfiles");
	}

	private void createTables() throws DataException, ServiceException
	{
		// This empty array is replaced before use; only the reassigned key list reaches
		// createTable.
		String[] primKeys = new String[0];
		IdcExtendedLoader loader = getLoader();
		String tableName = "FADocClass";
		// A single createFieldInfo call builds both columns with the same size argument, 100.
		FieldInfo[] columns = loader.createFieldInfo(
				new String[] {"documentClassification", "scanType"}, 100);
		// documentClassification alone is the primary key, so each classification has at most one
		// row and one scanType.
		primKeys = new String[] {"documentClassification"};
		createTable(tableName, columns, primKeys);
	}

	private void createViews() throws DataException, ServiceException
	{
		super.createView("FADocClassView");
	}

	private void createDocType() throws DataException, ServiceException
	{
		super.createDocType("FAAttachment");
	}

	private void createProfiles() throws DataException, ServiceException
	{
		super.createProfile("FAProfile");
		super.createProfile("FAScanProfile");
	}

	/**
	 * Unlike the other steps this declares no checked exceptions, because FAMetadataUtil catches
	 * and logs failures per field, so a bad field does not abort the install.
	 */
	private void createMetadataFields() {
		FAMetadataUtil faMetadataUtil = new FAMetadataUtil();
		faMetadataUtil.configureMetadataFields(m_ws);
	}
}
