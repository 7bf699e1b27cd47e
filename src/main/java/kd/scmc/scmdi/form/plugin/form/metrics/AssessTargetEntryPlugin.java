/*
 * Builds a target-value entry grid whose columns are created at runtime from the form show
 * parameter's custom parameters. Each dimension in the dimension list JSON gets one reference
 * column, and each period of the period type gets one decimal column. getEntityType clones the
 * form's entity type and registers matching properties. loadCustomControlMetas and beforeBindData
 * supply the column metadata and runtime editors, and onGetControl returns an editor for each
 * field key. Export writes an Excel template with a hidden key row, and import checks that layout
 * before replacing every entry row.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BizBasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.common.enumeration.PeriodType;
import kd.scmc.scmdi.common.pojo.DimensionEntryInfo;
import kd.scmc.scmdi.common.pojo.ImportData;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.JsonUtils;
import kd.scmc.scmdi.common.utils.excel.ExcelUtils;
import kd.scmc.scmdi.common.utils.excel.FileUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Registers itself as the F7 listener on dimension editors so each reference lookup opens in
 * single-select mode. Besides the view, its only state is the cached mapping entity type, which
 * all column builders read.
 */
public class AssessTargetEntryPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {
    /**
     * 动态添加维度和期间各个维度字段作为列
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * 导入
     *
     */
    private static final String IMPORT = "import";
    /**
     * Also the key that click dispatches on. IMPORT is reused as the close-callback action id, so
     * closedCallBack can recognise the import dialog.
     */
    private static final String EXPORT = "export";


    /**
     * Entity type of the business entity named by the metrics mapping, used to find each
     * dimension's property. It is filled on the first getMetricMappingMeta call and reused for the
     * life of this plugin instance.
     */
    private MainEntityType mainEntityType;

    /**
     * 注册监听
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both keys go through click, which starts the template download or opens the import
        // dialog.
        this.addClickListeners(new String[]{EXPORT, IMPORT});
    }

    /**
     * Reads the metric definition id from the custom parameter "metricdefinitionid" and loads the
     * scmdi_metrics_mapping record whose metricdefid equals it. It returns the entity type of that
     * record's biz_entity by number. A null argument falls back to the view's show parameter.
     * loadCustomControlMetas passes the event source instead. Once cached, later calls return the
     * field and ignore the argument.
     */
    private MainEntityType getMetricMappingMeta(FormShowParameter formShowParameter) {
        if (mainEntityType != null) {
            return mainEntityType;
        }
        if (formShowParameter == null) {
            formShowParameter = this.getView().getFormShowParameter();
        }
        Long metricDefinitionId = Long.valueOf((String) formShowParameter.getCustomParam("metricdefinitionid"));
        QFilter qFilter = new QFilter("metricdefid", "=", metricDefinitionId);
        DynamicObject mapping = BusinessDataServiceHelper.loadSingle("scmdi_metrics_mapping", qFilter.toArray());
        // Without a mapping there is no entity type to look up dimension properties in, so every
        // column builder stops here with a business error.
        if (mapping == null) {
            throw new KDBizException(ResManager.loadKDString("没有指标映射，无法进行目标值设置", "AssessTargetEntryPlugin_getMetricMappingMeta_0", "scmc-scmdi-form", new Object[0]));
        }
        DynamicObject biz_entity = mapping.getDynamicObject("biz_entity");
        mainEntityType = MetadataServiceHelper.getDataEntityType(biz_entity.getString("number"));
        return mainEntityType;
    }

    /**
     * Parses the dimension list from the "dimension_list_json" custom parameter on every call. The
     * result is not cached. An empty or missing value gives an empty list, which produces a grid
     * and template with only period columns.
     */
    private List<DimensionEntryInfo> getDimensionList(FormShowParameter formShowParameter) {
        if (formShowParameter == null) {
            formShowParameter = this.getView().getFormShowParameter();
        }
        String json = formShowParameter.getCustomParam("dimension_list_json");
        List<DimensionEntryInfo> dimensionList = StringUtils.isEmpty(json) ? new ArrayList<DimensionEntryInfo>() : JsonUtils.fromJsonToList(json, DimensionEntryInfo.class);
        return dimensionList;
    }

    /**
     * Maps the "period_type" custom parameter to the PeriodType constant of the same name.
     * Enum.valueOf throws for an unknown or missing name. The iteration order of getPeriods
     * decides the order of period columns in the grid, the template and the import check.
     */
    private PeriodType getPeriodType(FormShowParameter formShowParameter) {
        if (formShowParameter == null) {
            formShowParameter = this.getView().getFormShowParameter();
        }
        String periodType = formShowParameter.getCustomParam("period_type");
        return PeriodType.valueOf(periodType);
    }

