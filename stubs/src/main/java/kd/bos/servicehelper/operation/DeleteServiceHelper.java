// Stand-in for the host: deletes stored records directly.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Store;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : Query.load(entity, filters, null)) {
            Store.get().delete(entity, record.getPkValue());
            count++;
        }
        return count;
    }
}
