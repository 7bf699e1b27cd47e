// Stand-in for the host: the save-and-new operation, which saves and then starts a new record.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {

    public SaveAndNew(String operateKey, IFormView view, OperateOption option) {
        super(operateKey, view, option);
    }
}
