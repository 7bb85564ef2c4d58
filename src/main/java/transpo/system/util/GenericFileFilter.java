package transpo.system.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre des noms de fichiers par extension (".C1B" par exemple), sans tenir compte de la casse.
 */
public class GenericFileFilter implements FilenameFilter {

	private final String extension;

	public GenericFileFilter(String extension) {
		// Stored lowercased so that accept, which lowers only the name, ignores case on both
		// sides. A null extension throws here.
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(extension);
	}
}
