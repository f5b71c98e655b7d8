/*
 * Checks whether a terminal's service list holds a given service name, using exact, case-sensitive
 * String.equals matching.
 */
package es.lorlavan.paysys.Operative.Managers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class TerminalDataValidator {

    /**
     * Check if the terminal data contains a supported service.
     */
    protected static boolean containsValue(RedCLSTerminalData terminalData, String key) {
        boolean exist = false;

        // The key is wrapped in a one-element list, so the loop runs once. It returns true when
        // the key is found, e.g. services [A, B] with key B, and false otherwise.
        // terminalData.getServices() must not be null.
        List<String> mandatoryServices = Arrays.asList(key);

        List<String> services = terminalData.getServices();
        for (String mandatoryService : mandatoryServices) {

            //Verifica si contiene el elemento
            exist = false;
            Iterator<String> iterator = services.iterator();

            while ((!exist) && iterator.hasNext()) {
                String actualService = iterator.next();
                if (actualService.equals(mandatoryService)) {
                    exist = true;
                }
            }
            if (!exist) {
                return (false);
            }
        }

        return (true);
    }

}
