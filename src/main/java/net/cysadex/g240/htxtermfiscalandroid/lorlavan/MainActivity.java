/*
 * Android screen that lets the user pick a payment SDK environment, log in, change a password, and
 * open a terminal from the list that a login returns. Four toggle buttons share one listener,
 * which keeps only the tapped one checked and passes its environment number to
 * VersionInfo.setLogLevel. Login and ChangePass are started with the shared handler, which updates
 * the screen according to msg.what: a terminal list fills the ListView, a failed login shows a
 * toast, and a password result shows a dialog. Tapping a list item starts
 * TerminalOperationsActivity with that terminal in the "TERMINAL_DATA" extra.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.clientServicesSSM.TerminalIdResponse;
import es.lorlavan.paysys.support.DebugLog;

import java.util.ArrayList;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.ChangePass;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.Login;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    /**
     * handleMessage compares msg.what against these three values; a message with any other value
     * only reaches super.handleMessage.
     */
    public static final int DATA_FROM_LOGIN_OK = 1000;
    public static final int DATA_FROM_LOGIN_KO = 1001;
    public static final int DATA_FROM_CHANGE_PASS = 1002;

    // GUI
    EditText obtenerDatosComercio_EditText_User;
    EditText obtenerDatosComercio_EditText_Pass;
    EditText obtenerDatosComercio_EditText_NewPass;
    Button loginSsm, changePassSsm;
    ListView terminalListView;
    ArrayList<RedCLSTerminalData> terminalList;
    ToggleButton toggleButton_desarrollo, toggleButton_integracion, toggleButton_ccal, toggleButton_produccion;
    CheckedChangeListener checkedEnvironmentListener = null;

    /**
     * Created lazily on the first call, so all four toggles share one listener instance.
     */
    public CheckedChangeListener getCheckedEnvironmentListener() {
        if (checkedEnvironmentListener == null) {
            checkedEnvironmentListener = new CheckedChangeListener();
        }
        return checkedEnvironmentListener;
    }

    class CheckedChangeListener implements ToggleButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecking is ignored. The setChecked(false) calls below re-enter this method with
            // isChecked false, so they return without clearing anything further.
            if(isChecked) {

                // Stays -1 only if buttonView is none of the four toggle fields.
                int selectedEnvironment = -1;

                // Each toggle that is not the tapped one is cleared, and the tapped one supplies
                // the number. For example, tapping CCAL clears the other three and passes 3. The
                // numbers do not follow button order: production is 2 and CCAL is 3.
                if (!toggleButton_desarrollo.equals(buttonView)) {
                    toggleButton_desarrollo.setChecked(false);
                }else{
                    selectedEnvironment = 0;
                    DebugLog.info(TAG, "Enviroment Selected: 0 DEVELOPMENT");
                }

                if (!toggleButton_integracion.equals(buttonView)) {
                    toggleButton_integracion.setChecked(false);
                }else{
                    selectedEnvironment = 1;
                    DebugLog.info(TAG, "Enviroment Selected: 1 INTEGRATION");
                }

                if (!toggleButton_ccal.equals(buttonView)) {
                    toggleButton_ccal.setChecked(false);
                }else{
                    selectedEnvironment = 3;
                    DebugLog.info(TAG, "Enviroment Selected: 3 CCAL");
                }

                if (!toggleButton_produccion.equals(buttonView)) {
                    toggleButton_produccion.setChecked(false);
                }else{
                    selectedEnvironment = 2;
                    DebugLog.info(TAG, "Enviroment Selected: 2 REAL");
                }

                VersionInfo.setLogLevel(selectedEnvironment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Gestionamos el cambio entre entornos
        toggleButton_desarrollo = (ToggleButton) findViewById(R.id.toggleButtonDesarrollo);
        // All four toggles must be assigned before any of them is checked, because the listener
        // dereferences every toggle field.
        toggleButton_desarrollo.setOnCheckedChangeListener(getCheckedEnvironmentListener());

        toggleButton_integracion = (ToggleButton) findViewById(R.id.toggleButtonIntegracion);
        toggleButton_integracion.setOnCheckedChangeListener(getCheckedEnvironmentListener());

        toggleButton_ccal = (ToggleButton) findViewById(R.id.toggleButtonCCAL);
        toggleButton_ccal.setOnCheckedChangeListener(getCheckedEnvironmentListener());

        toggleButton_produccion = (ToggleButton) findViewById(R.id.toggleButtonProduccion);
        toggleButton_produccion.setOnCheckedChangeListener(getCheckedEnvironmentListener());

        obtenerDatosComercio_EditText_User = (EditText) findViewById(R.id.user);
        obtenerDatosComercio_EditText_Pass = (EditText) findViewById(R.id.pass);
        obtenerDatosComercio_EditText_NewPass = (EditText) findViewById(R.id.newpass);
        loginSsm = (Button) findViewById(R.id.login);
        loginSsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both fields must be non-empty to start the login. If either one is empty, both
                // fields get the error mark.
                if ((!obtenerDatosComercio_EditText_User.getText().toString().isEmpty()) &&
                        (!obtenerDatosComercio_EditText_Pass.getText().toString().isEmpty())) {
                    new Login(MainActivity.this, obtenerDatosComercio_EditText_User.getText().toString(),
                            obtenerDatosComercio_EditText_Pass.getText().toString(), handler).execute();
                } else {
                    obtenerDatosComercio_EditText_User.setError("Can't be empty");
                    obtenerDatosComercio_EditText_Pass.setError("Can't be empty");
                }
            }
        });

        changePassSsm = (Button) findViewById(R.id.changePass);
        changePassSsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike login, nothing is checked here, so empty strings are passed to ChangePass
                // as they are.
                new ChangePass(MainActivity.this, obtenerDatosComercio_EditText_User.getText().
                        toString(), obtenerDatosComercio_EditText_Pass.getText().
                        toString(), obtenerDatosComercio_EditText_NewPass.getText().toString(),
                        handler).execute();
            }
        });

        terminalListView = (ListView) findViewById(R.id.terminalList);
        terminalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the TerminalListAdapter that the login case installs, so the
                // cast expects a RedCLSTerminalData.
                RedCLSTerminalData terminal = (RedCLSTerminalData) parent.getItemAtPosition(position);
                Intent in = new Intent(MainActivity.this, TerminalOperationsActivity.class);
                in.putExtra("TERMINAL_DATA", terminal);
                startActivity(in);
            }
        });

        //Probamos el SDK

        toggleButton_desarrollo.setChecked(true);

        // Checking the development toggle above already passed 0 through the listener; these lines
        // then set the log tag and turn debug logging on.
        VersionInfo.setLogLevel(0);
        VersionInfo.setLogTag("44d10e348a503632c570a7f144");
        DebugLog.setEnabled(true);
    }

    /**
     * The field initializer runs while the activity is being constructed on the main thread, so
     * this Handler delivers messages there and handleMessage may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DATA_FROM_LOGIN_OK:
                    // msg.obj must be an ArrayList of RedCLSTerminalData, or this unchecked cast
                    // fails. Each successful login replaces the adapter with a new one built from
                    // the new list.
                    terminalList = (ArrayList<RedCLSTerminalData>) msg.obj;
                    TerminalListAdapter adapter = new TerminalListAdapter(MainActivity.this,
                            terminalListView.getId(), terminalList);
                    terminalListView.setAdapter(adapter);
                    break;

                case DATA_FROM_LOGIN_KO:
                    Toast.makeText(MainActivity.this, "LOGIN KO", Toast.LENGTH_LONG).show();
                    break;

                case DATA_FROM_CHANGE_PASS:

                    // msg.obj must be a TerminalIdResponse with a non-null code, because
                    // getCode().intValue() dereferences both.
                    TerminalIdResponse response = (TerminalIdResponse) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok", null);
                    // A code of 0 reports success; any other value is shown in the error message.
                    if (response.getCode().intValue() == 0) {
                        builder.setMessage("Pass changed!");
                    } else {
                        builder.setMessage("Pass not changed ->Error: " + response.getCode());
                    }
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    DebugLog.info(TAG, "Change with code:" + response.getCode());
                    break;
            }
            // Called after every case; Handler's own handleMessage does nothing.
            super.handleMessage(msg);
        }
    };

}
