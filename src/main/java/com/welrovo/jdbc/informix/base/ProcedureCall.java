/*
 * Holds the three parts of a call escape exactly as given: the routine name, the argument text,
 * and whether a result marker precedes the call. The constructor stores them without any check.
 */
package com.welrovo.jdbc.informix.base;

/**
 * A {call name(args)} or {? = call name(args)} escape.
 */
public class ProcedureCall
{
  private final String name;
  private final String argumentText;
  private final boolean returnsValue;

  public ProcedureCall (String name, String argumentText, boolean returnsValue)
  {
    this.name = name;
    this.argumentText = argumentText;
    this.returnsValue = returnsValue;
  }

  public String getName ()
  {
    return name;
  }

  public String getArgumentText ()
  {
    return argumentText;
  }

  public boolean returnsValue ()
  {
    return returnsValue;
  }
}
