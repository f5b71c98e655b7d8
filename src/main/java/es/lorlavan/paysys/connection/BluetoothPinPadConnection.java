/*
 * Drives a Bluetooth RFCOMM link to the pinpad and exchanges byte messages over it. connect() only
 * starts a BluetoothBondTask and returns. connectSocket opens the socket in up to three attempts,
 * takes its streams and starts a BluetoothReadThread. Incoming messages are taken from
 * receivedQueue under its own monitor, and receive blocks there for up to the user timeout. send
 * writes short messages at once and splits long ones into blocks, waiting for an acknowledgement
 * after each block but the last. close tears the link down and also runs after each failed connect
 * attempt.
 */
package es.lorlavan.paysys.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.codec.MessageBuilder;
import es.lorlavan.paysys.codec.ResponseParser;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.service.LorlavanUtils;
import es.lorlavan.paysys.support.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 *
 * En esta clase se gestiona la conexión Bluetooth 
 * realizando una conexión inicial con el socket y 
 * escribiendo y leyendo los bytes.
 *
 * Tambien se hace un grupo de fragmentación, si se da el caso
 */
public final class BluetoothPinPadConnection implements PinPadConnection {

    /**
     * Supplies the buffer size that decides fragmentation in send and the timeout used by receive.
     */
    PinPadConfiguration configuration;

    /* Endpoint */
    BluetoothDevice bluetoothDevice;

    /* Conexión Bluetooth */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Counts total attempts, not extra ones: with 3, connectSocket tries at most three times.
     */
    private int maxRetries = 3;

    /* Socket cliente */
    BluetoothSocket socket = null;
    /**
     * Checked by connect and connectSocket to skip opening a new socket; close resets it to false.
     */
    boolean socketOpen = false;

    /* Conexión entrada y salida con el dispositivo */
    InputStream inputStream;
    OutputStream outputStream;

    /**
     * Unregistered from the listener's context in close; a failure there is only logged.
     */
    BroadcastReceiver receiver = null;

    /* Colección donde alojar lo recibido*/
    Queue<byte[]> receivedQueue = new LinkedList<byte[]>();

    //Contexto de ejecución
    PaymentListener connectionContext;

    /* Tarea asíncrona de conexión*/
    BluetoothBondTask connectTask = null;

    /*Reader de entrada*/
    BluetoothReadThread readerThread;

    Boolean active = true;

    boolean readerStarted = false;

    /**
     * Constructor
     *
     * @param connectionContext
     * <TIPO data="PaymentListener">Contexto de ejecución.</TIPO>
     */
    public BluetoothPinPadConnection(PaymentListener connectionContext, PinPadConfiguration configuration) {

        this.connectionContext = connectionContext;
        this.configuration = configuration;
    }

