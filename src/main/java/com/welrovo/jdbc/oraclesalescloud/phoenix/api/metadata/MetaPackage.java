/*
 * Keeps a connection's schemas in one owned list; setPackages replaces the contents, not the list,
 * so a list got from getPackages stays current.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** The schemas a connection's metadata found. */
public class MetaPackage {
	private final List<PMetaPackage> packages = new ArrayList<>();

	public List<PMetaPackage> getPackages() {
		return packages;
	}

	public void setPackages(List<? extends PMetaPackage> found) {
		packages.clear();
		packages.addAll(found);
	}
}
