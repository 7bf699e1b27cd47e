// Stand-in for the host: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

public class AbstractListPlugin extends AbstractFormPlugin {

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    /** The pk of the list's focused row. */
    public Object getFocusRowPkId() {
        return this.<BillList>getControl("billlistap").getFocusRowPkId();
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    /** Shows the list's rows again. */
    public void reload() {
        getView().invokeOperation("refresh");
    }
}
