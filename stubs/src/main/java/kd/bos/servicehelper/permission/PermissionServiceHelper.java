// Stand-in for the host: permissions, from the records a run seeds: perm_grant {user, app, entity, permitem} and perm_userorg {user, org}.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import standin.Query;

public class PermissionServiceHelper {

    /** Whether the user holds the permission item on the entity of the app: a seeded grant {user, app, entity, permitem}. */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        QFilter grant = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        return !Query.load("perm_grant", new QFilter[]{grant}, null).isEmpty();
    }

    /** The organisations the user is granted (the flag is not modelled). */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean flag) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : QueryServiceHelper.query("perm_userorg", "org", new QFilter[]{new QFilter("user", "=", userId)})) {
            orgIds.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(orgIds);
    }
}
