/*
 * Defines numeric error codes for the driver's messages on top of the base message set.
 */
package com.welrovo.jdbc.eloqua;

import com.welrovo.jdbc.eloqua.phoenix.api.BaseMessages;

public class EloquaLocalMessages extends BaseMessages {
	/**
	 * Codes run consecutively from 10100, so errorCodeN equals 10099 plus N; errorCode10 is 10109.
	 */
	public static final int
		errorCode01 = 10100,
		errorCode02 = 10101,
		errorCode03 = 10102,
		errorCode04 = 10103,
		errorCode05 = 10104,
		errorCode06 = 10105,
		errorCode07 = 10106,
		errorCode08 = 10107,
		errorCode09 = 10108,
		errorCode10 = 10109,
		errorCode11 = 10110,
		errorCode12 = 10111,
		errorCode13 = 10112,
		errorCode14 = 10113,
		errorCode15 = 10114,
		errorCode16 = 10115,
		errorCode17 = 10116,
		errorCode18 = 10117;

}
