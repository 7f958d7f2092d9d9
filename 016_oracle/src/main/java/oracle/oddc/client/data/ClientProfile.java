/*
 * Holds one capture client profile's settings from a server Profile record. Every field is first
 * set to a default and then overwritten from the record. The constructor runs init first and then
 * loadFromServer. loadFromServer copies strings through Utility.nonNullString, maps integer codes
 * onto the nested enums by ordinal, and fills the filter lists and release processes. Callers read
 * the settings through getters, and a few setters let the batch filter and processor fields change
 * afterwards. isFiltered sums up the filter fields, and getDocumentTypes matches the supported
 * document type IDs against the workspace held by CaptureStateManager.
 */
package oracle.oddc.client.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.Utility;
import oracle.oddc.session.Profile;
import oracle.oddc.session.ReleaseProcess;

public class ClientProfile
{

	public enum AutoPopulateType
	{

		NONE, DEFAULTVALUE, SCANDATE, INDEXDATE, BATCHNAME, USERID, COMPUTERNAME, CLIENTPROFILENAME, BATCHSTATUS, BATCHPRIORITY, DOCUMENTPROFILE
	}

	/**
	 * The server's batch visibility code maps straight to the ordinal, so 0 gives
	 * USER_AND_COMPUTER, 1 gives USER and 2 gives ALL.
	 */
	public enum BatchVisibility
	{

		USER_AND_COMPUTER, USER, ALL
	}

	/**
	 * The server's document option code is one-based: loadFromServer compares the ordinal with the
	 * code minus one, so 1 gives ONE_PAGE and 3 gives VARIABLE_PAGES.
	 */
	public enum DocumentCreationType
	{

		ONE_PAGE, TWO_PAGES, VARIABLE_PAGES, PROMPT_USER
	}

	/**
	 * The scanning type code is one-based in the same way, so 2 gives CAPTURE_AND_INDEX.
	 */
	public enum CaptureType
	{

		CAPTURE_ONLY, CAPTURE_AND_INDEX, INDEX_ONLY
	}

	/**
	 * nonImageFormat always holds one of these two constants: init sets JPEG, and loadFromServer
	 * picks one from the convert color code.
	 */
	public static final String NONIMAGE_FORMAT_TIFF_BW = "TIFF_BW";

	public static final String NONIMAGE_FORMAT_JPEG = "JPEG";

	/**
	 * The non-image import action code maps straight to the ordinal: 0 gives DISALLOW, 1 gives
	 * ALLOW and 2 gives CONVERT.
	 */
	public enum NonImageAction
	{

		DISALLOW, ALLOW, CONVERT
	}

	/**
	 * Server sort order codes are compared only with DESCENDING's ordinal, 1; any other code, such
	 * as 0 or 7, becomes ASCENDING.
	 */
	public enum SortOrder
	{

		ASCENDING, DESCENDING
	}

	/**
	 * The default color code maps straight to the ordinal, so 2 gives Gray.
	 */
	public enum ColorType
	{

		NotSpecified, BlackAndWhite, Gray, Color
	}
	private boolean alwaysDisplayHitList;

	private boolean applyBrightness;

	private boolean autoPopDocIndexed;

	private int batchFilterDaysOldFrom;

	private int batchFilterDaysOldTo;

	private String batchFilterPrimarySortField;

	private SortOrder batchFilterPrimarySortOrder;

	private String batchFilterSecondarySortField;

	private SortOrder batchFilterSecondarySortOrder;

	/**
	 * Boxed so a null from the server can be skipped; a null leaves the 0 set by init, and
	 * isFiltered counts this field only when it is above 0.
	 */
	private Integer batchFilterState;

	private String batchPrefix;

	private BatchVisibility batchVisibility;

	private long blankByteThreshold;

	private int brightness;

	private int contrast;

	private String dbLookupProfileId;

	private String defaultStatusId;

	private String description;

	private int dbLookupMaxRecords;

	private int defaultPriority;

	private DocumentCreationType documentCreationType;

	private String workspaceId;

	private String workspaceName;

	private int maxPages;

	private String name;

	private NonImageAction nonImageAction;

