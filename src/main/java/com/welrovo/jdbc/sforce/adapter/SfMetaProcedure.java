/*
 * Procedure metadata made directly from a name and a parameter array, both set at construction.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ProcedureBase;

class SfMetaProcedure extends ProcedureBase {
	SfMetaProcedure (String name, SfMetaProcedureParameter[] params) {
		super ();
		setName (name);
		setParameters (params);
	}

}
