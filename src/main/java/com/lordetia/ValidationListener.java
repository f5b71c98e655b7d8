/*
 * Callbacks that report either a successful validation or the view and rule that failed.
 */
package com.lordetia;

import com.mobsandgeeks.saripaar.Rule;

import android.view.View;

public interface ValidationListener {
    void onValidationSucceeded();
    void onValidationFailed(View view, Rule<?> rule);
}
