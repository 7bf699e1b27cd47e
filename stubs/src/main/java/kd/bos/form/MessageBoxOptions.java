// Stand-in for the host: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
