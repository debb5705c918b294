/*
 * Writes a nested BSON document built from an ordered list of child elements. Its size is the sum
 * of the children's lengths plus a fixed overhead and is cached in length, where -1 means the
 * value is stale. Adding or clearing children resets the cache, and getLength or writeValue
 * recompute it when needed.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DocumentElement extends BsonElement {
	
	static String footprint = "$Revision$";

	private int length = -1;
	/**
	 * 7 counts the type byte, the name terminator, the 4-byte document size and the document's
	 * closing zero.
	 */
	private static final int ENCODED_OVERHEAD = 7;
	private ArrayList<BsonElement> children;

	public DocumentElement(String name){
		super(name);
		type = 3;
	}
	
	public ArrayList<BsonElement> getChildren(){
		return children;
	}
	
	public void setChildren(ArrayList<BsonElement> childList){
		this.children = childList;
	}
	
	@Override
	public int getLength(){
		return 0 <= length ? length : computeLength();
	}

	@Override
	public void writeValue(OutputBuffer buf){
		if (0 > length){
			computeLength();
		}
		// The embedded size leaves out the type byte, the name and the name terminator. For the
		// name a with one 7-byte child, length is 15 and 12 is written.
		buf.writeInt(length - (nameBytes.length + 2));
		if (null != children){
			for(int i = 0; i < children.size(); i++){
				children.get(i).writeTo(buf);
			}
		}
		buf.writeByte((byte)0);
	}

	public void addChild(BsonElement element){
		if (null == children){
			children = new ArrayList<BsonElement>();
		}
		children.add(element);
		
		// Length now becomes dirty.
		length = -1;
	}
	
	void clearChildren(){
		if (null != children){
			children.clear();
		}
		
		// Length now becomes dirty.
		length = -1;
	}
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		length = ENCODED_OVERHEAD + nameBytes.length;
		if (null != children){
			for(int i = 0; i < children.size(); i++){
				length += children.get(i).getLength(); 
			}
		}
		
		return length;
	}
}
