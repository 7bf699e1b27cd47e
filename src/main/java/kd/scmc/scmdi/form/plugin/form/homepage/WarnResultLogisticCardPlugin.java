/*
 * Builds a dashboard card for unprocessed inventory-quantity warning results: a histogram of the
 * ten organisations with the most warnings at one level, and a ring chart of warning types.
 * Results with unprocessed status are loaded, grouped by level and then by organisation, and kept
 * as JSON in the page cache. Both charts read from that cache and reach the database only when it
 * is empty. The level buttons redraw both charts and highlight the chosen button. Clicking a bar
 * narrows the ring chart to that organisation, and clicking the same bar again returns to the
 * level-wide view. The page cache also stores the current level, which setChart writes and the
 * bar-click path reads back. A countdown reloads the cached data each time it ends, then restarts.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;
import kd.scmc.scmdi.form.enumeration.warning.WarningLevelEnum;

/**
 * <p> description：首页预警结果统计界面插件 </p>
 */
public class WarnResultLogisticCardPlugin extends AbstractFormPlugin implements CountDownListener {

    /**
     * 柱状图标识
     */
    private final static String HISTOGRAM_CHART = "histogramchartap";
    /**
     * 环形图标识
     */
    private final static String RING_CHART = "piechartap";
    /**
     * 倒计时控件标志
     */
    private final static String COUNT_DOWN = "countdownap";
    /**
     * 高级按钮标识
     */
    private final static String WARNING_LEVEL_HIGH_BTN = "level_high";
    /**
     * 中级按钮标识
     */
    private final static String WARNING_LEVEL_MID_BTN = "level_mid";
    /**
     * 低级按钮标识
     */
    private final static String WARNING_LEVEL_LOW_BTN = "level_low";

    /**
     * The same inventory-quantity warning result bill that the inventory detail page reads.
     */
    private final static String WARN_RESULT_BILL = "scmdi_warnresult_invqty";

    /**
     * org and warning_config are references whose id, number and name groupDataByOrg reads.
     */
    private final static String SEARCH_FIELDS = "warninglevel, org, warning_config";

    /**
     * Holds JSON mapping each warninglevel value to its list of organisation relations.
     */
    private final static String CACHED_DATA = "cached_data";

    /**
     * Holds the enum name of the level currently shown.
     */
    private final static String CACHED_WARNING_LEVEL = "cached_level";

    /**
     * Holds the selected organisation label written by setSelectedOrg: a full-width colon plus the
     * organisation name, or an empty string.
     */
    private final static String CACHED_ORG_ID = "cached_org";

    /**
     * 高亮按钮背景颜色
     */
    private final static String BTN_BAC_COLOR_SELECT = "#5582F3";
    /**
     * 非高亮按钮背景颜色
     */
    private final static String BTN_BAC_COLOR = "#ffffff";
    /**
     * 高亮按钮字体颜色
     */
    private final static String BTN_FORCE_COLOR_SELECT = "#ffffff";
    /**
     * 非高亮按钮字体颜色
     */
    private final static String BTN_FORCE_COLOR = "#212121";

    /**
     * 高亮按钮css
     */
    private final static Map<String ,Object> SELECTED_BTN_STYLE_MAP = new HashMap<>();

    /**
     * 普通按钮css
     */
    private final static Map<String ,Object> BTN_STYLE_MAP = new HashMap<>();

    static {
        // The fc and bc entries carry the font and background colours passed to
        // updateControlMetadata.
        SELECTED_BTN_STYLE_MAP.put("fc", BTN_FORCE_COLOR_SELECT);
        SELECTED_BTN_STYLE_MAP.put("bc", BTN_BAC_COLOR_SELECT);

        BTN_STYLE_MAP.put("fc", BTN_FORCE_COLOR);
        BTN_STYLE_MAP.put("bc", BTN_BAC_COLOR);
    }

