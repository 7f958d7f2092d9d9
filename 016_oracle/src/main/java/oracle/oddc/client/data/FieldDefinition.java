/*
 * Holds one metadata index field's settings. They are filled either through setters or by copying
 * an IndexDefinitionEntity in loadFromServer, where missing server values become defaults. Data
 * and auto-populate types arrive as ordinals and are mapped onto CaptureDataType and
 * ClientProfile.AutoPopulateType constants by position. The display format is kept as a name and
 * is resolved to a java.text.Format from a fixed table only when getDisplayFormat is called.
 * Ordering and toString both use the field name.
 */
package oracle.oddc.client.data;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import oracle.oddc.client.Utility;
import oracle.oddc.session.IndexDefinitionEntity;

/**
 * <p>
 * Individual indexing field (metadata index definition) loaded from an
 * {@link IndexDefinitionEntity}.
 */
public class FieldDefinition implements Cloneable, Comparable {

	private ClientProfile.AutoPopulateType mAutoPopulateType;
	private CaptureDataType mDataType;
	private String mDefaultValue;
	private boolean mDisplayable;
	/**
	 * Maximum length from the server, or 0 when the server supplies none.
	 */
	private int mLength;
	private String mID;
	private String mName;

	private String mInputMask;
	private boolean mLocked;
	private float mMaxValue;
	private float mMinValue;

	private boolean mPickListCaseInsensitive;
	private String mPickListID;
	private String mPickListParentFieldID;
	private String mPickListSourceID;
	/**
	 * Name of a display format; getDisplayFormat matches it against the keys of displayFormats.
	 */
	private String mProfileDisplayFormat;

	private boolean mRequired;
	private String mValidationExpression;