	private String nonImageFormat;

	private int nonImageJpegQuality;

	private int nonImageDpi;

	private String patchCode;

	private String picklistRelationshipProfile;

	/**
	 * When loadFilterPrefixes splits a prefix string, this becomes an Arrays.asList list of fixed
	 * size that cannot be added to; setPrefixes swaps in another list.
	 */
	private List<String> prefixes;

	private List<Integer> priorities;

	private String id;

	private CaptureType captureType;

	private int sepByteThreshold;

	private List<String> statuses;

	/**
	 * IDs that getDocumentTypes looks up in the workspace's document types; loadFromServer stores
	 * the server's list reference itself, not a copy.
	 */
	private List<String> supportedDocumentTypes;

	private boolean profileStatus;

	private String batchProcessorID;

	private String batchProcessorJobID;

	private ColorType defaultColor;

	private boolean preventDefaultColorOverride;

	private int defaultDpi;

	/**
	 * True only when the server sent a nonzero default DPI; the 200 from init is always
	 * overwritten first, so a server value of 0 reads as not specified.
	 */
	private boolean defaultDpiSpecified;

	private boolean preventDefaultDpiOverride;

	/**
	 * Created in init and rebuilt from the server's release processes in loadFromServer.
	 */
	private ClientReleaseProcesses releaseProcesses;

	/**
	 * Boxed and preset to true; loadFromServer overwrites each of these three flags only when the
	 * server value is non-null, so a missing setting reads as enabled.
	 */
	private Boolean batchStatusEnabled = true;

	private Boolean batchPriorityEnabled = true;

	private Boolean batchNotesEnabled = true;

	/**
	 * Starting values for brightness and contrast, used until loadFromServer sets the server
	 * values.
	 */
	private final int DEFAULT_BRIGHTNESS = 0;

	private final int DEFAULT_CONTRAST = 0;

	private long maxSourceFileLength;

	private int sourceFileLengthUnit;

	public ClientProfile(Profile profileEntity) throws Exception
	{
		// init must run first, because loadFromServer adds into the statuses, priorities and
		// release process lists that init creates. On a null record loadFromServer returns at
		// once, leaving the init defaults in place.
		init();
		loadFromServer(profileEntity);
	}

	public boolean getAlwaysDisplayHitList()
	{
		return alwaysDisplayHitList;
	}

	public boolean getApplyBrightness()
	{
		return applyBrightness;
	}

	public boolean getAutoPopDocIndexed()
	{
		return autoPopDocIndexed;
	}

	public String getBatchPrefix()
	{
		return batchPrefix;
	}

	public BatchVisibility getBatchVisibility()
	{
		return batchVisibility;
	}

	public long getBlankByteThreshold()
	{
		return blankByteThreshold;
	}

	public int getBrightness()
	{
		return brightness;
	}

	public int getContrast()
	{
		return contrast;
	}

	public String getDBLookupProfileId()
	{
		return dbLookupProfileId;
	}

	public int getDefaultPriority()
	{
		return defaultPriority;
	}

	public String getDefaultStatusId()
	{
		return defaultStatusId;
	}

	public String getDescription()
	{
		return description;
	}

	public DocumentCreationType getDocumentCreationType()
	{
		return documentCreationType;
	}

	public String getWorkspaceId()
	{
		return workspaceId;
	}

	public String getWorkspaceName()
	{
		return workspaceName;
	}

	/**
	 * Package-private so ClientProfiles can replace the server-sent workspace name with the name
	 * of the workspace it matched.
	 */
	void setWorkspaceName(String workspaceName)
	{
		this.workspaceName = workspaceName;
	}

	public int getDBLookupMaxRecords()
	{
		return dbLookupMaxRecords;
	}

	public String getID()
	{
		return id;
	}

	public int getMaxPages()
	{
		return maxPages;
	}

	public String getName()
	{
		return name;
	}

	public NonImageAction getNonImageAction()
	{
		return nonImageAction;
	}

	public String getNonImageFormat()
	{
		return nonImageFormat;
	}

	public int getNonImageJpegQuality()
	{
		return nonImageJpegQuality;
	}

