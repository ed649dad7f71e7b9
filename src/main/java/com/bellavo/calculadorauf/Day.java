package com.bellavo.calculadorauf;

/**
 * Holds the text for one list row. The constructor never sets photoId.
 */
class Day {

    String name;
    String age;
    int photoId;

    Day(String name, String age) {
        this.name = name;
        this.age = age;
    }
}
