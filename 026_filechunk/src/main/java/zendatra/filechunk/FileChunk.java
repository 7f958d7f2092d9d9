/*
 * Holds one uploaded chunk's database record (owner, object name, create and expiry dates,
 * extension count, storage rule and type, size and external location) and builds lists of these
 * records from a ResultSet. constructFromResultSet walks the rows starting from the first and
 * hands each one to constructFromResultSetRow, which reads the columns by name and calls the
 * constructor. The cleanup task uses these lists to pick which chunks to delete and how. The
 * resolved external location is set separately after construction and is not kept across
 * serialization.
 */
package zendatra.filechunk;

import zendatra.common.NumberUtils;
import zendatra.data.ResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A representation of User uploaded Chunks of Data.
 */
public class FileChunk implements  Serializable 
{

    /**
     * These fields are set only by the constructor and have no setters, so a chunk's stored
     * attributes never change after it is built.
     */
    private String m_owner ;
    private String m_objectName;
    private Date m_chunkcreateDate;
    private Date m_chunkexpiryDate;
    private int m_chunkexpirationExtensions ;
    private String m_storageRule;
    private String m_chunkStorageType ;
    private long m_chunkSize;
    private String m_chunkExternalLocation ;
    
    //Transient Don't Serialize these
    private transient String resolvedExternalLocation ;
    
    
    public FileChunk(String owner,String objectName,Date chunkCreateDate,
            Date chunkExpiryDate, int chunkExpirationExtensions,
            String storageRule, String chunkStorageType, long chunkSize,
            String chunkExternalLocation)
    {
        this.m_owner = owner;
        this.m_objectName = objectName;
        this.m_chunkcreateDate = chunkCreateDate;
        this.m_chunkexpiryDate = chunkExpiryDate;
        this.m_chunkexpirationExtensions = chunkExpirationExtensions;
        this.m_storageRule = storageRule;
        this.m_chunkStorageType = chunkStorageType;
        this.m_chunkSize = chunkSize;
        this.m_chunkExternalLocation = chunkExternalLocation;
    }


    public String getOwner()
    {
        return m_owner;
    }
    
    public String getObjectName()
    {
        return m_objectName;
    }

    public Date getChunkCreateDate()
    {
        return m_chunkcreateDate;
    }

    public Date getChunkExpiryDate()
    {
        return m_chunkexpiryDate;
    }

    public int getChunkExpirationExtensions()
    {
        return m_chunkexpirationExtensions;
    }

    public String getStorageRule()
    {
        return m_storageRule;
    }

    public String getChunkStorageType()
    {
        return m_chunkStorageType;
    }

    public long getChunkSize()
    {
        return m_chunkSize;
    }

    public String getChunkExternalLocation()
    {
        return m_chunkExternalLocation;
    }

    /**********
     * Construct a List of FileChunk objects from the ResultSet
     * 
     * @param rs
     * @return null - if the rs is null; an empty list - if the rs is empty
     */
    protected static List<FileChunk> constructFromResultSet(ResultSet rs)
    {
        // return immediately if we have a null result set
        // A null set gives null, while an empty set gives an immutable empty list, so callers must
        // check for null and must not add to the returned list.
        if (rs == null)
        {
            return null;
        }

        // If there are no contents we return an empty list
        if (rs.isEmpty())
        {
            return Collections.emptyList();
        }
        // Now Loop thru the resultset and retreive the chunk values.
        List<FileChunk> fileChunkList = new ArrayList<FileChunk>();
        // Rewinds the cursor to the first row so every row is read even if the set was already
        // iterated; each pass builds one chunk, and next() advances until isRowPresent is false.
        rs.first();
        while (rs.isRowPresent())
        {
            // Create a FileChunk object from the Row.
            FileChunk chunk = FileChunk.constructFromResultSetRow(rs);
            fileChunkList.add(chunk);
            rs.next();
        }// end foreach row

        return fileChunkList;

    }

    private static FileChunk constructFromResultSetRow(ResultSet rs)
    {
        // Retrieve chunk attributes from the resultset.
        String owner = rs.getStringValueByName(FileChunkConstants.CHUNK_OWNER_KEY);
        String objectName = rs.getStringValueByName(FileChunkConstants.OBJECT_NAME_KEY);
        Date chunkCreateDate = rs.getDateValueByName(FileChunkConstants.CHUNK_CREATE_DATE_KEY);
        Date chunkExpiryDate = rs.getDateValueByName(FileChunkConstants.CHUNK_EXPIRY_DATE_KEY);

        // The extension count and the size arrive as strings and are parsed with 0 given as the
        // fallback value.
        int chunkExpirationExtensions = NumberUtils.parseInteger(rs.getStringValueByName(FileChunkConstants.CHUNK_EXPIRATION_EXTENSIONS_KEY),
                0);
        // The storage rule and storage type columns are read by literal name rather than through
        // FileChunkConstants, and toString prints them under the same literals.
        String storageRule = rs.getStringValueByName("xStorageRule");
        String chunkStorageType = rs.getStringValueByName("dChunkStorageType");

        long chunkSize = NumberUtils.parseLong(rs.getStringValueByName(FileChunkConstants.CHUNK_SIZE_KEY), 0);
        String chunkExternalLocation = rs.getStringValueByName(FileChunkConstants.CHUNK_EXTERNAL_LOCATION_KEY);

        // Create the chunk.
        return new FileChunk(owner, objectName, chunkCreateDate, chunkExpiryDate, chunkExpirationExtensions,
                storageRule, chunkStorageType, chunkSize, chunkExternalLocation);
    }

    /**
     * Set by callers after construction; nothing in this class derives it from
     * m_chunkExternalLocation.
     */
    public void setResolvedExternalLocation(String resolvedExternalLocation)
    {
        this.resolvedExternalLocation = resolvedExternalLocation;
    }

    public String getResolvedExternalLocation()
    {
        return resolvedExternalLocation;
    }

    @Override
    public String toString()
    {
        // Lists each stored attribute under its column name, one per line; the chunk size and the
        // resolved external location are not included.
        StringBuilder s = new StringBuilder();
        s.append("FileChunk has following attributes ::");
        s.append("\n " + FileChunkConstants.CHUNK_OWNER_KEY + " =" + m_owner);
        s.append("\n " + FileChunkConstants.OBJECT_NAME_KEY + " =" + m_objectName);
        s.append("\n " + FileChunkConstants.CHUNK_CREATE_DATE_KEY + " =" + m_chunkcreateDate);
        s.append("\n " + FileChunkConstants.CHUNK_EXPIRY_DATE_KEY + " =" + m_chunkexpiryDate);
        s.append("\n " + FileChunkConstants.CHUNK_EXPIRATION_EXTENSIONS_KEY + " =" + m_chunkexpirationExtensions);
        s.append("\n " + "xStorageRule" + " =" + m_storageRule);
        s.append("\n " + "dChunkStorageType" + " =" + m_chunkStorageType);
        s.append("\n " + FileChunkConstants.CHUNK_EXTERNAL_LOCATION_KEY + " =" + m_chunkExternalLocation);

        return s.toString();
    }
    /*
     * Version Info method.
     */
    public static Object idcVersionInfo(Object idcObj)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174157 $";
    }


}
