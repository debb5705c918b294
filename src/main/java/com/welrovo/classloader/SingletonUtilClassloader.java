/*
 * Hands out one shared UtilType2DLLInterfaceClassLoader, created on the first getInstance call
 * through a holder class that the JVM initializes only once, even when threads race.
 */
package com.welrovo.classloader;

public class SingletonUtilClassloader {

	private SingletonUtilClassloader() {
	}

	private static class SingletonHolder {
		private static final UtilType2DLLInterfaceClassLoader INSTANCE = new UtilType2DLLInterfaceClassLoader();
	}

	public static UtilType2DLLInterfaceClassLoader getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
