/*
 * Fills a home-page card with four inventory turnover figures: turnover rate, turnover days, sales
 * cost and average stock. Each figure has its year-on-year and quarter-on-quarter change and an up
 * or down arrow. afterCreateNewData first caches the metric model ids from scmdi_metrics_mapping
 * in the page cache, then builds the filter condition, then draws the card. getFilterConditionInfo
 * reads those cached ids, so the mapping must be loaded before the filter is built.
 * buildDigitalCard reads the filter back from the page cache under FILTER_CONDITION, queries one
 * summed row each for the current, QoQ and YoY period sets, and writes the values and arrows to
 * labels.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.scmdi.business.helper.PeriodHelper;
import kd.scmc.scmdi.common.entity.DigitalCardInfo;
import kd.scmc.scmdi.common.entity.FilterConditionInfo;
import kd.scmc.scmdi.form.plugin.form.operatecenter.ItoQueryPlugin;
import kd.scmc.scmdi.plugin.form.itoanalysis.AbstractItoAnalysisPlugin;

/**
 * @Description 库存ITO指标首页卡片
 */
public class InvItoMetricCardPlugin extends AbstractItoAnalysisPlugin {

    /**
     * Left empty without calling super, so no listeners from the base class are registered for
     * this card.
     */
    @Override
    public void registerListener(EventObject e) {

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The order matters: the mapping goes into the page cache before the filter reads it, and
        // the filter is built before the chart reads it back.
        getModelerId();
        buildFilterCondition();
        buildChart();
    }

    @Override
    public void buildChart() {
        buildDigitalCard();
    }

