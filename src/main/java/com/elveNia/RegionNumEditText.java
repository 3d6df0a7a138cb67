/*
 * EditText for integers kept within a min..max range. setRegion() switches input to numbers,
 * stores the bounds and clamps the held value again. setVl() and EdVlChange() pass each value
 * through checkVl() before writing it as text. Typed input is clamped only after setTextWatcher()
 * has been called, and then only while neither bound is -1.
 */
package com.elveNia;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Locale;

/**
 * @explain: 自带最大最小限值的EditText,检测输入的文字
 */

public class RegionNumEditText extends AppCompatEditText {
    /**
     * Last clamped value; it is 0 until setRegion(), setVl() or the watcher changes it.
     */
    private int vl;

    public int max;
    public int min;

    public RegionNumEditText(Context context) {
        super(context);
        this.context = context;
    }

    public RegionNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RegionNumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The argument order is max first. Example: setRegion(100, 10) clamps the initial 0 up to 10
     * and shows "10".
     */
    public void setRegion(int max, int min) {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.max = max;
        this.min = min;

        vl = checkVl(vl);
        setVl(vl);
    }

    public int getVl() {
        return vl;
    }

    public void setVl(int vl) {
        this.vl = checkVl(vl);
        setText(String.format(Locale.ENGLISH,"%s", this.vl));
    }

    private Context context;

    /**
     * Steps the shown value up or down by vl, then clamps it. Does nothing when the field is empty,
     * isNumeric rejects its text or the text is not an int.
     */
    public void EdVlChange(boolean isAdd,int vl) {
        if (!TextUtils.isEmpty(getText().toString()) && isNumeric(getText().toString())) {
            int value;
            try {
                value = Integer.valueOf(getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            value = isAdd?value+vl:value-vl;
            setVl(checkVl(value));
        }
    }

    /**
     * The max check runs first and the min check second, so if min exceeds max the result is min.
     * Example with max 10 and min 0: 15 gives 10 and -3 gives 0.
     */
    private int checkVl(int value) {
        if (value >= max) value = max;
        if (value <= min) value = min;

        Log.d("setTextWatcher", "check   Max:" + max + ",min:" + min + " ,vl:" + value);
        return value;
    }

    /**
     * Accepts digits with at most one '.', and rejects text ending in '.' once a digit is seen.
     * "12.5" passes, while "12.", "1.2.3" and "-5" fail, so EdVlChange cannot step a negative
     * value.
     */
    public boolean isNumeric(String str) {
        char c0 = '.';
        int sum = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c0 && sum == 0) {
                sum++;
            } else if (!Character.isDigit(str.charAt(i))) {
                return false;
            } else {
                //数字后面以'.'结尾不行
                if (str.charAt(str.length() - 1) == c0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("setTextWatcher", "onTextChanged: " + vl);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (min != -1 && max != -1) {
                    try {
                        // Parsing fails on empty text, on a lone '-' and on digits beyond int
                        // range; the catch below handles all three.
                        int vl = Integer.parseInt(s.toString());
                        RegionNumEditText.this.vl = checkVl(vl);
                        // setVl() calls setText(), which runs this watcher again on the clamped
                        // text. That second pass finds no change, so the cycle stops.
                        if (RegionNumEditText.this.vl != vl)
                            setVl(RegionNumEditText.this.vl);
                        Log.d("setTextWatcher", "afterTextChanged: " + RegionNumEditText.this.vl);
                    } catch (NumberFormatException e) {
                        // Digits beyond int range are clamped to max.
                        if (s.length() > 0 && TextUtils.isDigitsOnly(s))
                            setVl(max);
                    }
                }
            }
        });
    }

}