	/**
	 * Pairs each display format name with a ready Format. Each instance builds its own table with
	 * the default locale at construction, but objects made by clone share the same array and
	 * Format objects. Lookup is by exact, case-sensitive name. Keys ending in AMPM map to patterns
	 * that use the a marker with the 12-hour hh field.
	 */
	Object[][] displayFormats = {
			{ "Currency", NumberFormat.getCurrencyInstance() },
			{ "General Number", new DecimalFormat("#.#################") },
			{ "Fixed Number", new DecimalFormat("0.00") },
			{ "Standard Number", new DecimalFormat("#,##0.00") },
			{ "General Date",
					DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
							DateFormat.MEDIUM) },
			{ "Short Date", DateFormat.getDateInstance(DateFormat.SHORT) },
			{ "Medium Date", DateFormat.getDateInstance(DateFormat.MEDIUM) },
			{ "Long Date", DateFormat.getDateInstance(DateFormat.LONG) },
			{ "Full Date", DateFormat.getDateInstance(DateFormat.FULL) },
			{ "Short Time", DateFormat.getTimeInstance(DateFormat.SHORT) },
			{ "Medium Time", DateFormat.getTimeInstance(DateFormat.MEDIUM) },
			{ "Long Time", DateFormat.getTimeInstance(DateFormat.LONG) },
			{ "Full Time", DateFormat.getTimeInstance(DateFormat.FULL) },
			{ "yyyy-MM-dd", new SimpleDateFormat("yyyy-MM-dd") },
			{ "yyyy-MM-dd HH:mm", new SimpleDateFormat("yyyy-MM-dd HH:mm") },
			{ "yyyy-MM-dd HH:mm:ss",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") },
			{ "yyyy-MM-dd hh:mm AMPM",
					new SimpleDateFormat("yyyy-MM-dd hh:mm a") },
			{ "MM-dd-yyyy", new SimpleDateFormat("MM-dd-yyyy") },
			{ "MM-dd-yyyy HH:mm", new SimpleDateFormat("MM-dd-yyyy HH:mm") },
			{ "MM-dd-yyyy HH:mm:ss",
					new SimpleDateFormat("MM-dd-yyyy HH:mm:ss") },
			{ "MM-dd-yyyy hh:mm:ss AMPM",
					new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a") },
			{ "dd-MM-yyyy", new SimpleDateFormat("dd-MM-yyyy") },
			{ "dd-MM-yyyy HH:mm", new SimpleDateFormat("dd-MM-yyyy HH:mm") },
			{ "dd-MM-yyyy HH:mm:ss",
					new SimpleDateFormat("dd-MM-yyyy HH:mm:ss") },
			{ "dd-MM-yyyy hh:mm:ss AMPM",
					new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a") },
			{ "yyyy/MM/dd", new SimpleDateFormat("yyyy/MM/dd") },
			{ "yyyy/MM/dd HH:mm", new SimpleDateFormat("yyyy/MM/dd HH:mm") },
			{ "yyyy/MM/dd HH:mm:ss",
					new SimpleDateFormat("yyyy/MM/dd HH:mm:ss") },
			{ "yyyy/MM/dd hh:mm AMPM",
					new SimpleDateFormat("yyyy/MM/dd hh:mm a") },
			{ "MM/dd/yyyy", new SimpleDateFormat("MM/dd/yyyy") },
			{ "MM/dd/yyyy HH:mm", new SimpleDateFormat("MM/dd/yyyy HH:mm") },
			{ "MM/dd/yyyy HH:mm:ss",
					new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") },
			{ "MM/dd/yyyy hh:mm:ss AMPM",
					new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a") },
			{ "dd/MM/yyyy", new SimpleDateFormat("dd/MM/yyyy") },
			{ "dd/MM/yyyy HH:mm", new SimpleDateFormat("dd/MM/yyyy HH:mm") },
			{ "dd/MM/yyyy HH:mm:ss",
					new SimpleDateFormat("dd/MM/yyyy HH:mm:ss") },
			{ "dd/MM/yyyy hh:mm:ss AMPM",
					new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a") } };

	/**
	 * Leaves every field at its Java default, so strings such as mProfileDisplayFormat stay null
	 * until they are set.
	 */
	public FieldDefinition() {
		init();
	}

	/**
	 * A null entity leaves the object just as the no-argument constructor would.
	 */
	public FieldDefinition(IndexDefinitionEntity aFieldDef) {
		init();
		loadFromServer(aFieldDef);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// this should never happen since we are Cloneable
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Orders by toString, which is the field name, and the other object is compared by its own
	 * toString whatever its type. String comparison is case-sensitive, so "Zip" sorts before
	 * "amount" because uppercase letters have lower character codes.
	 */
	public int compareTo(Object anObject) {
		return this.toString().compareTo(anObject.toString());
	}

	/**
	 * The auto-populate default is the same value as mDefaultValue, which loadFromServer fills
	 * from the entity's default value.
	 */
	public String getAutoPopulateDefault() {
		return mDefaultValue;
	}

	public ClientProfile.AutoPopulateType getAutoPopulateType() {
		return mAutoPopulateType;
	}

	public CaptureDataType getDataType() {
		return mDataType;
	}

	public int getLength() {
		return mLength;
	}

	public String getId() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getProfileDisplayFormat() {
		return mProfileDisplayFormat;
	}

	public String getInputMask() {
		return mInputMask;
	}

	public float getMaxValue() {
		return mMaxValue;
	}

	public float getMinValue() {
		return mMinValue;
	}

	public String getPickListID() {
		return mPickListID;
	}

	public String getPickListParentFieldID() {
		return mPickListParentFieldID;
	}

	public String getPickListSourceID() {
		return mPickListSourceID;
	}

	public String getValidationExpression() {
		return mValidationExpression;
	}

	private void init() {
		mID = null;
	}

	public boolean isDisplayable() {
		return mDisplayable;
	}

	public boolean isLocked() {
		return mLocked;
	}

	public boolean isPickListCaseInsensitive() {
		return mPickListCaseInsensitive;
	}

	public boolean isRequired() {
		return mRequired;
	}

	/**
	 * Copies the entity's values and turns each absent boxed value into a default: a null max
	 * length gives mLength 0, a null data type is mapped as ordinal 0, and a null locked flag
	 * gives false. Text values pass through Utility.nonNullString before being stored.
	 */
	private void loadFromServer(IndexDefinitionEntity aFieldDef) {
		if (aFieldDef != null) {
			mID = aFieldDef.getIndexFieldID();
			mRequired = aFieldDef.isRequired();
			if (aFieldDef.getMaxLength() == null)
				mLength = 0;
			else
				mLength = aFieldDef.getMaxLength();
			if (aFieldDef.getDataType() == null)
				mDataType = toCaptureDataType(0);
			else
				mDataType = toCaptureDataType(aFieldDef.getDataType());
			mName = Utility.nonNullString(aFieldDef.getFieldName());
			setProfileDisplayFormat(Utility.nonNullString(aFieldDef
					.getDisplayFormat()));
			mInputMask = Utility.nonNullString(aFieldDef.getInputMask());
			mDefaultValue = Utility.nonNullString(aFieldDef.getDefaultValue());
			mPickListID = Utility.nonNullString(aFieldDef.getPickListID());
			mPickListParentFieldID = Utility.nonNullString(aFieldDef
					.getPickListParentID());
			mPickListSourceID = Utility.nonNullString(aFieldDef
					.getPickListSourceID());
			mValidationExpression = Utility.nonNullString(aFieldDef
					.getValidationExpression());
			if (aFieldDef.isLocked() == null)
				mLocked = false;
			else
				mLocked = aFieldDef.isLocked();

			// Not supplied by the server entity, set to defaults
			mDisplayable = true;
			mPickListCaseInsensitive = false;
			// NONE remains when the server's auto-populate ordinal matches no constant, for
			// example an ordinal past the last one.
			mAutoPopulateType = ClientProfile.AutoPopulateType.NONE;

			// Map the server's ordinal onto the auto populate type
			for (ClientProfile.AutoPopulateType autoPopType : ClientProfile.AutoPopulateType
					.values()) {
				if (autoPopType.ordinal() == aFieldDef.getAutoPopulate().intValue()) {
					mAutoPopulateType = autoPopType;
					break;
				}
			}

			mMaxValue = aFieldDef.getMaxValue();
			mMinValue = aFieldDef.getMinValue();

		}
	}

	/**
	 * Searches CaptureDataType linearly by position. Any ordinal without a constant, such as -1 or
	 * one past the last, yields ALPHANUMERIC.
	 */
	private CaptureDataType toCaptureDataType(int ordinalDataType) {
		CaptureDataType captureDataType = CaptureDataType.ALPHANUMERIC;
		for (CaptureDataType localDataType : CaptureDataType.values()) {
			if (localDataType.ordinal() == ordinalDataType) {
				captureDataType = localDataType;
				break;
			}
		}

		return captureDataType;
	}

	public void setAutoPopulateDefault(String mAutoPopulateDefault) {
		this.mDefaultValue = mAutoPopulateDefault;
	}

	public void setAutoPopulateType(ClientProfile.AutoPopulateType mAutoPopulateType) {
		this.mAutoPopulateType = mAutoPopulateType;
	}

	public void setDataType(CaptureDataType mDataType) {
		this.mDataType = mDataType;
	}

	public void setDisplayable(boolean mDisplayable) {
		this.mDisplayable = mDisplayable;
	}

	public void setLength(int mLength) {
		this.mLength = mLength;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * The name must equal a displayFormats key exactly for getDisplayFormat to find a Format.
	 */
	public void setProfileDisplayFormat(String mDisplayFormat) {
		this.mProfileDisplayFormat = mDisplayFormat;
	}

	public void setInputMask(String mInputMask) {
		this.mInputMask = mInputMask;
	}

	public void setLocked(boolean mLocked) {
		this.mLocked = mLocked;
	}

	public void setMaxValue(float mMaxValue) {
		this.mMaxValue = mMaxValue;
	}

	public void setMinValue(float mMinValue) {
		this.mMinValue = mMinValue;
	}

	public void setPickListCaseInsensitive(boolean mPickListCaseInsensitive) {
		this.mPickListCaseInsensitive = mPickListCaseInsensitive;
	}

	public void setPickListID(String mPickListID) {
		this.mPickListID = mPickListID;
	}

	public void setPickListParentFieldID(String mPickListParentFieldID) {
		this.mPickListParentFieldID = mPickListParentFieldID;
	}

	public void setPickListSourceID(String mPickListSourceID) {
		this.mPickListSourceID = mPickListSourceID;
	}

	public void setRequired(boolean mRequired) {
		this.mRequired = mRequired;
	}

	public void setValidationExpression(String mValidationExpression) {
		this.mValidationExpression = mValidationExpression;
	}

	/**
	 * Scans displayFormats in order and returns the first Format whose name equals
	 * mProfileDisplayFormat, or null when none matches. For example, "Fixed Number" yields
	 * DecimalFormat("0.00"), which formats 3.14159 as 3.14, while "fixed number" in lower case
	 * yields null. The returned Format is the table's own instance, so changes made to it carry
	 * over to later calls.
	 */
	public java.text.Format getDisplayFormat() {
		java.text.Format format = null;
		for (int idx = 0; idx < displayFormats.length; idx++) {
			if (displayFormats[idx][0].equals(mProfileDisplayFormat)) {
				format = (Format) displayFormats[idx][1];
				break;
			}
		}

		return format;
	}

	/**
	 * The name serves as the display text and as the basis for compareTo.
	 */
	public String toString() {
		return mName;
	}
}
