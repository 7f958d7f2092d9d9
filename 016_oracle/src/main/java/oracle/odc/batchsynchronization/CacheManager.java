/*
 * Deletes expired batch folders from an on-disk cache laid out as root, then site, then workspace,
 * then batch folder. The public entry points differ only in scope. pruneSystemCache walks every
 * site directory, pruneSiteCache walks every workspace of one site, and pruneWorkspaceCache covers
 * one workspace. pruneUserWorkspaces first loads the workspaces from the server through
 * CaptureStateManager so each one is pruned with its own expiration setting. Every route ends in
 * prunePath, which keeps folders holding lock.nfo and deletes a batch folder whose last-modified
 * day lies more than expirationDays calendar days before today. An expiration of zero or less
 * turns deletion off.
 */
package oracle.odc.batchsynchronization;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.CaptureWorkspaces;

public class CacheManager {

    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
    
    /**
     * Root that every site and workspace path is resolved against.
     */
    protected File cachePath;
    
    public CacheManager(final File cachePath) {
        this.cachePath = cachePath;
    }
    
    /**
     * Prune the cache of all of the batch folders for the given site and
     * workspace based on the given expiration days.
     *  
     * @param siteID The definition identifier
     * @param workspaceID The capture workspace identifier
     * @param expirationDays The number of days to prune the cache by.
     */
    public void pruneWorkspaceCache(final String siteID, 
                                    final String workspaceID, 
                                    final Integer expirationDays) {

        // For example, siteID "S1" and workspaceID "W2" give cachePath/S1/W2.
        final File startPath = new File(cachePath, siteID + File.separator + workspaceID);
        prunePath(startPath, expirationDays);
        
    }

    /**
     * Prune the cache of every workspace of the given site using the
     * given expiration days.
     * 
     * @param siteID The definition identifier
     * @param expirationDays The number of days to prune the cache by
     */
    public void pruneSiteCache(final String siteID,
                               final Integer expirationDays) {

        final File sitePath = new File(cachePath, siteID);
        pruneSiteCache(sitePath, expirationDays);
        
    }
    
    /**
     * Prune all of the workspaces under the given site root based on the
     * expiration days.
     * 
     * @param sitePath The site definition path in the cache
     * @param expirationDays The expiration days for the workspace.
     */
    protected void pruneSiteCache(final File sitePath,
                                  final Integer expirationDays) {
        
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // site is a no-op.
        final File[] workspaces = sitePath.listFiles();
        if (workspaces != null) {
            
            for (int index = 0; index < workspaces.length; index ++) {
                final File wsPath = workspaces[index];
                // Plain files are passed on too; prunePath gets null from listFiles for them and
                // returns.
                prunePath(wsPath, expirationDays);
            }
            
        }
        
    }
    
    /**
     * Load the user's accessible workspaces from the server and prune the
     * cache of each of them for the given site, based on the workspace's
     * batch expiration setting.
     * 
     * @param siteID The definition identifier
     * @throws Exception
     */
    public void pruneUserWorkspaces ( final String siteID ) 
        throws Exception {
        
        final CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
        // The workspace list must be loaded before values() is read; any exception from the server
        // call propagates to the caller and nothing is pruned.
        workspaces.loadFromServer();
        
        for ( final CaptureWorkspace ws : workspaces.values() ) {
            // Each workspace uses its own expiration days rather than one shared value.
            pruneWorkspaceCache(siteID, ws.getId(), ws.getBatchExpirationDays());
        }
        
    }
    
    /**
     * Walk through every file cached item (note, it is not required that the 
     * siteID or workspaceID still exist on the server) do not prune any 
     * folders which are "locked" have an item which doesn't have a 'timeout' 
     * (supplied) exceeding the amount of days (given expirationDays).
     * 
     * @param expirationDays The number of days to expire files.
     */
    public void pruneSystemCache(final Integer expirationDays) {
        
        // Get the root entries
        final File[] systemCaches = cachePath.listFiles();
        // No cache root means there is nothing to prune.
        if (systemCaches == null) {
            return;
        }
        
        // Do a more completely pruning which prunes the workspace folders
        for (int index = 0; index < systemCaches.length; index ++) {
            
            final File siteCache = systemCaches[index];
            // Only directories are treated as sites; loose files at the root are ignored.
            if (siteCache.isDirectory()) {
                
                pruneSiteCache(siteCache, expirationDays);
                
            }
            
        }
        
    }
    
