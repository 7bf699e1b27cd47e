/*
 * Decides whether one data row satisfies a configured filter formula and builds a readable account
 * of the conditions a row matched. Both paths bind the row into a RowDataModel, ask the parsed
 * expression for its variable names, read each through DymUtils and flatten it to a plain value
 * before passing values and user functions to the platform formula engine. filterText then lines
 * up the formula and readable tags of a WarningRule segment by segment, adds each variable's
 * display value from getValue, and joins the segments with their brackets and joining words.
 */
package kd.scmc.scmdi.form.common.formula;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.ExprFuncCreator;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.form.vo.warning.WarningRule;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class FormulaFilter {

    /**
     * 按配置的过滤公式判断数据是否满足条件
     */
    public static final boolean filter(String entityNumber, DynamicObject entryObj, String filterFormula) {
        // A blank entity number rejects the row, while a blank formula in the overload below
        // accepts it.
        if(StringUtils.isBlank(entityNumber)) {
            return false;
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        return filter(mainEntityType, entryObj, filterFormula);
    }

    public static boolean filter(MainEntityType mainEntityType, DynamicObject entryObj, String filterFormula) {
        if (StringUtils.isBlank(filterFormula)) {
            return true;
        }

        // Reached only with a non-blank formula, so a null entryObj fails here; with a blank
        // formula the row is accepted without being read.
        final String entryName = entryObj.getDataEntityType().getName();
        final RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(entryObj);
        final ExpressionParameter expressionParameter = new ExpressionParameter(filterFormula, rowDataModel);
        final Set<String> vars = expressionParameter.getBOSExpression().getVars();
        final Map<String, Object> params = new HashMap<>(vars.size());
        for (String var : vars) {
            Object val;
            try {
                val = DymUtils.getPropValue(mainEntityType, entryObj, var);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // For a multi-valued result only the first element is compared, e.g. [a, b] becomes a;
            // an empty array is passed through unchanged.
            if (val instanceof Object[] && ((Object[])val).length != 0) {
                val = ((Object[])val)[0];
            }

            if (val instanceof OrmLocaleValue) {
                val = ((OrmLocaleValue)val).getLocaleValue();
            } else if (val instanceof DynamicObject) {
                // References are compared by primary key, so a formula has to test a referenced
                // field against an id, not a name or number.
                val = ((DynamicObject)val).getPkValue();
            }

            params.put(var, val);
        }

        Set<String> funcs = expressionParameter.getBOSExpression().getFuncs();
        BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(funcs, FunctionManage.get(), new BOSExpressionContext(rowDataModel));
        // The engine's result is cast straight to Boolean, so the formula must yield a boolean; a
        // null result throws when unboxed.
        return (Boolean)FormulaEngine.execExcelFormula(filterFormula, params, functions);
    }

    /**
     * Collects variables as filter does, but also keeps each display value in texts before
     * references become keys, then builds the text from the rule's two tag strings.
     */
    public static String filterText(String entityNumber, DynamicObject warningObject, String filterFormula, WarningRule ruleRow) {
        final MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        final String entryName = warningObject.getDataEntityType().getName();
        final RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(warningObject);
        final ExpressionParameter expressionParameter = new ExpressionParameter(filterFormula,
                rowDataModel);
        final Set<String> vars = expressionParameter.getBOSExpression().getVars();
        final Map<String, Object> params = new HashMap<>(vars.size());
        final Map<String, Object> texts = new HashMap<>(vars.size());
        for (String var : vars) {
            Object val;
            try {
                val = DymUtils.getPropValue(mainEntityType, warningObject, var);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (val instanceof Object[] && ((Object[]) val).length != 0) {
                val = ((Object[]) val)[0];
            }
            if (val instanceof OrmLocaleValue) {
                val = ((OrmLocaleValue) val).getLocaleValue();
            }
            // The text shows a referenced object by its name; the formula gets its primary key.
            texts.put(var, val);
            if (val instanceof DynamicObject) {
                val = ((DynamicObject) val).getPkValue();
            }
            params.put(var, val);
        }
        final Set<String> funcs = expressionParameter.getBOSExpression().getFuncs();
        final BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(funcs, FunctionManage.get(),
                new BOSExpressionContext(rowDataModel));
        FormulaEngine.execExcelFormula(filterFormula, params, functions);
        final String formulaScript = ruleRow.getFilterConditionFormulaTag();
        final String readScript = ruleRow.getFilterConditionReadTag();
        // Both tags are cut at the same double-spaced and/or joiners, so segment i of the readable
        // tag is expected to describe segment i of the formula tag.
        final List<String> formulaSegments = CommonUtils.split(formulaScript, "  and  ", "  or  ");
        final List<String> readSegments = CommonUtils.split(readScript, "  and  ", "  or  ");
        Map<String, List<Integer>> varSegmentMap = new HashMap<>();
        Map<String, List<Integer>> varPositionMap = new HashMap<>();
        final Map<Integer, List<String>> segmentVariableMap = new HashMap<>();
        for (int i = 0; i < formulaSegments.size(); i++) {
            final String segment = formulaSegments.get(i);
            final List<String> tokens = CommonUtils.split(segment, "<", "=", ">", "\\(", "\\)", ",", " ");
            for (String variable : vars) {
                if (tokens.contains(variable)) {
                    // For each variable, varSegmentMap and varPositionMap grow in step, so the
                    // k-th segment index pairs with the k-th token position; segmentVariableMap is
                    // the reverse view from segment to its variables.
                    final List<Integer> segmentIndexes = varSegmentMap.getOrDefault(variable, new ArrayList<>());
                    final List<Integer> positions = varPositionMap.getOrDefault(variable, new ArrayList<>());
                    segmentIndexes.add(i);
                    positions.add(tokens.indexOf(variable));
                    varSegmentMap.put(variable, segmentIndexes);
                    varPositionMap.put(variable, positions);

                    List<String> variables = segmentVariableMap.getOrDefault(i, new ArrayList<>());
                    variables.add(variable);
                    segmentVariableMap.put(i, variables);
                }
            }
        }
        List<String> resultStringList = new ArrayList<>(segmentVariableMap.size());
        List<SimpleFilterRow> filterRows = ruleRow.getDeserializedFilterCondition().getFilterRow();
        int index = 0;
        for (Map.Entry<Integer, List<String>> entry : segmentVariableMap.entrySet()) {
            // Filter rows are taken in the order entries come out of segmentVariableMap, so the
            // index-th segment holding a variable takes its brackets and joiner from the index-th
            // filter row.
            SimpleFilterRow simpleFilterRow = filterRows.get(index);
            final List<String> variables = entry.getValue();
            String s = readSegments.get(entry.getKey());
            s = s.replaceAll("\\(", "");
            s = s.replaceAll("\\)", "");
            final List<String> tokens = CommonUtils.split(s, " ");
            for (String variable : variables) {
                Object text = texts.get(variable);
                text = getValue(text);
                // The variable's token position in this segment, not in the others that use it.
                final int position = varPositionMap.get(variable).get(varSegmentMap.get(variable).indexOf(entry.getKey()));
                // A variable that is the first formula token tags the first readable word, and one
                // at position 1 tags the third word, e.g. tokens [Qty, >, 10] with value 5 become
                // [Qty, >, 10【5】]; other positions add nothing.
                if (position == 0) {
                    tokens.set(0, tokens.get(0) + "【"+text+"】");
                }
                if (position == 1){
                    tokens.set(2, tokens.get(2) + "【"+text+"】");
                }
            }
            s = tokens.stream().collect(Collectors.joining(" "));
            // The last filter row gets no joiner; every other one appends a line break and 并且 when
            // its logic is 0, otherwise 或者.
            final boolean isLastRow = (filterRows.size() - 1) == index;
            s = simpleFilterRow.getLeftBracket() + s + simpleFilterRow.getRightBracket();
            if (!isLastRow) {
                s = s + (simpleFilterRow.getLogic().equals("0") ? " \r\n并且" : " \r\n或者");
            }
            resultStringList.add(s);
            index++;
        }
        return resultStringList.stream().collect(Collectors.joining(" "));
    }

    // 将变量值转为展示文本，用于生成命中规则描述
    private static String getValue(Object x) {
        // Null or empty values show as the localized empty-value text, and true or false as the
        // localized yes and no texts.
        if (CommonUtils.isNullOrEmpty(x)) {
            return ResManager.loadKDString("空值", "FormulaFilter_0", "scmc-scmdi-form",
                new Object[0]);
        }
        if (x instanceof Boolean) {
            return (Boolean) x ? ResManager.loadKDString("是",
                "FormulaFilter_YES", "scmc-scmdi-form", new Object[0])
                : ResManager.loadKDString("否", "FormulaFilter_NO", "scmc-scmdi-form",
                new Object[0]);
        }
        if (x instanceof BigDecimal) {
            // Trailing zeros are removed without scientific notation, e.g. 12.500 shows as 12.5
            // and 1000 stays 1000 rather than 1E+3.
            return ((BigDecimal) x).stripTrailingZeros().toPlainString();
        }
        if (x instanceof Date) {
            // Dates print as yyyy-MM-dd, so the time of day is dropped.
            return new DateTime(x).toString("yyyy-MM-dd");
        }
        if (x instanceof DynamicObject) {
            return ((DynamicObject) x).getString("name");
        }
        final String s = x.toString();
        // Text of twenty characters or more is cut to its first twenty plus an ellipsis, so a
        // 25-character value shows 20 characters and …, and one of exactly 20 also gains the
        // ellipsis.
        if (s.length() < 20) {
            return s;
        } else {
            return s.substring(0, 20) + "…";
        }
    }

}
