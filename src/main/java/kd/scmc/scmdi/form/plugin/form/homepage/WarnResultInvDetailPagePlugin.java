/*
 * Drives a page with two lists: warning results, and an inventory list whose filter follows the
 * warning row that is selected. On registration, package-data listeners reformat quantity columns
 * and fill the inventory list's dynamic text column with the available quantity. After binding,
 * the first warning row is selected and used to filter the inventory list. Later row clicks do the
 * same and store the clicked row index in the page cache, so that a click that selects nothing can
 * restore that row. Filtering loads the warning result's org and material, then matches inventory
 * rows by material master number and org number.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.list.column.QtyColumnDesc;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.FieldSort;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 预警详情插件
 * <p> description：预警详情插件 </p>
 */
public class WarnResultInvDetailPagePlugin extends AbstractFormPlugin implements ListRowClickListener {
    /**
     * 预警结果分录
     */
    private final static String WARN_RESULT_LIST = "warn_result_list";
    /**
     * 库存信息分录
     */
    private final static String INV_INFO_LIST = "inv_info_list";
    /**
     * 库存预警结果单据
     */
    private final static String INV_WARN_RESULT_BILL = "scmdi_warnresult_invqty";
    /**
     * 缓存所选列表行
     */
    private final static String CACHED_SELECTED_ROW = "cached_selec";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList warnList = this.getControl(WARN_RESULT_LIST);
        warnList.addListRowClickListener(this);
        // 删除小数位后无用的0
        this.deleteTailZero(WARN_RESULT_LIST, "avbbaseqty");
        this.deleteTailZero(INV_INFO_LIST, "baseqty");
        this.deleteTailZero(INV_INFO_LIST, "lockbaseqty");
        // 库存信息分录中可用数量计算
        BillList invInfoList = this.getControl(INV_INFO_LIST);
        invInfoList.addPackageDataListener((packageData -> {
            Object source = packageData.getSource();
            // Every dynamic text column in the inventory list receives this value. For example,
            // baseqty 10 and lockbaseqty 3 show 7, while 10 and 10 show a blank cell.
            if (source instanceof DynamicTextColumnDesc) {
                DynamicObject rowData = packageData.getRowData();
                BigDecimal baseQty = rowData.getBigDecimal("baseqty");
                BigDecimal lockBaseQty = rowData.getBigDecimal("lockbaseqty");
                BigDecimal avbQty = baseQty.subtract(lockBaseQty);
                if (avbQty.compareTo(BigDecimal.ZERO) == 0) {
                    packageData.setFormatValue("");
                    return;
                }
                packageData.setFormatValue(avbQty);
            }
        }));
    }

    /**
     * 删除0
     * @param list 列表标志
     * @param field 字段标识
     */
    private void deleteTailZero(String list, String field) {
        BillList billList = this.getControl(list);
        billList.addPackageDataListener((packageData -> {
            Object source = packageData.getSource();
            // Only the quantity column whose key equals the given field is reformatted by this
            // listener; other columns keep their default formatting.
            if (source instanceof QtyColumnDesc) {
                String key = ((QtyColumnDesc)source).getKey();
                if (field.equals(key)) {
                    // toPlainString avoids scientific notation: 12.5000 becomes "12.5", and 100
                    // becomes "100" rather than "1E+2". A zero such as 0.000 then shows as a blank
                    // cell.
                    String valueString = ((BigDecimal) packageData.getRowData().get(key)).stripTrailingZeros().toPlainString();
                    BigDecimal value = new BigDecimal(valueString);
                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                        packageData.setFormatValue("");
                        return;
                    }
                    packageData.setFormatValue(value);
                    return;
                }
            }
        }));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        BillList warnList = this.getControl(WARN_RESULT_LIST);
        // Rows sort by processing status ascending, then warning level descending, then oldest
        // creation time first.
        warnList.setSortSetting(this.getFieldSort());
        // 删除小数位后无用的0
        this.deleteTailZero(WARN_RESULT_LIST, "avbbaseqty");
    }

    /**
     * The list order gives the sort priority, so processingstatus dominates and createtime only
     * breaks ties.
     */
    private List<FieldSort> getFieldSort() {
        List<FieldSort> result = new ArrayList<>();
        result.add(new FieldSort("processingstatus", SortType.ASC));
        result.add(new FieldSort("warninglevel", SortType.DESC));
        result.add(new FieldSort("createtime", SortType.ASC));
        return result;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so that it reads the rows the warning list currently holds.
        this.initData();
    }

    /**
     * 初始化：默认选中列表第一行并过滤库存信息
     */
    private void initData() {
        BillList warnList = this.getControl(WARN_RESULT_LIST);
        ListSelectedRowCollection allRowCollection = warnList.getCurrentListAllRowCollection();
        // With no warning rows, the inventory list keeps whatever filter it already has.
        if (allRowCollection.isEmpty()) {
            return;
        }
        warnList.selectRows(new int[]{0});
        // The unboxing cast requires the list's primary key to be a Long.
        long pkValue = (long)allRowCollection.get(0).getPrimaryKeyValue();
        this.setInvListFilter(pkValue);
    }

    private void setInvListFilter(long selectedBillPk) {
        // 更新库存信息分录信息
        QFilter warnResultFilter = new QFilter("id", "=", selectedBillPk);
        DynamicObject warnResult = BusinessDataServiceHelper.loadSingle(INV_WARN_RESULT_BILL, "org, materielid", new QFilter[]{warnResultFilter});
        // A missing record, material or org leaves the inventory filter unchanged instead of
        // clearing it.
        if (warnResult == null || warnResult.getDynamicObject("materielid") == null || warnResult.getDynamicObject("org") == null) {
            return;
        }
        // Matches on the material's master record number, so inventory rows of any material
        // sharing that master number qualify.
        String materialNumber = warnResult.getDynamicObject("materielid").getDynamicObject("masterid").getString("number");
        String orgNumber = warnResult.getDynamicObject("org").getString("number");
        QFilter invInfoFilter = new QFilter("material.number", "=", materialNumber).and("org.number", "=", orgNumber);
        BillList invInfoList = this.getControl(INV_INFO_LIST);
        invInfoList.setFilter(invInfoFilter);
        // Pushes the new filter to the client; without it the list keeps showing the old rows.
        this.getView().updateView(INV_INFO_LIST);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListRowClickListener.super.listRowClick(evt);
        /*
         * 如果是二次点击空白区域,则重新选中刚刚选中的行
         */
        if (evt.getCurrentListSelectedRow() == null) {
            String rowStr = this.getPageCache().get(CACHED_SELECTED_ROW);
            if (rowStr != null && !rowStr.isEmpty()) {
                BillList warnList = this.getControl(WARN_RESULT_LIST);
                warnList.selectRows(Integer.parseInt(rowStr));
            }
            return;
        }
        // 缓存当前所选行
        this.getPageCache().put(CACHED_SELECTED_ROW, String.valueOf(evt.getRow()));
        long selectedBillPk = (long)evt.getCurrentListSelectedRow().getPrimaryKeyValue();
        this.setInvListFilter(selectedBillPk);
    }

}
