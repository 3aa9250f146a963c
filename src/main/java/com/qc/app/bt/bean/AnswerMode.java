/*
 * Holds one int answer mode to compare against DEFAULT, DEVICE or PHONE; the constructor and
 * setter accept any int.
 */
package com.qc.app.bt.bean;

public class AnswerMode {
    public static final int DEFAULT = 0;
    public static final int DEVICE = 1;
    public static final int PHONE = 2;
    private int answerModePhone;

    public AnswerMode(int answerModePhone) {
        this.answerModePhone = answerModePhone;
    }

    /**
     * Returns the stored int, not a boolean.
     */
    public int isAnswerModePhone() {
        return answerModePhone;
    }

    public void setAnswerModePhone(int answerModePhone) {
        this.answerModePhone = answerModePhone;
    }
}
