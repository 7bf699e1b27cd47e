package kd.scmc.scmdi.marketpulse.common.vo.info;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * One kind of data the company-information source keeps on a company (a risk type, say): its data type and its
 * records.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CompanyDataInfo {

    private String dataType;

    private List<Object> baseData = new ArrayList<>();

    public String getDataType() {
        return dataType;
    }

    public List<Object> getBaseData() {
        return baseData;
    }
}
