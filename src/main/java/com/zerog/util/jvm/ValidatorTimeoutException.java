package com.zerog.util.jvm;

/**
 * Thrown when a candidate VM has not finished its check within the validator's timeout.
 */
public class ValidatorTimeoutException extends RuntimeException {
}
