// Stand-in for the host: the look of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
