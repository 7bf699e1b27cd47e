package kd.scmc.scmdi.common.vo.bos;

/**
 * A row of the host's form metadata (bos_formmeta).
 */
public class BosFormMeta {

    private String number;

    public String getNumber() {
        return number;
    }
}
