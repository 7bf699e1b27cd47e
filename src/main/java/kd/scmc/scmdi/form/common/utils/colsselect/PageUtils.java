/*
 * Opens the field-selection form as a modal dialog: builds the entity's field tree through
 * MetaHelper, puts its JSON in SelectParams and passes those as custom parameters, with the
 * caller's callback run when the form closes.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class PageUtils {
    private static final String COLSTREE_SELECT = "scmdi_field_select";

    public static void showColsTreePage(IFormView view, String entityNumber, IColsSelectStrategy selectStrategy, CloseCallBack callBack) {
        // A null strategy falls back to PcColumnSelectStrategy inside MetaHelper.
        MetaHelper metaHelper = new MetaHelper(selectStrategy,entityNumber);
        showMetaColsTreePage(view, callBack, metaHelper);
    }
    private static void showMetaColsTreePage(IFormView view, CloseCallBack callBack, MetaHelper metaHelper) {
        SelectParams params = new SelectParams();
        String jsonTree = metaHelper.buildTree2JSON();
        params.setJsonTree(jsonTree);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(COLSTREE_SELECT);
        // Only the tree is set, so the form receives p_ismulti "false", p_isreturnfullname "true"
        // and a null p_selectednodeids.
        showParameter.getCustomParams().putAll(params.toMap());
        showParameter.setCloseCallBack(callBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
