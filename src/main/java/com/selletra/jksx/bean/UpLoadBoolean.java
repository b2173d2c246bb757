/*
 * Keeps only a result code, which reads 0 if the reply lacks it.
 */
package com.selletra.jksx.bean;

public class UpLoadBoolean {
    private int result;

    public int getResult() {
        return result;
    }
}
