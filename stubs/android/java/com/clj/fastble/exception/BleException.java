// Stand-in for FastBle's BleException: a failure with a message.
package com.clj.fastble.exception;

public class BleException extends Exception {

    public BleException(String message) {
        super(message);
    }
}
