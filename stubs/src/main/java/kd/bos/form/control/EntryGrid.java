// Stand-in for the host: the grid of an entry: which cell has the focus and which rows it shows.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;

public class EntryGrid extends Control {

    private final EntryState entryState = new EntryState();

    /** The focused cell's field. */
    public static class EntryState {
        private String focusField;

        public String getFocusField() {
            return focusField;
        }

        public void setFocusField(String focusField) {
            this.focusField = focusField;
        }
    }

    /** The rows the grid shows: all of them, on one page. */
    public class EntryData {
        public int getEndIndex() {
            IDataModel model = view.getModel();
            return model.getEntryRowCount(key);
        }
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public EntryData getEntryData() {
        return new EntryData();
    }
}
