/*
 * Holds one owner's file chunk usage, a chunk count and a byte total, as a mutable value with both
 * absolute setters and signed adjusters. It can be built from numbers, from numeric strings, or
 * from a UserData record's dName, dUserChunkTotalCount and dUserChunkTotalSize properties.
 */
package zendatra.filechunk;

import zendatra.shared.UserData;

public class FileChunkUtilizationRecord
{
	private int m_chunkCount;
	private long m_bytesUsed;
	private String m_owner;

	public FileChunkUtilizationRecord(final int chunkCount, final long bytesUsed)
	{
		// The record has no owner; getOwner returns null until setOwner is called.
		this(null, chunkCount, bytesUsed);
	}

	public FileChunkUtilizationRecord(final String owner, final int chunkCount, final long bytesUsed)
	{
		m_owner = owner;
		m_chunkCount = chunkCount;
		m_bytesUsed = bytesUsed;
	}

	/**
	 * Parsing throws NumberFormatException for null or non-numeric text, e.g. "12.5" as the count.
	 */
	public FileChunkUtilizationRecord(final String owner, final String chunkCount, final String bytesUsed)
	{
		m_owner = owner;

		m_chunkCount = Integer.parseInt(chunkCount);
		m_bytesUsed = Long.parseLong(bytesUsed);
	}

	/**
	 * Reads the same user fields that updateUsersFileChunkUtilizationInfo writes; the count and
	 * size properties must hold whole numbers or parsing throws.
	 */
	public FileChunkUtilizationRecord(final UserData userData)
	{
		final String owner = userData.getProperty("dName");
		final String chunkCount = userData.getProperty("dUserChunkTotalCount");
		final String bytesUsed = userData.getProperty("dUserChunkTotalSize");

		m_owner = owner;
		m_chunkCount = Integer.parseInt(chunkCount);
		m_bytesUsed = Long.parseLong(bytesUsed);
	}

	/**
	 * Adds a signed delta; int addition wraps around silently on overflow.
	 */
	public void adjustChunkCount(final int changedAmount)
	{
		m_chunkCount += changedAmount;
	}

	public void setChunkCount(int chunkCount)
	{
		m_chunkCount = chunkCount;
	}

	public int getChunkCount()
	{
		return m_chunkCount;
	}

	public void adjustBytesUsed(final long changedAmount)
	{
		m_bytesUsed += changedAmount;
	}

	public void setBytesUsed(final long bytesUsed) {
		m_bytesUsed = bytesUsed;
	}

	public long getBytesUsed()
	{
		return m_bytesUsed;
	}

	public void setOwner(final String owner)
	{
		m_owner = owner;
	}

	public String getOwner()
	{
		return m_owner;
	}

	public static Object idcVersionInfo(final Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174157 $";
	}
}
