package kd.scmc.scmdi.plugin.form.itoanalysis;

import java.util.Date;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.entity.FilterConditionInfo;

/**
 * 库存周转分析插件基类: a page or card of the inventory-turnover analysis. Its filter fields are the cost-accounting
 * org (calorg), the cost account (costaccount) and the period range (startperiod, endperiod); a page builds its
 * filter conditions from them, then its entry and its chart.
 */
public abstract class AbstractItoAnalysisPlugin extends AbstractFormPlugin {

    /**
     * 页面缓存：最近一次构建的筛选条件 (FilterConditionInfo as JSON)
     */
    protected static final String FILTER_CONDITION = "filter_condition";

    /**
     * 默认期间数：当前期间及之前的期间
     */
    private static final int DEFAULT_PERIOD_NUMBER = 6;

    public abstract void buildFilterCondition();

    public abstract void buildEntryEntity();

    public abstract void buildChart();

    public abstract FilterConditionInfo getFilterConditionInfo();

    /**
     * 设置筛选条件默认值: the first enabled cost account (main accounts first) and its org; the current period of the
     * account's period type (the last one begun, adjusting periods aside) as the end and the fifth before it as the
     * start, six periods in all, or fewer when fewer exist. Then the filter conditions are built from the fields and
     * kept in the page cache.
     */
    protected void setFilterConditionDefaultValue() {
        IDataModel model = getModel();
        DynamicObjectCollection accounts = QueryServiceHelper.query("cal_bd_costaccount", "id,calorg,calpolicy.periodtype as periodtype",
                new QFilter[]{new QFilter("enable", "=", "1")}, "ismainaccount desc");
        if (!accounts.isEmpty()) {
            DynamicObject account = accounts.get(0);
            model.setValue("costaccount", account.get("id"));
            model.setValue("calorg", account.get("calorg"));
            QFilter filter = new QFilter("periodtype", "=", account.get("periodtype"));
            filter.and(new QFilter("isadjustperiod", "=", Boolean.FALSE));
            filter.and(new QFilter("begindate", "<=", new Date()));
            DynamicObject[] periods = BusinessDataServiceHelper.load("bd_period", "id", new QFilter[]{filter}, "begindate desc");
            if (periods.length > 0) {
                model.setValue("endperiod", periods[0].getPkValue());
                model.setValue("startperiod", periods[Math.min(DEFAULT_PERIOD_NUMBER, periods.length) - 1].getPkValue());
            }
        }
        getPageCache().put(FILTER_CONDITION, JSON.toJSONString(getFilterConditionInfo()));
    }
}
