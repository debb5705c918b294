/*
 * Reuses TrimValidator unchanged and exposes one shared instance for this property.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.props;

/** StmtCallLimitBehavior: trims surrounding blanks. */
public class CallLimitBehaviorValidator extends TrimValidator {
	public static final CallLimitBehaviorValidator instance = new CallLimitBehaviorValidator();
}
