/*
 * Plain stand-in for the registration / sign-in server (http://registration.example/api), which
 * can't be had here. It keeps accounts, bound phones and pending SMS codes in memory and answers
 * the app's calls the way MobileRegUtils and AddrBookUtils read them:
 *
 *   GET /api?phone=&pass=          registers the phone as account "+<phone>" with that password
 *                                  (or gives it a new one): sends a code, status 1
 *   GET /api?phone=&acc=&acc_pwd=  attaches the phone to an account: HTTP 403 if the password
 *                                  doesn't check, else sends a code, status 1
 *   GET /api?phone=&code=          confirms the last code sent to the phone: status 0, and the
 *                                  phone becomes the account's own number; 507 wrong code,
 *                                  508 no code for this phone
 *   POST /api/book, acc=&acc_pwd=  signs in: {"status":0,"own":"<phone>"}, or HTTP 403; the form
 *                                  is the body
 *
 * There is no SMS here: each code is printed on System.out as the SMS text, and sentCode reads it.
 * A password must be 6 to 128 characters, as RegistrationScreen asks (else 506); more than 3 codes
 * asked for one phone without confirming give 509. An unknown login is taken with the password it
 * first comes with; a known one must give its password or the md5 of it (PhoneLoginScreen sends the
 * md5). Other paths give 404, other methods 405, a missing or non-digit phone 400.
 */
package ru.ralnerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class RegistrationServer {

    private static final int REGISTERED = 0;
    private static final int SMS_SENT = 1;
    private static final int INVALID_PASS_LENGTH = 506;
    private static final int WRONG_CODE = 507;
    private static final int NO_CODE_FOR_PHONE = 508;
    private static final int LIMIT_EXCEEDED = 509;

    private static final int MIN_PASS_LENGTH = 6;
    private static final int MAX_PASS_LENGTH = 128;
    private static final int MAX_CODE_REQUESTS = 3;

    private static RegistrationServer instance;

    /** Accounts by login */
    private final Map<String, Account> accounts = new HashMap<>();
    /** Codes sent and not yet confirmed, by phone (digits) */
    private final Map<String, PendingCode> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Account {
        String password;
        /** Phone (digits) bound to the account, or null */
        String own;
    }

    private static class PendingCode {
        String code;
        /** Account to bind the phone to, or null when the phone registers as its own account */
        String login;
        /** Password of the phone's own account, when registering */
        String password;
        int requests;
    }

    private RegistrationServer() {
    }

    /**
     * Starts the server the first time, on port 80 of the address this JVM resolves
     * registration.example to (127.0.0.1 by the tests' hosts file); later calls return the same one.
     */
    public static synchronized RegistrationServer start() {
        if (instance == null) {
            final RegistrationServer server = new RegistrationServer();
            try {
                final HttpServer http =
                        HttpServer.create(new InetSocketAddress(InetAddress.getByName("registration.example"), 80), 0);
                http.createContext("/", server::handle);
                http.start();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot listen on registration.example:80", e);
            }
            instance = server;
        }
        return instance;
    }

    /**
     * The code last sent to the phone (digits only) and not yet confirmed, or null: what its SMS
     * says.
     */
    public synchronized String sentCode(String phone) {
        final PendingCode sent = pending.get(phone);
        return sent == null ? null : sent.code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final boolean book = "/api/book".equals(path);
            final Map<String, String> query;
            try {
                // the address book's credentials come in a form body, the rest in the address
                query = parseQuery(book
                        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : exchange.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                reply(exchange, 400, null);
                return;
            }
            if (!"/api".equals(path) && !book) {
                reply(exchange, 404, null);
            } else if (!(book ? "POST" : "GET").equals(exchange.getRequestMethod())) {
                reply(exchange, 405, null);
            } else if (book) {
                handleBook(exchange, query);
            } else {
                handleApi(exchange, query);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, Map<String, String> query) throws IOException {
        final String phone = query.get("phone");
        if (phone == null || !phone.matches("[0-9]+")) {
            reply(exchange, 400, null);
            return;
        }
        final int status;
        if (query.containsKey("code")) {
            status = confirm(phone, query.get("code"));
        } else if (query.containsKey("acc")) {
            final String login = query.get("acc");
            if (checkAccount(login, query.get("acc_pwd")) == null) {
                reply(exchange, 403, null);
                return;
            }
            status = sendCode(phone, login, null);
        } else {
            final String pass = query.getOrDefault("pass", "");
            if (pass.length() < MIN_PASS_LENGTH || pass.length() > MAX_PASS_LENGTH) {
                status = INVALID_PASS_LENGTH;
            } else {
                status = sendCode(phone, null, pass);
            }
        }
        reply(exchange, 200, "{\"status\":" + status + ",\"phone\":\"" + phone + "\"}");
    }

    private void handleBook(HttpExchange exchange, Map<String, String> query) throws IOException {
        final String answer = book(query.get("acc"), query.get("acc_pwd"));
        if (answer == null) {
            reply(exchange, 403, null);
        } else {
            reply(exchange, 200, answer);
        }
    }

    /**
     * The account's answer, or null if the password doesn't check. own holds digits only, so it
     * needs no escaping.
     */
    private synchronized String book(String login, String password) {
        final Account account = checkAccount(login, password);
        if (account == null) {
            return null;
        }
        return account.own == null ? "{\"status\":0}" : "{\"status\":0,\"own\":\"" + account.own + "\"}";
    }

    /**
     * Sends a fresh code to the phone, replacing any earlier one.
     */
    private synchronized int sendCode(String phone, String login, String password) {
        final PendingCode sent = pending.computeIfAbsent(phone, p -> new PendingCode());
        if (sent.requests >= MAX_CODE_REQUESTS) {
            return LIMIT_EXCEEDED;
        }
        sent.requests++;
        sent.code = String.format("%06d", random.nextInt(1000000));
        sent.login = login;
        sent.password = password;
        System.out.println("SMS to +" + phone + ": " + sent.code);
        return SMS_SENT;
    }

    private synchronized int confirm(String phone, String code) {
        final PendingCode sent = pending.get(phone);
        if (sent == null) {
            return NO_CODE_FOR_PHONE;
        }
        if (!sent.code.equals(code)) {
            return WRONG_CODE;
        }
        pending.remove(phone);
        final Account account;
        if (sent.login == null) {
            account = accounts.computeIfAbsent("+" + phone, l -> new Account());
            account.password = sent.password;
        } else {
            account = accounts.get(sent.login);
        }
        account.own = phone;
        return REGISTERED;
    }

    /**
     * Returns the account if the password checks, taking an unknown login with this password;
     * null if it doesn't.
     */
    private synchronized Account checkAccount(String login, String password) {
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        Account account = accounts.get(login);
        if (account == null) {
            account = new Account();
            account.password = password;
            accounts.put(login, account);
        }
        if (password.equals(account.password) || password.equals(md5(account.password))) {
            return account;
        }
        return null;
    }

    private static String md5(String text) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                final String name = eq < 0 ? pair : pair.substring(0, eq);
                final String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int httpStatus, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(httpStatus, -1);
            return;
        }
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
