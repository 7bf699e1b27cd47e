/*
 * Scheduled job that runs the rules of the monitor whose key arrives as "monitor_pk_value" in the
 * job parameters.
 */
package kd.scmc.scmdi.form.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.scmc.scmdi.form.common.formula.RuleHandler;

/**
 * @ClassName : MonitorTask
 * @Description : 监控任务
 */
public class MonitorTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The value must be a Long, or the cast below throws ClassCastException.
        Object pk = map.get("monitor_pk_value");
        new RuleHandler((Long) pk).executeRule(false);
    }


}
