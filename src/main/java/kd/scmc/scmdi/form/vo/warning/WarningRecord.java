package kd.scmc.scmdi.form.vo.warning;

/**
 * A run of a warning scheme (scmdi_warning_record).
 */
public class WarningRecord {

    private Long id;

    public Long getId() {
        return id;
    }
}
