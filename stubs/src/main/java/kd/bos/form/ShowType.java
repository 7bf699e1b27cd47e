// Stand-in for the host: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InContainer, Floating, InCurrentForm, NewTabPage
}
