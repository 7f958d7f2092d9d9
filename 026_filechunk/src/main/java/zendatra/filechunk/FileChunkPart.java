/*
 * Pairs a FileChunk with an optional list of ranges, used when the part stands for a merged chunk;
 * each Range is a zero-based start index plus a length.
 */
package zendatra.filechunk;

import java.util.ArrayList;

/**
 * Used to hold data to support a file chunk part.
 */
public class FileChunkPart
{
	private FileChunk m_fileChunk;
	private ArrayList<Range> m_orderedRanges = null;
	
	public static class Range
	{
	  /**
	   * The only constructor overwrites both -1 defaults, and there are no setters, so a Range
	   * keeps the values it was built with.
	   */
	  private long zeroBasedBeginIndexInclusive = -1;
	  private long length = -1;
	  
	  public Range(long zeroBasedBeginIndexInclusive, long length)
	  {
	    this.zeroBasedBeginIndexInclusive = zeroBasedBeginIndexInclusive;
	    this.length = length;
	  }

    public long getZeroBasedBeginIndexInclusive()
    {
      return zeroBasedBeginIndexInclusive;
    }

    public long getLength()
    {
      return length;
    }
	}

	/**
	 * Constructor.
	 * 
	 * @param chunk The chunk.
	 */
	public FileChunkPart(FileChunk chunk)
	{
		this(chunk, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param chunk The chunk.
	 * @param orderedRanges The ordered ranges to be used for a part that represents a merged chunk.
	 */
	public FileChunkPart(FileChunk chunk, ArrayList<Range> orderedRanges)
	{
		m_fileChunk = chunk;
		m_orderedRanges = orderedRanges;
	}
	
	public boolean isRangeRestricted()
	{
	  // A null list and an empty list both count as unrestricted, so a part made with new
	  // FileChunkPart(chunk) returns false.
	  return m_orderedRanges != null && !m_orderedRanges.isEmpty();
	}

	public void setFileChunk(FileChunk fileChunk) 
	{
		this.m_fileChunk = fileChunk;
	}

	public FileChunk getFileChunk() 
	{
		return m_fileChunk;
	}

	public void setOrderedRanges(ArrayList<Range> orderedRanges) 
	{
		// The list is stored as given, so later changes by the caller show through
		// getOrderedRanges.
		this.m_orderedRanges = orderedRanges;
	}

	public ArrayList<Range> getOrderedRanges() 
	{
		return m_orderedRanges;
	}

	public static Object idcVersionInfo(Object arg0)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174157 $";
	}
	
}
