/*
 * Result callback for the request interfaces: onSucces receives the typed payload, onError a
 * message string.
 */
package com.torverex.qmlm.itf;

public interface OnLoadDataFinished<T> {
    void onSucces(T t);
    void onError(String str);
}
