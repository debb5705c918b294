/*
 * Fetches the metadata of every class with an empty GetMetaData call and turns each MetaDataClass
 * element into a ClassReference. readClasses walks each child of the response and each class
 * inside that child. readClass fills the class filter and permission flags, then reads attributes
 * through readAttribute and relationships through readRelationship. ClassMetaDataFetcher reuses
 * readClasses for its own reply, so both calls share this parsing.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * GetMetaData: the metadata of all classes. Each MetaDataClass gives its name, namespace, what it
 * allows, its attributes (MetaDataAttribute) and relationships (MetaDataRelationship).
 */
public class MetaDataFetcher {
	public static final MetaDataFetcher INSTANCE = new MetaDataFetcher();

	public List<ClassReference> fetch(WebServiceRequest request, ServiceSessionApi session) throws ServiceException {
		Element response = request.call("GetMetaData", w -> {
		});
		return readClasses(response);
	}

	static List<ClassReference> readClasses(Element response) {
		List<ClassReference> result = new ArrayList<>();
		// Classes are collected from each set in turn into one flat list, in document order.
		for (Element set : WebServiceRequest.children(response, null)) {
			for (Element cls : WebServiceRequest.children(set, "MetaDataClass")) {
				result.add(readClass(cls));
			}
		}
		return result;
	}

	static ClassReference readClass(Element cls) {
		ClassReference ref = new ClassReference();
		ClassFilter filter = new ClassFilter();
		filter.setName(WebServiceRequest.text(cls, "Name"));
		filter.setNamespace(WebServiceRequest.text(cls, "Namespace"));
		// The type name is set to the class name, so getTypeName and getName give the same text.
		filter.setTypeName(filter.getName());
		ref.setFilter(filter);
		// A permission counts only when its element reads "true" in any case; a missing element
		// means false.
		ref.setInsertable(flag(cls, "CanCreate"));
		ref.setUpdatable(flag(cls, "CanUpdate"));
		ref.setDeletable(flag(cls, "CanDestroy"));
		ref.setQueryable(flag(cls, "CanGet"));
		// This may set null, in which case getMetaDataLink falls back to the class name.
		ref.setMetaDataLink(WebServiceRequest.text(cls, "MetaDataLink"));
		String derived = WebServiceRequest.text(cls, "DerivedFrom");
		// Only the name of the parent class is read here; its namespace stays unset.
		if (derived != null) {
			ClassFilter d = new ClassFilter();
			d.setName(derived);
			ref.setDerivedFrom(d);
		}
		List<FieldReference> attributes = new ArrayList<>();
		for (Element a : WebServiceRequest.children(WebServiceRequest.child(cls, "Attributes"), "MetaDataAttribute")) {
			attributes.add(readAttribute(a));
		}
		ref.setAttributes(attributes);
		for (Element r : WebServiceRequest.children(WebServiceRequest.child(cls, "Relationships"), "MetaDataRelationship")) {
			ref.addRelationship(readRelationship(r));
		}
		return ref;
	}

	static FieldReference readAttribute(Element a) {
		FieldReference f = new FieldReference();
		f.setName(WebServiceRequest.text(a, "Name"));
		String type = WebServiceRequest.text(a, "DataType");
		f.setNativeName(type);
		// Keeps the raw DataType text as the native name and maps it to an AttributeType. An
		// unrecognised name becomes OBJECT and a missing one becomes STRING.
		f.setAttributeType(AttributeType.forNativeName(type));
		f.setTypeName(WebServiceRequest.text(a, "TypeName"));
		f.setReferencedTypeName(WebServiceRequest.text(a, "ReferencedTypeName"));
		// MaxLength is copied only when present, because setMaxLength takes a primitive and cannot
		// take null.
		Long max = number(a, "MaxLength");
		if (max != null) {
			f.setMaxLength(max);
		}
		f.setMaxValue(number(a, "MaxValue"));
		f.setMinValue(number(a, "MinValue"));
		f.setPattern(WebServiceRequest.text(a, "Pattern"));
		// Nullable and searchable stay true unless their element reads "false", so a missing
		// element keeps the permissive default. This is the reverse of the class flags above,
		// which default to false.
		f.setNullable(!"false".equalsIgnoreCase(WebServiceRequest.text(a, "IsNullable")));
		f.setSearchable(!"false".equalsIgnoreCase(WebServiceRequest.text(a, "IsSearchable")));
		f.setUsageOnCreate(usage(a, "UsageOnCreate"));
		f.setUsageOnUpdate(usage(a, "UsageOnUpdate"));
		f.setUsageOnDestroy(usage(a, "UsageOnDestroy"));
		f.setUsageOnGet(usage(a, "UsageOnGet"));
		return f;
	}

	static ObjectRelationship readRelationship(Element r) {
		ObjectRelationship rel = new ObjectRelationship();
		rel.setName(WebServiceRequest.text(r, "Name"));
		String v = WebServiceRequest.text(r, "Cardinality");
		if (v != null) {
			// Cardinality and relationship type are set only when present. Unknown text makes
			// fromValue throw IllegalArgumentException, which stops the whole parse.
			rel.setCardinality(Cardinality.fromValue(v));
		}
		v = WebServiceRequest.text(r, "TargetCardinality");
		if (v != null) {
			rel.setTargetCardinality(Cardinality.fromValue(v));
		}
		v = WebServiceRequest.text(r, "RelationshipType");
		if (v != null) {
			rel.setType(RelationshipType.fromValue(v));
		}
		// Unlike the values above, direction is passed on even when the element is missing, which
		// leaves the null case to RelationshipDirection.fromValue.
		rel.setDirection(RelationshipDirection.fromValue(WebServiceRequest.text(r, "Direction")));
		ClassFilter target = new ClassFilter();
		target.setName(WebServiceRequest.text(r, "TargetClass"));
		target.setNamespace(WebServiceRequest.text(r, "TargetNamespace"));
		rel.setTargetClass(target);
		// Source and target names come one element per name and are kept in document order.
		for (Element s : WebServiceRequest.children(r, "SourceName")) {
			rel.getSourceNames().add(s.getTextContent());
		}
		for (Element t : WebServiceRequest.children(r, "TargetName")) {
			rel.getTargetNames().add(t.getTextContent());
		}
		return rel;
	}

	private static boolean flag(Element e, String name) {
		return "true".equalsIgnoreCase(WebServiceRequest.text(e, name));
	}

	private static Long number(Element e, String name) {
		String v = WebServiceRequest.text(e, name);
		// Missing or empty text gives null. Text that is not a whole number, including text made
		// only of spaces, throws NumberFormatException.
		return v == null || v.isEmpty() ? null : Long.valueOf(v.trim());
	}

	private static FieldUsage usage(Element e, String name) {
		String v = WebServiceRequest.text(e, name);
		// A missing usage element means ALLOWED, which matches FieldReference's default; an
		// unknown spelling throws.
		return v == null ? FieldUsage.ALLOWED : FieldUsage.fromValue(v);
	}
}
