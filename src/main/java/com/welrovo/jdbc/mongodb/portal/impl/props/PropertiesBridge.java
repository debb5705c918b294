/*
 * Presents a ConfigOptions as a read-only java.util.Properties, so code that expects Properties
 * can read its settings. Reads and sizes go to the owner's value map and resolve method rather
 * than to the Hashtable this class inherits. Every loading, storing, listing and removal method
 * shown throws UnsupportedOperationException. get returns typed objects chosen by the property
 * type the owner's template reports, while getProperty and elements return resolved strings. The
 * key "DRIVER" is answered from the owner's factory by get and by the one-argument getProperty.
 */
package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class PropertiesBridge extends Properties {
	private static final long serialVersionUID = 6782853441020086108L;

	/**
	 * The owner is transient, so it is not written during serialization.
	 */
	private final transient ConfigOptions owner;

	PropertiesBridge(ConfigOptions owner) {
		this.owner = owner;
	}

	public synchronized Object setProperty(String name, String value) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.setProperty(String key, String value)");
	}

	public synchronized void load(Reader reader) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.load(Reader reader)");
	}

	public synchronized void load(InputStream inStream) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.load(InputStream inStream)");
	}

	public void store(Writer writer, String comments) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.store(Writer writer, String comments)");
	}

	public void store(OutputStream out, String comments) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.store(OutputStream out, String comments)");
	}

	public synchronized void loadFromXML(InputStream in) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.loadFromXML(InputStream in)");
	}

	public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.storeToXML(OutputStream os, String comment)");
	}

	public synchronized void storeToXML(OutputStream os, String comment,
			String encoding) throws IOException {
		throw new UnsupportedOperationException(
				"PropertiesBridge.storeToXML(OutputStream os, String comment, String encoding)");
	}

	/**
	 * DRIVER is checked first; any other key is passed to resolve with a null default.
	 */
	public String getProperty(String key) {
		if ("DRIVER".equals(key)) {
			return owner.getFactory().getDriver();
		}
		return owner.resolve(key, null);
	}

	/**
	 * This form skips the DRIVER check and substitutes defaultValue whenever resolve yields null.
	 */
	public String getProperty(String key, String defaultValue) {
		String result = owner.resolve(key, null);
		return result == null ? defaultValue : result;
	}

	/**
	 * Only the owner's own keys are listed; there is no separate defaults layer as in a plain
	 * Properties.
	 */
	public Enumeration<String> propertyNames() {
		return new Enumeration<String>() {
			private Iterator<String> iterator = PropertiesBridge.this.owner
					.getValues().keySet().iterator();

			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public String nextPropertyName() {
				return iterator.next();
			}

			public String nextElement() {
				return nextPropertyName();
			}
		};
	}

	public Set<String> stringPropertyNames() {
		return new ImmutableSet<String>(owner.getValues().keySet());
	}

	public void list(PrintStream out) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.list(PrintStream out)");
	}

	public void list(PrintWriter out) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.list(PrintWriter out)");
	}

	/**
	 * Counts come from the owner's map, not from the inherited table.
	 */
	public synchronized int size() {
		return owner.getValues().size();
	}

	public synchronized boolean isEmpty() {
		return owner.getValues().isEmpty();
	}

	public synchronized Enumeration<Object> keys() {
		return new Enumeration<Object>() {
			private Iterator<String> iterator = PropertiesBridge.this.owner
					.getValues().keySet().iterator();

			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public Object nextElement() {
				return (Object) iterator.next();
			}
		};
	}

	/**
	 * Unlike get, the values here are the resolved strings, so an INTEGER property yields its text
	 * rather than an Integer.
	 */
	public synchronized Enumeration<Object> elements() {
		return new Enumeration<Object>() {
			private Iterator<String> iterator = PropertiesBridge.this.owner
					.getValues().keySet().iterator();

			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public Object nextElement() {
				return PropertiesBridge.this.owner.resolve(iterator.next(),
						null);
			}
		};
	}

	public synchronized boolean contains(Object value) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.contains(Object value)");
	}

	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.containsValue(Object value)");
	}

	/**
	 * Only the owner's map decides membership, so a key that get can answer, such as DRIVER, may
	 * still report false here if the map lacks it.
	 */
	public synchronized boolean containsKey(Object key) {
		return owner.getValues().containsKey(key);
	}

	/**
	 * Any non-String key other than DRIVER fails the String cast. For example, a key whose
	 * template type is INTEGER gets its value from getInteger, and a key with no type returns
	 * null. ENUM and STRING both go through getString, so an enum comes back as text.
	 */
	public synchronized Object get(Object key) {
		if ("DRIVER".equals(key)) {
			return owner.getFactory().getDriver();
		}

		PropertyType t = owner.getTemplate().getType((String) key);
		if (t == null) {
			return null;
		}

		switch (t) {
		case BOOLEAN:
			return owner.getBooleanObject((String) key);

		case CHARACTER:
			return owner.getCharacter((String) key);

		case DOUBLE:
			return owner.getDouble((String) key);

		case INTEGER:
			return owner.getInteger((String) key);

		case JSON:
			return owner.getJson((String) key);

		case LONG:
			return owner.getLong((String) key);

		case MAP:
			return owner.getMap((String) key);

		case SECRET:
			return owner.getSecret((String) key);

		case ENUM:
		case STRING:
			return owner.getString((String) key);

		case URI:
			return owner.getUri((String) key);

		default:
			break;
		}

		return null;
	}

	protected void rehash() {
		throw new UnsupportedOperationException("PropertiesBridge.rehash()");
	}

	public synchronized Object remove(Object key) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.remove(Object key)");
	}

	public synchronized void putAll(Map<? extends Object, ? extends Object> t) {
		throw new UnsupportedOperationException(
				"PropertiesBridge.putAll(Map<? extends Object,? extends Object> t)");
	}

	public synchronized void clear() {
		throw new UnsupportedOperationException("PropertiesBridge.clear()");
	}

	public synchronized String toString() {
		return owner.getValues().toString();
	}

	/**
	 * The raw cast lets the String key set pass as a Set<Object>; entrySet and values wrap the
	 * owner's collections in the same way.
	 */
	public Set<Object> keySet() {
		return new ImmutableSet<Object>((Set) owner.getValues().keySet());
	}

	public Set<Map.Entry<Object, Object>> entrySet() {
		return new ImmutableSet<Map.Entry<Object, Object>>((Set) owner.getValues()
				.entrySet());
	}

	public Collection<Object> values() {
		return new ImmutableCollection<Object>(owner.getValues().values());
	}

	/**
	 * Equality and hash belong to the owner, so o is compared with the ConfigOptions rather than
	 * with this bridge's inherited table.
	 */
	public synchronized boolean equals(Object o) {
		return owner.equals(o);
	}

	public synchronized int hashCode() {
		return owner.hashCode();
	}
}
