/*
 * Shows the noise-reduction logs of one warning result in a grid whose columns are built at run
 * time. The bill id and result form key come from the custom show parameters. The matching log
 * rows are queried once, grouped into one log per creation time, and sorted newest first. They are
 * then kept in a field that every later call reuses. From these logs, separate platform callbacks
 * build the client column metadata, a copy of the entity type with one text property per column,
 * the entry rows of new data, the runtime grid controls and the controls requested by key. Each
 * column is either the creation time or a metric field key.
 */
package kd.scmc.scmdi.form.plugin.form.solution;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;
import kd.scmc.scmdi.form.vo.ridding.RiddingLogMetricField;
import kd.scmc.scmdi.form.vo.ridding.WarningMetricRiddingLog;

/**
 * パッケージ名： kd.scmc.scmdi.form.plugin.form.solution.WarningWorkNoiseReduceTipPlugin
 * クラス名：WarningWorkNoiseReduceTipPlugin
 * 説明：预警降噪列表
 */
public class WarningWorkNoiseReduceTipPlugin extends AbstractFormPlugin implements ClickListener {
    /**
     * Cache of the grouped logs; once set, it is returned for any bill id and form key, so within
     * one instance the first query decides every column and row.
     */
    private List<WarningMetricRiddingLog> warningRiddingMetricColl;

    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Entry fields are named with the entryentity prefix, the form used by both the query's field
     * list and the getString reads.
     */
    public static final String FIELD_KEY = ENTRY_ENTITY + ".field_key";

    public static final String FIELD_VALUE = ENTRY_ENTITY + ".field_value";

    public static final String FIELD_NAME = ENTRY_ENTITY + ".field_name";

    public static final String FIELD_CLASS_TYPE = ENTRY_ENTITY + ".field_class_type";

    public static final String CREATE_TIME = "createtime";

    public static final String BILL_ID = "billId";

    /**
     * Custom parameter naming the form whose result rows the logs point to; it is compared with
     * the log's rdiding_data_table.
     */
    public static final String WARNING_RESULT_FORM_KEY = "warningResultFormKey";

    public static final String METRIC_FIELD_TYPE = ENTRY_ENTITY + ".metric_field_type";

    public static final String RDIDING_DATA_TABLE = "rdiding_data_table";

    public static final String RDIDING_DATA = "rdiding_data";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Here the show parameter is read from the event source rather than from the view.
        FormShowParameter showParameter = (FormShowParameter)e.getSource();
        Map<String,Object> customParams = showParameter.getCustomParams();
        // billId must arrive as a Long, because the value is cast directly.
        Long billId = (Long)customParams.get(BILL_ID);
        String warningResultFormKey =  (String)customParams.get(WARNING_RESULT_FORM_KEY);
        // Columns are creation time plus the metric fields of all logs. Their order follows
        // HashMap iteration, not log order.
        EntryAp entryAp = createDynamicEntryAp(getLogEntryFieldMap(billId,warningResultFormKey));
        Map<String, Object> mapEntry = new HashMap<>(2);
        mapEntry.put("id", ENTRY_ENTITY);
        // Only the columns part of the built control is sent, under the grid key entryentity.
        mapEntry.put("columns", entryAp.createControl().get("columns"));
        e.getItems().add(mapEntry);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        //服务器动态属性设置
        MainEntityType oldMainType = e.getOriginalEntityType();

