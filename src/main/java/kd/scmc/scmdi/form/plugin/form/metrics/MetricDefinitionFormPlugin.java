/*
 * Guards the operations of a metric definition bill and opens the forms related to it.
 * beforeDoOperation checks each operation key and can cancel it. submit needs a metric type.
 * goalsetting and querygoal need the current user's permission on scmdi_assesstarget, and
 * querygoal also needs at least one existing target. delete is blocked while targets or mappings
 * reference the id. metricmapping needs enable "1" and status "C". afterDoOperation then opens the
 * mapping form, or for the two goal operations opens the target list through openForm when the
 * record's state allows it. setMetricUnitByMetricType keeps the unit field in step with the metric
 * type, and it runs after binding, after copying and whenever metrictype changes.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MetricDefinitionFormPlugin extends AbstractBasePlugIn {
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// A blank metric type cancels the submit without showing any message.
		if (StringUtils.equals(operate.getOperateKey(), "submit")) {
			String metricType = (String) getModel().getValue("metrictype");
			if (StringUtils.isBlank(metricType)) {
				args.setCancel(true);
			}
		} else if (StringUtils.equals(operate.getOperateKey(), "goalsetting")) {
			// Checks the current user's permission on scmdi_assesstarget in the scmoc app, using
			// the permission item id as given; without it the operation is cancelled with an
			// error.
			boolean newTargetPermission = PermissionServiceHelper.checkPermission(
					RequestContext.get().getCurrUserId(), "scmoc", "scmdi_assesstarget", "47156aff000000ac");
			if (!newTargetPermission) {
				this.getView().showErrorNotification(ResManager
						.loadKDString("\u65e0\u201c\u8003\u6838\u76ee\u6807\u201d\u7684\u201c\u65b0\u589e\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "MetricDefinitionListPlugin_2", "scmc-scmdi-form", new Object[0]));
				args.setCancel(true);
			}
		} else if (StringUtils.equals(operate.getOperateKey(), "querygoal")) {
			boolean queryTargetPermission = PermissionServiceHelper.checkPermission(
					RequestContext.get().getCurrUserId(), "scmoc", "scmdi_assesstarget", "47150e89000000ac");
			if (!queryTargetPermission) {
				this.getView().showErrorNotification(ResManager
						.loadKDString("\u65e0\u201c\u8003\u6838\u76ee\u6807\u201d\u7684\u201c\u67e5\u8be2\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "MetricDefinitionListPlugin_4", "scmc-scmdi-form", new Object[0]));
				args.setCancel(true);
				return;
			}
			// Targets link to this bill through metricdefinitionid, so when none exist there is
			// nothing to query and the operation is cancelled with a tip.
			Object id = getModel().getValue("id");
			QFilter qFilter = new QFilter("metricdefinitionid", "=", id);
			boolean exists = QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[] { qFilter });
			if (!exists) {
				this.getView().showTipNotification(ResManager
						.loadKDString("\u6682\u65e0\u76ee\u6807\u503c\u3002", "MetricDefinitionListPlugin_6", "scmc-scmdi-form", new Object[0]));
				args.setCancel(true);
			}
		} else if (StringUtils.equals(operate.getOperateKey(), "delete")) {
			Long id = (Long) getModel().getValue("id");
			// An id of 0, as on a record that has not been saved, skips both reference checks.
			if(!(id.compareTo(0L)==0)) {
				QFilter qFilter = new QFilter("metricdefinitionid", "=", id);
				boolean exists = QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[] { qFilter });
				if (exists) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("\u6240\u9009\u6570\u636e\u5b58\u5728\u8003\u6838\u76ee\u6807\uff0c\u5220\u9664\u5931\u8d25\u3002", "MetricDefinitionListPlugin_5", "scmc-scmdi-form", new Object[0]));
					args.setCancel(true);
				}

				// The two checks set cancel independently, so when both kinds of reference exist
				// both error messages are shown.
				QFilter mappingFilter = new QFilter("metricdefid", "=", id);
				boolean mappingExists = QueryServiceHelper.exists("scmdi_metrics_mapping", new QFilter[] { mappingFilter });
				if (mappingExists) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("\u6240\u9009\u6570\u636e\u5b58\u5728\u6307\u6807\u6620\u5c04\uff0c\u5220\u9664\u5931\u8d25\u3002", "MetricDefinitionListPlugin_8", "scmc-scmdi-form", new Object[0]));
					args.setCancel(true);
				}
			}
		} else if (StringUtils.equals(operate.getOperateKey(), "metricmapping")) {
			String enable = (String) getModel().getValue("enable");
			String status = (String) getModel().getValue("status");
			// Mapping is allowed only when enable is "1" and status is "C"; any other combination
			// cancels with an error.
			if (("1".equals(enable)) && ("C".equals(status))) {
				return;
			}else {
				this.getView().showErrorNotification(ResManager.loadKDString("\u4f7f\u7528\u72b6\u6001\u5fc5\u987b\u4e3a\u53ef\u7528\uff0c\u4e14\u6570\u636e\u72b6\u6001\u5fc5\u987b\u4e3a\u5df2\u5ba1\u6838\u65f6\u624d\u80fd\u6307\u6807\u6620\u5c04\u3002",
						"MetricDefinitionListPlugin_7", "scmc-scmdi-form", new Object[0]));
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// Reached only after metricmapping has passed its check in beforeDoOperation.
		if ("metricmapping".equals(operateKey)) {
			BaseShowParameter baseShowParameter = new BaseShowParameter();
			baseShowParameter.setFormId("scmdi_metrics_mapping");// 加载内容表单

			baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

			Long id = (Long) getModel().getValue("id");
			// Looks up a mapping by metricdefid and fetches only its id.
			DynamicObject metricMapping = QueryServiceHelper.queryOne("scmdi_metrics_mapping", "id",
					new QFilter[] { new QFilter("metricdefid", "=", id) });
			// An existing mapping opens by primary key in view status; otherwise a new mapping
			// form opens and receives metricId as a custom parameter.
			if (metricMapping != null) {
				long mappingId = metricMapping.getLong("id");// 获取主键id
				// 传递参数
				baseShowParameter.setPkId(mappingId);
				baseShowParameter.setStatus(OperationStatus.VIEW);
			} else {
				baseShowParameter.setCustomParam("metricId", id);
			}
			this.getView().showForm(baseShowParameter);
		} else if ("goalsetting".equals(operateKey) || "querygoal".equals(operateKey)) {
			String status = (String) getModel().getValue("status");
			String metricMappingStatus = (String) getModel().getValue("metricmappingstatus");
			String enable = (String) getModel().getValue("enable");
//            指标定义状态为已审核，指标映射为已B，使用状态为可用
			if (("C".equals(status)) && ("B".equals(metricMappingStatus)) && ("1".equals(enable))) {
				openForm(operateKey);
			} else {
				getView().showErrorNotification(ResManager.loadKDString("\u4f7f\u7528\u72b6\u6001\u5fc5\u987b\u4e3a\u53ef\u7528\uff0c\u4e14\u5df2\u505a\u6307\u6807\u6620\u5c04\u540e\u624d\u80fd\u5236\u5b9a\u76ee\u6807\u3002",
						"MetricDefinitionFormPlugin_2", "scmc-scmdi-form", new Object[0]));
			}
		}
	}

	/**
	 * Passes the header fields to scmdi_assesstargetlist as custom parameters, with type holding
	 * the operation key and pageId holding this view's page id.
	 */
	private void openForm(String key) {
		Long id = (Long) getModel().getValue("id");
		String number = (String) getModel().getValue("number");
		ILocaleString name = (ILocaleString) getModel().getValue("name");
		ILocaleString metricDefinition = (ILocaleString) getModel().getValue("metricdefinition");
		DynamicObject group = (DynamicObject) getModel().getValue("group");
		String statRate = (String) getModel().getValue("statrate");
		Long groupId = null;
		// When no group is set, groupId stays null and null is what gets passed as metricGroup.
		if (group != null) {
			groupId = (Long) group.getPkValue();
		}
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("scmdi_assesstargetlist");
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		Map<String, Object> customParams = new HashMap<>(6);
		customParams.put("metricId", id);// 指标定义单据id
		customParams.put("metricNumber", number);
		// name and metricdefinition are locale strings, so only their values in the current locale
		// are passed on.
		customParams.put("metricName", name.getLocaleValue());
		customParams.put("metricGroup", groupId);// 指标分组
		customParams.put("statrate", statRate);// 统计频率
		customParams.put("metricDefinition", metricDefinition.getLocaleValue());// 指标描述
		customParams.put("type", key);// 是新增还是查询
		customParams.put("pageId", getView().getPageId());// 父界面的pageId
		formShowParameter.setCustomParams(customParams);
		this.getView().showForm(formShowParameter);
	}

	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		// A copy brings over the metric type, so the unit lock has to be applied again.
		setMetricUnitByMetricType();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		e.getChangeSet()[0].getNewValue();
		// Only a change to metrictype triggers any work; every other field falls through to
		// default.
		switch (propName) {
		case ("metrictype"): {
			setMetricUnitByMetricType();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 根据指标类型控制计量单位，指标类型为【日期】时，【计量单位】为空，且不可编辑
	 */
	public void setMetricUnitByMetricType() {
		IDataModel model = getModel();
		IFormView view = getView();
		// For example, metrictype "D" clears the unit and disables it; switching to another type
		// enables it again but does not bring the old value back.
		if ("D".equals(model.getValue("metrictype"))) {// 指标类型为【日期】时，【计量单位】为空，且不可编辑
			view.setEnable(false, new String[] { "metricunit_text" });
			model.setValue("metricunit_text", "");
		} else {
			view.setEnable(true, new String[] { "metricunit_text" });
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		// Applies the same unit rule when an existing record is shown.
		super.afterBindData(e);
		setMetricUnitByMetricType();
	}
}
