// Stand-in for the host: the registered extension plug-ins of an extension point (records of bos_extplugin a run seeds).
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Store;

public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    /** The plug-ins registered for the point: each record {extpoint, classname} gives one instance. */
    public static <T> PluginProxy<T> create(Class<T> type, String extPoint) {
        PluginProxy<T> proxy = new PluginProxy<>();
        for (DynamicObject record : Store.get().records("bos_extplugin")) {
            if (extPoint.equals(record.getString("extpoint"))) {
                proxy.plugins.add(type.cast(Host.create(record.getString("classname"))));
            }
        }
        return proxy;
    }

    /** Calls every registered plug-in and returns their results in order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
