/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.quatetix.grow.android.activity.event;

public class AsyncEvent {
}
