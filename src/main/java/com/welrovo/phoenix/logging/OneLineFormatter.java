/*
 * Reuses the portal one-line formatter in this package, adding no members.
 */
package com.welrovo.phoenix.logging;

public class OneLineFormatter extends com.ellefen.portal.logging.OneLineFormatter {
}
