// Stand-in for the host: the list of an entity's records on a list form; which rows are selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.list.column.QtyColumnDesc;
import kd.bos.form.control.Control;
import kd.bos.list.events.BeforeBindDataListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.PackageDataEvent;
import kd.bos.list.events.PackageDataListener;
import kd.bos.orm.query.QFilter;
import standin.Query;

public class BillList extends Control {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects rows; set by the stand-in's list view. */
    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void refresh() {
        record("refreshed", true);
        bindData();
    }

    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();
    private List<FieldSort> sortSetting = new ArrayList<>();
    private QFilter filter;
    private List<DynamicObject> rows = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        beforeBindDataListeners.add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listRowClickListeners.add(listener);
    }

    public void setSortSetting(List<FieldSort> sortSetting) {
        this.sortSetting = sortSetting;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Every row the list shows now. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        List<DynamicObject> shown = rows.isEmpty() && view instanceof standin.ListView ? ((standin.ListView) view).rows() : rows;
        shown.forEach(row -> all.add(new ListSelectedRow(row.getPkValue(), null, null)));
        all.forEach(row -> row.setRowKey(all.indexOf(row)));
        return all;
    }

    public void selectRows(int[] indexes) {
        ListSelectedRowCollection all = getCurrentListAllRowCollection();
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        List<Integer> shown = new ArrayList<>();
        for (int index : indexes) {
            selected.add(all.get(index));
            shown.add(index);
        }
        setSelectedRows(selected);
        record("selected", shown);
    }

    public void selectRows(int index) {
        selectRows(new int[]{index});
    }

    /**
     * Loads the rows of a list that the form's metadata declares under "lists" ({key: {entity, columns: {key: kind}}},
     * kind "qty", "dynamictext" or any other for a plain column): filtered and sorted, each cell packed through the
     * listeners; the shown texts are recorded for print.
     */
    public void bindData() {
        JSONObject lists = view instanceof standin.View ? ((standin.View) view).form().json.getJSONObject("lists") : null;
        JSONObject spec = lists == null ? null : lists.getJSONObject(key);
        if (spec == null) {
            return;
        }
        new ArrayList<>(beforeBindDataListeners).forEach(listener -> listener.beforeBindData(new EventObject(this)));
        String orderBy = sortSetting.stream().map(String::valueOf).collect(Collectors.joining(","));
        rows = Query.load(spec.getString("entity"), new QFilter[]{filter}, orderBy);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            spec.getJSONObject("columns").forEach((column, kind) -> {
                ColumnDesc desc = "qty".equals(kind) ? new QtyColumnDesc(column) : "dynamictext".equals(kind) ? new DynamicTextColumnDesc(column) : new ColumnDesc(column);
                PackageDataEvent event = new PackageDataEvent(desc, row, desc instanceof DynamicTextColumnDesc ? null : row.get(column));
                packageDataListeners.forEach(listener -> listener.packageData(event));
                cells.put(column, event.getFormatValue());
            });
            shown.add(cells);
        }
        record("rows", shown);
    }

    private Object focusPk;

    /** The user clicks a row, which becomes the selection and the focus, or the blank area below the rows (-1), which clears both; the listeners hear it. */
    public void clickRow(int index) {
        ListSelectedRow row = index < 0 ? null : getCurrentListAllRowCollection().get(index);
        focusPk = row == null ? null : row.getPrimaryKeyValue();
        selectRows(row == null ? new int[0] : new int[]{index});
        ListRowClickEvent event = new ListRowClickEvent(this, row, index);
        new ArrayList<>(listRowClickListeners).forEach(listener -> listener.listRowClick(event));
    }

    /** The row the user clicked last (checking rows does not move it), else the row selected last, or null. */
    public Object getFocusRowPkId() {
        if (focusPk != null) {
            return focusPk;
        }
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1).getPrimaryKeyValue();
    }

    public void clearSelection() {
        setSelectedRows(new ListSelectedRowCollection());
        record("selected", new ArrayList<>());
    }

    /** Selects the rows at these indexes, the focused one last. */
    public void selectRows(int[] indexes, int focus) {
        int[] ordered = java.util.stream.IntStream.concat(java.util.Arrays.stream(indexes).filter(index -> index != focus), java.util.stream.IntStream.of(focus)).toArray();
        selectRows(ordered);
    }
}