    @Override
    public void registerListener(EventObject e) {
        CountDown countDown = this.getView().getControl(COUNT_DOWN);
        countDown.addCountDownListener(this);

        // 注册预警级别按钮监听事件
        this.addClickListeners(new String[]{WARNING_LEVEL_HIGH_BTN, WARNING_LEVEL_MID_BTN, WARNING_LEVEL_LOW_BTN});
        // 注册柱状图点击事件
        HistogramChart histogramChart = this.getControl(HISTOGRAM_CHART);
        histogramChart.addClickListener(this);
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取高级预警数据并绘制图表
        this.setChart(WarningLevelEnum.HIGH);
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        // 启动倒计时
        CountDown countdown = this.getView().getControl(COUNT_DOWN);
        // onCountDownEnd restarts the countdown each time it ends, so reloads repeat for as long
        // as the page is open.
        countdown.setDuration(600);
        countdown.start();
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        switch (source.getKey()) {
            case WARNING_LEVEL_HIGH_BTN:
                this.setChart(WarningLevelEnum.HIGH);
                break;
            case WARNING_LEVEL_MID_BTN:
                this.setChart(WarningLevelEnum.MID);
                break;
            case WARNING_LEVEL_LOW_BTN:
                this.setChart(WarningLevelEnum.LOW);
                break;
            case HISTOGRAM_CHART:
                // For the histogram, the event name is the bar's category, which
                // refreshHistogramChart fills with organisation names.
                ChartClickEvent cce = (ChartClickEvent)evt;
                String orgName = cce.getName();
                this.refreshRingChartWhenHisClicked(orgName);
                break;
            // Clicks from any other control are ignored here.
            default:
        }
    }

    @Override
    public void onCountDownEnd(CountDownEvent evt) {
        // Only the cached data is reloaded. The charts keep their content until the next button or
        // histogram click redraws them. The countdown starts again for the next reload.
        this.getDataFromDB();
        ((CountDown) this.getView().getControl(COUNT_DOWN)).start();
        CountDownListener.super.onCountDownEnd(evt);
    }

    /**
     * 设置预警级别按钮样式
     * @param warningLevel 预警级别信息
     */
    private void setWarnLevelBTNStyle(WarningLevelEnum warningLevel){
        // All three buttons are reset first and then the current one is highlighted. The key is
        // built as "level_" plus the lowercased enum name, so HIGH maps to level_high.
        this.getView().updateControlMetadata(WARNING_LEVEL_HIGH_BTN, BTN_STYLE_MAP);
        this.getView().updateControlMetadata(WARNING_LEVEL_MID_BTN, BTN_STYLE_MAP);
        this.getView().updateControlMetadata(WARNING_LEVEL_LOW_BTN, BTN_STYLE_MAP);
        this.getView().updateControlMetadata("level_"+warningLevel.name().toLowerCase(), SELECTED_BTN_STYLE_MAP);
    }

    /**
     * 设置图表
     */
    private void setChart(WarningLevelEnum warningLevel) {
        // 设置当前预警级别按钮样式
        this.setWarnLevelBTNStyle(warningLevel);

        List<OrgWarnRelation> dataList = this.getDataFromCache(warningLevel);
        // Sorts by warning total descending, then by org number ascending, and keeps at most ten.
        // For example, totals 5, 5 and 3 for orgs B, A and C give A, B, C.
        List<OrgWarnRelation> handledData = this.getRequiredNumberDataByOrder(
                dataList
                , Comparator.comparing(OrgWarnRelation::getWarnTotalNumber)
                        .reversed()
                        .thenComparing(OrgWarnRelation::getOrgNumber)
                , 10
        );
        this.refreshHistogramChart(handledData, warningLevel);
        // The selection is cleared because the ring chart below goes back to covering all shown
        // organisations.
        this.setSelectedOrg("");
        if (!handledData.isEmpty()) {
            // Collects the warns of the organisations shown in the histogram into one placeholder
            // relation, so the ring chart covers only those top ten, not the whole level.
            OrgWarnRelation orgWarnRelation = new OrgWarnRelation("default_org", "", "");
            handledData.forEach(data -> {
                data.getWarnList().forEach(orgWarnRelation::addWarn);
            });
            this.refreshRingChart(orgWarnRelation);
        } else {
            this.refreshRingChart(null);
        }
        // The level is cached after drawing; refreshRingChartWhenHisClicked and
        // getDataFromCache(null) read it back.
        this.putWarningLevelIntoPageCache(warningLevel);
    }

