/*
 * Turns platform dynamic objects into nested maps and builds the field tree shown for a warning
 * scheme. convertDynamicObjectToMap walks an object's properties and passes each value through the
 * first handler in HANDLER_MAP whose property class matches, recursing through entry rows and
 * basedata references. getTreeNodes lays out the scheme's nodes and expands the warning object's
 * fields from entity metadata. Each leaf carries an expressionText map built by getMapSupplier
 * around a variable name.
 */
package kd.scmc.scmdi.form.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;

import org.joda.time.DateTime;

public class DynamicToMapUtils {

    /**
     * Insertion order matters: lookup takes the first key that the property's class is assignable
     * to, so a subclass is served by a handler registered for its parent, and if two keys match,
     * the earlier one wins.
     */
    private static final Map<Class<? extends DynamicProperty>, BiFunction<DynamicProperty, Object, Object>> HANDLER_MAP =
            new LinkedHashMap<>();

    static {

        HANDLER_MAP.put(ComboProp.class, (property, value) -> {
            ComboProp comboProp = (ComboProp)property;
            // The raw value is taken as the combo item's name and replaced by the item the
            // property finds for it.
            return comboProp.getItemByName((String)value);
        });

        HANDLER_MAP.put(MuliLangTextProp.class, (property, value) -> {
            return value.toString();
        });

        HANDLER_MAP.put(EntryProp.class, (property, value) -> {
            // Each entry row is converted recursively, giving a list of maps.
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection)value;
            return dynamicObjectCollection.stream()
                    .map(DynamicToMapUtils::convertDynamicObjectToMap)
                    .collect(Collectors.toList());
        });
        HANDLER_MAP.put(DynamicLocaleProperty.class, (property, value) -> {
            // Only the zh_CN locale row is read: its name is returned, the literal string "null"
            // when no such row exists, and a fixed text if reading throws.
            Optional<DynamicObject> any = ((LocaleDynamicObjectCollection)value).stream()
                    .filter(l -> l.get("localeid").equals("zh_CN")).findAny();
            try {
                return any.isPresent() ? any.get().get("name") : "null";
            } catch (Exception e) {
                return "空值";
            }
        });
        HANDLER_MAP.put(BasedataProp.class, (property, value) -> {
            // A missing reference becomes an empty map rather than null; otherwise the referenced
            // object is converted recursively.
            return value == null ? new HashMap<String, Object>() : convertDynamicObjectToMap((DynamicObject)value);
        });
        HANDLER_MAP.put(DateTimeProp.class, (property, value) -> {
            // Dates lose their time part, so any moment of a day prints as that day in yyyy-MM-dd
            // form; null becomes an empty string.
            return value == null ? "" : new DateTime(value).toString("yyyy-MM-dd");
        });
        // Null gives the string "0"; a whole value gives a Long and anything else a Double, so
        // 12.000 becomes 12 and 12.5 stays 12.5.
        HANDLER_MAP.put(DecimalProp.class, (property, value) -> {
            if (value == null) {
                return "0";
            }
            BigDecimal decimal = new BigDecimal(value.toString());
            if (decimal.doubleValue() == (double)decimal.longValue()) {
                return decimal.longValue();
            }
            return decimal.doubleValue();
        });
        HANDLER_MAP.put(DecimalProp.class, (property, value) -> {
            if (value == null) {
                return "0";
            }
            BigDecimal decimal = new BigDecimal(value.toString());
            if (decimal.doubleValue() == (double)decimal.longValue()) {
                return decimal.longValue();
            }
            return decimal.doubleValue();
        });

    }

    /**
     * 将动态对象转换为Map
     *
     * @param dynamicObject 动态对象
     * @return Map
     */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject dynamicObject) {
        // 创建Map对象
        Map<String, Object> map = new HashMap<>();
        // 遍历动态对象的所有属性
        IDataEntityType dataEntityType = dynamicObject.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // Keys are property names; a property that no handler matches keeps its raw value.
        properties.forEach((property) -> {
            Object value = property.getValue(dynamicObject);
            Optional<Map.Entry<Class<? extends DynamicProperty>, BiFunction<DynamicProperty, Object, Object>>> first =
                    HANDLER_MAP.entrySet().stream().filter(e -> e.getKey().isAssignableFrom(property.getClass())).findFirst();
            if (first.isPresent()) {
                map.put(property.getName(), first.get().getValue().apply((DynamicProperty) property, value));
            } else {
                map.put(property.getName(), value);
            }
        });
        return map;
    }

    public static List<TreeNode> getTreeNodes(WarnConfig warnConfig) {
        List<TreeNode> rootNodes = new ArrayList<>();
        // The tree has one root with children for the scheme number and name, the warning object
        // and the warning rule.
        TreeNode node = TreeUtils.of(ResManager.loadKDString("预警方案", "EarlyWarningConfigPlugin_6", "scmc-scmdi-form", new Object[0]));
        rootNodes.add(node);
        // Expression texts are wrapped as template variables, so cfg['number'] becomes
        // ${#cfg['number']}.
        node.addChild(TreeUtils.of(ResManager.loadKDString("方案编码", "EarlyWarningConfigPlugin_7", "scmc-scmdi-form", new Object[0]),
                getMapSupplier("cfg['number']")));
        node.addChild(TreeUtils.of(ResManager.loadKDString("方案名称", "EarlyWarningConfigPlugin_8", "scmc-scmdi-form", new Object[0]),
                getMapSupplier("cfg['name']")));
        TreeNode warningObjectNodeRoot = TreeUtils.of(ResManager.loadKDString("预警对象", "EarlyWarningConfigPlugin_10", "scmc-scmdi-form",  new Object[0]));
        node.addChild(warningObjectNodeRoot);
        BosEntity warnObj = warnConfig.getWarningObject();
        TreeNode warningObjectNode = TreeUtils.of(warnObj.getName());
        warningObjectNodeRoot.addChild(warningObjectNode);
        // Fields are expanded from depth 0 with limit 3 under the root name runtime, so a top
        // field reads runtime?.get('key') and a field reached through basedata adds another
        // ?.get(...) per level.
        List<TreeNode> fieldNodes =
                getExpandedWarningObjectTree(warnObj.getNumber(), 0, 3, "runtime");
        warningObjectNode.addChildren(fieldNodes);

        TreeNode warningRuleNodeRoot = TreeUtils.of(ResManager.loadKDString("预警规则", "EarlyWarningConfigPlugin_20", "scmc-scmdi-form", new Object[0]));
        node.addChild(warningRuleNodeRoot);
        TreeNode warningLevel = TreeUtils.of(ResManager.loadKDString("预警级别", "EarlyWarningConfigPlugin_21", "scmc-scmdi-form",new Object[0]),
                getMapSupplier("rule['warninglevel']"));

        warningRuleNodeRoot.addChild(warningLevel);
        return rootNodes;


    }

    private static List<TreeNode> getExpandedWarningObjectTree(String entityNumber, int currentDepth, int maxDepth,
                                                               String contextRoot) {
        MainEntityType warningObjectEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        Set<Map.Entry<String, IDataEntityProperty>> warningObjectEntityFields = warningObjectEntityType.getAllFields().entrySet();
        return warningObjectEntityFields.stream()
                .filter(warningObjectEntityField -> {
                    IDataEntityProperty fieldProperty = warningObjectEntityField.getValue();
                    if (fieldProperty.getParent() instanceof EntryType) {
                        return false;
                    }
                    if (fieldProperty instanceof FlexProp) {
                        return false;
                    }
                    if (!(fieldProperty instanceof TextProp
                            || fieldProperty instanceof DecimalProp || fieldProperty instanceof BasedataProp)) {
                        return false;
                    }
                    return true;
                })
                .map(mapEntry -> {

                    IDataEntityProperty fieldProperty = mapEntry.getValue();
                    TreeNode warningObjectFieldNode = TreeUtils.of(fieldProperty.getDisplayName().toString());
                    String dataGetKey = contextRoot + "?.get('" + mapEntry.getKey() + "')";
                    if (fieldProperty instanceof BasedataProp) {
                        // A basedata field gets child nodes, not data, and only while currentDepth
                        // is below maxDepth: calls run at depths 0 to 3, so a basedata field on
                        // the fourth level stays an empty leaf.
                        if (maxDepth > currentDepth) {
                            warningObjectFieldNode.addChildren(getExpandedWarningObjectTree(((BasedataProp)fieldProperty).getBaseEntityId(), currentDepth + 1, maxDepth, dataGetKey));
                        }
                    } else {
                        // Other fields store the map itself, evaluated once here, whereas
                        // getTreeNodes passes the supplier.
                        warningObjectFieldNode.setData(getMapSupplier(dataGetKey).get());
                    }
                    warningObjectFieldNode.setIsOpened(false);
                    warningObjectFieldNode.setExpend(false);
                    return warningObjectFieldNode;
                })
                .collect(Collectors.toList());
    }

    /**
     * Each call of get builds a fresh map with the single key expressionText.
     */
    private static Supplier getMapSupplier(String expressionText) {
        Supplier<Map<String, Object>> mapSupplier = () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("expressionText", StringTemplateUtils.wrapVariable(expressionText));
            return map;
        };
        return mapSupplier;

    }


}
