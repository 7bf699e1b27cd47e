/*
 * Builds the figures for an inventory-turnover card and chart from cost-accounting data that the
 * current user's organisations can see. The two public entry points pick one cost account per
 * accounting organisation through getCostAccountIds, take the period type from the first account,
 * and build a six-period window ending at the period that contains the reference date. Each window
 * also gets a same-length window one year earlier, and the card additionally gets the window
 * directly before it. queryItoData turns each window into period numbers, and getItoData merges
 * opening and closing balances with sales cost records and adjustments. It then groups, joins and
 * derives average stock, sales cost, turnover rate and turnover days. All methods are static and
 * work on the data passed between them, so nothing is kept between calls.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.scmdi.common.pojo.DataCardInfo;
import kd.scmc.scmdi.common.pojo.ItoCardInfo;
import kd.scmc.scmdi.common.pojo.SingleDataCardInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;

/**
 * Has no fields, so every call reads fresh data from the database and shares no state with earlier
 * calls.
 */
public class ItoQueryPlugin {

    /**
     * @desc: 获取库存数字化卡片
     * @return: kd.scmc.scmdi.common.pojo.DataCardInfo
     */
    public static DataCardInfo getInvDigitalData() {
        // 查询核算账簿
        Set<Long> costAccountIds = getCostAccountIds();
        // getPeriodTypeId reads the first element of this set, so the empty case must return here
        // before that call.
        if (costAccountIds.isEmpty()) {
            return new DataCardInfo();
        }
        // 查询期间类型ID
        long periodTypeId = getPeriodTypeId(costAccountIds);
        // 获取参考日期
        Date monthAgoByDate = HomePageDateUtils.getMonthAgoByDate();
        // 获取本期期间
        DynamicObject endPeriod = getPeriodByDate(monthAgoByDate, null, periodTypeId);

        // 获取向前推6个月的期间
        DynamicObject startPeriod = getSixMonthAgoPeriod(endPeriod);
        // 查询本期的数据
        DataSet itoData = queryItoData(costAccountIds, periodTypeId, true, startPeriod, endPeriod);
        // 查询同比期间：开始、结束期间往前推一年
        Map<String, DynamicObject> yoyPeriod = getYOYPeriod(startPeriod, endPeriod);
        // 查询同期数据
        DataSet yoyItoData = queryItoData(costAccountIds, periodTypeId, true, yoyPeriod.get("startPeriod"), yoyPeriod.get("endPeriod"));
        // 查询环比期间：往前推本期所含期间数
        Map<String, DynamicObject> qoqPeriod = getQOQPeriod(startPeriod, endPeriod);
        // 环期数据
        DataSet qoqItoData = queryItoData(costAccountIds, periodTypeId, true, qoqPeriod.get("startPeriod"), qoqPeriod.get("endPeriod"));
        // 获取当期数据
        SingleDataCardInfo nowDataInfo = getSingleDataInfo(itoData);
        // 获取同期数据
        SingleDataCardInfo yoyDataInfo = getSingleDataInfo(yoyItoData);
        // 获取环期数据
        SingleDataCardInfo qoqDataInfo = getSingleDataInfo(qoqItoData);

        // The card is filled only after the current window yields all three values; otherwise the
        // new DataCardInfo is returned with nothing set.
        DataCardInfo dataCardInfo = new DataCardInfo();
        BigDecimal ito = nowDataInfo.getFirstData();
        BigDecimal saleAmount = nowDataInfo.getSecondData();
        BigDecimal invAmount = nowDataInfo.getThirdData();
        // All three are null together when the current window returned no row, because
        // getSingleDataInfo then sets none of them.
        if (ito == null || saleAmount == null || invAmount == null) {
            return dataCardInfo;
        }

        // 同比变动：ito/销售成本/存货余额
        BigDecimal yoyIto = getRate(ito, yoyDataInfo.getFirstData());
        // Each comparison uses the same column of the comparison window's first row; a missing or
        // zero base leaves that change as null rather than failing the whole card.
        BigDecimal yoySaleAmount = getRate(saleAmount, yoyDataInfo.getSecondData());
        BigDecimal yoyInvAmount = getRate(invAmount, yoyDataInfo.getThirdData());

        dataCardInfo.setFirstDataYoy(yoyIto);
        dataCardInfo.setSecondDataYoy(yoySaleAmount);
        dataCardInfo.setThirdDataYoy(yoyInvAmount);

        // 环比变动:ito/销售成本/存货余额
        BigDecimal qoqIto = getRate(ito, qoqDataInfo.getFirstData());
        BigDecimal qoqSaleAmount = getRate(saleAmount, qoqDataInfo.getSecondData());
        BigDecimal qoqInvAmount = getRate(invAmount, qoqDataInfo.getThirdData());

        dataCardInfo.setFirstDataQoq(qoqIto);
        dataCardInfo.setSecondDataQoq(qoqSaleAmount);
        dataCardInfo.setThirdDataQoq(qoqInvAmount);

        // 本期存货：ito/销售成本/存货余额
        dataCardInfo.setFirstData(ito);
        // Sales cost and stock are shown in units of ten thousand with two decimals, for example
        // 1234567 becomes 123.46, while the turnover rate keeps the four decimals set in
        // getDataList.
        dataCardInfo.setSecondData(saleAmount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP));
        dataCardInfo.setThirdData(invAmount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP));

        return dataCardInfo;
    }

    /**
     * Returns the percentage change with two decimals; for example, current 120 against last 100
     * gives 20 / 100 = 0.2000, times 100 = 20.0000, then 20.00. A current of 90 against 100 gives
     * -10.00.
     */
    public static BigDecimal getRate(BigDecimal currentData, BigDecimal lastData) {
        // A null or zero base has no meaningful ratio, so null is returned instead of dividing by
        // zero.
        if (lastData == null || lastData.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        // 计算本期相对对比期的变动百分比
        return currentData.subtract(lastData).divide(lastData, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Copies the first row's average stock, sales cost and turnover rate into a
     * SingleDataCardInfo; with no data set or no row, the result keeps all three values null.
     */
    private static SingleDataCardInfo getSingleDataInfo(DataSet itoData) {
        SingleDataCardInfo singleDataCardInfo = new SingleDataCardInfo();
        if (itoData != null && itoData.hasNext()) {
            Row row = itoData.next();
            // Only the first row is read; summed by currency, the window has one row per currency.
            singleDataCardInfo.setThirdData(row.getBigDecimal("avgstock"));
            singleDataCardInfo.setSecondData(row.getBigDecimal("salecost"));
            singleDataCardInfo.setFirstData(row.getBigDecimal("turnrate"));
        }
        // The data set is closed whether or not a row was read, so callers must not reuse it after
        // this call.
        if (itoData != null) {
            itoData.close();
        }
        return singleDataCardInfo;
    }

    /**
     * @desc: 获取周转率图表数据
     * @return: kd.scmc.scmdi.common.pojo.ItoCardInfo
     */
    public static ItoCardInfo getInvChartData() {
        // 查询核算账簿
        Set<Long> costAccountIds = getCostAccountIds();
        // As in getInvDigitalData, an empty account set must return before getPeriodTypeId reads
        // its first element.
        if (costAccountIds.isEmpty()) {
            return new ItoCardInfo();
        }
        // 查询期间类型ID
        long periodTypeId = getPeriodTypeId(costAccountIds);

        // 获取参考日期
        Date monthAgoByDate = HomePageDateUtils.getMonthAgoByDate();
        // 获取本期期间
        DynamicObject endPeriod = getPeriodByDate(monthAgoByDate, null, periodTypeId);
        // 获取向前推6个月的期间
        DynamicObject startPeriod = getSixMonthAgoPeriod(endPeriod);
        // 查询本期周转率的数据
        DataSet itoData = queryItoData(costAccountIds, periodTypeId, false, startPeriod, endPeriod);
        // 查询同比期间：开始、结束期间往前推一年
        Map<String, DynamicObject> yoyPeriod = getYOYPeriod(startPeriod, endPeriod);
        // 查询同期数据
        DataSet yoyItoData = queryItoData(costAccountIds, periodTypeId, false, yoyPeriod.get("startPeriod"), yoyPeriod.get("endPeriod"));

        // Initial capacities match the six-period window built by getSixMonthAgoPeriod; the lists
        // still grow if more rows arrive.
        List<String> periodAxis = new ArrayList<>(6);
        List<BigDecimal> itoChartData = new ArrayList<>(6);
        List<BigDecimal> yoyItoChartData = new ArrayList<>(6);
        List<BigDecimal> turnDayChartData = new ArrayList<>(6);
        List<BigDecimal> yoyTurnDayChartData = new ArrayList<>(6);

        Map<String, BigDecimal[]> barChartData = new LinkedHashMap<>(6);
        Map<String, BigDecimal[]> lineChartData = new LinkedHashMap<>(6);

        // 本期
        while (itoData != null && itoData.hasNext()) {
            Row row = itoData.next();
            periodAxis.add(row.getString("periodnumber"));
            itoChartData.add(row.getBigDecimal("turnrate"));
            turnDayChartData.add(row.getBigDecimal("turndays"));
        }
        if (itoData != null) {
            itoData.close();
        }

        // 同期
        while (yoyItoData != null && yoyItoData.hasNext()) {
            Row row = yoyItoData.next();
            yoyItoChartData.add(row.getBigDecimal("turnrate"));
            yoyTurnDayChartData.add(row.getBigDecimal("turndays"));
        }
        if (yoyItoData != null) {
            yoyItoData.close();
        }

        // The map keys ito, yoyito, turnday and yoyturnday are the names under which the chart
        // series are stored, and LinkedHashMap keeps them in insertion order.
        barChartData.put("ito", itoChartData.toArray(new BigDecimal[0]));
        barChartData.put("yoyito", yoyItoChartData.toArray(new BigDecimal[0]));
        lineChartData.put("turnday", turnDayChartData.toArray(new BigDecimal[0]));
        lineChartData.put("yoyturnday", yoyTurnDayChartData.toArray(new BigDecimal[0]));

        ItoCardInfo itoCardInfo = new ItoCardInfo();
        itoCardInfo.setPeriodAxis(periodAxis);
        itoCardInfo.setBarChartData(barChartData);
        itoCardInfo.setLineChartData(lineChartData);
        return itoCardInfo;
    }

    // 查询核算账簿
    private static Set<Long> getCostAccountIds() {
        // 查询用户具有权限的组织ID
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(currUserId, true);
        // With no permitted organisations there is nothing to relate, so an empty set is returned
        // and both entry points return empty results.
        if (userHasPermOrgs.getHasPermOrgs().isEmpty()) {
            return Collections.emptySet();
        }

        // 过滤出拥有库存组织职能的组织
        List<Long> invOrgs = OrgUnitServiceHelper.filterOrgDuty(userHasPermOrgs.getHasPermOrgs(), "05");

        // 库存组织与成本核算组织的业务关系
        OrgRelationParam param = new OrgRelationParam();
        // The duty code and view-type codes are passed as given, and the relation is followed from
        // the filtered organisations as the from side.
        param.setOrgIds(invOrgs);
        param.setFromViewType("10");
        param.setToViewType("05");
        param.setDirectViewType("fromorg");

        // The related accounting organisation IDs feed getCostAccountIdsByCalOrg, which keeps one
        // cost account per organisation.
        List<Long> allFromInvToCalOrgIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
        return getCostAccountIdsByCalOrg(allFromInvToCalOrgIds);
    }

    // 查询期间类型
    private static long getPeriodTypeId(Set<Long> costAccountIds) {

        // Requires a non-empty set; because the set is a HashSet, which account comes first is not
        // fixed, and that account's period type is applied to all accounts.
        Iterator<Long> iterator = costAccountIds.iterator();
        Long costAccountId = iterator.next();
        // 查询存货系统参数
        DynamicObject sysCtrlEntity = getSysCtrlEntity(costAccountId);
        // startPeriodId stays null when no system-control entry exists for the account.
        Long startPeriodId = null;
        if (sysCtrlEntity != null) {
            startPeriodId = sysCtrlEntity.getLong("startperiod.id");
        }
        // 获取会计期间
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(startPeriodId, "bd_period");
        // The period type comes from the account's start period, not from its current period.
        return (Long)period.getDynamicObject("periodtype").getPkValue();
    }

    // 查询期间
    private static DynamicObjectCollection getPeriodColl(long periodTypeId, DynamicObject startPeriod, DynamicObject endPeriod) {
        // 构建过滤条件：期间类型，非调整期间，开始期间到结束期间
        QFilter q = new QFilter("periodtype", "=", periodTypeId);
        q.and(new QFilter("isadjustperiod", "=", Boolean.FALSE));
        // The range is applied to primary-key IDs, and the rows are then ordered by year and
        // period number so callers see them chronologically.
        q.and("id", ">=", startPeriod.getLong("id"));
        q.and("id", "<=", endPeriod.getLong("id"));
        return QueryServiceHelper.query("bd_period", "id,periodyear,periodnumber",
                new QFilter[]{q}, "periodyear asc,periodnumber asc");
    }


    // 查询周转率
    public static DataSet queryItoData(Set<Long> costAccountIds, long periodTypeId, boolean isGroupByPeriod, DynamicObject startPeriod, DynamicObject endPeriod) {

        // 查询期间
        DynamicObjectCollection periodColl = getPeriodColl(periodTypeId, startPeriod, endPeriod);

        // 期间天数：以30天作为一个期间
        int turnOverDays = 30;
        // A grouped window counts 30 days per period, so six periods give 180 days, while
        // per-period rows keep 30.
        if (isGroupByPeriod) {
            turnOverDays = periodColl.size() * 30;
        }

        // 期间编码 -> 期间id
        Map<Integer, Long> periodIdMap = new HashMap<>(6);
        // 期间编码
        List<Integer> periodNumberList = new ArrayList<>(6);
        for (DynamicObject info : periodColl) {
            // Builds a sortable period number, for example year 2024 and period 3 give 202403;
            // getCostAdjustSelectFields and the other select builders split it back with / 100 and
            // % 100.
            int periodNumber = info.getInt("periodyear") * 100 + info.getInt("periodnumber");
            Long periodId = info.getLong("id");
            periodIdMap.put(periodNumber, periodId);
            periodNumberList.add(periodNumber);
        }


        // 查询周转率数据
        return getItoData(periodNumberList, periodIdMap, costAccountIds, isGroupByPeriod, turnOverDays);
    }

    /**
     * 计算存货周转率和存货周转天数
     */
    private static DataSet getItoData(List<Integer> periodNumberList, Map<Integer, Long> periodIdMap, Set<Long> costAccountId, boolean isGroupByPeriod, int turnOverDays) {
        // Three of these data sets are built by unioning one query per period number, so each
        // holds rows for every period in the window.
        DataSet dataSet = null;
        DataSet costRecordDataSet = null;
        DataSet costAdjustDataSet = null;
        DataSet recordAdjustDataSet = null;
        // Adds the period's opening and closing balances, its sales cost records and its
        // sales-related adjustments to the three unions.
        for (int periodNumber : periodNumberList) {
            // 余额数据
            if (dataSet == null) {
                dataSet = getDataSet(periodNumber, costAccountId);
            } else {
                dataSet = dataSet.union(getDataSet(periodNumber, costAccountId));
            }
            // 直接成本记录
            if (costRecordDataSet == null) {
                costRecordDataSet = getCostRecordDataSet(periodNumber, periodIdMap, costAccountId);
            } else {
                costRecordDataSet = costRecordDataSet.union(getCostRecordDataSet(periodNumber, periodIdMap, costAccountId));
            }
            // 销售出库单生成的成本调整单
            if (costAdjustDataSet == null) {
                costAdjustDataSet = getCostAdjustDataSet(periodNumber, periodIdMap, costAccountId);
            } else {
                costAdjustDataSet = costAdjustDataSet.union(getCostAdjustDataSet(periodNumber, periodIdMap, costAccountId));
            }
        }
        // 余额数据为空时越过,直接返回
        if (dataSet == null || dataSet.copy().isEmpty()) {
            // Returns null when the window has no periods and an empty set when no balances exist;
            // returning here also avoids unioning cost sets that are still null. copy() is checked
            // so that the set itself is not consumed by isEmpty.
            return dataSet;
        }
        // 获取成本记录
        recordAdjustDataSet = unionRecordAdjust(costRecordDataSet, costAdjustDataSet);
        // 关联余额获取成本
        dataSet = joinBalDataSet(dataSet, recordAdjustDataSet);
        // 汇总各个期间的余额，用作计算
        dataSet = groupDataSet(dataSet);

        // 用作界面显示，以期间汇总
        dataSet = groupDataSetByPeriod(dataSet, isGroupByPeriod);

        // The steps run in this order: join costs to balances, sum away accounts, organisations,
        // units and cost type, optionally collapse periods, then derive the ratios.
        dataSet = calculateDataSet(dataSet, turnOverDays);
        return dataSet;

    }

    // 计算并获取ito数据
    private static DataSet calculateDataSet(DataSet dataSet, int turnOverDays) {
        // 计算平均存货、销售成本和周转率
        String selectFields = getGroupCols(true).replace(",isstandard", "");
        // avgstock is the mean of opening and closing stock, for example opening 100 and closing
        // 300 give 200, and salecost is the joined actual cost.
        dataSet = dataSet.select((selectFields + ",periodbeginamount,periodendamount,(periodbeginamount +  periodendamount) / 2 as avgstock,actualcost as salecost").split(","));
        // A zero average stock gives a turnover rate of 0 instead of a division error; for
        // example, salecost 600 over avgstock 200 gives 3.
        dataSet = dataSet.select((selectFields + ",periodbeginamount,periodendamount,avgstock,salecost,case when avgstock != 0 then salecost / avgstock else 0 end as turnrate").split(","));
        // Rows are materialised so that the turnover rate can be rounded to four decimals before
        // the days are derived from it.
        List<Object[]> dataList = getDataList(dataSet);
        // The rebuilt data set reuses the original row metadata, so the field order and names stay
        // the same.
        dataSet = Algo.create("scmc.scmoc").createDataSet(dataList.iterator(), dataSet.getRowMeta());
        // 计算周转天数
        return dataSet.select((selectFields + ",periodbeginamount,periodendamount,avgstock,salecost,turnrate,case when turnrate != 0 then " + turnOverDays + ".0 / turnrate else 0 end as turndays").split(",")).orderBy(new String[]{"periodnumber"});
    }

    // 获取数据
    private static List<Object[]> getDataList(DataSet dataSet) {
        // Iterates over a copy so that the original data set is not consumed, because its row
        // metadata is still needed after the loop.
        int fieldLength = dataSet.getRowMeta().getFields().length;
        DataSet dataSetCopy = dataSet.copy();
        List<Object[]> dataList = new ArrayList<>();
        for (Row row : dataSetCopy) {
            Object[] rowData = new Object[fieldLength];
            for (int i = 0; i < fieldLength; i++) {
                rowData[i] = row.get(i);
            }
            // The rounded turnover rate replaces the raw value at its column; getListFieldIndex
            // must find turnrate here, because its -1 result is not a valid array index.
            BigDecimal turnRate = row.getBigDecimal("turnrate");
            if (turnRate != null) {
                turnRate = turnRate.setScale(4, RoundingMode.HALF_UP);
            }
            // 周转率
            rowData[getListFieldIndex("turnrate", dataSet)] = turnRate;
            dataList.add(rowData);
        }
        return dataList;
    }

    // 获取指定字段的索引
    private static int getListFieldIndex(String field, DataSet dataSet) {
        // Linear search by exact field name that returns the first matching index, or -1 when no
        // field matches.
        Field[] fields = dataSet.getRowMeta().getFields();
        for (int i = 0; i < fields.length; i++) {
            if (field.equals(fields[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    // 以期间汇总
    private static DataSet groupDataSetByPeriod(DataSet dataSet, boolean isGroupByPeriod) {
        // Only the card path collapses periods, so its rate and days describe the whole window
        // instead of each period.
        if (isGroupByPeriod) {
            // Only the currency is kept as key, so all accounts, orgs, units and both cost types of a
            // currency are summed together.
            DataSet groupedDataSet = dataSet.groupBy(getGroupCols(false).replace(",isstandard", "").split(",")).sum("periodbeginamount").sum("periodendamount").sum("actualcost").finish();
            // Constant "0" placeholders supply the year, month and period number columns that
            // calculateDataSet selects, so the grouped rows carry 0 in all three.
            groupedDataSet = groupedDataSet.addField("0", "periodnumber").addField("0", "year").addField("0", "month");
            // Reorders the columns to currency, year, month and period number followed by the
            // amounts, the same layout that groupDataSet produces.
            return groupedDataSet.select((getGroupCols(true).replace(",isstandard", "") + ",periodbeginamount,periodendamount,actualcost").split(","));
        }
        return dataSet;
    }

    // 期间余额汇总
    private static DataSet groupDataSet(DataSet dataSet) {
        // Sums opening, closing and cost amounts per currency and period, merging accounts,
        // organisations, base units and standard and non-standard rows.
        dataSet = dataSet.groupBy(getGroupCols(true).replace(",isstandard", "").split(",")).sum("periodbeginamount").sum("periodendamount").sum("actualcost").finish();
        return dataSet.select((getGroupCols(true).replace(",isstandard", "") + ",periodbeginamount,periodendamount,actualcost").split(","));
    }

    /**
     * With true this gives currency,year,month,periodnumber,isstandard and with false
     * currency,isstandard; every caller removes ,isstandard before grouping.
     */
    private static String getGroupCols(boolean havePeriodCol) {
        StringBuilder sql = new StringBuilder();
        sql.append("currency");
        if (havePeriodCol) {
            sql.append(",year,month,periodnumber");
        }
        sql.append(",isstandard");
        return sql.toString();
    }

    // 关联余额表取数
    private static DataSet joinBalDataSet(DataSet dataSet, DataSet recordAdjustDataSet) {
        // Left join on all eight key columns, so every balance row is kept and gets a null
        // actualcost when no cost matches, while cost rows without a balance row are dropped.
        return dataSet.leftJoin(recordAdjustDataSet)
                .on("costaccountid", "costaccountid")
                .on("calorgid", "calorgid")
                .on("year", "year")
                .on("month", "month")
                .on("periodnumber", "periodnumber")
                .on("baseunit", "baseunit")
                .on("currency", "currency")
                .on("isstandard", "isstandard")
                .select(dataSet.getRowMeta().getFieldNames(), new String[]{"actualcost"})
                .finish();
    }

    // 记录成本
    private static DataSet unionRecordAdjust(DataSet costRecordDataSet, DataSet costAdjustDataSet) {
        // Regrouping after the union merges a record row and an adjustment row with the same key,
        // so each balance row matches at most one cost row in the join and its amounts are not
        // duplicated.
        return costRecordDataSet.union(costAdjustDataSet).groupBy(getGroupCols().split(",")).sum("actualcost").finish();
    }

    /**
     * 销售出库单生成的成本调整
     */
    private static DataSet getCostAdjustDataSet(int periodNumber, Map<Integer, Long> periodIdMap, Set<Long> costAccount) {

        // Restricts adjustments to the chosen accounts and to the period ID of this period number;
        // the number always has an ID because both come from the same loop in queryItoData.
        QFilter q = new QFilter("costaccount", "in", costAccount);
        // 单据类型：销售出库单
        q.and("billtype.billformid", "=", "im_saloutbill");
        // 会计期间
        q.and("period", "=", periodIdMap.get(periodNumber));
        // 已审核
        q.and("billstatus", "=", "C");
        // 计价方式不是标准成本
        QFilter actualQ = new QFilter("entryentity.accounttype", "!=", "D");
        // 标准成本 并且 生成类型 不等于 M
        QFilter standardQ1 = new QFilter("entryentity.accounttype", "=", "D");
        standardQ1.and("createtype", "!=", "M");
        // 标准成本 并且 生成类型 等于 M 并且 单据来源 等于 D
        QFilter standardQ2 = new QFilter("entryentity.accounttype", "=", "D");
        standardQ2.and("createtype", "=", "M");
        standardQ2.and("billsrctype", "=", "D");
        // Taken together, the three branches exclude only entries with accounttype D whose
        // createtype is M and whose billsrctype is not D.
        q.and(actualQ.or(standardQ1).or(standardQ2));

        // No ordering is requested, because the rows are grouped right away.
        DataSet dataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_costadjustbill",
                getCostAdjustSelectFields(periodNumber), new QFilter[]{q}, null);
        // Sums the adjustment amounts per eight-column key so that they line up with the
        // cost-record and balance rows.
        dataSet = dataSet.groupBy(getGroupCols().split(",")).sum("actualcost").finish();
        return dataSet;
    }

    private static String getCostAdjustSelectFields(int periodNumber) {
        // Splits the period number back into its parts, for example 202403 gives year 2024 and
        // month 3, which is the period number within the year rather than a calendar month.
        int year = periodNumber / 100;
        int month = periodNumber % 100;
        // The period values are written as literals so that every returned row carries the period
        // it was queried for, which the later joins rely on.
        String select = "costaccount.id as costaccountid,calorg.id as calorgid,"
                + periodNumber + " as periodnumber," + year + " as year," + month
                + " as month,entryentity.baseunit.id as baseunit,currency.id as currency,entryentity.adjustamt as actualcost," +
                "case when entryentity.accounttype = 'D' then 1 else 0 end as isstandard";
        return select;
    }

    /**
     * 销售出库单的成本记录
     */
    private static DataSet getCostRecordDataSet(int periodNumber, Map<Integer, Long> periodIdMap, Set<Long> costAccount) {

        Long periodId = periodIdMap.get(periodNumber);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("bd_period");
        // The full period is loaded only to read its begin and end dates for the book-date bounds
        // below.
        DynamicObject period = BusinessDataServiceHelper.loadSingle(periodId, entityType);

        QFilter q = new QFilter("costaccount", "in", costAccount);
        // 拆单标记为否
        q.and("issplitcreate", "=", "0");
        // 单据类型：销售出库单
        q.and("billtype.billformid", "=", "im_saloutbill");
        // 会计期间
        q.and("period", "=", periodId);
        // 成本记录的记账日期小于等于期间的截至日期并且大于等于期间的开始日期
        q.and("bookdate", "<=", period.getDate("enddate"));
        // Both date bounds are inclusive, so a record booked on the period's last day is counted.
        q.and("bookdate", ">=", period.getDate("begindate"));
        // 成本记录的单据是已审核的记录
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        q.and(billStatus);

        // Uses the same data-source label as the other queries; no ordering is needed before
        // grouping.
        DataSet dataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_costrecord",
                getCostRecordSelectFields(periodNumber), new QFilter[]{q}, null);
        // Grouping by the shared key gives at most one row per key, ready for unionRecordAdjust.
        dataSet = dataSet.groupBy(getGroupCols().split(",")).sum("actualcost").finish();
        return dataSet;
    }

    private static String getCostRecordSelectFields(int periodNumber) {
        int year = periodNumber / 100;
        int month = periodNumber % 100;
        // For standard-cost entries (accounttype D) the standard cost is used as sales cost,
        // otherwise the actual cost. The currency comes from localcurrency here, while balances
        // use the policy currency, so rows pair up in the join only where those IDs agree.
        String select = "costaccount.id as costaccountid,calorg.id as calorgid,"
                + periodNumber + " as periodnumber," + year + " as year," + month
                + " as month,entry.baseunit.id as baseunit,localcurrency.id as currency,case when entry.accounttype = 'D' then entry.standardcost else entry.actualcost end as actualcost," +
                "case when entry.accounttype = 'D' then 1 else 0 end as isstandard";
        return select;
    }

    /**
     * 余额表查询（期初、期末余额）
     */
    private static DataSet getDataSet(int periodNumber, Set<Long> costAccountId) {
        // Builds one row per key holding both opening and closing amounts: opening values come
        // from rows selected by getBeginFilter and closing values from rows selected by
        // getEndFilter.
        QFilter q = new QFilter("costaccount", "in", costAccountId);

        // 期初余额过滤条件
        QFilter beginQ = getBeginFilter(periodNumber);

        // 期末余额过滤条件
        QFilter endQ = getEndFilter(periodNumber);

        DataSet unionDataSet;

        // Chooses between the cal_bal and cal_balance tables for this period; the service is asked
        // again on every call.
        boolean isNewBalance = isNewBalance();
        if (isNewBalance) {
            // 取新余额表的数据
            //（1）取期初数据
            DataSet beginDataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_bal",
                    getNewBalSelectFields(periodNumber, "0"), new QFilter[]{q, beginQ}, null);
            // 按核算账簿、计量单位、币种等维度汇总
            String groupByField = "costaccountid,calorgid,periodnumber,year,month,baseunit,currency,isstandard";
            // New-table rows are summed per key before the union, so each side contributes at most
            // one row per key.
            beginDataSet = beginDataSet.groupBy(groupByField.split(",")).sum("beginstandardcost")
                    .sum("periodbegincostdiff").sum("periodbeginamount").sum("periodendamount")
                    .sum("periodendstandardcost").sum("periodendcostdiff").finish();

            //（2）取期末数据
            DataSet endDataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_bal",
                    getNewBalSelectFields(periodNumber, "1"), new QFilter[]{q, endQ}, null);
            // The closing side is grouped with the same key and sums as the opening side, so the
            // union below lines up column by column.
            endDataSet = endDataSet.groupBy(groupByField.split(",")).sum("beginstandardcost")
                    .sum("periodbegincostdiff").sum("periodbeginamount").sum("periodendamount")
                    .sum("periodendstandardcost").sum("periodendcostdiff").finish();
            // 合并
            unionDataSet = beginDataSet.union(endDataSet);
        } else {
            // Old-table rows go into the union ungrouped; the shared grouping below sums them.
            DataSet beginDataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_balance",
                    getBalSelectFields(periodNumber, "0"), new QFilter[]{q, beginQ}, null);
            DataSet endDataSet = QueryServiceHelper.queryDataSet("scmoc.homepage", "cal_balance",
                    getBalSelectFields(periodNumber, "1"), new QFilter[]{q, endQ}, null);
            // Each side fills only its own columns and sets the other side's columns to 0.0, so
            // summing after the union puts both sides into one row.
            unionDataSet = beginDataSet.union(endDataSet);
        }

        // 汇总
        unionDataSet = unionDataSet.groupBy(getGroupCols().split(",")).sum("beginstandardcost")
                .sum("periodbegincostdiff").sum("periodendstandardcost").sum("periodendcostdiff").
                sum("periodbeginamount").sum("periodendamount").finish();
        // 计算，如果以标准成本计价，期初、期末实际成本取标准成本 + 差异成本 汇总
        unionDataSet = unionDataSet.select(getGroupCols() + ",case when isstandard = 1 then beginstandardcost " +
                "+ periodbegincostdiff else periodbeginamount end as periodbeginamount," +
                "case when isstandard = 1 then periodendstandardcost + periodendcostdiff" +
                " else periodendamount end as periodendamount");

        // For example, a standard-cost row with beginstandardcost 100 and periodbegincostdiff -5
        // yields periodbeginamount 95, while a non-standard row keeps its actual amount.
        return unionDataSet;
    }

    /**
     * The eight-column key shared by balance, cost-record and adjustment rows; the join in
     * joinBalDataSet matches on exactly these columns.
     */
    private static String getGroupCols() {
        return "costaccountid,calorgid,year,month,periodnumber,baseunit,currency,isstandard";
    }

    // 存货余额表
    private static String getBalSelectFields(int periodNumber, String selectType) {
        int year = periodNumber / 100;
        int month = periodNumber % 100;
        String select = "costaccount.id as costaccountid,calorg.id as calorgid,"
                + periodNumber + " as periodnumber," + year + " as year," + month
                + " as month,baseunit,calpolicy.currency.id as currency,case when accounttype = 'D' then 1 else 0 end as isstandard";
        // For the opening side, the closing columns of the rows found by the begin filter become
        // this period's opening values.
        if ("0".equals(selectType)) {
            select = select
                    + ",periodendstandardcost as beginstandardcost,"
                    + "periodendcostdiff as periodbegincostdiff,periodendactualcost as periodbeginamount,"
                    + "0.0 as periodendamount,0.0 as periodendstandardcost,0.0 as periodendcostdiff";
        } else if ("1".equals(selectType)) {
            // For the closing side, the closing columns of the current rows are kept, and the
            // opening columns are set to zero.
            select = select + ",0.0 as beginstandardcost,"
                    + "0.0 as periodbegincostdiff,0.0 as periodbeginamount,"
                    + "periodendactualcost as periodendamount,periodendstandardcost as periodendstandardcost,"
                    + "periodendcostdiff as periodendcostdiff";
        }
        return select;
    }

    // 新存货余额表
    private static String getNewBalSelectFields(int periodNumber, String selectType) {
        int year = periodNumber / 100;
        int month = periodNumber % 100;
        String select = "costaccount.id as costaccountid,calorg.id as calorgid,"
                + periodNumber + " as periodnumber," + year + " as year," + month
                + " as month,baseunit,calpolicy.currency.id as currency,case when accounttype = 'D' then 1 else 0 end as isstandard";
        // The new table has one set of balance columns, which serves as opening values here and as
        // closing values on the other side.
        if ("0".equals(selectType)) {
            select = select + ",standardcost_bal as beginstandardcost,"
                    + "costdiff_bal as periodbegincostdiff,actualcost_bal as periodbeginamount,"
                    + "0.0 as periodendamount,0.0 as periodendstandardcost,0.0 as periodendcostdiff";
        } else if ("1".equals(selectType)) {
            select = select + ",0.0 as beginstandardcost,"
                    + "0.0 as periodbegincostdiff,0.0 as periodbeginamount,"
                    + "actualcost_bal as periodendamount,standardcost_bal as periodendstandardcost,"
                    + "costdiff_bal as periodendcostdiff";
        }
        return select;
    }

    private static QFilter getBeginFilter(int periodNumber) {
        // Selects rows that start before the period and reach at least to it; for 202403, a row
        // with period 202401 and endperiod 202403 passes, while a row starting at 202403 does not.
        QFilter q = new QFilter("period", "<", periodNumber);
        q.and(new QFilter("endperiod", ">=", periodNumber));
        return q;
    }

    private static QFilter getEndFilter(int periodNumber) {
        // Selects rows covering the period and extending past it; for 202403, a row with period
        // 202403 and endperiod 202405 passes, while one ending at 202403 does not.
        QFilter q = new QFilter("period", "<=", periodNumber);
        q.and(new QFilter("endperiod", ">", periodNumber));
        return q;
    }

    private static boolean isNewBalance() {
        // The service result is cast straight to Boolean; true selects the cal_bal table in
        // getDataSet.
        return (Boolean) DispatchServiceHelper.invokeBizService("fi", "cal",
                "CalBalanceService", "isNewPeriodBal");
    }

    /**
     * @title: 查询起止期间集合间的所有会计期间
     * @param startPeriod 开始会计期间
     * @param endPeriod    结束会计期间
     * @return java.util.Map<java.lang.Object, kd.bos.dataentity.entity.DynamicObject>
     */
    public static Map<Object, DynamicObject> getCollByStartPeriodAndEndPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        // 判断开始期间和结束期间是否存在
        if (startPeriod == null || endPeriod == null) {
            // Both periods must be given; the lookup needs the start period's type and both IDs.
            throw new KDBizException(ResManager.loadKDString("同比期间获取失败，请检查会计期间。", "ItoQueryPlugin_0", "scmc-scmdi-form", new Object[0]));
        }
        // 构建过滤条件：期间类型，是否是调整期间为否，id >= 开始期间ID  and id <= 结束期间ID
        DynamicObject periodType = startPeriod.getDynamicObject("periodtype");
        QFilter filter = new QFilter("periodtype", "=", periodType.getLong("id"));
        filter.and(new QFilter("isadjustperiod", "=", "0"));
        filter.and("id", ">=", startPeriod.getLong("id"));
        filter.and("id", "<=", endPeriod.getLong("id"));
        // Returns the non-adjusting periods of the start period's type whose IDs lie between the
        // two bounds, with id, name and end date loaded.
        return BusinessDataServiceHelper.loadFromCache("bd_period", "id,name,enddate", new QFilter[]{filter});
    }

    public static Map<String, DynamicObject> getQOQPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {

        // 判断开始期间和结束期间是否存在
        if (startPeriod == null || endPeriod == null) {
            // Both periods are needed: the count uses their IDs and the shift uses their begin
            // dates.
            throw new KDBizException(ResManager.loadKDString("环比期间获取失败，请检查会计期间。", "PeriodHelper_0", "scmc-scmdi-themeanalysis", new Object[0]));
        }

        // 构建过滤条件：期间类型，是否是调整期间为否，id >= 开始期间ID  and id <= 结束期间ID
        DynamicObject periodType = startPeriod.getDynamicObject("periodtype");
        QFilter filter = new QFilter("periodtype", "=", periodType.getLong("id"));
        // 非调整期间
        filter.and(new QFilter("isadjustperiod", "=", Boolean.FALSE));
        filter.and("id", ">=", startPeriod.getLong("id"));
        filter.and("id", "<=", endPeriod.getLong("id"));

        // 查询期间
        DynamicObjectCollection coll = QueryServiceHelper.query("bd_period", "id,periodyear,periodnumber",
                new QFilter[]{filter}, "periodyear asc,periodnumber asc");

        //获取开始期间和结束期间之间的期间数
        int size = coll.size();

        // 获取环比开始期间
        Date startPeriodDate = startPeriod.getDate("begindate");
        // Begin dates are converted to local date-times in the system zone so that the month
        // arithmetic follows the calendar.
        LocalDateTime startPeriodDateTime = LocalDateTime.ofInstant(startPeriodDate.toInstant(), ZoneId.systemDefault());
        // The window is moved back by its own length; for example, six periods from January to
        // June give a start in July of the year before.
        LocalDateTime qoqStartPeriodDateTime = startPeriodDateTime.minusMonths(size);
        Date startDate = Date.from(qoqStartPeriodDateTime.atZone(ZoneId.systemDefault()).toInstant());
        QFilter startFilter = new QFilter("begindate", "=", startDate);
        startFilter.and(new QFilter("periodtype", "=", periodType.getPkValue()));
        // Only a period of the same type that begins exactly on the shifted date is found.
        DynamicObject qoqStartPeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period", new QFilter[]{startFilter});


        // 获取环比结束期间
        Date endPeriodDate = endPeriod.getDate("begindate");
        LocalDateTime endPeriodDateTime = LocalDateTime.ofInstant(endPeriodDate.toInstant(), ZoneId.systemDefault());
        LocalDateTime qoqEndPeriodDateTime = endPeriodDateTime.minusMonths(size);
        // For the same six-period example, June moves back to December of the year before, so the
        // previous window also spans six months.
        Date endDate = Date.from(qoqEndPeriodDateTime.atZone(ZoneId.systemDefault()).toInstant());
        QFilter endFilter = new QFilter("begindate", "=", endDate);
        endFilter.and(new QFilter("periodtype", "=", periodType.getPkValue()));
        DynamicObject qoqEndPeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period", new QFilter[]{endFilter});

        // The keys startPeriod and endPeriod are the names that getInvDigitalData reads back.
        Map<String, DynamicObject> map = new HashMap<>(2);
        map.put("startPeriod", qoqStartPeriod);
        map.put("endPeriod", qoqEndPeriod);

        return map;
    }

    public static Map<String, DynamicObject> getYOYPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {

        // 判断开始期间和结束期间是否存在
        if (startPeriod == null || endPeriod == null) {
            // Both periods are needed, because both begin dates are shifted.
            throw new KDBizException(ResManager.loadKDString("同比期间获取失败，请检查会计期间。", "PeriodHelper_0", "scmc-scmdi-themeanalysis", new Object[0]));
        }

        DynamicObject periodType = startPeriod.getDynamicObject("periodtype");

        // 获取同比开始期间
        Date startPeriodDate = startPeriod.getDate("begindate");
        LocalDateTime startPeriodDateTime = LocalDateTime.ofInstant(startPeriodDate.toInstant(), ZoneId.systemDefault());
        // For example, a start period beginning on 1 January 2024 maps to the period beginning on
        // 1 January 2023.
        LocalDateTime yoyStartPeriodDateTime = startPeriodDateTime.minusYears(1L);
        Date startDate = Date.from(yoyStartPeriodDateTime.atZone(ZoneId.systemDefault()).toInstant());
        QFilter startFilter = new QFilter("begindate", "=", startDate);
        startFilter.and(new QFilter("periodtype", "=", periodType.getPkValue()));
        // As in getQOQPeriod, only a period whose begin date equals the shifted date exactly is
        // found.
        DynamicObject yoyStartPeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period", new QFilter[]{startFilter});


        // 获取同比结束期间
        Date endPeriodDate = endPeriod.getDate("begindate");
        LocalDateTime endPeriodDateTime = LocalDateTime.ofInstant(endPeriodDate.toInstant(), ZoneId.systemDefault());
        // The end period is shifted by the same single year, so the comparison window keeps the
        // same length.
        LocalDateTime yoyEndPeriodDateTime = endPeriodDateTime.minusYears(1L);
        Date endDate = Date.from(yoyEndPeriodDateTime.atZone(ZoneId.systemDefault()).toInstant());
        QFilter endFilter = new QFilter("begindate", "=", endDate);
        endFilter.and(new QFilter("periodtype", "=", periodType.getPkValue()));
        DynamicObject yoyEndPeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period", new QFilter[]{endFilter});

        // The keys startPeriod and endPeriod are the names that both entry points read back.
        Map<String, DynamicObject> map = new HashMap<>(2);
        map.put("startPeriod", yoyStartPeriod);
        map.put("endPeriod", yoyEndPeriod);

        return map;
    }


    /**
     * Needs a period loaded with periodtype and begindate, as the default field list of
     * getPeriodByDate provides.
     */
    public static DynamicObject getSixMonthAgoPeriod(DynamicObject currentPeriod) {
        DynamicObject periodType = currentPeriod.getDynamicObject("periodtype");
        Date currentPeriodDate = currentPeriod.getDate("begindate");
        LocalDateTime currentPeriodDateTime = LocalDateTime.ofInstant(currentPeriodDate.toInstant(), ZoneId.systemDefault());
        // Moving back five months, not six, makes the window hold six periods including the
        // current one; for example, a period beginning in June 2024 gives a start in January 2024.
        LocalDateTime sixMonthAgoBeforeCurrent = currentPeriodDateTime.minusMonths(5L);
        Date date = Date.from(sixMonthAgoBeforeCurrent.atZone(ZoneId.systemDefault()).toInstant());
        QFilter qFilter = new QFilter("begindate", "=", date);
        qFilter.and(new QFilter("periodtype", "=", periodType.getPkValue()));
        // Matches on the exact begin date and the same period type.
        return BusinessDataServiceHelper.loadSingleFromCache("bd_period", new QFilter[]{qFilter});
    }

    /**
     * 根据日期获取会计期间信息
     *
     * @param date        日期
     * @param selectField 需要查询的字段
     * @param periodType  期间类型
     * @return 会计期间
     */
    public static DynamicObject getPeriodByDate(Date date, String selectField, long periodType) {
        // The default field list includes begindate, periodtype and the year and period numbers
        // that the window calculations read later.
        if (selectField == null) {
            selectField = "id,name,number,begindate,enddate,periodyear,periodnumber,periodtype";
        }
        // Together with the next filter, this finds the period whose begin and end dates enclose
        // the given date, with both bounds inclusive.
        QFilter f = new QFilter("begindate", "<=", date);
        QFilter g = new QFilter("enddate", ">=", date);
        QFilter t = new QFilter("periodtype", "=", periodType);
        // Adjusting periods are excluded, so an adjusting period covering the same dates is not
        // returned.
        QFilter q = new QFilter("isadjustperiod", "=", '0');
        return BusinessDataServiceHelper.loadSingle("bd_period", selectField, new QFilter[]{f, g, t, q});
    }

    /**
     * 获取核算账簿对应的存货系统参数分录
     *
     * @param costAccountID 核算账簿ID
     * @return DynamicObject
     */
    public static DynamicObject getSysCtrlEntity(Long costAccountID) {
        DynamicObject retValue = null;
        // The filter matches a header that has some entry for the account, but the loaded header
        // can also hold entries for other accounts.
        QFilter filter = new QFilter("entry.costaccount.id", "=", costAccountID);
        String fields = "org,entry.currentperiod,entry.startperiod,entry.costaccount,"
                + "entry.currentperiod.begindate,entry.currentperiod.enddate,entry.currentperiod.periodyear,entry.currentperiod.periodnumber,entry.startperiod.id,entry.startperiod.begindate,entry.startperiod.enddate,"
                + "entry.calpolicy,entry.calpolicy.periodtype,entry.isenabled";
        DynamicObject sysPeriod = BusinessDataServiceHelper.loadSingle("cal_sysctrlentity",
                fields, new QFilter[]{filter});
        if (sysPeriod == null) {
            return null;
        }
        // Scans for the entry whose cost account matches and returns the first one found, or null
        // if none matches.
        DynamicObjectCollection entrys = sysPeriod.getDynamicObjectCollection("entry");
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entryInfo = entrys.get(i);
            long recordCostAccountID = entryInfo.getLong("costaccount.id");
            if (costAccountID.longValue() == recordCostAccountID) {
                retValue = entryInfo;
                break;
            }
        }
        return retValue;
    }

    public static Set<Long> getCostAccountIdsByCalOrg(List<Long> calOrgIds) {
        // 查询核算组织下已启用的核算账簿
        QFilter q = new QFilter("calorg", "in", calOrgIds).and("enable", "=", '1');
        DynamicObjectCollection costAccounts = QueryServiceHelper.query("cal_bd_costaccount",
                "id,name,calorg,calsystem,calpolicy,calpolicy.currency,dividebasis,ismainaccount,enable", q.toArray());
        // 无核算账簿时，直接返回
        if (costAccounts == null || costAccounts.isEmpty()) {
            // With no accounts the callers receive an empty set and return empty results.
            return Collections.emptySet();
        }
        Set<Long> idset = new HashSet<>(16);

        // 构建map，key 核算组织 value 主核算账簿的核算账簿ID/第一个非主核算账簿的核算账簿ID
        Map<Long, Long> calorgCostAccountMap = new HashMap<>(16);
        for (DynamicObject costAccount : costAccounts) {
            // 如果是主核算账簿
            boolean ismainaccount = costAccount.getBoolean("ismainaccount");
            Long costAccountId = costAccount.getLong("id");
            Long calorgId = costAccount.getLong("calorg");
            // A main account always replaces what is stored, while a non-main account is stored
            // only when the organisation has none yet; for example, the rows A non-main, B main, C
            // non-main give B. If an organisation has two main accounts, the later one is kept.
            if (ismainaccount) {
                calorgCostAccountMap.put(calorgId, costAccountId);
            } else {
                if (!calorgCostAccountMap.containsKey(calorgId)) {
                    calorgCostAccountMap.put(calorgId, costAccountId);
                }
            }
        }
        // The result holds one account ID per accounting organisation.
        for (Map.Entry<Long, Long> mapEntry : calorgCostAccountMap.entrySet()) {
            idset.add(mapEntry.getValue());
        }
        return idset;
    }
}
