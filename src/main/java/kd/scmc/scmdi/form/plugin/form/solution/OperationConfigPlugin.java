/*
 * Fills the two dropdowns of a solution operation settings form before data is bound. The
 * operation-object dropdown lists each OperationObjectEnum constant by bill name and bill key,
 * then appends the entity keys returned by extension plugins registered under
 * SCMC_SCMDI_SOLUTION_SCHEME_OPERATION_SCHEME_EXPAND. The specific-operation dropdown lists each
 * SpecificOperationEnum constant by operation name and code. Only the controls' item lists are
 * set; no form data is read or written.
 */
package kd.scmc.scmdi.form.plugin.form.solution;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.form.enumeration.solution.OperationObjectEnum;
import kd.scmc.scmdi.form.enumeration.solution.SpecificOperationEnum;
import kd.sdk.scmc.scmdi.extpoint.ISolutionOperationObjectExpand;

/**
 * 方案操作配置表单
 **/

public class OperationConfigPlugin extends AbstractFormPlugin {



    //操作对象
    public static final String OPERATION_OBJECT = "operationobject";
    //具体操作
    public static final String  SPECIFIC_OPERATION = "specificoperation";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The object list is built first, but the two builds share no state, so their order does
        // not matter.
        buildOperationObject();
        buildSpecificOperation();
    }

    /**
     * 具体操作下拉
     */
    private void buildSpecificOperation(){
        List<ComboItem> comboItems = Arrays.stream(SpecificOperationEnum.values()).map(value -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(value.getOperationName()));
            // The field stores the enum code, while the caption is only the text shown to the
            // user.
            comboItem.setValue(value.getCode());
            return comboItem;
        }).collect(Collectors.toList());

        ComboEdit specificOperation = this.getControl(SPECIFIC_OPERATION);
        specificOperation.setComboItems(comboItems);

    }

    /**
     * 设置ComboItems
     */
    private void buildOperationObject() {
        List<ComboItem> comboItems = Arrays.stream(OperationObjectEnum.values()).map(value -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(value.getBillName()));
            comboItem.setValue(value.getBillKey());
            return comboItem;
        }).collect(Collectors.toList());
        //添加可扩展
        PluginProxy<ISolutionOperationObjectExpand> pluginProxy = PluginProxy.create(ISolutionOperationObjectExpand.class,"SCMC_SCMDI_SOLUTION_SCHEME_OPERATION_SCHEME_EXPAND");
        // Each inner list is one result of addOperationObjects; every key from every list is
        // appended after the enum items, in the order returned.
        List<List<String>> expandOperations = pluginProxy.callReplace(plugin -> plugin.addOperationObjects());
        expandOperations.forEach(operations -> operations.forEach(operation -> {
            //添加
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(operation);
            ComboItem comboItem = new ComboItem();
            // A key with no entity metadata still becomes an item, with the key as its value and
            // an empty caption.
            comboItem.setCaption(dataEntityType != null ? dataEntityType.getDisplayName()  : new LocaleString(""));
            comboItem.setValue(operation);
            comboItems.add(comboItem);
        }));
        ComboEdit operationObject = this.getControl(OPERATION_OBJECT);
        operationObject.setComboItems(comboItems);
    }

}
