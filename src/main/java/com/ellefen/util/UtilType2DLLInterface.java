package com.ellefen.util;

/**
 * The binding to the native security library (a Windows DLL) that the drivers use for
 * integrated authentication. The native methods are resolved when init loads the library; on a
 * system without it, init throws an UnsatisfiedLinkError.
 */
public class UtilType2DLLInterface {

	private String libraryName;

	/** Loads the named native library. */
	public void init(String libname) {
		// The name is recorded before loading, so it is kept even when loading fails.
		this.libraryName = libname;
		System.loadLibrary(libname);
	}

	public String getLibraryName() {
		return libraryName;
	}

	/**
	 * Calling any native method before a successful init throws UnsatisfiedLinkError.
	 */
	public native long nativeCreate();

	public native void nativeInitialize2(long handle, String spn, int flags);

	public native void nativeInitialize3(long handle, String spn, int flags, String user, String password, String realm);

	public native byte[] nativeGetSecurityToken2(long handle, byte[] token, int flags);

	public native void nativeCleanup(long handle);
}