    /**
     * The card's figures for its filter (as built and cached by buildFilterCondition): the turnover row of the periods,
     * of the QoQ periods and of the YoY periods, each change rated as ItoQueryPlugin rates the operate-centre card's.
     */
    private void buildDigitalCard() {
        FilterConditionInfo filter = JSON.parseObject(getPageCache().get(FILTER_CONDITION), FilterConditionInfo.class);
        // The card queries a single cost account, the one chosen in the filter.
        Set<Long> costAccountIds = Collections.singleton(filter.getCostAccount());
        // Three queries run, one per period set. A period set without data gives a null row, and
        // every value and rate drawn from it becomes null.
        Row nowRow = queryItoRow(costAccountIds, filter.getPeriod());
        Row yoyRow = queryItoRow(costAccountIds, filter.getYoyPeriod());
        Row qoqRow = queryItoRow(costAccountIds, filter.getQoqPeriod());
        DigitalCardInfo itoDigitalCardData = new DigitalCardInfo();

        // All four figures follow the same pattern: the current value from nowRow, and each rate
        // against yoyRow or qoqRow.
        itoDigitalCardData.setStockTurnOver(value(nowRow, "turnrate"));
        itoDigitalCardData.setStockTurnOverYOYRate(rate(nowRow, yoyRow, "turnrate"));
        itoDigitalCardData.setStockTurnOverQOQRate(rate(nowRow, qoqRow, "turnrate"));

        itoDigitalCardData.setTurnOverDay(value(nowRow, "turndays"));
        itoDigitalCardData.setTurnOverDayYOYRate(rate(nowRow, yoyRow, "turndays"));
        itoDigitalCardData.setTurnOverDayQOQRate(rate(nowRow, qoqRow, "turndays"));

        itoDigitalCardData.setSaleCost(value(nowRow, "salecost"));
        itoDigitalCardData.setSaleCostYOYRate(rate(nowRow, yoyRow, "salecost"));
        itoDigitalCardData.setSaleCostQOQRate(rate(nowRow, qoqRow, "salecost"));

        itoDigitalCardData.setInvCost(value(nowRow, "avgstock"));
        itoDigitalCardData.setInvCostYOYRate(rate(nowRow, yoyRow, "avgstock"));
        itoDigitalCardData.setInvCostQOQRate(rate(nowRow, qoqRow, "avgstock"));

        Label currentValue = this.getControl("itocurrentvalue");
        Label yoy = this.getControl("ito_yoy");
        Label qoq = this.getControl("ito_qoq");

        Label tdcurrentvalue = this.getControl("tdcurrentvalue");
        Label td_yoy = this.getControl("td_yoy");
        Label td_qoq = this.getControl("td_qoq");

        Label salecostcurrentvalue = this.getControl("salecostcurrentvalue");
        Label salecost_yoy = this.getControl("salecost_yoy");
        Label salecost_qoq = this.getControl("salecost_qoq");

        Label invcostcurrentvalue = this.getControl("invcostcurrentvalue");
        Label invcost_yoy = this.getControl("invcost_yoy");
        Label invcost_qoq = this.getControl("invcost_qoq");

        // A missing value shows as "-". toPlainString avoids exponent notation, so a value held as
        // 1E+3 shows as 1000.
        String itoText = (itoDigitalCardData.getStockTurnOver() == null) ? "-" : itoDigitalCardData.getStockTurnOver().toPlainString();
        currentValue.setText(itoText);
        BigDecimal stockTurnOverYOYRate = itoDigitalCardData.getStockTurnOverYOYRate();
        // The arrow and percent controls for each rate are set before its text. The same pattern
        // repeats for every figure below.
        setIconVisible(stockTurnOverYOYRate, "ito_yoy_increase", "ito_yoy_decreases", "ito_yoy1");
        String itoYoyText = (stockTurnOverYOYRate == null) ? "-" : stockTurnOverYOYRate.toPlainString();
        yoy.setText(itoYoyText);
        BigDecimal stockTurnOverQOQRate = itoDigitalCardData.getStockTurnOverQOQRate();
        setIconVisible(stockTurnOverQOQRate, "ito_qoq_increase", "ito_qoq_decreases", "ito_qoq1");
        String itoQoqText = (stockTurnOverQOQRate == null) ? "-" : stockTurnOverQOQRate.toPlainString();
        qoq.setText(itoQoqText);

        String tdText = (itoDigitalCardData.getTurnOverDay() == null) ? "-" : itoDigitalCardData.getTurnOverDay().toPlainString();
        tdcurrentvalue.setText(tdText);
        BigDecimal turnOverDayYOYRate = itoDigitalCardData.getTurnOverDayYOYRate();
        setIconVisible(turnOverDayYOYRate, "td_yoy_increase", "td_yoy_decreases", "td_yoy1");
        String tdYoyText = (turnOverDayYOYRate == null) ? "-" : turnOverDayYOYRate.toPlainString();
        td_yoy.setText(tdYoyText);
        BigDecimal turnOverDayQOQRate = itoDigitalCardData.getTurnOverDayQOQRate();
        setIconVisible(turnOverDayQOQRate, "td_qoq_increase", "td_qoq_decreases", "td_qoq1");
        String tdQoqText = (turnOverDayQOQRate == null) ? "-" : turnOverDayQOQRate.toPlainString();
        td_qoq.setText(tdQoqText);

        String scText = (itoDigitalCardData.getSaleCost() == null) ? "-" : itoDigitalCardData.getSaleCost().toPlainString();
        salecostcurrentvalue.setText(scText);
        BigDecimal saleCostYOYRate = itoDigitalCardData.getSaleCostYOYRate();
        setIconVisible(saleCostYOYRate, "salecost_yoy_increase", "salecost_yoy_decreases", "salecost_yoy1");
        String scYoyText = (saleCostYOYRate == null) ? "-" : saleCostYOYRate.toPlainString();
        salecost_yoy.setText(scYoyText);
        BigDecimal saleCostQOQRate = itoDigitalCardData.getSaleCostQOQRate();
        setIconVisible(saleCostQOQRate, "salecost_qoq_increase", "salecost_qoq_decreases", "salecost_qoq1");
        String scQoqText = (saleCostQOQRate == null) ? "-" : saleCostQOQRate.toPlainString();
        salecost_qoq.setText(scQoqText);

        String icText = (itoDigitalCardData.getInvCost() == null) ? "-" : itoDigitalCardData.getInvCost().toPlainString();
        invcostcurrentvalue.setText(icText);
        BigDecimal invCostYOYRate = itoDigitalCardData.getInvCostYOYRate();
        setIconVisible(invCostYOYRate, "invcost_yoy_increase", "invcost_yoy_decreases", "invcost_yoy1");
        String icYoyText = (invCostYOYRate == null) ? "-" : invCostYOYRate.toPlainString();
        invcost_yoy.setText(icYoyText);
        BigDecimal invCostQOQRate = itoDigitalCardData.getInvCostQOQRate();
        setIconVisible(invCostQOQRate, "invcost_qoq_increase", "invcost_qoq_decreases", "invcost_qoq1");
        String icQoqText = (invCostQOQRate == null) ? "-" : invCostQOQRate.toPlainString();
        invcost_qoq.setText(icQoqText);
    }


