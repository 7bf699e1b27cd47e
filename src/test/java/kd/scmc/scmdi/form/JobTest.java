package kd.scmc.scmdi.form;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Query;
import standin.Runner;

/**
 * Runs jobs the way the start does: through standin.Runner's commands, then reads the store and the view.
 */
public abstract class JobTest {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected final Runner runner = new Runner(new PrintStream(output, true));

    /** Runs the commands and returns what they printed. */
    protected String run(String... commands) {
        output.reset();
        for (String command : commands) {
            runner.run(command);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    protected void data(String json) {
        runner.data(json);
    }

    /** Seeds the store from a JSON file among the test resources. */
    protected void dataFile(String resource) {
        try (java.util.Scanner in = new java.util.Scanner(getClass().getResourceAsStream("/" + resource), "UTF-8")) {
            runner.data(in.useDelimiter("\\A").next());
        }
    }

    protected List<DynamicObject> stored(String entity, QFilter... filters) {
        return Query.load(entity, filters, null);
    }

    /** What the open form shows of a control, such as ("bar_save", "visible"). */
    protected Object ui(String key, String what) {
        return runner.current().ui(key).get(what);
    }

    protected Object value(String key) {
        return runner.current().getModel().getValue(key);
    }
}
