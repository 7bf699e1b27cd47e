/*
 * Base form plugin for a process-analysis card. When the form is created, it loads enabled
 * business-flow process definitions narrowed by a subclass filter, fills the "process" combo and
 * selects the first entry, then builds three digital cards and a pie chart for that process.
 * Changing "process" reruns the same build, and clearing it blanks the cards. Subclasses supply
 * the definition filter and the chart builder. Chart data sums each bill-task node's real duration
 * over roughly six months up to the end of today, converts it to hours and passes it to the
 * builder.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter.tpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.pojo.OtcDigitalCardInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;
import kd.scmc.scmdi.form.common.helper.OtcProcessHelper;
import kd.scmc.scmdi.form.common.utils.LabelStyleUtils;
import kd.scmc.scmdi.form.plugin.form.operatecenter.chart.ChartBuilder;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 流程分析模板显示基础插件，以及公共代码实现
 */
public abstract class ProcessTplCardPlugin extends AbstractFormPlugin {

    /**
     * Activity type in the action history that marks a bill task node; only these nodes feed the
     * pie chart.
     */
    private static final String BILL_TASK = "BillTask";

    /**
     * Process definition type used to keep only business flow definitions in the combo.
     */
    private static final String BIZ_FLOW = "BizFlow";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 设置下拉框
        DynamicObject[] processDefines = getProcessDefines();

        // With no definitions there is nothing to select, so the cards are blanked and the method
        // returns before "process" is read, which would otherwise not parse as a Long.
        if (ArrayUtils.isEmpty(processDefines)) {
            // 未初始化流程配置
            // 隐藏数字卡片相关控件
            setDigitalIconVisible();
            return;
        }

        // 构建流程过滤选项
        buildComboBox(processDefines);

        // 构建数字卡片和饼图数据
        String processIdStr = String.valueOf(this.getModel().getValue("process"));
        // The model value is read back as text because setDefaultProcess has just stored the first
        // definition's primary key; parsing assumes a numeric key.
        Long defaultProcessId = Long.valueOf(processIdStr);
        buildDigitalCardAndPieChart(defaultProcessId);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        // Only the first change in the set is read; the combo stores ids as strings, hence the
        // cast below.
        Object newValue = e.getChangeSet()[0].getNewValue();

