package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class checks for potentially malicious values in file names specified as option values and ensures that the
 * path name is within a reasonable scope. Validation results, including rejections, are cached per option and path name.
 */
public class FileLocator {

	// give NO access
	private FileLocator(){}
	/**
	 * Each map stores, per option and path name, either the validated File or the IllegalArgumentException
	 * that rejected it, so a repeated name is never validated twice. Keys are weak, so an entry
	 * can vanish once nothing else references that key string.
	 */
	private static final Map<String,Serializable> cacheRelative = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<String,Serializable> cacheAbsolute = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * These schemes mean a URL rather than a file, and resolvePath handles them before any
	 * validation. "file:" is not in the list, so it reaches validatePath, which strips it and
	 * checks the rest as a path.
	 */
	private static final Pattern URL_PATTERN   = Pattern.compile("^(https?|res|data|jar|zip):.*$");
	/**
	 * Matches a drive letter with an optional leading slash, such as "/C:/dir" or "c:dir". Group 1
	 * drops the slash. Backslashes have already become '/' when this runs, so "C:\x" is matched as
	 * "C:/x".
	 */
	private static final Pattern DRIVE_PATTERN = Pattern.compile("^/?([A-Z]:.*)$", Pattern.CASE_INSENSITIVE);
	private static final String ENV_ALLOW_UNC_PATHS   ="ELLEFEN_ALLOW_UNC_PATHS";
	private static final String ENV_ALLOW_UPWARD_PATHS="ELLEFEN_ALLOW_UPWARD_PATHS";
	private static final Set<String> allowUncPaths;
	private static final Set<String> allowUpwardPaths;
	static {
		allowUncPaths    =parseEnvList(System.getenv(ENV_ALLOW_UNC_PATHS));
		allowUpwardPaths =parseEnvList(System.getenv(ENV_ALLOW_UPWARD_PATHS));
	}
	private static Set<String> parseEnvList(String propertyVal) {
		Set<String> retVal=new HashSet<>();
		if (propertyVal!=null) {
			// Entries are split on space, tab or comma, and the empty pieces left by repeated
			// separators are dropped. They are upper-cased to match the upper-cased option name
			// used in validatePath. For example "config, sample" gives {CONFIG, SAMPLE}.
			for (String option : propertyVal.split("[ \t,]")) {
				if (!option.isEmpty())
					retVal.add(option.toUpperCase());
			}
		}
		return retVal;
	}
	static String getOsName() {
		return osName;
	}
	/**
	 * Only validations not yet cached see a new value. Cached results keep the outcome computed
	 * under the earlier OS name.
	 */
	static void setOsName(String osName) {
		FileLocator.osName = osName;
	}
	static String getFileSeparator() {
		return fileSeparator;
	}
	static void setFileSeparator(String separator) {
		FileLocator.fileSeparator = separator;
	}
	private static String osName;
	static {
		osName=System.getProperty("os.name");
	}
	private static  String fileSeparator;
	static {
		fileSeparator=System.getProperty("file.separator");
	}

	/**
	 * Converts the specified path to a safe Java file object. Absolute paths are accepted. Returns null if a URL is
	 * encountered rather than a file; throws an IllegalArgumentException if the path is unsafe.
	 * @param fileName the name of the file.
	 * @param optionName the name of the option being used to query the file
	 * @return the file, or null for a URL
	 */
	public static File resolveSafeFile(String fileName, String optionName) {
		// A URL yields null here, so callers must check for null.
		return resolvePath(fileName, true,true, optionName);
	}

	/**
	 * <p>
	 * Treats the specified path name as a file and converts it to a safe Java file object. This method does not support
	 * URLs as file inputs, but does allow absolute paths.
	 * </p>
	 * @param fileName the name of the file.
	 * @param optionName the name of the option being used to query the file
	 * @return the file
	 */
	public static File resolveLocalFile(String fileName, String optionName) {
		// A URL is rejected with IllegalArgumentException instead of returning null.
		return resolvePath(fileName, true, false,  optionName);
	}

