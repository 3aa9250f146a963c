package com.qc.app.common.account;

/** Posted on EventBus when the user's session ends, so that account screens close. */
public class LogoutEvent {
}
