/*
 * Supplies an AndroidAnnotations intent builder whose intents open the generated
 * MainFragmentActivity_ from the given context.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.content.Context;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public final class MainFragmentIntentBuilder extends ActivityIntentBuilder<MainFragmentIntentBuilder>{

    public MainFragmentIntentBuilder(Context context) {
        super(context, MainFragmentActivity_.class);
    }
}
