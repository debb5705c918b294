/*
 * A string element tagged with BSON type 13, JavaScript code, that takes all its encoding from
 * AbstractStringElement.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

public class CodeElement  extends AbstractStringElement {

	public CodeElement(String name, String value){
		super(name, value);
		type = 13;
	}	
}
