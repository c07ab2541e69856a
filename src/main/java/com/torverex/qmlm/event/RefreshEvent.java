package com.torverex.qmlm.event;

/**
 * Asks the home lists to reload.
 */
public class RefreshEvent {
}
