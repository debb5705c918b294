/*
 * Picks the service from a namespace string and chooses each service's metadata enricher: a new
 * store-backed enricher for CRM, a new ERP enricher for ERP, and the shared no-op enricher for the
 * rest.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataEnrichers;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataEnricher;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataStore;

public enum Dynamics365Service {
    CRM("Microsoft.Dynamics.CRM"),
    ERP("Microsoft.Dynamics.DataEntities"),
    BC("NAV"),
    INVALID("invalid");

    private String namespace;

    Dynamics365Service(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Compares without case against each constant in declaration order. Null or an unknown
     * namespace returns INVALID, because equalsIgnoreCase(null) is false.
     */
    public static Dynamics365Service parse(String serviceNamespace) {
        for(Dynamics365Service service : Dynamics365Service.values()) {
            if (service.namespace.equalsIgnoreCase(serviceNamespace)) return service;
        }
        return INVALID;
    }

    public String getNameSpace() {
        return this.namespace;
    }

    /**
     * Builds a fresh enricher on each call for CRM and ERP.
     */
    public MetaDataEnricher getMetaDataEnricher(MetaDataStore metaDataStore) {
        if (this == CRM) {
            return new Dynamics365MetaDataEnricherCRM(metaDataStore);
        } else if (this == ERP) {
            return new Dynamics365MetaDataEnricherERP();
        } else {
            return MetaDataEnrichers.NO_OP_ENRICHER;
        }
    }
}
