/*
 * Base for the factories of REST drivers, whose type factory each subclass must supply as a
 * RestTypeFactory.
 */
package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixFactory;

/**
 * The factory of a REST driver.
 */
public abstract class RestFactory extends PhoenixFactory {
	protected RestFactory(String name) {
		super(name);
	}

	@Override
	public abstract RestTypeFactory getTypeFactory();
}