    /**
     * 刷新柱状图
     * @param data              绘制柱状图所需的数据
     * @param warningLevel      看板查看的预警信息
     */
    private void refreshHistogramChart(List<OrgWarnRelation> data, WarningLevelEnum warningLevel) {
        // 获取柱状图控件
        HistogramChart barChart = this.getControl(HISTOGRAM_CHART);
        // 用于样式设置
        barChart.setMargin(Position.top,"18px");
        barChart.setMargin(Position.bottom,"10px");
        // 鼠标划过的提示信息显示
        barChart.addTooltip("trigger","item");
        // 指定提示信息样式的参数路径
        List<Object> toolTipFuncPath = new ArrayList<>();
        // {b} is replaced by the bar's category (the organisation name) and {c} by its value.
        String formatter = "{b}<br />预警级别："+ warningLevel.getDesc() +"<br />预警数量：{c}";
        barChart.addTooltip("formatter", formatter);
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        barChart.addFuncPath(toolTipFuncPath);
        barChart.setShowTooltip(true);
        //创建横轴
        Axis xAxis = barChart.createXAxis("组织", AxisType.category);
        barChart.createYAxis("", AxisType.value);
        //传入数据到横轴
        String[] xData = new String[data.size()];
        Integer[] yData = new Integer[data.size()];
        for(int i = 0; i < data.size(); i++) {
            xData[i] = data.get(i).getOrgName();
            yData[i] = data.get(i).getWarnTotalNumber();
        }
        xAxis.setPropValue("data", xData);
        // 设置横坐标显示
        Map<String, Object> axisLabelMap = new HashMap<>();
        // Names longer than 8 characters show 4 characters, a line break, 3 more and "...", so
        // "ABCDEFGHIJ" becomes "ABCD\nEFG...". Names of 5 to 8 characters are split after the
        // fourth, and shorter names stay as they are.
        String dataFormatter = "function(value){" +
                "if(value.length > 8){" +
                    "return value.substr(0,4) + '\\n' + value.substr(4, 3) + '...';" +
                "}" +
                "else if(value.length > 4){" +
                    " return value.substr(0,4) + '\\n' + value.substr(4, value.length); " +
                "}" +
                "else{" +
                    " return value; " +
                "}}";
        axisLabelMap.put("formatter", dataFormatter);
        // An interval of 0 shows every category label instead of letting the chart skip some.
        axisLabelMap.put("interval", 0);
        xAxis.setPropValue("axisLabel",axisLabelMap);
        // 指定值设置的function参数路径
        List<Object> xAxisFuncPath = new ArrayList<>();
        xAxisFuncPath.add("xAxis");
        // Index 0 addresses the first x axis in the option path.
        xAxisFuncPath.add(0);
        xAxisFuncPath.add("axisLabel");
        xAxisFuncPath.add("formatter");
        barChart.addFuncPath(xAxisFuncPath);

        //传入数据到纵轴
        BarSeries barChartSeries = barChart.createSeries("数量");
        barChartSeries.setData(yData);
        barChartSeries.setPropValue("barMaxWidth", "25");
        barChart.refresh();
    }

