// Stand-in for the host: entity types from the stand-in's metadata.
package kd.bos.entity;

import standin.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.entityType(entityNumber);
    }
}
