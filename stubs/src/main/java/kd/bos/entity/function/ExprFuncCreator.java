// Stand-in for the host: creates the functions a formula calls; none are registered, so a formula calling one fails.
package kd.bos.entity.function;

import java.util.Set;

import kd.bos.entity.formula.BOSExpressionContext;

public class ExprFuncCreator {

    public static BOSUDFunction[] createUDFunctions(Set<String> funcs, FunctionManage functionManage, BOSExpressionContext context) {
        if (!funcs.isEmpty()) {
            throw new IllegalArgumentException("Unknown formula functions " + funcs);
        }
        return new BOSUDFunction[0];
    }
}
