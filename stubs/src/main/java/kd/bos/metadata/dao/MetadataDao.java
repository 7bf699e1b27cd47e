// Stand-in for the host: reads a form's design metadata (here the form's metadata/*.json).
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;
import standin.Meta;

public class MetadataDao {

    /** The id of the form's metadata: its number, when the form has metadata. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.form(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return new FormMetadata(Meta.form(id));
    }
}
