/*
 * Picks an icon for a capture document from the source format that its parent batch records for
 * the first page's image. On Windows the inherited extension lookup supplies it. Elsewhere the
 * inherited mapExtToIcon cache is checked first, and on a miss the icon is read from the page's
 * file in the batch folder and stored under that format.
 */
package oracle.oddc.client;

import java.io.File;

import javax.swing.Icon;

import oracle.odc.fileiconmanager.FileIconManager;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;

public class DocumentIconManager extends FileIconManager
{

  private boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
  
  public Icon getIconFromDocument(CaptureDocument document)
  {
    // A document with no pages, or one whose first page has an empty source format, yields null,
    // so callers must accept no icon.
    if (document.getPageCount() == 0)
      return null;
    
    Icon icon = null;
    CaptureDocumentPage firstPage = document.getPage(0);
    CaptureBatch batch = document.getParentBatch();
    String sourceFormat = batch.getItems().get(firstPage.getImageFilenameKey()).getSourceFormat();
    
    if (!sourceFormat.isEmpty())
    {
      if(isWindows)
      {
        icon = this.getIconFromExtension(sourceFormat);
      }
      else
      {
        icon = mapExtToIcon.get(sourceFormat);
        // use file system to chase up icon
        if (icon == null) 
        {
          File docFile = new File(batch.getBatchPath(), firstPage.getImageFilenameKey());
          icon = this.getIconFromFile(docFile);
          // we need to populate map
          mapExtToIcon.put(sourceFormat, icon);
        }
      }
    }
    return icon;
  }
  
}