    /**
     * 刷新环形图
     * @param orgName 组织名称
     */
    private void refreshRingChartWhenHisClicked(String orgName) {
        // A click without a category name changes nothing.
        if (orgName == null || "".equals(orgName)) {
            return;
        }
        String cachedOrg = this.getPageCache().get(CACHED_ORG_ID);
        // 如果环形图绘制过该组织代表二次点击，清空组织信息将环形图设为默认值
        if (!("："+orgName).equals(cachedOrg)) {
            setSelectedOrg("："+orgName);
        } else {
            setChart(this.getWarningLevelFromPageCache());
            setSelectedOrg("");
            return;
        }
        // Passing null makes the lookup use the cached level. The first relation whose name
        // matches wins.
        List<OrgWarnRelation> dataFromCache = this.getDataFromCache(null);
        OrgWarnRelation orgWarnRelation = null;
        for (OrgWarnRelation relation : dataFromCache) {
            if (relation.getOrgName().equals(orgName)) {
                orgWarnRelation = relation;
                break;
            }
        }
        // If no relation matches, the ring chart keeps its content although the label was already
        // updated.
        if (orgWarnRelation == null) {
            return;
        }
        this.refreshRingChart(orgWarnRelation);
    }

    /**
     * 设置选中组织
     * @param orgName 组织名称
     */
    private void setSelectedOrg(String orgName) {
        // The model field shows the label on the card, and the cache copy lets the next bar click
        // detect a repeat.
        this.getModel().setValue("selected_org", orgName);
        this.getPageCache().put(CACHED_ORG_ID, orgName);
    }

    /**
     * 刷新环形图
     * @param data 绘制环形图的数据
     */
    private void refreshRingChart(OrgWarnRelation data) {
        PieChart pieChart = this.getControl(RING_CHART);
        // 无数据处理
        if (data == null) {
            // With no data, the chart is emptied and refreshed so that stale slices disappear.
            pieChart.clearData();
            pieChart.refresh();
            return;
        }
        // Reduced to at most five slices by handleRingChartData.
        List<Warn> ringChartData = this.handleRingChartData(data.getWarnList());
        pieChart.clearData();
        // 设置显示图例
        pieChart.setShowLegend(true);
        pieChart.setLegendVertical(true);
        // 设置显示宽高与位置
        pieChart.setLegendPropValue("itemWidth", 10);
        pieChart.setLegendPropValue("itemHeight", 10);
        // The legend sits right of the ring, whose centre is set at 30% below.
        pieChart.setLegendPropValue("left", "60%");
        pieChart.setLegendPropValue("top", "center");
        // 设置文本超过固定长度不显示
        String dataFormatter = "function(name) {" +
                                    "if(!name) {return ''} " +
                                    "if(name.length > 18) { " +
                                        "return name.slice(0, 18) + '...'} " +
                                    "return name;" +
                                "}";
        // Legend names longer than 18 characters are cut to 18 plus "...", and an empty name shows
        // as empty text.
        pieChart.setLegendPropValue("formatter", dataFormatter);
        List<Object> legendFunc = new ArrayList<>();
        legendFunc.add("legend");
        legendFunc.add("formatter");
        pieChart.addFuncPath(legendFunc);
        // 设置显示tooltip
        pieChart.addTooltip("trigger", "item");
        // The tooltip opens on click rather than on hover.
        pieChart.addTooltip("triggerOn", "click");
        // 创建PieSeries 并传入数据
        PieSeries series = pieChart.createSeries("");
        // Each warn becomes one slice, named by warning name and sized by its occurrence count.
        ringChartData.forEach(warn -> series.addData(warn.getWarnName(), warn.getWarnHappenNumber(), null));
        // 继续设置pieSeries的属性
        series.setRadius("48%", "65%");
        series.setCenter("30%", "50%");
        // 设置图表文字信息
        Label label;
        // 设置牵引线颜色
        label = new Label();
        label.setShow(true);
        label.setPosition(Position.right);
        // {c}代表数值 {d}代表百分比
        label.setFormatter("预警数量：{c}\n占比：{d}%");
        label.setColor("#212121");
        // 折叠牵引线
        Label normalLabel = new Label();
        normalLabel.setPosition(Position.right);
        normalLabel.setShow(false);
        // The normal label is hidden and the emphasis label is shown, so the count and share
        // appear only beside the highlighted slice.
        Map<String, Label> labelMap = new HashMap<>();
        labelMap.put("emphasis", label);
        labelMap.put("normal", normalLabel);
        series.setPropValue("label", labelMap);
        // 单独设置title
        // 设置title位置，不设置默认居中
        pieChart.setTitlePropValue("left", "25%");
        pieChart.setTitlePropValue("top", "43%");
        // 设置title，使用\n换行
        pieChart.setTitlePropValue("text", "    " + data.getWarnTotalNumber() + "\n预警数量");
        pieChart.refresh();
    }

