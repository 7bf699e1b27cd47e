// Stand-in for the host: the metadata of a text field built at run time; its editor is a TextEdit.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class TextField extends Field {

    @Override
    protected FieldEdit createServerEditor() {
        return new TextEdit();
    }
}
