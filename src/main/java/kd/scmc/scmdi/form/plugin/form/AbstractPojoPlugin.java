package kd.scmc.scmdi.form.plugin.form;

import java.lang.reflect.ParameterizedType;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;

public abstract class AbstractPojoPlugin<T> extends AbstractBasePlugIn {

    /**
     * T is read from the direct superclass's type argument, so a subclass must extend this with a
     * concrete type such as AbstractPojoPlugin<Foo>.
     */
    private final Class<T> pojoClass = ((Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    private T pojo;

    public T getPojo() {
        // Converted once and cached; the object reads and writes the view's model, so later edits are reflected.
        if (pojo == null) {
            final DynamicObject dataEntity = getView().getModel().getDataEntity(true);
            pojo = DynamicDataMapper.convert(dataEntity, pojoClass, getView());
        }
        return pojo;
    }
}
