/*
 * Accepts files for a file chooser by matching their names, ignoring case, against a fixed list of
 * extensions given as one semicolon-separated string, where "*" accepts every file.
 */
package oracle.importdriver;

import java.io.File;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for acquire images using file system
 */
public class ExtensionFileFilter extends FileFilter implements Serializable {
	
    private static final long serialVersionUID = 1L;
    
    private String description;

	private String[] extensions;

	/**
	 * Creates and initialize the filter
	 * @param extensions all extensions supported ('extension1;extension2;...')
	 */
	public ExtensionFileFilter(String extensions, String description) {
	    // Uppercasing once here lets accept compare against an uppercased name; split drops
	    // trailing empty pieces, so "jpg;tif;" gives JPG and TIF.
	    this.extensions = extensions.toUpperCase().split(";");
		this.description = description;
	}
	
	/**
	 * Whether the given file is accepted by this filter.
	 */	
	public boolean accept(File file) {
		// Directories always pass, so the chooser can still navigate into them.
		if (file.isDirectory())
			return (true);
		String fileName = file.getName().toUpperCase();
		boolean result = false;
		for (int i = 0; i < extensions.length; i++) {
		    if (fileName.endsWith("."+extensions[i]) || extensions[i].equals("*")) {
                result = true;
                break;
		    }
        }
		return result;
	}
	
	/**
	 * The description of this filter. 
	 */
	public String getDescription() {
		return description;	
	}
	
	/**
	 * @return the extensions
	 */
	public String getExtensions() {
	    // Rejoins the stored uppercase pieces with ';', so "jpg;jpeg" given to the constructor
	    // comes back as "JPG;JPEG".
	    int l = extensions.length;
	    String extensionsString = "";
	    for (int i = 0; i < l; i++) {
	        extensionsString += extensions[i];
	        if (i < (l - 1)) {
	            extensionsString += ";";
	        }
        }
		return extensionsString;
	}

	/**
	 * Returns the extensions as array of strings
	 * @return the extensions array
	 */
    public String[] getExtensionsArray() {
        return extensions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Combo boxes holding these filters display the description.
        return getDescription();
    }
    
}
