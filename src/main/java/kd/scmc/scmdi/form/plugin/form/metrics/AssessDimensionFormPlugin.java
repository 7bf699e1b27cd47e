/*
 * Fills a dimension picker grid from a metric's field mapping and then returns the rows the user
 * selects to the form that opened it. When new data is created, afterCreateNewData reads the
 * metricId custom parameter and loads the scmdi_metrics_mapping record for that metric. It keeps
 * the mapping entries whose field type is "2" and whose field is a BasedataProp, and writes each
 * one into entryentity. When btnok is clicked, the selected grid rows are rebuilt as
 * DimensionEntryInfo objects, passed back with returnDataToParent, and the view closes. The
 * dimensionkey, dimensionname and metadatanum columns carry the data between these two steps.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.common.pojo.DimensionEntryInfo;

/**
 * @Description 指标定义字段映射表单插件
 */
public class AssessDimensionFormPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// btnok is the only control registered here, so it is the only key that click needs to
		// handle.
		this.addClickListeners(new String[] { "btnok" });

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Long metricId = getView().getFormShowParameter().getCustomParam("metricId");
		// If the opener passed no metricId, the grid stays empty.
		if (metricId == null) {
			return;
		}
		// Only the business entity and the entry fields are loaded, filtered by metric definition
		// id, and a missing mapping ends setup below.
		DynamicObject metricMapping = BusinessDataServiceHelper.loadSingle("scmdi_metrics_mapping",
				"id,biz_entity,metric_mapping_entry.biz_entity_field_name,metric_mapping_entry.biz_entity_field_key,metric_mapping_entry.field_type",
				new QFilter[] { new QFilter("metricdefid", "=", metricId) });
		if (metricMapping == null) {
			return;
		}
		DynamicObject biz_entity = metricMapping.getDynamicObject("biz_entity");
		// 获取指标映射单据体的所有信息（运算指标详细设置中，分析维度表格的数据源来自于指标映射单据体）
		MainEntityType entity = MetadataServiceHelper.getDataEntityType((String) biz_entity.getPkValue());
		DynamicObjectCollection entry = metricMapping.getDynamicObjectCollection("metric_mapping_entry");
		List<DimensionEntryInfo> list = new ArrayList<>(6);
		for (DynamicObject row : entry) {
			String type = row.getString("field_type");
			String bizEntityFieldKey = row.getString("biz_entity_field_key");// 实体字段标识
			IDataEntityProperty dimFieldType = entity.getProperties().get(bizEntityFieldKey);
			// 字段类型为基础资料，这里是维度值字段类型，即：是否为某个基础资料
			if ("2".equals(type) && dimFieldType instanceof BasedataProp) {
				DimensionEntryInfo dimensionEntryInfo = new DimensionEntryInfo();
				dimensionEntryInfo.setDimensionIdentity(bizEntityFieldKey);// 设置维度字段标识
				dimensionEntryInfo.setDimensionName(row.getString("biz_entity_field_name"));// 设置维度名字
				BasedataProp basedataProp = (BasedataProp) dimFieldType;
				String baseEntityId = basedataProp.getBaseEntityId();
				dimensionEntryInfo.setMetaDataNumber(baseEntityId);// 设置维度对应的基础资料
				list.add(dimensionEntryInfo);
			}
		}
		if (list.isEmpty()) {
			return;
		}
		// Values are written by index i, so the order of the list becomes the order of the grid
		// rows.
		getModel().batchCreateNewEntryRow("entryentity", list.size());
		for (int i = 0; i < list.size(); i++) {
			DimensionEntryInfo dimensionEntryInfo = list.get(i);
			getModel().setValue("dimensionkey", dimensionEntryInfo.getDimensionIdentity(), i);
			getModel().setValue("dimensionname", dimensionEntryInfo.getDimensionName(), i);
			getModel().setValue("metadatanum", dimensionEntryInfo.getMetaDataNumber(), i);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("btnok".equals(key)) {
			EntryGrid entryGrid = this.getControl("entryentity");
			int[] selectRows = entryGrid.getSelectRows();
			// With no row selected the click does nothing and the dialog stays open.
			if (selectRows.length < 1) {
				// 最少需要选中一条或以上的维度
				return;
			}
			DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
			List<DimensionEntryInfo> list = new ArrayList<>(6);
			for (int selectRow : selectRows) {
				// Each selection index is used directly as a position in the entry collection.
				DynamicObject row = entryEntity.get(selectRow);
				DimensionEntryInfo dimensionEntryInfo = new DimensionEntryInfo();
				dimensionEntryInfo.setDimensionIdentity(row.getString("dimensionkey"));
				dimensionEntryInfo.setDimensionName(row.getString("dimensionname"));
				dimensionEntryInfo.setMetaDataNumber(row.getString("metadatanum"));
				list.add(dimensionEntryInfo);
			}
			// The parent receives the list in selection order, and only after that is the view
			// closed.
			this.getView().returnDataToParent(list);
			this.getView().close();
		}
	}
}
