package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.MetaObjectBase;
import com.welrovo.jdbc.sforce.phoenix.api.MetaPackageBase;
import com.welrovo.jdbc.sforce.phoenix.api.MetadataContext;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Salesforce-specific metadata for a package of objects.
 * 
 */

public class SfMetaPackage extends MetaPackageBase {
	SfMetaPackage (MetadataContext mdContext) {
		super (mdContext);
	}

	/**
	 * Create a MetaObject specific to this adapter
	 * 
	 * @return A SfMetaObject() object
	 */
	@Override
	public MetaObjectBase createNativeMetaObject () {
		return new SfMetaObject (this);
	}

	/**
	 * Initialize this meta package & all of it's meta objects with metadata
	 * from Salesforce
	 * 
	 * @param sfSession
	 *            The SfSession object through which to access the metadata tables
	 * @param metadataObjects a list of metadata objects returned from meta describe
	 */
	void initialize (SfSession sfSession, List<MetadataInfo> metadataObjects) {
		// The package name is always fixed; every meta object from the describe list lands in this
		// one package.
		setName ("SFORCE");
		int numMetaObjects = metadataObjects.size();

		// Objects are collected first and added in one call, in the order the describe list
		// returned them; an empty list adds an empty batch.
		List<MetaObjectBase> list = new ArrayList<MetaObjectBase> (numMetaObjects);
		for (int i = 0; i < numMetaObjects; i++){
			MetadataInfo mObjectDecribe = metadataObjects.get (i);
			SfMetaObject sfMetaObject = new SfMetaObject (this);
			sfMetaObject.initialize (sfSession, mObjectDecribe);
			list.add (sfMetaObject);
		}
		addMetaObjects (list);
	}
}
