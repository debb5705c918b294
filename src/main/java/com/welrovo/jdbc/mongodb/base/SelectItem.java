/*
 * Holds the tokens of one select-list item and classifies them as a plain name, a lone wildcard,
 * or a wildcard mixed with names, rejecting any item with a token starting with '('.
 * normalizeTokens removes delimiter tokens and an AS keyword and records an alias, after which the
 * getters pick catalog, schema, table and column by token count and position.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

public final class SelectItem
{
  private static String footprint = "$Revision$";

  LongList tokens;
  /**
   * Set only by normalizeTokens; it changes which positions the name getters read.
   */
  boolean hasAlias = false;


  SelectItem(LongList tokens)
  {
    this.tokens = tokens;
  }


  /**
   * Adds no separator, so any spacing comes only from the tokens themselves.
   */
  String joinTokens()
  {
    int t, tSize = tokens.size();
    StringBuilder builder = new StringBuilder(tSize);

    for (t = 0 ; t < tSize ; ++t)
      builder.append((String) tokens.elementAt(t));

    return builder.toString();
  }


  /**
   * Only each token's first character is checked and delimiter tokens are skipped; a first
   * non-delimiter token must start an identifier or a double quote, and none may start with '(',
   * '*', '+' or '-'.
   */
  public boolean isPlainName()
  {
    char first;

    for (int t = 0 ; t < tokens.size() ; ++t)
    {
      first = ((String) tokens.elementAt(t)).charAt(0);

      if (!CharClasses.isDelimiter(first))
      {
        if (t == 0)
          if (!CharClasses.isIdentStart(first)
          && first != '"')
            return false;

        if (first == '('
        || first == '*'
        || first == '+'
        || first == '-')
          return false;
      }
    }

    return true;
  }


  /**
   * True when some token starts with '*' and every other token is a delimiter.
   */
  public boolean isStarOnly()
  {
    String current;
    boolean wildcard = false;

    for (int t = 0 ; t < tokens.size() ; ++t)
    {
      current = (String) tokens.elementAt(t);

      if (current.charAt(0) == '*')
        wildcard = true;
      else if (current.charAt(0) == '(')
        return false;
      else if (!CharClasses.isDelimiter(current.charAt(0)))
        return false;
    }

    return wildcard;
  }


  /**
   * Unlike isStarOnly, this needs a non-delimiter token beside the wildcard, so a bare wildcard
   * gives false.
   */
  public boolean isMixedStar()
  {
    String current;
    boolean wildcard = false,
            other = false;

    for (int t = 0 ; t < tokens.size() ; ++t)
    {
      current = (String) tokens.elementAt(t);

      if (current.charAt(0) == '*')
        wildcard = true;
      else if (current.charAt(0) == '(')
        return false;
      else if (!CharClasses.isDelimiter(current.charAt(0)))
        other = true;
    }

    return (wildcard && other);
  }


  public LongList getTokens()
  {
    return tokens;
  }


  /**
   * The leading delimiter is dropped only when index is at least 1; the first remaining token must
   * start an identifier or one of the lead characters.
   */
  public boolean normalizeTokens(int index, char[] lead)
  {
    String token = (String) tokens.elementAt(0), current;

    if (index >= 1
    && CharClasses.isDelimiter(token.charAt(0)))
      tokens.remove(0);

    if (CharClasses.isDelimiter(((String)
      tokens.elementAt(tokens.size() - 1)).charAt(0)))
      tokens.remove(tokens.size() - 1);

    for (int t = 0 ; t < tokens.size() ; ++t)
    {
      current = (String) tokens.elementAt(t);

      if (t == 0)
      {
        if (!CharClasses.isIdentStart(current.charAt(0)))
        {
          boolean ok = false;

          for (int r = 0 ; r < lead.length ; ++r)
            if (current.charAt(0) == lead[r])
            {
              ok = true;

              break;
            }

          if (!ok)
            return false;
        }
      }

      if (CharClasses.isDelimiter(current.charAt(0)))
      {
        // The check runs before removal, against the current size, so a delimiter just before the
        // last token marks that token as an alias.
        if (t == tokens.size() - 2)
          hasAlias = true;

        // t-- re-examines the token that the removal shifted into this position.
        tokens.remove(t--);
      }
      else if (current.equalsIgnoreCase("AS")
      && t == tokens.size() - 3)
      {
        // AS marks an alias only when exactly two tokens follow it in the list as it stands.
        hasAlias = true;
        tokens.remove(t--);
      }
      else if (current.charAt(0) == '(')
        return false;
      else if (current.charAt(0) == '*')
        return false;
    }

    return true;
  }


  public String getCatalog()
  {
    String result = "";

    if (tokens.size() >= (hasAlias ? 7 : 6))
      result = (String) tokens.elementAt(0);

    return result;
  }


  /**
   * Seven tokens [c, ., s, ., t, ., x] without an alias give catalog c, schema s at index 2, table
   * t at size-3 and column x.
   */
  public String getSchema()
  {
    String result = "";
    int size = tokens.size();

    if (hasAlias)
    {
      if (size == 8)
        result = (String) tokens.elementAt(2);
      else if (size == 6)
        result = (String) tokens.elementAt(0);
    }
    else
    {
      if (size == 7)
        result = (String) tokens.elementAt(2);
      else if (size == 5)
        result = (String) tokens.elementAt(0);
    }

    return result;
  }


  public String getTableToken()
  {
    String result = "";
    int size = tokens.size();

    if (hasAlias)
    {
      if (size >= 4)
        result = (String) tokens.elementAt(size - 4);
    }
    else
    {
      if (size >= 3)
        result = (String) tokens.elementAt(size - 3);
    }

    return result;
  }


  public String getColumnToken()
  {
    String result = "";

    if (hasAlias)
      result = (String) tokens.elementAt(tokens.size() - 2);
    else
      result = (String) tokens.elementAt(tokens.size() - 1);

    return result;
  }


  public boolean hasAliasFlag()
  {
    return hasAlias;
  }
}
