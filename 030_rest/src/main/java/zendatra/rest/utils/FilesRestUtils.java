/*
 * Helpers of the files API: the revision selection locals from the request, metadata beans from
 * the rows of DOC_INFO, REVISION_HISTORY or SearchResults, and uploaded files written to temporary
 * files that the check-in services read ("<field>" is the client's file name, "<field>:path" the
 * temporary file).
 */
package zendatra.rest.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.beans.MetadataBean;
import zendatra.rest.beans.RevMetaBean;
import zendatra.soap.SoapUtils;

public class FilesRestUtils
{
	/** The part suffixes under which the resource layer hands on an uploaded file. */
	private static final String STREAM_SUFFIX = "_stream";

	private static final String FILE_NAME_SUFFIX = "_fileName";

	/**
	 * RevisionSelectionMethod from the request's revisionSelectionMethod, else RevLabel when a
	 * version is given, else Latest; a version is the dRevLabel.
	 */
	public static void setVersionAndVersionSelectionMethod(DataBinder binder, Map<String, String> params)
	{
		String method = params.getOrDefault("revisionSelectionMethod", params.get("RevisionSelectionMethod"));
		String version = params.getOrDefault("version", params.get("dRevLabel"));
		if (StringUtils.isNullOrEmpty(method))
		{
			method = StringUtils.isNullOrEmpty(version) ? "Latest" : "RevLabel";
		}
		binder.putLocal("RevisionSelectionMethod", method);
		if (!StringUtils.isNullOrEmpty(version))
		{
			binder.putLocal("dRevLabel", version);
		}
	}

	public static MetadataBean buildMetadataBeanEx(ResultSet rs)
	{
		return buildMetadataBeanEx(rs, null);
	}

	/** The current row as metadata, of the comma-separated fields (all when none are given). */
	public static MetadataBean buildMetadataBeanEx(ResultSet rs, String fields)
	{
		return fill(new MetadataBean(), rs, fields);
	}

	public static List<MetadataBean> buildMetadataBeanItemsEx(ResultSet rs, String fields)
	{
		List<MetadataBean> items = new ArrayList<>();
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			items.add(buildMetadataBeanEx(rs, fields));
		}
		return items;
	}

	/** The item's metadata (first DOC_INFO row) with its revisions under "revisions". */
	public static RevMetaBean buildRevisionMetaBean(ResultSet docInfo, ResultSet revHistory, String fields)
	{
		docInfo.first();
		RevMetaBean bean = fill(new RevMetaBean(), docInfo, fields);
		bean.set("revisions", RestImplementationUtils.convertResultSetToBeanList(revHistory, null, true));
		return bean;
	}

	private static <T extends GenericBean> T fill(T bean, ResultSet rs, String fields)
	{
		List<String> fieldList = StringUtils.isNullOrEmpty(fields) ? null : StringUtils.makeListFromSequenceSimple(fields);
		bean.getValues().putAll(RestImplementationUtils.buildGenericBean(rs, fieldList, true).getValues());
		return bean;
	}

	/**
	 * Writes each uploaded file to a temporary file of the binder. Unless isOptional, a request
	 * without any file is refused (400 naming primaryFile). Returns null when all went well.
	 */
	public static Response prepareUploadedFiles(DataBinder binder, Map<String, Object> fileStreamData,
		boolean isAnonymous, boolean isOptional) throws ServiceException
	{
		boolean hasFile = false;
		for (Map.Entry<String, Object> entry : fileStreamData.entrySet())
		{
			if (entry.getKey().endsWith(STREAM_SUFFIX) && entry.getValue() instanceof InputStream in)
			{
				String field = entry.getKey().substring(0, entry.getKey().length() - STREAM_SUFFIX.length());
				String fileName = (String) fileStreamData.get(field + FILE_NAME_SUFFIX);
				binder.putLocal(field, fileName);
				writeInputStreamToFile(in, SoapUtils.getTempFile(binder, field, fileName));
				hasFile = true;
			}
		}
		if (!hasFile && !isOptional)
		{
			return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous, "primaryFile");
		}
		return null;
	}

	public static void writeInputStreamToFile(InputStream in, String filePath) throws ServiceException
	{
		try (InputStream input = in)
		{
			Files.copy(input, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", e.getMessage(), filePath), e);
		}
	}
}
