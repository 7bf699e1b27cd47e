// Stand-in for the host: whether any stored record refers to a base-data record.
package kd.bos.servicehelper.basedata;

import standin.Store;

public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(String entityNumber, Object pk) {
        return Store.get().isReferenced(entityNumber, pk);
    }
}
