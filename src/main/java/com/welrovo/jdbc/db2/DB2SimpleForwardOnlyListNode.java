/*
 * Node contract for a list walked forward only through getNext, with key and value sharing type T.
 */
package com.welrovo.jdbc.db2;

public interface DB2SimpleForwardOnlyListNode<T> {
  public DB2SimpleForwardOnlyListNode<T> getNext();
  public T getValue();
  public T getKey();
  public void setValue(T objValue);
  public void setKey(T objKey);
}
