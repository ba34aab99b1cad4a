/*
 * Checked exception that carries an optional message resource id alongside the usual message and
 * cause. messageResource stays 0 unless the int constructor or setMessageResource sets it, so 0
 * means that no resource was given.
 */
package ru.ralnerel.reborn.exceptions;

public class QipException extends Exception {

    private static final long serialVersionUID = 1902950141733765020L;

    protected int messageResource = 0;

    public QipException() {
    }

    public QipException(int messageResource) {
        this.messageResource = messageResource;
    }

    public QipException(String detailMessage) {
        super(detailMessage);
    }

    public QipException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public QipException(Throwable throwable) {
        super(throwable);
    }

    public int getMessageResource() {
        return messageResource;
    }

    public void setMessageResource(int messageResource) {
        this.messageResource = messageResource;
    }
}
