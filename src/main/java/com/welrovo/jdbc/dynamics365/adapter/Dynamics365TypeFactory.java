/*
 * Provides one shared ODataTypeFactory bound to the global TypeSystem; the private constructor
 * makes INSTANCE the only instance.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.type.TypeSystem;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.ODataTypeFactory;

public class Dynamics365TypeFactory extends ODataTypeFactory {
  public static final Dynamics365TypeFactory INSTANCE=new Dynamics365TypeFactory();
  private Dynamics365TypeFactory() {
    super(TypeSystem.getInstance());
  }
}
