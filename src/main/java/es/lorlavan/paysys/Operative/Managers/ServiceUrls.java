/*
 * Chooses the back-office web service URL from VersionInfo.getLogLevel(). Level 0 takes the first
 * built-in default, levels 1 and 3 share the second, and every other level takes the third. A
 * paysys.backoffice.url system property, when set, overrides the default for any level.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.VersionInfo;

final class ServiceUrls {

    public static String getServiceUrl() {
        String serviceURL;
        // El endpoint depende del entorno configurado
        switch (VersionInfo.getLogLevel()) {
            case 0:
                serviceURL = System.getProperty("paysys.backoffice.url", "https://dev.gateway.example:45443/PaysysWebService/clienteControllerCE");
                break;
            case 1:
            case 3:
                serviceURL = System.getProperty("paysys.backoffice.url", "https://pre.gateway.example:45443/PaysysWebService/clienteControllerCE");
                break;
            default:
                serviceURL = System.getProperty("paysys.backoffice.url", "https://gateway.example/PaysysWebService/clienteControllerCE");
                 break;
        }
        return serviceURL;
    }

}
