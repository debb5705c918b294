package com.welrovo.jdbc.informix.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of an {oj ...} escape in order: the first table, then each joined table with its join
 * type (LEFT or RIGHT) and alias; the ON conditions are kept apart (getConditions).
 */
public class OuterJoinList
{
  public static final int LEFT = 1035;
  public static final int RIGHT = 1036;

  private final List<String[]> tables = new ArrayList<> ();
  private final List<Integer> types = new ArrayList<> ();
  private final List<String> conditions = new ArrayList<> ();
  /**
   * pos starts before the first table, so next() must be called before the getters, which would
   * otherwise index -1 and throw.
   */
  private int pos = -1;

  public void add (int joinType, String table, String alias)
  {
    types.add (joinType);
    tables.add (new String[] {table, alias});
  }

  public void addCondition (String condition)
  {
    conditions.add (condition);
  }

  public List<String> getConditions ()
  {
    return conditions;
  }

  public boolean next ()
  {
    return ++pos < tables.size ();
  }

  public int getJoinType ()
  {
    return types.get (pos);
  }

  public String getTableText ()
  {
    return tables.get (pos)[0];
  }

  public String getAliasText ()
  {
    return tables.get (pos)[1];
  }

  /** Reads "t1 [a1] {LEFT|RIGHT} [OUTER] JOIN t2 [a2] ON cond ...". */
  public static OuterJoinList parse (String text)
  {
    OuterJoinList list = new OuterJoinList ();
    // parts and m use the same pattern, so the i-th match gives the join type of parts[i] for
    // every i from 1.
    String[] parts = text.trim ().split ("(?i)\\s+(left|right)\\s+(outer\\s+)?join\\s+");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile ("(?i)\\s+(left|right)\\s+(outer\\s+)?join\\s+").matcher (text.trim ());
    for (int i = 0; i < parts.length; i++)
    {
      // The first table has no join of its own and is reported as LEFT.
      int type = LEFT;
      if (i > 0 && m.find ())
        type = m.group (1).equalsIgnoreCase ("right") ? RIGHT : LEFT;
      String p = parts[i].trim ();
      // Only the first " on " splits; later ones stay in the condition. Conditions are not tied to
      // a table index.
      String[] on = p.split ("(?i)\\s+on\\s+", 2);
      if (on.length == 2)
        list.addCondition (on[1].trim ());
      String[] words = on[0].trim ().split ("\\s+");
      // The first word is the table and the last word the alias, so "t1 as a" gives alias "a". "a
      // x left join b y on x.k = y.k" gives (a, x) and (b, y) with condition "x.k = y.k".
      list.add (type, words[0], words.length > 1 ? words[words.length - 1] : null);
    }
    return list;
  }
}
