package com.welrovo.jdbc.mongodb.util;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * This is a filter for the configuration. It determines if a configuration entry is already defined. If it is not
 * defined, it provides JDBC settings for kerberos.
 */
public class KerberosConfiguration extends Configuration {
	private final Configuration delegate;

    /**
     * Configure kerberos or use the existing configuration if one exists.
     * @param delegate the configuration consulted first
     * @throws BufferException if the delegate is itself a KerberosConfiguration
     */
	public KerberosConfiguration(Configuration delegate) throws BufferException {
		// Wrapping one KerberosConfiguration in another is refused.
		if (delegate instanceof KerberosConfiguration) {
			throw new BufferException(1074, "Nested configurations are not allowed");
		}
		this.delegate = delegate;
	}

	private AppConfigurationEntry[] createKerberosEntries() {
		// New entries are built on every lookup that the delegate does not answer. Running
		// privileged lets the property reads work under a security manager.
		AppConfigurationEntry[] config = (AppConfigurationEntry[]) AccessController.doPrivileged(new PrivilegedAction() {
			Map options = new HashMap();

			@Override
			public Object run() {
				AppConfigurationEntry[] config2 = null;
				final String vendor = "java.vendor";
				String modName;
				if (System.getProperty(vendor).startsWith("IBM")) {
					options.put("useDefaultCcache", "true");
					modName = "com.ibm.security.auth.module.Krb5LoginModule";

				} else {
					options.put("useTicketCache", "true");
					modName = "com.sun.security.auth.module.Krb5LoginModule";
				}
				if (System.getProperty(vendor).startsWith("IBM")) {
					// For the checked vendor, two SUFFICIENT entries of the same module are made:
					// the first uses the default credential cache and the second has no options.
					// Other vendors get one REQUIRED entry that uses the ticket cache.
					config2 = new AppConfigurationEntry[2];
					config2[0] = new AppConfigurationEntry(modName, AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT, options);
					config2[1] = new AppConfigurationEntry(modName, AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT, new HashMap());
				} else {
					config2 = new AppConfigurationEntry[1];
					config2[0] = new AppConfigurationEntry(modName, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
				}
				return config2;
			}
		});
		return config;
	}

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		AppConfigurationEntry[] config = delegate.getAppConfigurationEntry(name);
		// Delegate entries win; generated entries are used only when the delegate returns null for
		// the name.
		if (config == null) {
			config = createKerberosEntries();
		}

		return config;
	}

	@Override
	public void refresh() {
		// Only the delegate holds state; generated entries are rebuilt on each lookup.
		delegate.refresh();
	}
}
