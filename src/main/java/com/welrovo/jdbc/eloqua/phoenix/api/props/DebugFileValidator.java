package com.welrovo.jdbc.eloqua.phoenix.api.props;

/** Debug record/playback file names: trims surrounding blanks. */
public class DebugFileValidator extends TrimValidator {
	/**
	 * One shared instance; the value is only trimmed, so an empty value stays empty.
	 */
	public static final DebugFileValidator instance = new DebugFileValidator();
}
