// Stand-in for the host: users' permissions, from the records a run seeds: perm_userorg {user, org}.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** The organisations the user is granted (the flag is not modelled). */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean flag) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : QueryServiceHelper.query("perm_userorg", "org", new QFilter[]{new QFilter("user", "=", userId)})) {
            orgIds.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(orgIds);
    }
}
