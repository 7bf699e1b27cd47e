/*
 * Keeps the parent group when records are created one after another, and closes the form after a
 * plain save. Before each operation the current parent's key is put in the page cache. After "new"
 * it is written back into the fresh record.
 */
package kd.scmc.scmdi.form.plugin.form;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class CommonGroupPlugin extends AbstractBasePlugIn {

    private static final String PARENT = "parent";

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final DynamicObject parent = (DynamicObject) getModel().getValue(PARENT);
        if (parent != null) {
            // Only a non-null parent overwrites the cache, so an earlier key stays when the parent
            // is cleared.
            getPageCache().put(PARENT, parent.getPkValue().toString());
        }

    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        if ("new".equals(e.getOperateKey())) {
            final String parent = getPageCache().get(PARENT);
            if (parent != null) {
                // Sets the field from the cached key string, giving the new record the previous
                // record's parent.
                getModel().setValue(PARENT, parent);
            }
        }

        else if ("save".equals(e.getOperateKey())) {
            if (!e.getOperationResult().isSuccess()) {
                return;
            }
            // 保存成功，关闭单据
            final Object source = e.getSource();
            // Save-and-new keeps the form open for the next record, so only a plain save closes
            // it.
            if (source instanceof SaveAndNew) {
                return;
            }
            getView().close();
        }
    }
}
