// Stand-in for the host: a formula bound to the row model it reads.
package kd.bos.entity.formula;

public class ExpressionParameter {

    private final BOSExpression expression;

    public ExpressionParameter(String formula, RowDataModel rowDataModel) {
        this.expression = new BOSExpression(formula);
    }

    public BOSExpression getBOSExpression() {
        return expression;
    }
}
