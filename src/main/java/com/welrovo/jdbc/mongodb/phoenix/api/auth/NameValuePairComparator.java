/*
 * Orders NameValuePair objects by name with String.compareTo, which is case-sensitive, so "B"
 * sorts before "a"; any other object type fails the cast.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.NameValuePair;

import java.util.Comparator;

public class NameValuePairComparator implements Comparator
{
   public int compareByName(final NameValuePair pair, final NameValuePair pair2)
   {
       return pair.getName().compareTo(pair2.getName());
   }

    @Override
    public int compare(final Object o1, final Object o2)
    {
        return compareByName((NameValuePair) o1, (NameValuePair) o2);
    }
}
