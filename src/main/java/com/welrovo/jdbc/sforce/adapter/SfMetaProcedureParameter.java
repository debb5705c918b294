package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParameterBase;

class SfMetaProcedureParameter extends ParameterBase {
	/**
	 * The SQL type is stored directly; no native type lookup is done here.
	 */
	SfMetaProcedureParameter (String name, int sqlType) {
		super ();
		setName (name);
		this.sqlType = sqlType;
	}

	/**
	 * Returns null - procedure parameters have no choices.
	 * 
	 * @param index
	 * @return null
	 */
	@Override
	public String getChoice (int index) {
		return null;
	}

	/**
	 * Always zero, matching getChoice, which never returns a value.
	 */
	@Override
	public int getChoiceCount () {
		return 0;
	}

}
