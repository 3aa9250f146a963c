/*
 * Declares no members, so any class can implement it without adding methods.
 */
package com.qc.app.library.view;

@SuppressWarnings("EmptyMethod")
public interface MvpView   {

}
