package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataEnricher;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataStore;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaPackage;

import java.util.logging.Level;

/**
 * Adds Dynamics-specific enrichment and a parallel CRM metadata prefetch to the generic package.
 */
public class Dynamics365MetaPackage extends MetaPackage {

    /**
     * Platform identifier used for this package.
     */
    static final String platformName = "DYNAMICS365";

    /**
     * Taken once from the metadata when the package is constructed.
     */
    final String databaseVersion;

    public Dynamics365MetaPackage(Dynamics365MetaData metaData) {
        super(metaData);
        databaseVersion = metaData.getDatabaseVersion();
    }

    /**
     * The context must be a Dynamics365Session, or the cast throws ClassCastException. The
     * enricher depends on which service the session targets.
     */
    @Override
    public MetaDataEnricher createMetaDataEnricher(com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext sessionContext) {
        Dynamics365Session dynamics365Session = (Dynamics365Session) sessionContext;
        return dynamics365Session.getDynamics365Service().getMetaDataEnricher((MetaDataStore)getMetaData());
    }

    @Override
    public void initializeOData4(com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext sessionContext, String serviceUrl) {
        // Same cast precondition as createMetaDataEnricher.
        Dynamics365Session dynamics365Session = (Dynamics365Session) sessionContext;

        // In CRM we do metadata enrichment, but this requires an extra operation that we can do in parallel with
        // our refresh of entity metadata.
        //
        // In some scenarios, however, we will not be refreshing the metadata, in which case we can skip prefetch
        // since we have the data stored locally.
        //
        // This will be false in all non-CRM scenarios
        if (dynamics365Session.getDynamics365Service() == Dynamics365Service.CRM
                && (!dynamics365Session.isIncrementalRefreshMode() ||
                        dynamics365Session.getNativeFilePersistentAccess() == null ||
                        dynamics365Session.getNativeFilePath() == null ||
                        !dynamics365Session.getNativeFilePersistentAccess()
                        .exists(dynamics365Session.getNativeFilePath()))) {

            // createPrefetch can return null, and then no thread is started.
            Dynamics365MetaDataEnricherCRM.Dynamics365EntityDefPrefetch entityDef =
                    Dynamics365MetaDataEnricherCRM.createPrefetch(dynamics365Session, serviceUrl);
            if (entityDef != null) {
                try {
                    // The prefetch is stored on the session before the thread starts, so the
                    // enricher can find it while the thread is running.
                    dynamics365Session.setEntityDefPrefetch(entityDef);
                    Thread thread = new Thread(entityDef, "Dynamics365-EntityDef-Prefetch");
                    // As a daemon, a prefetch that is still running does not keep the JVM alive.
                    thread.setDaemon(true);
                    thread.start();
                } catch (Exception e) {
                    // the prefetch thread could not be started; log it and continue without prefetch

                    dynamics365Session.setEntityDefPrefetch(null);
                    // The failure is only logged when CONFIG is enabled, so it is otherwise
                    // silent.
                    if (sessionContext.logger.isLoggable(Level.CONFIG)) {
                        sessionContext.logger.startLogMessage("Entity metadata prefetch thread failed to start.");
                        sessionContext.logger.log(Level.CONFIG,
                                "Dynamics365MetaPackage.initializeOData4",
                                e);
                    }
                }
            }

        }

        // If the main refresh fails, the prefetch is detached and cancelled before the exception
        // is rethrown, so no prefetch outlives a failed initialization.
        try {
            // Runs while the prefetch thread, if any, is working.
            super.initializeOData4(sessionContext, serviceUrl);
        } catch (RuntimeException e) {
            Dynamics365MetaDataEnricherCRM.Dynamics365EntityDefPrefetch entityDef =
                    dynamics365Session.getEntityDefPrefetch();
            // The session is cleared first, so no later enrichment uses a cancelled prefetch.
            dynamics365Session.setEntityDefPrefetch(null);
            if (entityDef != null) {
                entityDef.cancel();
            }
            throw e;
        }
    }

}
