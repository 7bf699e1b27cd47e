// Stand-in for the host: whether a form opens a new record, edits one or only shows it.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