    /**
     * Prune the given path by removing any batch folders directly under it
     * which are beyond the expiration days (path should be a folder).  
     * Folders which contain a lock file are skipped.
     * 
     * @param workspacePath The root path of the folders to prune.
     * @param expirationDays The number of days to expire files.
     */
    private void prunePath(final File workspacePath, final Integer expirationDays)
    {

        final File[] batchDirs = workspacePath.listFiles();
        if (batchDirs == null) {
            return;
        }
        
        for (int index = 0; index < batchDirs.length; index ++) {

            final File batchDir = batchDirs[index];
            if ( !batchDir.isDirectory() ) {
                continue;
            }
            
            // The lock check comes before the age check, so a locked batch is kept however old it
            // is.
            if ( batchHasLockFile(batchDir) ) {
                continue;
            }
            
            if ( hasBatchExpired(batchDir, expirationDays) ) {
                // The contents go first because File.delete fails on a non-empty directory. Delete
                // results are ignored, so a file that cannot be removed leaves the folder in place
                // until a later run.
                deleteBatchContent(batchDir);
                batchDir.delete();
            }
            
        }
        
    }
    
    /**
     * Evaluate the existence of a lock file for the given folder.
     * 
     * @param batchDir The batch folder to check.
     * 
     * @return True if the folder contains a lock file, false otherwise.
     */
    private boolean batchHasLockFile ( final File batchDir ) {
        
        // Only a lock.nfo directly inside the batch folder counts; one in a subfolder does not
        // protect it.
        final File lockFile = new File(batchDir, "lock.nfo");
        return lockFile.exists();
        
    }

    /**
     * Delete all of the contents of the given folder, starting from the 
     * lowest sub-levels on up.  Do not delete the actually directory 
     * itself, only the content.
     * 
     * @param batchDir The batch folder to delete the content of.
     */
    private void deleteBatchContent ( final File batchDir ) {
        
        // Depth-first: each subdirectory is emptied by the recursive call before its own delete on
        // the following lines.
        final File[] content = batchDir.listFiles();
        for (int index = 0; index < content.length; index ++) {
            
            // Recursively call if the current is a directory
            final File currentFile = content[index];
            if (currentFile.isDirectory()) {
                deleteBatchContent(currentFile);
            }
            
            // Delete the item.
            currentFile.delete();
            
        }
        
    }
    
    /**
     * Determine if the given batch directory has expired based on whether or not
     * it's last modified date is contained within the timeout cutoff.  Basically if
     * today is greater than the last modified date plus the expiration days, then
     * expire this item (returns true) otherwise return false.
     * 
     * @param batchDir The batch directory to compare.
     * @param expirationDays The number of days to expire the content.
     * 
     * @return True if the content of this folder has expired, false otherwise.
     */
    private Boolean hasBatchExpired(final File batchDir, final Integer expirationDays) {

        // Handle the situation where the expiration days are disabled
        if (expirationDays <= 0) {
            // Zero or negative days means the batch never expires.
            return Boolean.FALSE;
        }
        
        final Date today = new Date();
        // The age comes from the batch folder's own modification time, not from the newest file
        // inside it.
        final Date fileDate = new Date ( batchDir.lastModified() );
        
        // The comparison is strict: with 7 days, a folder last modified 7 calendar days ago is
        // kept and one modified 8 days ago is deleted.
        return countDaysBetween(fileDate, today) > expirationDays;

    }
    
    private long countDaysBetween( final Date start, final Date end ) {

        // A modification time later than now makes end fall before start, and the exception
        // propagates out of the prune call.
        if ( end.before(start) )
        {
            throw new IllegalArgumentException(
                "The end date must be later than the start date");
        }

        Calendar startCal = GregorianCalendar.getInstance();
        startCal.setTime(start);
        // Both times are cut back to local midnight, so calendar days are counted. For example,
        // 23:50 on day D and 00:10 on day D+2 count as 2 days although only about 24 hours have
        // passed.
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        
        long startTime = startCal.getTimeInMillis();

        Calendar endCal = GregorianCalendar.getInstance();
        endCal.setTime(end);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);        
        
        long endTime = endCal.getTimeInMillis();
        // Integer division drops any partial day.
        return (endTime - startTime) / MILLISECONDS_IN_DAY;
        
    }
    
}
