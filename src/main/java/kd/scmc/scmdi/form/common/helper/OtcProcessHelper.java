/*
 * Produces the order-process summary card: total hours, average hours and run count of finished
 * instances of one process definition over the last six months. Each figure also gets a percent
 * change against the six months before and against the same window a year earlier.
 * getDigitalCardInfo works out the three date windows, getProcessHistoryData reads and sums
 * history rows for each window, and getRate turns each pair of figures into a whole-number
 * percent.
 */
package kd.scmc.scmdi.form.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.pojo.OtcDigitalCardInfo;
import kd.scmc.scmdi.common.pojo.ProcessTimeInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;

/**
 * OTC订单全流程
 */
public class OtcProcessHelper {
    /**
     * 获取Otc订单数字卡片信息
     *
     * @param processId 流程引擎标准销售流程Id
     * @return 数字卡片信息
     */
    public static OtcDigitalCardInfo getDigitalCardInfo(Long processId) {
        // 取本期时段
        Date now = new Date();
        Date thisDateStart = HomePageDateUtils.getDayStartTime(now);
        Date thisDateEnd = HomePageDateUtils.getDayEndTime(now);
        // The current window runs from the start of the day six months back to the end of today,
        // so today counts in full.
        Date thisPeriodStart = HomePageDateUtils.getSixMonthAgoByDate(thisDateStart);

        // 取上一期时段
        Date lastPeriodStart = HomePageDateUtils.getSixMonthAgoByDate(thisPeriodStart);
        // The previous window is the current one moved back six months at both ends; the year-ago
        // window below moves both ends back a year.
        Date lastPeriodEnd = HomePageDateUtils.getSixMonthAgoByDate(thisDateEnd);

        // 取去年期时段
        Date lastYearEnd = HomePageDateUtils.getYearAgoByDate(thisDateEnd);
        Date lastYearStart = HomePageDateUtils.getYearAgoByDate(thisPeriodStart);

        ProcessTimeInfo thisProcessInfo = getProcessHistoryData(processId, thisPeriodStart, thisDateEnd);
        ProcessTimeInfo lastProcessInfo = getProcessHistoryData(processId, lastPeriodStart, lastPeriodEnd);
        ProcessTimeInfo lastYearProcessInfo = getProcessHistoryData(processId, lastYearStart, lastYearEnd);

        OtcDigitalCardInfo cardInfo = new OtcDigitalCardInfo();
        // With no finished instance in the current window, the card is returned empty, even if the
        // earlier windows have data.
        if (thisProcessInfo == null) {
            return cardInfo;
        }
        cardInfo.setTotalTime(thisProcessInfo.getTotalTime());
        cardInfo.setAvgTime(thisProcessInfo.getAvgTime());
        cardInfo.setRunTime(thisProcessInfo.getCount());

        // A null earlier result, or a zero figure inside it, leaves the matching rates null on the
        // card.
        if (lastProcessInfo != null) {
            BigDecimal totalTimeRate = getRate(thisProcessInfo.getTotalTime(), lastProcessInfo.getTotalTime());
            BigDecimal avgTimeRate = getRate(thisProcessInfo.getAvgTime(), lastProcessInfo.getAvgTime());
            BigDecimal countRate = getRate(thisProcessInfo.getCount(), lastProcessInfo.getCount());
            cardInfo.setQoqTotalTimeRate(totalTimeRate);
            cardInfo.setQoqAvgTimeRate(avgTimeRate);
            cardInfo.setQoqRunTimeRate(countRate);
        }

        if (lastYearProcessInfo != null) {
            BigDecimal totalTimeRate = getRate(thisProcessInfo.getTotalTime(), lastYearProcessInfo.getTotalTime());
            BigDecimal avgTimeRate = getRate(thisProcessInfo.getAvgTime(), lastYearProcessInfo.getAvgTime());
            BigDecimal countRate = getRate(thisProcessInfo.getCount(), lastYearProcessInfo.getCount());
            cardInfo.setYoyTotalTimeRate(totalTimeRate);
            cardInfo.setYoyAvgTimeRate(avgTimeRate);
            cardInfo.setYoyRunTimeRate(countRate);
        }

        return cardInfo;
    }


    /**
     * Gives the percent change rounded to a whole number, with the ratio kept to four places
     * before scaling. For example, 150 against 120 gives 30/120 = 0.2500, then 25, and 90 against
     * 120 gives -25. A null or zero base returns null instead of dividing by zero.
     */
    private static BigDecimal getRate(BigDecimal currentData, BigDecimal lastData) {
        if (lastData == null || lastData.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return currentData.subtract(lastData).divide(lastData, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100"))
                .setScale(0, RoundingMode.HALF_UP);
    }

    private static ProcessTimeInfo getProcessHistoryData(Long processId, Date startDate, Date enddate) {
        // Only instances of this definition created on or after the start and ended on or before
        // the end are counted, so an instance begun before the window is left out.
        QFilter qFilter = new QFilter("processdefinitionid", QCP.equals, processId);
        qFilter.and(new QFilter("createdate", QCP.large_equals, startDate));
        qFilter.and(new QFilter("endtime", QCP.less_equals, enddate));

        DataSet history = QueryServiceHelper.queryDataSet(OtcProcessHelper.class.getName(), "wf_hiprocinst",
                "id,processdefinitionid,realdurationinmillis", new QFilter[]{qFilter}, null);

        // The count runs on a copy so that history itself stays unread for the grouping below;
        // with no rows, both sets are closed and null is returned.
        DataSet counted = history.copy();
        int count = counted.count("id", false);
        counted.close();
        if (count == 0) {
            history.close();
            return null;
        }

        // All rows share one definition id, so the grouping yields at most one row holding the
        // summed duration.
        DataSet totalTimeDataSet =
                history.groupBy(new String[]{"processdefinitionid"}).sum("realdurationinmillis").finish();

        // 获取总耗时(单位是毫秒)
        Long durationMillis = 0L;
        if (totalTimeDataSet.hasNext()) {
            Row next = totalTimeDataSet.next();
            durationMillis = next.getLong("realdurationinmillis");
        }
        totalTimeDataSet.close();
        // 小时显示
        BigDecimal totalTime =
                new BigDecimal(durationMillis).divide(new BigDecimal("3600000"), 2, RoundingMode.HALF_UP);

        // 平均耗时(小时)
        BigDecimal avgTime = totalTime.divide(new BigDecimal(count), 2, RoundingMode.HALF_UP);
        // Totals are hours to two places, so 5,400,000 ms gives 1.50; the average divides that
        // rounded total by the count, so 1.50 over 4 runs gives 0.38.
        ProcessTimeInfo processTimeInfo = new ProcessTimeInfo();

        processTimeInfo.setTotalTime(totalTime);
        processTimeInfo.setCount(new BigDecimal(count));
        processTimeInfo.setAvgTime(avgTime);
        return processTimeInfo;
    }
}
