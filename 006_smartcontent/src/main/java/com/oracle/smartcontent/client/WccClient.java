/*
 * Copies the primary file of a content revision, identified by dID, into a temporary file. It runs
 * a Service as the default admin user, looks the revision up with the QdocInfo query, builds a
 * file-store descriptor from the result and streams the content to disk. Failures during the
 * lookup and copy are logged and reported to the caller as a null return.
 */
package com.oracle.smartcontent.client;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.server.Service;
import zendatra.server.ServiceData;
import zendatra.shared.SecurityUtils;
import zendatra.shared.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the primary file of a content revision into a temporary file.
 */


public class WccClient {

    /**
     * Returns null when dID is null, when the query finds no row, or when opening, copying or
     * closing the streams fails. The file is not deleted here, so removing it is left to the
     * caller.
     */
    public static File getFileData(Workspace m_ws, String dID) throws DataException, ServiceException {
        //Set up a service running as the default admin user
        Service service = new Service();
        service.init(m_ws, null, new DataBinder(), new ServiceData());
        service.initDelegatedObjects();
        UserData userData = SecurityUtils.createDefaultAdminUserData();
        service.setUserData(userData);
        if (dID == null) {
            return null;
        }
        File targetFile = null;
        try {
            DataBinder fileBinder = service.getBinder();
            fileBinder.putLocal("dID", dID);
            //query for file info
            ResultSet rset = m_ws.createResultSet("QdocInfo", fileBinder);
            if (rset == null || rset.isEmpty()) {
                Report.error("smartcontent", "Resultset is empty. Cannot read the Image data for dID: " + dID, null);
                return targetFile;
            }

            DataResultSet drset = new DataResultSet();
            // The query rows are copied into a DataResultSet and bound as DOC_INFO, and
            // RenditionId is set to primaryFile, so the binder passed to createDescriptor names
            // both the revision and the rendition to read.
            drset.copy(rset);
            //set it in the binder object
            fileBinder.addResultSet("DOC_INFO", drset);
            fileBinder.putLocal("RenditionId", "primaryFile");

            InputStream iStream = null;
            //create descriptor and initialize
            IdcFileDescriptor desc = service.m_fileStore.createDescriptor(fileBinder, null, service);

            try {
                //read content stream
                iStream = service.m_fileStore.getInputStream(desc, null);
            }
            catch(IOException ioe) {
                Report.error("smartcontent", "IOException", ioe);
                return null;
            }

            // Example: dID 1234 gives the temporary directory followed by smartcontent/1234; a
            // later call for the same dID overwrites that file.
            String tempFilePath =  DataBinder.getTemporaryDirectory() + "smartcontent/" + dID;
            targetFile =  new File(tempFilePath);

            OutputStream oStream = null;
            //read contents and write it to the temporary file
            try {
                // Creates the smartcontent folder if it is missing, before the output stream
                // opens.
                targetFile.getParentFile().mkdirs();
                oStream = new FileOutputStream(targetFile);
                byte[] buffer = new byte[8192];
                int bytesRead;
                // read returns -1 at the end of the stream; only bytesRead bytes of each 8192-byte
                // buffer are written, so a final partial block is copied exactly.
                while ((bytesRead = iStream.read(buffer)) != -1) {
                    oStream.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                Report.error("smartcontent", "Exception", e);
                return null;
            } finally {
                // The output is closed before the input; if either close throws, the method
                // returns null even after a complete copy.
                try {
                    if (oStream != null) {
                        oStream.close();
                    }
                    if (iStream != null) {
                        iStream.close();
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        } catch (Exception e) {
            Report.error("smartcontent", "Exception", e);
            return targetFile;
        }
        return targetFile;
    }
	public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
    }
}
