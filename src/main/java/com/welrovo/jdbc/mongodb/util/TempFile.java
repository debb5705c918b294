/*
 * Finds temp and per-schema data directories from environment variables and system properties, and
 * owns one temporary file opened for random-access reading and writing. Lookups go through a
 * privileged helper that treats empty values as absent and returns null on failure. An instance is
 * used by calling open first, then writeAt, readAt and setLength, and close releases and deletes
 * the file, also called from finalize.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;

import com.welrovo.jdbc.mongodb.util.annotation.ChangeNote;

public final class TempFile {

	private File file;
	private RandomAccessFile randomAccessFile;

	/**
	 * Both values are read once when the class loads.
	 */
	private static final boolean isWindows = lookupEnvOrProperty(false, "os.name").toLowerCase().contains("win");
	private static final String fileSeparator = lookupEnvOrProperty(false, "file.separator");

	/**
	 * DD_TEMP from the environment wins, then the dd.io.tmpdir and java.io.tmpdir properties.
	 */
	public static String getTempDir() {
		String tdir = lookupEnvOrProperty(true, "DD_TEMP");
		if (tdir != null)
			return tdir;
		return lookupEnvOrProperty(false, "dd.io.tmpdir", "java.io.tmpdir");
	}

	/**
	 * DD_HOME, then dd.home, gives the base, used as is for a null schema or else with
	 * <schema>_schema added. Failing that, a null schema gets user.dir. Otherwise, on Windows,
	 * LOCALAPPDATA or APPDATA is tried, falling back to user.home, and a fixed two-level
	 * subdirectory plus the schema directory is added. For example "orders" on Unix with only
	 * user.home "/home/u" set gives /home/u/<subdir>/orders_schema/, and user.dir is used if that
	 * is not writable.
	 */
	public static String getDataDirectory(String schemaFileName) {
		String basedir = lookupEnvOrProperty(true, "DD_HOME");
		if (basedir == null) {
			basedir = lookupEnvOrProperty(false, "dd.home");
		}
		if (basedir != null) {
			if (schemaFileName == null && isWritableDirectory(basedir))
				return basedir;
			String dirname = withTrailingSeparator(basedir) + schemaFileName
					+ (isWindows ? "_Schema" : "_schema") + fileSeparator;
			if (isWritableDirectory(dirname))
				return dirname;
		}
		if (schemaFileName == null) {
			return lookupEnvOrProperty(false, "user.dir");
		}
		String basedir2 = null;
		if (isWindows) {
			basedir2 = lookupEnvOrProperty(true, "LOCALAPPDATA", "APPDATA");
			if (basedir2 != null && !isWritableDirectory(basedir2)) {
				basedir2 = null;
			}
		}
		if (basedir2 == null) {
			basedir2 = lookupEnvOrProperty(false, "user.home");
		}
		basedir2 = withTrailingSeparator(basedir2) + (isWindows ? "Progress\\DataDirect\\" : "progress/datadirect/")
				+ schemaFileName + (isWindows ? "_Schema" : "_schema") + fileSeparator;
		if (isWritableDirectory(basedir2))
			return basedir2;
		return lookupEnvOrProperty(false, "user.dir");
	}

	/**
	 * Accepts "/" as well, so a Windows path already ending in a forward slash gets no second
	 * separator. "/tmp" becomes "/tmp/".
	 */
	static String withTrailingSeparator(String basedir) {
		if (!basedir.endsWith("/") && !basedir.endsWith(fileSeparator)) {
			basedir += fileSeparator;
		}
		return basedir;
	}

	/**
	 * Returns the first non-null, non-empty value among keys, in order. Any exception, such as a
	 * denied permission, gives null.
	 */
	static String lookupEnvOrProperty(final boolean fromEnvironment, final String... keys) {

		PrivilegedAction<String> lookup = new PrivilegedAction<String>() {

			private String find() {
				for (String key : keys) {
					String result = fromEnvironment ? System.getenv(key) : System.getProperty(key);
					if (result != null && !result.isEmpty())
						return result;
				}
				return null;
			}

			@Override
			public String run() {
				return find();
			}
		};

		try {
			return AccessController.doPrivileged(lookup);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Creates the directory when missing, then proves it is writable by creating a randomly named
	 * .tmp file, which finally deletes even after returning true.
	 */
	static boolean isWritableDirectory(String dirname) {
		File temp = null;
		try {
			File dir = new File(dirname);
			if (dir.exists() || dir.mkdirs()) {
				temp = new File(dir, UUID.randomUUID().toString() + ".tmp");
				if (!temp.exists() || temp.delete()) {
					if (temp.createNewFile()) {
						return true;
					}
				}
			}
		} catch (IOException e) {
		} catch (SecurityException e) {
			// Clearing temp makes finally skip the delete, since file access was just refused.
			temp = null;
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
		return false;
	}

	/**
	 * A NullPointerException from either path becomes an IOException with no message.
	 */
	public static File createTempFile(String prefix) throws IOException {

		File tempFile = null;
		try {
			if (Platform.useSystemTempDir()) {
				tempFile = createTempFileInTmp(prefix);
			} else {
				tempFile = nextAvailableFile(prefix);
			}
		} catch (NullPointerException e) {
			throw new IOException();
		}
		return tempFile;
	}

	/**
	 * Creates the system temp directory if needed. File.createTempFile with a null suffix uses
	 * ".tmp", and with a null directory uses the default temp directory, and it needs a prefix of
	 * at least three chars. The file is removed when the JVM exits.
	 */
	@ChangeNote(author = "jsmith", date = "2021-09-23", issue = "377:tempfile")
	private static File createTempFileInTmp(final String tempPrefix) throws IOException {
		try {
			return (File) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws IOException {
					File dir = FileUtils.newFile(System.getProperty("java.io.tmpdir"));
					if (!dir.exists() && !dir.mkdirs())
						throw new DataException(1047).toIOException();
					File tempFile = File.createTempFile(tempPrefix, null, null);
					tempFile.deleteOnExit();
					return tempFile;
				}
			});
		} catch (PrivilegedActionException e) {
			// run throws only IOException, so the wrapped cause can be cast back to it.
			throw (IOException) e.getException();
		}
	}

	/**
	 * Appends 0, 1, 2 and so on to prefix, so with img0 and img1 present, prefix "img" gives img2.
	 * Only the name is chosen here, and open creates the file.
	 */
	private static File nextAvailableFile(String prefix) throws IOException {
		File fImage = null;
		int imageNum = 0;
		do {
			fImage = new File(prefix + Integer.toString(imageNum++));
		} while (fImage.exists());
		return fImage;
	}

	/**
	 * Throws BufferException 1012 if the file cannot be created or opened for read and write.
	 */
	public void open(String prefix) throws BufferException {

		// Failures in creating or opening the file both give error 1012.
		try {
			file = createTempFile(prefix);

			try {
				randomAccessFile = (RandomAccessFile) AccessController.doPrivileged(new PrivilegedExceptionAction() {
					public Object run() throws IOException {
						return new RandomAccessFile(file, "rw");
					}
				});
			} catch (PrivilegedActionException e) {
				throw (IOException) e.getException();
			}
		} catch (IOException e) {
			throw new BufferException(1012, e.getMessage());
		}
	}

	/**
	 * Closes, then deletes the file and clears both fields. If closing throws, the exception is
	 * dropped and deletion does not run.
	 */
	public void close() throws IOException {
		try {
			randomAccessFile.close();
			randomAccessFile = null;
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					file.delete();
					return null;
				}
			});
			file = null;
		} catch (IOException e) {
		}
	}

	/**
	 * Seeks to position, then writes all of data. Failure gives 1013.
	 */
	public void writeAt(long position, byte[] data) throws BufferException {
		try {
			randomAccessFile.seek(position);
			randomAccessFile.write(data);
		} catch (IOException e) {
			throw new BufferException(1013, e.getMessage());
		}
	}

	/**
	 * Seeks to position, then reads into data. Failure gives 1014.
	 */
	public void readAt(long position, byte[] data) throws BufferException {
		try {
			randomAccessFile.seek(position);
			randomAccessFile.read(data);
		} catch (IOException e) {
			throw new BufferException(1014, e.getMessage());
		}
	}

	/**
	 * Truncates or extends the file to size bytes. Failure gives 1015.
	 */
	public void setLength(long size) throws BufferException {
		try {
			randomAccessFile.setLength(size);
		} catch (IOException e) {
			throw new BufferException(1015, e.getMessage());
		}
	}

	/**
	 * Calls close when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
	}
}