	public int getNonImageDpi()
	{
		return nonImageDpi;
	}

	public String getPatchCode()
	{
		return patchCode;
	}

	public String getPicklistRelationshipProfile()
	{
		return picklistRelationshipProfile;
	}

	public boolean getProfileStatus()
	{
		return profileStatus;
	}

	public CaptureType getCaptureType()
	{
		return captureType;
	}

	public int getSepByteThreshold()
	{
		return sepByteThreshold;
	}

	/**
	 * Returns the live list, so a caller's changes alter this profile's filter.
	 */
	public List<String> getStatuses()
	{
		return statuses;
	}

	public long getMaxSourceFileLength()
	{
		return maxSourceFileLength;
	}

	public int getSourceFileLengthUnit()
	{
		return sourceFileLengthUnit;
	}

	/**
	 * Sets a default for every field loadFromServer may leave alone, so an enum code that matches
	 * nothing still leaves a usable value; strings start empty rather than null, except id.
	 */
	private void init()
	{
		prefixes = new ArrayList<String>();
		statuses = new ArrayList<String>();
		releaseProcesses = new ClientReleaseProcesses();
		alwaysDisplayHitList = false;
		applyBrightness = false;
		autoPopDocIndexed = false;
		profileStatus = true;
		batchFilterState = 0;
		batchVisibility = BatchVisibility.USER_AND_COMPUTER;
		blankByteThreshold = 0L;
		brightness = DEFAULT_BRIGHTNESS;
		contrast = DEFAULT_CONTRAST;
		defaultPriority = 0;
		documentCreationType = DocumentCreationType.VARIABLE_PAGES;
		dbLookupMaxRecords = 100;
		maxPages = 0;
		nonImageAction = NonImageAction.DISALLOW;
		nonImageFormat = NONIMAGE_FORMAT_JPEG;
		nonImageJpegQuality = 85;
		nonImageDpi = 200;
		captureType = CaptureType.CAPTURE_ONLY;
		sepByteThreshold = 0;
		maxSourceFileLength = 0;
		sourceFileLengthUnit = 0;
		workspaceId = "";
		batchPrefix = "";
		dbLookupProfileId = "";
		defaultStatusId = "";
		description = "";
		workspaceName = "";
		name = "";
		patchCode = "";
		picklistRelationshipProfile = "";
		id = null;
		batchFilterPrimarySortField = "";
		batchFilterPrimarySortOrder = SortOrder.ASCENDING;
		batchFilterSecondarySortOrder = SortOrder.ASCENDING;
		priorities = new ArrayList<Integer>();
		supportedDocumentTypes = new ArrayList<String>();
		defaultColor = ColorType.NotSpecified;
		defaultDpi = 200;
	}

