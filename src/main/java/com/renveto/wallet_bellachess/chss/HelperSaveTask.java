/*
 * Declares an empty public class with no fields or methods.
 */
package com.renveto.wallet_bellachess.chss;

public class HelperSaveTask {
}
