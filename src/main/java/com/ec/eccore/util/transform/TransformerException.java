/*
 * Checked exception thrown by the transformer interfaces, separate from
 * javax.xml.transform.TransformerException.
 */
package com.ec.eccore.util.transform;

public class TransformerException extends Exception {
    public TransformerException(String msg){
        super(msg);
    }
    
    public TransformerException(String msg, Throwable t){
        super(msg, t);
    }
}
