/*
 * Holds three lookup tables that turn the ordinal of a SpeechState, AssistanceMode or ShapeType
 * constant into a fixed small case number, so a switch over that int keeps working when constants
 * are reordered. Each table is sized to its enum's constant count, so every ordinal is a valid
 * index, and every entry starts at 0. The static block then writes the numbers 1 to 2, 1 to 3 and
 * 1 to 29 for the named constants, and any constant not named keeps 0. The class is abstract and
 * holds only static data.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.speech.SpeechState;

import app.shapes.ShapeType;

public abstract class SwitchMaps {
    /**
     * Allocated in its declaration, which runs before the static block because static initializers
     * run in textual order, so the writes below find the array ready. Only RECORDING_AUDIO (1) and
     * CONVERTING_TO_TEXT (2) get numbers.
     */
    static final int[] $SwitchMap$com$acty$assistance$speech$SpeechState = new int[SpeechState.values().length];
    /**
     * Package-private and final; the two tables below are assigned once inside the static block,
     * each allocated just before it is filled.
     */
    static final int[] $SwitchMap$com$acty$assistance$AssistanceMode;
    static final int[] $SwitchMap$drawing$ShapeType;

    static {
        // Each write sits in its own try, so a constant absent from the enum at run time throws
        // NoSuchFieldError for that entry alone; the error is swallowed, that slot stays 0 and the
        // other entries are still filled.
        try {
            $SwitchMap$com$acty$assistance$speech$SpeechState[SpeechState.RECORDING_AUDIO.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$acty$assistance$speech$SpeechState[SpeechState.CONVERTING_TO_TEXT.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        // AssistanceMode maps AUGMENTED_REALITY to 1, FREEZE to 2 and PHOTO_SHARING to 3; for
        // example, if FREEZE has ordinal 0, slot 0 holds 2.
        $SwitchMap$com$acty$assistance$AssistanceMode = new int[AssistanceMode.values().length];
        try {
            $SwitchMap$com$acty$assistance$AssistanceMode[AssistanceMode.AUGMENTED_REALITY.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$acty$assistance$AssistanceMode[AssistanceMode.FREEZE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$acty$assistance$AssistanceMode[AssistanceMode.PHOTO_SHARING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        // ShapeType numbers follow the order written here, not the enum's ordinals:
        // ALARM_CIRCLE_BOOTS gets 1 whatever its ordinal is, and a ShapeType constant left out of
        // this list reads as 0.
        $SwitchMap$drawing$ShapeType = new int[ShapeType.values().length];
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_CIRCLE_BOOTS.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_CIRCLE_EAR_PROTECTION.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_CIRCLE_EYE_PROTECTION.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_CIRCLE_GLOVES.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_CIRCLES.ordinal()] = 5;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_RECTS.ordinal()] = 6;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLES.ordinal()] = 7;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ARROW_SPINNING_CLOCKWISE.ordinal()] = 8;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ARROW_SPINNING_COUNTERCLOCKWISE.ordinal()] = 9;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ARROW_STRAIGHT.ordinal()] = 10;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_OVAL.ordinal()] = 11;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_QUESTION_MARK.ordinal()] = 12;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_DIGIT_MARK.ordinal()] = 13;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_RECT.ordinal()] = 14;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_V.ordinal()] = 15;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.SHAPES_X.ordinal()] = 16;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_RECT_HARMFUL.ordinal()] = 17;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_RECT_TOXIC.ordinal()] = 18;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_DANGER_1.ordinal()] = 19;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_DANGER_2.ordinal()] = 20;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_FALLING.ordinal()] = 21;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_FLAMMABLE.ordinal()] = 22;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_HIGH_VOLTAGE.ordinal()] = 23;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_HOT_SURFACE.ordinal()] = 24;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.ALARM_TRIANGLE_TRIPPING.ordinal()] = 25;
        }
        catch(NoSuchFieldError e) {
        }
        // PENCIL, TEXT, BLINK and META_ZOOM take 26 to 29, after all the alarm, arrow and shape
        // constants.
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.PENCIL.ordinal()] = 26;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.TEXT.ordinal()] = 27;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.BLINK.ordinal()] = 28;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawing$ShapeType[ShapeType.META_ZOOM.ordinal()] = 29;
        }
        catch(NoSuchFieldError e) {
        }
    }
}
