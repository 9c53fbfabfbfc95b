/*
 * Caps an EditText at maxLength characters and keeps a counter view showing "length/300". When an
 * edit goes past the cap, it cuts the text, keeps the cursor in range, and warns with a toast.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LengthLimitWatcher implements TextWatcher{
    private Context context;
    private int maxLength;
    private EditText editText;
    private TextView counterView;

    public LengthLimitWatcher(Context context, EditText editText, int maxLength, TextView counterTextView) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.counterView = counterTextView;
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count,
                                   int after) { }

    @Override
    public void onTextChanged (CharSequence s, int start, int before,
                               int count) { }

    @Override
    public void afterTextChanged (Editable s) {
        int length = s.length();
        // Example: maxLength 300 with a 305-character paste truncates to 300 characters and shows
        // "300/300".
        if (length > maxLength) {
            int selEndIndex = Selection.getSelectionEnd(s);
            String str = s.toString();
            //截取新字符串
            String newStr = str.substring(0, maxLength);
            // setText fires this watcher again; the new text is exactly maxLength long, so that
            // nested call takes the else branch before this one goes on.
            editText.setText(newStr);
            int newLen = newStr.length();
            // Clamps the cursor to the new end. With a limit of 10 and the cursor at 12, it moves
            // to 10.
            selEndIndex = selEndIndex > newLen ? newLen : selEndIndex;
            Selection.setSelection(editText.getText(), selEndIndex);

            Toast.makeText(context, "文字数不能超过  " + maxLength, Toast.LENGTH_SHORT).show();

            if (counterView != null) {
                // The counter's denominator is the literal 300 regardless of maxLength.
                String text = maxLength + "/300";
                counterView.setText(text);
            }
        } else {
            if (counterView != null) {
                String text = length + "/300";
                counterView.setText(text);
            }
        }
    }
}
