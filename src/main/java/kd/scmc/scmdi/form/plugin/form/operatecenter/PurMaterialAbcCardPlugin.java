/*
 * Draws a ring-shaped pie of purchase amounts grouped by material ABC class and fills a percentage
 * label and an amount label for each class, with amounts in units of ten thousand. The chart is
 * built once, after new data is created. setData first hides the label field of every class and
 * shows only those classes that have amounts. A zero total hides the whole label panel instead.
 * Clicking the embedded panel opens a fixed menu in the app numbered scmoc.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.util.OpenPageUtils;
import kd.scmc.scmdi.business.helper.PurInfoCalculateHelper;
import kd.scmc.scmdi.common.enumeration.AbcMaterialInfoEnum;
import kd.scmc.scmdi.common.pojo.AbcAnalysisInfo;

public class PurMaterialAbcCardPlugin extends AbstractFormPlugin {

    private static final String PUR_OPERATION_CENTER_MENU_ID = "1995754974059284480";
    /**
     * 嵌入卡片区域标识
     */
    public static final String FLEXPANELAP = "flexpanelap";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The chart is filled when the form's data is first created; no other event rebuilds it.
        buildChart();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the panel for clicks so that click() can open the menu.
        this.addClickListeners(FLEXPANELAP);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (FLEXPANELAP.equals(source.getKey())) {
            // The app id is looked up by number so that openMenu opens the fixed menu id inside
            // that app.
            AppInfo scmoc = AppMetadataCache.getAppInfoByNumber("scmoc");
            OpenPageUtils.openMenu(this.getView(), PUR_OPERATION_CENTER_MENU_ID, scmoc.getId());
        }
    }

    private void buildChart() {
        PieChart pieChart = getControl("piechartap");
        // Existing chart data is cleared before a new series is added, so rebuilding does not
        // stack series.
        pieChart.clearData();
        pieChart.setMargin(Position.top, "30px");
        pieChart.setMargin(Position.bottom, "0px");
        pieChart.setMargin(Position.left, "0px");
        pieChart.setMargin(Position.right, "0px");
        // The resource text's %1$s placeholder receives a newline, which splits the centered title
        // over two lines.
        String name = String
                .format(ResManager.loadKDString("采购金额%1$s占比", "PurSupplierAbcCardPlugin_1", "scmc-scmdi-form", new Object[] {})
                        , "\n");
        pieChart.setName(new LocaleString(name));

        Map<String, Object> titleStyle = new HashMap<>(2);
        titleStyle.put("color", "#333333");
        titleStyle.put("fontSize", 12);
        pieChart.setTitlePropValue("textStyle", titleStyle);
        pieChart.setLegendPropValue("right", 0);
        pieChart.setLegendPropValue("top", "middle");
        pieChart.setLegendPropValue("icon", "circle");
        // Tooltips are turned off, and slice labels are hidden below, so values appear only in the
        // side label controls.
        pieChart.addTooltip("show", false);

        pieChart.setTitlePropValue("left", "center");
        pieChart.setTitlePropValue("top", "center");
        PieSeries series = pieChart.createSeries("");
        Label label = new Label();
        label.setShow(false);
        series.setLabel(label);
        // An inner radius of 50% and an outer radius of 70% draw a ring, which leaves the centered
        // title visible in the hole.
        series.setRadius("50%", "70%");
        series.setCenter("50%", "50%");
        setData(series);
    }

    protected void setData(PieSeries series) {
        // Every class's label field is hidden first, so a class with no amount stays hidden.
        Arrays.stream(AbcMaterialInfoEnum.values())
                .forEach(info -> this.getView().setVisible(false, info.getFieldLabel()));
        List<AbcAnalysisInfo> abcAnalysisInfos = PurInfoCalculateHelper.queryMaterialABCAnalysisData();
        // A total of zero at any scale (0, 0.00) hides the label panel and leaves the chart empty.
        BigDecimal allAmount = abcAnalysisInfos.stream().map(AbcAnalysisInfo::getAmount)
                .reduce(BigDecimal::add).orElseGet(() -> BigDecimal.ZERO);
        if (allAmount.compareTo(BigDecimal.ZERO) == 0) {
            this.getView().setVisible(false, "data_label_flex");
            return;
        }
        // Each enum class sums the amounts whose group equals its value. A class with no rows
        // gives an empty Optional and is skipped.
        for (AbcMaterialInfoEnum info : AbcMaterialInfoEnum.values()) {
            Optional<BigDecimal> amountOp = abcAnalysisInfos.stream()
                    .filter(sup -> Objects.equals(sup.getGroup(), info.getValue())).map(AbcAnalysisInfo::getAmount)
                    .reduce(BigDecimal::add);
            amountOp.ifPresent(amount -> {
                // The share is divided to 10 decimals, scaled to a percentage with 2 decimals, and
                // stripped of trailing zeros. For example, 250000 of 1000000 gives 25.00, which is
                // shown as "25". toPlainString keeps 100.00 as "100" rather than exponent form.
                String percentage = amount.divide(allAmount, 10, RoundingMode.HALF_UP)
                        .multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()
                        .toPlainString();
                // The same ten-thousand-unit value feeds both the slice and the label, so the
                // slice sizes stay proportional to the amounts.
                BigDecimal unitAmount = amount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
                series.addData(info.getName(), unitAmount);
                this.getView().setVisible(true, info.getFieldLabel());
                kd.bos.form.control.Label rateLabel = this.getControl(info.getRateLabel());
                // The full-width colon prefixes the percentage text to match the label layout.
                rateLabel.setText("：" + percentage + "%");
                kd.bos.form.control.Label amoutLabel = this.getControl(info.getAmountLabel());
                amoutLabel.setText(unitAmount + "万元");
            });
        }
    }
}
