/*
 * Defines a request type that has no fields or behaviour of its own.
 */
package com.qc.app.common.event;

public class EmptyRequest {
}