    /**
     * The one turnover row of the periods (all summed, ItoQueryPlugin.queryItoData), or null when they have none.
     */
    private static Row queryItoRow(Set<Long> costAccountIds, List<Long> periodIds) {
        // The start and end are the periods with the smallest and largest id in the list. An empty
        // list makes Collections.min throw NoSuchElementException.
        DynamicObject startPeriod = BusinessDataServiceHelper.loadSingleFromCache(Collections.min(periodIds), "bd_period");
        DynamicObject endPeriod = BusinessDataServiceHelper.loadSingleFromCache(Collections.max(periodIds), "bd_period");
        // The period type is taken from the start period only.
        long periodTypeId = (Long) startPeriod.getDynamicObject("periodtype").getPkValue();
        DataSet itoData = ItoQueryPlugin.queryItoData(costAccountIds, periodTypeId, true, startPeriod, endPeriod);
        // Only the first row of the data set is read.
        return itoData != null && itoData.hasNext() ? itoData.next() : null;
    }

    private static BigDecimal value(Row row, String field) {
        // A null row yields null for every field, which the card shows as "-".
        return row == null ? null : row.getBigDecimal(field);
    }

    /**
     * The change of a figure against its compared row; none without the figure (ItoQueryPlugin.getRate gives none
     * where the base is missing or zero).
     */
    private static BigDecimal rate(Row now, Row base, String field) {
        BigDecimal current = value(now, field);
        // There is no rate without a current value. Otherwise ItoQueryPlugin.getRate compares the
        // current value with the base row's value, which is null when that row is missing.
        return current == null ? null : ItoQueryPlugin.getRate(current, value(base, field));
    }

