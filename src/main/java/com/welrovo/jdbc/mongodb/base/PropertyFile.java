package com.welrovo.jdbc.mongodb.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Reads entries of a driver configuration file (such as connectjdbc.properties or ddjdbc.lic):
 * first from the class path root, else from the directory that holds the driver's classes or
 * jar.
 */
public class PropertyFile {
	private static String footprint = "$Revision$";

	/** The file's entry for key, or null when the file or the entry is missing or unreadable. */
	public String getProperty(String fileName, String key) {
		try {
			Properties props = load(fileName);
			// A file without the key also gives null.
			return props == null ? null : props.getProperty(key);
		} catch (IOException e) {
			// A file that cannot be read is treated like a missing one.
			return null;
		}
	}

	public boolean fileExists(String fileName) {
		// && binds tighter than ||: the class path is checked first, then the file beside the
		// driver. With a null class loader only the file beside the driver counts.
		return PropertyFile.class.getClassLoader() != null
				&& PropertyFile.class.getClassLoader().getResource(fileName) != null
				|| besideDriver(fileName).isFile();
	}

	/** All entries of the file, or null when it is missing. */
	public Properties load(String fileName) throws IOException {
		InputStream in = null;
		ClassLoader cl = PropertyFile.class.getClassLoader();
		if (cl != null) {
			in = cl.getResourceAsStream(fileName);
		}
		if (in == null) {
			File f = besideDriver(fileName);
			if (!f.isFile()) {
				return null;
			}
			in = new FileInputStream(f);
		}
		try {
			Properties props = new Properties();
			props.load(in);
			return props;
		} finally {
			// Closed even when parsing fails; the IOException still reaches the caller.
			in.close();
		}
	}

	/** The file in the directory of the driver jar, or of the class path root holding it. */
	static File besideDriver(String fileName) {
		try {
			URL loc = PropertyFile.class.getProtectionDomain().getCodeSource().getLocation();
			// toURI decodes escapes such as %20 in the location, which a plain path string would
			// keep.
			File base = new File(loc.toURI());
			// For a jar the location is the jar file, so its parent directory is used.
			File dir = base.isDirectory() ? base : base.getParentFile();
			return new File(dir, fileName);
		} catch (Exception e) {
			// With no code source or an unusable location, the name resolves against the working
			// directory.
			return new File(fileName);
		}
	}
}
