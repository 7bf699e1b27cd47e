/*
 * Read-only holder of a channel's id, number, name and enabled flag; with no setters, only
 * reflective field copying can fill it.
 */
package kd.scmc.scmdi.common.vo.bos;

/**
 * A message channel of the host (msg_channel).
 */
public class MessageChannel {

    private Long id;
    private String number;
    private String name;
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Boolean getEnable() {
        return enable;
    }
}
