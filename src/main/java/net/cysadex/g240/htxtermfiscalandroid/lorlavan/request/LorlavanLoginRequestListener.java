package net.cysadex.g240.htxtermfiscalandroid.lorlavan.request;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.List;

/**
 * Result of LorlavanApi.login, delivered on the UI thread.
 */
public interface LorlavanLoginRequestListener {

    void onLoginOk(List<RedCLSTerminalData> terminalsList);

    void onLoginKO();
}
