// Stand-in for the app's two backends (see StubServer): the state they keep, in memory. Members
// and e-wallet users are one User; offers, operators, circles and top-up products come from the
// data file (stubs/server/data.json). Every reply is computed from this state.
package com.alrarel.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    final JSONObject data;
    final String currency;
    /** Seconds in one offer day (directives unlock day by day); -Dstubserver.daySeconds shortens it. */
    final long daySeconds = Long.getLong("stubserver.daySeconds", 86400L);
    final Map<String, User> users = new LinkedHashMap<>();          // member id -> user
    final Map<String, User> byPhone = new HashMap<>();              // confirmed phone -> user
    final Map<String, User> authTokens = new HashMap<>();           // backend A auth token -> user
    final Map<String, User> confirmTokens = new HashMap<>();        // backend A confirmation token -> user
    final Map<String, User> walletTokens = new HashMap<>();         // backend B session token -> user
    final Map<String, String> sessions = new HashMap<>();           // backend A session id -> device id
    final Map<String, String> pcids = new HashMap<>();              // device id -> pcid
    final Map<String, String> smsCodes = new HashMap<>();           // phone -> last code sent
    final Map<String, List<Long>> smsTimes = new HashMap<>();       // phone -> when SMS were sent
    static final int SMS_TTL = 900, SMS_PER_DAY = 10;
    final Map<String, Integer> counters = new TreeMap<>();          // "key1/key2/..." -> count
    final Map<String, JSONObject> topupsByKey = new HashMap<>();    // idempotency key -> reply
    final List<JSONObject> records = new ArrayList<>();             // tracking, reports, referral events
    final Map<String, BigDecimal> pendingGifts = new HashMap<>();   // phone of a non-member -> gifted amount
    final List<JSONObject> gifts = new ArrayList<>();               // airtime gifts between members
    final Map<String, byte[]> media = new HashMap<>();              // uploaded profile images by path
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    static final class User {
        String id, memberCode, walletId, phone, password, firstName = "", lastName = "", gender = "", language = "en",
                country, email, walletToken, authToken, localyticsId, fcmToken, referrer, trafficCode;
        long birthday, joined = now(), confirmed, lastCheckinDay = -1, lastActive = now();
        boolean member, emailConfirmed, sms = true, precredited, fbConnected, fbImage;
        int checkins, messagesSent, messagingCompensated;
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        final Map<String, Phone> phones = new LinkedHashMap<>();
        final Map<String, OfferState> offers = new LinkedHashMap<>();
        final List<JSONObject> credits = new ArrayList<>(), topups = new ArrayList<>(), feed = new ArrayList<>(),
                pushes = new ArrayList<>(), referrals = new ArrayList<>(), events = new ArrayList<>();
        final Map<String, List<String>> conversations = new LinkedHashMap<>();
        final java.util.Set<String> devices = new java.util.HashSet<>();
        final JSONObject profile = new JSONObject(), experiments = new JSONObject();
    }

    static final class Phone {
        String number, operatorId, circleId, nickname = "";
        boolean enabled = true, confirmed;
    }

    static final class OfferState {
        String status = "UNSEEN", source;
        long viewed, started, completed;
        boolean hidden, opened;
        final Map<Integer, Long> done = new TreeMap<>(); // directive index -> completion time (s)
        double earned;
    }

    Store(String dataPath) throws Exception {
        String text;
        if (dataPath == null) {
            try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        }
        data = new JSONObject(text);
        currency = data.getString("currency_code");
    }

    // ---- small helpers ----

    /** Builds an object from key, value pairs (null as JSON null, collections as arrays). */
    static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v == null ? JSONObject.NULL : v instanceof java.util.Collection ? new JSONArray((java.util.Collection<?>) v) : v);
            }
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(o);
        }
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
        System.out.flush();
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** A random hex token; session ids must start with 7 hex digits (the reg_flow rule of the client). */
    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BigDecimal money(Object v) {
        return new BigDecimal(String.valueOf(v).trim()).setScale(2, RoundingMode.HALF_UP);
    }

    /** Digits with the country dial code in front: "98765 43210" and "+91 98765 43210" are one number. */
    String phone(String raw) throws Exception {
        if (raw == null) throw new StubServer.Fail(400, "InvalidPhoneNumber");
        String digits = raw.replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) digits = digits.replaceFirst("^0+", "");
        String dial = data.getString("dial_code");
        if (digits.length() <= 10 && !raw.trim().startsWith("+")) digits = dial + digits;
        if (digits.length() < 8 || digits.length() > 15) throw new StubServer.Fail(400, "InvalidPhoneNumber", "phone_number", raw);
        return "+" + digits;
    }

    /** Sends (prints) a new SMS code for the number; the user reads it from the server log. */
    String sendSms(String phone) {
        return sendSms(phone, 4);
    }

    /** A code of that many digits (password-reset tokens have 6). */
    String sendSms(String phone, int digits) {
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        smsCodes.put(phone, code);
        smsTimes.computeIfAbsent(phone, p -> new ArrayList<>()).add(now());
        log("SMS to " + phone + ": your confirmation code is " + code);
        return code;
    }

    /** A resend: refused within 30 s of the last SMS, or past the daily limit. */
    void resendSms(String phone) {
        int today = 0;
        long last = 0;
        for (long t : smsTimes.getOrDefault(phone, List.of())) {
            today += t > now() - 86400 ? 1 : 0;
            last = Math.max(last, t);
        }
        if (today >= SMS_PER_DAY) throw new StubServer.Fail(400, "SMSPermissionFailed", "reason", "sms_perday_limit_reached");
        if (last > now() - 30) throw new StubServer.Fail(400, "SMSPermissionFailed", "reason", "interval_between_sms_enforced");
        sendSms(phone);
    }

    /** True when the code sent last is still waiting and has outlived SMS_TTL seconds. */
    boolean smsExpired(String phone) {
        List<Long> times = smsTimes.get(phone);
        return smsCodes.containsKey(phone) && times != null && times.get(times.size() - 1) < now() - SMS_TTL;
    }

    /** Whether one of the given values is the number's live code; a match uses the code up. */
    boolean checkSms(String phone, String... given) {
        String code = smsExpired(phone) ? null : smsCodes.get(phone);
        for (String g : given) {
            if (code != null && g != null && code.equals(g.trim())) {
                smsCodes.remove(phone);
                return true;
            }
        }
        return false;
    }

    User newUser(String phone, String country) throws Exception {
        User u = new User();
        u.id = newId("m");
        u.memberCode = "R" + Integer.toString(nextId * 7919, 36).toUpperCase();
        u.walletId = "w" + u.id.substring(1);
        u.country = country == null || country.isEmpty() ? data.getString("country") : country.toUpperCase();
        u.phone = phone;
        users.put(u.id, u);
        if (phone != null) addPhone(u, phone);
        BigDecimal gift = phone == null ? null : pendingGifts.remove(phone);
        if (gift != null) credit(u, gift, "airtime_gift", "Airtime gift received before joining");
        for (JSONObject g : gifts) if (phone != null && phone.equals(g.optString("receiver_phone"))) g.put("receiver_id", u.walletId);
        return u;
    }

    Phone addPhone(User u, String number) throws Exception {
        Phone p = u.phones.computeIfAbsent(number, n -> new Phone());
        p.number = number;
        p.confirmed = true;
        JSONObject op = operatorForNumber(number);
        if (p.operatorId == null && op != null) p.operatorId = op.getString("id");
        byPhone.put(number, u);
        if (u.phone == null) u.phone = number;
        return p;
    }

    User userByCode(String code) {
        if (code == null) return null;
        for (User u : users.values()) if (code.equalsIgnoreCase(u.memberCode)) return u;
        return null;
    }

    // ---- operators, circles and products (data file) ----

    JSONObject find(String list, String key, String value) throws Exception {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    JSONObject operatorForNumber(String number) throws Exception {
        String national = number.replaceAll("[^0-9]", "").substring(data.getString("dial_code").length());
        JSONArray ops = data.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            JSONArray prefixes = ops.getJSONObject(i).getJSONArray("prefixes");
            for (int j = 0; j < prefixes.length(); j++) if (national.startsWith(prefixes.getString(j))) return ops.getJSONObject(i);
        }
        return null;
    }

    /** The operator of a number: the one the member set, else the one its prefix belongs to. */
    JSONObject operatorOf(String number) throws Exception {
        User u = byPhone.get(number);
        Phone p = u == null ? null : u.phones.get(number);
        if (p != null && p.operatorId != null) return find("operators", "id", p.operatorId);
        return operatorForNumber(number);
    }

    List<JSONObject> products(String number) throws Exception {
        JSONObject op = operatorOf(number);
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data.getJSONArray("products");
        for (int i = 0; op != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("operator_id").equals(op.getString("id"))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    // ---- balance, credits and history ----

    JSONObject credit(User u, BigDecimal amount, String source, String reason) throws Exception {
        u.balance = u.balance.add(amount);
        JSONObject c = obj("accounting_id", newId("cr"), "created_at", System.currentTimeMillis(), "source_client", source,
                "currency", currency, "amount", amount.toPlainString(), "reason", reason, "balance", u.balance.toPlainString());
        u.credits.add(c);
        log("credit " + amount + " " + currency + " to " + u.id + " (" + reason + "), balance " + u.balance);
        return c;
    }

    void debit(User u, BigDecimal amount, String errorName) throws Exception {
        if (amount.signum() <= 0) throw new StubServer.Fail(400, "InvalidInputError", "details", "amount");
        if (u.balance.compareTo(amount) < 0) {
            throw new StubServer.Fail(400, errorName, "details", "balance " + u.balance + " < " + amount, "balance", u.balance.toPlainString());
        }
        u.balance = u.balance.subtract(amount);
    }

    BigDecimal minProduct(User u) throws Exception {
        BigDecimal min = null;
        for (Phone p : u.phones.values()) {
            for (JSONObject prod : products(p.number)) {
                BigDecimal a = money(prod.get("amount"));
                if (min == null || a.compareTo(min) < 0) min = a;
            }
        }
        return min;
    }

    /** MemberBalance of backend A. */
    JSONObject balanceA(User u) throws Exception {
        BigDecimal min = minProduct(u);
        boolean pending = false;
        for (Phone p : u.phones.values()) pending |= !p.confirmed || p.operatorId == null;
        return obj("amount", u.balance.doubleValue(), "currency_code", currency,
                "next_payout_amount", min == null ? 0.0 : min.doubleValue(),
                "payout_available", min != null && u.balance.compareTo(min) >= 0, "pending_phones", pending);
    }

    /** Balance of backend B (amount as a string). */
    JSONObject balanceB(User u) throws Exception {
        return obj("currency_code", currency, "amount", u.balance.toPlainString(), "balance_timestamp", System.currentTimeMillis());
    }

    void feed(User u, String type, JSONObject meta) throws Exception {
        u.feed.add(obj("id", newId("f"), "type", type, "at", now(), "meta_data", meta));
    }

    /** A push message for fetch_unread_push_messages; every value a string, as the app reads them. */
    void push(User u, String key, Object... kv) throws Exception {
        JSONObject m = obj(kv);
        m.put("message_key", key);
        m.put("member_id", u.id);
        m.put("created_at", System.currentTimeMillis());
        for (String k : StubServer.keys(m)) if (!"created_at".equals(k)) m.put(k, String.valueOf(m.get(k)));
        u.pushes.add(m);
    }

    String experimentVariantKey(User u, String sessionId) {
        return u != null ? u.id : String.valueOf(sessionId);
    }

    /** Variant of each experiment in the data file: stable per member (or session), stored once drawn. */
    JSONObject experiments(User u, String sessionId) throws Exception {
        JSONObject exps = data.getJSONObject("experiments");
        JSONObject out = new JSONObject();
        for (String name : StubServer.keys(exps)) {
            if (u != null && u.experiments.has(name)) {
                out.put(name, u.experiments.getInt(name));
                continue;
            }
            int v = Math.floorMod(md5(experimentVariantKey(u, sessionId) + name).hashCode(), exps.getInt(name));
            if (u != null) u.experiments.put(name, v);
            out.put(name, v);
        }
        // Feature flags the server turns on (variant 1) for every member and session.
        JSONObject flags = data.optJSONObject("feature_flags");
        for (String name : flags == null ? java.util.List.<String>of() : StubServer.keys(flags)) out.put(name, flags.getInt(name));
        return out;
    }

    /** Adds n to the counter under these keys; returns its total. */
    int count(int n, String... keys) {
        return counters.merge(String.join("/", keys), n, Integer::sum);
    }
}

