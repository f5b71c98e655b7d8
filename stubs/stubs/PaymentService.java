// Stand-in for the payment service that the card-payment library es.lorlavan.paysys talks to
// (survey/paysys.md §4), one HTTP server on 127.0.0.1 serving its four peers:
//   - enrolment/login ("SSM client services"): form POST of XML, JSON replies: /service/client/init,
//     /registro, /login, /cambiopwd, and /logTer (multipart: a terminal's log file and its XML). Users, merchants and terminals come from PaymentService-data.txt
//     beside this file; enrolments (user id, terminal id, application id, activation code) and login
//     sessions (JSESSIONID cookie) are issued here and checked on every later call.
//   - back office ("clienteControllerCE"): form POST of XML, XML replies: refunds, virtual payments,
//     daily totals, date / amount-range / RTS / virtual-date queries, answered from the recorded
//     operations. The session cookie must be one issued by /login.
//   - payment host (TPV-PC SOAP): validaConfiguracionPinPad issues a host session (IdSesion, also
//     appended to the URL by the library); trataOperacionPinPad takes the PIN pad's card message,
//     records the card operation with its order (Pedido) and RTS id, and answers with the action and
//     the message the library forwards to the PIN pad; replies carry the Firma the library checks
//     (SHA-256 over their texts and the merchant key).
//   - signature (SOAP enviarFirma): stores a signature on the recorded operation of that order.
//
// Use from a test:
//   PaymentService ps = PaymentService.start();  // one server per JVM; sets the system properties
//                                                // paysys.ssm.url, paysys.backoffice.url,
//                                                // paysys.tpvpc.url, paysys.signature.url, paysys.probe.url
//   VersionInfo.setLogTag(PaymentService.CLIENT_KEY); log in with USER / PASSWORD (terminal 1 of
//   FUC 999008881 is a PIN pad terminal, terminal 2 a virtual one; TAXI02 / Libre.77 has a PIN pad
//   terminal without payment permission).
//   ps.operations() lists what was recorded (card payments "PAGO", refunds "DEVOLUCION", virtual
//   payments "F"); ps.logs() the logs sent to /logTer; ps.reset() forgets enrolments, sessions and operations and reloads the data file.
// Library-side, the device needs an ANDROID_ID (Settings.Secure) for the enrolment.
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PaymentService {

    public static final String CLIENT_KEY = "44d10e348a503632c570a7f144";
    public static final String USER = "TAXI01";
    public static final String PASSWORD = "Taxi.2024";
    public static final String FUC = "999008881";
    public static final String PINPAD_TERMINAL = "1";
    public static final String VIRTUAL_TERMINAL = "2";

    /** JSON code of a login or password change with a wrong password. */
    public static final int WRONG_PASSWORD = 2;

    private static final String SSM = "/service/client";
    private static final String BACK_OFFICE = "/PaysysWebService/clienteControllerCE";
    private static final String TPVPC = "/TPV_PC/services/SerClsWSiTPVPC";
    private static final String SIGNATURE = "/firma/services/SerClsWSFirma";
    private static PaymentService instance;

    /** A recorded operation: card payment (PAGO), refund (DEVOLUCION) or virtual payment (F). */
    public static final class Operation {
        public final String kind, fuc, terminal, order, rts, invoice, card, expiry, date, authCode;
        public final long cents;
        /** F authorised (P pending for virtual payments), A denied. */
        public volatile String state;
        public volatile String originalRts, padSignature, signature, customer;
        public volatile boolean refunded;

        Operation(String kind, String fuc, String terminal, String order, String rts, long cents,
                String invoice, String card, String expiry) {
            this.kind = kind;
            this.fuc = fuc;
            this.terminal = terminal;
            this.order = order;
            this.rts = rts;
            this.cents = cents;
            this.invoice = invoice;
            this.card = card;
            this.expiry = expiry;
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            this.authCode = String.format(Locale.ROOT, "%06d", Math.abs(rts.hashCode()) % 1000000);
            this.state = "F";
        }

        public String amount() {
            return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
        }
    }

    /** A log that /logTer kept: the request's XML and the file part. */
    public static final class LogUpload {
        public final String xml;
        public final byte[] file;

        LogUpload(String xml, byte[] file) {
            this.xml = xml;
            this.file = file;
        }
    }

    private static final class User {
        final String name;
        String password;
        final List<Terminal> terminals = new ArrayList<Terminal>();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static final class Terminal {
        String merchant, fuc, number, currency, key, merchantName, bluetooth, logKey;
        int type;
        List<String> services;
    }

    /** An enrolled installation of the library: what /init issued and /registro confirmed. */
    private static final class Device {
        User user;
        String idDisp, bundle, userId, terId, appId, codAct;
        boolean registered;
    }

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PaymentService");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private String clientKey;
    private Map<String, User> users;
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Device> sessions = new HashMap<String, Device>();
    private final Map<String, Terminal> hostSessions = new HashMap<String, Terminal>();
    private final List<Operation> operations = new ArrayList<Operation>();
    private final List<LogUpload> logs = new ArrayList<LogUpload>();
    private long sequence;

    public static synchronized PaymentService start() {
        if (instance == null) {
            try {
                instance = new PaymentService();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + instance.port();
        System.setProperty("paysys.ssm.url", base + SSM);
        System.setProperty("paysys.backoffice.url", base + BACK_OFFICE);
        System.setProperty("paysys.tpvpc.url", base + TPVPC);
        System.setProperty("paysys.signature.url", base + SIGNATURE);
        System.setProperty("paysys.probe.url", base + "/probe");
        return instance;
    }

    private PaymentService() throws IOException {
        load();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> handle(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * One HTTP/1.1 request and its reply. The server is written by hand because the library matches
     * response header names case-sensitively ("Set-Cookie"), which com.sun.net.httpserver rewrites.
     */
    private static final class Exchange {
        String path;
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body;
        String type = "text/plain", reply = "", cookie;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Exchange ex = new Exchange();
            ex.path = line(in).split(" ")[1].replaceAll("\\?.*", "");
            for (String h; !(h = line(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                ex.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            ex.body = new byte[ex.header("Content-Length") == null ? 0 : Integer.parseInt(ex.header("Content-Length"))];
            for (int n = 0, r; n < ex.body.length && (r = in.read(ex.body, n, ex.body.length - n)) > 0; n += r) {
                // reading the whole body
            }
            if (ex.path.startsWith(SSM + "/")) {
                ssm(ex);
            } else if (ex.path.startsWith(BACK_OFFICE)) {
                backOffice(ex);
            } else if (ex.path.startsWith(TPVPC)) {
                host(ex);
            } else if (ex.path.startsWith(SIGNATURE)) {
                signature(ex);
            } else if (ex.path.equals("/probe")) {
                reply(ex, "text/plain", "OK", null);
            }
            byte[] bytes = ex.reply.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + ex.type + "\r\nContent-Length: " + bytes.length + "\r\n"
                    + (ex.cookie == null ? "" : "Set-Cookie: " + ex.cookie + "\r\n") + "Connection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client sees the connection closed
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public synchronized List<Operation> operations() {
        return new ArrayList<Operation>(operations);
    }

    public synchronized List<LogUpload> logs() {
        return new ArrayList<LogUpload>(logs);
    }

    public synchronized void reset() {
        logs.clear();
        devices.clear();
        sessions.clear();
        hostSessions.clear();
        operations.clear();
        load();
    }

    private synchronized void load() {
        users = new LinkedHashMap<String, User>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PaymentService.class.getResourceAsStream("PaymentService-data.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("client")) {
                    clientKey = f[1];
                } else if (f[0].equals("user")) {
                    users.put(f[1], new User(f[1], f[2]));
                } else if (f[0].equals("terminal")) {
                    Terminal t = new Terminal();
                    t.merchant = f[2];
                    t.fuc = f[3];
                    t.number = f[4];
                    t.type = Integer.parseInt(f[5]);
                    t.currency = f[6];
                    t.services = java.util.Arrays.asList(f[7].split(","));
                    t.key = f[8];
                    t.merchantName = f[9];
                    t.bluetooth = f[10];
                    t.logKey = hex(8);
                    users.get(f[1]).terminals.add(t);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ enrolment / login (JSON)

    private void ssm(Exchange ex) throws IOException {
        String op = ex.path.substring(SSM.length() + 1);
        Map<String, byte[]> parts = op.equals("logTer") ? multipart(ex) : null;
        String xml = parts == null ? form(ex).get(op)
                : parts.containsKey(op) ? new String(parts.get(op), StandardCharsets.UTF_8) : null;
        String[] cookie = new String[1];
        String json;
        synchronized (this) {
            if (xml == null) {
                json = error(9, "Peticion vacia");
            } else if (op.equals("init")) {
                json = init(xml);
            } else if (op.equals("registro")) {
                json = register(xml);
            } else if (op.equals("login")) {
                json = login(xml, cookie);
            } else if (op.equals("cambiopwd")) {
                json = changePassword(xml);
            } else if (op.equals("logTer")) {
                json = log(xml, parts.get("file"));
            } else {
                json = error(9, "Operacion desconocida");
            }
        }
        reply(ex, "application/json", json, cookie[0]);
    }

    private String init(String xml) {
        String idDisp = tag(xml, "idDisp");
        String name = decrypt3des(tag(xml, "user"), idDisp + clientKey + "0");
        User user = name == null ? null : users.get(name);
        if (user == null) {
            return error(1, "Usuario desconocido");
        }
        Device d = new Device();
        d.user = user;
        d.idDisp = idDisp;
        d.bundle = tag(xml, "bundle");
        long n = ++sequence;
        d.userId = "U" + n;
        d.terId = "T" + n;
        d.appId = "A" + n;
        d.codAct = hex(8);
        devices.put(d.userId, d);
        return "{\"code\":0,\"desc\":\"OK\",\"codAct\":\"" + d.codAct + "\",\"aplicacionId\":\"" + d.appId
                + "\",\"terminalId\":\"" + d.terId + "\",\"usuarioId\":\"" + d.userId + "\"}";
    }

    private String register(String xml) {
        Device d = device(xml);
        if (d == null) {
            return error(3, "Dispositivo no inicializado");
        }
        if (!tag(xml, "pwd").equals(sha1(d.user.password + d.userId))) {
            return error(WRONG_PASSWORD, "Contrasena incorrecta");
        }
        d.registered = true;
        return "{\"code\":0,\"desc\":\"OK\",\"terminalId\":\"" + d.terId + "\"}";
    }

    private String login(String xml, String[] cookie) {
        Device d = device(xml);
        if (d == null || !d.registered) {
            return error(3, "Dispositivo no registrado");
        }
        String pwd = tag(xml, "pwd");
        if (!pwd.equals(sha1(d.user.password + d.userId))) {
            return error(WRONG_PASSWORD, "Contrasena incorrecta");
        }
        String session = hex(16);
        sessions.put(session, d);
        cookie[0] = "JSESSIONID=" + session;
        Map<String, List<Terminal>> merchants = new LinkedHashMap<String, List<Terminal>>();
        for (Terminal t : d.user.terminals) {
            merchants.computeIfAbsent(t.merchant, k -> new ArrayList<Terminal>()).add(t);
        }
        String merchantKeyKey = clientKey + d.idDisp + d.bundle + d.codAct + pwd;
        StringBuilder json = new StringBuilder("{\"code\":0,\"desc\":\"OK\",\"terminalId\":\"" + d.terId
                + "\",\"diasCad\":90,\"tipoUsuario\":1,\"listaCsb\":[],\"listaComercios\":[");
        String sep = "";
        for (Map.Entry<String, List<Terminal>> m : merchants.entrySet()) {
            List<String> services = new ArrayList<String>();
            StringBuilder terms = new StringBuilder();
            for (Terminal t : m.getValue()) {
                for (String s : t.services) {
                    if (!services.contains(s)) {
                        services.add(s);
                    }
                }
                terms.append(terms.length() == 0 ? "" : ",").append("{\"fuc\":\"").append(t.fuc)
                        .append("\",\"terminal\":\"").append(t.number).append("\",\"tipo\":").append(t.type)
                        .append(",\"cod_moneda\":").append(t.currency).append(",\"servicios\":")
                        .append(list(t.services)).append(",\"nomCom\":\"").append(t.merchantName)
                        .append("\",\"idBluetooth\":\"").append(t.bluetooth).append("\",\"claveLog\":\"").append(t.logKey).append("\",\"claveCom\":\"")
                        .append(encrypt3des(t.key, merchantKeyKey)).append("\"}");
            }
            json.append(sep).append("{\"id\":\"").append(m.getKey()).append("\",\"servicios\":")
                    .append(list(services)).append(",\"listaTerm\":[").append(terms).append("]}");
            sep = ",";
        }
        return json.append("]}").toString();
    }

    /**
     * The library blanks the element names of this request but userId and appId: between them come
     * the password hash (40 hex), the new password (3DES, base64) and the enrolment's terminal id.
     */
    private String changePassword(String xml) {
        Device d = device(xml);
        int from = xml.indexOf("</userId>") + 9, to = xml.indexOf("<appId>");
        String middle = d == null || to < from ? "" : xml.substring(from, to);
        if (d == null || !d.registered || middle.length() < 40 || !middle.endsWith(d.terId)) {
            return error(3, "Dispositivo no registrado");
        }
        String pwd = middle.substring(0, 40);
        if (!pwd.equals(sha1(d.user.password + d.userId))) {
            return error(WRONG_PASSWORD, "Contrasena incorrecta");
        }
        String encrypted = middle.substring(40, middle.length() - d.terId.length());
        long now = System.currentTimeMillis();
        String newPassword = null;
        for (long t : new long[] {now, now - 3600000L}) {
            if (newPassword == null) {
                String hour = new SimpleDateFormat("MMddHH", Locale.ROOT).format(new Date(t));
                newPassword = decrypt3des(encrypted, d.user.name + pwd + hour);
            }
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return error(4, "Nueva contrasena no valida");
        }
        d.user.password = newPassword;
        return "{\"code\":0,\"desc\":\"OK\"}";
    }

    /** Keeps a terminal's log; the terminal and its log key must be ones that /login handed out. */
    private String log(String xml, byte[] file) {
        Terminal t = terminal(null, tag(xml, "fuc"), tag(xml, "terminal"));
        if (t == null || !t.logKey.equals(tag(xml, "claveLog")) || file == null) {
            return error(5, "Terminal desconocido");
        }
        logs.add(new LogUpload(xml, file));
        return "{\"code\":0,\"desc\":\"OK\"}";
    }

    private Device device(String xml) {
        Device d = devices.get(tag(xml, "userId"));
        return d != null && d.appId.equals(tag(xml, "appId")) ? d : null;
    }

    private static String error(int code, String desc) {
        return "{\"code\":" + code + ",\"desc\":\"" + desc + "\"}";
    }

    private static String list(List<String> values) {
        StringBuilder sb = new StringBuilder("[");
        for (String v : values) {
            sb.append(sb.length() == 1 ? "" : ",").append('"').append(v).append('"');
        }
        return sb.append(']').toString();
    }

    // ------------------------------------------------------------------ back office (XML)

    private void backOffice(Exchange ex) throws IOException {
        String op = ex.path.substring(BACK_OFFICE.length());
        Map<String, String> form = form(ex);
        String xml = form.isEmpty() ? "" : form.values().iterator().next();
        xml = xml == null ? "" : xml.replace("<![CDATA[", "").replace("]]>", "");
        String cookie = ex.header("Cookie");
        String answer;
        synchronized (this) {
            Device d = cookie == null ? null : sessions.get(cookie.replaceAll(".*JSESSIONID=([0-9a-f]+).*", "$1"));
            boolean virtual = op.equals("/realizarOperacion") || op.equals("/consultaFechaTPVVirtual");
            String fuc = tag(xml, virtual ? (op.equals("/realizarOperacion") ? "DS_MERCHANT_MERCHANTCODE" : "Ds_MerchantCode") : "comercio");
            String term = tag(xml, virtual ? (op.equals("/realizarOperacion") ? "DS_MERCHANT_TERMINAL" : "Ds_Terminal") : "terminal");
            String code = d == null ? "PAY022" : null;
            if (code == null && !op.equals("/consultaId") && terminal(d.user, fuc, term) == null) {
                code = "PAY030";
            }
            if (code == null && op.equals("/consultaId") && terminal(d.user, fuc, null) == null) {
                code = "PAY030";
            }
            if (op.equals("/realizarOperacion")) {
                answer = code != null ? "<RETORNOXML><CODIGO>" + code + "</CODIGO></RETORNOXML>" : virtualPayment(xml, fuc, term);
            } else if (op.equals("/consultaFechaTPVVirtual")) {
                answer = code != null ? "<Messages><Ds_ErrorCode>" + code + "</Ds_ErrorCode></Messages>" : virtualQuery(xml, fuc, term);
            } else if (code != null) {
                answer = boError(code, "Sesion no valida o terminal ajeno");
            } else if (op.equals("/devolucionTPVPC")) {
                answer = refund(xml, fuc, term);
            } else if (op.equals("/consultaTotalesDiaTPVPC")) {
                answer = totals(xml, fuc, term);
            } else if (op.equals("/consultaFechaTPVPC") || op.equals("/consultaImportes")) {
                answer = dateQuery(xml, fuc, term, op.equals("/consultaImportes"));
            } else if (op.equals("/consultaId")) {
                answer = rtsQuery(xml, fuc);
            } else {
                answer = boError("PAY099", "Operacion desconocida");
            }
        }
        reply(ex, "text/xml", answer, null);
    }

    private String refund(String xml, String fuc, String term) {
        Operation original = find("PAGO", fuc, tag(xml, "idRTSOriginal"));
        if (original == null || !original.terminal.equals(term) || !original.order.equals(tag(xml, "pedidoBase"))) {
            return boError("PAY041", "Operacion original no encontrada");
        }
        long cents = cents(tag(xml, "importe"));
        if (original.refunded || !"F".equals(original.state) || cents <= 0 || cents > original.cents) {
            return boError("PAY043", "Operacion no devolvible");
        }
        Operation refund = record("DEVOLUCION", fuc, term, cents, tag(xml, "factura"), original.card, original.expiry);
        refund.originalRts = original.rts;
        original.refunded = true;
        return "<Respuesta><comunicacionContable><resultadoComunicacion><importe>" + refund.amount()
                + "</importe><moneda>978</moneda><comercio>" + fuc + "</comercio><terminal>" + term
                + "</terminal><pedido>" + refund.order + "</pedido><factura>" + refund.invoice
                + "</factura><identificadorRTS>" + refund.rts + "</identificadorRTS><marcaTarjeta>"
                + brand(refund.card) + "</marcaTarjeta><pedidoBase>" + original.order
                + "</pedidoBase><fechaOperacion>" + refund.date + "</fechaOperacion><estado>F</estado>"
                + "<resultado>Autorizada</resultado></resultadoComunicacion></comunicacionContable></Respuesta>";
    }

    private String totals(String xml, String fuc, String term) {
        String day = tag(xml, "fecha");
        long[] pay = new long[3], ref = new long[3];
        for (Operation o : operations) {
            if (o.fuc.equals(fuc) && o.terminal.equals(term) && o.date.startsWith(day) && !o.kind.equals("F")) {
                long[] g = o.kind.equals("PAGO") ? pay : ref;
                if ("F".equals(o.state)) {
                    g[0]++;
                    g[2] += o.cents;
                } else {
                    g[1]++;
                }
            }
        }
        return "<Respuesta><resultadoConsultaTotales><Totales><fecha>" + day + "</fecha><moneda>978</moneda>"
                + "<formato_moneda>2</formato_moneda>" + group("Autorizaciones", pay) + group("Devoluciones", ref)
                + group("PreAutorizaciones", new long[3]) + group("Confirmaciones", new long[3]) + "<total_neto>"
                + money(pay[2] - ref[2]) + "</total_neto><total_dto>0.00</total_dto></Totales>"
                + "</resultadoConsultaTotales></Respuesta>";
    }

    private static String group(String name, long[] g) {
        return "<" + name + "><autorizadas>" + g[0] + "</autorizadas><denegadas>" + g[1] + "</denegadas>"
                + "<importe_autorizadas>" + money(g[2]) + "</importe_autorizadas><dto_autorizadas>0.00"
                + "</dto_autorizadas></" + name + ">";
    }

    private String dateQuery(String xml, String fuc, String term, boolean amounts) {
        String from = tag(xml, "fechaInicio").substring(0, 10), to = tag(xml, "fechaFin").substring(0, 10);
        long min = amounts ? cents(tag(xml, "imporMin")) : 0, max = amounts ? cents(tag(xml, "imporMax")) : Long.MAX_VALUE;
        List<Operation> found = new ArrayList<Operation>();
        for (Operation o : operations) {
            String day = o.date.substring(0, 10);
            if (!o.kind.equals("F") && o.fuc.equals(fuc) && o.terminal.equals(term) && day.compareTo(from) >= 0
                    && day.compareTo(to) <= 0 && o.cents >= min && o.cents <= max) {
                found.add(o);
            }
        }
        int size = 20, pages = Math.max(1, (found.size() + size - 1) / size);
        int page = Math.min(Math.max(1, Integer.parseInt(tag(xml, "numpagina"))), pages);
        StringBuilder sb = new StringBuilder("<Respuesta><resultadoConsulta><numoperaciones>" + found.size()
                + "</numoperaciones><numpagina>" + page + "</numpagina><totalpaginas>" + pages
                + "</totalpaginas><comercio>" + fuc + "</comercio>");
        for (Operation o : found.subList((page - 1) * size, Math.min(found.size(), page * size))) {
            sb.append(operacion(o));
        }
        return sb.append("</resultadoConsulta></Respuesta>").toString();
    }

    private String rtsQuery(String xml, String fuc) {
        Operation o = find(null, fuc, tag(xml, "identificadorRTS"));
        if (o == null || o.kind.equals("F")) {
            return boError("PAY041", "Operacion no encontrada");
        }
        return "<Respuesta><resultadoConsulta><numoperaciones>1</numoperaciones><numpagina>1</numpagina>"
                + "<totalpaginas>1</totalpaginas><comercio>" + fuc + "</comercio>" + operacion(o)
                + "</resultadoConsulta></Respuesta>";
    }

    private static String operacion(Operation o) {
        return "<operacion><tipoOper>" + (o.kind.equals("PAGO") ? "Autorizacion" : "Devolucion") + "</tipoOper>"
                + "<tarjeta>" + o.card + "</tarjeta><caducidad>" + o.expiry + "</caducidad><importe>" + o.amount()
                + "</importe><moneda>978</moneda><Factura>" + o.invoice + "</Factura><terminal>" + o.terminal
                + "</terminal><pedido>" + o.order + "</pedido><identificadorRTS>" + o.rts + "</identificadorRTS>"
                + "<fechaOperacion>" + o.date + "</fechaOperacion><estado>" + o.state + "</estado><resultado>"
                + ("F".equals(o.state) ? "Autorizada" : "Denegada") + "</resultado><codigoRespuesta>"
                + ("F".equals(o.state) ? "000" : "190") + "</codigoRespuesta><numAutorizacion>" + o.authCode
                + "</numAutorizacion></operacion>";
    }

    private static String boError(String code, String message) {
        return "<Respuesta><Error><codigo>" + code + "</codigo><mensaje>" + message + "</mensaje></Error></Respuesta>";
    }

    private String virtualPayment(String xml, String fuc, String term) {
        String order = tag(xml, "DS_MERCHANT_ORDER");
        long cents = Long.parseLong(tag(xml, "DS_MERCHANT_AMOUNT"));
        for (Operation o : operations) {
            if (o.kind.equals("F") && o.fuc.equals(fuc) && o.order.equals(order)) {
                return "<RETORNOXML><CODIGO>SIS0051</CODIGO></RETORNOXML>";
            }
        }
        if (order.isEmpty() || cents <= 0) {
            return "<RETORNOXML><CODIGO>SIS0018</CODIGO></RETORNOXML>";
        }
        Operation o = new Operation("F", fuc, term, order, nextRts(), cents, "", "", "");
        o.state = "P";
        o.customer = tag(xml, "DS_MERCHANT_CUSTOMER_MOBILE") + tag(xml, "DS_MERCHANT_CUSTOMER_MAIL");
        operations.add(o);
        return "<RETORNOXML><CODIGO>0</CODIGO><OPERACION><Ds_Amount>" + cents + "</Ds_Amount><Ds_Currency>978"
                + "</Ds_Currency><Ds_Order>" + order + "</Ds_Order><Ds_Signature>" + sha1(cents + order + fuc)
                + "</Ds_Signature><Ds_MerchantCode>" + fuc + "</Ds_MerchantCode><Ds_Terminal>" + term
                + "</Ds_Terminal><Ds_Response>0000</Ds_Response><Ds_AuthorisationCode>" + o.authCode
                + "</Ds_AuthorisationCode><Ds_TransactionType>F</Ds_TransactionType><Ds_SecurePayment>0"
                + "</Ds_SecurePayment><Ds_Language>1</Ds_Language></OPERACION></RETORNOXML>";
    }

    private String virtualQuery(String xml, String fuc, String term) {
        String from = tag(xml, "Ds_Fecha_inicio").substring(0, 10), to = tag(xml, "Ds_Fecha_fin").substring(0, 10);
        StringBuilder sb = new StringBuilder();
        for (Operation o : operations) {
            String day = o.date.substring(0, 10);
            if (o.kind.equals("F") && o.fuc.equals(fuc) && o.terminal.equals(term) && day.compareTo(from) >= 0
                    && day.compareTo(to) <= 0) {
                sb.append("<Response><Ds_MerchantCode>").append(fuc).append("</Ds_MerchantCode><Ds_Terminal>")
                        .append(term).append("</Ds_Terminal><Ds_Order>").append(o.order)
                        .append("</Ds_Order><Ds_TransactionType>F</Ds_TransactionType><Ds_Date>")
                        .append(day.substring(8, 10)).append('/').append(day.substring(5, 7)).append('/')
                        .append(day.substring(0, 4)).append("</Ds_Date><Ds_Hour>").append(o.date.substring(11, 16))
                        .append("</Ds_Hour><Ds_Amount>").append(o.cents).append("</Ds_Amount><Ds_Currency>978")
                        .append("</Ds_Currency><Ds_SecurePayment>0</Ds_SecurePayment><Ds_State>").append(o.state)
                        .append("</Ds_State><Ds_Response>0000</Ds_Response></Response>");
            }
        }
        if (sb.length() == 0) {
            return "<Messages><Ds_ErrorCode>XML0024</Ds_ErrorCode></Messages>";
        }
        return "<Messages><Version Ds_Version=\"0.0\"><Message>" + sb + "</Message></Version><Signature>"
                + sha1(sb.toString()) + "</Signature></Messages>";
    }

    // ------------------------------------------------------------------ payment host (TPV-PC SOAP)

    private void host(Exchange ex) throws IOException {
        String action = ex.header("SOAPAction");
        String pathSession = ex.path.substring(TPVPC.length());
        String body = new String(read(ex), StandardCharsets.UTF_8);
        int from = body.indexOf("<![CDATA["), to = body.lastIndexOf("]]>");
        String pet = from < 0 || to < from ? "" : body.substring(from + 9, to);
        String answer;
        Terminal t;
        synchronized (this) {
            t = terminal(null, tag(pet, "Fuc"), tag(pet, "NumTerm"));
            if (t == null || t.type != 2) {
                answer = hostError("TPV-PC0002", "Terminal desconocido");
            } else if ("validaConfiguracionPinPad".equals(action)) {
                String session = "S" + hex(6);
                hostSessions.put(session, t);
                answer = "<Respuesta><IdSesion>" + session + "</IdSesion><Accion>1</Accion></Respuesta>";
            } else if (!"trataOperacionPinPad".equals(action) || !pathSession.equals(tag(pet, "IdSesion"))
                    || hostSessions.get(pathSession) != t) {
                answer = hostError("TPV-PC0013", "Sesion no valida");
            } else {
                answer = operate(pet, t, pathSession);
            }
        }
        String payload = sign(answer, t == null ? null : t.key);
        String returnTag = "validaConfiguracionPinPad".equals(action) ? "validaConfiguracionPinPadReturn" : "trataOperacionPinPadReturn";
        reply(ex, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><p118:" + returnTag
                + " xmlns:p118=\"http://webservices.tpvpc.sermepa.es\">" + escape(payload) + "</p118:" + returnTag
                + "></soapenv:Body></soapenv:Envelope>", null);
    }

    /**
     * 0100 (card read): records the payment, authorises it online (Accion 5) and hands the pad the
     * host answer 0110 with the ARC (tag 8A). 0101 (the pad's answer, sent back when it carries a
     * signature or declines): a decline denies the operation, a signature request asks the pad for
     * the signature (Accion 10, pad message 0030). 0040 (the signature): stored on the operation.
     */
    private String operate(String pet, Terminal t, String session) {
        String msg = text(tag(pet, "MsgPinPad"));
        String code = msg.length() < 4 ? "" : msg.substring(0, 4);
        String head = "<Respuesta><IdSesion>" + session + "</IdSesion>";
        if (code.equals("0100")) {
            int lbin = Integer.parseInt(msg.substring(8, 10));
            int p = 10 + lbin + 5;
            String track = msg.substring(p + 4, p + 4 + Integer.parseInt(msg.substring(p, p + 4)));
            String pan = track.substring(0, track.indexOf('='));
            String expiry = track.substring(track.indexOf('=') + 1, track.indexOf('=') + 5);
            String card = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
            Operation o = record("PAGO", t.fuc, t.number, cents(tag(pet, "Importe")), tag(pet, "Factura"), card, expiry);
            return head + "<Accion>5</Accion><EnvRespPinPad>true</EnvRespPinPad><MsgPinPad>"
                    + hexOf(padMessage("0110", "8A02" + hexOf("00"))) + "</MsgPinPad>" + result(o) + "</Respuesta>";
        }
        Operation o = find("PAGO", t.fuc, tag(pet, "IdentificadorRTS"));
        if (o == null) {
            return hostError("TPV-PC0041", "Operacion no encontrada");
        }
        if (code.equals("0101")) {
            int tc = msg.indexOf("9F2701");
            if (tc < 0 || msg.charAt(tc + 6) != '4') {
                o.state = "A";
            } else if (msg.contains("@0002")) {
                return head + "<Accion>10</Accion><PinPad><IdentificadorRTS>" + o.rts + "</IdentificadorRTS></PinPad>"
                        + "<MsgPinPad>" + hexOf(padMessage("0030", "")) + "</MsgPinPad><DatosAdicionales>" + o.order
                        + "</DatosAdicionales>" + result(o) + "</Respuesta>";
            }
            return head + result(o) + "</Respuesta>";
        }
        if (code.equals("0040")) {
            o.padSignature = msg.substring(16, 16 + Integer.parseInt(msg.substring(12, 16)));
            return head + result(o) + "</Respuesta>";
        }
        return hostError("TPV-PC0099", "Mensaje no soportado: " + code);
    }

    private static String padMessage(String code, String fields) {
        return code + String.format(Locale.ROOT, "%04d", 8 + fields.length()) + fields;
    }

    private static String result(Operation o) {
        boolean ok = "F".equals(o.state);
        return "<ResultadoOperacion><TipoPago>PAGO</TipoPago><Importe>" + o.amount() + "</Importe><Moneda>978</Moneda>"
                + "<Tarjeta>" + o.card + "</Tarjeta><MarcaTarjeta>" + brand(o.card) + "</MarcaTarjeta><PaisTarjeta>724"
                + "</PaisTarjeta><Caducidad>" + o.expiry + "</Caducidad><Pedido>" + o.order + "</Pedido>"
                + "<IdentificadorRTS>" + o.rts + "</IdentificadorRTS><ReciboSoloCliente>false</ReciboSoloCliente>"
                + "<Factura>" + o.invoice + "</Factura><FechaOperacion>" + o.date + "</FechaOperacion><Estado>"
                + o.state + "</Estado><Resultado>" + (ok ? "Autorizada" : "Denegada") + "</Resultado><CodigoRespuesta>"
                + (ok ? "000" : "190") + "</CodigoRespuesta><OperacionEMV>true</OperacionEMV><AutenticadoPorPin>"
                + (o.padSignature == null) + "</AutenticadoPorPin></ResultadoOperacion>";
    }

    private static String hostError(String code, String description) {
        return "<Respuesta><Accion>99</Accion><Codigo>" + code + "</Codigo><Descripcion>" + description
                + "</Descripcion></Respuesta>";
    }

    /** Appends Firma: SHA-256 (upper hex) of the element texts followed by the merchant key. */
    private static String sign(String payload, String key) {
        if (key == null) {
            return payload;
        }
        String texts = payload.replaceAll("<[^>]*>", "");
        return payload.replace("</Respuesta>", "<Firma>" + digest("SHA-256", texts + key).toUpperCase(Locale.ROOT)
                + "</Firma></Respuesta>");
    }

    // ------------------------------------------------------------------ signature (SOAP enviarFirma)

    private void signature(Exchange ex) throws IOException {
        String body = new String(read(ex), StandardCharsets.UTF_8);
        String fuc = tag(body, "comercio"), term = tag(body, "terminal"), order = tag(body, "numOperacion");
        String timestamp = tag(body, "timestamp");
        String code;
        synchronized (this) {
            Terminal t = terminal(null, fuc, term);
            Operation o = null;
            for (Operation op : operations) {
                if (op.kind.equals("PAGO") && op.fuc.equals(fuc) && op.terminal.equals(term) && op.order.equals(order)) {
                    o = op;
                }
            }
            if (t == null) {
                code = "FRM001";
            } else if (!tag(body, "signature").equals(sha1(fuc + term + tag(body, "constructor") + order + timestamp + t.key))) {
                code = "FRM004";
            } else if (o == null) {
                code = "FRM002";
            } else {
                o.signature = tag(body, "firmaOperacion");
                code = "FRM000";
            }
        }
        String payload = "<Respuesta><Firma><datosRespuesta><comercio>" + fuc + "</comercio><terminal>" + term
                + "</terminal><numOperacion>" + order + "</numOperacion><codRespuesta>" + code + "</codRespuesta>"
                + "<timestamp>" + timestamp + "</timestamp><signature>" + sha1(fuc + term + order + code)
                + "</signature></datosRespuesta></Firma></Respuesta>";
        reply(ex, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><p711:enviarFirmaResponse xmlns:p711="
                + "\"http://firma.webservices.firma.sermepa.es\">" + escape(payload)
                + "</p711:enviarFirmaResponse></soapenv:Body></soapenv:Envelope>", null);
    }

    // ------------------------------------------------------------------ shared

    private Operation record(String kind, String fuc, String term, long cents, String invoice, String card, String expiry) {
        Operation o = new Operation(kind, fuc, term, String.format(Locale.ROOT, "%012d", ++sequence), nextRts(),
                cents, invoice, card, expiry);
        operations.add(o);
        return o;
    }

    private String nextRts() {
        return new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%012d", ++sequence);
    }

    private Operation find(String kind, String fuc, String rts) {
        for (Operation o : operations) {
            if ((kind == null || o.kind.equals(kind)) && o.fuc.equals(fuc) && o.rts.equals(rts)) {
                return o;
            }
        }
        return null;
    }

    /** The terminal of that FUC and number (any number when null), of the user or of anybody. */
    private Terminal terminal(User user, String fuc, String number) {
        for (User u : users.values()) {
            for (Terminal t : u.terminals) {
                if ((user == null || u == user) && t.fuc.equals(fuc) && (number == null || t.number.equals(number))) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String brand(String card) {
        return card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MASTERCARD" : "OTRA";
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount.replace(',', '.')) * 100);
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    /** Text of the first element of that name (flat, regular XML as the library writes it). */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> form(Exchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : new String(read(ex), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            } else if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(pair, "ISO-8859-1"), null);
            }
        }
        return form;
    }

    /** The parts of a multipart/form-data body, by their names. */
    private static Map<String, byte[]> multipart(Exchange ex) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.header("Content-Type")));
        if (boundary.find()) {
            String body = new String(ex.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                    parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return parts;
    }

    private static byte[] read(Exchange ex) {
        return ex.body;
    }

    private static void reply(Exchange ex, String type, String body, String cookie) {
        ex.type = type;
        ex.reply = body;
        ex.cookie = cookie;
    }

    private static String escape(String xml) {
        return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hexOf(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte x : text.getBytes(StandardCharsets.ISO_8859_1)) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static String text(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    private static String sha1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** DESede/CBC/PKCS5Padding, zero IV, key = MD5 of the key text + its first 8 bytes, base64. */
    private static Cipher des(int mode, String keyText) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[24];
        System.arraycopy(md5, 0, key, 0, 16);
        System.arraycopy(md5, 0, key, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return c;
    }

    private static String encrypt3des(String text, String keyText) {
        try {
            return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, keyText).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt3des(String base64, String keyText) {
        try {
            return new String(des(Cipher.DECRYPT_MODE, keyText).doFinal(Base64.getMimeDecoder().decode(base64.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
