// Stand-in for the host: a click on a list row: the row clicked, or none for a click on the blank area.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class ListRowClickEvent extends EventObject {

    private final ListSelectedRow currentListSelectedRow;
    private final int row;

    public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow, int row) {
        super(source);
        this.currentListSelectedRow = currentListSelectedRow;
        this.row = row;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public int getRow() {
        return row;
    }
}
