package kd.scmc.scmdi.common.vo.bos;

/**
 * A user of the host (base data on bos_user).
 */
public class BosUser {

    private Long id;

    public Long getId() {
        return id;
    }
}
