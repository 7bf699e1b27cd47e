// Stand-in for the host: the editor of a field on a form.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        record("mustInput", mustInput);
    }

    /** The entry whose column the editor is. */
    public void setEntryKey(String entryKey) {
        record("entry", entryKey);
    }
}