	/**
	 * Each enum field is found by looping over values() and comparing ordinals with the server
	 * code; when nothing matches, such as a batch visibility of 9, the init default stays. Strings
	 * go through Utility.nonNullString, except id and name, which are copied as sent.
	 */
	private void loadFromServer(Profile entity) throws Exception
	{
		if (entity == null) return;
		id = entity.getProfileID();
		name = entity.getProfileName();
		batchPrefix = Utility.nonNullString(entity.getBatchPrefix());
		dbLookupProfileId = Utility.nonNullString(entity.getDbLookupProfile());
		defaultStatusId = Utility.nonNullString(entity.getDefaultStatus());
		description = Utility.nonNullString(entity.getProfileDesc());
		workspaceId = Utility.nonNullString(entity.getWorkspaceID());
		workspaceName = Utility.nonNullString(entity.getWorkspaceName());
		patchCode = Utility.nonNullString(entity.getAssignPatchCodeToDocument());
		batchProcessorID = Utility.nonNullString(entity.getBatchProcessorID());
		batchProcessorJobID = Utility.nonNullString(entity.getBatchProcessorJobID());
		picklistRelationshipProfile = Utility.nonNullString(entity.getPickListRelationshipProfile());
		profileStatus = entity.isProfileStatus();
		alwaysDisplayHitList = entity.isDbLookupHitList();
		autoPopDocIndexed = entity.isAutoPopDocIndexed();
		applyBrightness = entity.isApplyBrightness();

		for (BatchVisibility bv : BatchVisibility.values())
		{
			if (bv.ordinal() == entity.getBatchVisibility())
			{
				batchVisibility = bv;
				break;
			}
		}

		blankByteThreshold = entity.getBlankByteThreshold();
		brightness = entity.getBrightness();
		contrast = entity.getContrast();
		defaultPriority = entity.getDefaultPriority();
		// Only a non-null state filter replaces the 0 from init.
		if (entity.getBatchStateFilter() != null)
		{
			batchFilterState = entity.getBatchStateFilter();
		}
		// Minus one because the server code starts at 1; for example docOption 2 matches ordinal
		// 1, TWO_PAGES, while 0 matches nothing and keeps VARIABLE_PAGES.
		for(DocumentCreationType dct : DocumentCreationType.values())
		{
			if (dct.ordinal()==entity.getDocOption()-1)
			{
				documentCreationType = dct;
				break;
			}
		}
		dbLookupMaxRecords = entity.getDbLookupMaxRecords();
		maxPages = entity.getMaxPages();
		// Same one-based mapping, so scanning type 3 becomes INDEX_ONLY.
		for (CaptureType st : CaptureType.values())
		{
			if (st.ordinal() == entity.getScanningType() - 1)
			{
				captureType = st;
				break;
			}
		}
		for (NonImageAction nia : NonImageAction.values())
		{
			if (nia.ordinal() == entity.getNonImageImportAction())
			{
				nonImageAction = nia;
				break;
			}
		}

		// Convert color value 0 means TIFF-BW, anything else JPEG.
		if (entity.getConvertColor() == 0)
		{
			nonImageFormat = NONIMAGE_FORMAT_TIFF_BW;
		}
		else
		{
			nonImageFormat = NONIMAGE_FORMAT_JPEG;
		}

		nonImageDpi = entity.getConvertDPI();
		nonImageJpegQuality = entity.getConvertQuality();
		sepByteThreshold = entity.getSepByteThreshold();
		maxSourceFileLength = entity.getMaxSourceFileLength();
		sourceFileLengthUnit = entity.getSourceFileLengthUnit();

		// Filter parameters
		batchFilterDaysOldFrom = entity.getFilterDaysFrom();
		batchFilterDaysOldTo = entity.getFilterDaysTo();
		batchFilterPrimarySortField = Utility.nonNullString(entity.getFilterPrimarySort());
		if (entity.getFilterPrimaryOrder() == SortOrder.DESCENDING.ordinal())
		{
			batchFilterPrimarySortOrder = SortOrder.DESCENDING;
		}
		else
		{
			batchFilterPrimarySortOrder = SortOrder.ASCENDING;
		}
		batchFilterSecondarySortField = Utility.nonNullString(entity.getFilterSecondarySort());
		if (entity.getFilterSecondaryOrder() == SortOrder.DESCENDING.ordinal())
		{
			batchFilterSecondarySortOrder = SortOrder.DESCENDING;
		}
		else
		{
			batchFilterSecondarySortOrder = SortOrder.ASCENDING;
		}

		// Separate the filter prefixes into the list
		loadFilterPrefixes(entity);

		// Server priorities and statuses are appended to the empty lists from init; a null server
		// list leaves them empty.
		List<Integer> filterPriorities = entity.getFilterPriority();
		if (filterPriorities != null && filterPriorities.size() > 0)
		{
			priorities.addAll(filterPriorities);
		}

		List<String> filterStatuses = entity.getFilterStatus();
		if (filterStatuses != null)
		{
			statuses.addAll(filterStatuses);
		}

		// Supported document types.
		supportedDocumentTypes = entity.getSupportedDocumentTypes();

		// Code 0, or a code that matches no constant, leaves NotSpecified.
		for (ColorType ct : ColorType.values())
		{
			if (ct.ordinal() == entity.getDefaultColor())
			{
				defaultColor = ct;
				break;
			}
		}
		preventDefaultColorOverride = entity.isPreventDefaultColorOverride();
		defaultDpi = entity.getDefaultDPI();
		defaultDpiSpecified = (defaultDpi != 0);
		preventDefaultDpiOverride = entity.isPreventDefaultDPIOverride();

		// Release Processes
		List<ReleaseProcess> rpList = entity.getReleaseProcesses();
		// Cleared before refilling so the list holds only this record's processes; each
		// ReleaseProcess is wrapped in a ClientReleaseProcess, in server order.
		releaseProcesses.clear();
		for (ReleaseProcess rp : rpList)
		{
			ClientReleaseProcess crp = new ClientReleaseProcess(rp);
			releaseProcesses.add(crp);
			System.out.println("init Profile: " + crp.getName());
		}
		if(entity.isBatchNotesEnabled()!= null)
		{
			batchNotesEnabled = entity.isBatchNotesEnabled();
		}
		
		if(entity.isBatchPriorityEnabled() != null)
		{
			batchPriorityEnabled = entity.isBatchPriorityEnabled();
		}
		if(entity.isBatchStatusEnabled() != null)
		{
			batchStatusEnabled = entity.isBatchStatusEnabled();
		}
	}//end: loadFromServer

