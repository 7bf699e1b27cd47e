/*
 * Fills the supplier ABC pie card when the form creates new data. buildChart clears the
 * "piechartap" chart and sets its layout, title, legend, tooltip and ring series. setData then
 * adds one slice per AbcSupplierInfoEnum constant, in enum order. Each slice's value is that
 * group's total purchase amount from PurInfoCalculateHelper, shown in units of ten thousand.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter.pur;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.scmdi.business.helper.PurInfoCalculateHelper;
import kd.scmc.scmdi.common.enumeration.AbcSupplierInfoEnum;
import kd.scmc.scmdi.common.pojo.AbcAnalysisInfo;

/**
 * @className PurSupplierAbcCardPlugin
 * @Description 作业中心-供应商ABC饼图卡片插件
 */
public class PurSupplierAbcCardPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        buildChart();
    }

    private void buildChart() {
        // The chart is cleared first so that any series or data already on the control is not kept
        // alongside the new ones.
        PieChart pieChart = this.getControl("piechartap");
        pieChart.clearData();
        pieChart.setMargin(Position.bottom, "0px");
        pieChart.setMargin(Position.left, "0px");
        pieChart.setMargin(Position.right, "0px");

        // The format argument is a newline, so the localized title breaks onto two lines inside
        // the ring.
        String name = String.format(ResManager.loadKDString("采购金额%1$s占比", "PurSupplierAbcCardPlugin_1", "scmc-scmdi-form", new Object[0]),
                "\n");
        pieChart.setName(new LocaleString(name));
        //右侧图例
        pieChart.setLegendPropValue("right", 0);
        pieChart.setLegendPropValue("top", "center");
        pieChart.setLegendPropValue("icon", "circle");

        //浮动显示相关
        pieChart.addTooltip("trigger", "item");
        // The arguments leave the {b}, {c} and {d} placeholders for the chart to fill for the
        // hovered item. Each is placed after a <br> break, so the tooltip shows name, amount in
        // ten thousands and share on separate lines.
        String triggerTitle = String.format(ResManager.loadKDString("%1$s：%2$s万元%3$s占比%4$s ", "PurSupplierAbcCardPlugin_0", "scmc-scmdi-form", new Object[0]), "{b}",
                "<br>{c}", "<br>", "{d}%");
        pieChart.addTooltip("formatter", triggerTitle);
        pieChart.setShowTooltip(Boolean.TRUE);
        pieChart.setTitlePropValue("left", "center");
        pieChart.setTitlePropValue("top", "center");

        // The two radii draw a ring rather than a full disc, and the title is centred inside it.
        PieSeries series = pieChart.createSeries("");
        // 设置外圈饼图半径
        series.setRadius("40%", "60%");
        series.setPropValue("avoidLabelOverlap", Boolean.TRUE);

        Map<String, Object> labelLine = new HashMap<>(1);
        Map<String, Object> normalProperties = new HashMap<>(1);
        normalProperties.put("show", Boolean.TRUE);
        normalProperties.put("length", 20);
        normalProperties.put("length2", 10);
        labelLine.put("normal", normalProperties);
        series.setPropValue("labelLine", labelLine);

        this.setData(series);
    }

    private void setData(PieSeries series) {
        List<AbcAnalysisInfo> abcAnalysisInfos = PurInfoCalculateHelper.querySupplierABCAnalysisData();

        for (AbcSupplierInfoEnum info : AbcSupplierInfoEnum.values()) {
            // All rows whose group equals the enum value are summed. A group with no rows gives an
            // empty Optional.
            Optional<BigDecimal> amountOptional = abcAnalysisInfos.stream()
                                                                .filter(sup -> Objects.equals(sup.getGroup(), info.getValue()))
                                                                .map(AbcAnalysisInfo::getAmount)
                                                                .reduce(BigDecimal::add);
            // An empty group still gets a slice, with value zero. Totals are divided by 10000 and
            // kept to 2 decimals with HALF_UP rounding, for example 12345 + 5000 = 17345 becomes
            // 1.73.
            BigDecimal amount = amountOptional.map(bigDecimal -> bigDecimal.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP))
                                            .orElseGet(() -> BigDecimal.ZERO);
            series.addData(info.getName(), amount);
        }
    }

}
