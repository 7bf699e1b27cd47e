/*
 * Holds an assessment-target detail grid in memory as a list of dimensions plus rows. Each row
 * maps every dimension key to a selected base-data primary key (or null) and every period key to a
 * decimal value. The entity is built from a form entity's "entryentity" rows, round-tripped
 * through JSON, and validated by methods that return a localized message or null when the data is
 * valid. setData writes it back into form rows, loading each selected base-data record by key.
 * setNewDimensions removes the selections of dropped dimensions and deletes rows that become
 * blank.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.common.enumeration.PeriodType;
import kd.scmc.scmdi.common.pojo.DimensionEntryInfo;
import kd.scmc.scmdi.common.pojo.ValueRow;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.excel.JsonUtils;

/**
 * @description: 数据结构： 选中维度，考核值
 */
public class ValueStorageEntity {

    /**
     * Dimension definitions. The getDimensionWithPrefix of each entry is the key used both in row
     * selection maps and as the field name in entry rows.
     */
    private List<DimensionEntryInfo> dimensionList;

    /**
     * Grid rows, with selections keyed by dimension and values keyed by period.
     */
    private List<ValueRow> rows;

    /**
     * Leaves both lists null, as when the object is about to be filled from JSON.
     */
    public ValueStorageEntity() {
    }

    /**
     * Requires an existing dimension list. The old list is modified in place: removing every entry
     * that equals one in the new list leaves exactly the dropped dimensions.
     */
    public void setNewDimensions(List<DimensionEntryInfo> newDimensionList) {
        List<DimensionEntryInfo> oldDimensionList = this.dimensionList;
        this.dimensionList = newDimensionList;
        oldDimensionList.removeAll(newDimensionList);
        purgeValues(oldDimensionList);
    }

    /**
     * Strips each dropped dimension's key from every row, then deletes rows that carry nothing.
     * For example, a row {dimA: 5} with values {p1: 0} has no selection and only zero once dimA is
     * dropped, so it is removed; with {p1: 3} the row stays.
     */
    private void purgeValues(List<DimensionEntryInfo> removedDimensionList) {
        Set<String> removedDimensionKeys = removedDimensionList.stream().map(DimensionEntryInfo::getDimensionWithPrefix).collect(Collectors.toSet());
        if (!CommonUtils.isNullOrEmpty(removedDimensionKeys)) {
            for (String removedDimensionKey : removedDimensionKeys) {
                this.getRows().stream().forEach(valueRow -> {
                    valueRow.getSelectedBaseData().remove(removedDimensionKey);
                });
            }
        }
        this.getRows().removeIf(row -> {
            Map<String, Object> selectedBaseDataMap = row.getSelectedBaseData();
            Map<String, BigDecimal> valueMap = row.getValues();
            // A row is blank only when its values are absent, empty, or all null or zero by
            // doubleValue, and its selections are absent, empty, or all null.
            return (valueMap == null || valueMap.isEmpty() || valueMap.values().stream().allMatch(v -> v == null || v.doubleValue() == 0d)) &&
                    (selectedBaseDataMap == null || selectedBaseDataMap.isEmpty() || selectedBaseDataMap.values().stream().allMatch(v -> v == null));
        });
    }


    @JsonIgnore
    public Set<DimensionEntryInfo> getFulfilledDimensions() {
        Set<DimensionEntryInfo> fulfilledDimensions = new HashSet<>();
        List<ValueRow> rows = this.getRows();
        for (ValueRow row : rows) {
            Map<String, Object> selectedBaseData = row.getSelectedBaseData();
            for (Map.Entry<String, Object> entry : selectedBaseData.entrySet()) {
                if (entry.getValue() != null) {
                    fulfilledDimensions.add(this.dimensionList.stream()
                            .filter(d -> d.getDimensionWithPrefix().equals(entry.getKey()))
                            .findAny()
                            .get());
                }
            }
        }
        return fulfilledDimensions;
    }

