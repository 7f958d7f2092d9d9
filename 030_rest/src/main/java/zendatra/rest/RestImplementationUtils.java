/*
 * Conversions that the REST implementations and beans share: binder and result-set values to JSON
 * values (numbers, booleans, ISO 8601 dates), JSON names from field names, and the look-up of a
 * revision by its dID or of the dID that a revision selection method picks.
 */
package zendatra.rest;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.exceptions.RestFailedParseDateException;

public class RestImplementationUtils
{
	public static String formatEmptyStringToNull(String value)
	{
		return value == null || value.isEmpty() ? null : value;
	}

	/** The field name as a JSON name: all lower case, or only its first letter lowered. */
	public static String formatString(String name, Boolean convertFirstLetterToSmallCase, Boolean convertToSmallCase)
	{
		if (name == null || name.isEmpty())
		{
			return name;
		}
		if (Boolean.TRUE.equals(convertToSmallCase))
		{
			return name.toLowerCase();
		}
		return Boolean.TRUE.equals(convertFirstLetterToSmallCase)
				? Character.toLowerCase(name.charAt(0)) + name.substring(1) : name;
	}

	/** A binder value as a JSON value by the field type that the binder gives the key. */
	public static Object formatValue(DataBinder binder, String key, String value)
	{
		FieldInfo fi = new FieldInfo();
		fi.m_name = key;
		String type = binder.getFieldType(key);
		fi.m_type = "int".equals(type) ? FieldInfo.INT : "bool".equals(type) ? FieldInfo.BOOLEAN
				: "date".equals(type) ? FieldInfo.DATE : FieldInfo.STRING;
		return formatValue(fi, value);
	}

	/** A value as a JSON value by its field's type; an empty value is null. */
	public static Object formatValue(FieldInfo fi, String value)
	{
		if (value == null || value.isEmpty())
		{
			return null;
		}
		switch (fi.m_type)
		{
			case FieldInfo.INT:
				Long number = formatToLong(value);
				return number == null ? value : number;
			case FieldInfo.BOOLEAN:
				return StringUtils.convertToBool(value, false);
			case FieldInfo.DATE:
				return formatISO8601DateIgnoreError(value);
			default:
				return value;
		}
	}

	/** A database date ("yyyy-MM-dd HH:mm:ss[.f]" or "{ts '...'}") in ISO 8601 form. */
	public static String formatISO8601Date(String value) throws RestFailedParseDateException
	{
		try
		{
			String ts = value.replaceAll("^\\{ts '|'}$", "").trim();
			Timestamp date = Timestamp.valueOf(ts.length() == 10 ? ts + " 00:00:00" : ts);
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
		}
		catch (IllegalArgumentException e)
		{
			throw new RestFailedParseDateException(value);
		}
	}

	/** As formatISO8601Date; a value that is not a date comes back as it is. */
	public static String formatISO8601DateIgnoreError(String value)
	{
		try
		{
			return value == null || value.isEmpty() ? value : formatISO8601Date(value);
		}
		catch (RestFailedParseDateException e)
		{
			return value;
		}
	}

	public static BigInteger formatToBigInteger(String value)
	{
		Long number = formatToLong(value);
		return number == null ? null : BigInteger.valueOf(number);
	}

	public static Integer formatToInt(String value)
	{
		Long number = formatToLong(value);
		return number == null ? null : number.intValue();
	}

	/** The number, or null when the value is empty or not an integer. */
	public static Long formatToLong(String value)
	{
		try
		{
			return value == null || value.isBlank() ? null : Long.valueOf(value.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static boolean validateRestParameterIsValidBool(String value)
	{
		return value != null && value.trim().matches("(?i)true|false|1|0");
	}

	/** Each row of rs as a bean (null when there is no result set); see buildGenericBean. */
	public static ArrayList<GenericBean> convertResultSetToBeanList(ResultSet rs, List<String> fields, boolean typedValues)
	{
		if (rs == null)
		{
			return null;
		}
		ArrayList<GenericBean> beans = new ArrayList<>();
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			beans.add(buildGenericBean(rs, fields, typedValues));
		}
		return beans;
	}

	/**
	 * The current row of rs as a bean of the given fields (all fields when null); with typedValues a
	 * field named ...ID is a number, ...Date an ISO 8601 date and dIs... a boolean.
	 */
	public static GenericBean buildGenericBean(ResultSet rs, List<String> fields, boolean typedValues)
	{
		GenericBean bean = new GenericBean();
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			String name = rs.getFieldName(i);
			if (fields != null && !fields.isEmpty() && !fields.contains(name))
			{
				continue;
			}
			FieldInfo fi = new FieldInfo();
			fi.m_name = name;
			if (typedValues)
			{
				fi.m_type = name.endsWith("ID") ? FieldInfo.INT : name.endsWith("Date") ? FieldInfo.DATE
						: name.startsWith("dIs") ? FieldInfo.BOOLEAN : FieldInfo.STRING;
			}
			bean.set(name, formatValue(fi, rs.getStringValue(i)));
		}
		return bean;
	}

	/** The given columns of the revision with this dID, or null when there is none. */
	public static Map<String, String> getRevisionsRowByID(String dID, String... columns)
	{
		if (StringUtils.isNullOrEmpty(dID))
		{
			return null;
		}
		Properties props = new Properties();
		props.put("dID", dID);
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		try
		{
			ResultSet rs = ws.createResultSet("QdocID", new PropParameters(props));
			if (rs == null || !rs.first())
			{
				return null;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (String column : columns)
			{
				row.put(column, rs.getStringValueByName(column));
			}
			return row;
		}
		catch (DataException e)
		{
			return null;
		}
		finally
		{
			ws.releaseConnection();
		}
	}

	/**
	 * Puts into the binder the dID of the revision of its dDocName that the method picks: "Latest"
	 * (the newest revision), "LatestReleased" (the newest released one) or "RevLabel" (the one with
	 * the binder's dRevLabel).
	 */
	public static void getdIDByRevSelectionMethod(DataBinder binder, String revSelectionMethod) throws ServiceException
	{
		String query = "RevLabel".equalsIgnoreCase(revSelectionMethod) ? "QdocRev"
				: "LatestReleased".equalsIgnoreCase(revSelectionMethod) ? "QlatestReleasedIDByName" : "QdocName";
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		try
		{
			ResultSet rs = ws.createResultSet(query, binder);
			if (rs == null || !rs.first())
			{
				throw new ServiceException(-16, LocaleUtils.encodeMessage("csRevisionNotFound", null,
						binder.getLocal("dDocName"), revSelectionMethod));
			}
			binder.putLocal("dID", rs.getStringValueByName("dID"));
		}
		catch (DataException e)
		{
			throw new ServiceException(e.m_errorCode, e.getMessage());
		}
		finally
		{
			ws.releaseConnection();
		}
	}
}
