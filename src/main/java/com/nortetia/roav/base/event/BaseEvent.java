package com.nortetia.roav.base.event;

/**
 * Common parent of the events posted on the EventBus.
 */
public class BaseEvent {
}
