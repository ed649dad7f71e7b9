/*
 * Holds one list row's date and value as strings.
 */
package com.bellavo.calculadorauf;

class Day {

    String date;
    String value;
    int photoId;

    Day(String date, String value) {
        this.date = date;
        this.value = value;
    }
}
