// Stand-in for the host: what formula functions may read: the row model.
package kd.bos.entity.formula;

public class BOSExpressionContext {

    public BOSExpressionContext(RowDataModel rowDataModel) {
    }
}
