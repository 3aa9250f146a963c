package com.nortetia.roav.base;

import java.io.Serializable;

/**
 * Carries the id of the request a message belongs to, so a screen can tell its own answers
 * (see base.ui.Transactions) from those of other screens.
 */
public class Transaction implements Serializable {

    /**
     * Null unless set. It is public so it is posted with the request's other public fields.
     */
    public String transaction;
}
