/*
 * Reads a service's $metadata through a SessionContext and keeps one MetaEntity per entity set in
 * the service's entity containers. Each entity holds only its primitive, non-collection properties
 * as MetaFields. Both fields and entities pass through an enricher, and entities that end up
 * unsupported or without fields are dropped. The namespace of the first schema names the package.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.NativeMetaDataReader;
import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmEntityContainer;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;
import org.apache.olingo.commons.api.edm.EdmProperty;
import org.apache.olingo.commons.api.edm.EdmSchema;

import java.util.ArrayList;
import java.util.List;

/** The entities of one OData service, read from its $metadata and enriched by the driver. */
public class MetaPackage {
    private final NativeMetaDataReader metaData;
    private final List<MetaEntity> entities = new ArrayList<>();
    private String namespace;

    public MetaPackage(NativeMetaDataReader metaData) {
        this.metaData = metaData;
    }

    public NativeMetaDataReader getMetaData() {
        return metaData;
    }

    public List<MetaEntity> getEntities() {
        return entities;
    }

    public String getNamespace() {
        return namespace;
    }

    public MetaDataEnricher createMetaDataEnricher(SessionContext sessionContext) {
        // The base enricher changes nothing; subclasses override this to apply service-specific
        // rules.
        return MetaDataEnrichers.NO_OP_ENRICHER;
    }

    /** Reads the entity sets of the service at serviceUrl and the primitive properties of their types. */
    public void initializeOData4(SessionContext sessionContext, String serviceUrl) {
        String root = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        Edm edm = sessionContext.getEdm(root + "$metadata");
        MetaDataEnricher enricher = createMetaDataEnricher(sessionContext);
        // Clearing lets a repeated read replace the entity list instead of adding duplicates.
        entities.clear();
        for (EdmSchema schema : edm.getSchemas()) {
            // Only the first schema's namespace is kept, and it is not reset, so a later read
            // keeps the namespace set by the first one.
            if (namespace == null) {
                namespace = schema.getNamespace();
            }
            EdmEntityContainer container = schema.getEntityContainer();
            if (container == null) {
                // Schemas without an entity container have no entity sets to read.
                continue;
            }
            for (EdmEntitySet set : container.getEntitySets()) {
                MetaEntity entity = new MetaEntity(set);
                EdmEntityType type = set.getEntityType();
                List<String> keys = type.getKeyPredicateNames();
                for (String name : type.getPropertyNames()) {
                    EdmProperty p = type.getStructuralProperty(name);
                    // Names without a structural property, complex-typed properties and
                    // collections are skipped.
                    if (p == null || !p.isPrimitive() || p.isCollection()) {
                        continue;
                    }
                    EdmPrimitiveTypeKind kind = EdmPrimitiveTypeKind.valueOfFQN(p.getType().getFullQualifiedName());
                    // The SQL type comes from the driver's type factory, and the key flag comes
                    // from the type's key names.
                    MetaField f = new MetaField(entity, name, kind,
                            sessionContext.getTypeFactory().getType(kind), keys.contains(name), p.isNullable(),
                            p.getPrecision(), p.getScale());
                    // Each field is enriched before it is added; the entity is enriched once all
                    // its fields are present.
                    enricher.enrichMetaField(sessionContext, f);
                    entity.getFields().add(f);
                }
                enricher.enrichMetaObject(sessionContext, entity);
                // Only entities that are still supported and have at least one field become
                // tables.
                if (entity.isSupported() && !entity.getFields().isEmpty()) {
                    entities.add(entity);
                }
            }
        }
    }

}
