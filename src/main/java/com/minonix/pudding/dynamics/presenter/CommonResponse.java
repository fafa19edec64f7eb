package com.minonix.pudding.dynamics.presenter;

/**
 * Callbacks a model hands its results through, so presenters do not depend on Volley.
 */
public class CommonResponse {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Object error);
    }
}
