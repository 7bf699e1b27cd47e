// Stand-in for the host: the type of a data entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    String getAlias();

    LocaleString getDisplayName();

    /** The type that holds this one (an entry's entity), or null. */
    IDataEntityType getParent();
}
