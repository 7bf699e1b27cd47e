// Stand-in for the host: an error of the analysis-model service.
package com.kingdee.bos.qing.modeler.api.exception;

public class ModelException extends Exception {

    public ModelException(String message) {
        super(message);
    }
}