	/**
	 * Converts the specified file name into a file name/path object.
	 *
	 * @param originalFilename  the name or path of the file as received from the option value.
	 * @param allowRelativePaths
	 *            false indicates an absolute path is not allowed.
	 * @param nullOnUrl
	 *            true returns null for a URL, false throws an IllegalArgumentException
	 * @param optionName the option name
	 * @return (File) Java file path object, or null for a URL if nullOnUrl is true
	 */
	static File resolvePath(String originalFilename, boolean allowRelativePaths, boolean nullOnUrl, String optionName) {
		// A null file name fails here with a NullPointerException.
		if (URL_PATTERN.matcher(originalFilename).matches()) {
			if (nullOnUrl)
				return null;
			throw new IllegalArgumentException("Must be a local file for option " + optionName + ": \"" + originalFilename + '"');
		}
		Map<String,Serializable> cache=(allowRelativePaths ? cacheRelative : cacheAbsolute);
		// A rejection is cached as an exception object, and that same instance is rethrown on
		// every later call for the name. Its stack trace therefore shows the first failing call.
		Serializable serial=cache.computeIfAbsent(optionName + "\u0000" + originalFilename, k->validatePath(originalFilename,allowRelativePaths, optionName));
		if (serial instanceof IllegalArgumentException)
			throw (IllegalArgumentException)serial;
		return (File)serial;
	}
	/**
	 * Returns a related optionName if one could be found. Related option names would be RESTCONFIGFILE and CONFIG, or
	 * RESTSAMPLEPATH and SAMPLE. This includes changing them from CONFIG to RESTCONFIGFILE and vice-versa, and from SAMPLE
	 * to RESTSAMPLEPATH and vice-versa.
	 *
	 * @param optionName
	 *            the input option name to look for.
	 * @return the related option name, or an empty string if there is none
	 */
	static String getRelatedOption(String optionName) {
		// Paired names share UNC permission: listing either name in the UNC list also allows UNC
		// paths for its partner.
		if (optionName.equalsIgnoreCase("RESTCONFIGFILE")) return "CONFIG";
		if (optionName.equalsIgnoreCase("CONFIG")) return "RESTCONFIGFILE";
		if (optionName.equalsIgnoreCase("RESTSAMPLEPATH")) return "SAMPLE";
		if (optionName.equalsIgnoreCase("SAMPLE")) return "RESTSAMPLEPATH";
		return "";
	}
	/**
	 * Conducts actual validation of the path. This method resolves the path string name into a File identifier. It
	 * looks for malicious input within the path: quotes, wildcards, redirection characters, misplaced colons, UNC paths
	 * on Windows and upward navigation, the latter two unless allowed through the environment. A leading 'file:' is
	 * stripped. If allowRelativePaths is false, disallows an absolute path ('/' or 'C:').
	 *
	 * @param originalPath
	 *            the input path. The path may be a relative path or an absolute path of either UNIX or Windows style.
	 * @param allowRelativePaths
	 *            false indicates an absolute path is not allowed.
	 * @param optionName the name of the option to be used for the error msg
	 * @return the File if the path is safe, otherwise an IllegalArgumentException describing the problem
	 */
	static Serializable validatePath(String originalPath, boolean allowRelativePaths, String optionName) {
		String prefix="";
		// With no option name the prefix stays empty, so error messages leave out the "for option"
		// part.
		if (optionName==null)
			optionName="";
		else {
			optionName=optionName.toUpperCase();
			prefix=" for option \""+optionName+'"';
		}
		String relatedOption=getRelatedOption(optionName);
		// True only when the related option is in the UNC list.
		boolean allowsUnc=(!relatedOption.equals("") && allowUncPaths.contains(relatedOption));
		String filename;
		char[] data;
		int end = originalPath.length();
		char ch;
		int offset = 0;
		int count = 0, i;

		if (originalPath.startsWith("file:"))
			offset = 5;
		// A bare "file:" leaves nothing after stripping and is rejected as empty.
		if (end == offset) {
			return new IllegalArgumentException("Empty path name" + prefix + ": \"" + originalPath + '"');
		}
		// The array is sized to the whole input, but only the first count chars are used.
		data = new char[originalPath.length()];
		/**
		 * normalize separators and reject quotes, wildcards and redirection characters
		 */
		for (i = offset; i < end; i++) {
			ch = originalPath.charAt(i);
			switch (ch) {
			case '\"':
				return new IllegalArgumentException("Quotes not allowed as part of name" + prefix + ": \"" + originalPath + '"');
			case '*':
			case '?':
				return new IllegalArgumentException("Wildcards not allowed in path name" + prefix + ": \"" + originalPath + '"');
			case '<':
			case '>':
			case '|':
				return new IllegalArgumentException("Redirection characters not allowed" + prefix + ": \"" + originalPath + '"');
			case '\\':
			case '/':
				// Both separator styles become '/', so later checks only look for '/'. For example
				// "a\..\b" becomes "a/../b".
				data[count++] = '/';
				break;
			default:
				data[count++] = ch;
			}
		}
		filename = new String(data, 0, count);
		// this may be a Windows drive letter
		int windowsDriveLetterOffset = 0;
		Matcher matcher = DRIVE_PATTERN.matcher(filename);
		if (matcher.matches()) {
			if (allowRelativePaths) {
				filename = matcher.group(1);
				// pointer to first character AFTER Windows drive letter
				windowsDriveLetterOffset = 2;
			} else {
				return new IllegalArgumentException("Only relative paths are allowed" + prefix + " : \"" + originalPath + '"');
			}
		}
		// if there is a Unix style UNC, and we are not configured for UNC, reject it
		if (filename.startsWith("//")) {
			// Windows systems
			if (osName.toLowerCase().contains("win")) {
				// UNC is allowed when this option, or its related option, is in the UNC list.
				if (!allowUncPaths.contains(optionName) && !allowsUnc) {
					return new IllegalArgumentException(
							"UNC paths not allowed" + prefix+ " for security reasons: \"" + originalPath + '"');
				}
			}
			// other systems; replace with single slash
			else {
				// "//host/x" becomes the absolute path "/host/x".
				filename = filename.replaceFirst("^//", "/");
			}
		}
		// Any colon is suspect at this point
		if (filename.lastIndexOf(':') >= windowsDriveLetterOffset) {
			return new IllegalArgumentException("Colons may only be used for Windows drive letters" + prefix + ": \"" + originalPath
							+ '"');
		}
		// if the initial character is a slash, this is not a relative path
		if (!allowRelativePaths && data[0] == '/') {
			return new IllegalArgumentException("Only relative paths are allowed" + prefix + ": " + originalPath + '"');
		}
		if (!allowUpwardPaths.contains(optionName)) {
			// This also rejects names that only begin with two dots, such as "..a" or "a/..b".
			if ( (filename.startsWith("..", windowsDriveLetterOffset) || filename.contains("/..")) ){
				return new IllegalArgumentException("Relative paths" + prefix + " may not navigate upward: \"" + originalPath + '"');
			}
		}
		// This is the only non-exception result; resolvePath tells the two apart with instanceof.
		return new File(filename); // only object without exception
	}

	/** Same as resolveLocalFile: a file or folder path, no URL. */
	public static File resolveFile(String fileName, String optionName) {
		return resolveLocalFile(fileName, optionName);
	}

	/** Same as resolveSafeFile: null for a URL. */
	public static File findFile(String fileName, String optionName) {
		return resolveSafeFile(fileName, optionName);
	}
}
