/*
 * Fills three KPI cards on a job center data card form when it creates new data. A subclass
 * supplies one DataCardInfo through getDigitalCardInfo. That object holds a value, a year-on-year
 * rate and a period-on-period rate for each card. Each card is bound to its own control keys
 * through a DataCardLabelInfo, which a subclass may replace by overriding the getter for that
 * card. buildCardItem writes the value label and calls setRateField for each rate. setRateField
 * shows the rate's magnitude and picks the up or down icon and label style from its sign.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter.tpl;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.scmdi.common.pojo.DataCardInfo;
import kd.scmc.scmdi.form.common.pojo.DataCardLabelInfo;
import kd.scmc.scmdi.form.common.utils.LabelStyleUtils;

/**
 * @className DataCardTplPlugin
 * @Description 作业中心数据卡片抽象插件
 */
public abstract class DataCardTplPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        buildDigitalCard();
    }

    private void buildDigitalCard() {
        // getDigitalCardInfo is called once per new data, and its result is used for all three
        // cards. It must not be null, because its getters are called directly.
        DataCardInfo dataCardInfo = getDigitalCardInfo();
        buildFirstCard(dataCardInfo);
        buildSecondCard(dataCardInfo);
        buildThirdCard(dataCardInfo);
    }

    /**
     * Supplies the value and the two rates for each of the three cards. Any of those BigDecimals
     * may be null, and is then shown as "--".
     */
    protected abstract DataCardInfo getDigitalCardInfo();

    /**
     * Default control keys for the first card, ending in 1. The second and third cards use the
     * same pattern with 2 and 3.
     */
    protected DataCardLabelInfo getFirstCardLabelInfo() {
        DataCardLabelInfo dataCardLabelInfo = new DataCardLabelInfo();
        dataCardLabelInfo.setDataField("data_field1");
        dataCardLabelInfo.setYOYField("yoy1");
        dataCardLabelInfo.setYOYIncreaseIcon("yoy_increase1");
        dataCardLabelInfo.setYOYDeclineIcon("yoy_decrease1");
        dataCardLabelInfo.setQOQField("qoq1");
        dataCardLabelInfo.setQOQIncreaseIcon("qoq_increase1");
        dataCardLabelInfo.setQOQDeclineIcon("qoq_decrease1");

        return dataCardLabelInfo;
    }

    protected DataCardLabelInfo getSecondCardLabelInfo() {
        DataCardLabelInfo dataCardLabelInfo = new DataCardLabelInfo();
        dataCardLabelInfo.setDataField("data_field2");
        dataCardLabelInfo.setYOYField("yoy2");
        dataCardLabelInfo.setYOYIncreaseIcon("yoy_increase2");
        dataCardLabelInfo.setYOYDeclineIcon("yoy_decrease2");
        dataCardLabelInfo.setQOQField("qoq2");
        dataCardLabelInfo.setQOQIncreaseIcon("qoq_increase2");
        dataCardLabelInfo.setQOQDeclineIcon("qoq_decrease2");

        return dataCardLabelInfo;
    }

    protected DataCardLabelInfo getThirdCardLabelInfo() {
        DataCardLabelInfo dataCardLabelInfo = new DataCardLabelInfo();
        dataCardLabelInfo.setDataField("data_field3");
        dataCardLabelInfo.setYOYField("yoy3");
        dataCardLabelInfo.setYOYIncreaseIcon("yoy_increase3");
        dataCardLabelInfo.setYOYDeclineIcon("yoy_decrease3");
        dataCardLabelInfo.setQOQField("qoq3");
        dataCardLabelInfo.setQOQIncreaseIcon("qoq_increase3");
        dataCardLabelInfo.setQOQDeclineIcon("qoq_decrease3");
        return dataCardLabelInfo;
    }

    private void buildFirstCard(DataCardInfo dataCardInfo) {
        DataCardLabelInfo firstCardLabelInfo = getFirstCardLabelInfo();
        this.buildCardItem(firstCardLabelInfo,
                dataCardInfo.getFirstData(),
                dataCardInfo.getFirstDataYoy(),
                dataCardInfo.getFirstDataQoq());
    }

    /**
     * A null value shows "--". toPlainString avoids exponent notation, so a value stored as 1E+3
     * shows as "1000".
     */
    private void buildCardItem(DataCardLabelInfo dataCardLabelInfo, BigDecimal dataFieldValue, BigDecimal yoyRate, BigDecimal qoqRate) {
        Label dataLabel = this.getView().getControl(dataCardLabelInfo.getDataField());
        dataLabel.setText(dataFieldValue == null ? "--" : dataFieldValue.toPlainString());
        this.setRateField(yoyRate, dataCardLabelInfo.getYOYField(), dataCardLabelInfo.getYOYIncreaseIcon(), dataCardLabelInfo.getYOYDeclineIcon());
        this.setRateField(qoqRate, dataCardLabelInfo.getQOQField(), dataCardLabelInfo.getQOQIncreaseIcon(), dataCardLabelInfo.getQOQDeclineIcon());
    }

    private void buildSecondCard(DataCardInfo dataCardInfo) {
        DataCardLabelInfo secondCardLabelInfo = getSecondCardLabelInfo();
        this.buildCardItem(secondCardLabelInfo,
                dataCardInfo.getSecondData(),
                dataCardInfo.getSecondDataYoy(),
                dataCardInfo.getSecondDataQoq());
    }

    private void buildThirdCard(DataCardInfo dataCardInfo) {
        DataCardLabelInfo thirdCardLabelInfo = getThirdCardLabelInfo();
        this.buildCardItem(thirdCardLabelInfo,
                dataCardInfo.getThirdData(),
                dataCardInfo.getThirdDataYoy(),
                dataCardInfo.getThirdDataQoq());
    }

    /**
     * The label text is always set first. After that, the sign of the rate decides which icon is
     * visible and which style goes on the label.
     */
    private void setRateField(BigDecimal rate, String labelKey, String increaseKey, String decreasesKey) {
        this.setRateValue(labelKey, rate);
        // With a null rate both icons are hidden and the method returns before
        // updateControlMetadata, so the label's style is not changed.
        if (rate == null) {
            this.getView().setVisible(Boolean.FALSE, increaseKey, decreasesKey);
            return;
        }

        Map<String, Object> styleMap;
        // A positive rate shows only the increase icon and a negative rate shows only the decline
        // icon, each with its own colour. Zero hides both icons and applies an empty style map.
        int rateSize = rate.compareTo(BigDecimal.ZERO);
        if (rateSize > 0) {
            styleMap = LabelStyleUtils.getLabelStyle("#F57582", null);
            this.getView().setVisible(Boolean.TRUE, increaseKey);
            this.getView().setVisible(Boolean.FALSE, decreasesKey);
        } else if (rateSize < 0) {
            styleMap = LabelStyleUtils.getLabelStyle("#29C392", null);
            this.getView().setVisible(Boolean.TRUE, decreasesKey);
            this.getView().setVisible(Boolean.FALSE, increaseKey);
        } else {
            styleMap = new HashMap<>(0);
            this.getView().setVisible(Boolean.FALSE, increaseKey, decreasesKey);
        }

        this.getView().updateControlMetadata(labelKey, styleMap);
    }

    private void setRateValue(String labelKey, BigDecimal rate) {
        Label label = this.getView().getControl(labelKey);
        // The absolute value is shown because the sign is carried by the icon, so -3.50 is shown
        // as "3.50%" next to the decline icon.
        String rateText = rate == null ? "--" : rate.abs().toPlainString() + "%";
        label.setText(rateText);
    }
}