        if ("process".equals(propName)) {

            String processIdStr = (String) newValue;

            // 如果流程是空值, 前端会传来null
            if (processIdStr != null) {

                Long processId = Long.valueOf(processIdStr);

                buildDigitalCardAndPieChart(processId);


            } else {
                // 流程选择去掉, 数字小卡片隐藏
                setDigitalIconVisible();
            }

        }
    }

    /**
     * Subclass-specific condition ANDed onto the enable and type conditions to decide which
     * process definitions this card offers.
     */
    protected abstract QFilter getProcessDefineFilter();

    /**
     * 获取流程定义列表
     */
    protected DynamicObject[] getProcessDefines() {

        QFilter qFilter = new QFilter("enable", "=", "enable");
        qFilter.and(new QFilter("type", "=", BIZ_FLOW));

        QFilter processDefineFilter = getProcessDefineFilter();
        qFilter.and(processDefineFilter);

        // Loaded through the cache into a map keyed by businessid; the first value of this map
        // later becomes the default selection.
        Map<Object, DynamicObject> processDefineColl = BusinessDataServiceHelper.loadFromCache(
            "wf_processdefinition", "id,name,key",
            new QFilter[] {qFilter}, "businessid");

        // An empty array tells afterCreateNewData that no process is configured.
        if (processDefineColl.isEmpty()) {
            return new DynamicObject[0];
        }
        return processDefineColl.values().toArray(new DynamicObject[0]);
    }

    /**
     * 构建流程下拉框
     */
    private void buildComboBox(DynamicObject[] processDefine) {
        ComboEdit processCombo = this.getControl("process");
        List<ComboItem> items = new ArrayList<>(16);
        for (DynamicObject dynamicObject : processDefine) {
            ComboItem comboItem = new ComboItem();

            LocaleString caption = new LocaleString(dynamicObject.getString("name"));
            comboItem.setCaption(caption);

            Object id = dynamicObject.getPkValue();
            // Values are stored as the primary key's string form so propertyChanged can parse them
            // back with Long.valueOf.
            comboItem.setValue(String.valueOf(id));

            items.add(comboItem);
        }
        processCombo.setComboItems(items);

        // 默认选择第一条
        setDefaultProcess(processDefine);
    }

    /**
     * 设置默认流程
     */
    protected void setDefaultProcess(DynamicObject[] processDefine) {
        // Precondition: the array is non-empty, which afterCreateNewData ensures before calling
        // buildComboBox; subclasses may override to pick another default.
        this.getModel().setValue("process", processDefine[0].getPkValue());
    }

    /**
     * 构建数字卡片和饼图
     */
    private void buildDigitalCardAndPieChart(Long processId) {
        // 构建数字卡片
        buildDigitalCard(processId);

        // 构建饼图数据
        ItemValue[] chartData = getChartData(processId);

        // 构建饼图配置
        ChartBuilder<?> chartBuilder = getChartBuilder();

        // The builder comes from the subclass and receives one item per node, longest total
        // duration first.
        chartBuilder.build(chartData);

    }

    /**
     * 获取图表构建器
     */
    protected abstract ChartBuilder<?> getChartBuilder();

    /**
     * 查询饼图数据
     *
     * @param processId 流程id
     */
    private ItemValue[] getChartData(Long processId) {

        // 获取系统当前日期
        Date date = new Date();

        // 获取当前日期的开始时间
        Date dayStartTime = HomePageDateUtils.getDayStartTime(date);

        // 获取当前日期的结束时间
        Date endDate = HomePageDateUtils.getDayEndTime(date);

        // 当前日期开始时间的半年前
        Date startDate = HomePageDateUtils.getSixMonthAgoByDate(dayStartTime);

        // Window runs from the start of the day six months before today through the end of today,
        // so nodes that finished earlier today still count.
        DataSet actionHistoryData = getActionHistoryData(processId, startDate, endDate);

        List<ItemValue> itemValues = new ArrayList<>();
        for (Row row : actionHistoryData) {
            String activityName = row.getString("activityname");

            // Summed milliseconds per node; dividing by 3,600,000 to two decimals, half-up, gives
            // hours, e.g. 5,400,000 ms becomes 1.50 and 100 ms becomes 0.00.
            Long realDurationMillis = row.getLong("realdurationinmillis");

            // 时长由毫秒转成小时
            BigDecimal realDurationHours = new BigDecimal(realDurationMillis).divide(new BigDecimal("3600000"), 2,
                RoundingMode.HALF_UP);

            ItemValue itemValue = new ItemValue(activityName, realDurationHours, null);

            itemValues.add(itemValue);
        }
        // The DataSet is closed once iterated to release the query; it is not read again.
        actionHistoryData.close();

        return itemValues.toArray(new ItemValue[0]);
    }

    /**
     * 查询历史表中流程各节点的耗时合计(毫秒)，按耗时降序
     *
     * @param processId 流程id
     * @param startDate 流程启动时间
     * @param enddate   流程结束时间
     * @return 各节点耗时合计(毫秒)
     */
    private DataSet getActionHistoryData(Long processId, Date startDate, Date enddate) {

        // Both the creation date and the end time must fall inside the window, so node instances
        // ending after today are left out.
        QFilter qFilter = new QFilter("processdefinitionid", "=", processId);
        qFilter.and(new QFilter("createdate", ">=", startDate));
        qFilter.and(new QFilter("endtime", "<=", enddate));
        qFilter.and(new QFilter("activitytype", "=", BILL_TASK));

        DataSet history = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wf_hiactinst",
                "id,processdefinitionid,realdurationinmillis,activityname", new QFilter[] {qFilter}, null);

        // Grouping by activity name sums durations across all instances of the same node, giving
        // one slice per node name.
        DataSet nodeDurations = history.groupBy(new String[] {"activityname"}).sum("realdurationinmillis").finish();

        // Sorted descending so the largest time consumers come first in the chart data.
        return nodeDurations.orderBy(new String[] {"realdurationinmillis desc"});

    }

    /**
     * 绑定数字卡片数据
     */
    private void buildDigitalCard(Long processId) {

        // One helper call supplies the values of all three cards together with their
        // year-over-year and period-over-period rates.
        OtcDigitalCardInfo digitalCardInfo = OtcProcessHelper.getDigitalCardInfo(processId);

        // 构建平均耗时数字卡片
        buildAvgTimeCard(digitalCardInfo);

        // 构建总耗时数字卡片
        buildTotalTimeCard(digitalCardInfo);

        // 构建运行流程数数字卡片
        buildRunTimeCard(digitalCardInfo);

    }

    /**
     * 构建平均耗时数字卡片
     */
    private void buildAvgTimeCard(OtcDigitalCardInfo digitalCardInfo) {

        // 小标题 值以及单位标签
        String avgText = (digitalCardInfo.getAvgTime() == null ? "--" : digitalCardInfo.getAvgTime().toPlainString());
        // A null average shows "--" and hides its unit label "labelap1".
        setUnitVisible("avgtime", avgText, "labelap1");

        // 同比值
        BigDecimal yoyAvgTimeRate = digitalCardInfo.getYoyAvgTimeRate();
        // Year-over-year rate goes to labelap4, with vectorap1 as the increase icon, vectorap2 as
        // the decrease icon and labelap5 as the percent sign; the other rate rows follow the same
        // pattern.
        setRateField("labelap4", yoyAvgTimeRate, "vectorap1", "vectorap2", "labelap5");

        // 环比值
        BigDecimal qoqAvgTimeRate = digitalCardInfo.getQoqAvgTimeRate();
        setRateField("labelap6", qoqAvgTimeRate, "vectorap3", "vectorap4", "labelap7");

    }

    /**
     * 构建总耗时数字卡片
     */
    private void buildTotalTimeCard(OtcDigitalCardInfo digitalCardInfo) {

        // 小标题 值以及单位标签
        String totalText = (digitalCardInfo.getTotalTime() == null ? "--" : digitalCardInfo.getTotalTime().toPlainString());
        setUnitVisible("totaltime", totalText, "labelap2");

        // 同比值
        BigDecimal yoyTotalTimeRate = digitalCardInfo.getYoyTotalTimeRate();
        setRateField("labelap8", yoyTotalTimeRate, "vectorap5", "vectorap6", "labelap9");

        // 环比值
        BigDecimal qoqTotalTimeRate = digitalCardInfo.getQoqTotalTimeRate();
        setRateField("labelap10", qoqTotalTimeRate, "vectorap7", "vectorap8", "labelap11");

    }

    /**
     * 构建运行流程数数字卡片
     */
    private void buildRunTimeCard(OtcDigitalCardInfo digitalCardInfo) {

        // 小标题 值以及单位标签
        String runText = (digitalCardInfo.getRunTime() == null ? "--" : digitalCardInfo.getRunTime().toPlainString());
        setUnitVisible("runtime", runText, "labelap3");

        // 同比值
        BigDecimal yoyRunTimeRate = digitalCardInfo.getYoyRunTimeRate();
        setRateField("labelap12", yoyRunTimeRate, "vectorap9", "vectorap10", "labelap13");

        // 环比值
        BigDecimal qoqRunTimeRate = digitalCardInfo.getQoqRunTimeRate();
        setRateField("labelap14", qoqRunTimeRate, "vectorap11", "vectorap12", "labelap15");

    }

    /**
     * 小标题 值以及单位标签的连动的可见设置
     *
     * @param labelKey 小标题
     * @param text     小标题的值
     * @param unit     单位标签key
     */
    private void setUnitVisible(String labelKey, String text, String unit) {
        Label label = this.getView().getControl(labelKey);
        label.setText(text);
        // Keyed on the "--" placeholder, so a unit never shows next to a missing value.
        if ("--".equals(text)) {
            getView().setVisible(Boolean.FALSE, new String[] {unit});
        } else {
            getView().setVisible(Boolean.TRUE, new String[] {unit});
        }
    }

    /**
     * 是否设置比率字段样式
     */
    public boolean isSetRateFieldStyle() {
        // Subclasses can return false to leave label colours unchanged while the arrows are still
        // toggled.
        return true;
    }

    /**
     * 设置比率字段 标签
     *
     * @param fieldLabelKey 比率字段
     * @param increaseKey   升高的标签key
     * @param decreasesKey  降低的标签key
     * @param percent       百分号标签
     */
    private void setRateField(String fieldLabelKey, BigDecimal rate, String increaseKey, String decreasesKey, String percent) {

        // 设置比率字段值
        setRateValue(fieldLabelKey, rate);

        // No rate: the text has already been set to "--", every indicator is hidden and colours
        // are left as they were.
        if (rate == null) {
            this.getView().setVisible(Boolean.FALSE, new String[] {increaseKey, decreasesKey, percent});
            return;
        }

        Map<String, Object> styleMap;
        // The sign picks the arrow: e.g. 12.5 shows the increase icon and percent sign in the red
        // tone, -3 shows the decrease icon in the green tone, 0 hides both icons and the percent
        // sign.
        int rateSize = rate.compareTo(BigDecimal.ZERO);
        if (rateSize > 0) {
            styleMap = LabelStyleUtils.getLabelStyle("#ff6B7A", null);
            this.getView().setVisible(Boolean.TRUE, new String[] {increaseKey, percent});
            this.getView().setVisible(Boolean.FALSE, new String[] {decreasesKey});

        } else if (rateSize < 0) {
            styleMap = LabelStyleUtils.getLabelStyle("#5afFA7", null);
            this.getView().setVisible(Boolean.TRUE, new String[] {decreasesKey, percent});
            this.getView().setVisible(Boolean.FALSE, new String[] {increaseKey});
        } else {
            // Zero gets an empty style map, so no colour is pushed to the label or the percent
            // sign.
            styleMap = new HashMap<>(0);
            this.getView().setVisible(Boolean.FALSE, new String[] {increaseKey, decreasesKey, percent});
        }

        // Colour is applied to both the rate text and its percent sign so they always match.
        if (isSetRateFieldStyle()) {
            // 动态设置标签的样式属性
            this.getView().updateControlMetadata(fieldLabelKey, styleMap);
            this.getView().updateControlMetadata(percent, styleMap);
        }
    }

    /**
     * 设置比率字段值
     *
     * @param fieldLabelKey 比率字段
     * @param rate          比率
     */
    private void setRateValue(String fieldLabelKey, BigDecimal rate) {
        Label rateLabel = this.getView().getControl(fieldLabelKey);

        // The absolute value is shown because direction comes from the arrow icon; -3.20 is
        // displayed as 3.20.
        String rateText = rate == null ? "--" : rate.abs().toPlainString();
        rateLabel.setText(rateText);
    }

    /**
     * 设置数字卡片相关控件的显示隐藏
     */
    private void setDigitalIconVisible() {

        // Hides every arrow icon, percent sign and unit label of the three cards, then resets
        // their values and rates to "--"; label colours are not reset.
        getView().setVisible(false,
                new String[] {"vectorap1", "vectorap2", "vectorap3", "vectorap4", "vectorap5", "vectorap6", "vectorap7", "vectorap8",
                        "vectorap9", "vectorap10", "vectorap11", "vectorap12",
                        "labelap5", "labelap7", "labelap9", "labelap11", "labelap13", "labelap15",
                        "labelap1", "labelap2", "labelap3"
                });

        Label avgLabel = this.getView().getControl("avgtime");
        Label avgYoyLabel = this.getView().getControl("labelap4");
        Label avgQoqLabel = this.getView().getControl("labelap6");

        avgLabel.setText("--");
        avgYoyLabel.setText("--");
        avgQoqLabel.setText("--");

        Label totalLabel = this.getView().getControl("totaltime");
        Label totalYoyLabel = this.getView().getControl("labelap8");
        Label totalQoqLabel = this.getView().getControl("labelap10");

        totalLabel.setText("--");
        totalYoyLabel.setText("--");
        totalQoqLabel.setText("--");

        Label runLabel = this.getView().getControl("runtime");
        Label runYoyLabel = this.getView().getControl("labelap12");
        Label runQoqLabel = this.getView().getControl("labelap14");

        runLabel.setText("--");
        runYoyLabel.setText("--");
        runQoqLabel.setText("--");
    }

}
