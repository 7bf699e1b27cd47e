// Stand-in for the host: applications by number, from the records of bos_app a run seeds ({id, number}).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    public static AppInfo getAppInfoByNumber(String number) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_app", "id", new QFilter[]{new QFilter("number", "=", number)});
        return app == null ? null : new AppInfo(app.getString("id"));
    }
}
