/*
 * Fills a side-slip detail page for one warning result record. A custom event carries the record's
 * form key and id, and they are kept in the page cache. When new data is created, the page copies
 * header fields into the model and draws the dimension panels and threshold text at once. It loads
 * the latest metric values on a pool thread while a client callback polls every second, and draws
 * the metric panels once the page cache marks them ready. Solution schemes become collapsible
 * panels whose clickable operation labels are stored as JSON in the page cache, so onGetControl
 * and click can find them in later events. The process buttons run reprocess or process-completed
 * on the record, then refresh this page and the parent bill list.
 */
package kd.scmc.scmdi.form.plugin.form.solution;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.kingdee.bos.qing.modeler.api.exception.ModelException;
import com.kingdee.bos.qing.modeler.api.response.Row;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scmc.scmdi.business.metric.MetricDataHelper;
import kd.scmc.scmdi.business.metric.MetricServiceHolder;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;
import kd.scmc.scmdi.form.common.pojo.SolutionSchemeOperation;
import kd.scmc.scmdi.form.enumeration.solution.OperationObjectEnum;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;
import kd.scmc.scmdi.form.enumeration.solution.SpecificOperationEnum;
import kd.scmc.scmdi.form.vo.warning.DynamicField;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Form plugin that also acts as tips listener for the duplicate-count field. It has no instance
 * fields, so every value it carries from one event to the next lives in the page cache under the
 * keys declared below.
 */
public class WarningWorkBenchDetailPlugin extends AbstractFormPlugin implements TipsListener {

	private static final Log log = LogFactory.getLog(WarningWorkBenchDetailPlugin.class);

	/**
	 * Custom event key that opens the page for a record. It is also stored under
	 * "custom_event_name" so that afterCreateNewData knows whether to build the content.
	 */
	public static final String AFTER_SHOW_SLIDE_BILL = "afterShowSlideBill";

	/**
	 * Custom event key that clears the dynamic panels, the threshold text and the cached bill id.
	 */
	public static final String SIDESLIPPING_FLEX = "sideslippingFlex";

	/**
	 * Name of the client callback that polls until the background metric load has finished.
	 */
	public static final String ASYNC_BUILD_WARNING_RESULT = "asyncBuildWarningResult";

	/**
	 * Used both as the page cache key and as the event parameter key for the form key of the
	 * warning result entity.
	 */
	public static final String WARNING_RESULT_FORM_KEY = "warningResultFormKey";

	public static final String SOLUTION_PARENT_FLEX = "solution_parent_flex";

	/**
	 * Outer container whose child SOLUTION_PARENT_FLEX is replaced each time the schemes are
	 * rebuilt or cleared.
	 */
	public static final String SOLUTION_SCHEME_FLEX = "solution_scheme_flex";

	public static final String METRIC_MODULE_FLEX = "metricmoduleflex";


	/**
	 * Page cache key for the page that holds the bill list, which afterSucceed refreshes after an
	 * operation.
	 */
	public static final String PARENT_PAGE_ID = "parentPageId";

	public static final String BILL_ID = "billId";

	public static final String PAGE_ID = "pageId";

	/**
	 * Page cache key for a JSON array of SolutionSchemeOperation, with one element for each
	 * clickable operation label built on this page.
	 */
	public static final String CLICK_LISTENER_KEYS = "click_listener_Keys";

	/**
	 * Entry entity of a solution scheme that holds the references to its operations.
	 */
	public static final String SOLUTION_ENTITY = "entryentity";

	public static final String WARNING_OBJECT = "warning_object";

	/**
	 * Page cache key for the JSON map from metric field key to the display text of the latest
	 * value, written by the background task.
	 */
	public static final String LATEST_METRIC = "latest_metric";

	/**
	 * Page cache key for the id of the warning result whose latest metrics are stored.
	 * isLoadedLatestMetric compares it with the current record's id.
	 */
	public static final String LATEST_METRIC_WARNING_RESULT_ID = "latest_metric_warning_result_id";

	/**
	 * Delay in milliseconds passed to addClientCallBack for each poll of the metric load.
	 */
	public static final int DURATION = 1000;

	/**
	 * Registers this plugin as tips listener on the duplicated_count field, so beforeShowTips
	 * decides whether that field's tip form is shown.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		TextEdit textEdit = this.getControl("duplicated_count");
		textEdit.addTipsListener(this);
	}

	/**
	 * 初始化页面
	 */
	private void initPage(CustomEventArgs e) {
		// The event arguments are a JSON object: its params map holds the form key, the bill id
		// and the main page id, and its pageId is the parent page. All four values are cached as
		// strings. The refresh operation is invoked only after every key is cached, so whatever it
		// triggers can read them.
		String eventArgs = e.getEventArgs();
		Map eventParams = JSON.parseObject(eventArgs, Map.class);
		Map<String, Object> params = (Map<String, Object>) eventParams.get("params");
		Object entityKey = params.get(WARNING_RESULT_FORM_KEY);
		Object billId = params.get(BILL_ID);
		this.getPageCache().put(BILL_ID, String.valueOf(billId));
		this.getPageCache().put(PARENT_PAGE_ID, String.valueOf(eventParams.get(PAGE_ID)));
		this.getPageCache().put(WARNING_RESULT_FORM_KEY, String.valueOf(entityKey));
		this.getPageCache().put("mainPageId", String.valueOf(params.get("mainPageId")));
		this.getView().invokeOperation("refresh");
	}

	/**
	 * Reads back the operations registered by addClickListenerKey. A blank cache value gives an
	 * empty list, so no control is replaced and no click is matched.
	 */
	private List<SolutionSchemeOperation> getRegisterClickOperations() {
		final IPageCache pageCache = this.getView().getPageCache();
		final String clickListenerKeys = pageCache.get(CLICK_LISTENER_KEYS);
		if (StringUtils.isBlank(clickListenerKeys)) {
			return new ArrayList<>(0);
		}

		return JSONArray.parseArray(clickListenerKeys, SolutionSchemeOperation.class);
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		// The operation labels are created at runtime. When the platform asks for a control whose
		// key matches a registered button key, a Button bound to this view with this plugin as
		// click listener is supplied. Every other key keeps the default control.
		List<SolutionSchemeOperation> operations = getRegisterClickOperations();
		if (operations.stream().anyMatch(operation -> operation.getButtonKey().equals(e.getKey()))) {
			Button button = new Button();
			button.setKey(e.getKey());
			button.setView(this.getView());
			button.addClickListener(this);
			e.setControl(button);
		}
	}

