// Stand-in for the server core's content item services: revisions of content items in the table Revisions
// (one row per revision, keyed by dID, grouped by dDocName) with their files in the file store (by the
// revision's storage rule xStorageRule; the vault folder for rule default): check-in of a new item or revision, item and
// revision info, the file download (whole or the part a Range header asks for), metadata update,
// check-out and its undo, delete of a revision or of the whole item, and a search over the newest
// released revisions. Not found is error -16, a conflict -26, a missing value -1. Components take part
// through the hooks validateStandard (check-in and update, before the write), addFiles (check-in, before the
// file is stored), preDocHistoryInfo (after the write or delete), loadAdditionalDocInfo and postDocInfoFilter
// (after the info is read).
package zendatra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zendatra.common.DataStreamWrapper;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.filesystem.FileSystemUtils;
import zendatra.serialize.HttpHeaders;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

public class DocumentService extends Service
{
	/** The metadata that a check-in or an update sets; the rest of a row is the server's. */
	static final String[] META_FIELDS = {"dDocTitle", "dDocType", "dSecurityGroup", "dDocAuthor", "dDocAccount", "xComments"};

	/** Checks in a new item, or a new revision of the item dDocName (checked out, or isForceCheckout). */
	public void checkin() throws ServiceException, DataException
	{
		if (m_binder.getLocal("isCheckinObject") == null)
		{
			require("primaryFile:path");
		}
		synchronized (DocumentService.class)
		{
			String dDocName = m_binder.getLocal("dDocName");
			DataResultSet latest = dDocName == null || dDocName.isEmpty() ? null : rows("QdocName");
			Properties row = new Properties();
			if (latest != null && latest.first())
			{
				if (!"1".equals(latest.getStringValueByName("dIsCheckedOut")) && !"1".equals(m_binder.getLocal("isForceCheckout")))
				{
					throw new ServiceException(-26, LocaleUtils.encodeMessage("csCheckinNotCheckedOut", null, dDocName));
				}
				copyRow(latest, row);
				row.put("dRevisionID", String.valueOf(NumberUtils.parseInteger(latest.getStringValueByName("dRevisionID"), 0) + 1));
			}
			else
			{
				row.put("dRevisionID", "1");
				row.put("dCreateDate", LocaleUtils.formatODBC(new Date()));
				row.put("dDocCreator", m_binder.getLocal("dUser"));
			}
			for (String field : META_FIELDS)
			{
				putIfGiven(row, field);
				row.putIfAbsent(field, "");
			}
			for (String field : new String[] {"dDocTitle", "dDocType", "dSecurityGroup"})
			{
				if (row.getProperty(field, "").isEmpty())
				{
					throw new ServiceException(LocaleUtils.encodeMessage("csRequiredFieldMissing", null, field));
				}
			}
			String dID = m_workspace.createResultSet("QnextRevisionID", m_binder).getStringValue(0);
			row.put("dID", dID);
			row.putIfAbsent("dRevClassID", dID);
			row.put("dDocName", dDocName == null || dDocName.isEmpty() ? autoName(dID) : dDocName);
			m_binder.putLocal("dDocName", row.getProperty("dDocName"));
			PluginFilters.filter("validateStandard", m_workspace, m_binder, this);
			String label = m_binder.getLocal("dRevLabel");
			row.put("dRevLabel", label == null || label.isEmpty() ? row.getProperty("dRevisionID") : label);
			String fileName = new File(m_binder.getLocal("primaryFile")).getName();
			String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
			String format = URLConnection.guessContentTypeFromName(fileName);
			row.put("dOriginalName", fileName);
			row.put("dExtension", extension);
			row.put("dFormat", format == null ? "application/octet-stream" : format);
			row.put("xStorageRule", FileSystemUtils.computeStorageRule(m_binder, this, fileStore()));
			// the hook addFiles may store the file itself (condition FilesAdded, its size in dFileSize)
			for (String key : new String[] {"dID", "dRevLabel", "dExtension", "xStorageRule"})
			{
				m_binder.putLocal(key, row.getProperty(key));
			}
			PluginFilters.filter("addFiles", m_workspace, m_binder, this);
			if (!isConditionVarTrue("FilesAdded"))
			{
				File file = new File(require("primaryFile:path"));
				m_binder.putLocal("dFileSize", String.valueOf(file.length()));
				storeFile(row, file);
			}
			row.put("dFileSize", m_binder.getLocal("dFileSize"));
			row.put("dStatus", "RELEASED");
			row.put("dReleaseState", "Y");
			row.put("dIsCheckedOut", "0");
			row.put("dCheckoutUser", "");
			row.put("dInDate", LocaleUtils.formatODBC(new Date()));
			row.put("dDocLastModifier", m_binder.getLocal("dUser"));
			row.put("dDocLastModifiedDate", row.getProperty("dInDate"));
			m_workspace.execute("Irevision", new PropParameters(row));
			m_workspace.execute("UrevisionStorageRule", new PropParameters(row));
			for (String key : new String[] {"dID", "dDocName", "dRevisionID", "dRevLabel"})
			{
				m_binder.putLocal(key, row.getProperty(key));
			}
			PluginFilters.filter("preDocHistoryInfo", m_workspace, m_binder, this);
		}
		// the check-in's profile (by its trigger field) and the hook that follows a revision's history entry
		String dpName = DocProfileManager.getProfileName(m_binder.getLocal(DocProfileManager.TRIGGER_FIELD));
		if (dpName != null)
		{
			m_binder.putLocal("dpName", dpName);
		}
		m_binder.putLocal("dAction", "Checkin");
		PluginFilters.filter("postDocHistoryInfo", m_workspace, m_binder, this);
	}

