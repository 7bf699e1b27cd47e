/*
 * Fills a card entry list with unprocessed warning results created within six months before the
 * start of today. Each row's level is then styled through custom properties. On new data,
 * buildCardEntry loads the results, appends one entryentity row per result, styles rows by index,
 * and refreshes the view only when at least one result was found. Styling must follow the appends
 * because it walks the model collection by position. Clicking the title panel opens the
 * WARN_HANDLE menu in the app numbered "scmoc".
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.scmdi.common.enumeration.WarningLevelColorEnum;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;

/**
 * 预警结果动态表单插件类
 */
public class WarnResultCardPlugin extends AbstractFormPlugin {
    /**
     * 预警处理应用 菜单id
     */
    private static final String WARN_HANDLE = "1803595872269874176";

    /**
     * Without this registration click() would not receive events from the title panel.
     */
    @Override
    public void registerListener(EventObject e) {
        // 注册标题按钮点击控件
        this.addClickListeners("flexpanelap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 构建单据体数据
        buildCardEntry();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if ("flexpanelap".equals(source.getKey())) {
            // 获取当前调度应用信息
            AppInfo scmoc = AppMetadataCache.getAppInfoByNumber("scmoc");
            OpenPageUtils.openMenu(this.getView(), WARN_HANDLE, scmoc.getId());
        }
    }

    /**
     * 构建卡片单据体
     */
    private void buildCardEntry() {

        DynamicObject[] warningResult = getWarningResult();
        // With no results the entry is left as is and no view refresh is sent.
        if (warningResult.length > 0) {
            // 设置单据体属性值信息
            entryEntitySetValue(warningResult);
            warningLevelSetColor();
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 设置单据体内容值
     * 
     * @param warningResultArr 预警结果数据
     */
    private void entryEntitySetValue(DynamicObject[] warningResultArr) {
        // New rows use the entry's own DynamicObjectType and are added straight to the model
        // collection. They show only after updateView.
        DynamicObjectType entryType = this.getModel().getEntryEntity("entryentity").getDynamicObjectType();
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject warningResult : warningResultArr) {
            DynamicObject entryObj = new DynamicObject(entryType);
            entryObj.set("warningtitle", warningResult.getString("warning_title"));
            DynamicObject warnConfig = warningResult.getDynamicObject("warning_config");
            if (warnConfig != null) {
                entryObj.set("warningconfigname", warnConfig.getString("name"));
            } else {
                // A single result without a config hides the config-name field for the whole card,
                // even for rows that have a name.
                this.getView().setVisible(false, "warningconfigname");
            }
            // The row stores the title that WarningLevelColorEnum.getTitle returns for the raw
            // level code. The color step reads this stored value.
            entryObj.set("warninglevel", WarningLevelColorEnum.getTitle(warningResult.getString("warninglevel")));
            entryObj.set("warningcontent", warningResult.getString("warning_content"));
            entryObj.set("createtime", warningResult.getDate("createtime"));
            entryColl.add(entryObj);
        }
    }

    /**
     * 根据警告级别设置字体颜色
     *
     */
    private void warningLevelSetColor() {

        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("entryentity");
        CardEntry cardEntry = this.getControl("entryentity");
        for (int i = 0; i < entryColl.size(); i++) {

            DynamicObject entry = entryColl.get(i);
            // Rows without a level value get no custom properties.
            if (entry != null && entry.getString("warninglevel") != null) {

                Map<String, Object> customProperties = WarningLevelColorEnum.getCustomProperties(entry.getString("warninglevel"));
                Map<String, Object> props = new HashMap<>(1);
                props.put("warninglevel", customProperties);
                // Properties are keyed by field name and applied to row i, so i must match the
                // row's position in entryColl.
                cardEntry.setCustomProperties("warninglevel", i, props);
            }
        }
    }

    /**
     * 只显示近6个月的未处理数据，按预警级别倒序、创建时间正序排列
     * 
     * @return 预警结果信息
     */
    private DynamicObject[] getWarningResult() {

        final String untreated = "0";
        // 处理状态， 未处理
        QFilter dataFilter = new QFilter("processingstatus", "=", untreated);
        // 日期过滤
        dataFilter.and(getDateFilter());

        // Sorted by level descending, then createtime ascending, then config number, title and
        // content. The result is a map, and the array keeps its values() order.
        Map<Object, DynamicObject> warningResultMap = BusinessDataServiceHelper.loadFromCache("scmdi_warnresult_invqty",
            "warning_title,warning_config,warninglevel," + "warning_content,createtime," + "", new QFilter[] {dataFilter},
            "warninglevel desc,createtime,warning_config.number," + "warning_title,warning_content");

        return warningResultMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 日期过滤
     *
     * @return 时间过滤
     */
    private QFilter getDateFilter() {
        Date date = new Date();
        Date dayStartTime = HomePageDateUtils.getDayStartTime(date);
        Date endDate = HomePageDateUtils.getDayEndTime(date);
        // 固定只显示近半年的
        Date startDate = HomePageDateUtils.getSixMonthAgoByDate(dayStartTime);

        QFilter qFilter = new QFilter("createtime", ">=", startDate);
        qFilter.and(new QFilter("createtime", "<=", endDate));
        return qFilter;
    }

}
