/*
 * A string element tagged with BSON type 2 that takes all its encoding from AbstractStringElement.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

public class StringElement  extends AbstractStringElement {

	public StringElement(String name, String value){
		super(name, value);
		type = 2;
	}	
}
