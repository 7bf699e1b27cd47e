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
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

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
    private boolean closed;

    protected View(Meta.Form form, FormShowParameter parameter, View parent) {
        this.form = form;
        this.parameter = parameter;
        this.parent = parent;
    }

    /** Opens a form the way the host does: plug-ins, model, then the load events. */
    public static View open(FormShowParameter parameter, View parent) {
        Meta.Form form = Meta.form(parameter.getFormId());
        if (form == null) {
            throw new IllegalArgumentException("No metadata for form " + parameter.getFormId());
        }
        View view = new View(form, parameter, parent);
        view.start("plugins");
        view.model = new Model(form.type(), view::firePropertyChanged);
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null && Store.get().contains(form.number, pk)) {
            view.model.setData(Store.get().load(form.number, pk));
            view.fire(p -> p.afterLoadData(new EventObject(view)));
        } else {
            view.fire(p -> p.afterCreateNewData(new EventObject(view)));
        }
        view.bind();
        if (parameter.getStatus() == OperationStatus.VIEW) {
            view.ui("$form").put("locked", true);
        }
        return view;
    }

    protected void start(String pluginKind) {
        parameter.setPageId(Host.newPageId());
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        Host.register(this);
        Host.log("open " + parameter.getFormId() + " " + parameter.getPageId() + (parent == null ? "" : " (" + parameter.getOpenStyle().getShowType() + ")")
                + (parameter.getCustomParams().isEmpty() ? "" : " " + Json.text(parameter.getCustomParams())));
        for (String className : form.plugins(pluginKind)) {
            AbstractFormPlugin plugin = Host.create(className);
            plugin.setView(this);
            plugins.add(plugin);
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
    }

    protected void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        model.setDataChanged(false);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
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

    /** The user clicks a control: beforeClick may cancel, then click. */
    public void click(String key) {
        Control control = getControl(key);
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

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = "saveandnew".equals(operateKey) ? new SaveAndNew(operateKey, this, null) : new FormOperate(operateKey, this, null);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Host.log("cancelled " + operateKey + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = execute(operateKey, operate);
        show(operateKey, result);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /** The form operation's own work; a server operation runs on the form's record. */
    protected OperationResult execute(String operateKey, FormOperate operate) {
        switch (operateKey) {
            case "new":
                model.setData(new DynamicObject(form.type()));
                fire(p -> p.afterCreateNewData(new EventObject(this)));
                bind();
                return new OperationResult();
            case "refresh":
                Object pk = model.getDataEntity().getPkValue();
                if (Store.get().contains(form.number, pk)) {
                    model.setData(Store.get().load(form.number, pk));
                    fire(p -> p.afterLoadData(new EventObject(this)));
                    bind();
                }
                return new OperationResult();
            case "close":
                close();
                return new OperationResult();
            default:
                String serverKey = "saveandnew".equals(operateKey) ? "save" : operateKey;
                OperationResult result = Operations.execute(serverKey, form.number, new DynamicObject[]{model.getDataEntity()}, operate.getOption());
                if (result.isSuccess()) {
                    model.setDataChanged(false);
                    if ("saveandnew".equals(operateKey)) {
                        execute("new", operate);
                    }
                }
                return result;
        }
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
        return (T) control;
    }

    protected Control createControl(String key) {
        String className = form.control(key);
        if (className == null) {
            return new Control();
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
        View.open(parameter, this);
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
            parent.fire(p -> {
                Object target = callBack.getPlugin();
                if (target == p || target instanceof String && p.getClass().getName().equals(target) || target == null) {
                    p.closedCallBack(event);
                }
            });
        }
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
    }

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
    public void showMessage(String message) {
        Host.log("message: " + message);
    }
}
