// Stand-in for the host: the metadata of an organisation field.
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {

    public void setOrgFuncs(String orgFuncs) {
        settings.put("orgFuncs", orgFuncs);
    }
}
