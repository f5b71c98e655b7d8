/*
 * Drives a card payment pin pad through initialization, one card operation and shutdown, passing
 * each pad frame to a SOAP web service and each service reply back to the pad or to the listener.
 * The constructor picks a Bluetooth, USB or socket link, and openConnection connects it and
 * creates the SOAP client. initPinPad then builds the request builder webService, which
 * operateWithCard needs before it will run. closeConnection idles and closes the pad. Pad
 * exchanges go through sendAndReceive or receiveExpected with the shared expectedMsgIds list, and
 * service calls go through callWebService, which also refreshes the session id. Failures travel as
 * ProcessingException and the public methods turn them into response objects, after trying to
 * return the pad to its idle state.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.codec.MessageBuilder;
import es.lorlavan.paysys.codec.ResponseParser;
import es.lorlavan.paysys.connection.BluetoothPinPadConnection;
import es.lorlavan.paysys.connection.PinPadConnection;
import es.lorlavan.paysys.connection.SocketConnection;
import es.lorlavan.paysys.connection.UsbConnection;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.service.SoapClient;
import es.lorlavan.paysys.service.TpvRequestBuilder;
import es.lorlavan.paysys.service.LorlavanUtils;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.PhaseTimer;
import es.lorlavan.paysys.support.XmlMessageParser;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Each instance keeps the state of one pad session in its fields, and the public methods read and
 * write those fields without locking, so one instance should serve one call at a time.
 */
final public class PinPadOperativeManager {

    /**
     * Created by initPinPad after the pad answers 2010 and null until then; operateWithCard only
     * checks that it is set. It also holds the session id that callWebService refreshes and that
     * every request sends.
     */
    private TpvRequestBuilder webService;
    /**
     * SOAP client created in openConnection; callWebService uses it for every service request, so
     * openConnection has to run before initPinPad.
     */
    private SoapClient connection;
    private final String logTag = getClass().getName();
    /**
     * Shared list of accepted reply ids; each exchange clears it and adds the id it waits for
     * before calling sendAndReceive, so only the latest exchange's id is accepted.
     */
    private ArrayList<Integer> expectedMsgIds = new ArrayList<Integer>();
    /**
     * Attempt limit used by both sendAndReceive and receiveExpected: with 3, at most three sends
     * or reads happen before error 1009.
     */
    private int maxRetries = 3;
    /**
     * Supplies the FUC, terminal id, merchant key and permission data used by the requests and by
     * the permission checks.
     */
    private RedCLSTerminalData terminalData = null;
    /**
     * Authorization code taken from the service's MsgPinPad on the online paths and appended as
     * element ARC to the result; operateWithCard resets it to empty at the start. handleMsg0101
     * and applyDccData have a parameter of the same name that hides this field.
     */
    private String pinPadMessage = null;
    /**
     * Set by selectDccCurrency and read by applyDccData on the Accion 7 path; operateWithCard
     * clears it at the start of each operation.
     */
    private RedCLSDccSelectionData dccSelectionData = null;

    private PaymentListener listener;
    /**
     * Link to the pad, chosen once in the constructor; its configuration is shared by every frame
     * builder and parser call below.
     */
    private PinPadConnection pinPad;

    /**
     * Chooses the link from the configuration's physical connection code: 0 Bluetooth, 1 USB, 2
     * socket. Any other code leaves pinPad null. The link is only created here; openConnection
     * connects it.
     */
    public PinPadOperativeManager(PaymentListener listener, PinPadConfiguration pinPadConnectionConfig, RedCLSTerminalData terminalData) {
        this.listener = listener;
        this.terminalData = terminalData;
        switch (pinPadConnectionConfig.getPhysicalConnection()) {
            case 0:
                pinPad = new BluetoothPinPadConnection(listener, pinPadConnectionConfig);
                break;
            case 1:
                pinPad = new UsbConnection(listener, pinPadConnectionConfig);
                break;
            case 2:
                pinPad = new SocketConnection(listener, pinPadConnectionConfig);
                break;
        }
    }

