/*
 * Declares int codes, implicitly public static final, that implementing classes can use
 * unqualified.
 */
package com.zalvebex.main;

public interface MainHandlerConstant {
    int PRINT = 0;
    int INIT_SUCCESS = 2;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
}
