// Stand-in for the host: a count-down control; the runner's tick ends a running count-down and its listeners hear it.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;
import standin.Tickable;

public class CountDown extends Control implements Tickable {

    private final List<CountDownListener> listeners = new ArrayList<>();
    private boolean running;

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    public void setDuration(int seconds) {
        record("duration", seconds);
    }

    public void start() {
        setRunning(true);
    }

    public void pause() {
        setRunning(false);
    }

    private void setRunning(boolean running) {
        this.running = running;
        record("running", running);
    }

    /** The time is up: a running count-down stops and its listeners hear it; a stopped one does nothing. */
    @Override
    public void tick() {
        if (!running) {
            return;
        }
        setRunning(false);
        CountDownEvent event = new CountDownEvent(this);
        for (CountDownListener listener : new ArrayList<>(listeners)) {
            listener.onCountDownEnd(event);
        }
    }
}