    /**
     * 处理环形图数据
     * @param data 待处理的数据
     * @return 处理完毕的数据
     */
    private List<Warn> handleRingChartData(List<Warn> data) {
        List<Warn> result;
        // Sorting uses the full size, so nothing is dropped here. With more than five warns, the
        // top four are kept and the rest are summed: counts 9, 8, 7, 6, 5, 4, 3 give 9, 8, 7, 6
        // and "其他" 12. Five or fewer are kept as sorted.
        List<Warn> dataByOrder = getRequiredNumberDataByOrder(data, Comparator.comparing(Warn::getWarnHappenNumber).reversed(), data.size());
        if (dataByOrder.size() > 5) {
            result = new ArrayList<>();
            Warn warn = new Warn("other", "其他");
            int otherNumber = 0;
            for (int i = 4; i < dataByOrder.size(); i++) {
                otherNumber += dataByOrder.get(i).getWarnHappenNumber();
            }
            warn.setWarnHappenNumber(otherNumber);
            result.addAll(dataByOrder.subList(0, 4));
            result.add(warn);
        } else {
            result = dataByOrder;
        }
        return result;
    }

    /**
     * 获取集合中一定数量的数据
     * @param data 源数据
     * @param comparator 排序器
     * @param number 数量
     * @return 处理完毕的数据
     */
    private <T> List<T> getRequiredNumberDataByOrder (List<T> data, Comparator<T> comparator, int number) {
        List<T> sortedList = data.stream()
                .sorted(comparator)
                .collect(Collectors.toList());
        // A number larger than the list size is clipped, so a short or empty list is returned
        // whole.
        return sortedList.subList(0, Math.min(sortedList.size(), number));
    }

    /**
     * 从缓存中获取服务器获取到的某一预警等级数据
     * @param warningLevel 预警等级
     * @return 预警等级数据
     */
    private List<OrgWarnRelation> getDataFromCache(WarningLevelEnum warningLevel) {
        if (warningLevel == null) {
            warningLevel = this.getWarningLevelFromPageCache();
        }
        List<OrgWarnRelation> result = new ArrayList<>();
        String dataStr = this.getPageCache().get(CACHED_DATA);
        // An empty cache triggers a database load, so the first chart drawn after opening always
        // loads data.
        if (dataStr == null || "".equals(dataStr)) {
            this.getDataFromDB();
            dataStr = this.getPageCache().get(CACHED_DATA);
        }
        Map map = JSON.parseObject(dataStr, Map.class);
        // Keys are the warninglevel strings stored by handleOriginData, looked up through the
        // enum's value. A level with no unprocessed results yields an empty list.
        JSONArray dataArray = (JSONArray)map.get(warningLevel.getValue());
        if (dataArray == null) {
            return Collections.emptyList();
        }
        dataArray.forEach(data -> {
            // warnList is converted separately into Warn objects and set on each relation
            // explicitly.
            OrgWarnRelation orgWarnRelation = ((JSONObject) data).toJavaObject(OrgWarnRelation.class);
            JSONArray warns = ((JSONObject) data).getJSONArray("warnList");
            List<Warn> warnList = warns.toJavaList(Warn.class);
            orgWarnRelation.setWarnList(warnList);
            result.add(orgWarnRelation);
        });
        return result;
    }

