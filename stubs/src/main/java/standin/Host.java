// Stand-in for the host: the session: open forms by page id, what the user would see, and plug-in creation.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Host {

    private static final Map<String, View> VIEWS = new LinkedHashMap<>();
    private static final List<String> LOG = new ArrayList<>();
    private static int pages;

    private Host() {
    }

    /** Closes every form, forgets what was shown and empties the store. */
    public static synchronized void reset() {
        VIEWS.clear();
        LOG.clear();
        pages = 0;
        Store.reset();
    }

    /** Records a line the user would see. */
    public static synchronized void log(String line) {
        LOG.add(line);
    }

    public static synchronized List<String> log() {
        return new ArrayList<>(LOG);
    }

    static synchronized String newPageId() {
        return "page" + ++pages;
    }

    static synchronized void register(View view) {
        VIEWS.put(view.getPageId(), view);
    }

    static synchronized void unregister(View view) {
        VIEWS.remove(view.getPageId());
    }

    public static synchronized View view(String pageId) {
        return VIEWS.get(pageId);
    }

    /** The form opened last that is still open. */
    public static synchronized View current() {
        View last = null;
        for (View view : VIEWS.values()) {
            last = view;
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
