// Stand-in for the host: the editor of an organisation field, limited to organisations of a function.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {

    public void setOrgFunc(String orgFunc) {
        record("orgFunc", orgFunc);
    }
}
