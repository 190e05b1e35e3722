/*
 * Models one privacy consent entry: its text, optional id, type, whether it is mandatory and
 * whether the user ticked it, which starts out false.
 */
package com.dorvano.data;

public class PrivacyItem {

    public enum Type {
        UNKNOWN(0),
        NORMAL(1),
        MEDIA(2);

        int _value;

        Type(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Maps numeric codes back to constants; any value other than 1 or 2, such as 0, 3 or -1,
         * yields UNKNOWN.
         */
        public static Type getType(int value) {
            switch (value) {
                case 1: {
                    return Type.NORMAL;
                }

                case 2: {
                    return Type.MEDIA;
                }

                default:
                    return Type.UNKNOWN;
            }
        }
    }

    private String _text;

    private String _uniqueID;

    private boolean _mandatory;

    private boolean _ticked;

    private Type _type;


    /**
     * Leaves the type UNKNOWN and the id null.
     */
    public PrivacyItem(String text, boolean mandatory){
        _mandatory = mandatory;
        _text = text;
        _ticked = false;
        _type = Type.UNKNOWN;
    }

    public PrivacyItem(String uniqueID, String text, Type type) {
        // Only NORMAL items are mandatory, so a MEDIA or UNKNOWN item built here is optional.
        this(text, type.getValue() == Type.NORMAL.getValue());
        _type = type;
        _uniqueID = uniqueID;
    }

    public String getText() {
        return _text;
    }

    public Type getType() {
        return _type;
    }

    public String getUniqueID(){
        return _uniqueID;
    }

    public boolean isMandatory(){
        return _mandatory;
    }

    public boolean isTicked(){
        return _ticked;
    }

    public void setTicked(boolean ticked){
        _ticked = ticked;
    }
}
