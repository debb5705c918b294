package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * The <code>IntRange</code> class associates two integers into a pair
 * The pair is sorted on creation (i.e., the smaller value will be first)
 */
class IntRange
{
   private int low;
   private int high;
   
   /**
    * Arguments are ordered, so (5,2) and (2,5) produce equal ranges.
    */
   IntRange(int s1, int s2)
   {
      if (s1 < s2)
      {
         low = s1;
         high = s2;
      }
      else
      {
         low = s2;
         high = s1;
      }
   }
   
   public String toString()
   {
      return String.format("(%d-%d)", low, high);
   }
   @Override
   public boolean equals(Object ob)
   {
      if (!(ob instanceof IntRange))
         return false;
      IntRange other = (IntRange)ob;
      return other.low == low && other.high == high;
   }
   
   @Override
   public int hashCode()
   {
      // Reversing high keeps it from cancelling low in the XOR, so (3,3) does not hash to 0.
      return low ^ Integer.reverse(high);
   }
}
