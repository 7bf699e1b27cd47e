// Stand-in for the host: an open form: creates its plug-ins from metadata and fires the host's events in order.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import com.alibaba.fastjson.JSONObject;
import kd.bos.entity.property.FieldProp;

public class View implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
        "kd.bos.form.chart.", "kd.bos.form.cardentry.", "kd.bos.list.", "kd.bos.ext.form.control."};

    protected final Meta.Form form;
    protected final FormShowParameter parameter;
    protected final View parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> ui = new TreeMap<>();
    protected Model model;
    private Object returnData;
    private ConfirmCallBackListener pendingConfirm;
    private final List<String> clientCallBacks = new ArrayList<>();
    private boolean closed;

    protected View(Meta.Form form, FormShowParameter parameter, View parent) {
        this.form = form;
        this.parameter = parameter;
        this.parent = parent;
    }

    /** Opens a form the way the host does: plug-ins, model, then the load events. */
    public static View open(FormShowParameter parameter, View parent) {
        return open(parameter, parent, null);
    }

    /** Opens a form; with a record to copy, on a new unsaved copy of it. */
    static View open(FormShowParameter parameter, View parent, DynamicObject copied) {
        Meta.Form form = Meta.form(parameter.getFormId());
        if (form == null) {
            throw new IllegalArgumentException("No metadata for form " + parameter.getFormId());
        }
        View view = new View(form, parameter, parent);
        view.start("plugins", form.type());
        if (copied != null) {
            view.copy(copied);
        } else {
            view.load(parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null);
        }
        view.bind();
        if (parameter.getStatus() == OperationStatus.VIEW) {
            view.ui("$form").put("locked", true);
        }
        return view;
    }

    /** Registers the page, creates the plug-ins and the model, and fires initialize and registerListener. */
    @SuppressWarnings("unchecked")
    protected void start(String pluginKind, MainEntityType type) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(Host.newPageId());
        }
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        parameter.setRootPageId(parent == null ? parameter.getPageId() : parent.parameter.getRootPageId());
        Host.register(this);
        Host.log("open " + parameter.getFormId() + " " + parameter.getPageId() + (parent == null ? "" : " (" + parameter.getOpenStyle().getShowType() + ")")
                + (parameter.getCustomParams().isEmpty() ? "" : " " + shortened(Json.text(parameter.getCustomParams()))));
        for (String className : form.plugins(pluginKind)) {
            AbstractFormPlugin plugin = Host.create(className);
            plugin.setView(this);
            plugins.add(plugin);
        }
        fire(AbstractFormPlugin::initialize);
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            List<String> columns = new ArrayList<>();
            ((List<Map<String, Object>>) item.get("columns")).forEach(column -> columns.add(column.get("key") + "/" + Values.text(column.get("name"))));
            ui(String.valueOf(item.get("id"))).put("columns", columns);
        }
        GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(type);
        fire(p -> p.getEntityType(entityType));
        model = new Model(entityType.getNewEntityType() == null ? type : entityType.getNewEntityType(), this::firePropertyChanged);
        fire(p -> p.registerListener(new EventObject(this)));
    }

    private static String shortened(String text) {
        return text.length() > 200 ? text.substring(0, 200) + "…" : text;
    }

    /** Loads the stored record of the key; with none, new data, which a plug-in may hand in (createNewData). */
    private void load(Object pk) {
        if (pk != null && Store.get().contains(form.number, pk)) {
            model.setData(Store.get().load(form.number, pk));
            fire(p -> p.afterLoadData(new EventObject(this)));
            return;
        }
        BizDataEventArgs data = new BizDataEventArgs();
        fire(p -> p.createNewData(data));
        model.setData(data.getDataEntity() != null ? data.getDataEntity() : new DynamicObject(model.getDataEntityType()));
        fire(p -> p.afterCreateNewData(new EventObject(this)));
    }

    /** New data holding a copy of the record's fields and entry rows, their ids cleared; afterCopyData instead of the new-data events. */
    private void copy(DynamicObject source) {
        DynamicObject copy = Store.copy(source, false);
        clearIds(copy);
        model.setData(copy);
        fire(p -> p.afterCopyData(new EventObject(this)));
    }

    private static void clearIds(DynamicObject object) {
        if (object.getDynamicObjectType().getPrimaryKey() != null) {
            object.set(object.getDynamicObjectType().getPrimaryKey(), new DynamicObject(object.getDynamicObjectType()).getPkValue());
        }
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof EntryProp) {
                object.getDynamicObjectCollection(property.getName()).forEach(View::clearIds);
            }
        }
    }

    protected void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        bindLists();
        fire(p -> p.afterBindData(new EventObject(this)));
        model.setDataChanged(false);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    public Map<String, Object> ui(String key) {
        return ui.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public Map<String, Map<String, Object>> ui() {
        return ui;
    }

    public Meta.Form form() {
        return form;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The user clicks a control: beforeClick may cancel, then click; on a base-data field, its F7 list opens. */
    public void click(String key) {
        Control control = getControl(key);
        if (control instanceof BasedataEdit) {
            f7((BasedataEdit) control);
            return;
        }
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.beforeClick(before);
        }
        if (!before.isCancel()) {
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(new EventObject(control));
            }
        }
    }

    /** Opens the F7 list of a base-data field, after its listeners had their say. */
    private void f7(BasedataEdit edit) {
        String key = edit.getKey();
        String entry = model.entryOf(key);
        int row = entry == null ? -1 : model.getEntryCurrentRowIndex(entry);
        IDataEntityProperty property = model.getDataEntityType().findProperty(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(((BasedataProp) property).getBaseEntityId());
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        if (!event.isCancel()) {
            ListView.open(parameter, this, key, row);
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        if ("saveandnew".equals(operateKey)) { // a save whose events have the save-and-new operation as their source, then new
            OperationResult saved = invokeOperation(new SaveAndNew("save", this, null));
            return saved.isSuccess() ? invokeOperation("new") : saved;
        }
        return invokeOperation(new FormOperate(operateKey, this, null));
    }

    private OperationResult invokeOperation(FormOperate operate) {
        String operateKey = operate.getOperateKey();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Host.log("cancelled " + operateKey + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = execute(operateKey, operate);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        show(operateKey, result);
        return result;
    }

    /** The form operation's own work; a server operation runs on the form's record. */
    protected OperationResult execute(String operateKey, FormOperate operate) {
        JSONObject entryOps = form.json.getJSONObject("entryops");
        if (entryOps != null && entryOps.containsKey(operateKey)) {
            return execute(entryOps.getString(operateKey), operate);
        }
        String[] entryOp = operateKey.split(":");
        switch (entryOp[0]) {
            case "new":
                load(null);
                bind();
                return new OperationResult();
            case "copy":
                copy(model.getDataEntity());
                bind();
                return new OperationResult();
            case "refresh":
                load(model.getDataEntity().getPkValue()); // an unsaved form starts again from new data
                bind();
                return new OperationResult();
            case "close":
                close();
                return new OperationResult();
            case "newentry":
                model.createNewEntryRow(entryOp.length > 1 ? entryOp[1] : firstEntry());
                return new OperationResult();
            case "deleteentry":
                String entry = entryOp.length > 1 ? entryOp[1] : firstEntry();
                BeforeDeleteRowEventArgs deleting = new BeforeDeleteRowEventArgs((EntryProp) model.getDataEntityType().getProperty(entry),
                        new int[]{model.getEntryCurrentRowIndex(entry)});
                fire(p -> p.beforeDeleteRow(deleting));
                model.deleteEntryRow(entry, model.getEntryCurrentRowIndex(entry));
                return new OperationResult();
            default:
                if ("dynamic".equals(form.json.getString("type"))) { // a dynamic form has no table: nothing reaches a server
                    return new OperationResult();
                }
                OperationResult result = Operations.execute(operateKey, form.number, new DynamicObject[]{model.getDataEntity()}, operate.getOption());
                if (result.isSuccess()) {
                    model.setDataChanged(false);
                }
                return result;
        }
    }

    /** The entry a newentry/deleteentry that names none (as "newentry:ENTRY" does) works on: the first one. */
    private String firstEntry() {
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                return property.getName();
            }
        }
        throw new IllegalStateException(form.number + " has no entry");
    }

    static void show(String operateKey, OperationResult result) {
        if (result.isSuccess()) {
            Host.log("op " + operateKey + ": ok");
            return;
        }
        Host.log("op " + operateKey + ": failed" + (result.getMessage() == null ? "" : " " + result.getMessage()));
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            if (!info.getMessage().equals(result.getMessage())) {
                Host.log("  " + info.getMessage());
            }
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        OnGetControlArgs args = new OnGetControlArgs(key, control);
        fire(p -> p.onGetControl(args));
        return (T) args.getControl();
    }

    protected Control createControl(String key) {
        String className = form.control(key);
        if (className == null) {
            IDataEntityProperty property = model == null ? null : model.getDataEntityType().findProperty(key);
            return property instanceof BasedataProp ? new BasedataEdit() : property instanceof ComboProp ? new ComboEdit()
                    : property instanceof FieldProp ? new FieldEdit() : new Control();
        }
        if (className.contains(".")) {
            return Host.create(className);
        }
        for (String prefix : CONTROL_PACKAGES) {
            try {
                Class.forName(prefix + className);
                return Host.create(prefix + className);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new IllegalArgumentException("No control class " + className);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return form.number;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter) {
            ListView.open((ListShowParameter) parameter, this, null, -1);
        } else {
            View.open(parameter, this);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Host.unregister(this);
        Host.log("close " + parameter.getFormId() + " " + getPageId() + (returnData == null ? "" : " returning " + Json.text(returnData)));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null && !parent.isClosed()) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            Object target = callBack.getPlugin();
            if (target instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) target).closedCallBack(event);
            } else {
                parent.fire(p -> {
                    if (target == null || p.getClass().getName().equals(target)) {
                        p.closedCallBack(event);
                    }
                });
            }
        }
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            ui(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            ui(key).put("enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            ui(key).put("enable[" + row + "]", enable);
        }
    }

    @Override
    public void setFormTitle(ILocaleString title) {
        ui("$form").put("title", title.getLocaleValue());
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
        if (controls.get(key) instanceof BillList) {
            ((BillList) controls.get(key)).bindData();
        }
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * This and the other notification and message methods below only write to the log, where the
     * host displays them to the user on the client.
     */
    @Override
    public void showTipNotification(String message) {
        Host.log("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.log("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.log("success: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        show("result", result);
    }

    @Override
    public void showMessage(String message) {
        Host.log("message: " + message);
    }

    /**
     * The options and confirm types are ignored, and no dialog appears: the message is logged and
     * the listener waits until confirm is called, where in the host the user's answer comes back
     * from the client.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        Host.log("confirm: " + message + (detail == null ? "" : " (" + detail + ")"));
        pendingConfirm = listener;
    }

    /** The user answers the open confirm box. */
    public void confirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            throw new IllegalStateException("No confirm box is open");
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        fire(p -> {
            if (listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(event);
            }
        });
    }

    /**
     * Only IClientViewProxy is served here; any other service type throws, unlike the host, which
     * supplies other services through this call.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) new ClientViewProxy(this);
        }
        throw new IllegalArgumentException("No service " + type.getName());
    }

    private String slideFormId;
    private View slide;

    /**
     * What the client does with an action sent to it: "showSlideBill" opens the slide-out form that
     * "setSlideBillFormId" set (once; then it is reused) and raises its afterShowSlideBill event with this page and the
     * action's "params"; with show false it hides it, raising sideslippingFlex.
     */
    @SuppressWarnings("unchecked")
    public void clientAction(String action, Object params) {
        Map<String, Object> values = (Map<String, Object>) params;
        if ("setSlideBillFormId".equals(action)) {
            slideFormId = (String) values.get("formId");
        } else if ("showSlideBill".equals(action) && Boolean.FALSE.equals(values.get("show"))) {
            View shown = parameter.getFormId().equals(values.get("formId")) ? this : slide;
            if (shown != null) {
                shown.fire(p -> p.customEvent(new CustomEventArgs(shown, "sideslippingFlex", "{}")));
            }
        } else if ("showSlideBill".equals(action)) {
            if (slide == null || slide.isClosed()) {
                FormShowParameter slideParameter = new FormShowParameter();
                slideParameter.setFormId(slideFormId);
                slideParameter.getOpenStyle().setShowType(ShowType.Floating);
                slide = open(slideParameter, this);
            }
            JSONObject args = new JSONObject(true);
            args.put("pageId", getPageId());
            args.put("params", values.get("params"));
            slide.fire(p -> p.customEvent(new CustomEventArgs(slide, "afterShowSlideBill", args.toJSONString())));
        }
    }

    /**
     * The delay is ignored: the call-back fires only when clientCallBack is called with its name,
     * whereas the host's client calls back on its own after the given milliseconds.
     */
    @Override
    public void addClientCallBack(String name, int milliseconds) {
        clientCallBacks.add(name);
    }

    /** The client calls back; false when no call-back of that name is waiting. */
    public boolean clientCallBack(String name) {
        if (!clientCallBacks.remove(name)) {
            return false;
        }
        ClientCallBackEvent event = new ClientCallBackEvent(this, name);
        fire(p -> p.clientCallBack(event));
        return true;
    }

    /** The lists that the form's metadata declares ("lists") load their rows, as the host binds its controls. */
    private void bindLists() {
        JSONObject lists = form.json.getJSONObject("lists");
        if (lists != null) {
            for (String key : lists.keySet()) {
                ((BillList) getControl(key)).bindData();
            }
        }
    }

    @Override
    public boolean existView(String pageId) {
        return Host.view(pageId) != null;
    }

    @Override
    public void addCustomControls(String... keys) {
        for (String key : keys) {
            ui(key).put("custom", true);
        }
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    /**
     * Only logs; the host brings the page to the front on the client.
     */
    @Override
    public void activate() {
        Host.log("activate " + parameter.getFormId() + " " + getPageId());
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        ui(key).putAll(metadata);
    }

    /**
     * Only logs the address; the host makes the client download it.
     */
    @Override
    public void download(String url) {
        Host.log("download " + url);
    }

    @Override
    public String getServiceAppId(String pageId) {
        return Host.view(pageId).parameter.getAppId();
    }

    @Override
    public IFormView getMainView() {
        return Host.view(parameter.getRootPageId());
    }
}
