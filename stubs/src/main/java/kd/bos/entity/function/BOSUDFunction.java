// Stand-in for the host: a function a formula may call.
package kd.bos.entity.function;

public interface BOSUDFunction {

    String getName();

    Object call(Object... args);
}
