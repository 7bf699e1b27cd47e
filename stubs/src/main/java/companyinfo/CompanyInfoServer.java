// Stand-in for the company-information server, an outside service: it answers from the companies a run seeds as company_info.
package companyinfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Json;
import standin.Store;

/**
 * A seeded company: {id, name, creditno, status, updatetime, logo, source, historynames: [{name}],
 * risks: [{datatype, ...}]}.
 */
public final class CompanyInfoServer {

    private CompanyInfoServer() {
    }

    /** The company whose credit number or name is the keyword, with its records of the asked risk types, as JSON; null when unknown. */
    public static String query(String keyword, String[] riskTypes) {
        for (DynamicObject company : Store.get().records("company_info")) {
            if (keyword != null && (keyword.equals(text(company, "creditno")) || keyword.equals(text(company, "name")))) {
                return answer(company, riskTypes).toJSONString();
            }
        }
        return null;
    }

    private static JSONObject answer(DynamicObject company, String[] riskTypes) {
        JSONObject item = new JSONObject(true);
        item.put("companyId", text(company, "id"));
        item.put("companyName", text(company, "name"));
        item.put("creditNo", text(company, "creditno"));
        item.put("updateTime", text(company, "updatetime"));
        item.put("companyStatus", text(company, "status"));
        JSONObject answer = new JSONObject(true);
        answer.put("businessInfo", new JSONObject().fluentPut("businessInfoItem", item));
        answer.put("historyNameInfo", data("曾用名", company, "historynames", null));
        JSONArray risks = new JSONArray();
        for (String riskType : riskTypes) {
            risks.add(data(riskType, company, "risks", riskType));
        }
        answer.put("riskInfos", risks);
        answer.put("avatarPath", text(company, "logo"));
        answer.put("dataSource", text(company, "source"));
        return answer;
    }

    /** A value of the seeded company; null where the run gave none. */
    private static String text(DynamicObject company, String key) {
        return company.containsProperty(key) ? company.getString(key) : null;
    }

    /** One data type: the rows of the company's entry, those of the type where one is given. */
    private static JSONObject data(String dataType, DynamicObject company, String entry, String type) {
        JSONArray rows = new JSONArray();
        if (company.containsProperty(entry)) {
            for (DynamicObject row : company.getDynamicObjectCollection(entry)) {
                if (type == null || type.equals(row.getString("datatype"))) {
                    rows.add(Json.record(row));
                }
            }
        }
        return new JSONObject(true).fluentPut("dataType", dataType).fluentPut("baseData", rows);
    }
}