	/**
	 * Appends one operation to the cached JSON list and writes the whole list back. Nothing in
	 * this class removes entries, so each rebuild of the schemes appends them again with the same
	 * keys, and click accepts any matching entry.
	 */
	private void addClickListenerKey(SolutionSchemeOperation operation) {
		final IPageCache pageCache = this.getView().getPageCache();
		final String clickListenerKeys = pageCache.get(CLICK_LISTENER_KEYS);
		List<SolutionSchemeOperation> operations;
		if (StringUtils.isBlank(clickListenerKeys)) {
			operations = new ArrayList<>(4);
		} else {
			operations = JSONArray.parseArray(clickListenerKeys, SolutionSchemeOperation.class);
		}
		operations.add(operation);
		String clickKeysStr = JSONArray.toJSONString(operations);
		pageCache.put(CLICK_LISTENER_KEYS, clickKeysStr);
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		// The source is cast to Button, which is the type onGetControl supplies for registered
		// keys. The matching operation gives a FormShowParameter from SpecificOperationEnum. That
		// form is shown in the main page's view with the main page id as custom parameter, and the
		// action is sent to that view. The side page is closed only after this.
		Button button = (Button) e.getSource();
		List<SolutionSchemeOperation> registerClickOperations = getRegisterClickOperations();
		registerClickOperations.stream().filter(operation -> button.getKey().equals(operation.getButtonKey())).findAny()
				.ifPresent(item -> {
					FormShowParameter showFormParameter = SpecificOperationEnum.getShowFormParameter(
							item.getSpecificOperation(), item.getOperationObject());
					showFormParameter.setCustomParam(PAGE_ID, this.getPageCache().get("mainPageId"));
					IFormView view = this.getView().getView(this.getPageCache().get("mainPageId"));
					view.showForm(showFormParameter);
					this.getView().sendFormAction(view);
					this.closeSidePage();
				});

	}
	/**
	 * Queues a client action that hides the "scmdi_wwb_detail" slide bill. The only server-side
	 * change is the queued action.
	 */
	private void closeSidePage() {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String, Object> showParams = new HashMap<>(4);
		showParams.put("formId", "scmdi_wwb_detail");
		showParams.put("show", false);
		proxy.addAction("showSlideBill", showParams);
	}

	private String getWarningResultFormKey() {
		return this.getPageCache().get(WARNING_RESULT_FORM_KEY);
	}

	/**
	 * Returns 0 when no bill id is cached; getWarningResult treats 0 as no record. The conditional
	 * unboxes to long before being boxed again as the Long result.
	 */
	private Long getBillId() {
		return StringUtils.isNotBlank(this.getPageCache().get(BILL_ID))
				? Long.parseLong(this.getPageCache().get(BILL_ID))
				: 0;
	}

	/**
	 * Page id cached by initPage from the custom event. afterSucceed uses it to reach the list
	 * page.
	 */
	private String getParentPageId() {
		return this.getPageCache().get(PARENT_PAGE_ID);
	}

	/**
	 * 构造页面辅助信息
	 * 
	 * @param warningResult
	 */
	private void buildOtherInfo(DynamicObject warningResult) {
		IDataModel model = this.getModel();
		Object billNo = warningResult.get("billno");
		model.setValue("warning_number", billNo);
		// Group and warning object are set by primary key. A missing reference sets the field to
		// null, so the value from a previously shown record does not remain.
		Object warningGroupPk = warningResult.getDynamicObject("warning_config.group") != null
				? warningResult.getDynamicObject("warning_config.group").getPkValue()
				: null;
		model.setValue("warning_group", warningGroupPk);
		Object warningObjectPk = warningResult.getDynamicObject(WARNING_OBJECT) != null
				? warningResult.getDynamicObject(WARNING_OBJECT).getPkValue()
				: null;
		model.setValue("warning_object", warningObjectPk);

		Object processor = warningResult.get("processor");
		model.setValue("processor", processor);

		Object processingDate = warningResult.get("processingtime");
		model.setValue("processingtime", processingDate);

		Object processingWay = warningResult.get("processingway");
		model.setValue("processingway", processingWay);
	}

	/**
	 * 构造预警解决方案
	 *
	 * @param solutionEntries 解决方案
	 */
	private void buildWarningSolutionScheme(DynamicObject[] solutionEntries) {
		// The scheme panel is built entirely as metadata, turned into a control map with
		// createControl, and swapped into solution_scheme_flex in place of the previous
		// solution_parent_flex.
		FlexPanelAp solutionParentFlex = getSpecificScheme(solutionEntries);
		buildCustomControl(SOLUTION_SCHEME_FLEX, SOLUTION_PARENT_FLEX,
				Collections.singletonList(solutionParentFlex.createControl()));
	}

	private FlexPanelAp getSpecificScheme(DynamicObject[] solutionSchemes) {
		// With schemes, a new full-size column panel holds one sub-panel per scheme, in the order
		// given. With none, the designed solution_parent_flex is read from this form's runtime
		// metadata in the current language, so the designer's layout is restored. If no top-level
		// item has that key, an empty panel is used instead.
		if (solutionSchemes.length > 0) {
			FlexPanelAp solutionParentFlex = new FlexPanelAp();
			solutionParentFlex.setKey(SOLUTION_PARENT_FLEX);
			solutionParentFlex.setWidth(new LocaleString("100%"));
			solutionParentFlex.setHeight(new LocaleString("100%"));
			solutionParentFlex.setDirection("column");
			solutionParentFlex.setOverflow("visible");
			// 解决方案
			solutionParentFlex.getItems().addAll(getSchemeSubFlex(Arrays.asList(solutionSchemes)));
			solutionParentFlex.setAlignItems("center");
			return solutionParentFlex;
		} else {
			String idByNumber = MetadataDao.getIdByNumber(this.getModel().getDataEntityType().getName(),
					MetaCategory.Form);
			FormMetadata mainMeta = (FormMetadata) MetadataDao.readRuntimeMeta(idByNumber, MetaCategory.Form);
			String langTag = RequestContext.get().getLang().getLangTag();
			mainMeta.buildDesignMeta(langTag);
			return (FlexPanelAp) mainMeta.getItems().stream()
					.filter(item -> SOLUTION_PARENT_FLEX.equals(item.getKey()))
					.findFirst().orElseGet(FlexPanelAp::new);
		}
	}


