/*
 * Builds cron strings and sets up the "monitor_day" combo for each monitoring period type. The
 * form calls onOptionSelected when the user picks a period, which hides the day field (DAY) or
 * fills it with weekdays or dates and makes it required (WEEK, MONTH). getCron then turns the
 * chosen time and days into a six-field cron expression of the form seconds, minutes, hours,
 * day-of-month, month, day-of-week.
 */
package kd.scmc.scmdi.form.enumeration.warning;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

import org.joda.time.DateTime;

/**
 * 监控时段类型
 */
public enum MonitorSlotEnum {

    /**
     * 按天
     */
    DAY(false) {
        @Override
        public String getCron(final DateTime hourMinute, final List<String> selectedDays) {
            // Runs daily and ignores selectedDays, e.g. 08:30 gives "0 30 8 * * ?".
            return "0 " + hourMinute.getMinuteOfHour() + " " + hourMinute.getHourOfDay() + " * * ?";
        }

        @Override
        public void onOptionSelected(final IFormView view) {
            view.setVisible(false, "monitor_day");
        }
    },

    /**
     * 按周
     */
    WEEK(true) {
        @Override
        public String getCron(final DateTime hourMinute, final List<String> selectedDays) {
            // With no days chosen there is no schedule, so an empty string is returned rather than
            // a cron expression.
            if (selectedDays == null || selectedDays.isEmpty()) {
                return "";
            } else {
                // Entries are the WeekDaysEnum names stored by the combo, cut to three letters;
                // each must have at least three characters. Example: 08:30 with
                // ["MONDAY","FRIDAY"] gives "0 30 8 ? * MON,FRI".
                return "0 " + hourMinute.getMinuteOfHour() + " " + hourMinute.getHourOfDay() + " ? * "
                        + selectedDays.stream().map(s -> s.toUpperCase().substring(0, 3))
                                .collect(Collectors.joining(","));
            }
        }

        @Override
        public void onOptionSelected(final IFormView view) {
            final List<ComboItem> items = Arrays.asList(WeekDaysEnum.values()).stream().map(w -> {
                final ComboItem comboItem = new ComboItem();
                comboItem.setValue(w.name());
                comboItem.setCaption(new LocaleString(w.getName()));
                return comboItem;
            }).collect(Collectors.toList());
            setMonitorDay(view, items);
        }
    },

    /**
     * 按月
     */
    MONTH(true) {
        @Override
        public String getCron(final DateTime hourMinute, final List<String> selectedDays) {
            if (selectedDays == null || selectedDays.isEmpty()) {
                return "";
            } else {
                // Entries are the day numbers stored by the combo, e.g. 08:30 with ["1","15"]
                // gives "0 30 8 1,15 * ?".
                return "0 " + hourMinute.getMinuteOfHour() + " " + hourMinute.getHourOfDay() + " "
                        + selectedDays.stream().collect(Collectors.joining(",")) + " * ?";
            }
        }

        @Override
        public void onOptionSelected(final IFormView view) {
            // Offers days 1 to 31, with the numeric string as the value that getCron later joins.
            final List<ComboItem> items = IntStream.rangeClosed(1, 31).mapToObj(w -> {
                final ComboItem comboItem = new ComboItem();
                comboItem.setValue(String.valueOf(w));
                comboItem.setCaption(new LocaleString(w + ResManager.loadKDString("日", "MonitorSlotEnum_0", "scmc-scmdi-form", new Object[0])));
                return comboItem;
            }).collect(Collectors.toList());
            setMonitorDay(view, items);
        }
    },;

    /**
     * True exactly for the constants whose onOptionSelected shows the day field, so callers can
     * test it without a view.
     */
    private final boolean showMonitorDayField;

    MonitorSlotEnum(final boolean showMonitorDayField) {
        this.showMonitorDayField = showMonitorDayField;
    }

    public abstract void onOptionSelected(IFormView view);

    private static void setMonitorDay(final IFormView view, final List<ComboItem> items) {
        view.setVisible(true, "monitor_day");
        final ComboEdit comboEdit = view.getControl("monitor_day");
        comboEdit.setComboItems(items);
        comboEdit.setMustInput(true);
    }

    public boolean isShowMonitorDayField() {
        return showMonitorDayField;
    }

    public abstract String getCron(DateTime hourMinute, List<String> selectedDays);
}
