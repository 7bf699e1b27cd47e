// Stand-in for the host: a list of an entity's records (also an F7 lookup): its rows, the selection, list plug-ins and operations.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListView extends View implements ITreeListView {

    public static final String LIST_KEY = "billlistap";

    private final String entity;
    private String f7Field;
    private TreeNode treeRoot;
    private int f7Row;

    private ListView(Meta.Form form, ListShowParameter parameter, View parent, String entity) {
        super(form, parameter, parent);
        this.entity = entity;
    }

    /** Opens the list; for a field's F7, the first selected row becomes the field's value when it closes. */
    public static ListView open(ListShowParameter parameter, View parent, String f7Field, int f7Row) {
        String entity = parameter.getBillFormId();
        ListView view = new ListView(Meta.formOrEmpty(entity), parameter, parent, entity);
        view.f7Field = f7Field;
        view.f7Row = f7Row;
        view.start("listPlugins", new MainEntityType(parameter.getFormId()));
        String groupEntity = view.form.json.getString("listTree");
        if (groupEntity != null) {
            view.treeRoot = new TreeNode(null, "root", view.form.name());
            for (DynamicObject group : Store.get().records(groupEntity)) {
                view.treeRoot.addChild(new TreeNode("root", Values.text(group.getPkValue()), group.getString("name")));
            }
            view.getTreeView().addNode(view.treeRoot);
            view.fire(p -> {
                if (p instanceof AbstractTreeListPlugin) {
                    ((AbstractTreeListPlugin) p).setTreeListView(view);
                }
            });
        }
        view.initFilters();
        view.bind();
        return view;
    }

    /** The group tree of a list whose metadata names its group entity ("listTree"). */
    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    @Override
    public ITreeModel getTreeModel() {
        return () -> treeRoot;
    }

    public String entity() {
        return entity;
    }

    private ListShowParameter listParameter() {
        return (ListShowParameter) parameter;
    }

    /** The filters the list shows its rows with. */
    public List<QFilter> filters() {
        List<QFilter> filters = new ArrayList<>();
        if (listParameter().getListFilterParameter().getFilter() != null) {
            filters.add(listParameter().getListFilterParameter().getFilter());
        }
        filters.addAll(listParameter().getListFilterParameter().getQFilters());
        return filters;
    }

    public List<DynamicObject> rows() {
        return Query.load(entity, filters().toArray(new QFilter[0]), null);
    }

    private BillList billList() {
        return getControl(LIST_KEY);
    }

    /** The user selects rows by pk. */
    public void select(List<Object> pks) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (Object pk : pks) {
            DynamicObject record = Store.get().load(entity, pk);
            if (record != null) {
                String number = record.containsProperty("number") ? record.getString("number") : null;
                String name = record.containsProperty("name") ? record.getString("name") : null;
                ListSelectedRow row = new ListSelectedRow(record.getPkValue(), number, name);
                billList().getCurrentListAllRowCollection().stream().filter(shown -> Values.same(shown.getPrimaryKeyValue(), pk))
                        .findFirst().ifPresent(shown -> row.setRowKey(shown.getRowKey()));
                selected.add(row);
            }
        }
        billList().setSelectedRows(selected);
    }

    /** The user confirms the selection: it goes back to the form that opened the list. */
    public void returnSelection() {
        returnDataToParent(billList().getSelectedRows());
        close();
    }

    @Override
    public void close() {
        boolean open = !isClosed();
        super.close();
        ListSelectedRowCollection selected = billList().getSelectedRows();
        if (open && f7Field != null && getReturnData() != null && !selected.isEmpty()) {
            parent.getModel().setValue(f7Field, selected.get(0).getPrimaryKeyValue(), f7Row);
        }
    }

    /** A click on a filter-panel field (such as warning_object.number) opens the F7 list of its base data. */
    @Override
    public void click(String key) {
        IDataEntityProperty property = Meta.entityType(entity).findProperty(key.split("\\.")[0]);
        if (!(property instanceof BasedataProp)) {
            super.click(key);
            return;
        }
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, key);
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerBeforeF7Select(event);
            }
        });
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(((BasedataProp) property).getBaseEntityId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        ListView.open(parameter, this, null, -1);
    }

    @Override
    protected Control createControl(String key) {
        if (form.control(key) == null && (LIST_KEY.equals(key) || "treeview".equals(key))) {
            return LIST_KEY.equals(key) ? new BillList() : new TreeView();
        }
        return super.createControl(key);
    }

    @Override
    protected OperationResult execute(String operateKey, FormOperate operate) {
        if ("refresh".equals(operateKey)) {
            billList().refresh();
            return new OperationResult();
        }
        if ("close".equals(operateKey)) {
            return super.execute(operateKey, operate);
        }
        Object[] pks = billList().getSelectedRows().getPrimaryKeyValues();
        if ("copy".equals(operateKey) && pks.length > 0) { // the selected record's form opens on a copy of it
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(entity);
            View.open(bill, this, Store.get().load(entity, pks[0]));
            return new OperationResult();
        }
        OperationResult result = pks.length == 0 ? new OperationResult() : Operations.execute(operateKey, entity, pks, operate.getOption());
        billList().refresh();
        return result;
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    /** The list's new data, then its filter panel: a column's default value filters the rows. */
    private void initFilters() {
        fire(p -> p.afterCreateNewData(new EventObject(this)));
        FilterContainerInitArgs filterPanel = new FilterContainerInitArgs();
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerInit(filterPanel);
            }
        });
        for (FilterColumn column : filterPanel.getFilterColumns()) {
            if (column.getDefaultValue() != null) {
                listParameter().getListFilterParameter().getQFilters().add(new QFilter(column.getFieldName(), "=", column.getDefaultValue()));
            }
        }
    }
}
