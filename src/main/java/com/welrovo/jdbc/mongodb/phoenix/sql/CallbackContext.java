/*
 * A session whose commit and rollback statements are built with types 17 and 24, and which holds a
 * completion callback that fires at most once. The check in beforeOperation runs that callback
 * before statement types 17, 18 and 24, ahead of the base session's own handling.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * Session context that runs a one-time callback before statements of
 * type 17, 18 or 24.
 */
public class CallbackContext extends SessionBase {
    Runnable completionCallback;
    public final com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema metadataProvider;
    
    public CallbackContext(NameManager.ExecContext schema, 
      com.welrovo.jdbc.mongodb.phoenix.sql.rights.AccessRights rights,
      com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema metadata) {
        super(schema, rights);
        commitStatement = new SessionStatement(17);
        rollbackStatement = new SessionStatement(24);
        this.metadataProvider = metadata;
    }

    public void setCompletionCallback(Runnable target) {
        this.completionCallback = target;
    }

    @Override
    public boolean isCallbackEnabled() {
      return true;
    }

    public void runCallback() {
        if (this.completionCallback == null)
            return;
        // The field is cleared before run, so the callback cannot run a second time even if it
        // throws. The re-check inside the lock stops a concurrent caller that passed the first
        // null test from running it again.
        synchronized (this.completionCallback) {
            Runnable temp = this.completionCallback;
            this.completionCallback = null;

            if (temp == null)
                return;

            temp.run();
        }
    }

		@Override
		com.welrovo.jdbc.mongodb.phoenix.sql.lib.OperationState beforeOperation(int stmtType) {
			if (stmtType == 18 
			|| stmtType == 17
			|| stmtType == 24)
				runCallback();
			return super.beforeOperation(stmtType);
		}
}
