/*
 * Concrete activity that wires MainFragmentActivity. It injects the manager singletons, sets the
 * layout and forwards every content view change to an AndroidAnnotations OnViewChangedNotifier.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.MainThreadActualizacionesNotifier;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragmentActivity_
    extends MainFragmentActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Factory for an intent builder bound to the given context.
     */
    public static MainFragmentIntentBuilder createBuilder(Context context) {
        return new MainFragmentIntentBuilder(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while the parent's onCreate runs and restores the
        // previous one afterward, so anything registering with the current notifier during
        // creation uses this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The managers must be assigned before super.onCreate, which reads them.
        facturaStore = FacturasManagerSingleton.getInstance(this);
        settings = AppLocalPrefsManager.getInstance(this);
        taxistaProvider = TaxistaDatabaseManager.getInstance(this);
        sessionManager = AccountSyncManager.getInstance(this);
        downloadHandler = MainThreadActualizacionesNotifier.getInstance(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent has queued its first screen. Fragment transactions
        // run later, so content_frame exists by then.
        setContentView(R.layout.main_fragment_activity);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant tells the notifier, so view listeners can bind to the new
        // content.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, or when the release string starts with 1.5, an unrepeated back key
        // (code 4) goes to onBackPressed. The key is still passed to the superclass in every case.
        boolean isEclair = (Build.VERSION.SDK_INT < 5);
        if (Build.VERSION.RELEASE.startsWith("1.5")) {
            // Android 1.5 is API level 3
            isEclair = true;
        }
        if (isEclair) {
            if (keyCode == 4) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
