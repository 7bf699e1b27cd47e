package kd.scmc.scmdi.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.pojo.AbcAnalysisInfo;
import kd.scmc.scmdi.common.pojo.SupplierRankingInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;

/**
 * 采购分析计算: the audited purchase orders of the user's purchase orgs over the last six months, classed A/B/C by
 * amount, ranked by supplier, and their timely receipts.
 */
public class PurInfoCalculateHelper {

    private static final String PUR_ORDER = "pm_purorderbill";

    /**
     * An item is A while the amount before it is under 70% of the total, B while under 90%, else C.
     */
    private static final BigDecimal A_SHARE = new BigDecimal("0.7");

    private static final BigDecimal B_SHARE = new BigDecimal("0.9");

    /**
     * 排名显示的供应商数
     */
    private static final int RANKING_SIZE = 10;

    public static List<AbcAnalysisInfo> queryMaterialABCAnalysisData() {
        return classify(queryPurAmount("billentry.material"));
    }

    public static List<AbcAnalysisInfo> querySupplierABCAnalysisData() {
        return classify(queryPurAmount("supplier"));
    }

    /**
     * The suppliers with the largest purchase amounts, largest first, each with its timely receipt rate (0.00 when
     * nothing of it was due).
     */
    public static List<SupplierRankingInfo> getSupplierPurchaseRanking() {
        Date[] window = getWindow();
        DataSet receipts = queryReceipt(HomePageOrgHelper.getPurOrgByUserPermission(), window[0], window[1])
                .groupBy("supplier").sum("expireordernum").sum("ontimenum").finish();
        Map<String, BigDecimal> rates = new HashMap<>(16);
        for (Row row : receipts) {
            rates.put(row.getString("supplier"), row.getBigDecimal("ontimenum").multiply(new BigDecimal("100"))
                    .divide(row.getBigDecimal("expireordernum"), 2, RoundingMode.HALF_UP));
        }
        List<SupplierRankingInfo> ranking = new ArrayList<>(RANKING_SIZE);
        for (Row row : queryPurAmount("supplier,supplier.name")) {
            if (ranking.size() == RANKING_SIZE) {
                break;
            }
            SupplierRankingInfo info = new SupplierRankingInfo();
            info.setSupplierName(row.getString("supplier.name"));
            info.setAmount(row.getBigDecimal("amount"));
            info.setRate(rates.getOrDefault(row.getString("supplier"), new BigDecimal("0.00")));
            ranking.add(info);
        }
        return ranking;
    }

    /**
     * Per purchase org: the order entries due (delivery date) in the window as expireordernum, and those received by
     * their delivery date as ontimenum.
     */
    public static DataSet getTimelyReceiptRateData(List<Long> orgIds, Date startDate, Date endDate) {
        return queryReceipt(orgIds, startDate, endDate).groupBy("org").sum("expireordernum").sum("ontimenum").finish();
    }

    private static DataSet queryReceipt(List<Long> orgIds, Date startDate, Date endDate) {
        QFilter filter = new QFilter("org", "in", orgIds);
        filter.and(new QFilter("billstatus", "=", "C"));
        filter.and(new QFilter("billentry.deliverdate", ">=", startDate));
        filter.and(new QFilter("billentry.deliverdate", "<=", endDate));
        return QueryServiceHelper.queryDataSet(PurInfoCalculateHelper.class.getName(), PUR_ORDER,
                "org,supplier,1 as expireordernum,case when billentry.receivedate <= billentry.deliverdate then 1 else 0 end as ontimenum",
                new QFilter[] {filter}, null);
    }

    /**
     * The purchase amount (billentry.curamountandtax) per value of the fields, largest first.
     */
    private static DataSet queryPurAmount(String groupFields) {
        Date[] window = getWindow();
        QFilter filter = new QFilter("org", "in", HomePageOrgHelper.getPurOrgByUserPermission());
        filter.and(new QFilter("biztime", ">=", window[0]));
        filter.and(new QFilter("biztime", "<=", window[1]));
        filter.and(new QFilter("billstatus", "=", "C"));
        return QueryServiceHelper.queryDataSet(PurInfoCalculateHelper.class.getName(), PUR_ORDER,
                groupFields + ",billentry.curamountandtax as amount", new QFilter[] {filter}, null)
                .groupBy(groupFields.split(",")).sum("amount").finish().orderBy(new String[] {"amount desc"});
    }

    private static List<AbcAnalysisInfo> classify(DataSet amounts) {
        BigDecimal total = BigDecimal.ZERO;
        for (Row row : amounts.copy()) {
            total = total.add(row.getBigDecimal("amount"));
        }
        List<AbcAnalysisInfo> infos = new ArrayList<>(16);
        BigDecimal before = BigDecimal.ZERO;
        for (Row row : amounts) {
            AbcAnalysisInfo info = new AbcAnalysisInfo();
            info.setGroup(before.compareTo(total.multiply(A_SHARE)) < 0 ? "A" : before.compareTo(total.multiply(B_SHARE)) < 0 ? "B" : "C");
            info.setAmount(row.getBigDecimal("amount"));
            before = before.add(info.getAmount());
            infos.add(info);
        }
        return infos;
    }

    /**
     * From the start of the day six months ago to the end of today.
     */
    private static Date[] getWindow() {
        Date now = new Date();
        return new Date[] {HomePageDateUtils.getSixMonthAgoByDate(HomePageDateUtils.getDayStartTime(now)), HomePageDateUtils.getDayEndTime(now)};
    }
}
