// Stand-in for the host: a control whose timer the runner's tick command fires (a count-down, say).
package standin;

public interface Tickable {

    void tick();
}
