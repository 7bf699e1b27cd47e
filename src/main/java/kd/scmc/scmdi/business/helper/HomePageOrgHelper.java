/*
 * Lists the ids of organisations that the current request's user holds a permission in and that
 * also carry a given duty code. The sale and purchase entry points differ only in the duty code
 * they pass to one shared lookup.
 */
package kd.scmc.scmdi.business.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 首页卡片组织: the organisations of a duty that the current user holds a permission in.
 */
public class HomePageOrgHelper {

    /**
     * 销售职能
     */
    private static final String SALE_DUTY = "02";

    /**
     * 采购职能
     */
    private static final String PUR_DUTY = "03";

    public static List<Long> getSaleOrgByUserPermission() {
        return getOrgByUserPermission(SALE_DUTY);
    }

    public static List<Long> getPurOrgByUserPermission() {
        return getOrgByUserPermission(PUR_DUTY);
    }

    private static List<Long> getOrgByUserPermission(String duty) {
        // Permission comes first and duty second: the orgs the user may see are narrowed to those
        // holding the duty code.
        HasPermOrgResult permOrgs = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
        return OrgUnitServiceHelper.filterOrgDuty(permOrgs.getHasPermOrgs(), duty);
    }
}