	/** DOC_INFO (the revision) and REVISION_HISTORY (all revisions of its item, newest first). */
	public void docInfo() throws ServiceException, DataException
	{
		DataResultSet docInfo = selectRevision();
		m_binder.addResultSet("DOC_INFO", docInfo);
		m_binder.putLocal("dID", docInfo.getStringValueByName("dID"));
		m_binder.putLocal("dDocName", docInfo.getStringValueByName("dDocName"));
		fileStore();
		PluginFilters.filter("loadAdditionalDocInfo", m_workspace, m_binder, this);
		m_binder.addResultSet("REVISION_HISTORY", rows("QdocName"));
		docInfo.first();
		PluginFilters.filter("postDocInfoFilter", m_workspace, m_binder, this);
	}

	/** The newest released revision as DOC_INFO, whose row the binder then reads values from. */
	public void latestReleaseInfo() throws ServiceException, DataException
	{
		m_binder.addResultSet("DOC_INFO", selectRevision("LatestReleased"));
	}

	/** The revision's file as the download stream; a Range header (bytes=first-last) asks for a part. */
	public void getFile() throws ServiceException, DataException
	{
		DataResultSet rev = selectRevision();
		Properties revRow = new Properties();
		copyRow(rev, revRow);
		File file = new File(fileStore().getFilesystemPath(descriptor(revRow), this));
		DataStreamWrapper stream = getDownloadStream(true);
		stream.m_filePath = file.getPath();
		stream.m_clientFileName = rev.getStringValueByName("dOriginalName");
		stream.m_dataType = rev.getStringValueByName("dFormat");
		stream.m_streamId = file.getName();
		stream.m_streamLength = file.length();
		stream.m_hasStreamLength = true;
		stream.m_remainingBytes = file.length();
		m_binder.putLocal("FileName", stream.m_clientFileName);
		m_binder.putLocal("FilePath", file.getPath());
		Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(m_binder.getEnvironmentValue("HTTP_RANGE")));
		if (range.matches() && !(range.group(1) + range.group(2)).isEmpty())
		{
			long length = file.length();
			long first = range.group(1).isEmpty() ? Math.max(0, length - Long.parseLong(range.group(2))) : Long.parseLong(range.group(1));
			long last = range.group(1).isEmpty() || range.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(range.group(2)), length - 1);
			if (first > last)
			{
				m_binder.setEnvironmentValue("HTTP_DEFAULT_RESPONSE_HEADER", "HTTP/1.1 416 Requested Range Not Satisfiable");
				return;
			}
			stream.m_isRangeStream = true;
			stream.m_rangeStart = first;
			stream.m_rangeLength = last - first + 1;
			HttpHeaders.HttpHeader header = new HttpHeaders.HttpHeader();
			header.m_key = "Content-Range";
			header.m_value = "bytes " + first + "-" + last + "/" + length;
			getHttpImplementor().m_customHttpHeaders.m_httpHeaders.add(header);
		}
		try
		{
			FileInputStream in = new FileInputStream(file);
			in.getChannel().position(stream.m_rangeStart);
			stream.m_inStream = in;
			stream.m_inStreamActive = true;
		}
		catch (IOException e)
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csUnableToReadVaultFile", e.getMessage(), file));
		}
	}

	/**
	 * Copies the revision dID with its file as the first revision of a new
	 * item (newDocName, else a generated name), with the metadata values given in the request;
	 * NewDocInfo holds the new item's dDocName and dID.
	 */
	public void copyRevision() throws ServiceException, DataException
	{
		require("dID");
		DataResultSet source = selectRevision(null);
		synchronized (DocumentService.class)
		{
			Properties row = new Properties();
			copyRow(source, row);
			for (String field : META_FIELDS)
			{
				putIfGiven(row, field);
			}
			String newID = m_workspace.createResultSet("QnextRevisionID", m_binder).getStringValue(0);
			String newName = m_binder.getLocal("newDocName");
			row.put("dID", newID);
			row.put("dRevClassID", newID);
			row.put("dDocName", newName == null || newName.isEmpty() ? autoName(newID) : newName);
			row.put("dRevisionID", "1");
			row.put("dRevLabel", "1");
			row.put("dIsCheckedOut", "0");
			row.put("dCheckoutUser", "");
			row.put("dInDate", LocaleUtils.formatODBC(new Date()));
			row.put("dCreateDate", row.getProperty("dInDate"));
			row.put("dDocLastModifiedDate", row.getProperty("dInDate"));
			row.put("dDocCreator", m_binder.getLocal("dDocCreator"));
			row.put("dDocLastModifier", m_binder.getLocal("dDocLastModifier"));
			if (!rows("QdocName", row).isEmpty())
			{
				throw new ServiceException(-26, LocaleUtils.encodeMessage("csItemExists", null, row.getProperty("dDocName")));
			}
			Properties sourceRow = new Properties();
			copyRow(source, sourceRow);
			try
			{
				((zendatra.filestore.BaseFileStore) fileStore()).duplicateFile(descriptor(sourceRow), descriptor(row), this);
			}
			catch (IOException e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteVaultFile", e.getMessage(), newID), e);
			}
			m_workspace.execute("Irevision", new PropParameters(row));
			m_workspace.execute("UrevisionStorageRule", new PropParameters(row));
			DataResultSet newDocInfo = new DataResultSet(new String[] {"dDocName", "dID"});
			newDocInfo.addRow(List.of(row.getProperty("dDocName"), newID));
			m_binder.addResultSet("NewDocInfo", newDocInfo);
		}
	}

	/** Sets the metadata values given in the request on the revision dID. */
	public void updateDocInfo() throws ServiceException, DataException
	{
		DataResultSet rev = selectRevision();
		m_binder.addResultSet("DOC_INFO", rev);
		m_binder.putLocal("dDocName", rev.getStringValueByName("dDocName"));
		PluginFilters.filter("validateStandard", m_workspace, m_binder, this);
		Properties row = new Properties();
		copyRow(rev, row);
		for (String field : META_FIELDS)
		{
			putIfGiven(row, field);
		}
		row.put("dDocLastModifier", m_binder.getLocal("dUser"));
		row.put("dDocLastModifiedDate", LocaleUtils.formatODBC(new Date()));
		m_workspace.execute("UrevisionMeta", new PropParameters(row));
		// a new storage rule moves the file into that rule's storage
		String rule = m_binder.getLocal("xStorageRule");
		if (rule != null && !rule.isEmpty() && !rule.equals(row.getProperty("xStorageRule")))
		{
			Properties target = new Properties();
			target.putAll(row);
			target.put("xStorageRule", rule);
			try
			{
				((zendatra.filestore.BaseFileStore) fileStore()).moveFile(descriptor(row), descriptor(target), this);
			}
			catch (IOException e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteVaultFile", e.getMessage(), row.getProperty("dID")), e);
			}
			m_workspace.execute("UrevisionStorageRule", new PropParameters(target));
		}
		PluginFilters.filter("preDocHistoryInfo", m_workspace, m_binder, this);
	}

	/** Checks out the newest revision of dDocName for the user. */
	public void checkout() throws ServiceException, DataException
	{
		setCheckedOut(true);
	}

	public void undoCheckout() throws ServiceException, DataException
	{
		setCheckedOut(false);
	}

	protected void setCheckedOut(boolean checkout) throws ServiceException, DataException
	{
		DataResultSet rev = selectRevision("Latest");
		if ("1".equals(rev.getStringValueByName("dIsCheckedOut")) == checkout)
		{
			throw new ServiceException(-26, LocaleUtils.encodeMessage(checkout ? "csItemAlreadyCheckedOut" : "csItemNotCheckedOut",
					null, rev.getStringValueByName("dDocName"), rev.getStringValueByName("dCheckoutUser")));
		}
		Properties row = new Properties();
		row.put("dID", rev.getStringValueByName("dID"));
		row.put("dIsCheckedOut", checkout ? "1" : "0");
		row.put("dCheckoutUser", checkout ? m_binder.getLocal("dUser") : "");
		m_workspace.execute("UrevisionCheckout", new PropParameters(row));
	}

	/** Deletes the revision dID and its file. */
	public void deleteRevision() throws ServiceException, DataException
	{
		DataResultSet rev = selectRevision();
		docHistory("Delete Revision", rev);
		m_binder.putLocal("dDocName", rev.getStringValueByName("dDocName"));
		delete(rev);
		PluginFilters.filter("preDocHistoryInfo", m_workspace, m_binder, this);
	}

	/** Deletes every revision of dDocName and their files. */
	public void deleteDocument() throws ServiceException, DataException
	{
		require("dDocName");
		DataResultSet revs = rows("QdocName");
		if (revs.isEmpty())
		{
			throw notFound();
		}
		docHistory("Delete Document", revs);
		delete(revs);
		PluginFilters.filter("preDocHistoryInfo", m_workspace, m_binder, this);
	}

	protected void delete(DataResultSet revs) throws DataException, ServiceException
	{
		for (revs.first(); revs.isRowPresent(); revs.next())
		{
			Properties row = new Properties();
			copyRow(revs, row);
			m_workspace.execute("DrevisionByID", new PropParameters(row));
			try
			{
				fileStore().deleteFile(descriptor(row), null, this);
			}
			catch (IOException e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csUnableToDeleteVaultFile", e.getMessage(), row.getProperty("dID")), e);
			}
		}
	}

	/**
	 * SearchResults: the newest released revision of each item whose name, title or comments hold the
	 * QueryText (any case), sorted by SortField and SortOrder, the ResultCount rows from StartRow on;
	 * TotalRows, StartRow, EndRow, NumPages and PageNumber tell the place of the page.
	 */
	public void search() throws DataException, ServiceException
	{
		if ("OPENSEARCH".equalsIgnoreCase(SharedObjects.getEnvironmentValue("SearchIndexerEngineName")) && openSearchDoQuery())
		{
			return;
		}
		m_binder.putLocal("QueryLike", "%" + String.valueOf(m_binder.getLocal("QueryText")).trim().toUpperCase() + "%");
		Object[] fieldQuery = parseFieldQuery(m_binder.getLocal("QueryText"));
		if (m_binder.getLocal("QueryText") == null || m_binder.getLocal("QueryText").isBlank() || fieldQuery != null)
		{
			m_binder.putLocal("QueryLike", "%");
		}
		DataResultSet items = rows("QsearchItems");
		if (fieldQuery != null)
		{
			DataResultSet all = items;
			items = new DataResultSet(fieldNames(all));
			for (all.first(); all.isRowPresent(); all.next())
			{
				if (matchesFieldQuery(all.getStringValueByName("dDocName"), fieldQuery))
				{
					items.addRow(currentRow(all));
				}
			}
		}
		addPage("SearchResults", items, m_binder.getLocal("SortField"), m_binder.getLocal("SortOrder"));
	}

	/**
	 * Adds the rows of all, sorted by the field sortField (desc: newest first), from StartRow on
	 * (ResultCount of them) as the result set name, with TotalRows, StartRow, EndRow, NumPages and
	 * PageNumber.
	 */
	protected void addPage(String name, DataResultSet all, String sortField, String sortOrder)
	{
		List<List<String>> hits = new ArrayList<>();
		for (all.first(); all.isRowPresent(); all.next())
		{
			hits.add(currentRow(all));
		}
		int sortIndex = all.getFieldInfoIndex(String.valueOf(sortField));
		if (sortIndex >= 0)
		{
			Comparator<List<String>> order = Comparator.comparing(row -> row.get(sortIndex));
			hits.sort("desc".equalsIgnoreCase(sortOrder) ? order.reversed() : order);
		}
		int count = Math.max(1, NumberUtils.parseInteger(m_binder.getLocal("ResultCount"), 20));
		int startRow = Math.max(1, NumberUtils.parseInteger(m_binder.getLocal("StartRow"), 1));
		int endRow = Math.min(hits.size(), startRow + count - 1);
		DataResultSet page = new DataResultSet(fieldNames(all));
		int from = Math.min(startRow - 1, hits.size());
		hits.subList(from, Math.max(from, endRow)).forEach(page::addRow);
		m_binder.addResultSet(name, page);
		m_binder.putLocal("TotalRows", String.valueOf(hits.size()));
		m_binder.putLocal("StartRow", String.valueOf(startRow));
		m_binder.putLocal("EndRow", String.valueOf(endRow));
		m_binder.putLocal("NumPages", String.valueOf((hits.size() + count - 1) / count));
		m_binder.putLocal("PageNumber", String.valueOf((startRow - 1) / count + 1));
	}

	/**
	 * The fields of the page that dpAction names: DisplayFieldInfo (name, caption, type, required,
	 * group) and DisplayGroupInfo. CheckinNew and Update show the metadata a user sets, other pages
	 * every field of a revision; the other metadata fields of DocMetaDefinition follow in group Extended.
	 * For Search, each field's name also goes to the Search<type>Field set of its type, with the
	 * operator words of the query text.
	 */
	public void displayFields() throws ServiceException, DataException
	{
		String page = require("dpAction");
		List<String[]> fields = new ArrayList<>();
		List<String> names = page.equals("CheckinNew") || page.equals("Update") ? new ArrayList<>(List.of(META_FIELDS))
				: new ArrayList<>();
		if (page.equals("CheckinNew"))
		{
			names.add(0, "dDocName");
		}
		if (names.isEmpty())
		{
			for (zendatra.data.FieldInfo fi : m_workspace.getColumnList("Revisions"))
			{
				names.add(fi.m_name);
			}
		}
		for (String name : names)
		{
			String type = name.endsWith("Date") ? "Date" : name.startsWith("dIs") ? "Boolean"
					: name.endsWith("ID") || name.equals("dFileSize") ? "Int" : name.startsWith("x") ? "Memo" : "Text";
			boolean required = List.of("dDocTitle", "dDocType", "dSecurityGroup").contains(name) && !page.equals("Search");
			fields.add(new String[] {name, name.substring(1), type, required ? "1" : "0", name.startsWith("d") ? "Standard" : "Extended"});
		}
		DataResultSet defs = SharedObjects.getTable("DocMetaDefinition");
		for (defs.first(); defs.isRowPresent(); defs.next())
		{
			if ("1".equals(defs.getStringValueByName("dIsEnabled")) && (!page.equals("Search") || "1".equals(defs.getStringValueByName("dIsSearchable")))
					&& !names.contains(defs.getStringValueByName("dName")))
			{
				fields.add(new String[] {defs.getStringValueByName("dName"), defs.getStringValueByName("dCaption"),
						defs.getStringValueByName("dType"), page.equals("Search") ? "0" : defs.getStringValueByName("dIsRequired"), "Extended"});
			}
		}
		DataResultSet info = new DataResultSet(new String[] {"fieldName", "fieldCaption", "fieldType", "isRequired", "groupName"});
		DataResultSet groups = new DataResultSet(new String[] {"groupName"});
		for (String[] field : fields)
		{
			info.addRow(List.of(field));
			if (groups.findRow(0, field[4]) == null)
			{
				groups.addRow(List.of(field[4]));
			}
			if (page.equals("Search"))
			{
				String set = "Search" + java.util.Map.of("Memo", "Zone", "Int", "Integer").getOrDefault(field[2], field[2]) + "Field";
				if (m_binder.getResultSet(set) == null)
				{
					m_binder.addResultSet(set, new DataResultSet(new String[] {"fieldName"}));
				}
				((DataResultSet) m_binder.getResultSet(set)).addRow(List.of(field[0]));
			}
		}
		m_binder.addResultSet("DisplayFieldInfo", info);
		m_binder.addResultSet("DisplayGroupInfo", groups);
		if (page.equals("Search"))
		{
			m_binder.putLocal("SearchConjunction", "AND");
			m_binder.putLocal("SearchOrConjunction", "OR");
			m_binder.putLocal("SearchNotOperator", "NOT");
			m_binder.putLocal("FullTextSearch", "0");
		}
	}

	/**
	 * The revision the request names: dID when no RevisionSelectionMethod is given, else dDocName with
	 * that method (Latest, LatestReleased, RevLabel) or with dRevLabel; a result set of that one row.
	 */
	protected DataResultSet selectRevision() throws ServiceException, DataException
	{
		String method = m_binder.getLocal("RevisionSelectionMethod");
		return selectRevision(method == null || method.isEmpty() ? null : method);
	}

	protected DataResultSet selectRevision(String method) throws ServiceException, DataException
	{
		String query = "QdocID";
		if (method != null || m_binder.getLocal("dID") == null || m_binder.getLocal("dID").isEmpty())
		{
			require("dDocName");
			query = "LatestReleased".equalsIgnoreCase(method) ? "QlatestReleasedIDByName"
					: "RevLabel".equalsIgnoreCase(method) || method == null && m_binder.getLocal("dRevLabel") != null
					? "QdocRev" : "QdocName";
		}
		DataResultSet rs = rows(query);
		if (!rs.first())
		{
			throw notFound();
		}
		DataResultSet one = new DataResultSet(fieldNames(rs));
		one.addRow(currentRow(rs));
		one.first();
		return one;
	}

	static List<String> fieldNames(ResultSet rs)
	{
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			fields.add(rs.getFieldName(i));
		}
		return fields;
	}

	static List<String> currentRow(ResultSet rs)
	{
		List<String> row = new ArrayList<>();
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			row.add(rs.getStringValue(i));
		}
		return row;
	}

	protected DataResultSet rows(String query) throws DataException
	{
		return rows(query, null);
	}

	/** The rows of the query, its parameters from values (else from the binder). */
	protected DataResultSet rows(String query, Properties values) throws DataException
	{
		DataResultSet drs = new DataResultSet();
		drs.copy(m_workspace.createResultSet(query, values == null ? m_binder : new PropParameters(values)));
		return drs;
	}

	protected String require(String key) throws ServiceException
	{
		String value = m_binder.getLocal(key);
		if (value == null || value.isEmpty())
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csRequiredFieldMissing", null, key));
		}
		return value;
	}

	protected ServiceException notFound()
	{
		String item = m_binder.getLocal("dID") != null ? "dID " + m_binder.getLocal("dID") : m_binder.getLocal("dDocName");
		return new ServiceException(-16, LocaleUtils.encodeMessage("csItemNotFound", null, item));
	}

	protected void putIfGiven(Properties row, String field)
	{
		String value = m_binder.getLocal(field);
		if (value != null)
		{
			row.put(field, value);
		}
	}

	static void copyRow(ResultSet rs, Properties row)
	{
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			row.put(rs.getFieldName(i), rs.getStringValue(i));
		}
	}

	static String autoName(String dID)
	{
		return SharedObjects.getEnvironmentValue("AutoNumberPrefix") + String.format("%06d", Integer.parseInt(dID));
	}

	/** The server's file store, which keeps the revision files by their storage rule (xStorageRule). */
	protected JaldeTro fileStore() throws DataException, ServiceException
	{
		if (m_fileStore == null)
		{
			initDelegatedObjects();
		}
		return m_fileStore;
	}

	/** The descriptor of the revision row's file; values the row lacks come from the request, a missing one is an error. */
	protected IdcFileDescriptor descriptor(Properties row) throws DataException, ServiceException
	{
		PropParameters metaData = new PropParameters(row, m_binder);
		metaData.m_allowDefaults = false;
		return fileStore().createDescriptor(metaData, null, this);
	}

	/** The local path of the revision row's file (fetched into the local cache when stored elsewhere). */
	static String localPath(Properties row) throws DataException, ServiceException
	{
		zendatra.common.ExecutionContextAdaptor cxt = new zendatra.common.ExecutionContextAdaptor();
		JaldeTro fs = zendatra.filestore.JaldeTroLoader.initFileStore(cxt);
		PropParameters metaData = new PropParameters(row);
		metaData.m_allowDefaults = false;
		return fs.getFilesystemPath(fs.createDescriptor(metaData, null, cxt), cxt);
	}

	/** Stores the file as the primary file of the revision row through the file store. */
	protected void storeFile(Properties row, File source) throws DataException, ServiceException
	{
		try
		{
			fileStore().storeFromLocalFile(descriptor(row), source, null, this);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteVaultFile", e.getMessage(), row.getProperty("dID")), e);
		}
	}

	// Member for the indexer: the document history hook
	/** Runs the hook postDocHistoryInfo for the set's first revision, with its values and dAction. */
	protected void docHistory(String action, DataResultSet revs) throws ServiceException, DataException
	{
		DataBinder history = new DataBinder();
		if (revs.first())
		{
			history.mergeResultSetRowIntoLocalData(revs);
		}
		history.putLocal("dAction", action);
		PluginFilters.filter("postDocHistoryInfo", m_workspace, history, this);
	}

	// Members for the search on a component's field (e.g. xTaxonomyCategories of the taxonomy component)
	static final Pattern FIELD_QUERY = Pattern.compile("\\s*\\(?\\s*(x\\w+)\\s*<(matches|contains)>\\s*`([^`]*)`\\s*\\)?\\s*");

	/**
	 * A QueryText "xField <matches> `value`" (or <contains>) as the search callback's parameters
	 * {null, null, operator, field, value} (operator equals or hasAsWord), after the components' hook
	 * elasticsearchQueryParserCallbackFilter has rewritten them; null for other text.
	 */
	protected Object[] parseFieldQuery(String queryText) throws DataException, ServiceException
	{
		Matcher m = FIELD_QUERY.matcher(queryText == null ? "" : queryText);
		if (!m.matches())
		{
			return null;
		}
		Object[] params = {null, null, m.group(2).equals("matches") ? "equals" : "hasAsWord", m.group(1), m.group(3)};
		setCachedObject("queryParserCallbackFilter", params);
		PluginFilters.filter("elasticsearchQueryParserCallbackFilter", m_workspace, m_binder, this);
		return params;
	}

	/** Whether the item's field value, as the hook IndexingEsMetaValueFilter indexes it, meets the query. */
	protected boolean matchesFieldQuery(String dDocName, Object[] query) throws DataException, ServiceException
	{
		zendatra.data.DataBinder binder = new zendatra.data.DataBinder();
		binder.putLocal("dDocName", dDocName);
		PluginFilters.filter("IndexingEsMetaValueFilter", m_workspace, binder, this);
		String value = String.valueOf(binder.getLocal((String) query[3]));
		return query[2].equals("equals") ? value.equals(query[4]) : List.of(value.split(" ")).contains(query[4]);
	}

	// Member for the smart content component: the OpenSearch engine's query hook
	/**
	 * Raises overrideOpenSearchDoQuery with the engine query of the search (a match of QueryText, else of the
	 * prompt, on the full text "data" of the active collection's indexes) and its page; true when a filter
	 * answered the search (returned 1).
	 */
	protected boolean openSearchDoQuery() throws DataException, ServiceException
	{
		String text = m_binder.getLocal("QueryText");
		text = text == null || text.isBlank() ? m_binder.getLocal("prompt") : text;
		String fields = m_binder.getLocal("FieldNames");
		fields = fields == null || fields.isBlank() ? "dDocName,dDocTitle,dSecurityGroup" : fields;
		javax.json.JsonArrayBuilder includes = javax.json.Json.createArrayBuilder();
		for (String field : fields.split(","))
		{
			includes.add(field.trim());
		}
		m_binder.putLocal("FieldNames", fields);
		m_binder.putLocal("osSearchQuery", javax.json.Json.createObjectBuilder()
				.add("_source", javax.json.Json.createObjectBuilder().add("includes", includes))
				.add("query", text == null || text.isBlank() ? javax.json.Json.createObjectBuilder().add("match_all", javax.json.JsonValue.EMPTY_JSON_OBJECT)
						: javax.json.Json.createObjectBuilder().add("match", javax.json.Json.createObjectBuilder().add("data", text)))
				.build().toString());
		m_binder.putLocal("endpoint", "/" + SharedObjects.getEnvironmentValue("ActiveIndex") + "_*/_search");
		int count = Math.max(1, NumberUtils.parseInteger(m_binder.getLocal("ResultCount"), 20));
		int startRow = Math.max(1, NumberUtils.parseInteger(m_binder.getLocal("StartRow"), 1));
		m_binder.putLocal("ResultCount", String.valueOf(count));
		m_binder.putLocal("StartRow", String.valueOf(startRow));
		m_binder.putLocal("EndRow", String.valueOf(startRow + count - 1));
		return PluginFilters.filter("overrideOpenSearchDoQuery", m_workspace, m_binder, this) == 1;
	}
}
