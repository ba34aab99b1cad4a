/*
 * Adds an account id to QipException. Only the (messageResource, accountId) constructor and
 * setAccountId set the id, so every other constructor leaves it at 0.
 */
package ru.ralnerel.reborn.exceptions;

public class QipAccountException extends QipException {

    private static final long serialVersionUID = -8652833979984916062L;

    protected int accountId = 0;

    public QipAccountException() {
    }

    public QipAccountException(int messageResource, int accountId) {
        super(messageResource);
        this.accountId = accountId;
    }

    public QipAccountException(String detailMessage) {
        super(detailMessage);
    }

    public QipAccountException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public QipAccountException(Throwable throwable) {
        super(throwable);
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

}
