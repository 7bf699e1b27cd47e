// Stand-in for the host: the metadata of a base-data field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BizBasedataEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    public void setBaseEntityNumber(String baseEntityNumber) {
        settings.put("baseEntity", baseEntityNumber);
    }

    public void setBizBasedata(boolean bizBasedata) {
        settings.put("bizBasedata", bizBasedata);
    }

    @Override
    protected BasedataEdit createServerEditor() {
        return Boolean.TRUE.equals(settings.get("bizBasedata")) ? new BizBasedataEdit() : new BasedataEdit();
    }
}
