// Stand-in for the host: the show parameter of a list (or a lookup list) of an entity's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Lookup, multi-select and selected-row setters ignore their argument in this stub; the platform
 * keeps them.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean mustInput;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
    }

    public void setMultiSelect(boolean multiSelect) {
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setSelectedRow(Object selectedRow) {
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
