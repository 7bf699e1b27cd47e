// Stand-in for the host: an open form: its model, controls, page cache, child forms and notifications.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Declares what plug-ins may ask of an open form: its model and page cache, its controls, parent
 * and child views, notifications, confirm boxes and operations.
 */
public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    <T extends FormShowParameter> T getFormShowParameter();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setFormTitle(ILocaleString title);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void addClientCallBack(String name, int milliseconds);

    <T> T getService(Class<T> type);

    IFormView getViewNoPlugin(String pageId);

    void activate();

    void updateControlMetadata(String key, Map<String, Object> metadata);

    boolean existView(String pageId);

    void addCustomControls(String... keys);

    void download(String url);

    String getServiceAppId(String pageId);

    IFormView getMainView();
}
