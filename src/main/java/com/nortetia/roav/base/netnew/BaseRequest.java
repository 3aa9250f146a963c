package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.Transaction;

/**
 * Body of a request sent by NetworkTask: the public fields of a subclass are posted as JSON.
 * The transaction names the request, so its answer can be matched to it.
 */
public class BaseRequest extends Transaction {

    public BaseRequest(String transaction) {
        // Set once here. The answer is matched back to the request by this value.
        this.transaction = transaction;
    }
}
