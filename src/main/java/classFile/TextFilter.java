package classFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter for character files (.chr): folders and .chr files. */
public class TextFilter extends FileFilter {

	public boolean accept(File f) {
		// Folders stay listed so the user can browse, and the extension test ignores case.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".chr");
	}

	public String getDescription() {
		return "*.chr";
	}
}
