/*
 * Shows a home-page card with a bill list of warning results, sorted by processing status
 * ascending, warning level descending and creation time ascending. A countdown refreshes the list
 * each time it ends and is then restarted, with no counter limiting this loop. Two buttons open
 * the warning result detail form or the warning handling list in a new main tab. Each button
 * reuses the tab whose page ID is cached under its own key while that view still exists. The
 * avbbaseqty column is shown without trailing zeros and is left blank when zero.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.QtyColumnDesc;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.FieldSort;
import kd.bos.list.ListShowParameter;

import org.apache.commons.lang3.StringUtils;

public class WarnResultInfoCardPlugin extends AbstractFormPlugin implements CountDownListener {

    private static final String VIEW_MORE = "view_more";

    /**
     * 执行下游业务控件
     */
    private static final String HANDLE_WARN = "warn_handle";

    /**
     * 倒计时控件
     */
    private static final String COUNT_DOWN = "count_down";

    /**
     * 风险预警单据结果信息详情页
     */
    private static final String WARN_RES_INV_DETAIL_PAGE = "scmdi_warn_res_inv_detail";
    /**
     * 预警处理列表页
     */
    private static final String WARN_HANDLE_LIST_PAGE = "scmdi_wwb_list";
    /**
     * 信息清单控件
     */
    private static final String BILL_LIST = "billlistap";
    /**
     * 详情页页面ID缓存
     */
    private static final String CACHED_DETAIL_PAGE_ID = "cached_page_id";

    /**
     * 处理列表页页面ID缓存
     */
    private static final String CACHED_HANDLE_PAGE_ID = "cached_handle_page_id";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{VIEW_MORE,HANDLE_WARN});
        CountDown countDown = this.getView().getControl(COUNT_DOWN);
        countDown.addCountDownListener(this);

        BillList billList = this.getControl(BILL_LIST);
        // The sort is applied again before every bind, so refreshes keep the same order.
        billList.addBeforeBindDataListener(evt -> {
            billList.setSortSetting(getFieldSort());
        });
        // 数量为0时不显示
        deleteTailZero(BILL_LIST, "avbbaseqty");
        super.registerListener(e);

    }

    private void deleteTailZero(String list,String field){
        BillList billList = this.getControl(list);
        billList.addPackageDataListener(evt -> {
            Object source = evt.getSource();
            // 所有的包装都会到这进行包装，不干预的包装直接结束流程
            if (source instanceof QtyColumnDesc){
                String key = ((QtyColumnDesc) source ).getKey();
                // 干预指定的数量字段
                if ( field.equals( key )){
                    // Example: 12.500 becomes 12.5, while 0.000 becomes 0 and is then shown as an
                    // empty cell.
                    String valueString = ( (BigDecimal) evt.getRowData().get(key) ).stripTrailingZeros().toPlainString();
                    BigDecimal value = new BigDecimal(valueString);
                    if (value.compareTo(BigDecimal.ZERO)==0){
                        evt.setFormatValue("");
                        return;
                    }
                    evt.setFormatValue(value);
                }
            }
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        BillList billList = this.getControl(BILL_LIST);
        // The sort is also set for the initial data.
        billList.setSortSetting(getFieldSort());
        deleteTailZero(BILL_LIST, "avbbaseqty");
    }

    private List<FieldSort> getFieldSort(){
        List<FieldSort> result = new ArrayList<>();
        result.add(new FieldSort("processingstatus", SortType.ASC));
        result.add(new FieldSort("warninglevel", SortType.DESC));
        result.add(new FieldSort("createtime", SortType.ASC));
        return result;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if(VIEW_MORE.equals(source.getKey())){
            this.openTabForm(WARN_RES_INV_DETAIL_PAGE, CACHED_DETAIL_PAGE_ID);
        }else if(HANDLE_WARN.equals(source.getKey())){
            this.openTabForm(WARN_HANDLE_LIST_PAGE, CACHED_HANDLE_PAGE_ID);
        }
    }

    /**
     * pageNum holds a form ID, and pageIdCache selects which cached page ID is reused, so each
     * button tracks its own tab.
     */
    private void openTabForm(String pageNum, String pageIdCache) {
        String pageId = this.getPageCache().get(pageIdCache);
        if(StringUtils.isEmpty(pageId)){
            this.openNewForm(pageNum, pageIdCache);
        }else{
            IFormView view = this.getView().getViewNoPlugin(pageId);
            // A cached ID without a live view means the tab was closed, so a new tab is opened.
            if(view == null){
                // 原始窗口已销毁
                openNewForm(pageNum, pageIdCache);
            }else{
                view.activate();
                this.getView().sendFormAction(view);
            }
        }
    }

    private void openNewForm(String pageNum, String pageIdCache) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The handling list is opened as a list view over that bill form; the detail page is
        // opened as an ordinary form.
        if (WARN_HANDLE_LIST_PAGE.equals(pageNum)) {
            formShowParameter = new ListShowParameter();
            ((ListShowParameter) formShowParameter).setBillFormId(pageNum);
        } else {
            formShowParameter.setFormId(pageNum);
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 使用唯一ID打开页签
        String pageId = this.getNewPageId(pageIdCache);
        // The new ID is cached before the form is shown, so the next click can reuse this tab.
        formShowParameter.setPageId(pageId);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        // 启动计时
        this.startCount();
        super.afterBindData(e);
    }


    @Override
    public void onCountDownEnd(CountDownEvent evt) {
        BillList billList = this.getControl(BILL_LIST);
        // The list is reloaded so that new or changed warning results appear without user action.
        billList.refresh();

        // 开始计时，等待下一次刷新
        this.startCount();

        CountDownListener.super.onCountDownEnd(evt);
    }

    /**
     * 开始计时
     */
    private void startCount(){
        CountDown countdown = this.getView().getControl(COUNT_DOWN);
        countdown.setDuration(10 * 60); // 设置总倒计时时间为10分钟
        countdown.start();
    }

    private String getNewPageId(String pageIdCache){
        String pageId = UUID.randomUUID().toString();
        // Any earlier ID under this key is overwritten, so only the newest tab is reused.
        this.getPageCache().put(pageIdCache,pageId);
        return pageId;
    }
}
