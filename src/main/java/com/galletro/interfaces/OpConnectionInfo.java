/*
 * Contract exposing a connector id, version, session token, logger and exception manager, plus a
 * setter and getter pair for an SQLException.
 */
package com.galletro.interfaces;

import java.sql.SQLException;
import java.util.logging.Logger;

public interface OpConnectionInfo {
   String getConnectorId();

   boolean hasConnectorId();

   String getConnectorVersion();

   String getSessionToken();

   Logger getLogger();

   Object getExceptionManager();

   void setOnpremiseException(SQLException exception);

   SQLException getOnPremiseException();
}
