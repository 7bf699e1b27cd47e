// Stand-in for the host: the channel to the client: actions sent to it and the state it posted.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object params);

    void removeAction(String action);

    Object getViewState(String key);
}
