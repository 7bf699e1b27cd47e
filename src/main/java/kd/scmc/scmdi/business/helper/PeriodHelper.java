package kd.scmc.scmdi.business.helper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 会计期间工具: the periods (bd_period) of a range, and the ranges a range is compared with. A range's periods are
 * those of the start period's type, not adjusting, with ids from the start period's to the end period's.
 */
public class PeriodHelper {

    private static final String PERIOD = "bd_period";

    private static final String START_PERIOD = "startPeriod";

    private static final String END_PERIOD = "endPeriod";

    /**
     * 查询起止期间之间的所有会计期间, keyed by id.
     */
    public static Map<Object, DynamicObject> getCollByStartPeriodAndEndPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        if (startPeriod == null || endPeriod == null) {
            throw new KDBizException(ResManager.loadKDString("会计期间获取失败，请检查会计期间。", "PeriodHelper_2", "scmc-scmdi-themeanalysis", new Object[0]));
        }
        QFilter filter = new QFilter("periodtype", "=", startPeriod.getDynamicObject("periodtype").getPkValue());
        filter.and(new QFilter("isadjustperiod", "=", Boolean.FALSE));
        filter.and("id", ">=", startPeriod.getLong("id"));
        filter.and("id", "<=", endPeriod.getLong("id"));
        return BusinessDataServiceHelper.loadFromCache(PERIOD, "id,name,enddate", new QFilter[]{filter});
    }

    /**
     * 环比期间: the range just before the given one and as long: both ends move back by as many months as the range
     * has periods (one period a month). Keys startPeriod and endPeriod; a value is null where no period begins then.
     */
    public static Map<String, DynamicObject> getQOQPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        if (startPeriod == null || endPeriod == null) {
            throw new KDBizException(ResManager.loadKDString("环比期间获取失败，请检查会计期间。", "PeriodHelper_0", "scmc-scmdi-themeanalysis", new Object[0]));
        }
        int size = getCollByStartPeriodAndEndPeriod(startPeriod, endPeriod).size();
        return getShiftedPeriod(startPeriod, endPeriod, begin -> begin.minusMonths(size));
    }

    /**
     * 同比期间: the same range one year earlier. Keys startPeriod and endPeriod; a value is null where no period begins
     * then.
     */
    public static Map<String, DynamicObject> getYOYPeriod(DynamicObject startPeriod, DynamicObject endPeriod) {
        if (startPeriod == null || endPeriod == null) {
            throw new KDBizException(ResManager.loadKDString("同比期间获取失败，请检查会计期间。", "PeriodHelper_1", "scmc-scmdi-themeanalysis", new Object[0]));
        }
        return getShiftedPeriod(startPeriod, endPeriod, begin -> begin.minusYears(1L));
    }

    private static Map<String, DynamicObject> getShiftedPeriod(DynamicObject startPeriod, DynamicObject endPeriod, UnaryOperator<LocalDateTime> shift) {
        Map<String, DynamicObject> map = new HashMap<>(2);
        map.put(START_PERIOD, getShiftedPeriod(startPeriod, shift));
        map.put(END_PERIOD, getShiftedPeriod(endPeriod, shift));
        return map;
    }

    /**
     * The period of the same type that begins exactly on the period's shifted begin date.
     */
    private static DynamicObject getShiftedPeriod(DynamicObject period, UnaryOperator<LocalDateTime> shift) {
        LocalDateTime begin = LocalDateTime.ofInstant(period.getDate("begindate").toInstant(), ZoneId.systemDefault());
        Date date = Date.from(shift.apply(begin).atZone(ZoneId.systemDefault()).toInstant());
        QFilter filter = new QFilter("begindate", "=", date);
        filter.and(new QFilter("periodtype", "=", period.getDynamicObject("periodtype").getPkValue()));
        return BusinessDataServiceHelper.loadSingle(PERIOD, "id,name,begindate,periodtype", new QFilter[]{filter});
    }
}
