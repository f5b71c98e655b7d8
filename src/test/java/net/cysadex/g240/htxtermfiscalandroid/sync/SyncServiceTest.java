/*
 * Runs one sync through SyncService's binder the way the system's sync manager would, after a real
 * login against stubs.FiscalBackend and two stored invoices. It then checks that the backend
 * received only the old invoice and that only the recent one is left in the local database.
 */
package net.cysadex.g240.htxtermfiscalandroid.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private static final String AUTHORITY = "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority";

    @After
    public void tearDown() {
        // Clears the calling uid set in the test, and resetProcess drops the app's singletons, so
        // the next test starts as a fresh process.
        ShadowBinder.reset();
        LoginSupport.resetProcess();
    }

    @Test
    public void periodicSyncSendsOnlyTheInvoicesNoLongerEditable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FiscalBackend backend = FiscalBackend.start();
        backend.reset();
        LoginSupport.login(FiscalBackend.USER, FiscalBackend.PASSWORD);
        FacturasManagerSingleton facturas = FacturasManagerSingleton.getInstance(app);
        // Invoice 1 is dated 31 days back and invoice 2 is dated now; the assertions expect only
        // invoice 1 to be sent and removed locally.
        facturas.createFactura(factura(1, new Date(System.currentTimeMillis() - 31 * 24 * 60 * 60 * 1000L)));
        facturas.createFactura(factura(2, new Date()));
        // Takes the first account of the app's type, as SyncUtils.getAccount does; indexing throws
        // if the login left none.
        Account account = AccountManager.get(app).getAccountsByType("net.cysadex.g240.htxtermfiscalandroid")[0];

        // The system's sync manager binds the service the manifest declares and starts a sync on it.
        Intent bind = new Intent("android.content.SyncAdapter");
        SyncService service = Robolectric.buildService(SyncService.class, bind).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(bind));
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand the SyncResult back to the test
        // thread.
        final SyncResult[] result = new SyncResult[1];
        // Makes Binder.getCallingUid report the system uid, as it would for a call from the
        // system's sync manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, AUTHORITY, account, new Bundle());
        // The await result is ignored; if the sync does not finish within 20 s, result[0] stays
        // null and the next line throws.
        finished.await(20, TimeUnit.SECONDS);

        assertFalse(result[0].hasError());
        List<Map<String, Object>> sent = backend.facturas(FiscalBackend.USER);
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).get("numero"));
        List<FacturaLocal> left = facturas.getAllFacturas();
        assertEquals(1, left.size());
        assertEquals(Integer.valueOf(2), left.get(0).getNumero());
    }

    private static FacturaLocal factura(int numero, Date fecemi) {
        // The amounts 9.09, 10.00 and 0.91 match AmountUtils.splitAmount for 10.00 at 0.10, since
        // 10.00 / 1.10 rounds to 9.09 and the rest is 0.91.
        return new FacturaLocal(1234L, Calendar.getInstance().get(Calendar.YEAR), "1", numero, null, null, (short) 0,
                (short) 0, null, 1, 1, "TX", null, null, null, "Origen", "Destino", new BigDecimal("9.09"),
                new BigDecimal("10.00"), BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("0.91"), BigDecimal.ZERO,
                fecemi, fecemi, null, null, null, null);
    }
}
