// Stand-in for the host: calls another application's service; answers from the records of bos_bizservice a run seeds
// ({cloud, app, service, method, result}).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        QFilter filter = new QFilter("cloud", "=", cloudId).and("app", "=", appId).and("service", "=", serviceName).and("method", "=", methodName);
        DynamicObject answer = QueryServiceHelper.queryOne("bos_bizservice", "result", filter.toArray());
        if (answer == null) {
            throw new KDBizException("No service " + cloudId + "/" + appId + "/" + serviceName + "." + methodName);
        }
        return answer.get("result");
    }
}
