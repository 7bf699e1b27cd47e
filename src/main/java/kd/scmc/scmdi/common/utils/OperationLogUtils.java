package kd.scmc.scmdi.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * Writes the host's operation log.
 */
public final class OperationLogUtils {

    private OperationLogUtils() {
    }

    /**
     * Logs an operation done by the current user on an entity: its name and what came of it.
     */
    public static void record(String entityNumber, String operationName, String description) {
        LogServiceHelper.addLog(RequestContext.get().getCurrUserId(), entityNumber, operationName, description);
    }
}
