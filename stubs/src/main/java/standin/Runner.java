// Stand-in for the host: the start. Reads a script, one command a line, and plays the user and the host.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

public final class Runner {

    private final PrintStream out;
    private Path base = Paths.get(".");
    private int shown;
    private View inside;

    public Runner(PrintStream out) {
        this.out = out;
        Host.reset();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Runner SCRIPT");
            System.exit(2);
        }
        new Runner(System.out).runFile(Paths.get(args[0]));
    }

    public void runFile(Path script) throws IOException {
        base = script.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
            try {
                run(line);
            } catch (RuntimeException e) {
                out.println("exception: " + e);
            }
        }
    }

    /** Runs one command; prints it and what the host shows after it. Errors the host shows are shown, others thrown. */
    public void run(String line) {
        String command = line.trim();
        if (command.isEmpty() || command.startsWith("#")) {
            return;
        }
        out.println("> " + command);
        try {
            execute(command);
        } catch (KDException e) {
            Host.log("error: " + e.getMessage());
        } finally {
            List<String> log = Host.log();
            for (; shown < log.size(); shown++) {
                out.println(log.get(shown));
            }
        }
    }

    private void execute(String command) {
        String[] words = command.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (words[0]) {
            case "data":
                data(read(rest));
                break;
            case "open":
                open(args[0], args.length > 1 ? pk(args[1]) : null);
                break;
            case "set":
                String value = rest.substring(args[0].length()).trim();
                if (value.startsWith("{") && current().getModel().getDataEntityType().findProperty(args[0]) == null) {
                    set(args[0], value, -1);
                } else {
                    set(args[0], "null".equals(args[1]) ? null : args[1], args.length > 2 ? Integer.parseInt(args[2]) : -1);
                }
                break;
            case "select":
                select(args[0], args[1], args.length > 2 ? args[2] : null);
                break;
            case "listselect":
                ((ListView) current()).select(pks(args[0]));
                break;
            case "return":
                View child = current();
                if (rest.isEmpty() && child instanceof ListView) {
                    ((ListView) child).returnSelection();
                } else {
                    child.returnDataToParent(rest.isEmpty() ? null : JSON.parse(rest, Feature.OrderedField));
                    child.close();
                }
                break;
            case "click":
                if (args.length > 1) {
                    ((HistogramChart) current().getControl(args[0])).clickItem(args[1]);
                } else {
                    current().click(args[0]);
                }
                break;
            case "item":
                String item = args[1];
                Object op = current().form().json.getJSONObject("items") == null ? null : current().form().json.getJSONObject("items").get(item);
                current().invokeOperation(op != null ? op.toString() : item.replaceFirst("^bar_", ""));
                break;
            case "do":
                current().invokeOperation(args[0]);
                break;
            case "op":
                View.show(args[1], Operations.execute(args[1], args[0], pks(args[2]).toArray(), null));
                break;
            case "confirm":
                current().confirm(MessageBoxResult.valueOf(args[0]));
                break;
            case "tick":
                tick(args[0]);
                break;
            case "call":
                out.println(Json.pretty(call(args[0], rest.substring(args[0].length()).trim())));
                break;
            case "task":
                Map<String, Object> params = new LinkedHashMap<>();
                for (int i = 1; i < args.length; i++) {
                    String[] param = args[i].split("[=:]");
                    params.put(param[0], param.length > 2 ? Values.convert(Values.type(param[2]), param[1]) : param[1]);
                }
                runTask(args[0], params);
                break;
            case "runjob":
                DynamicObject job = Store.get().load(JobDispatcherProxy.JOBS, args[0]);
                Map<String, Object> jobParams = new LinkedHashMap<>();
                JSON.parseObject(job.getString("params")).forEach((k, v) -> jobParams.put(k, v instanceof Integer ? (Object) ((Integer) v).longValue() : v));
                runTask(job.getString("taskclassname"), jobParams);
                break;
            case "in":
                inside = Host.embedded(current(), args[0]);
                if (inside == null) {
                    throw new IllegalStateException("No form is embedded in " + args[0]);
                }
                try {
                    execute(rest.substring(args[0].length()).trim());
                } finally {
                    inside = null;
                }
                break;
            case "upload": // the user uploads a file beside the script: the host keeps it in its temp-file cache
                Host.log("upload " + TempFileCacheDownloadable.saveAsUrl(Paths.get(rest).getFileName().toString(), new ByteArrayInputStream(bytes(rest))));
                break;
            case "print":
                out.println(args.length > 0 ? Json.pretty(Store.get().records(args[0])) : print(current()));
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + words[0]);
        }
    }

    private String read(String file) {
        return new String(bytes(file), StandardCharsets.UTF_8);
    }

    private byte[] bytes(String file) {
        try {
            return Files.readAllBytes(base.resolve(file));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + file, e);
        }
    }

    /** Seeds the store: {"entity": [records], "$meta": {"entity": {"fields": {...}}}}; "@today-3d" style texts become dates. */
    public void data(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        JSONObject metas = data.getJSONObject("$meta");
        if (metas != null) {
            for (String entity : metas.keySet()) {
                Meta.seed(entity, metas.getJSONObject(entity));
            }
        }
        for (Map.Entry<String, Object> table : data.entrySet()) {
            if (!table.getKey().startsWith("$")) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> records = (List<Map<String, Object>>) relativeDates(table.getValue());
                Store.get().seed(table.getKey(), records);
            }
        }
    }

    private static Object relativeDates(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            object.replaceAll((k, v) -> relativeDates(v));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            array.replaceAll(Runner::relativeDates);
        } else if (value instanceof String && ((String) value).startsWith("@today")) {
            // "@today-5M:yyyyMM" gives the date in the pattern after the colon (a month's period code, its first day ...)
            String[] parts = ((String) value).split(":", 2);
            String text = parts[0];
            Calendar date = Calendar.getInstance();
            if (text.length() > 6) {
                int amount = Integer.parseInt(text.substring(6, text.length() - 1));
                char unit = text.charAt(text.length() - 1);
                date.add(unit == 'y' ? Calendar.YEAR : unit == 'M' ? Calendar.MONTH : Calendar.DAY_OF_MONTH, amount);
            }
            return new SimpleDateFormat(parts.length > 1 ? parts[1] : "yyyy-MM-dd HH:mm:ss").format(date.getTime());
        }
        return value;
    }

    private static Object pk(String text) {
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    /** The pks of a comma-separated list such as "1,2". */
    private static List<Object> pks(String text) {
        List<Object> pks = new ArrayList<>();
        for (String pk : text.split(",")) {
            pks.add(pk(pk));
        }
        return pks;
    }

    /** Runs a scheduled task the way the scheduler does; integral job parameters come back as Long. */
    private static void runTask(String className, Map<String, Object> params) {
        AbstractTask task = Host.create(className);
        task.execute(RequestContext.get(), params);
        Host.log("task " + className.substring(className.lastIndexOf('.') + 1) + " done");
    }

    /** A count-down of the open form ends, or its waiting client call-back of that name comes back. */
    private void tick(String key) {
        View view = current();
        if (view.form().control(key) != null && view.getControl(key) instanceof Tickable) {
            ((Tickable) view.getControl(key)).tick();
        } else if (!view.clientCallBack(key)) {
            throw new IllegalStateException("Nothing waits for " + key);
        }
    }

    /** Calls a public static method with arguments from a JSON array and returns its result. */
    public static Object call(String target, String jsonArgs) {
        int dot = target.lastIndexOf('.');
        JSONArray args = jsonArgs.isEmpty() ? new JSONArray() : JSON.parseArray(jsonArgs);
        try {
            for (Method method : Class.forName(target.substring(0, dot)).getMethods()) {
                if (method.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
                    }
                    return Json.plain(method.invoke(null, values));
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No static method " + target + " with " + args.size() + " arguments");
    }

    /** The user types into a field, or into a control such as a search box (then Enter) or a filter grid. */
    private void set(String key, Object value, int row) {
        View view = current();
        if (view.getModel().getDataEntityType().findProperty(key) == null && view.getControl(key) instanceof Input) {
            ((Input) view.getControl(key)).input(String.valueOf(value));
        } else {
            String entry = ((Model) view.getModel()).entryOf(key);
            if (entry != null && row >= 0) {
                select(entry, String.valueOf(row), key);
            }
            view.getModel().setValue(key, value, row);
        }
    }

    /** The user focuses a row (and a cell) of an entry (clicks rows of its grid: "0,2"), clicks a node of a tree or a row of a list (-1: its blank area). */
    private void select(String key, String row, String field) {
        View view = current();
        Control control = view.getControl(key);
        if (control instanceof TreeView) {
            ((TreeView) control).treeNodeClick(null, ((TreeView) control).nodeId(row));
        } else if (control instanceof BillList) {
            ((BillList) control).clickRow(Integer.parseInt(row));
        } else {
            int[] rows = Arrays.stream(row.split(",")).mapToInt(Integer::parseInt).toArray();
            ((Model) view.getModel()).setEntryCurrentRowIndex(key, rows[0]);
            if (control instanceof EntryGrid) {
                if (field != null) {
                    ((EntryGrid) control).getEntryState().setFocusField(field);
                }
                ((EntryGrid) control).rowClick(rows);
            }
        }
    }

    /** Opens a form with its plug-ins; with a pk, the stored record; list:ENTITY opens the entity's list. */
    public View open(String formId, Object pk) {
        if (formId.startsWith("list:")) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(formId.substring(5));
            return ListView.open(parameter, null, null, -1);
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return View.open(parameter, null);
    }

    public View current() {
        View view = inside != null ? inside : Host.current();
        if (view == null) {
            throw new IllegalStateException("No form is open");
        }
        return view;
    }

    private static String print(View view) {
        FormShowParameter parameter = view.getFormShowParameter();
        JSONObject shown = new JSONObject(true);
        shown.put("form", parameter.getFormId());
        shown.put("page", view.getPageId());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            shown.put("filter", list.filters().toString());
            shown.put("rows", Json.plain(list.rows()));
        } else {
            shown.put("data", Json.record(view.getModel().getDataEntity()));
        }
        shown.put("ui", Json.plain(view.ui()));
        return Json.pretty(shown);
    }
}
