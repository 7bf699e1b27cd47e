// Stand-in for the host: permission checks, answered from the grants a run seeds as records of "perm_grant".
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Query;

public class PermissionServiceHelper {

    /** Whether the user holds the permission item on the entity of the app: a seeded grant {user, app, entity, permitem}. */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        QFilter grant = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        return !Query.load("perm_grant", new QFilter[]{grant}, null).isEmpty();
    }
}
