package kd.scmc.scmdi.business.judge.core;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What a condition row is judged against: the record in question.
 */
public class CompareContext {

    private final DynamicObject defaultContextObject;

    public CompareContext(DynamicObject defaultContextObject) {
        this.defaultContextObject = defaultContextObject;
    }

    public DynamicObject getDefaultContextObject() {
        return defaultContextObject;
    }
}
