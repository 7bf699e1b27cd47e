// Stand-in for the host: a plan's built-in repeat mode (NONE: its cron expression decides).
package kd.bos.schedule.api;

public enum RepeatModeEnum {
    NONE
}
