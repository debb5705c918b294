/*
 * FIFO queue over the inherited element array and count, removing from the front by shifting.
 */
package com.welrovo.jdbc.mongodb.util;

final class ObjectQueue extends LongList {
	private static String footprint = "Contained By: UtilPort";  

	ObjectQueue() {
		super(16);
	}

	Object takeFirst() {
		Object obj = elementData[0];
		if (--elementCount > 0) {
			System.arraycopy(elementData, 1, elementData, 0, elementCount);
			elementData[elementCount] = null;
		} else if (elementData.length > 16) {
			elementData = new Object[16];
		} else {
			elementData[0] = null;
		}
		return obj;
	}
}
