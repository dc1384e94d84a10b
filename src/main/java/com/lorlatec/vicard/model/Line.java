/*
 * A recognised text line that can be parcelled between Android components, holding text, a note, a
 * checked flag, an int bounds array and a field name. setValue and setPosition/getPosition are
 * other names for note and bounds. writeToParcel and CREATOR must handle the same fields in the
 * same order, and fieldName is not parcelled.
 */
package com.lorlatec.vicard.model;

import android.os.Parcel;
import android.os.Parcelable;


public class Line implements Parcelable {
    /**
     * text and note start as a single space, not as empty strings.
     */
    private String text = " ";
    private String note = " ";
    private boolean checked;
    private int[] bounds = {0,0,0,0};
    // The label as the recognition sorts by it; it stays when setText later takes the value.
    private String fieldName;

    public void setNote(String note){
        this.note = note;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }
    public void setBounds(int[] bounds){
        this.bounds = bounds;
    }
    public boolean isChecked(){
        return checked;
    }
    public String getNote(){
        return note;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int[] getBounds() {
        return bounds;
    }

    /** The label: kept apart, and also the text that travels to the edit screen. */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        this.text = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setValue(String value) {
        this.note = value;
    }

    public void setPosition(int[] position) {
        this.bounds = position;
    }

    public int[] getPosition() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(note);
        dest.writeByte((byte) (checked ? 1:0));
        // A null bounds writes length 0 and no array, and it reads back as null. Example:
        // {0,0,0,0} writes 4 and then the four ints.
        dest.writeInt(bounds==null?0:bounds.length);
        if(bounds!=null){
            dest.writeIntArray(bounds);
        }
    }

    public static final Parcelable.Creator<Line> CREATOR=new Creator<Line>() {
        @Override
        public Line createFromParcel(Parcel source) {
            String text = source.readString();
            String note = source.readString();
            boolean checked = source.readByte()!=0;
            int length = source.readInt();
            int[] bounds = null;
            // With length 0, bounds stays null. Otherwise the array is sized to the written
            // length, which readIntArray requires to match the length that writeIntArray recorded.
            if(length>0){
                bounds = new int[length];
                source.readIntArray(bounds);
            }
            // Fields are assigned directly, so fieldName stays null after the round trip even
            // though text may hold the label.
            Line line = new Line();
            line.text = text;
            line.note = note;
            line.checked = checked;
            line.bounds = bounds;
            return line;
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };
}
