package com.welrovo.jdbc.autorest.phoenix.filetransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file-transfer routines a driver offers as procedures. This build ships none, so the list is
 * empty.
 */
public final class FileTransferFunctions {
	/**
	 * The array is empty, so register answers an empty list.
	 */
	public static final String[] ROUTINE_NAMES = {};

	private FileTransferFunctions() {
	}

	/** The names of the routines, as the driver's procedures. */
	public static List<String> register() {
		// Each call answers a new, modifiable list.
		return new ArrayList<>(Arrays.asList(ROUTINE_NAMES));
	}
}
