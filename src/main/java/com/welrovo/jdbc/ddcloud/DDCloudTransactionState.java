/*
 * Five constants naming transaction states, with no fields or methods of their own.
 */
package com.welrovo.jdbc.ddcloud;

public enum DDCloudTransactionState
{
	  AUTO,
	  MANUAL,
	  MANUAL_PENDING,
	  IN_TRANSACTION,
	  CANCELED;
}
