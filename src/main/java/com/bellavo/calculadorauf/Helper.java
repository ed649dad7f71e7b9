/*
 * Declares an empty public class with no fields or methods.
 */
package com.bellavo.calculadorauf;

public class Helper {

}