	/**
	 * True when any of these differs from its empty value: a day-range bound, the primary sort
	 * field, any prefix, status or priority, or a state above 0. The secondary sort field and both
	 * sort orders are not counted, so a profile with only a secondary sort field reads as
	 * unfiltered. Example: days from 0, days to 7 and the rest empty gives true.
	 */
	public boolean isFiltered()
	{
		return getBatchFilterDaysOldFrom() != 0 || getBatchFilterDaysOldTo() != 0
				|| !getBatchFilterPrimarySortField().isEmpty() || !getPrefixes().isEmpty()
				|| !getStatuses().isEmpty() || !getPriorities().isEmpty() || getBatchFilterState() > 0;
	}

	/**
	 * Accepts both ';' and ',' as separators, so "A;B,C" gives [A, B, C]. Parts are not trimmed,
	 * so "A, B" gives "A" and " B". A blank or null string keeps the empty list from init.
	 */
	private void loadFilterPrefixes(Profile entity)
	{
		String prefixString = Utility.nonNullString(entity.getFilterPrefix());

		if (!prefixString.trim().isEmpty())
		{
			prefixString = prefixString.replace(';', ',');
			prefixes = Arrays.asList(prefixString.split(","));
		}
	}

	/**
	 * These setters replace the list reference and use the caller's list as given.
	 */
	public void setStatuses(List<String> statuses)
	{
		this.statuses = statuses;
	}

	public void setPrefixes(List<String> prefixes)
	{
		this.prefixes = prefixes;
	}

	public List<String> getPrefixes()
	{
		return prefixes;
	}

	public void setPriorities(List<Integer> priorities)
	{
		this.priorities = priorities;
	}

	public List<Integer> getPriorities()
	{
		return priorities;
	}

	public void setBatchFilterDaysOldFrom(int batchFilterDaysOldFrom)
	{
		this.batchFilterDaysOldFrom = batchFilterDaysOldFrom;
	}

	public int getBatchFilterDaysOldFrom()
	{
		return batchFilterDaysOldFrom;
	}

	public void setBatchFilterDaysOldTo(int batchFilterDaysOldTo)
	{
		this.batchFilterDaysOldTo = batchFilterDaysOldTo;
	}

	public int getBatchFilterDaysOldTo()
	{
		return batchFilterDaysOldTo;
	}

	public void setBatchFilterPrimarySortField(String batchFilterPrimarySortField)
	{
		this.batchFilterPrimarySortField = batchFilterPrimarySortField;
	}

	public String getBatchFilterPrimarySortField()
	{
		return batchFilterPrimarySortField;
	}

	public void setBatchFilterPrimarySortOrder(SortOrder batchFilterPrimarySortOrder)
	{
		this.batchFilterPrimarySortOrder = batchFilterPrimarySortOrder;
	}

	public SortOrder getBatchFilterPrimarySortOrder()
	{
		return batchFilterPrimarySortOrder;
	}

