// Stand-in for the host: organisation duties and business relations, from the records a run seeds:
// bos_org_duty {org, duty} and bos_org_relation {fromorg, fromviewtype, toorg, toviewtype}.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** The organisations of the list that have the duty (view type), in the list's order. */
    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        List<Long> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            QFilter filter = new QFilter("org", "=", orgId).and("duty", "=", duty);
            if (QueryServiceHelper.exists("bos_org_duty", filter.toArray())) {
                result.add(orgId);
            }
        }
        return result;
    }

    /** The organisations related to the given ones; "fromorg" asks for the from-side of relations that end at them. */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        boolean fromSide = "fromorg".equals(param.getDirectViewType());
        QFilter filter = new QFilter(fromSide ? "toorg" : "fromorg", "in", param.getOrgIds())
                .and("fromviewtype", "=", param.getFromViewType()).and("toviewtype", "=", param.getToViewType());
        List<Long> result = new ArrayList<>();
        for (DynamicObject relation : QueryServiceHelper.query("bos_org_relation", "fromorg,toorg", filter.toArray())) {
            Long orgId = relation.getLong(fromSide ? "fromorg" : "toorg");
            if (!result.contains(orgId)) {
                result.add(orgId);
            }
        }
        return result;
    }
}
