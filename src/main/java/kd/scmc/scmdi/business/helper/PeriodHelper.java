package kd.scmc.scmdi.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.form.plugin.form.operatecenter.ItoQueryPlugin;

/**
 * 会计期间工具: the periods (bd_period) of a range, and the ranges a range is compared with. The logic stands in
 * ItoQueryPlugin, whose period queries these are.
 */
public class PeriodHelper {

    /**
     * 查询起止期间之间的所有会计期间, keyed by id.
     */
    public static Map<Object, DynamicObject> getCollByStartPeriodAndEndPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        return ItoQueryPlugin.getCollByStartPeriodAndEndPeriod(startPeriod, endPeriod);
    }

    /**
     * 环比期间: keys startPeriod and endPeriod.
     */
    public static Map<String, DynamicObject> getQOQPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        return ItoQueryPlugin.getQOQPeriod(startPeriod, endPeriod);
    }

    /**
     * 同比期间: keys startPeriod and endPeriod.
     */
    public static Map<String, DynamicObject> getYOYPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        return ItoQueryPlugin.getYOYPeriod(startPeriod, endPeriod);
    }
}