    /**
     * Reads each entry row into a ValueRow. Every dimension gets a key, null when no base data is
     * selected, so later checks can detect empty cells. Every period key from periodType gets the
     * row's decimal under that key.
     */
    public ValueStorageEntity(DynamicObject dataEntity, List<DimensionEntryInfo> dimensionList, PeriodType periodType) {
        DynamicObjectCollection rowList = dataEntity.getDynamicObjectCollection("entryentity");
        this.dimensionList = dimensionList;
        List<ValueRow> rows = rowList.stream().map(entryRow -> {
            ValueRow valueRow = new ValueRow();
            Map<String, Object> selectedBaseDataMap = new HashMap<>();

            dimensionList.forEach(dimension -> {
                String dimensionIdentity = dimension.getDimensionWithPrefix();
                DynamicObject selectedBaseData = entryRow.getDynamicObject(dimensionIdentity);
                selectedBaseDataMap.put(dimensionIdentity, selectedBaseData == null ? null : selectedBaseData.getPkValue());
            });

            valueRow.setSelectedBaseData(selectedBaseDataMap);

            Map<String, BigDecimal> values = new HashMap<>();
            periodType.getPeriods().forEach((key, name) -> {
                BigDecimal value = entryRow.getBigDecimal(key);
                values.put(key, value);
            });
            valueRow.setValues(values);
            return valueRow;
        }).collect(Collectors.toList());

        this.rows = rows;
    }

    public List<ValueRow> getRows() {
        return rows;
    }

    public void setRows(List<ValueRow> rows) {
        this.rows = rows;
    }


    public String toJsonString() {
        // JsonUtils serializes the getters, so dimensionList and rows go into the JSON.
        return JsonUtils.writeValueAsString(this);
    }

    public static ValueStorageEntity fromJsonString(String json) {
        return JsonUtils.readValue(json, ValueStorageEntity.class);
    }

    /**
     * Lists the names of dimensions left null in each row. Row indexes start at 0 and are shown
     * plus one, and LinkedHashMap keeps the messages in row order. For example, a null "Material"
     * in index 2 gives one line for row 3 naming "Material". Lines are joined by newlines.
     */
    public String validateDimensionLegal() {
        Map<Integer, List<String>> allErrorRows = new LinkedHashMap<>(16);
        AtomicInteger rowIndex = new AtomicInteger();
        this.getRows().forEach(row -> {
            Map<String, Object> selectedBaseData = row.getSelectedBaseData();
            List<String> emptyDimensionNames = new ArrayList<>();
            for (Map.Entry<String, Object> entry : selectedBaseData.entrySet()) {
                if (entry.getValue() == null) {
                    DimensionEntryInfo dimensionEntryInfo = this.dimensionList.stream()
                            .filter(dim -> dim.getDimensionWithPrefix().equals(entry.getKey()))
                            .findAny()
                            .orElse(null);
                    emptyDimensionNames.add(dimensionEntryInfo.getDimensionName());
                }
            }
            if (!emptyDimensionNames.isEmpty()) {
                allErrorRows.put(rowIndex.get(), emptyDimensionNames);
            }
            rowIndex.getAndIncrement();
        });

        if (allErrorRows.isEmpty()) {
            return null;
        }
        String tips = allErrorRows.entrySet().stream().map(mapListEntry -> {
            List<String> emptyNames = mapListEntry.getValue();
            Integer errorRow = mapListEntry.getKey();
            String dimNames = String.join(",", emptyNames);
            return String.format(ResManager.loadKDString("所有维度必须填写，请填写目标明细第%d行：“%s”。", "ValueStorageEntity_2", "scmc-scmdi-form", new Object[0]), errorRow + 1, dimNames);
        }).collect(Collectors.joining("\n"));
        return tips;
    }

    /**
     * A row is flagged when none of its values is non-null and non-zero; an empty value map is
     * flagged too. compareTo treats 0.00 as zero. Flagged indexes 0 and 3 appear as "1,4" in one
     * message.
     */
    public String validateValueLegal() {
        List<Integer> list = new ArrayList<>();
        AtomicInteger rowIndex = new AtomicInteger();
        this.getRows().forEach(row -> {
            Map<String, BigDecimal> selectedValues = row.getValues();
            boolean flag = true;
            for (BigDecimal value : selectedValues.values()) {
                if (value != null && value.compareTo(BigDecimal.ZERO) != 0) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                list.add(rowIndex.get());
            }
            rowIndex.getAndIncrement();
        });

        if (list.isEmpty()) {
            return null;
        }

        String line = list.stream().map(i -> (i + 1) + "").collect(Collectors.joining(","));
        return String.format(ResManager.loadKDString("每行至少填写一个目标值，请填写目标明细第 %s 行的目标值。", "ValueStorageEntity_0", "scmc-scmdi-form", new Object[0]), line);
    }

