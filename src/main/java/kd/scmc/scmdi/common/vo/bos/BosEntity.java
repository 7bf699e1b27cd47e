package kd.scmc.scmdi.common.vo.bos;

/**
 * A form or entity of the host (base data on bos_formmeta): its id, number and name.
 */
public class BosEntity {

    private String id;
    private String number;
    private String name;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
