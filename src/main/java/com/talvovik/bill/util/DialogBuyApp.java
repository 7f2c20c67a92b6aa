/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvovik.bill.util;

public class DialogBuyApp {
}
