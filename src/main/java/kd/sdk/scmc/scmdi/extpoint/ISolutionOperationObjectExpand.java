package kd.sdk.scmc.scmdi.extpoint;

import java.util.List;

/**
 * 方案操作对象扩展: the extension point through which other applications add bills to the operation objects of the
 * solution-operation form. Its implementations are registered with the host.
 */
public interface ISolutionOperationObjectExpand {

    /**
     * The entity numbers of the bills to add.
     */
    List<String> addOperationObjects();
}
