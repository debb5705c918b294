/*
 * One method finds the URL this class was itself loaded from and rewrites that URL to point at the
 * sibling class file. It reads that file's bytes in full and defines them in this loader. Later
 * calls reuse the class already defined here.
 */
package com.welrovo.classloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Defines the com.ellefen.util.UtilType2DLLInterface class from the class file
 * found beside this class, either in a directory or in the same jar file.
 */

public class UtilType2DLLInterfaceClassLoader extends ClassLoader {

	/**
	 * Returns null when this class's own URL is neither file: nor jar:file:, or when any step
	 * throws. The finally block closes the stream and the jar on every path.
	 */
	public Class loadDLLInterfaceClass() {
		InputStream inStream;
		JarFile jarFile;
		inStream = null;
		jarFile = null;
		try {
			Class utilDllClass = null;
			String fullClassName = getClass().getName();
			String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
			URL classURL = getClass().getResource(className + ".class");
			String classLocation = fullClassName.replace('.', '/') + ".class";
			String urlString = classURL.toString();
			int classLength = 0;
			if (urlString.startsWith("file:/")) {
				File classFile = new File(new URI(urlString.replaceAll(classLocation,
						"com/ellefen/util/UtilType2DLLInterface.class")));
				inStream = new FileInputStream(classFile);
				classLength = (int) classFile.length();
			} else if (urlString.startsWith("jar:file:/")) {
				// Dropping "jar:" leaves e.g. "file:/x/a.jar!/com/.../X.class". indexOf("jar!")
				// finds the "jar" of ".jar", so +3 keeps "file:/x/a.jar" and +5 skips "jar!/" to
				// give the entry name.
				urlString = urlString.substring(4);
				int mainJarEnd = urlString.indexOf("jar!");
				String jddtekJar = urlString.substring(0, mainJarEnd + 3);
				urlString = urlString.substring(mainJarEnd + 5, urlString.length()).replaceAll(classLocation,
						"com/ellefen/util/UtilType2DLLInterface.class");
				jarFile = new JarFile(new File(new URI(jddtekJar)));
				ZipEntry jddtekZip = jarFile.getEntry(urlString);
				inStream = jarFile.getInputStream(jddtekZip);
				classLength = (int) jddtekZip.getSize();
			} else {
				return null;
			}
			byte classData[] = new byte[classLength];
			int totalRead;
			// A single read may return fewer bytes than asked for, so reading repeats until
			// classLength bytes fill the array.
			for (int numRead = 0; numRead < classLength;) {
				totalRead = inStream.read(classData, numRead, classData.length - numRead);
				if (totalRead > 0) {
					numRead += totalRead;
				}
			}

			// defineClass throws if this loader has already defined the name, so a repeat call
			// returns the class that is already loaded instead.
			Class utilDllClassTemp = findLoadedClass("com.ellefen.util.UtilType2DLLInterface");
			if (utilDllClassTemp == null) {
				utilDllClass = defineClass("com.ellefen.util.UtilType2DLLInterface", classData, 0, classData.length);
			} else {
				utilDllClass = utilDllClassTemp;
			}
			return utilDllClass;
		} catch (Exception e) {
			return null;
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (Exception exception) {
				}
			if (jarFile != null)
				try {
					jarFile.close();
				} catch (Exception exception) {
				}
		}
	}
}