        MainEntityType newMainType;
        try {
            // Properties are registered on a clone of the original type, and the event returns the
            // clone.
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[0]);
        }

        EntryType entryType = (EntryType)newMainType.getAllEntities().get(ENTRY_ENTITY);
        // This is the same creation-time-plus-metrics map used for the client metadata, so each
        // shown column has a matching property.
        Map<String,String> entryFieldMap = getLogEntryFieldMap();
        registerDynamicEntryProps(entryType, entryFieldMap);

        e.setNewEntityType(newMainType);
    }

    /**
     * Turns each key/name pair into a 100px text column whose id and key both equal the field key;
     * the entry's own key is entry, while registration and lookups use entryentity.
     */
    private EntryAp createDynamicEntryAp(Map<String,String> entryMap){
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entry");
        entryMap.forEach((key,value)->{
            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setWidth(new LocaleString("100px"));
            fieldAp.setId(key);
            fieldAp.setKey(key);
            fieldAp.setName(new LocaleString(value));
            // setFireUpdEvt(true) makes edits in the column raise update events.
            fieldAp.setFireUpdEvt(true);
            TextField field = new TextField();
            field.setId(key);
            field.setKey(key);
            fieldAp.setField(field);
            entryAp.getItems().add(fieldAp);
        });
        return entryAp;

    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        // Row values are set by column key, so they rely on the properties registered on the type
        // returned from getEntityType.
        DynamicObject dataEntity = new DynamicObject(this.getModel().getDataEntityType());
        buildEntryData(dataEntity);
        e.setDataEntity(dataEntity);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Runtime controls are built from the same column map and appended to the grid's items,
        // one per column, creation time included.
        EntryAp dynamicEntryAp = createDynamicEntryAp(getLogEntryFieldMap());
        //获取分录控件
        EntryGrid entryGrid = this.getView().getControl(ENTRY_ENTITY);
        //动态创建的分录字段集合
        List<Control> fieldEdits = ((Container)dynamicEntryAp.buildRuntimeControl()).getItems();

        for (Control fieldEdit : fieldEdits) {
            // getView()，方法在创建的对象中是为空的，所以需要手动加上
            fieldEdit.setView(this.getView());
            entryGrid.getItems().add(fieldEdit);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Keys are recomputed from the cached logs on each call, so the set matches the columns
        // built from those logs.
        List<WarningMetricRiddingLog> warningMetricRiddingLogColl = getLogColl();

        // Controls are made only for metric keys of the logs; other keys fall through to
        // default handling.
        List<RiddingLogMetricField> riddingLogMetricEntries = warningMetricRiddingLogColl.stream()
                .flatMap(riddingLog -> riddingLog.getRiddingLogMetricFields().stream()).collect(Collectors.toList());
        Set<String> metricFieldKeys = riddingLogMetricEntries.stream().map(RiddingLogMetricField::getFieldKey).collect(Collectors.toSet());
        if (metricFieldKeys.contains(e.getKey())) {
            TextEdit textEdit = new TextEdit();
            textEdit.setKey(e.getKey());
            textEdit.setEntryKey(ENTRY_ENTITY);
            textEdit.setView(this.getView());
            e.setControl(textEdit);
        }

    }

    /**
     * Adds one row per log, newest first: the creation time without milliseconds, plus each metric
     * value under its field key.
     */
    private void buildEntryData(DynamicObject dataEntity) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(ENTRY_ENTITY);
        List<WarningMetricRiddingLog> warningMetricRiddingLogColl = getLogColl();
        warningMetricRiddingLogColl.forEach(warningMetricRiddingLog -> {
            DynamicObject newRow = new DynamicObject(rows.getDynamicObjectType());
            String createTime = warningMetricRiddingLog.getCreateTime();
            String formattedDateTime = getDateTimeWithoutMills(createTime);
            newRow.set(CREATE_TIME, formattedDateTime);
            List<RiddingLogMetricField> riddingLogMetricEntries = warningMetricRiddingLog.getRiddingLogMetricFields();
            riddingLogMetricEntries.forEach(entry->{
                // The stored class name decides the formatting; an unknown name stops the build
                // with the business exception from isBigDecimalType.
                String fieldClassType = entry.getFiledTypeClass();
                if (isBigDecimalType(fieldClassType)) {
                    // Decimal values lose trailing zeros and exponent form: 1.500 becomes 1.5 and
                    // 100.00 becomes 100, while a null value stays null.
                    newRow.set(entry.getFieldKey(), entry.getFieldValue() != null ? new BigDecimal(entry.getFieldValue()).stripTrailingZeros().toPlainString() : null);
                } else {
                    newRow.set(entry.getFieldKey(), entry.getFieldValue());
                }

            });
            rows.add(newRow);
        });
    }

    /**
     * Parses text with an optional dot and up to three fraction digits, then prints to the second,
     * so times ending 10:20:05.12 and 10:20:05 both give 10:20:05; text of any other shape throws
     * DateTimeParseException.
     */
    private String getDateTimeWithoutMills(String createTime){
        DateTimeFormatter formatterWithMillis = new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd HH:mm:ss")
                .appendFraction(ChronoField.MILLI_OF_SECOND, 0, 3, true)
                .toFormatter();

        // 解析带毫秒的时间
        LocalDateTime dateTime = LocalDateTime.parse(createTime, formatterWithMillis);

        // 定义不带毫秒的时间格式（精确到秒）
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // 格式化时间
        return dateTime.format(formatter);
    }

    private boolean isBigDecimalType(String fieldClassType){
        try {
            Class<?> aClass = Class.forName(fieldClassType);
            // Returns true when the named class is BigDecimal or one of its supertypes, such as
            // java.lang.Number or java.lang.Object, so those types also get decimal formatting.
            return aClass.isAssignableFrom(BigDecimal.class);
        }catch (ClassNotFoundException ex){
            throw new KDBizException(String.format("找不到类型为%s的类",fieldClassType));
        }
    }



    /**
     * Reads the bill id and form key from the view's show parameter and passes them to the caching
     * overload.
     */
    private List<WarningMetricRiddingLog> getLogColl(){
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        Long billId = (Long)customParams.get(BILL_ID);
        String warningResultFormKey = (String)customParams.get(WARNING_RESULT_FORM_KEY);
        return getLogColl(billId,warningResultFormKey);

    }
    /***
     * 获取降噪日志数据
     *
     * @return 嵌套性返回组装好的降噪日志数据
     */
    private List<WarningMetricRiddingLog> getLogColl(Long billId,String entityName) {
        // Only an unset cache triggers the query; an empty result still sets the cache to an empty
        // list, so no second query follows.
        if (warningRiddingMetricColl != null) {
            return warningRiddingMetricColl;
        }
        DynamicObjectCollection warnRiddingLogDynamicColl = getLogDynamicObjectCollection(billId,entityName);

        // Result rows that share the same createtime text form one log, with each row adding one
        // metric field.
        Map<String, List<DynamicObject>> convertMap = warnRiddingLogDynamicColl.stream()
                .collect(Collectors.groupingBy(item -> item.getString(CREATE_TIME)));

        // Logs are ordered by createtime text, descending, so newest first holds as long as the
        // text sorts the same way as the time it shows.
        List<WarningMetricRiddingLog> riddingLogs = convertMap.entrySet().stream().map(entry -> {
            WarningMetricRiddingLog warningMetricRiddingLog = new WarningMetricRiddingLog();
            warningMetricRiddingLog.setCreateTime(entry.getKey());

            List<RiddingLogMetricField> riddingLogMetricEntries = entry.getValue().stream().map(item -> {
                RiddingLogMetricField riddingLogMetricField = new RiddingLogMetricField();
                riddingLogMetricField.setFieldKey(item.getString(FIELD_KEY));
                riddingLogMetricField.setFieldName(item.getString(FIELD_NAME));
                riddingLogMetricField.setFieldValue(item.getString(FIELD_VALUE));
                riddingLogMetricField.setFiledTypeClass(item.getString(FIELD_CLASS_TYPE));
                return riddingLogMetricField;
            }).collect(Collectors.toList());
            warningMetricRiddingLog.setRiddingLogMetricFields(riddingLogMetricEntries);
            return warningMetricRiddingLog;
        }).sorted((a, b) -> b.getCreateTime().compareTo(a.getCreateTime())).collect(Collectors.toList());

        warningRiddingMetricColl = riddingLogs;
        return riddingLogs;
    }

    private DynamicObjectCollection getLogDynamicObjectCollection(Long billId,String entityName){

        // Logs are matched on three conditions: the record id in rdiding_data, the form key in
        // rdiding_data_table, and entries whose metric_field_type is METRIC.
        QFilter qFilter = new QFilter(RDIDING_DATA, QCP.equals,billId);

        qFilter.and(RDIDING_DATA_TABLE, QCP.equals,entityName);
        qFilter.and(METRIC_FIELD_TYPE, QCP.equals, FieldTypeEnum.METRIC.name());
        // Selecting entry fields returns one row per matching entry, with the header's createtime
        // repeated on each; the grouping by createtime relies on this.
        return QueryServiceHelper.query(this.getClass().getName(), "scmdi_warn_ridding_log", "id,createtime,entryentity.field_class_type,entryentity.field_key,entryentity.field_value,entryentity.field_name", qFilter.toArray(), null);
    }

    private Map<String,String> getLogEntryFieldMap(){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long billId = (Long)customParams.get(BILL_ID);
        String formKey = (String)customParams.get(WARNING_RESULT_FORM_KEY);
        return getLogEntryFieldMap(billId,formKey);

    }

    private Map<String,String> getLogEntryFieldMap(Long billId, String entityName ){
        // createtime is put first, so a metric field with that key would replace its caption
        // through putAll.
        Map<String,String> entryMap = new HashMap<>(10);
        String columnName = ResManager.loadKDString("创建时间","WarningWorkNoiseReduceTipPlugin_0","scmc-scmdi-form", new Object[0]);
        entryMap.put(CREATE_TIME,columnName);

        List<WarningMetricRiddingLog> warningMetricRiddingLogColl = getLogColl(billId,entityName);

        List<RiddingLogMetricField> riddingLogMetricEntries = warningMetricRiddingLogColl.stream()
                .flatMap(riddingLog -> riddingLog.getRiddingLogMetricFields().stream()).collect(Collectors.toList());
        // A field key held by several logs keeps its name from the newest of them.
        Map<String, String> logMap = riddingLogMetricEntries.stream().collect(Collectors.toMap(RiddingLogMetricField::getFieldKey, RiddingLogMetricField::getFieldName, (newer, older) -> newer));
        entryMap.putAll(logMap);
        return entryMap;
    }

    /**
     * 分录属性注册
     *
     * @param entryType          分录类型
     * @param entryFieldMap   字段标识与名称
     */
    private void registerDynamicEntryProps(EntryType entryType, Map<String,String> entryFieldMap) {
        // Each column becomes a text property named by its key, so every value, decimals included,
        // is held as text.
        entryFieldMap.forEach((key,value)->{
            // 定义动态属性
            TextProp textProp = new TextProp();
            // 字段key
            textProp.setName(key);
            // 字段名称
            textProp.setDisplayName(new LocaleString(value));
            // 动态属性
            textProp.setDbIgnore(true);
            // 别名
            textProp.setAlias("");
            // 注册属性
            entryType.registerSimpleProperty(textProp);
        });

    }

}