    /**
     * 将当前看板查看的预警等级放入缓存
     * @param warningLevelEnum  当前看板查看的预警信息
     */
    private void putWarningLevelIntoPageCache(WarningLevelEnum warningLevelEnum) {
        this.getPageCache().put(CACHED_WARNING_LEVEL, warningLevelEnum.name());
    }

    /**
     * 从缓存中获取预警等级
     * @return 预警等级
     */
    private WarningLevelEnum getWarningLevelFromPageCache() {
        String name = this.getPageCache().get(CACHED_WARNING_LEVEL);
        // valueOf fails when nothing is cached, so a level must be stored through setChart before
        // this is called.
        return WarningLevelEnum.valueOf(name);
    }

    /**
     * 从数据库获取数据
     */
    private void getDataFromDB() {
        QFilter dataFilter = this.createDataFilter();
        // All unprocessed results are loaded, with no further condition on organisation or time.
        DynamicObject[] warnResults = BusinessDataServiceHelper.load(WARN_RESULT_BILL, SEARCH_FIELDS, new QFilter[]{dataFilter});
        this.handleOriginData(warnResults);
    }

    /**
     * 创建数据查询过滤器
     */
    private QFilter createDataFilter() {
        return new QFilter("processingstatus", "=", ProcessStatusEnum.UNPROCESSED.getStatusCode());
    }

    /**
     * 处理原始数据
     * @param originData 处理的原始数据
     */
    private void handleOriginData(DynamicObject[] originData) {
        Map<String, List<DynamicObject>> dataMap = this.groupDataByWarningLevel(originData);
        Map<String, List<OrgWarnRelation>> resultMap = new HashMap<>();
        // Every level bucket is grouped by organisation, and the cached JSON is replaced as a
        // whole.
        dataMap.forEach((key, value) -> resultMap.put(key, this.groupDataByOrg(value)));
        this.getPageCache().put(CACHED_DATA, JSON.toJSONString(resultMap));
    }

    /**
     * 将数据按预警等级分组
     * @param originData 待分组的原始数据
     * @return key->预警级别 value->预警信息集合
     */
    private Map<String, List<DynamicObject>> groupDataByWarningLevel(DynamicObject[] originData) {
        Map<String, List<DynamicObject>> result = new HashMap<>();
        Arrays.stream(originData).forEach(data -> {
            String warningLevel = data.getString("warninglevel");
            List<DynamicObject> dynamicObjects = result.get(warningLevel);
            if (dynamicObjects == null) {
                dynamicObjects = new ArrayList<>();
            }
            dynamicObjects.add(data);
            // Putting the list back on every record is harmless for an existing key and needed for
            // a new one.
            result.put(warningLevel, dynamicObjects);
        });
        return result;
    }

    /**
     * 将数据按组织分组
     * @param originData 待分组的原始数据
     * @return 预警信息集合
     */
    private List<OrgWarnRelation> groupDataByOrg(List<DynamicObject> originData) {
        List<OrgWarnRelation> result = new ArrayList<>();
        originData.forEach(data -> {
            // Records without an org or a warning configuration are skipped and never counted.
            if (data.getDynamicObject("org") == null || data.getDynamicObject("warning_config") == null) {
                return;
            }
            String orgId = data.getDynamicObject("org").getString("id");
            String orgNumber = data.getDynamicObject("org").getString("number");
            String orgName = data.getDynamicObject("org").getString("name");
            // A linear search by org id, so each organisation gets a single relation however many
            // records it has.
            Optional<OrgWarnRelation> relation = result.stream()
                    .filter(item -> orgId.equals(item.getOrgId()))
                    .findFirst();
            String warnId = data.getDynamicObject("warning_config").getString("id");
            String warnName = data.getDynamicObject("warning_config").getString("name");
            if (relation.isPresent()) {
                relation.get().addWarn(warnId, warnName);
            } else {
                OrgWarnRelation orgWarnRelation = new OrgWarnRelation(orgId, orgName, orgNumber);
                orgWarnRelation.addWarn(warnId, warnName);
                result.add(orgWarnRelation);
            }
        });
        return result;
    }

}