	/**
	 * The list position becomes the scheme's index. The index is part of every control key inside
	 * the scheme and decides that only the first scheme starts expanded.
	 */
	private List<FlexPanelAp> getSchemeSubFlex(List<DynamicObject> solutionSchemes) {
		List<FlexPanelAp> solutionSchemePanels = new ArrayList<>(4);
		for (int i = 0; i < solutionSchemes.size(); i++) {
			FlexPanelAp schemeFlex = getSpecificScheme(solutionSchemes.get(i), i);
			solutionSchemePanels.add(schemeFlex);
		}
		return solutionSchemePanels;
	}

	/**
	 * 构造自定义布局
	 *
	 * @param parentFlex layout
	 * @param childFlex  控件布局
	 * @param items      控件
	 */
	private void buildCustomControl(String parentFlex, String childFlex, List<Map<String, Object>> items) {
		Container solutionSchemeFlex = this.getControl(parentFlex);
		// The old child is deleted by key before the new items are added, so repeated builds
		// replace panels rather than stack them. customEvent passes a single empty map, which
		// leaves only that in place of the old child.
		solutionSchemeFlex.deleteControls(new String[] { childFlex });
		solutionSchemeFlex.addControls(items);
	}

	private FlexPanelAp getSpecificScheme(DynamicObject solutionScheme, int index) {
		// Each scheme becomes a collapsible grey column panel keyed scheme_flex plus its index,
		// titled with the scheme name. It holds a description title, the description (or "-" when
		// blank), an operations title, and the operation panels. For example, index 0 gives key
		// scheme_flex0, expanded; index 2 gives scheme_flex2, collapsed.
		FlexPanelAp schemeFlex = new FlexPanelAp();
		schemeFlex.setKey("scheme_flex" + index);
		schemeFlex.setDirection("column");
		schemeFlex.setBackColor("#F6F6F6");
		schemeFlex.setOverflow("visible");
		Margin margin = new Margin();
		margin.setBottom("12px");
		Padding padding = new Padding();
		padding.setLeft("12px");
		padding.setRight("12px");
		Style style = new Style();
		style.setMargin(margin);
		style.setPadding(padding);
		schemeFlex.setStyle(style);

		schemeFlex.setCollapsible(true);
		schemeFlex.setDefaultcollapse(index != 0);
		schemeFlex.setWidth(new LocaleString("100%"));
		schemeFlex.setName(new LocaleString(solutionScheme.getString("name")));
		// region 解决方案描述
		LabelAp schemeDescriptionTitle = new LabelAp();
		schemeDescriptionTitle.setStyle(getMarginBottomStyle("6px"));
		String descriptionTitle = ResManager.loadKDString("解决方案描述", "WarningWorkBenchPlugin_1", "scmc-scmdi-form");
		schemeDescriptionTitle.setName(new LocaleString(descriptionTitle));
		schemeDescriptionTitle.setKey("scheme_description_title" + index);
		schemeDescriptionTitle.setForeColor("#666666");
		schemeFlex.getItems().add(schemeDescriptionTitle);

		LabelAp schemeDescriptionContent = new LabelAp();
		Style contentStyle = getMarginBottomStyle("16px");
		setFieldBorder(contentStyle);
		schemeDescriptionContent.setStyle(contentStyle);
		schemeDescriptionContent.setKey("label_content_" + index);
		schemeDescriptionContent
				.setName(new LocaleString(StringUtils.isBlank(solutionScheme.getString("description")) ? "-" : solutionScheme.getString("description")));
		schemeDescriptionContent.setFontSize(14);
		schemeDescriptionContent.setWidth(new LocaleString("100%"));
		schemeDescriptionContent.setHeight(new LocaleString("20px"));
		schemeFlex.getItems().add(schemeDescriptionContent);
		// endregion

		// region 操作
		LabelAp stepLabelAp = new LabelAp();
		Style stepStyle = getMarginBottomStyle("6px");
		stepLabelAp.setStyle(stepStyle);
		stepLabelAp.setKey("label_step_" + index);
		String stepTitle = ResManager.loadKDString("操作", "WarningWorkBenchPlugin_2", "scmc-scmdi-form");
		stepLabelAp.setName(new LocaleString(stepTitle));
		stepLabelAp.setForeColor("#666666");
		schemeFlex.getItems().add(stepLabelAp);

		// Keeps only entries whose referenced operation has an enable value equal to the string
		// "1". A disabled operation therefore gets no panel, and if nothing survives, the
		// placeholder is shown.
		List<DynamicObject> solutionOperations = solutionScheme.getDynamicObjectCollection(SOLUTION_ENTITY).stream()
				.filter(entry -> "1".equals(entry.get("operation.enable")))
				.collect(Collectors.toList());

		List<FlexPanelAp> operationPanelAps = this.getOperationStepFlex(index, solutionOperations);
		schemeFlex.getItems().addAll(operationPanelAps);
		// endregion
		return schemeFlex;
	}

	/**
	 * 设置底部边框
	 * @param style
	 * @return
	 */
	private Style setFieldBorder(Style style) {
		// Changes the given Style in place, adding a thin light bottom border, and returns that
		// same object so that it can be used inline.
		Border border = new Border();
		border.setBottom("1px solid #E5E5E5");
		style.setBorder(border);
		return style;
	}

