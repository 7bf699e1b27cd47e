// Stand-in for the host: the grid of an entry: its column editors, its selected rows, the focused cell and who hears row clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Container {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private int[] selectRows = new int[0];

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

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        record("selected", selectRows);
    }

    public void selectRows(int row, boolean clearOthers) {
        selectRows(new int[]{row}, row);
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    /** The user clicks rows (several through their check boxes): they become the selection; the listeners hear of the first. */
    public void rowClick(int... rows) {
        selectRows(rows, rows[0]);
        RowClickEvent event = new RowClickEvent(this, rows[0]);
        for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(event);
        }
    }
}
