// Stand-in for the host: a control the user types into that is not a field (a search box, a filter grid); the runner's set.
package standin;

public interface Input {

    void input(String text);
}
