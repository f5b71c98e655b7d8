/*
 * Wires DeviceListActivity's view fields and button handlers to its layout. onCreate installs its
 * own notifier and supplies displayInfo before the base onCreate runs. Each setContentView then
 * calls onViewChanged, which looks up the scan button, progress bar and address field and attaches
 * the back and manual-connect handlers.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceListActivity_ extends DeviceListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes annotationHelper the current notifier so the registration below attaches this
        // activity to it; the previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must precede super.onCreate, which reads displayInfo to choose the orientation.
        this.displayInfo = AppLocalPrefsManager.getInstance(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds the view fields right after inflation, before the base onCreate goes on to use
        // them.
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.scanButton = ((Button) hasViews.findViewById(R.id.scan));
        this.scanProgressBar = ((ProgressBar) hasViews.findViewById(R.id.scanProgressBar));
        this.addressEditText = ((EditText) hasViews.findViewById(R.id.direccionBluetoothTextEdit));
        View backView = hasViews.findViewById(R.id.deviceListBackButton);
        // Click handlers are attached only if the layout contains these buttons.
        if (backView != null) {
            backView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            DeviceListActivity_.this.cancel();
                        }
                    });
        }
        View connectionView = hasViews.findViewById(R.id.botonConexionManual);
        if (connectionView != null) {
            connectionView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Normalises, validates and saves the typed address, then finishes if
                            // it is valid.
                            DeviceListActivity_.this.connectManualAddress();
                        }
                    });
        }
    }
}
