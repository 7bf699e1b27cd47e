package kd.scmc.scmdi.form.vo.ridding;

import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;

/**
 * A noise-reduction rule: the warning object it applies to and whether it is enabled.
 */
public class WarningRidding {

    private Long id;
    private UseStatusEnum enable;
    private BosEntity warningObject;

    public Long getId() {
        return id;
    }

    public UseStatusEnum getEnable() {
        return enable;
    }

    public BosEntity getWarningObject() {
        return warningObject;
    }
}
