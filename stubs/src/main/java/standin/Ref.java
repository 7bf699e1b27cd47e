// Stand-in for the host: a base-data value not yet loaded: the referenced entity and pk.
package standin;

public final class Ref {

    final String entity;
    final Object pk;

    public Ref(String entity, Object pk) {
        this.entity = entity;
        this.pk = pk;
    }

    public Object getPk() {
        return pk;
    }

    /** The referenced record as stored now, or null when there is none. */
    public Object resolve() {
        return Store.get().reference(entity, pk);
    }
}
