// Stand-in for the host: how grave a validator's message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning, FatalError
}
