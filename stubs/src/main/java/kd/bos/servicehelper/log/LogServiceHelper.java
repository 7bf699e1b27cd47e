// Stand-in for the host: the operation log; an entry is kept as a record of the host table bos_operationlog.
package kd.bos.servicehelper.log;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Host;
import standin.Store;
import standin.Values;

public class LogServiceHelper {

    public static void addLog(long userId, String entityNumber, String operationName, String description) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", Store.get().newId());
        entry.put("user", userId);
        entry.put("entity", entityNumber);
        entry.put("operation", operationName);
        entry.put("description", description);
        entry.put("time", Values.text(new Date()));
        Store.get().seed("bos_operationlog", Collections.singletonList(entry));
        Host.log("log " + operationName + ": " + description);
    }
}
