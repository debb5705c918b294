/*
 * Restores the settings of a DDCloudDataSource from a JNDI Reference. Each address name that is
 * present is copied into the matching field, and an absent name leaves that field's initial value.
 * The ds argument is cast to DDCloudDataSource, so any other BaseDataSource makes the cast fail.
 */
package com.welrovo.jdbcx.ddcloud;

import com.welrovo.jdbcx.ddcloud.base.BaseDataSource;
import com.welrovo.jdbcx.ddcloud.base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class DDCloudDataSourceFactory extends BaseDataSourceFactory {

	protected void implLoadProperties(Reference ref, BaseDataSource ds) {
		DDCloudDataSource spyBase = (DDCloudDataSource) ds;

		RefAddr ra;
		try {
			if ((ra = ref.get("transactionmode")) != null) {
				spyBase.transactionMode = (String) ra.getContent();
			}
			if ((ra = ref.get("logconfigfile")) != null) {
				spyBase.logConfigFile = (String) ra.getContent();
			}
			if ((ra = ref.get("wstimeout")) != null) {
				// The numbers arrive as strings, as implAddProperties writes them with
				// Integer.toString.
				spyBase.wsTimeout = Integer.parseInt((String) ra.getContent());
			}
			if ((ra = ref.get("wsretrycount")) != null) {
				spyBase.wsRetryCount = Integer.parseInt((String) ra
						.getContent());
			}
			if ((ra = ref.get("datasourceUserId")) != null) {
				spyBase.datasourceUserId = (String) ra.getContent();
			}
			if ((ra = ref.get("datasourcePassword")) != null) {
				spyBase.datasourcePassword = (String) ra.getContent();
			}
			if ((ra = ref.get("encryptionMethod")) != null) {
				spyBase.encryptionMethod = (String) ra.getContent();
			}

		} catch (NullPointerException nex)
		{
		}
	}

}
