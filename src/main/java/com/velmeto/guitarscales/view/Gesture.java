/*
 * Keeps the hand position in one static instance and the drag flag in a static field, shared by
 * every FretBoard and kept across activities until clear resets both.
 */
package com.velmeto.guitarscales.view;

/**
 * The hand position on the neck. active is true while a finger moves the position.
 */
public class Gesture {
    public static boolean active = false;
    public static final Gesture instance = new Gesture();
    public Integer selectedFret = null;

    public static void clear() {
        active = false;
        instance.selectedFret = null;
    }
}
