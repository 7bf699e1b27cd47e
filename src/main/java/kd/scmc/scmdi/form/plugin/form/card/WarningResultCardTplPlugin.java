/*
 * Keeps the warning-result bill list sorted and wires it to a right-hand slide-out detail form.
 * Sorting is applied when the data is created and again before every data bind. After the
 * quick-process operation, the plugin replaces the client's showSlideBill action with one that
 * opens scmdi_wwb_detail for the focused row, then leaves that row as the only selection. After
 * the reprocess or complete operations, it refreshes the view.
 */
package kd.scmc.scmdi.form.plugin.form.card;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.SortType;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.FieldSort;

/**
 * @Description 库存预警-预警结果- 预警工作台插件
 */
public class WarningResultCardTplPlugin extends AbstractFormPlugin {

    public static final String SCMDI_WWB_DETAIL="scmdi_wwb_detail";

    public static final String BILL_LIST_KEY = "billlistap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //初始化排序
        BillList billList = getControl(BILL_LIST_KEY);
        // Sorting is reapplied before each bind, so refreshes and re-queries keep the same order
        // and not just the first load.
        billList.addBeforeBindDataListener(evt -> {
            billList.setSortSetting(getFieldSort());
        });
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The title comes from the resource key, so it is localized. The literal text is only the
        // default.
        String billTitle = ResManager.loadKDString("预警处理工作台", "WarningWorkBenchPlugin_0", "scmc-scmdi-form", new Object[0]);
        getView().setFormTitle(new LocaleString(billTitle));
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Tells the client that the slide-out form is scmdi_wwb_detail and that it docks on the
        // right.
        Map<String, Object> param = new HashMap<>(4);
        param.put("dc", "right");
        param.put("formId", SCMDI_WWB_DETAIL);
        proxy.addAction("setSlideBillFormId", param);

        //初始化排序
        BillList billList = getControl(BILL_LIST_KEY);
        billList.setSortSetting(getFieldSort());

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Any operation key other than the three handled here is ignored. A switch on a null
        // String throws NullPointerException.
        switch(operateKey){
            //快速处理
            case "quick_process":
                IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                // Removes any showSlideBill action already on the proxy, so the one added below is
                // the only one.
                proxy.removeAction("showSlideBill");

                Map<String, Object> showParams = new HashMap<>(4);
                //自定义页面标识
                showParams.put("formId", SCMDI_WWB_DETAIL);

                Map<String, Object> params = new HashMap<>(4);
                BillList billList = getControl(BILL_LIST_KEY);
                Object focusRowPkId = billList.getFocusRowPkId();
                // String.valueOf turns a missing focus key into the text "null" rather than
                // failing here.
                params.put("billId", String.valueOf(focusRowPkId));
                //处理页面标识
                params.put("warningResultFormKey", "scmdi_warnresult_template");
                //缓存主页面Id
                params.put("mainPageId", this.getView().getParentView().getPageId());
                showParams.put("params",params);
                proxy.addAction("showSlideBill", showParams);
                //设置当前行选中
                setSelectRow(focusRowPkId);
                break;
            case "reprocess_op":
            case "completed_op":
                // Refreshing reloads the rows, and the bind listener re-sorts them by their
                // changed status.
                this.getView().invokeOperation("refresh");
                break;
        }
    }

    /**
     * Leaves only the focused row selected. The focused key is looked up among the rows the list
     * shows, checked or not, and must be of the same type, or get() throws NoSuchElementException.
     */
    private void setSelectRow(Object focusRowPk) {
        BillList billList = getControl(BILL_LIST_KEY);
        ListSelectedRowCollection currentRows = billList.getCurrentListAllRowCollection();
        ListSelectedRow focusRow=currentRows.stream().filter(row ->
                row.getPrimaryKeyValue().equals(focusRowPk))
                .findFirst().get();
        // The same row key serves as both the selection and the focus row.
        int[] selectRows={focusRow.getRowKey()};
        // Clearing first leaves exactly one selected row, the focused one.
        billList.clearSelection();
        billList.selectRows(selectRows, focusRow.getRowKey());
    }


    /**
     * Orders by processingstatus ascending, then warninglevel descending, then createtime
     * ascending. A new list is built on each call.
     */
    private List<FieldSort> getFieldSort() {
        List<FieldSort> result = new ArrayList<>();
        result.add(new FieldSort("processingstatus", SortType.ASC));
        result.add(new FieldSort("warninglevel", SortType.DESC));
        result.add(new FieldSort("createtime", SortType.ASC));

        return result;
    }


}
