// Stand-in for the host: the metadata of a decimal field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

public class DecimalField extends Field {

    public void setNeedFormat(boolean needFormat) {
        settings.put("needFormat", needFormat);
    }

    public void setZeroShow(boolean zeroShow) {
        settings.put("zeroShow", zeroShow);
    }

    public void setScale(int scale) {
        settings.put("scale", scale);
    }

    public void setPrecision(int precision) {
        settings.put("precision", precision);
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new DecimalEdit();
    }
}
