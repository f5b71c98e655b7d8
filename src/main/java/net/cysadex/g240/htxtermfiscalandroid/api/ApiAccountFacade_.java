/*
 * Runs each asynchronous account call of ApiAccountFacade on a BackgroundExecutor task instead of
 * the caller's thread: every override wraps the inherited method of the same name in an anonymous
 * Task and returns at once. Construction goes through getInstance_, which stores the Context, puts
 * a new TFTRestClient_ built from it into the inherited client field and only then calls the
 * inherited init(). rebind repeats that same sequence for a new Context. A Throwable escaping an
 * inherited call goes to the thread's default uncaught exception handler and is not returned to
 * the caller.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import android.content.Context;

import net.cysadex.g240.htxtermfiscalandroid.api.response.CatalogoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TaxistaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TokenDto;
import net.cysadex.g240.htxtermfiscalandroid.model.DatosLogin;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that routes each async call of ApiAccountFacade through BackgroundExecutor.execute; the inherited behaviour
 * runs unchanged inside execute().
 */
public final class ApiAccountFacade_
    extends ApiAccountFacade
{

    /**
     * Context the REST client is built from; rebind replaces it before the client is rebuilt.
     */
    private Context context_;

    private ApiAccountFacade_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new, independent instance on every call, so two calls with the same Context give
     * two facades, each with its own client and its own header map.
     */
    public static ApiAccountFacade_ getInstance_(Context context) {
        return new ApiAccountFacade_(context);
    }

    /**
     * Assigns client first, so the inherited init() already sees the new TFTRestClient_ for this
     * Context.
     */
    private void init_() {
        client = new TFTRestClient_(context_);
        init();
    }

    /**
     * Discards the current client and builds a fresh one. The new TFTRestClient_ starts with no
     * headers and an empty root URL, so a token set on the old client is not carried over unless
     * init() or a later setHeader sets it again.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public final void obtenerDatosPagoAsync(final ApiCallback<DatosPagosDto> callback) {
        // The parameters are final so the anonymous Task can capture them. The Task arguments are
        // an empty id, a zero delay and an empty serial, and this method returns before the
        // inherited call runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.obtenerDatosPagoAsync(callback);
                } catch (Throwable e) {
                    // This catch never calls the callback: whatever the inherited method lets
                    // escape is passed to the default handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void logoutAsync(final ApiCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.logoutAsync(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void obtenerFechaCambioPasswordAsync(final ApiCallback<FechaCambioPasswordDto> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.obtenerFechaCambioPasswordAsync(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void actualizarDatosPagoAsync(final DatosPagosDto payment, final ApiCallback<DatosPagosDto> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.actualizarDatosPagoAsync(payment, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void actualizarDatosTaxistaAsync(final TaxistaDto taxista, final ApiCallback<TaxistaDto> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.actualizarDatosTaxistaAsync(taxista, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void authenticateAsync(final DatosLogin initDto, final ApiCallback<TokenDto> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // The login runs through the same BackgroundExecutor path as every other call, so the same
                    // failure forwarding applies.
                    ApiAccountFacade_.super.authenticateAsync(initDto, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

    @Override
    public final void obtenerCatalogoConfiguracionAsync(final ApiCallback<CatalogoDto> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ApiAccountFacade_.super.obtenerCatalogoConfiguracionAsync(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
       );
    }

}
