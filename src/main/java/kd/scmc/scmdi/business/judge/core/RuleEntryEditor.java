/*
 * Drives an entry grid of condition rows on a form and evaluates them. A host form plugin sets the
 * entry key and the field list first, then forwards beforeBindData, registerListener and
 * propertyChange. Clicking a row's value opens the chosen field's input form modally, and
 * ValueCallBack stores what that form returns as JSON in option_json_tag and as display text in
 * value_select. judge later reads the JSON back and calls each row's handler method named by its
 * comparator. It then joins the boolean results, brackets and and/or words into one SpEL
 * expression, which it parses and evaluates.
 */
package kd.scmc.scmdi.business.judge.core;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * Edits and judges the bracketed condition rows of an entry: each row picks a field, a comparator and a value
 * (entered in the field's input form), with brackets and a logical operator to the next row.
 */
public class RuleEntryEditor {

    private static final String BRACKET_LEFT = "bracket_left";
    private static final String FIELD_SELECT = "field_select";
    private static final String COMPARATOR = "comparator";
    private static final String VALUE_SELECT = "value_select";
    private static final String BRACKET_RIGHT = "bracket_right";
    private static final String LOGICAL_OPERATOR = "logical_operator";
    private static final String OPTION_JSON_TAG = "option_json_tag";

    /**
     * Key of the entry grid whose rows hold the conditions. It has to be set before the value form
     * or judge is used, since both read rows of this entry.
     */
    private String entry;
    /**
     * Fields the rows may choose from, matched by key. A row whose field key is not in this list
     * opens no value form and is skipped by judge.
     */
    private List<RuleField> fieldList = new ArrayList<>();

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setFieldList(List<RuleField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * A click on a row's value opens the input form of the row's field.
     */
    public void registerListener(IFormView view) {
        view.getControl(VALUE_SELECT).addClickListener(new ClickListener() {
            @Override
            public void click(EventObject evt) {
                showValueForm(view);
            }
        });
    }

    private void showValueForm(IFormView view) {
        IDataModel model = view.getModel();
        // The value form opens for the row that has focus. The index is captured now and carried
        // into the callback, so the values land in that row even if focus moves while the modal is
        // open.
        int row = model.getEntryCurrentRowIndex(entry);
        RuleField field = getField((String) model.getValue(FIELD_SELECT, row));
        if (field == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(field.getInputFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The stored JSON of earlier values is passed so the input form can show them. It is null
        // for a fresh row or for one whose field changed.
        parameter.setCustomParam("value", model.getValue(OPTION_JSON_TAG, row));
        // The callback's action id is the entry key. Closing the form hands its return data to
        // ValueCallBack.closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(new ValueCallBack(view, entry, row, field), entry));
        view.showForm(parameter);
    }

    /**
     * Keeps the values an input form returns in its row, numbers as Double, and shows their text.
     */
    private static class ValueCallBack extends AbstractFormPlugin {
        private final IFormView view;
        private final String entry;
        private final int row;
        private final RuleField field;

        ValueCallBack(IFormView view, String entry, int row, RuleField field) {
            this.view = view;
            this.entry = entry;
            this.row = row;
            this.field = field;
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            // Closing without returning a map, which includes a null return, leaves the row
            // unchanged.
            if (!(e.getReturnData() instanceof Map)) {
                return;
            }
            // The LinkedHashMap keeps the returned order, so the display text lists values in the
            // order the form gave them. Every Number becomes a Double: an Integer 5 is stored as
            // 5.0, and formatDisplayValue shows it again as 5.
            Map<String, Object> values = new LinkedHashMap<>();
            ((Map<?, ?>) e.getReturnData()).forEach((key, value) ->
                    values.put(String.valueOf(key), value instanceof Number ? (Object) ((Number) value).doubleValue() : value));
            // judge reads the values back from this JSON. value_select holds only the display
            // text.
            view.getModel().setValue(OPTION_JSON_TAG, JSON.toJSONString(values), row);
            view.getModel().setValue(VALUE_SELECT, field.createHandler().formatDisplayValue(values), row);
            view.updateView(entry, row);
        }
    }

    /**
     * Offers the fields and the comparators.
     */
    public void beforeBindData(IFormView view) {
        List<ComboItem> fields = new ArrayList<>();
        fieldList.forEach(field -> fields.add(new ComboItem(new LocaleString(field.getCaption()), field.getKey())));
        ((ComboEdit) view.getControl(FIELD_SELECT)).setComboItems(fields);
        List<ComboItem> comparators = new ArrayList<>();
        comparators.add(new ComboItem(new LocaleString(ResManager.loadKDString("大于", "RuleEntryEditor_0", "scmc-scmdi-form")), "greaterThan"));
        comparators.add(new ComboItem(new LocaleString(ResManager.loadKDString("大于等于", "RuleEntryEditor_1", "scmc-scmdi-form")), "greaterEqualsThan"));
        ((ComboEdit) view.getControl(COMPARATOR)).setComboItems(comparators);
    }

    /**
     * A row whose field changes loses its value.
     */
    public void propertyChange(IFormView view, PropertyChangedArgs e) {
        // Only a change of the field column clears the row. Values entered in one field's input
        // form would otherwise be passed to the new field's handler by judge.
        if (FIELD_SELECT.equals(e.getProperty().getName())) {
            // The row is taken from the first item of the change set.
            int row = e.getChangeSet()[0].getRowIndex();
            view.getModel().setValue(VALUE_SELECT, null, row);
            view.getModel().setValue(OPTION_JSON_TAG, null, row);
        }
    }

    public void purgeRules(IFormView view) {
        view.getModel().deleteEntryData(entry);
    }

    /**
     * Judges the rows of the entry on the data entity against the record: each row by its field's handler method
     * named by the row's comparator, combined by the brackets and logical operators. No row judges false.
     */
    public boolean judge(DynamicObject dataEntity, DynamicObject contextObject) {
        // Rows become text such as "(true and false) or true". Each kept row adds its left
        // bracket, its handler's result and its right bracket. The joining word is read from the
        // row just before it in the collection, even when that row was skipped for an unknown
        // field.
        StringBuilder expression = new StringBuilder();
        List<DynamicObject> rows = dataEntity.getDynamicObjectCollection(entry);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            RuleField field = getField(row.getString(FIELD_SELECT));
            if (field == null) {
                continue;
            }
            if (expression.length() > 0) {
                String operator = rows.get(i - 1).getString(LOGICAL_OPERATOR);
                // Any operator other than OR, including an empty one, joins with and.
                expression.append(LogicalOperator.OR.name().equals(operator) ? " or " : " and ");
            }
            expression.append(StringUtils.defaultString(row.getString(BRACKET_LEFT)))
                    .append(compare(field, row.getString(COMPARATOR), new CompareContext(contextObject), values(row.getString(OPTION_JSON_TAG))))
                    .append(StringUtils.defaultString(row.getString(BRACKET_RIGHT)));
        }
        // An empty expression, from no rows or none with a known field, judges false without
        // parsing. Unbalanced brackets make the SpEL parse fail with an exception.
        return expression.length() > 0 && new SpelExpressionParser().parseExpression(expression.toString()).getValue(Boolean.class);
    }

    private static boolean compare(RuleField field, String comparator, CompareContext context, Map<String, Object> values) {
        JudgeRuleHandler handler = field.createHandler();
        try {
            // The comparator text is used as a method name, looked up on the handler's runtime
            // class with parameters (CompareContext, Map). getMethod finds only public methods. A
            // fresh handler is created for every row.
            return (Boolean) handler.getClass().getMethod(comparator, CompareContext.class, Map.class).invoke(handler, context, values);
        } catch (InvocationTargetException e) {
            // An unchecked exception thrown by the comparator method is rethrown as it is, and a
            // checked one is wrapped. Either way, callers see the handler's own error rather than
            // the reflection wrapper.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Reached when the handler class has no public method with this name and signature, or
            // when the method cannot be invoked.
            throw new IllegalStateException("No comparator " + comparator, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> values(String json) {
        try {
            // Null or empty JSON gives an empty map, so a row without entered values still reaches
            // its handler. Jackson picks each number's Java type from its JSON text.
            return StringUtils.isEmpty(json) ? new LinkedHashMap<>() : new ObjectMapper().readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private RuleField getField(String key) {
        // The first field with a matching key wins. A null key matches nothing, because equals is
        // called on the field's own key.
        return fieldList.stream().filter(field -> field.getKey().equals(key)).findFirst().orElse(null);
    }
}
