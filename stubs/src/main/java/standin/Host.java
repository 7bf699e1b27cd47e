// Stand-in for the host: the session: open forms by page id, what the user would see, and plug-in creation.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ShowType;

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

    /** A form opened in a page that holds another becomes the current one; the one it replaces is closed. */
    static synchronized void register(View view) {
        View replaced = VIEWS.remove(view.getPageId());
        if (replaced != null) {
            replaced.close();
        }
        VIEWS.put(view.getPageId(), view);
    }

    static synchronized void unregister(View view) {
        VIEWS.remove(view.getPageId(), view);
    }

    public static synchronized View view(String pageId) {
        return VIEWS.get(pageId);
    }

    /** The form opened last that is still open; a form embedded in another's container is part of that one. */
    public static synchronized View current() {
        View last = null;
        for (View view : VIEWS.values()) {
            if (view.parameter.getOpenStyle().getShowType() != ShowType.InContainer) {
                last = view;
            }
        }
        return last;
    }

    /** The open form embedded in the container of the given form, or null. */
    public static synchronized View embedded(View parent, String containerKey) {
        for (View view : VIEWS.values()) {
            if (view.parent == parent && view.parameter.getOpenStyle().getShowType() == ShowType.InContainer
                    && containerKey.equals(view.parameter.getOpenStyle().getTargetKey())) {
                return view;
            }
        }
        return null;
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
