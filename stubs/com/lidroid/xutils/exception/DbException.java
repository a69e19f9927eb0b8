/*
 * Stand-in for xUtils 2's DbException, which no registry serves: see DbUtils.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
