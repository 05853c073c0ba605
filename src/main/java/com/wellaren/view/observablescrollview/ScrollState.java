package com.wellaren.view.observablescrollview;

/**
 * Which way the content moved under the finger during one touch.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
