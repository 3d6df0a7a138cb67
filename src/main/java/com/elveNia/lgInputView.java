/*
 * The edit box is made in the constructor and fills the width; setType fills it in, and getText
 * reads it back as a String.
 */
package com.elveNia;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/** One input field of lxDialog: an edit box with a hint. */
public class lgInputView extends FrameLayout {
    public enum Type {TEXT}

    private final EditText edit;

    public lgInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new EditText(context);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setType(Type type, String text, String hid) {
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        // setText replaces any earlier text, and the hint shows only while the box is empty.
        edit.setText(text);
        edit.setHint(hid);
    }

    public String getText() {
        return edit.getText().toString();
    }
}