	/**
	 * Creates a new Style that sets only a bottom margin. It is used to space out the stacked
	 * labels.
	 */
	private static Style getMarginBottomStyle(String bottom) {
		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom(bottom);
		style.setMargin(margin);
		return style;
	}

	/**
	 * 获取操作步骤
	 * 
	 * @param index
	 * @param operations
	 * @return
	 */
	private List<FlexPanelAp> getOperationStepFlex(int index, List<DynamicObject> operations) {
		// Operations missing a specific operation or an operation object are dropped. If none
		// remain, the "no available operation" placeholder is shown instead.
		List<DynamicObject> usableOperations = operations.stream()
				.filter(operation -> StringUtils.isNotBlank(operation.getString("operation.specificoperation"))
						&& StringUtils.isNotBlank(operation.getString("operation.operationobject")))
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(usableOperations)) {
			return getNoOperationTipFlexAp();
		}
		return getSpecificOperationFlexPanelAps(index, usableOperations);
	}

	private List<FlexPanelAp> getSpecificOperationFlexPanelAps(int index, List<DynamicObject> operations) {
		// Builds one white padded panel per operation, holding its name, its description and a
		// clickable blue link. Control keys join index and i as text, as the button key does; for
		// example, scheme 0 with operation 3 gives operation_flex03.
		int size = operations.size();
		List<FlexPanelAp> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			FlexPanelAp operationFlex = new FlexPanelAp();
			operationFlex.setWidth(new LocaleString("100%"));
			operationFlex.setBackColor("#ffffff");
			operationFlex.setOverflow("visible");
			Style style = getMarginBottomStyle("12px");
			Padding padding = new Padding();
			padding.setBottom("12px");
			padding.setTop("12px");
			padding.setLeft("12px");
			padding.setRight("12px");
			style.setPadding(padding);
			operationFlex.setStyle(style);
			operationFlex.setKey("operation_flex" + index + i);
			operationFlex.setDirection("column");
			LabelAp operationName = new LabelAp();
			operationName.setKey("operation_name" + index + i);
			DynamicObject operation = operations.get(i);
			operationName.setName(new LocaleString(operation.getString("operation.name")));
			operationFlex.getItems().add(operationName);

			LabelAp operationDescription = new LabelAp();
			operationDescription.setWidth(new LocaleString("500px"));
			operationDescription.setKey("operation_description" + index + i);
			operationDescription.setName(new LocaleString(operation.getString("operation.description")));
			operationFlex.getItems().add(operationDescription);
			LabelAp specificOperation = new LabelAp();
			// index and i are joined as text, as in the keys above: index 1 with operation 2 gives
			// the prefix "12", and the operation and object codes follow it.
			String buttonKey = "" + index + i + operation.getString("operation.specificoperation")
					+ operation.getString("operation.operationobject");
			specificOperation.setKey(buttonKey);
			SolutionSchemeOperation solutionSchemeOperation = new SolutionSchemeOperation();
			solutionSchemeOperation.setButtonKey(buttonKey);
			solutionSchemeOperation.setOperationObject(operation.getString("operation.operationobject"));
			solutionSchemeOperation.setSpecificOperation(operation.getString("operation.specificoperation"));
			// The link's operation is registered while its metadata is built, so that a later
			// click on this key can be matched in onGetControl and click.
			this.addClickListenerKey(solutionSchemeOperation);
			specificOperation.setForeColor("#5582F3");
			specificOperation.setClickable(true);
			// The link text is the operation name followed directly by the bill name of the
			// operation object, with no separator between them.
			specificOperation
					.setName(new LocaleString(SpecificOperationEnum.getOperationName(
							operation.getString("operation.specificoperation"))
							+ OperationObjectEnum.getBillNameByBillKey(operation.getString("operation.operationobject"))));
			operationFlex.getItems().add(specificOperation);
			result.add(operationFlex);
		}
		return result;

	}

	/**
	 * Returns a one-item list holding a grey column panel with an image panel and a localized
	 * label. It is used when a scheme has no usable operation. The keys are fixed, so each such
	 * panel uses the same control keys.
	 */
	private static ArrayList<FlexPanelAp> getNoOperationTipFlexAp() {
		ArrayList<FlexPanelAp> flexItems = new ArrayList<>(1);
		FlexPanelAp noDataTipFlex = new FlexPanelAp();
		noDataTipFlex.setKey("no_data_warning_flex");
		noDataTipFlex.setBKRepeat("default");
		noDataTipFlex.setAlignItems("center");
		noDataTipFlex.setWidth(new LocaleString("100%"));
		noDataTipFlex.setHeight(new LocaleString("150x"));
		noDataTipFlex.setBackColor("#F6F6F6");
		noDataTipFlex.setGrow(1);
		noDataTipFlex.setWrap(false);
		noDataTipFlex.setDirection("column");
		FlexPanelAp nodataTip = new FlexPanelAp();
		nodataTip.setBKFull(true);
		nodataTip.setKey("no_data_image_flex");
		nodataTip.setBKRepeat("default");
		nodataTip.setHeight(new LocaleString("78px"));
		nodataTip.setWidth(new LocaleString("138PX"));
		nodataTip.setDirection("column");
		nodataTip.setAlignItems("center");
		nodataTip.setGrow(1);
		nodataTip.setWrap(false);
		nodataTip.setBackgroundImg("/kingdee/scmc/images/pc/emotion/scmdi_no_warning_solution_tip.png");
		LabelAp labelAp = new LabelAp();
		labelAp.setKey("no_data_operations_tips");
		String noDataTip = ResManager.loadKDString("暂无可用的操作", "WarningWorkBenchDetailPlugin_0", "scmc-scmdi-form");
		labelAp.setName(new LocaleString(noDataTip));
		Style tipsLabelStyle = new Style();
		Margin margin = new Margin();
		margin.setBottom("12px");
		margin.setTop("6px");
		tipsLabelStyle.setMargin(margin);
		labelAp.setStyle(tipsLabelStyle);
		noDataTipFlex.getItems().add(nodataTip);
		noDataTipFlex.getItems().add(labelAp);
		flexItems.add(noDataTipFlex);
		return flexItems;
	}

	/**
	 * 构造预警结果，主要指维度，度量等
	 * @param warningResult 预警结果
	 */
	private void buildWarningResultInfo(DynamicObject warningResult) {
		// The metric mapping is read once and captured by the background task. The callback is
		// scheduled DURATION ms ahead before the task starts. Meanwhile the dimension panels and
		// the threshold text are drawn on the request thread without waiting for the metrics.
		MetricMapping metricMapping = getMetricMapping(warningResult);
		this.getView().addClientCallBack(ASYNC_BUILD_WARNING_RESULT, DURATION);
		// executeOnce runs the latest-metric query on a pool thread under this class name, so this
		// request does not wait for the metric service.
		ThreadPools.executeOnce(this.getClass().getName(), () -> {
			Map<String, String> metricMap = new HashMap<>(0);
			try {
				metricMap = convertToMap(metricMapping, warningResult);
			} finally {
				// The values go in before the id that marks them loaded. A failed task stores none,
				// so the callback stops polling and shows "-".
				this.getPageCache().put(LATEST_METRIC, JSON.toJSONString(metricMap));
				this.getPageCache().put(LATEST_METRIC_WARNING_RESULT_ID, warningResult.getString("id"));
			}
		});

		FlexPanelAp dimensionFlex = this.getDimensionFlex(warningResult, metricMapping);
		buildCustomControl("dimensionmoduleflex", "dimensionflex", Collections.singletonList(dimensionFlex.createControl()));
		buildThreshold(warningResult);
	}

	/**
	 * 转换为MAP
	 * @param metricMapping 影射关系
	 * @param warningResult 预警结果
	 * @return 转换
	 */
	private Map<String, String> convertToMap(MetricMapping metricMapping, DynamicObject warningResult) {
		// Without a mapping there is nothing to load, and an empty map is stored. Otherwise, the
		// mapping's business entity metadata supplies each field's property, and the metric
		// service returns the latest row for this warning result. Each mapping entry then maps its
		// metric field key to getLastValue's text. Two entries with the same metric field key make
		// toMap throw IllegalStateException.
		if (metricMapping == null) {
			return new HashMap<>(0);
		}
		String metricMetaNumber = metricMapping.getBizEntity().getNumber();
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(metricMetaNumber);
		DataEntityPropertyCollection properties = dataEntityType.getProperties();
		Row latestMetric = MetricServiceHolder.getMetricService().getLatestMetricsByWarningResult(metricMapping,
				warningResult);

		return metricMapping.getMetricMappingEntry().stream()
				.collect(Collectors.toMap(MetricMappingEntry::getMetricFieldKey, metricMappingEntry -> {
					IDataEntityProperty entityProperty = properties.get(metricMappingEntry.getBizEntityFieldKey());
					return getLastValue(entityProperty, latestMetric, metricMappingEntry);
				}));
	}

	/**
	 * Parses the cached JSON map. A blank value gives an empty map, and every metric then shows
	 * "-" as its latest value.
	 */
	private Map<String, String> getLatestMetric() {
		IPageCache pageCache = this.getPageCache();
		String latestMetric = pageCache.get(LATEST_METRIC);
		if (StringUtils.isNotBlank(latestMetric)) {
			return JSON.parseObject(latestMetric, Map.class);
		}
		return new HashMap<>(2);
	}

	/**
	 * 确认是否加载过最新数据
	 *
	 * @return true 加载过
	 */
	private boolean isLoadedLatestMetric(String billId) {
		// True only when the cached id equals this record's id. Metrics stored for a record shown
		// earlier are therefore not drawn for the one shown now.
		String loadedResultId = this.getPageCache().get(LATEST_METRIC_WARNING_RESULT_ID);
		if (StringUtils.isNotBlank(loadedResultId) && billId.equals(loadedResultId)) {
			return true;
		}
		return false;
	}


	public void buildMetricControl() {
		// Called on each poll, and the record is reloaded each time. Until the background task
		// stores the id, another callback is scheduled, so polls fall at about 1000 ms, 2000 ms,
		// 3000 ms and so on. On the first poll that finds the id, the metric panel is drawn and no
		// further callback is scheduled.
		DynamicObject warningResult = this.getWarningResult();
		String id = warningResult.getString("id");
		if (!this.isLoadedLatestMetric(id)) {
			// 最新度量尚未加载完成，稍后再次回调
			this.getView().addClientCallBack(ASYNC_BUILD_WARNING_RESULT, DURATION);
		} else {
			this.buildMetricField(warningResult);
		}

	}

	/**
	 * 构造度量字段
	 * @param warningResult 预警结果
	 */
	private void buildMetricField(DynamicObject warningResult) {
		// The mapping is looked up again from the reloaded record rather than passed along from
		// buildWarningResultInfo. The built panel replaces metricflex inside metricmoduleflex.
		MetricMapping metricMapping = getMetricMapping(warningResult);
		FlexPanelAp metricFlex = this.getMetricFlex(warningResult, metricMapping);
		buildCustomControl(METRIC_MODULE_FLEX, "metricflex", Collections.singletonList(metricFlex.createControl()));
	}

	/**
	 * 获取度量影射
	 * @param warningResult 预警结果
	 * @return 度量影射
	 */
	private static MetricMapping getMetricMapping(DynamicObject warningResult) {
		// Looks up the mapping by the warning object's id. A null result is handled by
		// convertToMap, getDisplayedFieldEntry and clientCallBack.
		return MetricDataHelper.getMetricMapping(warningResult.getString(WARNING_OBJECT + ".id"));
	}

	private FlexPanelAp getDimensionFlex(DynamicObject warningResult, MetricMapping metricMapping) {
		// Shows one title-and-value pair per dimension entry, using the display value stored on
		// the record. getDisplayedFieldEntry keeps only entries whose key is among the metric
		// fields, so the lookup below always finds its field and the empty DynamicField fallback
		// is not reached.
		FlexPanelAp dimensionFlex = new FlexPanelAp();
		dimensionFlex.setKey("dimensionflex");

		List<DynamicField> metricFields = getMetricFields(warningResult);

		List<MetricMappingEntry> displayedMetricEntry = getDisplayedFieldEntry(metricFields, metricMapping,
				FieldTypeEnum.DIMENSION);
		List<ControlAp<?>> dimensionItems = displayedMetricEntry.stream().map(dimension -> {
			DynamicField dynamicField = metricFields.stream()
					.filter(field -> dimension.getBizEntityFieldKey().equals(field.getKey())).findFirst()

					.orElseGet(DynamicField::new);
			return getDynamicFieldAp(dynamicField, dynamicField.getDisplayValue(), dimension);
		}).collect(Collectors.toList());

		dimensionFlex.getItems().addAll(dimensionItems);
		return dimensionFlex;
	}

	/**
	 * 获取动态属性字段
	 * @param warningResult 预警结果
	 * @return 动态字段
	 */
	private List<DynamicField> getMetricFields(DynamicObject warningResult) {
		// dynamic_fields_tag holds JSON that maps a group name to a list of fields, and only the
		// "fromMetric" list is read. A tag that parses to null gives an empty list.
		String dynamicFieldsTag = warningResult.getString("dynamic_fields_tag");
		Map<String, List<DynamicField>> map = JSON.parseObject(dynamicFieldsTag,
				new TypeReference<Map<String, List<DynamicField>>>() {
				}, new Feature[0]);
		if (map != null) {
			return map.get("fromMetric");
		}
		return new ArrayList<>(0);
	}

	/**
	 * 获取度量字段
	 *
	 * @param warningResult 预警结果
	 * @param metricMapping 度量影射
	 * @return 度量控件
	 */
	private FlexPanelAp getMetricFlex(DynamicObject warningResult, MetricMapping metricMapping) {
		// Each metric shows the value stored on the warning result and the latest value, joined by
		// " / ". For example, a stored 120 with a latest 95 shows "120 / 95"; with no latest value
		// it shows "120 / -".
		Map<String, String> latestMetricMap = getLatestMetric();

		List<DynamicField> metricFields = getMetricFields(warningResult);

		List<MetricMappingEntry> displayedFieldEntries = getDisplayedFieldEntry(metricFields, metricMapping,
				FieldTypeEnum.METRIC);

		List<ControlAp<?>> metricFlexItems = displayedFieldEntries.stream().map(entry -> {
			DynamicField dynamicField = metricFields.stream()
					.filter(field -> entry.getBizEntityFieldKey().equals(field.getKey())).findFirst()
					.orElseGet(DynamicField::new);

			final String lastValue = latestMetricMap.get(entry.getMetricFieldKey()) != null
					? latestMetricMap.get(entry.getMetricFieldKey())
					: "-";

			final String metricValue = dynamicField.getDisplayValue() + " / " + lastValue;
			return getDynamicFieldAp(dynamicField, metricValue, entry);
		}).collect(Collectors.toList());

		FlexPanelAp metricFlex = new FlexPanelAp();
		metricFlex.setKey("metricflex");
		metricFlex.getItems().addAll(metricFlexItems);
		return metricFlex;
	}

	private List<MetricMappingEntry> getDisplayedFieldEntry(List<DynamicField> dynamicFields,
			MetricMapping metricMapping, FieldTypeEnum fieldType) {
		// A warning object with no metric mapping has no fields to show.
		if (metricMapping == null) {
			return new ArrayList<>(0);
		}
		// Keeps, in the mapping's order, the entries whose type code matches the requested type
		// and whose business field key is one of the record's dynamic field keys.
		Set<String> keySet = dynamicFields.stream().map(DynamicField::getKey).collect(Collectors.toSet());
		return metricMapping.getMetricMappingEntry().stream().filter(
				metricMappingEntry -> fieldType.getTypeCode().equals(metricMappingEntry.getFieldType().getTypeCode())
						&& keySet.contains(metricMappingEntry.getBizEntityFieldKey()))
				.collect(Collectors.toList());

	}

	private FlexPanelAp getDynamicFieldAp(DynamicField dynamicField, String fieldText,
			MetricMappingEntry metricMappingEntry) {
		// Builds a column with a small grey title and a 150px value label, both keyed from the
		// business field key. Metrics get size-16 orange text with no border, and dimensions get
		// size-14 dark text with a bottom border. Both kinds get 6px of vertical padding.
		String metricKey = metricMappingEntry.getBizEntityFieldKey();
		String title = dynamicField.getFieldName();
		LabelAp labelTitle = new LabelAp();
		labelTitle.setForeColor("#666666");
		labelTitle.setName(new LocaleString(title));
		labelTitle.setKey(metricKey + "_title");
		labelTitle.setFontSize(12);
		LabelAp labelText = new LabelAp();
		labelText.setName(new LocaleString(fieldText));
		labelText.setKey(metricKey + "_text");
		labelText.setFontSize(FieldTypeEnum.METRIC == metricMappingEntry.getFieldType() ? 16 : 14);
		String textColor = FieldTypeEnum.METRIC.getTypeCode().equals(metricMappingEntry.getFieldType().getTypeCode())
				? "#ED812B"
				: "#212121";
		labelText.setForeColor(textColor);
		Style style = FieldTypeEnum.METRIC == metricMappingEntry.getFieldType() ? new Style()
				: setFieldBorder(new Style());
		Padding padding = new Padding();
		padding.setTop("6px");
		padding.setBottom("6px");
		style.setPadding(padding);
		labelText.setStyle(style);
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		labelText.setWidth(new LocaleString("150px"));
		flexPanelAp.setKey(metricKey + "_flex");

		flexPanelAp.setDirection("column");
		flexPanelAp.getItems().add(labelTitle);
		flexPanelAp.getItems().add(labelText);
		return flexPanelAp;
	}

	/**
	 * Shows the record's stored filter_condition_read_tag text unchanged in the threshold label.
	 */
	private void buildThreshold(DynamicObject warningResult) {
		Label thresholdLabel = this.getView().getControl("threshold_text");
		thresholdLabel.setText(warningResult.getString("filter_condition_read_tag"));
	}

	/**
	 * 获取最新的度量设置值
	 *
	 * @param entityProperty 实体度量属性
	 * @param row            最新度量
	 * @param metric         度量
	 * @return 度量值
	 */
	private String getLastValue(IDataEntityProperty entityProperty, Row row, MetricMappingEntry metric) {
		// With no latest row, every metric shows "-".
		if (row == null)
			return "-";
		try {
			final Object metricValue = row.get(metric.getMetricFieldKey());
			// A field with no latest value shows "-", as a missing row does.
			if (metricValue == null)
				return "-";

			final String displayValue;
			// Basedata values are ids: the referenced object is loaded and shown through the
			// property's display value. Decimals drop trailing zeros without exponent notation, so
			// 12.500 gives "12.5" and 100.00 gives "100". Any other value goes through
			// String.valueOf.
			if (entityProperty instanceof BasedataProp) {
				DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(metricValue,
						((BasedataProp) entityProperty).getBaseEntityId());
				displayValue = ((BasedataProp) entityProperty).getDisplayValue(dynamicObject);
			} else if (entityProperty instanceof DecimalProp) {
				displayValue = ((BigDecimal) metricValue).stripTrailingZeros().toPlainString();
			} else {
				displayValue = String.valueOf((Object) row.get(metric.getMetricFieldKey()));
			}
			return displayValue;
		} catch (NoSuchFieldException | ModelException e) {
			throw new RuntimeException(e);
		}

	}

	private void buildWarningInfo(DynamicObject warningResult) {
		IDataModel model = this.getView().getModel();
		// The scheme name label is set to null when the record has no warning config. The record's
		// creation time fills warning_occurrence_time, and the status sets both the label and the
		// button visibility.
		String warningSchemeName = warningResult.getDynamicObject("warning_config") != null
				? warningResult.getDynamicObject("warning_config").getString("name")
				: null;
		Label warningSchemeNameLabel = this.getControl("warning_scheme_name");
		warningSchemeNameLabel.setText(warningSchemeName);
		String processStatus = warningResult.getString("processingstatus");
		setProcessStatus(processStatus);

		Object warningLevel = warningResult.get("warninglevel");
		model.setValue("warninglevel", warningLevel);

		Object warningTitle = warningResult.get("warning_title");
		model.setValue("warning_title", warningTitle);

		Object createTime = warningResult.get("createtime");
		model.setValue("warning_occurrence_time", createTime);

		Object warningContent = warningResult.get("warning_content");
		model.setValue("warning_content", warningContent);

		model.setValue("duplicated_count", warningResult.get("duplicated_count"));
		model.setValue("exec_type", warningResult.get("exec_type"));
	}

	private boolean isAddTips() {
		// Looks for a ridding log record that points at the cached bill id and form key. With no
		// cached bill, the id is 0.
		Long billId = getBillId();
		String warningResultFormKey = getWarningResultFormKey();
		QFilter qFilter = new QFilter("rdiding_data", "=", billId);
		qFilter.and("rdiding_data_table", "=", warningResultFormKey);
		// The tip form lists metric rows only, so a log must have one.
		qFilter.and("entryentity.metric_field_type", "=", FieldTypeEnum.METRIC.name());
		return QueryServiceHelper.exists("scmdi_warn_ridding_log", qFilter.toArray());
	}

	/**
	 * 设置处理状态及按钮可见性
	 * @param processStatus 处理状态
	 */
	private void setProcessStatus(String processStatus) {
		// The status is converted with String.valueOf before lookup, so a null status is looked up
		// as "null". The enum supplies both the label text and the control metadata applied to
		// process_status.
		ProcessStatusEnum statusEnumByCode = ProcessStatusEnum.getStatusEnumByCode(String.valueOf(processStatus));
		setButtonVisible(statusEnumByCode);
		Label processStatusLabel = this.getControl("process_status");
		processStatusLabel.setText(statusEnumByCode.getStatusText());
		this.getView().updateControlMetadata("process_status", statusEnumByCode.getCustomMap());
	}


	/**
	 * process_completed shows only for unprocessed records and reprocess only for processed ones.
	 * Any other status hides both buttons.
	 */
	private void setButtonVisible(ProcessStatusEnum processStatus) {
		this.getView().setVisible(ProcessStatusEnum.UNPROCESSED == processStatus,
				"process_completed");
		this.getView().setVisible(ProcessStatusEnum.PROCESSED == processStatus,
				"reprocess");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Content is built only when the last custom event was AFTER_SHOW_SLIDE_BILL; after
		// SIDESLIPPING_FLEX the page stays cleared. Within the build, buildWarningResultInfo
		// starts the background metric load before the schemes are queried.
		String customEventName = this.getPageCache().get("custom_event_name");
		if (AFTER_SHOW_SLIDE_BILL.equals(customEventName)) {
			DynamicObject warningResult = this.getWarningResult();
			// 构造预警信息
			this.buildWarningInfo(warningResult);
			// 构造预警结果
			this.buildWarningResultInfo(warningResult);

			DynamicObject[] warningSolutions = this.getSortedSolutionSchemes(warningResult);
			// 构造预警解决方案
			this.buildWarningSolutionScheme(warningSolutions);
			// 构造辅助信息
			this.buildOtherInfo(warningResult);
		}
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		super.clientCallBack(e);
		if (ASYNC_BUILD_WARNING_RESULT.equals(e.getName())) {
			// When the warning object has no metric mapping, there are no metric panels to draw,
			// and the first callback ends the polling without scheduling another.
			DynamicObject warningResult = this.getWarningResult();
			MetricMapping metricMapping = getMetricMapping(warningResult);
			if (metricMapping == null) {
				return;
			}
			this.buildMetricControl();
		}
	}

	private DynamicObject[] getSortedSolutionSchemes(DynamicObject warningResult) {
		DynamicObjectCollection dynamicObjectCollection = warningResult
				.getDynamicObjectCollection("warning_config.solution_entryentity");
		// Scheme ids are the master ids from the warning config's solution entries, in entry
		// order. Only enabled schemes are loaded, with name, description and operations, and then
		// sorted into that order.
		List<Long> solutionSchemeIds = dynamicObjectCollection.stream().map(
				dynamicObject -> dynamicObject.getLong("solution_scheme.masterid"))
				.collect(Collectors.toList());
		QFilter qFilter = new QFilter("id", "in", solutionSchemeIds);
		qFilter.and(new QFilter("enable", "=", "1"));
		DynamicObject[] warningSolutions = BusinessDataServiceHelper.load(
				"scmdi_warning_solution", "name,description,entryentity.operation",
				qFilter.toArray());
		sortScheme(warningSolutions, solutionSchemeIds);
		return warningSolutions;

	}

	/**
	 * 按照ID顺序排序
	 * 
	 * @param warningSchemes
	 * @param solutionSchemeIds
	 */
	private void sortScheme(DynamicObject[] warningSchemes, List<Long> solutionSchemeIds) {
		// Sorts in place by each scheme's position in the id list, so ids [30, 10] put scheme 30
		// first. A scheme id that is not in the list gets index -1 and sorts before all others.
		Arrays.sort(warningSchemes, Comparator.comparing(warningScheme -> solutionSchemeIds.indexOf(warningScheme.getLong("id"))));
	}

	private DynamicObject getWarningResult() {
		// Loads the full record when a form key and a non-zero id are cached. Otherwise it returns
		// a new empty object of the entity type for that key.
		String entityKey = getWarningResultFormKey();
		Long billId = getBillId();
		if (StringUtils.isNotBlank(entityKey) && billId != 0) {
			return BusinessDataServiceHelper.loadSingle(billId, entityKey);
		}
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityKey);
		return new DynamicObject(dataEntityType);
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		// Both event keys record themselves under custom_event_name, which afterCreateNewData
		// reads.
		String key = e.getKey();
		if (AFTER_SHOW_SLIDE_BILL.equals(key)) {
			this.getPageCache().put("custom_event_name", AFTER_SHOW_SLIDE_BILL);
			initPage(e);
		}
		if (SIDESLIPPING_FLEX.equals(key)) {
			this.getPageCache().put("custom_event_name", SIDESLIPPING_FLEX);
			// Clears the metric, dimension and scheme slots and the threshold text, then sets the
			// cached bill id to null, so getBillId returns 0 afterwards.
			this.buildCustomControl(METRIC_MODULE_FLEX, "metricflex", Collections.singletonList(new HashMap<>(0)));
			this.buildCustomControl("dimensionmoduleflex", "dimensionflex",
					Collections.singletonList(new HashMap<>(0)));
			this.buildCustomControl(SOLUTION_SCHEME_FLEX, SOLUTION_PARENT_FLEX,
					Collections.singletonList(new HashMap<>(0)));
			Label thresholdLabel = this.getView().getControl("threshold_text");
			thresholdLabel.setText(null);
			this.getPageCache().put(BILL_ID, null);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		OperationResult operationResult;
		String operateKey = e.getOperateKey();
		// Both known operations run on the single cached bill id against the cached form key;
		// other operation keys do nothing. The server-side result, not the form operation, decides
		// whether afterSucceed updates the page or shows errors.
		Long[] ids = { getBillId() };
		String reprocessText;
		switch (operateKey) {
		case "reprocess":
			operationResult = OperationServiceHelper.executeOperate("reprocess", this.getWarningResultFormKey(), ids,
					OperateOption.create());
			reprocessText = ResManager.loadKDString("重新处理成功。", "WarningWorkBenchDetailPlugin_1", "scmc-scmdi-form");
			afterSucceed(operationResult, reprocessText);
			break;
		case "process_completed":
			operationResult = OperationServiceHelper.executeOperate("process_completed", this.getWarningResultFormKey(), ids,
					OperateOption.create());
			String processText = ResManager.loadKDString("处理完成成功。", "WarningWorkBenchDetailPlugin_2", "scmc-scmdi-form");
			afterSucceed(operationResult, processText);
			break;
		default:
		}

	}

	/**
	 * 操作成功之后，处理页面信息
	 * @param operationResult 操作成功
	 * @param successText 成功提示
	 */
	private void afterSucceed(OperationResult operationResult, String successText) {
		// The page is updated only on success; a failure shows the operation's messages. The
		// single id passed in is the first and only success key.
		if (!operationResult.isSuccess()) {
			this.getView().showOperationResult(operationResult);
		} else {
			// The status fields are queried again so the page shows what the operation wrote. A
			// processor id of 0 is set as null, which clears the field.
			QFilter qFilter = new QFilter("id", "=",
					operationResult.getSuccessPkIds().get(0));
			DynamicObject warningResult = QueryServiceHelper.queryOne(this.getWarningResultFormKey(),
					"processingstatus,processor,processingtime,processingway", qFilter.toArray());
			setProcessStatus(warningResult.getString("processingstatus"));
			this.getView().getModel().setValue("processor",
					warningResult.getLong("processor") == 0 ? null :
							Long.valueOf(warningResult.getLong("processor")));

			this.getView().getModel().setValue("processingtime",
					warningResult.get("processingtime"));

			this.getView().getModel().setValue("processingway",
					warningResult.get("processingway"));

			this.getView().showSuccessNotification(successText);
			// The parent page's bill list is refreshed and the action is sent to that view, so the
			// list shows the new status without a manual reload.
			IFormView view = this.getView().getView(this.getParentPageId());
			BillList billList = view.getControl("billlistap");
			billList.refresh();
			this.getView().sendFormAction(view);
		}
	}

	@Override
	public void beforeShowTips(BeforeShowTipsEvent event) {
		// The tip is shown only when a ridding log record with metric rows exists for this bill and
		// form key. The form parameters are set either way.
		if (!isAddTips()) {
			event.setCancel(true);
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setCustomParam("warningResultFormKey", this.getWarningResultFormKey());
		showParameter.setCustomParam("billId", this.getBillId());
		event.setFormshowParameter(showParameter);
	}

	/**
	 * Required by TipsListener; nothing is done after the tip form is shown.
	 */
	@Override
	public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

	}

}