    /**
     * Turns each duplicate index into a 1-based, localized row label, joins the labels with a
     * localized separator, and wraps them in one message.
     */
    public String validateDuplicated() {
        Set<Integer> duplicated = findDuplicated(this.getRows());
        if (duplicated.isEmpty()) {
            return null;
        }

        String line = duplicated.stream().map(e -> e + 1).map(String::valueOf).map(s -> String.format(
                ResManager.loadKDString("第%1$s行", "ValueStorageEntity_validateDuplicated_0", "scmc-scmdi-form", new Object[0]), s))
                .collect(Collectors.joining(ResManager.loadKDString("、", "ValueStorageEntity_validateDuplicated_1", "scmc-scmdi-form", new Object[0])));
        String tips = String.format(ResManager.loadKDString("%1$s的考核维度组合存在重复，请勿重复配置。",
                "ValueStorageEntity_validateDuplicated_2", "scmc-scmdi-form", new Object[0]), line);

        return tips;
    }

    /**
     * The selection map itself is the hash key, so rows are duplicates when their maps are equal,
     * including null entries. Rows 0 and 2 with equal maps give {0,2}; a third copy at 3 adds 3
     * and 0 again, giving {0,2,3}.
     */
    private Set<Integer> findDuplicated(List<ValueRow> rowList) {
        Map<Map<String, Object>, List<Integer>> counts = new HashMap<>(16);
        Set<Integer> duplicateIndex = new HashSet<>();
        for (int i = 0; i < rowList.size(); i++) {
            ValueRow valueRow = rowList.get(i);
            Map<String, Object> selectedBaseData = valueRow.getSelectedBaseData();
            if (counts.containsKey(selectedBaseData)) {
                duplicateIndex.add(i);
                duplicateIndex.addAll(counts.get(selectedBaseData));
            } else {
                counts.put(selectedBaseData, Collections.singletonList(i));
            }
        }
        return duplicateIndex;
    }

    /**
     * 恢复为动态实体数据
     *
     * @param dataEntity 父级实体数据
     */
    public void setData(DynamicObject dataEntity) {
        DynamicObjectCollection dynamicDataRows = dataEntity.getDynamicObjectCollection("entryentity");
        // With no rows, one blank row is added so the grid is not left empty.
        if (rows == null || rows.isEmpty()) {
            DynamicObject newRow = new DynamicObject(dynamicDataRows.getDynamicObjectType());
            dynamicDataRows.add(newRow);
            return;
        }
        for (ValueRow valueRow : rows) {
            Map<String, Object> selectedBaseData = valueRow.getSelectedBaseData();
            // 这里有可能有空的行，需要重新包装一下
            DynamicObject newRow = new DynamicObject(dynamicDataRows.getDynamicObjectType());
            // Null selections are skipped and leave that field unset. Other selections are loaded
            // by primary key as the entity type named by the dimension's metadata number.
            selectedBaseData.forEach((key, selectedPkValue) -> {
                if (selectedPkValue == null) {
                    return;
                }
                DimensionEntryInfo dimensionEntryInfo = this.dimensionList.stream()
                        .filter(dim -> dim.getDimensionWithPrefix().equals(key))
                        .findAny()
                        .orElse(null);

                DynamicObject selectedBd = BusinessDataServiceHelper.loadSingle(selectedPkValue, MetadataServiceHelper.getDataEntityType(dimensionEntryInfo.getMetaDataNumber()));
                newRow.set(key, selectedBd);
            });

            Map<String, BigDecimal> values = valueRow.getValues();
            // Each period value is set on the field that has the same key as the period.
            values.forEach(newRow::set);
            dynamicDataRows.add(newRow);
        }
    }

    public List<DimensionEntryInfo> getDimensionList() {
        return dimensionList;
    }
}