	public void setBatchFilterSecondarySortField(String batchFilterSecondarySortField)
	{
		this.batchFilterSecondarySortField = batchFilterSecondarySortField;
	}

	public String getBatchFilterSecondarySortField()
	{
		return batchFilterSecondarySortField;
	}

	public void setBatchFilterSecondarySortOrder(SortOrder batchFiltersecondarySortOrder)
	{
		this.batchFilterSecondarySortOrder = batchFiltersecondarySortOrder;
	}

	public SortOrder getBatchFilterSecondarySortOrder()
	{
		return batchFilterSecondarySortOrder;
	}

	public void setBatchFilterState(Integer batchFilterState)
	{
		this.batchFilterState = batchFilterState;
	}

	public Integer getBatchFilterState()
	{
		return batchFilterState;
	}
	
 

	/**
	 * Builds a new map on each call from the workspace whose ID matches workspaceId among
	 * CaptureStateManager's shared workspaces; if no workspace matches, the result is empty.
	 */
	public DocumentTypes getDocumentTypes()
	{
		DocumentTypes documentTypes = new DocumentTypes();
		CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
		CaptureWorkspace ws = workspaces.get(workspaceId);

		if (ws != null)
		{
			DocumentTypes allDocumentTypes = ws.getDocumentTypes();
			// Keeps only the supported IDs the workspace actually has and skips the others.
			for (String docTypeID : supportedDocumentTypes)
			{
				DocumentType docType = allDocumentTypes.get(docTypeID);
				if (docType != null)
				{
					documentTypes.put(docTypeID, docType);
				}
			}
			
			// When no supported ID matched but the workspace has types, the type stored under key
			// "0" is used alone, keyed by its own ID; if there is no such entry, the result stays
			// empty.
			if (documentTypes.size() == 0 && allDocumentTypes.size() > 0)
			{
				// Add the default document type to the document type array
				DocumentType defaultDocType = allDocumentTypes.get("0");
				if (defaultDocType != null)
				{
					documentTypes.put(defaultDocType.getId(), defaultDocType);
				}
			}
		}

		return documentTypes;
	}

	@Override
	public String toString()
	{
		// A disabled profile shows its name followed by the localised TXT_PROFILEDISABLED text.
		String string = name;
		if (!profileStatus)
		{
			// profile not active
			string += " " + ResourceManager.getString("TXT_PROFILEDISABLED");
		}

		return string;
	}

	public String getBatchProcessorID()
	{
		return batchProcessorID;
	}

	public void setBatchProcessorID(String batchProcessorID)
	{
		this.batchProcessorID = batchProcessorID;
	}

	public String getBatchProcessorJobID()
	{
		return batchProcessorJobID;
	}

	public void setBatchProcessorJobID(String batchProcessorJobID)
	{
		this.batchProcessorJobID = batchProcessorJobID;
	}

	public ColorType getDefaultColor()
	{
		return defaultColor;
	}

	public boolean isPreventDefaultColorOverride()
	{
		return preventDefaultColorOverride;
	}

	public int getDefaultDpi()
	{
		return defaultDpi;
	}

	public boolean isDefaultDpiSpecified()
	{
		return defaultDpiSpecified;
	}

	public boolean isPreventDefaultDpiOverride()
	{
		return preventDefaultDpiOverride;
	}

	public ClientReleaseProcesses getReleaseProcesses()
	{
		return releaseProcesses;
	}

	public Boolean getBatchStatusEnabled()
	{
		return batchStatusEnabled;
	}

	public void setBatchStatusEnabled(Boolean batchStatusEnabled)
	{
		this.batchStatusEnabled = batchStatusEnabled;
	}

	public Boolean getBatchPriorityEnabled()
	{
		return batchPriorityEnabled;
	}

	public void setBatchPriorityEnabled(Boolean batchPriorityEnabled)
	{
		this.batchPriorityEnabled = batchPriorityEnabled;
	}

	public Boolean getBatchNotesEnabled()
	{
		return batchNotesEnabled;
	}

	public void setBatchNotesEnabled(Boolean batchNotesEnabled)
	{
		this.batchNotesEnabled = batchNotesEnabled;
	}

}