    /**
     * Returns true once the socket is connected, its streams are taken and the reader is started.
     * Returns false when a socket is already open, or after three failed attempts.
     * bluetoothAdapter must be set before the call, because discovery is cancelled first so it
     * does not slow the connection.
     */
    boolean connectSocket(BluetoothDevice device) {


        boolean exit= true;
        int currentRetries = 0;
        this.bluetoothAdapter.cancelDiscovery();


        while(exit){
            try{
                DebugLog.info("RedCLSConnectionPinPadBluetooth", "Connection Bluetooth Retry :"+(currentRetries+1));

                // Returns false without touching the existing socket.
                if (socketOpen){
                    //Se cancela la nueva conexión porque ya existe una conexión activa
                    DebugLog.logLong(this.getClass().getName(), "Se cancela la conexi√≥n por el socket ya esta abierto");
                    exit = false;
                    break;
                }

                try {

                    // If creation throws, the error is only logged and socket keeps its previous
                    // value. When that value is null, socket.connect() throws
                    // NullPointerException, and the outer catch counts it as a failed attempt.
                    socket = device.createRfcommSocketToServiceRecord(UUID
                            .fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (Exception e) {
                    DebugLog.logLong("","Error creating socket");
                }

                try {
                    socket.connect();
                    DebugLog.logLong("","Connected");
                } catch (IOException e) {
                    DebugLog.logLong("",e.getMessage());
                    // Fallback opens RFCOMM channel 1 through the hidden createRfcommSocket
                    // method, called by reflection. A failure here ends the attempt.
                    try {
                        DebugLog.logLong("","trying fallback...");

                        try {
                            socket.close();
                        } catch (IOException e3) {
                            DebugLog.logLong("","Error closing socket");
                        }

                        socket =(BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device,1);
                        socket.connect();

                        DebugLog.logLong("","Connected");
                    }
                    catch (Exception e2) {
                        DebugLog.logLong("","Error creating socket 2¬∫method");
                        throw new ProcessingException(e2, "Error connecting socket", 1009);
                    }
                }

                // Waits 500 ms after connecting before taking the streams; an interrupt here also
                // counts as a failed attempt.
                Thread.sleep(500);

                // Any exception in an attempt lands in the outer catch, which closes and counts one
                // retry.
                try {
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    startReader();
                } catch (IOException e) {

                    DebugLog.logLong("redCLSConectionPinPad", "Error: Imposible obtener InputStream/OutputStream del socket.");
                    throw new ProcessingException("Error: Imposible obtener InputStream/OutputStream del socket.", 1009);
                }
                exit = true;
                DebugLog.info("RedCLSConnectionPinPadBluetooth","Se ha realizado la conexion");
                break;

            }catch (Exception e) {

                DebugLog.error("RedCLSConnectionPinPadBluetooth","Se ha producido una excepcion al rearlizar el connect con el device "+ device.getName(), e);

                // Closing here resets socket and socketOpen before the next try. Example with
                // maxRetries 3: the first two failures raise currentRetries to 1 and 2, each
                // followed by another try. The third failure makes it 3, which meets the limit and
                // returns false.
                this.close();

                currentRetries++;
                if (currentRetries >= this.maxRetries) {
                    DebugLog.info("RedCLSConnectionPinPadBluetooth","N√∫mero m√°ximo de reintentos alcanzado");
                    exit = false;
                    break;
                }

                if (currentRetries < this.maxRetries) {
                    continue;
                }
            }
        }

        return exit;

    }




    /**
     * Creamos el thread que va a leer el inputStream
     */
    private void startReader() {
        if(!readerStarted) {
            readerThread = new BluetoothReadThread(this);
            readerThread.start();
        }
    }


    /**
     * Inicia la conexion
     */
    @Override
    public final void connect() {

        DebugLog.info("RedCLSConnectionPinPadBluetooth","Se inicia la conexi√≥n con el pinpad");

        // The task runs in the background, so connect returns before the link is up. Until then, a
        // short-path send throws code 1009 because outputStream is still null.
        if (!socketOpen) {

            // An AsyncTask runs only once, so each connect gets a new task. The lock keeps
            // concurrent callers from starting two tasks at the same time.
            synchronized (this) {
                connectTask = new BluetoothBondTask(this);
                connectTask.execute();
            }
        }

    }


    /**
     * Envia los bytes al pinpad. Si exceden el tamano del buffer se envian fragmentados,
     * esperando la confirmacion de cada fragmento.
     *
     * @param msg
     * <TIPO data="byte []">Mensaje para enviar al pinpad</TIPO>
     */
    @Override
    public final void send(byte[] msg) throws ProcessingException {

        // The field read here is used only in log messages.
        String iso = ByteFieldReader.readField(msg, 2, 5);
        DebugLog.info("RedCLSConectionPinPad", "Enviando...");
        // Fragmentation is chosen by the full message length, but the loop measures the payload
        // from readString plus 6 header bytes; when that fits, the payload goes out as one final
        // block. Example with a 1024 buffer and a 2500-byte payload: two blocks of 1018 go out
        // flagged true, leaving 464. Since 470 fits, the last 464 go out flagged false and the log
        // reports 3 pieces.
        if(msg.length > configuration.getSizeBufferPinPad()) {
            // Se reservan 6 bytes para la cabecera de cada fragmento
            int fragmentLen = configuration.getSizeBufferPinPad() - 6;

            byte[] actualMsg = ByteFieldReader.readString(msg).getBytes();

            int numFragments = 0;

            while ((actualMsg.length + 6) > configuration.getSizeBufferPinPad()) {

                /* Add string header*/
                byte[] fragment = new byte[fragmentLen];
                // Each block takes the first fragmentLen bytes; the rest is copied into fills and
                // becomes the next actualMsg.
                System.arraycopy(actualMsg, 0, fragment, 0, fragment.length);

                byte[] newMsg = MessageBuilder.encodeWithFlag(new String(fragment), true);

                DebugLog.logLong("fragment " + numFragments + "(" + (newMsg.length) + ")",  LorlavanUtils.toHex(newMsg));

                try {
                    outputStream.write(newMsg);
                } catch (IOException e) {
                    throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
                }
                numFragments++;

                byte[] fills = new byte[actualMsg.length - configuration.getSizeBufferPinPad() + 6];

                try {
                    System.arraycopy(actualMsg, configuration.getSizeBufferPinPad() - 6, fills, 0, fills.length);

                    // Each block flagged true must be acknowledged before the next is written. A
                    // negative answer, or no answer within timeOutUser, aborts the whole send with
                    // code 1009, and blocks already written stay sent.
                    byte[] confirmation = receive();
                    if(ResponseParser.checkAck(confirmation)) {
                        DebugLog.info("RedCLSConectionPinPad", "confirmacion = true");
                    } else {
                        DebugLog.info("RedCLSConectionPinPad", "Confirmacion negativa");
                        throw new ProcessingException("RedCLSConectionPinPad: Se ha recibo una confirmaci√≥n negativa al envio de un bloque que forma parte de un mensaje.", 1009);
                    }

                } catch (TimeoutException e) {
                    DebugLog.logLong("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
                    throw new ProcessingException(e, e.getMessage(), 1009);
                }

                actualMsg = fills;
            } //while

            //mandamos el ultimo trozo

            byte[] newMsg = MessageBuilder.encodeWithFlag(new String(actualMsg), false);
            // The final block is written flagged false, and no acknowledgement is awaited for it
            // here.
            try {
                outputStream.write(newMsg);
            } catch (IOException e) {
                throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
            }

            DebugLog.info("redCLSConectionPinPad", "Envio:" + iso + " divido en " + (numFragments + 1) + " trozos.");

        } else {

            DebugLog.info("redCLSConectionPinPad", "Envio:" + iso);
            // Short messages need the stream from a successful connectSocket; without it the send
            // fails with 1009.
            if (outputStream == null) {
                throw new ProcessingException("Exception writing msg in outputStream", 1009);
            }
            try{
                outputStream.write(msg);
                outputStream.flush();
                DebugLog.info("redCLSConectionPinPad", "Enviado msg:" + iso);
            }catch (Exception e) {
                // On a write or flush failure the output stream is closed, and 1009 is thrown
                // whether that close succeeds or not.
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
                }
                throw new ProcessingException(e, "Exception writing msg in outputStream", 1009);
            }
        }
    }

    /**
     * Cerrar canal de comunicacion.
     *
     */
    @Override
    public final int close() {
        DebugLog.info("RedCLSConnectionPinPadBluetooth","Cerrar conexi√≥n bluetooth");
        try {
            // Any failure here is logged as a warning only, so close always goes on to the socket.
            connectionContext.getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            DebugLog.warn("redCLSConectionPinPad", "Warning: " + e.getLocalizedMessage());
            // No es un error el cerrar un canal que no estaba abierto
        }

        try {
            // socket is nulled and socketOpen cleared even if closing throws, and the return value
            // is always 0.
            socket.close();
            outputStream.close();
        } catch (Exception e) {
            DebugLog.warn(this.getClass().getName() , "CloseSocket:" + e.getLocalizedMessage());
            // No es necesario hacer nada aqui
        }
        socket = null;
        socketOpen = false;
        return 0;
    }

    /**
     * Leer un mensaje recibido del pinpad, esperando como maximo el timeout de usuario.
     *
     */
    @Override
    public final byte[] receive() throws ProcessingException, TimeoutException {
        byte[] valorRetorno;


        startReader();

        synchronized (receivedQueue) {

            // A message already queued is returned without waiting.
            valorRetorno = receivedQueue.poll();
            if (valorRetorno == null) {
                try {
                    // Waits at most timeOutUser milliseconds, 60000 by default, and only once.
                    // Whatever ends the wait, one more poll follows, and an empty queue then
                    // raises TimeoutException. An interrupt is reported as ProcessingException
                    // code 1008.
                    receivedQueue.wait(configuration.getTimeOutUser());
                } catch (InterruptedException e) {
                    DebugLog.logLong("RedCLSConectionPinPad", "InterruptedException in readStreamTimeOut");
                    throw new ProcessingException(e, e.getMessage(), 1008);
                }
            }

            if (valorRetorno == null) {
                valorRetorno = receivedQueue.poll();
                if (valorRetorno == null) {
                    throw new TimeoutException("readStreamTimeOut: TimeOut (" + configuration.getTimeOutUser() + ")ms en la lectura vencido.");
                }
            } else {
                DebugLog.info(this.getClass().getName(), "valorRetorno with Value before wait");
            }
        }

        return valorRetorno;
    }

    @Override
    public final PinPadConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public final int clearReceived() {
        synchronized (receivedQueue) {
            // Discards every queued message under the same lock as receive and returns how many
            // there were, e.g. 2 leftover replies give 2.
            int count = receivedQueue.size();
            receivedQueue.clear();
            return count;
        }
    }

    @TargetApi(14)
    public final boolean isOpen() {
        return socketOpen;
    }
}
