/*
 * Keeps the transaction ids this owner issued so that replies carrying a foreign id can be
 * ignored. Every method locks the instance.
 */
package com.nortetia.roav.base.ui;

import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.base.vo.ErrorVo;

import java.util.ArrayList;
import java.util.List;

public class Transactions {

  private List<String> transacations = new ArrayList<>();

  public Transactions() {
  }

  public synchronized String createTransaction() {
    // The id is the current time in milliseconds, so two calls in the same millisecond give equal
    // ids, and the list keeps both.
    String transaction = String.valueOf(System.currentTimeMillis());
    this.transacations.add(transaction);
    return transaction;
  }

  public synchronized String addTransaction(String transaction) {
    this.transacations.add(transaction);
    return transaction;
  }

  public synchronized boolean isMyTransaction(BaseVo vo) {
    if (vo == null) {
      return true;
    }
    String transaction = vo.transaction();
    // A matching id is removed, so each issued id accepts one reply. A null or empty id always
    // counts as a match.
    if (transaction != null && !transaction.equals("") && !this.transacations.remove(transaction)) {
      return false;
    }
    return true;
  }

  public synchronized boolean isMyTransaction(ErrorVo vo) {
    if (vo == null) {
      return true;
    }
    String transaction = vo.transaction;
    if (transaction != null && !transaction.equals("") && !this.transacations.remove(transaction)) {
      return false;
    }
    return true;
  }

  public synchronized void clear() {
    this.transacations.clear();
  }
}