    /**
     * 节点装载部分 动态创建字段
     *
     * @param e
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The show parameter comes from the event source rather than from the view, and is passed
        // down so that the mapping and dimension lookups use it.
        FormShowParameter source = (FormShowParameter) e.getSource();
        EntryAp entryAp = createDynamicEntryAp(source);
        Map<String, Object> mapEntry = new HashMap<>();
        mapEntry.put("id", ENTRY_ENTITY);
        // Only the generated column definitions are sent, keyed by the entry grid id that
        // initialize registers as a custom control.
        mapEntry.put("columns", entryAp.createControl().get("columns"));
        e.getItems().add(mapEntry);

    }

    /**
     * 动态获取实体
     *
     * @param e
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        super.getEntityType(e);
        MainEntityType oldMainType = e.getOriginalEntityType();
        //clone原有的主实体类型
        MainEntityType newMainType;
        try {
            // The clone is changed instead of the original entity type, so the dynamic properties
            // for this parameter set are added only to this form's copy.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exception) {
            throw new KDBizException(exception.getMessage());
        }
        // Adds one reference property per dimension and one decimal property per period to the
        // entry entity. Their names must match the control keys used in createDynamicEntryAp and
        // onGetControl.
        registerDynamicProps(newMainType);
        e.setNewEntityType(newMainType);

    }

    /**
     * Fills the new data entity from the "allValues" custom parameter when it is present.
     * Otherwise the default new data is created.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        //获取传递参数的值
        String dimDetailJson = this.getView().getFormShowParameter().getCustomParam("allValues");
        if (StringUtils.isEmpty(dimDetailJson)) {
            super.createNewData(e);
            return;
        }
        ValueStorageEntity valueStorageEntity = ValueStorageEntity.fromJsonString(dimDetailJson);
        // Built on the model's data entity type. ValueStorageEntity then writes the passed values
        // into it before it becomes the form's data.
        DynamicObject dataEntity = new DynamicObject(getModel().getDataEntityType());
        valueStorageEntity.setData(dataEntity);
        e.setDataEntity(dataEntity);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The same dimension list drives the panel visibility and the columns, so an empty list
        // hides the flexpanelap panel but still adds period columns.
        List<DimensionEntryInfo> dimensionList = getDimensionList(null);
        //没有维度时候隐藏面板
        if (CommonUtils.isNullOrEmpty(dimensionList)) {
            this.getView().setVisible(false, "flexpanelap");
        }

        //动态赋值实体字段
        EntryAp dynamicEntryAp = createDynamicEntryAp(null);
        EntryGrid entryGrid = this.getView().getControl(ENTRY_ENTITY);
        // The runtime controls built from the same EntryAp metadata are attached to the
        // server-side grid, each bound to this view, so that the grid has editors for the dynamic
        // keys.
        List<Control> fieldEdits = ((Container) dynamicEntryAp.buildRuntimeControl()).getItems();
        for (Control fieldEdit : fieldEdits) {
            fieldEdit.setView(this.getView());
            entryGrid.getItems().add(fieldEdit);
        }
    }

    /**
     * 根据字段类型，创建对应的editor
     *
     * @return
     */
    private BasedataEdit createServerEditor(DimensionEntryInfo dim, MainEntityType metricMappingMeta) {
        // Looks up the dimension's property in the mapping entity type by dimension identity. An
        // OrgProp yields an OrgEdit with the same org function. Any other property, including a
        // missing one, yields a BizBasedataEdit when isBizBaseData is true for the referenced
        // entity, otherwise a plain BasedataEdit.
        IDataEntityProperty dimensionProperty = metricMappingMeta.getProperties().get(dim.getDimensionIdentity());
        BasedataEdit editor;
        if (dimensionProperty instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) dimensionProperty;
            OrgEdit orgEdit = new OrgEdit();
            orgEdit.setOrgFunc(orgProp.getOrgFunc());
            editor = orgEdit;
        } else {
            editor = isBizBaseData(dim.getMetaDataNumber()) ? new BizBasedataEdit() : new BasedataEdit();
        }
        // Each editor is limited to one value per cell and batch fill is off, matching the single
        // reference property registered for the dimension.
        editor.setF7MultipleSelect(false);
        editor.setF7BatchFill(false);
        return editor;
    }

    /**
     * 为动态字段创建控件
     *
     * @param event
     */
    @Override
    public void onGetControl(OnGetControlArgs event) {
        // Handles three independent cases by key: a prefixed dimension key gets a reference
        // editor, a period key gets a decimal editor, and the entry grid key has its item list
        // rebuilt. A key can match more than one case, and the later setControl call wins.
        String key = event.getKey();
        List<DimensionEntryInfo> dimensionList = getDimensionList(null);
        MainEntityType metricMappingMeta = getMetricMappingMeta(null);
        // Matches the requested key against each dimension's prefixed key, the same string used as
        // field id, key and property name.
        DimensionEntryInfo dimensionEntryInfo = dimensionList.stream().filter(dim -> dim.getDimensionWithPrefix().equals(key)).findAny().orElse(null);
        if (dimensionEntryInfo != null) {
            BasedataEdit basedataEdit = createServerEditor(dimensionEntryInfo, metricMappingMeta);
            basedataEdit.setKey(key);
            basedataEdit.setEntryKey(ENTRY_ENTITY);
            basedataEdit.setView(this.getView());
            // Only the editors returned for a single dimension key register this plugin for F7
            // events, so beforeF7Select can force single selection.
            basedataEdit.addBeforeF7SelectListener(this);
            basedataEdit.addAfterF7SelectListener(this);
            basedataEdit.setF7BatchFill(false);
            event.setControl(basedataEdit);
        }
        PeriodType periodType = getPeriodType(null);
        // Period keys are the keys of the PeriodType periods map, which also name the decimal
        // properties and template columns.
        if (periodType.getPeriods().containsKey(event.getKey())) {
            DecimalEdit periodEdit = new DecimalEdit();
            periodEdit.setKey(key);
            periodEdit.setEntryKey(ENTRY_ENTITY);
            periodEdit.setView(this.getView());
            periodEdit.addClickListener(this);
            event.setControl(periodEdit);
        }
        if (key.equals(ENTRY_ENTITY)) {
            EntryGrid entryGrid = event.getControl();
            // A missing grid control leaves nothing to rebuild.
            if (entryGrid == null)
                return;
            // The items are cleared first so the grid holds exactly one editor per dimension
            // followed by one per period, in the same order as the columns.
            entryGrid.getItems().clear();
            dimensionList.forEach(dimension -> {
                String dimensionWithPrefix = dimension.getDimensionWithPrefix();
                BasedataEdit dimensionEdit = createServerEditor(dimension, metricMappingMeta);
                dimensionEdit.setKey(dimensionWithPrefix);
                dimensionEdit.setEntryKey(ENTRY_ENTITY);
                dimensionEdit.setView(this.getView());
                dimensionEdit.setF7BatchFill(false);
                entryGrid.getItems().add(dimensionEdit);
            });
            periodType.getPeriods().forEach((periodKey, periodValue) -> {
                DecimalEdit periodEdit = new DecimalEdit();
                periodEdit.setKey(periodKey);
                periodEdit.setEntryKey(ENTRY_ENTITY);
                periodEdit.setView(this.getView());
                periodEdit.addClickListener(this);
                entryGrid.getItems().add(periodEdit);
            });
        }
    }

    /**
     * 点击绑定
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // Both buttons send this event, and a key matches at most one of the two checks.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (key.equals(EXPORT)) {
            exportExcel();
        }
        if (key.equals(IMPORT)) {
            importExcel();
        }
    }

    /**
     * 删除行时先判断一下行数
     *
     * @param e
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // The count is read before checking which entry is affected. It is only compared when the
        // deletion targets the dynamic entry grid.
        int rowCount = this.getModel().getEntryRowCount(ENTRY_ENTITY);
        if (ENTRY_ENTITY.equals(e.getEntryProp().getName())) {
            int[] rowIndex = e.getRowIndexs();
            // Deleting every row is refused. For example, with 3 rows, deleting indexes {0,1,2}
            // throws, while deleting {0,1} leaves one row and goes ahead.
            if (rowIndex.length == rowCount) {
                throw new KDBizException(ResManager.loadKDString("至少需要保留一行。", "AssessTargetEntryPlugin_2", "scmc-scmdi-form", new Object[0]));
            }
        }
    }

    /**
     * 动态创建维度和期间的字段
     *
     * @return
     */
    private EntryAp createDynamicEntryAp(FormShowParameter formShowParameter) {
        // Builds the entry layout used by both loadCustomControlMetas and beforeBindData.
        // Dimension columns come first, in list order, followed by period columns in the period
        // map's order. A null parameter makes the helpers read the view's show parameter.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryap");
        entryAp.setMulti(false);

        List<DimensionEntryInfo> dimensionList = getDimensionList(formShowParameter);
        MainEntityType metricMappingMeta = getMetricMappingMeta(formShowParameter);

        dimensionList.forEach(dimension -> {
            String dimensionWithPrefix = dimension.getDimensionWithPrefix();
            String dimensionName = dimension.getDimensionName();
            String metaDataNumber = dimension.getMetaDataNumber();
            EntryFieldAp fieldAp = new EntryFieldAp();
            // Id, key and field key are all the prefixed dimension key, so control, field and
            // dynamic property share one name.
            fieldAp.setId(dimensionWithPrefix);
            fieldAp.setKey(dimensionWithPrefix);
            fieldAp.setName(new LocaleString(dimensionName));
            fieldAp.setFireUpdEvt(true);
            fieldAp.setQuickAddNew(false);
            fieldAp.setF7MultipleSelect(false);
            //添加字段
            BasedataField field = createField(dimension, metaDataNumber, metricMappingMeta);
            fieldAp.setField(field);
            fieldAp.createColumns();
            // The referenced entity's master-id type decides whether the field is flagged as
            // business basedata, the same test createServerEditor uses to pick its editor.
            field.setBizBasedata(isBizBaseData(metaDataNumber));
            entryAp.getItems().add(fieldAp);

        });

        PeriodType periodType = getPeriodType(formShowParameter);
        periodType.getPeriods().entrySet().forEach(e -> {
            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setId(e.getKey());
            fieldAp.setKey(e.getKey());
            fieldAp.setName(new LocaleString(e.getValue()));
            fieldAp.setFireUpdEvt(true);
            fieldAp.setF7MultipleSelect(false);
            fieldAp.setWidth(new LocaleString("100px"));
            //添加字段
            DecimalField field = new DecimalField();
            field.setId(e.getKey());
            field.setKey(e.getKey());
            field.setNeedFormat(false);
            field.setZeroShow(false);
            // Scale 10 with precision 23 allows up to 23 digits in total, 10 of them after the
            // decimal point, for each period value.
            field.setScale(10);
            field.setPrecision(23);
            fieldAp.setField(field);
            fieldAp.createColumns();
            fieldAp.setNoDisplayScaleZero(true);
            entryAp.getItems().add(fieldAp);
        });

        return entryAp;
    }

    /**
     * 创建字段
     *
     * @param metaDataNumber
     * @return
     */
    private BasedataField createField(DimensionEntryInfo dimensionEntryInfo, String metaDataNumber, MainEntityType metricMappingMeta) {
        // Creates the column's metadata field. For an OrgProp dimension it creates an OrgField
        // that copies the org functions and builds a plain OrgEdit. Otherwise it creates a
        // BasedataField. Both reference the entity numbered metaDataNumber under the prefixed
        // dimension key.
        IDataEntityProperty dimensionProperty = metricMappingMeta.getProperties().get(dimensionEntryInfo.getDimensionIdentity());
        if (dimensionProperty instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) dimensionProperty;
            OrgField orgField = new OrgField() {
                @Override
                protected OrgEdit createServerEditor() {
                    return new OrgEdit();
                }
            };
            orgField.setOrgFuncs(orgProp.getOrgFunc());
            BasedataField basedataField = orgField;
            basedataField.setId(dimensionEntryInfo.getDimensionWithPrefix());
            basedataField.setKey(dimensionEntryInfo.getDimensionWithPrefix());
            basedataField.setBaseEntityNumber(metaDataNumber);
            return basedataField;
        } else {
            BasedataField basedataField = new BasedataField();
            basedataField.setId(dimensionEntryInfo.getDimensionWithPrefix());
            basedataField.setKey(dimensionEntryInfo.getDimensionWithPrefix());
            basedataField.setBaseEntityNumber(metaDataNumber);
            return basedataField;
        }


    }

    /**
     * True only when the entity type is a BasedataEntityType whose master-id type is 2. Entities
     * that are missing or not basedata give false.
     */
    private boolean isBizBaseData(String entityNumber) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        boolean isBizBaseData = mainType instanceof BasedataEntityType && ((BasedataEntityType) mainType).getMasteridType() == 2;
        return isBizBaseData;
    }

    /**
     * 动态创建属性
     *
     * @param newMainType
     */
    private void registerDynamicProps(MainEntityType newMainType) {
        // Registers the dynamic properties on the cloned entity's "entryentity" entry type. The
        // dimension and period keys must stay identical to the control keys, or values set through
        // the model will not reach the columns.
        EntryType entryType = (EntryType) newMainType.getAllEntities().get(ENTRY_ENTITY);
        List<DimensionEntryInfo> dimensionList = getDimensionList(null);
        MainEntityType metricMappingMeta = getMetricMappingMeta(null);
        dimensionList.forEach(dimension -> {
            String metaDataNumber = dimension.getMetaDataNumber();

            // getBasedataProp always sets an empty alias, so the isBlank branch below runs for
            // these properties and the ref id property is DB-ignored.
            BasedataProp basedataProp = getBasedataProp(dimension, metaDataNumber, metricMappingMeta);
            DynamicSimpleProperty pRefId = basedataProp.createRefIDProp();
            pRefId.setPrimaryKey(false);

            if (kd.bos.dataentity.utils.StringUtils.isBlank(basedataProp.getAlias())) {
                pRefId.setDbIgnore(true);
            } else {
                pRefId.setAlias(basedataProp.getAlias());
                pRefId.setTableGroup(basedataProp.getTableGroup());
            }

            // The ref id property is named after the dimension key plus "_id", for example "dim_a"
            // gives "dim_a_id". setRefIdPropName below must use the same name.
            pRefId.setName(basedataProp.getName() + "_id");

            // The ref id property is registered and linked before the complex property, so the
            // reference property can find its id column by the name set below.
            entryType.registerSimpleProperty(pRefId);

            basedataProp.setRefIdPropName(basedataProp.getName() + "_id");
            basedataProp.setRefIdProp(pRefId);
            entryType.registerComplexProperty(basedataProp);

        });

        PeriodType periodType = getPeriodType(null);
        periodType.getPeriods().entrySet().forEach(e -> {
            DecimalProp periodProp = new DecimalProp();
            // Each period property is named by its period key, which is also the control key and
            // the import value-map key.
            periodProp.setName(e.getKey());
            periodProp.setDisplayName(new LocaleString(e.getValue()));
            periodProp.setDbIgnore(true);
            periodProp.setAlias("");
            entryType.registerSimpleProperty(periodProp);
        });
    }

    /**
     * Creates the reference property for one dimension. It becomes an OrgProp copying the org
     * function when the mapped property is organisational, otherwise a plain BasedataProp. Its
     * display name and complex type come from the referenced entity's metadata.
     */
    private BasedataProp getBasedataProp(DimensionEntryInfo dimension, String metaDataNumber, MainEntityType metricMappingMeta) {
        IDataEntityProperty dimensionProperty = metricMappingMeta.getProperties().get(dimension.getDimensionIdentity());
        BasedataProp basedataProp;
        if (dimensionProperty instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) dimensionProperty;
            OrgProp newOrgProp = new OrgProp();
            newOrgProp.setOrgFunc(orgProp.getOrgFunc());
            basedataProp = newOrgProp;
        } else {
            basedataProp = new BasedataProp();
        }
        basedataProp.setName(dimension.getDimensionWithPrefix());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(metaDataNumber);
        basedataProp.setDisplayName(dataEntityType.getDisplayName());
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        basedataProp.setBaseEntityId(metaDataNumber);
        // The complex type is the referenced entity type, so a loaded DynamicObject of that entity
        // can be stored in the cell.
        basedataProp.setComplexType(dataEntityType);

        return basedataProp;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Declares the entry grid as a custom control, matching the id under which
        // loadCustomControlMetas adds the generated columns.
        this.getView().addCustomControls(new String[]{ENTRY_ENTITY});
    }

    /**
     * 导入
     */
    private void importExcel() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("scmdi_target_import");
        // The IMPORT action id lets closedCallBack route the dialog's result to parseImportExcel.
        parameter.setCloseCallBack(new CloseCallBack(this, IMPORT));
        this.getView().showForm(parameter);
    }

    /**
     * 关闭回调接口
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case IMPORT:
                parseImportExcel(closedCallBackEvent);
                break;
            default:
                break;
        }

    }

    /**
     * 解析导入文件
     *
     * @param closedCallBackEvent
     */
    private void parseImportExcel(ClosedCallBackEvent closedCallBackEvent) {

        // The import dialog returns the uploaded file's URL. An empty result leaves the entry
        // unchanged.
        String url = (String) closedCallBackEvent.getReturnData();
        if (StringUtils.isEmpty(url)) {
            return;
        }

        InputStream inputStream;
        TempFileCacheDownloadable.Content content = FileUtils.getFileContent(url);
        if (content == null) {
            throw new KDBizException(ResManager.loadKDString("获取不到文件内容！", "AssessTargetEntryPlugin_0", "scmc-scmdi-form", new Object[0]));
        }
        inputStream = content.getInputStream();

        List<DimensionEntryInfo> dimensionList = getDimensionList(null);
        // readExcel checks the header rows against the current dimensions and periods and throws a
        // format error on any mismatch, before any row in the model is touched.
        List<ImportData> importDataList = readExcel(inputStream, dimensionList);


        //插入行数
        int size = importDataList.size();
        // The empty-file check comes before deleteEntryData, so a rejected file keeps the existing
        // rows.
        if (size == 0) {
            throw new KDBizException(ResManager.loadKDString("不能导入空的文件，请填写目标明细之后再上传。", "AssessTargetEntryPlugin_3", "scmc-scmdi-form", new Object[0]));
        }
        this.getModel().deleteEntryData(ENTRY_ENTITY);
        // All old rows are removed and exactly one new row is created per imported row, so
        // imported row i fills entry row i.
        this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, size);
        for (int i = 0; i < size; i++) {
            // A copy of the loop index, since the lambdas below need an effectively final value.
            int rowIndex = i;
            ImportData importData = importDataList.get(i);
            Map<String, BigDecimal> valueMap = importData.getValueMap();
            Map<String, String> dimensionMap = importData.getDimensionMap();

            //赋值值
            valueMap.entrySet().forEach(stringBigDecimalEntry -> {
                // Value map keys are period keys, which are also the decimal property names, so
                // each value lands in its period column.
                this.getModel().setValue(stringBigDecimalEntry.getKey(), stringBigDecimalEntry.getValue(), rowIndex);
            });

            //赋值维度

            dimensionMap.entrySet().forEach(dimNumberEntry -> {
                String key = dimNumberEntry.getKey();
                String value = dimNumberEntry.getValue();
                // Dimension map keys come from the same dimension list in readExcel, so the lookup
                // always finds a match.
                String metaDataNumber = dimensionList.stream().filter(dim -> dim.getDimensionWithPrefix().equals(key)).findAny().get().getMetaDataNumber();

                BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(metaDataNumber);
                String entityNumber;
                // For a master-id type 2 entity, the query goes to the entity that its master-id
                // property refers to. Otherwise it goes to the dimension's own entity.
                if (dataEntityType.getMasteridType() == 2) {
                    MasterBasedataProp property = (MasterBasedataProp) dataEntityType.getProperties().get(dataEntityType.getMasteridPropName());
                    entityNumber = property.getBaseEntityId();
                } else {
                    entityNumber = metaDataNumber;
                }
                String numberProperty = dataEntityType.getNumberProperty();
                QFilter qFilter = new QFilter(numberProperty, "=", value);
                // Loads only the number and id fields of the record whose number equals the cell
                // text. When no record matches, the null result is passed to setValue and the
                // dimension stays empty.
                DynamicObject selectedData = BusinessDataServiceHelper.loadSingle(entityNumber, numberProperty + ",id", qFilter.toArray());
                this.getView().getModel().setValue(key, selectedData, rowIndex);
            });
        }
        // Reports the number of rows created, which equals the number of non-empty data rows read.
        this.getView().showTipNotification(String.format(ResManager.loadKDString("从excel中导入了%s行数据。", "AssessTargetEntryPlugin_1", "scmc-scmdi-form", new Object[0]), size));

    }

    /**
     * Reads the first sheet of a template produced by getWorkbook. Row 1 holds hidden keys, row 2
     * titles, and data starts at row 3. Column 0 is the sequence, then one column per dimension,
     * then one per period. With 2 dimensions and 3 periods, columns 1–2 are dimensions and 3–5 are
     * periods. Every key and title must match, or a format error is thrown.
     */
    public List<ImportData> readExcel(InputStream inputStream, List<DimensionEntryInfo> dimensionList) {
        PeriodType periodType = getPeriodType(null);
        Map<String, String> periods = periodType.getPeriods();
        XSSFWorkbook workbook;
        try {
            workbook = new XSSFWorkbook(inputStream);
        } catch (IOException e) {
            // An unreadable workbook becomes a business error instead of an IOException.
            throw new KDBizException("文件读取异常");
        }
        //读取一个sheet页来取值
        XSSFSheet sheet = workbook.getSheetAt(0);

        //固定第二行是字段标识，第三行是标题
        XSSFRow identifyRow = sheet.getRow(1);
        XSSFRow titleRow = sheet.getRow(2);

        // A mutable counter that the periods lambda below can advance, shared by both header
        // checks.
        AtomicInteger titleIndex = new AtomicInteger();

        //校验序号
        XSSFCell seqCell = titleRow.getCell(titleIndex.get());
        String seqTitle = seqCell.getStringCellValue();
        if (!seqTitle.equals("序号")) {
            throw new KDBizException(ResManager.loadKDString("文件格式错误，请重新下载模板文件。", "AssessTargetEntryPlugin_readExcel_failed", "scmc-scmdi-form", new Object[0]));
        }
        // Column 0 holds the sequence, so dimension columns start at index 1.
        titleIndex.getAndIncrement();

        //校验每个维度标题
        int i = 0;
        for (DimensionEntryInfo dimensionInfo : dimensionList) {
            //校验维度隐藏项
            String dimension = dimensionInfo.getDimensionWithPrefix();
            XSSFCell dimIdentifyCell = identifyRow.getCell(titleIndex.get());
            String dimIdentifyValue = dimIdentifyCell.getStringCellValue();
            if (!dimIdentifyValue.equals(dimension)) {
                throw new KDBizException(ResManager.loadKDString("文件格式错误，请重新下载模板文件。", "AssessTargetEntryPlugin_readExcel_failed", "scmc-scmdi-form", new Object[0]));
            }
            //校验维度标题
            XSSFCell dimTitleCell = titleRow.getCell(titleIndex.get());
            String dimTitleValue = dimTitleCell.getStringCellValue();
            String dimName = dimensionInfo.getDimensionName();
            // Dimension titles must equal the prefix, the 1-based position, a hyphen and the
            // dimension name, exactly as setTitle writes them. For example, the second dimension
            // named X must read with position 2 followed by "-X".
            if (!dimTitleValue.equals("维度" + (i + 1) + "-" + dimName)) {
                throw new KDBizException(ResManager.loadKDString("文件格式错误，请重新下载模板文件。", "AssessTargetEntryPlugin_readExcel_failed", "scmc-scmdi-form", new Object[0]));
            }
            i++;
            titleIndex.getAndIncrement();
        }

        //校验值标题
        periods.entrySet().forEach(entry -> {
            //值隐藏项
            String periodName = entry.getKey();
            XSSFCell periodIdentifyCell = identifyRow.getCell(titleIndex.get());
            String periodIdentifyValue = periodIdentifyCell.getStringCellValue();
            // The hidden key row must hold the period key and the title row its label, so a
            // template made for another period type or period order is rejected.
            if (!periodIdentifyValue.equals(periodName)) {
                throw new KDBizException(ResManager.loadKDString("文件格式错误，请重新下载模板文件。", "AssessTargetEntryPlugin_readExcel_failed", "scmc-scmdi-form", new Object[0]));
            }

            //校验值标题
            String periodLabel = entry.getValue();
            XSSFCell periodTitleCell = titleRow.getCell(titleIndex.get());
            String periodTitleValue = periodTitleCell.getStringCellValue();
            if (!periodTitleValue.equals(periodLabel)) {
                throw new KDBizException(ResManager.loadKDString("文件格式错误，请重新下载模板文件。", "AssessTargetEntryPlugin_readExcel_failed", "scmc-scmdi-form", new Object[0]));
            }

            titleIndex.getAndIncrement();
        });

        //从第四行开始读值
        int lastRowNum = sheet.getLastRowNum();
        List<ImportData> importDataList = new ArrayList<>();
        // getLastRowNum is the last row index, so the bound is inclusive. Reading stops at the
        // first fully empty row, and any rows after it are ignored.
        for (int rowNumber = 3; rowNumber <= lastRowNum; rowNumber++) {
            ImportData importData = new ImportData();
            XSSFRow dataRow = sheet.getRow(rowNumber);
            //如果整行都为空
            boolean rowEmpty = ExcelUtils.isRowEmpty(dataRow);
            if (rowEmpty) {
                break;
            }

            AtomicInteger columnIndex = new AtomicInteger();
            // Data reading starts at column 1. The sequence column's value is not read.
            columnIndex.getAndIncrement();
            //读取维度
            dimensionList.forEach(dimension -> {
                XSSFCell dimCell = dataRow.getCell(columnIndex.get());
                String dimValue = ExcelUtils.getStringValue(dimCell);
                // Dimension cells are kept as text codes. parseImportExcel later resolves them to
                // records by their number property.
                importData.setDimension(dimension.getDimensionWithPrefix(), dimValue);
                columnIndex.getAndIncrement();
            });
            //读取值
            periods.entrySet().forEach(entry -> {
                XSSFCell valueCell = dataRow.getCell(columnIndex.get());
                BigDecimal cellValue = ExcelUtils.getBigDecimal(valueCell);
                // Each period cell is stored under its period key in the row's value map.
                importData.setValue(entry.getKey(), cellValue);
                columnIndex.getAndIncrement();
            });
            importDataList.add(importData);
        }
        return importDataList;
    }

    /**
     * 导出导入模板
     */
    private void exportExcel() {
        Workbook workbook = getWorkbook();
        IFormView view = this.getView();
        // The file name includes the dimension count and the period type's string form, so
        // templates for different setups are easy to tell apart.
        String fileName = "指标目标值导入模板_" + getDimensionList(null).size() + "维度_" + getPeriodType(null) + ".xlsx";
        ExcelUtils.downloadExcel(workbook, view, fileName);
    }

    /**
     * 构建导入模板工作簿
     *
     * @return
     */
    public SXSSFWorkbook getWorkbook() {
        // 创建工作簿对象 一个workbook对象代表一个excel
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        // 通过工作簿对象获取sheet对象 一个sheet对象代表一个工作表
        SXSSFSheet sheet = workbook.createSheet("目标值明细");
        //说明文本
        setRemarks(workbook, sheet);
        //设置标题
        setTitle(workbook, sheet);
        // The sheet holds only the remark row and the two header rows. Users fill the data rows
        // from row 3 onward.
        return workbook;
    }

    private void setRemarks(SXSSFWorkbook workbook, SXSSFSheet sheet) {
        SXSSFRow row = sheet.createRow(0);

        int columnIndex = 0;
        SXSSFCell cell = row.createCell(columnIndex);
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setWrapText(true);
        cell.setCellValue("说明：请勿修改本文档的格式。\n维度请填写基础资料的编码。不存在的编码会被忽略。\n序号请从1开始依次填写，若序号错误的行会被忽略。");
        cell.setCellStyle(cellStyle);
        // The merged remark spans from column 0 to column dims+periods, which is the last column,
        // since the sequence column adds one. With 2 dimensions and 3 periods it covers columns 0
        // to 5.
        CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, getDimensionList(null).size() + getPeriodType(null).getPeriods().size());
        sheet.addMergedRegion(cellRangeAddress);
        // POI row heights are in twentieths of a point, so 1000 gives a 50-point row that fits the
        // wrapped three-line note.
        row.setHeight((short) 1000);
    }

    private void setTitle(SXSSFWorkbook workbook, SXSSFSheet sheet) {
        //由于标题是动态的，因此提取标识信息放在隐藏行
        SXSSFRow identifyRow = sheet.createRow(1);
        SXSSFRow titleRow = sheet.createRow(2);

        //表头单元格样式
        CellStyle titleStyle = ExcelUtils.getTitleStyle(workbook);
        //维度列的样式
        CellStyle dimensionDataStyle = ExcelUtils.getDimensionDataStyle(workbook);
        //值列的样式
        CellStyle valueDataStyle = ExcelUtils.getValueDataStyle(workbook);


        //列Index
        AtomicInteger columnIndex = new AtomicInteger();
        //直接一行上构建标题行
        SXSSFCell seqCell = titleRow.createCell(columnIndex.get());
        seqCell.setCellValue("序号");
        seqCell.setCellStyle(titleStyle);
        // POI column widths are in 1/256 of a character width.
        sheet.setColumnWidth(columnIndex.get(), 2000);
        columnIndex.getAndIncrement();
        List<DimensionEntryInfo> dimensionList = getDimensionList(null);
        Map<String, String> periods = getPeriodType(null).getPeriods();

        int dimensionIndex = 0;
        for (DimensionEntryInfo dimensionEntryInfo : dimensionList) {
            // The default column style applies to cells users add below the headers, so dimension
            // and value columns get their own data styles.
            sheet.setDefaultColumnStyle(columnIndex.get(), dimensionDataStyle);
            //构建隐藏行
            SXSSFCell identifyCell = identifyRow.createCell(columnIndex.get());
            identifyCell.setCellValue(dimensionEntryInfo.getDimensionWithPrefix());
            identifyCell.setCellStyle(titleStyle);
            sheet.setColumnWidth(columnIndex.get(), 8000);
            //构建标题行
            SXSSFCell titleCell = titleRow.createCell(columnIndex.get());
            // Builds the same title string that readExcel expects for this dimension position.
            titleCell.setCellValue("维度" + (dimensionIndex + 1) + "-" + dimensionEntryInfo.getDimensionName());
            titleCell.setCellStyle(titleStyle);
            sheet.setColumnWidth(columnIndex.get(), 8000);
            dimensionIndex++;
            columnIndex.getAndIncrement();
        }

        // Periods follow the dimensions in map order, which is the order readExcel checks.
        periods.entrySet().forEach(entry -> {
            sheet.setDefaultColumnStyle(columnIndex.get(), valueDataStyle);
            //构建隐藏行
            SXSSFCell periodIdentifyCell = identifyRow.createCell(columnIndex.get());
            periodIdentifyCell.setCellValue(entry.getKey());
            periodIdentifyCell.setCellStyle(titleStyle);
            //构建标题行
            SXSSFCell periodTitleCell = titleRow.createCell(columnIndex.get());
            periodTitleCell.setCellValue(entry.getValue());
            periodTitleCell.setCellStyle(titleStyle);
            sheet.setColumnWidth(columnIndex.get(), 3000);

            columnIndex.getAndIncrement();
        });
        // 设置隐藏行
        identifyRow.setHidden(true);
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The lookup list is forced to single selection, matching the one reference value each
        // dimension cell can hold.
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        listShowParameter.setMultiSelect(false);
    }
}
