/*
 * Looks up platform file icons through FileSystemView and caches them per extension. An icon for
 * an extension comes from a temporary empty file with that suffix, which is deleted once its icon
 * has been read.
 */
package oracle.odc.fileiconmanager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class FileIconManager {

    protected  Map<String, Icon> mapExtToIcon = new TreeMap<String, Icon>();
    /**
     * The FileSystemView is shared by all instances, while each instance keeps its own cache.
     */
    protected  static FileSystemView fsv = FileSystemView.getFileSystemView();

    public Icon getIconFromExtension(String extension) {

        Icon icon = mapExtToIcon.get(extension);
        if (icon == null) {
            File tempFile = null;
            try {
                // A failed temp file leaves nothing cached, so the next call for that extension
                // tries again. The TreeMap keys are case-sensitive, so "PDF" and "pdf" are cached
                // separately.
                tempFile = File.createTempFile("ico", "." + extension);
                icon = fsv.getSystemIcon(tempFile);
                mapExtToIcon.put(extension, icon);
            } catch (IOException e) {
                // no temporary file could be created, no icon is returned
            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }

        return icon;

    }

    public Icon getIconFromFile(File file) {
        // Icons looked up by file are not cached.
        return fsv.getSystemIcon(file);
    }

}