    /**
     * Shows the up arrow and percent sign for a positive rate, the down arrow and percent sign for
     * a negative one, and hides all three for zero or null. For example, 0.05 shows increase and
     * percent and hides decrease, while 0.00 hides everything, since compareTo ignores scale.
     */
    private void setIconVisible(BigDecimal rate, String increase, String decrease, String percent) {
        if (rate == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{increase, decrease, percent});
            return;
        }
        int rateSize = rate.compareTo(BigDecimal.ZERO);
        if (rateSize > 0) {
            this.getView().setVisible(Boolean.TRUE, new String[]{increase, percent});
            this.getView().setVisible(Boolean.FALSE, new String[]{decrease});
        } else if (rateSize < 0) {
            this.getView().setVisible(Boolean.TRUE, new String[]{decrease, percent});
            this.getView().setVisible(Boolean.FALSE, new String[]{increase});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{increase, decrease, percent});
        }
    }

    /**
     * Loads the enabled mappings for the two ITO metric entities. Each one is cached under its
     * biz_entity primary key, cast to String, with metric_entity_identity as the value. If two
     * mappings share an entity, the one iterated last wins. If an entity has no mapping, its cache
     * key stays unset and getFilterConditionInfo reads null for it.
     */
    private void getModelerId() {
        List<String> list = new ArrayList<>(2);
        list.add("scmdi_metric_cal_ito");
        list.add("scmdi_metric_cal_itogroup");
        QFilter[] filters = {new QFilter("biz_entity", "in", list), new QFilter("enable", "=", "1")};
        Map<Object, DynamicObject> metricsMapping = BusinessDataServiceHelper.loadFromCache("scmdi_metrics_mapping", "biz_entity,metric_entity_identity", filters);
        IPageCache pageCache = this.getPageCache();

        for (DynamicObject dynamicObject : metricsMapping.values()) {
            DynamicObject entity = dynamicObject.getDynamicObject("biz_entity");
            pageCache.put((String) entity.getPkValue(), dynamicObject.getString("metric_entity_identity"));
        }
    }

    /**
     * Left empty: this card has no entry grid to build.
     */
    @Override
    public void buildEntryEntity() {

    }

    @Override
    public void buildFilterCondition() {
        // Delegates entirely to the base class's default filter values.
        setFilterConditionDefaultValue();
    }

    @Override
    public FilterConditionInfo getFilterConditionInfo() {
        // 获取筛选条件信息
        IDataModel model = getModel();
        // calorg must be set, because it is read below without a null check, unlike costaccount.
        DynamicObject calOrg = (DynamicObject) model.getValue("calorg");
        DynamicObject costAccount = (DynamicObject) model.getValue("costaccount");
        DynamicObject startPeriod = (DynamicObject) model.getValue("startperiod");
        DynamicObject endPeriod = (DynamicObject) model.getValue("endperiod");
        // 获取筛选期间集合
        Map<Object, DynamicObject> coll = PeriodHelper.getCollByStartPeriodAndEndPeriod(startPeriod, endPeriod);
        List<Long> periodId = coll.values().stream().map(period -> period.getLong("id")).collect(Collectors.toList());
        List<String> periodName = coll.values().stream().map(period -> period.getString("name")).collect(Collectors.toList());
        // 获取对应同比环比期间集合
        Map<String, DynamicObject> qoqPeriod = PeriodHelper.getQOQPeriod(startPeriod, endPeriod);
        Map<Object, DynamicObject> qoqColl = PeriodHelper.getCollByStartPeriodAndEndPeriod(qoqPeriod.get("startPeriod"), qoqPeriod.get("endPeriod"));
        List<Long> qoqPeriodId = qoqColl.values().stream().map(period -> period.getLong("id")).collect(Collectors.toList());
        Map<String, DynamicObject> yoyPeriod = PeriodHelper.getYOYPeriod(startPeriod, endPeriod);
        Map<Object, DynamicObject> yoyColl = PeriodHelper.getCollByStartPeriodAndEndPeriod(yoyPeriod.get("startPeriod"), yoyPeriod.get("endPeriod"));
        List<Long> yoyPeriodId = yoyColl.values().stream().map(period -> period.getLong("id")).collect(Collectors.toList());
        FilterConditionInfo filterConditionInfo = new FilterConditionInfo();
        filterConditionInfo.setCalOrg(calOrg.getLong("id"));
        // The cost account is optional and is set only when one is chosen.
        if (costAccount != null) {
            filterConditionInfo.setCostAccount(costAccount.getLong("id"));
        }
        filterConditionInfo.setPeriod(periodId);
        filterConditionInfo.setPeriodName(periodName);
        filterConditionInfo.setQoqPeriod(qoqPeriodId);
        filterConditionInfo.setYoyPeriod(yoyPeriodId);
        // Reads the ids cached by getModelerId. These are null when no enabled mapping exists for
        // that entity.
        filterConditionInfo.setMetricModel(this.getPageCache().get("scmdi_metric_cal_ito"));
        filterConditionInfo.setMetricModelWithGroup(this.getPageCache().get("scmdi_metric_cal_itogroup"));
        return filterConditionInfo;
    }
}
