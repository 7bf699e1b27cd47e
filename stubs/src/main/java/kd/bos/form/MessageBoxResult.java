// Stand-in for the host: the button a message box was closed with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, OK, Cancel
}
