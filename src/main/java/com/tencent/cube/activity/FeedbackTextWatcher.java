/*
 * Keeps the feedback screen in step with the input box. It stores the latest text in the
 * activity's pendingText, shows the length out of 200, and trims input that goes past 200
 * characters. It also enables the submit button only when the box is not empty.
 */
package com.tencent.cube.activity;

import android.text.Editable;
import android.text.TextWatcher;

class FeedbackTextWatcher implements TextWatcher
{
    final CubeFeedbackActivity activity;

    FeedbackTextWatcher(CubeFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after)
    {
        // pendingText holds the live CharSequence, which the submit task and the result handler
        // read later.
        this.activity.pendingText = s;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        int length = s.length();
        this.activity.countText.setText(length + "/200");
        this.activity.wordCount = this.activity.inputText.getSelectionStart();
        this.activity.lastCount = this.activity.inputText.getSelectionEnd();
        if (this.activity.pendingText.length() > 200)
        {
            // Over the limit, this deletes from one before the selection start to the selection
            // end. Example: typing a character that leaves the cursor at 201 removes the range
            // [200, 201), the character just typed.
            s.delete(this.activity.wordCount - 1, this.activity.lastCount);
            int tempSelection = this.activity.lastCount;
            this.activity.inputText.setText(s);
            this.activity.inputText.setSelection(tempSelection);
        }

        if (length == 0)
        {
            this.activity.submitButton.setEnabled(false);
        }
        if (length > 0)
        {
            this.activity.submitButton.setEnabled(true);
        }
    }
}
