package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.IOException;

/**
 * Temp files of the driver (see TempFile.createTempFile).
 */
public final class TempFileUtil {
	private TempFileUtil() {
	}

	public static File createTempFile(String prefix) throws IOException {
		// Pass-through; where and how the file is made is TempFile's.
		return TempFile.createTempFile(prefix);
	}
}