    /**
     * Writes the stored DCC selection back into the final service reply as result elements. It
     * uses the same element names, in the same order, that selectDccCurrency paired with its
     * setters, so each element carries the value read from it. The rate goes through
     * Double.toString, so an ImporteDivisa of "12.50" comes back as "12.5" and "12" as "12.0". If
     * adding an element fails, the elements added so far are kept and the rest are dropped.
     */
    private static String applyDccData(String pinPadMessage, RedCLSDccSelectionData dccSelectionData) {
        // Aplicamos los datos DCC en RTS
        String rtsIden = pinPadMessage;
        try {
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "ImporteOriginal", dccSelectionData.getMerchantCode());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "MonedaOriginal", dccSelectionData.getTerminalId());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "ImporteDivisa", Double.toString(dccSelectionData.getExchangeRate()));
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "CodigoDivisa", dccSelectionData.getDccAmount());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "NombreDivisa", dccSelectionData.getDccCurrency());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "SimboloDivisa", dccSelectionData.getMarkup());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "PorcentajeComision", dccSelectionData.getTransactionDate());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "TasaDivisaConComision", dccSelectionData.getReferenceCode());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "TasaDivisaSinComision", dccSelectionData.getOperationType());
            rtsIden = LorlavanUtils.addResultElement(rtsIden, "NombreEntTermAct", dccSelectionData.getIssuerName());
            return rtsIden;
        } catch (ProcessingException e) {
            // Se devuelven los datos aplicados hasta el fallo
            return rtsIden;
        }
    }

    /**
     * Runs the pad exchange after an online authorization. It turns the service's hex MsgPinPad
     * into a frame, waits for pad message 101 and branches on the EMV 9F27 cryptogram flag read
     * from the raw reply. The parameter pinPadMessage is the service reply, not the field, so
     * assignments below change only the local value. The result is the reply passed in or a newer
     * trataOperacionPinPad reply, run through handleSignature when the flag is present.
     */
    private String handleMsg0101(String pinPadMessage, AmountInfo impTransact) throws ProcessingException {
        // peticion
        byte[] reqMsg01011 = MessageBuilder.generateResponse(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(pinPadMessage, "MsgPinPad")));
        // Clearing first matters because the list is shared, and ids left from an earlier exchange
        // would otherwise also be accepted.
        expectedMsgIds.clear();
        expectedMsgIds.add(101);
        // Timing checkpoints bracket the pad round trip; the same calls with other codes mark the
        // other phases of the operation.
        PhaseTimer.recordPhaseTwo(2006);
        byte[] respMsg0101 = sendAndReceive(reqMsg01011, expectedMsgIds);
        PhaseTimer.recordPhaseTwo(2007);
        // Parsear recepcion
        String strFieldsMsg01012 = ResponseParser.parseResponse(pinPad.getConfiguration(), respMsg0101);
        // sendAndReceive can return a frame whose id it could not parse, so the id reported by
        // ResponseParser is checked again here and a mismatch throws 1009.
        if (getMessageId(strFieldsMsg01012) != 101) {
            throw new ProcessingException("Se ha recibido un mensaje: " + getMessageId(strFieldsMsg01012) + " donde se espera un 0101", 1009);
        } else {
            DebugLog.info(logTag, "Estado 0101:" + XmlMessageParser.parseMessageField(strFieldsMsg01012, "estado"));
        }

        // Three outcomes: null when the tag is absent, true for an accepted cryptogram and false
        // for a refusal. The Boolean is tested for null before it is unboxed in the if below.
        Boolean tagEMV9F27 = LorlavanUtils.extractCryptogramFlag(respMsg0101);
        if (tagEMV9F27 != null) {
            if (tagEMV9F27) {
                DebugLog.info(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
                // An empty tipoinformacion means no digitized signature. The pad gets the closing
                // frame with flag 1 and no service call is made, so handleSignature below sees the
                // reply originally passed in.
                if (XmlMessageParser.parseMessageField(strFieldsMsg01012, "tipoinformacion").equals("")) {
                    DebugLog.info(logTag, "No se ha encontrado firma digitalizada. Transacci√≥n finalizada.");
                    byte[] message0111 = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 1, impTransact.getLabel());
                    PhaseTimer.recordPhaseTwo(2008);
                    pinPad.send(message0111);
                } else {
                    DebugLog.info(logTag, "Se ha encontrado firma digitalizada. Enviamos 101.");
                    // With signature data present, the closing frame carries flag 0. The pad's 101
                    // reply then goes to the service together with the RTS identifier from the
                    // earlier service reply.
                    byte[] msg0111 = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 0, impTransact.getLabel());
                    pinPad.send(msg0111);
                    String RTSIdent = XmlMessageParser.parseMessageField(pinPadMessage, "IdentificadorRTS");
                    pinPadMessage = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildDefaultRtsRequest(ByteFieldReader.readText(respMsg0101), RTSIdent, impTransact), webService.getSessionId());
                }
            } else {
                // The refusal path sends the same flag-0 closing frame and service request as the
                // signature path and additionally traces the reply.
                DebugLog.info(logTag, "El TAG EMV 9F27 ha denegado la transacci√≥n. Transacc√≥n finalizada.");
                byte[] msg0111 = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 0, impTransact.getLabel());
                pinPad.send(msg0111);
                String RTSIdent = XmlMessageParser.parseMessageField(pinPadMessage, "IdentificadorRTS");
                pinPadMessage = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildDefaultRtsRequest(ByteFieldReader.readText(respMsg0101), RTSIdent, impTransact), webService.getSessionId());
                TraceLog.log(logTag, "respuestaiTPVPC0101:" + pinPadMessage);
            }
            // Both flag-present branches end here, and handleSignature only acts when the reply's
            // Accion is exactly 10.
            return handleSignature(pinPadMessage, impTransact);
        } else {
            // Without the tag the transaction stops: the pad gets flag 0 and the service is
            // informed. Its reply is returned without the signature step.
            DebugLog.info(logTag, "El TAG EMV 9F27 no se ha encontrado. no se puede continuar la transacci√≥n.");
            byte[] msg0111 = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 0, impTransact.getLabel());
            pinPad.send(msg0111);
            String RTSIdent = XmlMessageParser.parseMessageField(pinPadMessage, "IdentificadorRTS");
            pinPadMessage = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildDefaultRtsRequest(ByteFieldReader.readText(respMsg0101), RTSIdent, impTransact), webService.getSessionId());
            TraceLog.log(logTag, "respuestaiTPVPC0101:" + pinPadMessage);
            return pinPadMessage;
        }
    }

    /**
     * Every service call goes through here. It throws 1004 without network, then sends the method
     * name, attribute, XML body, session id and the terminal's merchant key through the SOAP
     * client and returns the raw reply. sSoapUrl appears only in the log line and is not passed to
     * the client.
     */
    private String callWebService(String sMetodoWS, String sSoapUrl, String sAtributoSoap, String sXMLaEnviar, String sIdSesion) throws ProcessingException {
        DebugLog.info(logTag, "WSConActualizacionSession - M:" + sMetodoWS + "A:" + sSoapUrl);
        if (!LorlavanUtils.isNetworkAvailable(listener.getContext())) { //comprobamos si hay conexión con la red
            throw new ProcessingException("No existe conectividad.", 1004);
        }
        String sResultado = connection.sendSoapRequest(sMetodoWS, sAtributoSoap, sXMLaEnviar, sIdSesion, terminalData.merchantKey);
        // The session id is taken from the reply before the error check, so even a reply with code
        // 117 updates the session used by the next call.
        if (!XmlMessageParser.parseMessageField(sResultado, "IdSesion").equals("")) {
            DebugLog.info(logTag, "Fijado IdSesion en iTPVPC");
            webService.setSessionId(XmlMessageParser.parseMessageField(sResultado, "IdSesion"));//si WS nos devuelve un nuevo IdSesion lo actualizamos
        }
        DebugLog.info(logTag, "Se ha obtenido respuesta a la petici√≥n realizada");
        String msgErr = XmlMessageParser.parseMessageField(sResultado, "CodigoRespuesta");
        // Only code 117 becomes an exception here; any other error code reaches the caller inside
        // the returned XML.
        if (msgErr.equals("117")) {
            throw new ProcessingException("Error pin online incorrecto", 117);
        }
        return sResultado;
    }

    /**
     * Reads frames without sending anything, up to maxRetries times, until one has an id in
     * expectedMsgs. A read or parse failure is logged and counts as an attempt. Example with limit
     * 3 and ids {100, 10, 102, 200}: reading 2011 and then 100 returns the 100 frame after two
     * reads, while three reads with no match throw 1009.
     */
    private byte[] receiveExpected(List<Integer> expectedMsgs) throws ProcessingException {
        byte[] receivedMsg = null;
        // idMsg starts at 0 and keeps the last parsed id when a later read or parse fails.
        int retries = 0, idMsg = 0;
        do {
            try {
                receivedMsg = pinPad.receive();
                // The message id is taken as text with ByteFieldReader.readField(frame, 2, 5) and
                // parsed as a decimal int, the same extraction sendAndReceive uses.
                idMsg = Integer.parseInt(ByteFieldReader.readField(receivedMsg, 2, 5));
            } catch (Exception e) {
                DebugLog.logLong(getClass().getName(), e.getLocalizedMessage() + "");
            }
            retries++;
        } while (!expectedMsgs.contains(idMsg) && retries < maxRetries);

        // Checked again after the loop because the loop also ends when the attempts run out.
        if (!expectedMsgs.contains(idMsg)) {
            throw new ProcessingException("Class:" + getClass().getName() + "The expected msg can not be read in " + maxRetries + "attempts", 1009);
        }
        return receivedMsg;
    }

    /**
     * Sends the frame and waits for a reply with an id in expectedMsgs, resending the same frame
     * after a timeout or an unexpected id. Each resend counts one retry, and 1009 is thrown only
     * when retries reaches maxRetries. Example with 3: a timeout, an unexpected id and then a
     * match leave retries at 2 and return the match, while three timeouts reach 3 and throw.
     */
    private byte[] sendAndReceive(byte[] sentMsg, List<Integer> expectedMsgs) throws ProcessingException {
        byte[] receivedMsg = null;
        int retries = 0, idMsg = 0;
        boolean tryAgain;
        do {
            pinPad.send(sentMsg);
            try {
                // On a timeout receivedMsg keeps its previous value, and the continue in a
                // do-while jumps straight to the loop condition.
                receivedMsg = pinPad.receive();
            } catch (TimeoutException e) {
                DebugLog.logLong(getClass().getName(), "Exception in recieve or send msg, retrying the last msg send to PinPad if possible");
                retries++;
                tryAgain = true;
                continue;
            }
            try {
                // If the id is not numeric, the loop ends with tryAgain false and without counting
                // a retry. The unparsed frame is then returned unless retries already equals
                // maxRetries, so callers recheck the id from ResponseParser.
                idMsg = Integer.parseInt(ByteFieldReader.readField(receivedMsg, 2, 5));
            } catch (NumberFormatException e) {
                DebugLog.warn(logTag, "NumberFormatException in getting ID msg.");
                tryAgain = false;
                continue;
            }
            // A match leaves the loop before retries grows, so a match on the last allowed attempt
            // is still returned.
            if (expectedMsgs.contains(idMsg)) {
                break;
            }
            retries++;
            tryAgain = true;
        } while (tryAgain && retries < maxRetries);

        // An equality test, so this fires only when the loop stopped at the retry limit.
        if (retries == maxRetries) {
            throw new ProcessingException("Class:" + getClass().getName() + "No more retries possible, the expected response msg can not be read in " + maxRetries + "attempts", 1009);
        }
        return receivedMsg;
    }

    /**
     * Reads field id from the parsed XML text. If it is not a decimal integer, Integer.parseInt
     * throws NumberFormatException, which is unchecked and passes through the ProcessingException
     * handlers of the callers.
     */
    private static int getMessageId(String strMessage) {
        return Integer.parseInt(XmlMessageParser.parseMessageField(strMessage, "id"));
    }

    /**
     * Only a service reply whose Accion is exactly "10" starts the signature step, and any other
     * reply is returned unchanged. The step sends the service's MsgPinPad to the pad and waits for
     * message 40. If the reported signature length is not zero, it forwards the pad reply to the
     * service and returns that newer reply.
     */
    private String handleSignature(String strReply, AmountInfo impTransact) throws ProcessingException {
        if (XmlMessageParser.parseMessageField(strReply, "Accion").equals("10")) {
            // Preparamos el mensaje para la firma bypass
            byte[] msgPetition = MessageBuilder.generateFrame(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strReply, "MsgPinPad")));
            expectedMsgIds.clear();
            expectedMsgIds.add(40);
            byte[] msgResponse = sendAndReceive(msgPetition, expectedMsgIds);
            String strFirma = ResponseParser.parseResponse(pinPad.getConfiguration(), msgResponse);
            String strLongitudFirma = XmlMessageParser.parseMessageField(strFirma, "longitudFirma");
            // "0000", and any other spelling of zero such as "0" or "000", skips the forward; a
            // non-numeric length throws NumberFormatException.
            if (!strLongitudFirma.equals("0000")) {
                if (Integer.parseInt(strLongitudFirma) != 0) {
                    // Parseamos la parte del mensaje que corresponde al RTS
                    int inicioRTS = strReply.indexOf("<PinPad>");
                    int finRTS = strReply.indexOf("</PinPad>");
                    String strPinPadRTS = strReply.substring(inicioRTS, finRTS + ("</PinPad>").length());
                    String strRtsNoCheck = XmlMessageParser.parseMessageField(strPinPadRTS, "IdentificadorRTS");
                    // Action code 10 and the reply's DatosAdicionales go to the request builder
                    // together with the pad frame text and the amount.
                    String rtsIden10Sign = webService.buildRtsRequest(ByteFieldReader.readText(msgResponse), strRtsNoCheck, impTransact, XmlMessageParser.parseMessageField(strReply, "DatosAdicionales"), 10);
                    strReply = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", rtsIden10Sign, webService.getSessionId());
                }
            }
        }
        return strReply;
    }

    /**
     * Parses field seleccionrealizada from a parsed pad 1012 reply; callers treat 1 as confirmed
     * and any other number as not confirmed.
     */
    private static int getSelectionResult(String confirmationMsg) {
        return Integer.parseInt(XmlMessageParser.parseMessageField(confirmationMsg, "seleccionrealizada"));
    }

    /**
     * Sends the service's MsgPinPad frame to the pad without waiting for an answer. A send failure
     * is only logged because the service reply already holds the outcome, and that reply then goes
     * through handleSignature.
     */
    private String handleContactless(String strReply, AmountInfo impTransact) throws ProcessingException {
        // peticion
        byte[] reqMsg01011 = MessageBuilder.generateResponse(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strReply, "MsgPinPad")));
        try {
            pinPad.send(reqMsg01011);
        } catch (ProcessingException pe) {
            DebugLog.warn("operativaConTarjeta_TransaccionEmvContactless", "Error in sending 0110 in Contactless but the operation is finished - Return the response.");
        }
        return handleSignature(strReply, impTransact);
    }

    /**
     * Returns the pad to its waiting state. It drops unread frames, reports status PAYSYS_0004,
     * pauses 300 ms and sends the info frame built from microDll, requiring reply 2011. The result
     * is 0 on success, and every other outcome throws. Callers use it on error paths and at the
     * end of operations, always with an empty microDll.
     */
    private int enterIdleState(String microDll) throws ProcessingException {
        // Discarding pending frames first keeps a stale reply from being taken as the answer to
        // the frame sent below.
        int receivedMsgs = pinPad.clearReceived();
        if (receivedMsgs != 0) {
            DebugLog.info(logTag, "Se han eliminado " + receivedMsgs + " mensajes sin procesar.");
        }
        byte[] msgPetición = MessageBuilder.generateInfo(pinPad.getConfiguration(), microDll);
        listener.actualizacionEstadoOperacion("PAYSYS_0004");//Se Establece que estado del phoneManager estamos (estado espera)
        try {
            Thread.sleep(300);//Esperamos a algunos milisegundos antes de enviar la siguiente petición
        } catch (InterruptedException e) {
            DebugLog.logLong(logTag, "Interrupted Exception in sleep (estadoReposo)");
        }

        expectedMsgIds.clear();
        expectedMsgIds.add(2011);
        byte[] msgResponse = sendAndReceive(msgPetición, expectedMsgIds);
        int resultado;
        String strInicializacion = ResponseParser.parseResponse(pinPad.getConfiguration(), msgResponse);
        // Rechecks the parsed id because sendAndReceive can return a frame whose id it could not
        // parse.
        if (getMessageId(strInicializacion) == 2011) {
            resultado = 0;
        } else {
            throw new ProcessingException("Mensaje recibido no esperado, se esperaba un 2011", 1009);
        }
        return resultado;
    }

    /**
     * Stores the DCC offer from the service reply in dccSelectionData and asks the listener to
     * choose. It returns "true" when the choice equals the value read from CodigoDivisa and
     * "false" when it equals the value read from MonedaOriginal. Example: with CodigoDivisa "AAA"
     * and MonedaOriginal "BBB", "AAA" gives "true", "BBB" gives "false", and null or "CCC" throws
     * 1015. Callers pass the result as the holder-currency argument of the next request.
     */
    private String selectDccCurrency(String msgReceived) throws ProcessingException {
        // Guardar datos DCC
        dccSelectionData = new RedCLSDccSelectionData();
        dccSelectionData.setMerchantCode(XmlMessageParser.parseMessageField(msgReceived, "ImporteOriginal"));
        dccSelectionData.setTerminalId(XmlMessageParser.parseMessageField(msgReceived, "MonedaOriginal"));
        // ImporteDivisa has to parse as a double, or an unchecked NumberFormatException leaves
        // this method.
        dccSelectionData.setExchangeRate(Double.parseDouble(XmlMessageParser.parseMessageField(msgReceived, "ImporteDivisa")));
        dccSelectionData.setDccAmount(XmlMessageParser.parseMessageField(msgReceived, "CodigoDivisa"));
        dccSelectionData.setDccCurrency(XmlMessageParser.parseMessageField(msgReceived, "NombreDivisa"));
        dccSelectionData.setMarkup(XmlMessageParser.parseMessageField(msgReceived, "SimboloDivisa"));
        dccSelectionData.setTransactionDate(XmlMessageParser.parseMessageField(msgReceived, "PorcentajeComision"));
        dccSelectionData.setReferenceCode(XmlMessageParser.parseMessageField(msgReceived, "TasaDivisaConComision"));
        dccSelectionData.setOperationType(XmlMessageParser.parseMessageField(msgReceived, "TasaDivisaSinComision"));
        dccSelectionData.setIssuerName(XmlMessageParser.parseMessageField(msgReceived, "NombreEntTermAct"));
        String selectedCurrency = listener.seleccionMonedaPagoDCC(dccSelectionData);
        if (selectedCurrency != null) {
            if (selectedCurrency.equals(dccSelectionData.getDccAmount())) {
                return "true";
            }
            if (selectedCurrency.equals(dccSelectionData.getTerminalId())) {
                return "false";
            }
        }
        throw new ProcessingException(getClass().getName() + ": El valor de la moneda utilizada no es v√°lido: " + selectedCurrency, 1015);
    }

    //FUNCION CON RETRY
    final public RedCLSInitPinPadResponse initPinPad(String microDll) {
        // Initialization sends the frame built from microDll up to three times. Each attempt
        // expects pad message 2010, stores its buffer size and PUP version, builds webService and
        // asks validaConfiguracionPinPad for an Accion. Accion 1 finishes with text "0", 2 applies
        // a parameter update and restarts through a new call, and 3 applies a key update and moves
        // to the next attempt. ProcessingExceptions are returned as response objects rather than
        // thrown.
        PhaseTimer.recordPhaseOne(1000);
        RedCLSInitPinPadResponse impPinPadInitReturn = new RedCLSInitPinPadResponse();
        // When the permission check fails, the same response object handed to
        // ManagerUtils.checkPermission is returned and nothing is sent to the pad.
        if (!ManagerUtils.checkPermission(terminalData, 2, "100101", impPinPadInitReturn)) {//se checkea que tenga permisos
            return impPinPadInitReturn;
        }
        byte[] msgPetición;
        try {
            // encode init message
            msgPetición = MessageBuilder.generateTimestamped(pinPad.getConfiguration(), microDll);
        } catch (ProcessingException e) {
            return new RedCLSInitPinPadResponse(e);
        }
        byte[] msgRespuesta;
        String strInicializacion = null;
        // The loop runs while strInicializacion is null and fewer than three attempts were made,
        // and paths that want another attempt reset it to null. A continue that leaves it non-null
        // ends the loop and leads to error 1018.
        for (int retry = 0; strInicializacion == null && retry < 3; retry++) {
            try {
                expectedMsgIds.clear();
                expectedMsgIds.add(2010);
                PhaseTimer.recordPhaseOne(1001);
                msgRespuesta = sendAndReceive(msgPetición, expectedMsgIds);
                PhaseTimer.recordPhaseOne(1002);
                strInicializacion = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);

                // A parsed reply whose id is not 2010 leaves strInicializacion non-null, so this
                // continue stops the loop instead of retrying, and the method returns 1018.
                if (strInicializacion == null || Integer.parseInt(XmlMessageParser.parseMessageField(strInicializacion, "id")) != 2010) {
                    continue;
                }
                // Buffer size and PUP version from the 2010 reply go into the shared configuration
                // that the later frame builders receive.
                pinPad.getConfiguration().setSizeBufferPinPad(Integer.parseInt(XmlMessageParser.parseMessageField(strInicializacion, "buffer")));
                pinPad.getConfiguration().setPupVersion(Integer.parseInt(XmlMessageParser.parseMessageField(strInicializacion, "versionpup")));
                listener.actualizacionEstadoOperacion("PAYSYS_0001");//Se establece que estado del phoneManager estamos (estado de inicializacion)
                // Instancia el objeto webService
                String peticionVersion = pinPad.getConfiguration().getPetitionVersion();
                String FUC = terminalData.getFuc();
                String terminal = terminalData.getTerminalId();
                String versionmicro = "4.1";
                // The micro version sent to the service follows the PUP version: 14 gives 4.1, 15
                // gives 5.1 and 16 gives 6.1, and any other value keeps the default 4.1.
                switch (pinPad.getConfiguration().getPupVersion()) {// Se concreta la version de la micro segun la version del pinpad
                    case (14):
                        versionmicro = "4.1";
                        break;
                    case (15):
                        versionmicro = "5.1";
                        break;
                    case (16):
                        versionmicro = "6.1";
                        break;
                }
                String msg2010 = "Msg2010";
                // A new builder replaces the previous one on each attempt and carries the raw 2010
                // reply text. Once assigned it stays set even if a later step fails, and that
                // non-null value is all operateWithCard checks.
                webService = new TpvRequestBuilder(peticionVersion, FUC, terminal, versionmicro, msg2010, ByteFieldReader.readText(msgRespuesta), terminalData.merchantKey, listener.getContext());
                PhaseTimer.recordPhaseOne(1003);
                String IncialisationAnswer = callWebService("validaConfiguracionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosConfXML", webService.buildRequest(), webService.getSessionId());
                PhaseTimer.recordPhaseOne(1004);
                TraceLog.log(logTag, "Repuesta de la conexion iTPVPC: " + IncialisationAnswer);

                final String strAccion = XmlMessageParser.parseMessageField(IncialisationAnswer, "Accion");
                DebugLog.logLong("ACCION RECIBIDA______________________", strAccion + "");
                /* COMPROBACION DEL ESTADO OBTENIDO */
                if (strAccion == null || strAccion.equals("")) {
                    DebugLog.info(logTag, "RedCLSOperativa: Accion erronea " + strAccion);
                    strInicializacion = null;
                    continue;
                }
                // A non-numeric Accion throws NumberFormatException, which the ProcessingException
                // handler below does not catch.
                final int comprobacionAccion = Integer.parseInt(strAccion);
                switch (comprobacionAccion) {
                    case 1:
                        DebugLog.info(logTag, "Inicializacion correcta");
                        PhaseTimer.recordPhaseOne(1005);
                        return new RedCLSInitPinPadResponse(Integer.toString(0));
                    case 2:
                        DebugLog.info(logTag, "Se inicia la actulizaci√≥n de par√°metros");
                        listener.actualizacionEstadoOperacion("PAYSYS_0002");
                        // Parameter update: the service's MsgPinPad goes to the pad and reply 3010
                        // is awaited. The restart is a recursive call with an empty microDll and
                        // its own three attempts, and its result is returned as is.
                        byte[] msgActualizacion = MessageBuilder.generateBody(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(IncialisationAnswer, "MsgPinPad")));
                        expectedMsgIds.clear();
                        expectedMsgIds.add(3010);
                        msgRespuesta = sendAndReceive(msgActualizacion, expectedMsgIds);
                        strInicializacion = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);
                        // datosActualizados has to be 1 when the reply is 3010. A reply with
                        // another id skips this check and still leads to the restart.
                        if (Integer.parseInt(XmlMessageParser.parseMessageField(strInicializacion, "id")) == 3010) {
                            if (Integer.parseInt(XmlMessageParser.parseMessageField(strInicializacion, "datosActualizados")) == 1) {
                                DebugLog.info(logTag, "Actualizacion de par√°metro correcta");
                            } else {
                                throw new ProcessingException("RedCLSOperativa - Error: Actualizacion de par√°metros incorrecta", 1016);
                            }
                        }
                        // Reiniciamos la inicialización tras conseguir los parámetros
                        return initPinPad("");
                    case 3:
                        DebugLog.info(logTag, "Se inicia la actulizaci√≥n de claves sim√©tricas");
                        listener.actualizacionEstadoOperacion("PAYSYS_0003");//Cambiamos el estado del phoneManager para el nuevo estado
                        // Key update in two rounds. The service's frame has to get reply 2012,
                        // which goes back to the service. If the service again sets EnvRespPinPad
                        // to "true", its next frame has to get reply 2013, whose indicadorproceso
                        // has to be "000". Every other outcome throws 1017.
                        String envioRespuestaPinPad = XmlMessageParser.parseMessageField(IncialisationAnswer, "EnvRespPinPad");
                        if (envioRespuestaPinPad.equals("true")) {
                            byte[] msgClaves = MessageBuilder.generateHeader(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(IncialisationAnswer, "MsgPinPad")));
                            expectedMsgIds.clear();
                            expectedMsgIds.add(2012);
                            msgRespuesta = sendAndReceive(msgClaves, expectedMsgIds);

                            strInicializacion = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);
                            if (getMessageId(strInicializacion) == 2012) {
                                // Enviamos a iTPVPC la respuesta al mensaje 2012
                                IncialisationAnswer = callWebService("validaConfiguracionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosConfXML", webService.buildPinPadRequest(3, ByteFieldReader.readText(msgRespuesta)), webService.getSessionId());
                                TraceLog.log(logTag, "respuestaiTPVPC2012:" + IncialisationAnswer);
                                if (XmlMessageParser.parseMessageField(IncialisationAnswer, "EnvRespPinPad").equals("true")) {
                                    msgClaves = MessageBuilder.generateRaw(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(IncialisationAnswer, "MsgPinPad")));
                                    expectedMsgIds.clear();
                                    expectedMsgIds.add(2013);
                                    msgRespuesta = sendAndReceive(msgClaves, expectedMsgIds);
                                    strInicializacion = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);
                                    // Enviamos a iTPVPC la respuesta al mensaje 2013
                                    IncialisationAnswer = callWebService("validaConfiguracionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosConfXML", webService.buildPinPadRequest(3, ByteFieldReader.readText(msgRespuesta)), webService.getSessionId());
                                    TraceLog.log(logTag, "respuestaiTPVPC2013:" + IncialisationAnswer);
                                    if (!XmlMessageParser.parseMessageField(strInicializacion, "indicadorproceso").equals("000")) {
                                        throw new ProcessingException(getClass().getName() + ":Error en la actualizaci√≥n de claves TDES", 1017);
                                    }
                                } else {
                                    throw new ProcessingException("RedCLSOperativa: Se ha producido un error en la actualizaci√≥n. C√≥digo:" + XmlMessageParser.parseMessageField(IncialisationAnswer, "Codigo"), 1017);
                                }
                            } else {
                                throw new ProcessingException("RedCLSOperativa: Se esperaba un 2012 y se ha recibido un mensaje: " + getMessageId(strInicializacion), 1017);
                            }
                        } else {
                            throw new ProcessingException("RedCLSOperativa: Se esperaba \"true\" en el campo \"EnvRespPinPad\" de la respuesta WS-iTPVPC", 1017);
                        }
                        // Reiniciamos la inicialización tras conseguir las claves
                        strInicializacion = null;
                        // After a key update the loop moves on and resends the original init
                        // frame. The update uses up one attempt, so a key update on the third
                        // attempt ends the loop with 1018.
                        break;
                    default:
                        DebugLog.info(logTag, "RedCLSOperativa: Accion erronea -> " + comprobacionAccion);
                        // Unknown Accion codes also use up an attempt.
                        strInicializacion = null;
                        break;
                }
            } catch (ProcessingException e) {
                // A failed attempt tries to idle the pad, and an idle failure is only logged.
                // Unless this was the third attempt the loop retries; on the third, the error code
                // of the caught exception is returned inside a new ProcessingException.
                DebugLog.logLong(logTag, "RedCLSProcesoErroneoException: " + e.getMessage() + "->Se reintenta el envio del mensaje");
                try {
                    enterIdleState("");
                } catch (ProcessingException ex) {
                    DebugLog.warn(logTag, "Can't put PinPad down");
                }
                if (retry == 2) {
                    return new RedCLSInitPinPadResponse(new ProcessingException("Problem in initialization / See error code - RedCLSProcesoErroneoException", e.getErrorCode()));
                }
                strInicializacion = null;
            }
        }
        // Reached when the attempts end without Accion 1 and without an exception on the last one,
        // for example after a non-2010 reply or Accion 3 on the third attempt.
        return new RedCLSInitPinPadResponse(new ProcessingException("Initialization Not Finished", 1018));
    }

    /**
     * Runs one card operation for the given amount. It needs webService from a prior initPinPad,
     * sends the amount frame and expects 1010. When estadolectura is 0, it reads the card message
     * and drives the matching dialogue between pad, service and listener. The final service reply
     * becomes the response text, Accion 99 becomes an error response, an empty result becomes the
     * text "1005", and any ProcessingException after the webService check becomes an error
     * response.
     */
    final public RedCLSOperativeWithCardResponse operateWithCard(AmountInfo impTransact) {
        PhaseTimer.recordPhaseTwo(2000);
        RedCLSOperativeWithCardResponse impOperativeWithCardReturn = new RedCLSOperativeWithCardResponse();
        if (!ManagerUtils.checkPermission(terminalData, 2, "100101", impOperativeWithCardReturn)) {//se checkea que tenga permisos
            return impOperativeWithCardReturn;
        }

        String strXmlPetition;
        String strOperacion2CloseConnection = "";
        String strOperacion = "";
        // Per-operation state is reset here, so an ARC or DCC selection from an earlier call does
        // not carry into this one.
        this.pinPadMessage = "";
        dccSelectionData = null;

        // Without a builder from initPinPad nothing is sent and error 1013 is returned.
        if (webService != null) {
            byte[] msgPetición;
            byte[] msgRespuesta;

            try {

                // The amount frame carries the amount and the label; its reply has to be 1010, and
                // that reply's estadolectura selects the path.
                msgPetición = MessageBuilder.generateWithDouble(pinPad.getConfiguration(), impTransact.getAmount(), impTransact.getLabel());
                expectedMsgIds.clear();
                expectedMsgIds.add(1010);
                PhaseTimer.recordPhaseTwo(2001);
                msgRespuesta = sendAndReceive(msgPetición, expectedMsgIds);
                PhaseTimer.recordPhaseTwo(2002);
                strXmlPetition = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);
                if (getMessageId(strXmlPetition) != 1010) {
                    throw new ProcessingException("Mensaje recibido (" + getMessageId(strXmlPetition) + ") no esperado, se esperaba un 1010", 1009);
                }
                int estadoLectura = Integer.parseInt(XmlMessageParser.parseMessageField(strXmlPetition, "estadolectura"));

                readState:
                switch (estadoLectura) {
                    // Only this branch has a handler that idles the pad before rethrowing. The
                    // errors for estadolectura 1 to 3 go straight to the outer handler without an
                    // idle attempt.
                    case 0://tarjeta detectada
                        try {
                            // A separate list holds the four card message ids. The 1010 reply was
                            // already consumed, so receiveExpected only reads the next frame.
                            ArrayList<Integer> cardMsgIds = new ArrayList<Integer>();
                            listener.actualizacionEstadoOperacion("PAYSYS_0005");//Actualizamos el estado del phoneManager al estado de "Recepcion de datos de Tarjeta"
                            cardMsgIds.clear();
                            cardMsgIds.add(100);//MSG0100
                            cardMsgIds.add(10);//MSG0010
                            cardMsgIds.add(102);//MSG0102
                            cardMsgIds.add(200);//MSG0200

                            // Se espera un 0010, 0100, 0102 o 0200 con los datos de la tarjeta
                            msgRespuesta = receiveExpected(cardMsgIds);
                            PhaseTimer.recordPhaseTwo(2003);
                            strXmlPetition = ResponseParser.parseResponse(pinPad.getConfiguration(), msgRespuesta);
                            // Message 10: the pad data go to the service, and its Accion selects
                            // 11, 21, 8 or 9, each of which ends in handleSignature. Any other
                            // value throws 1010.
                            if (getMessageId(strXmlPetition) == 10) {
                                // The cast null passes no action code on this first request; the
                                // follow-up requests pass the Accion received.
                                String strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequest((Integer) null, ByteFieldReader.readText(msgRespuesta), impTransact), webService.getSessionId());
                                TraceLog.log(logTag, "respuestaiTPVPC0010:" + strXmlPetition21);
                                String strAccionItpvpc = XmlMessageParser.parseMessageField(strXmlPetition21, "Accion");
                                int iAccionItpvpc = Integer.parseInt(strAccionItpvpc);
                                switch (iAccionItpvpc) {
                                    case (11): //Se abre el dialogo para seleccionar la moneda de pago
                                        // The pad gets its acknowledgement frame before the
                                        // listener is asked for a currency, and the choice then
                                        // reaches the service as holder currency "true" or
                                        // "false".
                                        byte[] msg0111 = MessageBuilder.generateMessage(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        String moneda = selectDccCurrency(strXmlPetition21);
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, moneda), webService.getSessionId());
                                        TraceLog.log(logTag, "respuestaiTPVPC0010_11:" + strXmlPetition21);
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    case (21): // aplazamiento
                                        // The listener's answer has to be one of the offer's
                                        // codes, or 1026 is thrown before anything is sent. Here
                                        // the service call comes before the pad acknowledgement,
                                        // unlike Accion 11.
                                        DeferPaymentData opAplazada = new DeferPaymentData(strXmlPetition21, true);
                                        String iantwort = listener.selectionDeferPayment(opAplazada);
                                        //comprobamos que el codigo de aplazamiento esta entre los posibles
                                        if (!opAplazada.matchesCode(iantwort)) {
                                            throw new ProcessingException("Se ha recibido un codigo de aplazamiento: " + iantwort + " el cual no esta entre los posibles.", 1026);
                                        }
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildDeferredPaymentRequest(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, iantwort), webService.getSessionId());
                                        byte[] msg0111AZ = MessageBuilder.generateMessage(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111AZ);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        DebugLog.info(logTag, "Envio 0010 con acci√≥n " + iAccionItpvpc);
                                        TraceLog.log(logTag, "respuestaiTPVPC0010_21:" + strXmlPetition21);
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    case (8): //Unicamente se responde al pinPad con 0111 sin hacer nada mas
                                        byte[] msg0111_8 = MessageBuilder.generateMessage(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111_8);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequest(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact), webService.getSessionId());
                                        DebugLog.info(logTag, "Envio 0010 con acci√≥n " + iAccionItpvpc);
                                        TraceLog.log(logTag, "respuestaiTPVPC0010_8:" + strXmlPetition21);
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    case (9): //Se solicita una confirmacion de la operacion y se responde de manera sincrona
                                        //Se pinta el mensaje en el pinPad para la confirmacion.
                                        byte[] msg0155 = MessageBuilder.generateRequest(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strXmlPetition21, "MsgPinPad")));
                                        expectedMsgIds.clear();
                                        expectedMsgIds.add(1012);
                                        byte[] msgConfirmation = sendAndReceive(msg0155, expectedMsgIds);
                                        boolean confirmationResult = (getSelectionResult(ResponseParser.parseResponse(pinPad.getConfiguration(), msgConfirmation)) == 1);
                                        byte[] msg0111_9 = MessageBuilder.generateMessage(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111_9);
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, "" + confirmationResult), webService.getSessionId());
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    default:
                                        throw new ProcessingException("La acci√≥n contenida en el mensaje de respuesta al 0010 es: " + iAccionItpvpc + ", no es v√°lido", 1010);
                                }
                            } else if (getMessageId(strXmlPetition) == 100) {
                                // estado 1 throws just below, before the switch, so the switch
                                // only handles the other values.
                                int estado = Integer.parseInt(XmlMessageParser.parseMessageField(strXmlPetition, "estado"));
                                if (estado == 1) {
                                    throw new ProcessingException("Tarjeta no v√°lida", 1024);
                                } else {
                                    DebugLog.info(logTag, "MSG0100 con estado:" + estado);
                                }
                                // Leaving this block through break handleMsg0100 reaches the 1024
                                // throw after it, while a handled Accion leaves with break
                                // readState and skips that throw.
                                handleMsg0100:
                                {
                                    //Controlar el mensaje recibido
                                    switch (estado) {
                                        case 0:
                                            listener.actualizacionEstadoOperacion("PAYSYS_0006");//Se establece al phoneManager el estado de "procesado de datos en el TPVPC"
                                            // The first request for the 100 frame carries no
                                            // action code; the service's Accion then selects among
                                            // 5, 7, 16, 6 and 20.
                                            String strXmlPetition2CloseConnection = webService.buildPaymentRequest((Integer) null, ByteFieldReader.readText(msgRespuesta), impTransact);
                                            PhaseTimer.recordPhaseTwo(2004);
                                            String strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", strXmlPetition2CloseConnection, webService.getSessionId());
                                            PhaseTimer.recordPhaseTwo(2005);
                                            TraceLog.log(logTag, "respuestaiTPVPC0100:" + strXmlPetition21);
                                            String strAccionItpvpc = XmlMessageParser.parseMessageField(strXmlPetition21, "Accion");
                                            int iAccionItpvpc = Integer.parseInt(strAccionItpvpc);
                                            switch (iAccionItpvpc) {
                                                case (5): // 05
                                                    //ONLINE
                                                    this.pinPadMessage = LorlavanUtils.extractAuthCode(XmlMessageParser.parseMessageField(strXmlPetition21, "MsgPinPad"));
                                                    strOperacion2CloseConnection = handleMsg0101(strXmlPetition21, impTransact);
                                                    strOperacion2CloseConnection = LorlavanUtils.addResultElement(strOperacion2CloseConnection, "ARC", this.pinPadMessage);
                                                    break;
                                                // After the currency choice, the pad exchange runs
                                                // only if the new Accion text is "5" or "05" and
                                                // EnvRespPinPad is "true"; otherwise the reply is
                                                // only enriched. In both cases ARC and the stored
                                                // DCC data are appended, and ARC stays empty unless
                                                // the pad exchange set it.
                                                case (7): // selección de moneda
                                                    String moneda = selectDccCurrency(strXmlPetition21);
                                                    String strXmlPetition04DCC = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, moneda), webService.getSessionId());
                                                    TraceLog.log(logTag, "respuestaiTPVPC0100moneda:" + strXmlPetition04DCC);
                                                    int iAccionItpvpcDCC = Integer.parseInt(XmlMessageParser.parseMessageField(strXmlPetition04DCC, "Accion"));
                                                    if ((XmlMessageParser.parseMessageField(strXmlPetition04DCC, "Accion").equals("05") || XmlMessageParser.parseMessageField(strXmlPetition04DCC, "Accion").equals("5"))
                                                            && XmlMessageParser.parseMessageField(strXmlPetition04DCC, "EnvRespPinPad").equals("true")) {
                                                        byte[] msg0101 = MessageBuilder.generateResponse(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strXmlPetition04DCC, "MsgPinPad")));
                                                        this.pinPadMessage = LorlavanUtils.extractAuthCode(XmlMessageParser.parseMessageField(strXmlPetition04DCC, "MsgPinPad"));
                                                        expectedMsgIds.clear();
                                                        expectedMsgIds.add(101);
                                                        byte[] msgResponse = sendAndReceive(msg0101, expectedMsgIds);
                                                        // Parsear recepcion
                                                        String strFieldsMsg01012 = ResponseParser.parseResponse(pinPad.getConfiguration(), msgResponse);
                                                        if (getMessageId(strFieldsMsg01012) != 101) {
                                                            throw new ProcessingException("Se ha recibido un mensaje: " + getMessageId(strFieldsMsg01012) + " donde se espera un 0101", 1009);
                                                        } else {
                                                            DebugLog.info(logTag, "(DCC)Estado 0101:" + XmlMessageParser.parseMessageField(strFieldsMsg01012, "estado"));
                                                        }

                                                        // Unlike handleMsg0101, an absent tag is an error
                                                        // here, and 1011 is thrown after the pad has already
                                                        // answered 101.
                                                        Boolean tagEMV9F27 = LorlavanUtils.extractCryptogramFlag(msgResponse);
                                                        // No se ha encontrado criptograma
                                                        if (tagEMV9F27 == null) {
                                                            throw new ProcessingException("RedCLSOperativa(operativaConTarjeta_TransaccionEmvDccAplicacion): No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci√≥n.", 1011);
                                                        }
                                                        // comprobamos el valor del criptograma
                                                        if (tagEMV9F27) {//Valor del criptograma TC (valor "4")
                                                            DebugLog.info(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
                                                            // With an accepted cryptogram and no signature data
                                                            // only the pad is told. With signature data nothing
                                                            // is sent here and handleSignature decides.
                                                            if (XmlMessageParser.parseMessageField(strFieldsMsg01012, "tipoinformacion").equals("")) {
                                                                DebugLog.info(logTag, "No se ha encontrado firma digitalizada. Transaccion finalizada.");
                                                                //MSG0111
                                                                byte[] msg0111Firma = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 1, impTransact.getLabel());
                                                                pinPad.send(msg0111Firma);
                                                            } else {
                                                                DebugLog.info(logTag, "Se ha encontrado informacion sobre la firma.");
                                                            }
                                                        } else {
                                                            // A refusal sends the flag-0 closing frame and
                                                            // forwards the pad reply to the service, whose
                                                            // answer replaces the DCC reply.
                                                            DebugLog.info(logTag, "El TAG EMV 9F27 ha denegado la transacci√≥n. Transacc√≥n finalizada.");
                                                            //MSG0111
                                                            byte[] msg0111UTC = MessageBuilder.generateWithInt(pinPad.getConfiguration(), 0, impTransact.getLabel());
                                                            pinPad.send(msg0111UTC);
                                                            String RTSIdent = XmlMessageParser.parseMessageField(strXmlPetition04DCC, "IdentificadorRTS");
                                                            strXmlPetition04DCC = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildDefaultRtsRequest(ByteFieldReader.readText(msgResponse), RTSIdent, impTransact), webService.getSessionId());
                                                            TraceLog.log(logTag, "respuestaiTPVPC0101:" + strXmlPetition04DCC);
                                                        }
                                                        // Procesamos el "parche" de la firma
                                                        strXmlPetition04DCC = handleSignature(strXmlPetition04DCC, impTransact);
                                                    }
                                                    // Aplicamos los datos DCC en RTS
                                                    strXmlPetition04DCC = LorlavanUtils.addResultElement(strXmlPetition04DCC, "ARC", this.pinPadMessage);
                                                    // If adding an element fails, applyDccData keeps
                                                    // whatever it managed to add, so the result can
                                                    // carry part of the DCC data.
                                                    strXmlPetition04DCC = applyDccData(strXmlPetition04DCC, dccSelectionData);
                                                    strOperacion2CloseConnection = strXmlPetition04DCC;
                                                    break;
                                                case (16): //0110
                                                    // handleContactless does not wait for any pad reply
                                                    // and passes the service reply through
                                                    // handleSignature.
                                                    strXmlPetition21 = handleContactless(strXmlPetition21, impTransact);
                                                    strOperacion2CloseConnection = strXmlPetition21;
                                                    break;
                                                case (6):
                                                    // Se solicita una confirmacion de la operacion y se responde de manera sincrona
                                                    // Se pinta el mensaje en el pinPad para la confirmacion.
                                                    byte[] msg0155 = MessageBuilder.generateRequest(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strXmlPetition21, "MsgPinPad")));
                                                    // Reuses cardMsgIds for the 1012 wait, since the
                                                    // card ids are no longer needed after
                                                    // receiveExpected. Unlike Accion 9 no
                                                    // acknowledgement frame is sent, and handleMsg0101
                                                    // continues with the service's reply.
                                                    cardMsgIds.clear();
                                                    cardMsgIds.add(1012);
                                                    byte[] msgConfirmation = sendAndReceive(msg0155, cardMsgIds);
                                                    boolean confirmationResult = (getSelectionResult(ResponseParser.parseResponse(pinPad.getConfiguration(), msgConfirmation)) == 1);
                                                    strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, "" + confirmationResult), webService.getSessionId());
                                                    strOperacion2CloseConnection = handleMsg0101(strXmlPetition21, impTransact);
                                                    break;
                                                case (20): // aplazamiento
                                                    // The listener's deferral code has to be among the
                                                    // offer's codes, or 1026 is thrown. The service's
                                                    // reply then goes through handleMsg0101 and gets ARC
                                                    // appended.
                                                    DeferPaymentData opAplazadaParUs = new DeferPaymentData(strXmlPetition21, false);
                                                    String antwortAufAplazierung = listener.selectionDeferPayment(opAplazadaParUs);
                                                    //comprobamos que el codigo de aplazamiento esta entre los posibles
                                                    if (!opAplazadaParUs.matchesCode(antwortAufAplazierung)) {
                                                        throw new ProcessingException("Se ha recibido un codigo de aplazamiento: " + antwortAufAplazierung + " el cual no esta entre los posibles.", 1026);
                                                    }
                                                    strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildDeferredPaymentRequest(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, antwortAufAplazierung), webService.getSessionId());
                                                    strXmlPetition21 = handleMsg0101(strXmlPetition21, impTransact);
                                                    strOperacion2CloseConnection = LorlavanUtils.addResultElement(strXmlPetition21, "ARC", this.pinPadMessage);
                                                    break;
                                                default:
                                                    break handleMsg0100;
                                            }
                                            // Every handled Accion leaves both switches here and
                                            // continues at the session close.
                                            break readState;
                                        case 1:
                                            break;
                                        case 2:
                                            // estado 2, 3 and 4 map to errors 1005, 1025 and 1006;
                                            // any unlisted estado gives 1008.
                                            throw new ProcessingException("0100 - Operaci√≥n cancelada", 1005);
                                        case 3:
                                            throw new ProcessingException("0100 - Aplicaci√≥n incorrecta", 1025);
                                        case 4:
                                            throw new ProcessingException("0100 - Operaci√≥n denegada", 1006);
                                        default:
                                            throw new ProcessingException("operativaConTarjeta_EsperandoLectura no ha encontrado un case v√°lido", 1008);
                                    }
                                }
                                // Reached when the block ends without break readState, as with an
                                // unhandled Accion after estado 0.
                                throw new ProcessingException("0100 - Tarjeta no v√°lida", 1024);
                            } else if (getMessageId(strXmlPetition) == 102) {
                                // Message 102: estado 1 is rejected with 1024, and otherwise the
                                // cryptogram flag in the raw frame decides between a service call
                                // and a refusal.
                                int estado102 = Integer.parseInt(XmlMessageParser.parseMessageField(strXmlPetition, "estado"));
                                if (estado102 == 1) {
                                    throw new ProcessingException("Tarjeta no v√°lida", 1024);
                                }
                                Boolean tagEMV9F27 = LorlavanUtils.extractCryptogramFlag(msgRespuesta);
                                if (tagEMV9F27 == null) {
                                    DebugLog.info(logTag, "RedCLSOperativa: No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci√≥n.");
                                    throw new ProcessingException("RedCLSOperativa(operativaConTarjeta_EMVOffline): No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci√≥n.", 1011);
                                } else {
                                    if (tagEMV9F27) {// Tag EMV TRUE
                                        DebugLog.info(logTag, "tagEMV9F27 TRUE");
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        String TPVPCMsg0111 = callWebService("trataOperacionPinPad", "http://ws.payments.example/trataOperacionPinPad", "datosOperXML", webService.buildPaymentRequest((Integer) null, ByteFieldReader.readText(msgRespuesta), impTransact), webService.getSessionId());
                                        TraceLog.log(logTag, "respuestaiTPVPC0102:" + TPVPCMsg0111);
                                        int iAccionItpvpc = Integer.parseInt(XmlMessageParser.parseMessageField(TPVPCMsg0111, "Accion"));
                                        // Accion 0 from the service sends its MsgPinPad to the
                                        // pad; other values send nothing here.
                                        if (iAccionItpvpc == 0) {
                                            byte[] msgReplyEMVautho = MessageBuilder.generateResponse(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(TPVPCMsg0111, "MsgPinPad")));
                                            pinPad.send(msgReplyEMVautho);
                                            DebugLog.info(logTag, "Se ha enviado MSG0112-ERROR");
                                        }
                                        strOperacion2CloseConnection = handleSignature(TPVPCMsg0111, impTransact);
                                        // This break leaves the estadolectura switch, the
                                        // innermost enclosing switch, and goes to the session
                                        // close.
                                        break;
                                    } else {//TAG EMV False
                                        DebugLog.info(logTag, "tagEMV9F27 FALSE");
                                        DebugLog.info(logTag, "El TAG EMV 9F27 ha denegado la transacci√≥n. Transacci√≥n EMV OFFLINE finalizada.");
                                        // The pad is told through a status frame, and the
                                        // operation then fails with 1006 after the idle attempt in
                                        // the handler below.
                                        byte[] msgReplyEMVreject = MessageBuilder.generateStatus(pinPad.getConfiguration(), "");
                                        pinPad.send(msgReplyEMVreject);
                                        throw new ProcessingException("EMVOffline denied by TAGEMV9F27 - Send MSG0112-ERROR", 1006);
                                    }
                                }
                            } else if (getMessageId(strXmlPetition) == 200) {
                                // strAccionItpvpc holds the whole service reply, not only its
                                // Accion. Actions 13, 14, 15 and 22 are handled, and any other
                                // throws 1010.
                                String strAccionItpvpc = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequest((Integer) null, ByteFieldReader.readText(msgRespuesta), impTransact), webService.getSessionId());
                                int iAccionItpvpc = Integer.parseInt(XmlMessageParser.parseMessageField(strAccionItpvpc, "Accion"));
                                TraceLog.log(logTag, "respuestaiTPVPC0200 con accion : " + iAccionItpvpc + "  " + strAccionItpvpc);
                                String strXmlPetition21;
                                switch (iAccionItpvpc) {
                                    case (13): //Unicamente se responde al pinPad sin hacer nada mas
                                        byte[] msg0111_13 = MessageBuilder.generateCancel(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111_13);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequest(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact), webService.getSessionId());
                                        TraceLog.log(logTag, "respuestaiTPVPC0200_13:" + strXmlPetition21);
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    case (14): //Se solicita una confirmacion de la operacion y se responde de manera sincrona
                                        //Se pinta el mensaje en el pinPad para la confirmacion.
                                        byte[] msg0155_14 = MessageBuilder.generateRequest(pinPad.getConfiguration(), LorlavanUtils.hexToText(XmlMessageParser.parseMessageField(strAccionItpvpc, "MsgPinPad")));
                                        expectedMsgIds.clear();
                                        expectedMsgIds.add(1012); //se espera el mensaje 1012
                                        byte[] MsgConfirmation_14 = sendAndReceive(msg0155_14, expectedMsgIds);
                                        boolean confirmationResult_14 = (getSelectionResult(ResponseParser.parseResponse(pinPad.getConfiguration(), MsgConfirmation_14)) == 1);
                                        // The acknowledgement goes to the pad after the pad
                                        // confirmation and before the service call.
                                        byte[] msg0111_14 = MessageBuilder.generateCancel(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111_14);
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, "" + confirmationResult_14), webService.getSessionId());
                                        strOperacion2CloseConnection = handleSignature(strXmlPetition21, impTransact);
                                        break;
                                    case (15): // selección de moneda
                                        // The pad is acknowledged before the currency choice. On
                                        // this path the stored DCC data are not appended to the
                                        // result, unlike Accion 7.
                                        byte[] msg0155_15 = MessageBuilder.generateCancel(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0155_15);
                                        //Se abre el dialogo para seleccionar la moneda de pago
                                        String moneda_15 = selectDccCurrency(strAccionItpvpc);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        strXmlPetition21 = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildPaymentRequestWithHolderCurrency(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, moneda_15), webService.getSessionId());
                                        TraceLog.log(logTag, "respuestaiTPVPC0200_15:" + strXmlPetition21);
                                        strXmlPetition21 = handleSignature(strXmlPetition21, impTransact);
                                        strOperacion2CloseConnection = strXmlPetition21;
                                        break;
                                    case (22): // aplazamiento
                                        DeferPaymentData opAplazadaCntct = new DeferPaymentData(strAccionItpvpc, false);
                                        // The listener's code has to match the offer or 1026 is
                                        // thrown. The service call comes before the pad
                                        // acknowledgement, as with Accion 21.
                                        String antwortAufAplaz = listener.selectionDeferPayment(opAplazadaCntct);
                                        //comprobamos que el codigo de aplazamiento esta entre los posibles
                                        if (!opAplazadaCntct.matchesCode(antwortAufAplaz)) {
                                            throw new ProcessingException("Se ha recibido un codigo de aplazamiento: " + antwortAufAplaz + " el cual no esta entre los posibles.", 1026);
                                        }
                                        String TPVPCMsg0200C = callWebService("trataOperacionPinPad", "http://ws.payments.example/validaConfiguracionPinPad", "datosOperXML", webService.buildDeferredPaymentRequest(iAccionItpvpc, ByteFieldReader.readText(msgRespuesta), impTransact, antwortAufAplaz), webService.getSessionId());
                                        byte[] msg0111AZ_22 = MessageBuilder.generateCancel(pinPad.getConfiguration(), "");
                                        pinPad.send(msg0111AZ_22);
                                        listener.actualizacionEstadoOperacion("PAYSYS_0006");
                                        //procesar firma
                                        strOperacion2CloseConnection = handleSignature(TPVPCMsg0200C, impTransact);
                                        TraceLog.log(logTag, "respuestaiTPVPC0200_22:" + strOperacion2CloseConnection);
                                        break;
                                    default:
                                        throw new ProcessingException("La acci√≥n contenida en el mensaje de respuesta al 0200 es: " + iAccionItpvpc + ", no es v√°lido", 1010);
                                }
                            } else {
                                // El pinPad ha enviado un mensaje incorrecto despues de enviar el 0010
                                throw new ProcessingException("Mensaje recibido (" + getMessageId(strXmlPetition) + ") no esperado, se esperaba un 0100 o 0200", 1009);
                            }
                            // Successful card-message paths leave the estadolectura switch here.
                            break;
                        } catch (ProcessingException e) {
                            // An error in the card dialogue tries to idle the pad. An idle failure
                            // is only logged, so the original exception is the one rethrown to the
                            // outer handler.
                            try {
                                enterIdleState("");
                            } catch (ProcessingException ex) {
                                DebugLog.warn(getClass().getName(), "Exception in estadoResposo, not critically");
                            }
                            throw e;
                        }
                    case 1:
                        // estadolectura 1, 2 and 3 all map to 1009 with different messages, and no
                        // idle attempt is made for them.
                        throw new ProcessingException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO", 1009);
                    case 2:
                        throw new ProcessingException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO", 1009);
                    case 3:
                        throw new ProcessingException("RedCLSOperativa: El PinPad no ha sido inicializado.", 1009);
                    default:
                        // An unknown estadolectura is not an error: the result stays null and
                        // becomes "1005" below.
                        strOperacion2CloseConnection = null;
                        break;
                } // Main case EstadoLectura

                /** Cierre sesion **/
                //Reinicializamos el pinPad
                try {
                    // Session close after every completed path. The pad is idled, but a failure is
                    // only logged, so the result is still returned.
                    enterIdleState("");
                } catch (ProcessingException ex) {
                    DebugLog.warn(logTag, "Exception in estadoResposo, not critically, continue execution");
                }
                // Accion 99 marks a service-side error. Descripcion becomes the message and Codigo
                // selects the error code, compared ignoring case, so "tpv-pc0055" gives 1055 and
                // any other code gives 1008.
                if (strOperacion2CloseConnection != null && strOperacion2CloseConnection.contains("Accion") && Integer.parseInt(XmlMessageParser.parseMessageField(strOperacion2CloseConnection, "Accion")) == 99) {
                    StringBuilder erMsg = new StringBuilder();
                    StringBuilder erCode = new StringBuilder();
                    erMsg.append(XmlMessageParser.parseMessageField(strOperacion2CloseConnection, "Descripcion"));
                    erCode.append(XmlMessageParser.parseMessageField(strOperacion2CloseConnection, "Codigo"));
                    int errorCode = erCode.toString().equalsIgnoreCase("TPV-PC0055") ? 1055 : 1008;
                    return new RedCLSOperativeWithCardResponse(new ProcessingException(erMsg.toString(), errorCode));
                }
                /**  Salida normal, devolvemos mensaje TPV-PC  **/
                RedCLSOperativeWithCardResponse i_RedCLSOperativeWithCardResponse;
                // A null or empty result is reported as the text "1005" inside a normal response,
                // not as an exception.
                if (strOperacion2CloseConnection != null && !strOperacion2CloseConnection.equals("")) {
                    strOperacion = strOperacion2CloseConnection;
                } else {
                    strOperacion = Integer.toString(1005);
                }
                PhaseTimer.recordPhaseTwo(2009);
                i_RedCLSOperativeWithCardResponse = new RedCLSOperativeWithCardResponse(strOperacion);

                return i_RedCLSOperativeWithCardResponse;
            } catch (ProcessingException e) {
                // Exceptions reach here after the card-dialogue handler has already tried to idle
                // the pad, or directly from the 1010 exchange and estadolectura 1 to 3.
                RedCLSOperativeWithCardResponse operativaConTarjetaFailResponse = new RedCLSOperativeWithCardResponse(e);
                return operativaConTarjetaFailResponse;
            }
        } else {
            // Returned when initPinPad never built the request builder.
            RedCLSOperativeWithCardResponse operativaConTarjetaFailResponse = new RedCLSOperativeWithCardResponse(new ProcessingException("operativaConTarjeta: No se ha realizado una inicilizaci√≥n antes de realizar la operativa", 1013));
            return operativaConTarjetaFailResponse;
        }
    }

    /**
     * Connects the link chosen in the constructor and creates the SOAP client from the URLs given
     * by ManagerUtils. A client failure is only logged and leaves connection unchanged, which is
     * null before the first success, so later service calls depend on this step having worked.
     */
    final public void openConnection() {
        this.pinPad.connect();
        try {
            this.connection = new SoapClient(ManagerUtils.getTpvpcUrl().toString(), ManagerUtils.getNamespaceUrl().toString());
        } catch (ProcessingException pe) {
            DebugLog.logLong(logTag, pe.getMessageText());
        }
    }

    /**
     * Tries to idle the pad, then closes the link in every case through finally. When idling
     * fails, the error response is returned with its result code set to 0; otherwise a response
     * with text "0" is returned.
     */
    final public RedCLSCloseConnectionPinPadResponse closeConnection() {
        RedCLSCloseConnectionPinPadResponse errorReturn = null;
        try {
            enterIdleState("");
        } catch (ProcessingException ex) {
            errorReturn = new RedCLSCloseConnectionPinPadResponse(ex);
        } finally {// El pinPad se cierra siempre tras enterIdleState
            this.pinPad.close();
        }
        if (errorReturn != null) {
            errorReturn.setResultCode(0);
            return errorReturn;
        }
        RedCLSCloseConnectionPinPadResponse closeConnectionReturn = new RedCLSCloseConnectionPinPadResponse(Integer.toString(0));
        return closeConnectionReturn;
    }
}
