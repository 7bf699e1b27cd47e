// Stand-in for the host: hears the answer to a message box.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {

    void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent);
}
