/*
 * Contract that maps an external user string to an internal one and supplies a delimiter string.
 */
package com.galletro.interfaces;

public interface AuthUserLookup {
   String externalToInternalAuthUser(String externalUser);

   String getExternalAuthDelimiter();
}
