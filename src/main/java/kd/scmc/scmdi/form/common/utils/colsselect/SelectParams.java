/*
 * Carries the selection form's settings: toMap writes them as string custom parameters under the
 * p_ keys, and fillByFormShowParameter reads the same keys back from a parameter map.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.util.HashMap;
import java.util.Map;

public class SelectParams {

    private String jsonTree;

    private boolean isMulti;

    /**
     * Defaults to true, while isMulti defaults to false.
     */
    private boolean isReturnFullName = true;

    private String selectedNodeIds;

    private static final String P_JSONTREE = "p_jsontree";

    private static final String P_ISMULTI = "p_ismulti";

    private static final String P_ISRETURNFULLNAME = "p_isreturnfullname";

    private static final String P_SELECTEDNODEIDS = "p_selectednodeids";

    private static final String TRUE = "true";

    public String getJsonTree() {
        return jsonTree;
    }

    public void setJsonTree(String jsonTree) {
        this.jsonTree = jsonTree;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public boolean isReturnFullName() {
        return isReturnFullName;
    }

    public void setReturnFullName(boolean isReturnFullName) {
        this.isReturnFullName = isReturnFullName;
    }

    public String getSelectedNodeIds() {
        return selectedNodeIds;
    }

    public void setSelectedNodeIds(String selectedNodeIds) {
        this.selectedNodeIds = selectedNodeIds;
    }

    /**
     * Booleans become "true" or "false"; null strings are stored as null values.
     */
    public Map<String, String> toMap() {
        Map<String, String> param = new HashMap<String, String>(4);
        param.put(P_JSONTREE, this.jsonTree);
        param.put(P_ISMULTI, String.valueOf(this.isMulti));
        param.put(P_ISRETURNFULLNAME, String.valueOf(this.isReturnFullName));
        param.put(P_SELECTEDNODEIDS, this.selectedNodeIds);
        return param;
    }

    /**
     * Absent or null keys keep the current values; a boolean is true only when its text equals
     * "true" exactly, so "TRUE" or "1" gives false.
     */
    public void fillByFormShowParameter(Map<String, Object> params) {
        Object value = params.get(P_JSONTREE);
        if (value != null) {
            this.jsonTree = value.toString();
        }
        value = params.get(P_SELECTEDNODEIDS);
        if(value != null) {
            this.selectedNodeIds = value.toString();
        }
        value = params.get(P_ISMULTI);
        if (value != null) {
            this.isMulti = TRUE.equals(value.toString());
        }
        value = params.get(P_ISRETURNFULLNAME);
        if (value != null) {
            this.isReturnFullName = TRUE.equals(value.toString());
        }
    }
}
