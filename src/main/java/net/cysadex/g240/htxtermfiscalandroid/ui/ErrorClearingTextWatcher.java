/*
 * TextWatcher that removes the error shown on one EditText as soon as the text becomes non-empty;
 * emptying the text again leaves any error in place.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ErrorClearingTextWatcher implements TextWatcher
    {
        /**
         * Field whose error afterTextChanged clears, fixed in the constructor.
         */
        private EditText editText;

        public ErrorClearingTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        @Override
        public final void afterTextChanged(Editable s)
        {
            if (s.length() > 0)
            {
                editText.setError(null);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }
