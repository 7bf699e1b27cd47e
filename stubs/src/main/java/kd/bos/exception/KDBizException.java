// Stand-in for the host: a business error; the host shows its message and stops the request.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
