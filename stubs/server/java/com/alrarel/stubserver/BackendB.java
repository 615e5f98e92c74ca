// Stand-in for the app's e-wallet backend (backend B, called by com.ralvonix.apiclient and
// com.ralvonix.ewallet.sdk): sign-in by SMS code, phone numbers and their operators, the balance,
// top-up products and top-ups, histories, push tokens and counters, on the state in Store.
package com.alrarel.stubserver;

import com.alrarel.stubserver.StubServer.Call;
import com.alrarel.stubserver.StubServer.Fail;
import com.alrarel.stubserver.StubServer.Handler;
import com.alrarel.stubserver.Store.Phone;
import com.alrarel.stubserver.Store.User;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.alrarel.stubserver.Store.list;
import static com.alrarel.stubserver.Store.obj;

final class BackendB {
    private final Store st;
    private final Map<String, Handler> open = new HashMap<>(), session = new HashMap<>();

    boolean has(String endpoint) {
        return open.containsKey(endpoint) || session.containsKey(endpoint);
    }

    JSONObject handle(Call c) throws Exception {
        JSONObject versions = st.data.getJSONObject("ewallet_app_version");
        if (c.p.optInt("app_version") < versions.getInt("minimum")) {
            throw new Fail(400, "AppVersionTooLowException", "minimum_app_version", versions.getInt("minimum"),
                    "minimum_suggested_app_version", versions.getInt("suggested"), "url_for_apk_download", versions.get("download_url"));
        }
        Handler h = open.get(c.endpoint);
        if (h == null) {
            h = session.get(c.endpoint);
            c.user = st.walletTokens.get(c.s("session_token"));
            if (c.user == null) throw new Fail(401, "InvalidSessionToken", "message", "Please sign in again.");
        }
        JSONObject out = h.handle(c);
        Store.log("B " + c.endpoint + (c.user != null ? " user " + c.user.walletId : ""));
        return out;
    }

    BackendB(Store st) throws Exception {
        this.st = st;

        // Sign-in: an SMS code to the number, then the code gives a session token.
        open.put("user/login", c -> {
            String phone = st.phone(c.need("phone_number"));
            st.sendSms(phone);
            return obj("phone_number", phone);
        });
        open.put("user/confirm", c -> {
            String phone = st.phone(c.need("phone_number"));
            if (!st.checkSms(phone, c.s("confirmation_code"))) throw new Fail(400, "InvalidConfirmationCode");
            User u = st.byPhone.get(phone);
            if (u == null) u = st.newUser(phone, c.s("country"));
            if (u.walletToken != null) st.walletTokens.remove(u.walletToken);
            u.walletToken = st.token();
            st.walletTokens.put(u.walletToken, u);
            c.user = u;
            Phone p = u.phones.get(phone);
            return obj("session_token", u.walletToken, "user_id", u.walletId, "currency_code", st.currency,
                    "phone_number", phone, "operator_selection_required", p.operatorId == null || p.circleId == null);
        });
        session.put("user_profile/replace_all", c -> {
            for (String k : new String[]{"given_name", "gender", "birthday", "interests"}) {
                if (c.p.has(k)) c.user.profile.put(k, c.p.get(k));
            }
            if (c.s("given_name") != null) c.user.firstName = c.s("given_name");
            if (c.s("gender") != null) c.user.gender = c.s("gender");
            if (c.p.optLong("birthday", 0) != 0) c.user.birthday = c.p.optLong("birthday");
            return obj("profile", c.user.profile);
        });

        // Phone numbers.
        session.put("user/add_number", c -> {
            String phone = st.phone(c.need("phone_number"));
            User owner = st.byPhone.get(phone);
            if (owner != null) throw new Fail(400, owner == c.user ? "PhoneNumberAlreadyAdded" : "PhoneNumberAlreadyRegistered");
            st.sendSms(phone);
            return obj("phone_number", phone);
        });
        session.put("user/confirm_add_number", c -> {
            String phone = st.phone(c.need("phone_number"));
            if (!st.checkSms(phone, c.s("confirmation_code"))) throw new Fail(400, "InvalidConfirmationCode");
            if (st.byPhone.containsKey(phone)) throw new Fail(400, "PhoneNumberAlreadyRegistered");
            return obj("phone_details", phoneJson(st.addPhone(c.user, phone)));
        });
        session.put("user/get_phone_numbers", c -> {
            JSONArray phones = new JSONArray();
            for (Phone p : c.user.phones.values()) phones.put(phoneJson(p));
            return obj("phones", phones);
        });
        session.put("user/update_number", c -> {
            Object raw = c.p.opt("phone_number");
            JSONObject in = raw instanceof JSONObject ? (JSONObject) raw : obj("phone_number", raw);
            Phone p = c.user.phones.get(st.phone(in.optString("phone_number", null)));
            if (p == null) throw new Fail(400, "PhoneNumberNotFound");
            JSONObject op = in.optJSONObject("operator_data") != null ? in.getJSONObject("operator_data") : in;
            if (!in.isNull("nickname")) p.nickname = in.getString("nickname");
            if (in.has("enabled")) p.enabled = Boolean.parseBoolean(String.valueOf(in.get("enabled")));
            setOperator(p, op.isNull("operator_id") ? p.operatorId : op.getString("operator_id"),
                    op.isNull("circle_id") ? p.circleId : op.getString("circle_id"));
            return obj("phone_details", phoneJson(p));
        });

        // Operators and circles.
        open.put("operator/get", c -> {
            String country = c.s("country") == null ? st.data.getString("country") : c.s("country").toUpperCase();
            JSONArray ops = new JSONArray(), circles = new JSONArray();
            for (JSONObject op : Store.list(st.data.getJSONArray("operators"))) {
                if (op.getString("country").equalsIgnoreCase(country)) ops.put(obj("id", op.get("id"), "name", op.get("name")));
            }
            for (JSONObject ci : Store.list(st.data.getJSONArray("circles"))) {
                if (ci.getString("country").equalsIgnoreCase(country)) circles.put(obj("id", ci.get("id"), "name", ci.get("name")));
            }
            JSONObject out = obj("available_operators", obj("operators", ops, "circles", circles));
            if (c.s("phone_number") != null) {
                String phone = st.phone(c.s("phone_number"));
                User u = st.byPhone.get(phone);
                Phone p = u == null ? null : u.phones.get(phone);
                JSONObject op = st.operatorOf(phone);
                if (op != null) out.put("current_operator", obj("operator_id", op.get("id"), "circle_id", p == null ? null : p.circleId));
            }
            return out;
        });
        session.put("operator/set", c -> {
            Phone p = c.user.phones.get(st.phone(c.need("phone_number")));
            if (p == null) throw new Fail(400, "PhoneNumberNotFound");
            setOperator(p, c.need("operator"), c.s("circle"));
            return obj("phone_details", phoneJson(p));
        });

        // Balance, top-ups and histories.
        session.put("user/get_balance", c -> st.balanceB(c.user));
        open.put("topup/get_products", c -> {
            String phone = st.phone(c.need("phone_number"));
            JSONObject op = st.operatorOf(phone);
            if (op == null) throw new Fail(400, "OperatorCircleNotFound", "operator_id", null, "circle_id", null);
            JSONArray products = new JSONArray();
            for (JSONObject p : st.products(phone)) products.put(product(p));
            return obj("mobile_brand", op.get("brand"), "phone_number", phone, "products", products);
        });
        session.put("topup/request_topup", c -> {
            String key = c.s("idempotency_key");
            if (key != null && st.topupsByKey.containsKey(key)) {
                JSONObject before = st.topupsByKey.get(key);
                if (before.has("error")) throw new Fail(400, "DuplicatePrepayAttempt");
                return before;
            }
            String phone = st.phone(c.need("phone_number"));
            JSONObject product = null;
            for (JSONObject p : st.products(phone)) if (p.getString("product_id").equals(c.need("product_code"))) product = p;
            if (product == null) throw new Fail(400, "InvalidProduct");
            JSONObject record = topup(st, c.user, phone, product, c.s("source_app"));
            JSONObject out = st.balanceB(c.user);
            out.put("topup", record);
            if (key != null) st.topupsByKey.put(key, out);
            return out;
        });
        session.put("history/topup_history", c -> obj("topups", page(c, c.user.topups)));
        session.put("history/credit_history", c -> obj("credits", page(c, c.user.credits)));
        session.put("history/gifting_history", c -> {
            JSONArray gifts = new JSONArray();
            for (JSONObject g : page(c, st.gifts)) {
                if (c.user.walletId.equals(g.optString("sender_id")) || c.user.walletId.equals(g.optString("receiver_id"))) gifts.put(g);
            }
            return obj("airtime_gifts", gifts);
        });

        // Push token and counters.
        session.put("fcm/add_token", c -> {
            c.user.fcmToken = c.need("fcm_token");
            return obj("fcm_token", c.user.fcmToken);
        });
        session.put("batch/counter", c -> {
            JSONArray counters = new JSONArray();
            for (JSONObject k : list(c.p.optJSONArray("counters"))) {
                String[] keys = {"ewallet", k.optString("key1"), k.optString("key2"), k.optString("key3"), k.optString("key4"), k.optString("key5"), k.optString("key6")};
                counters.put(obj("key", String.join("/", keys), "count", st.count(1, keys)));
            }
            return obj("counters", counters);
        });
        open.put("v1/batch", c -> {
            // Each batched call is answered on its own, in order, under its type.
            JSONObject calls = c.p.optJSONObject("batched_calls");
            JSONObject answers = new JSONObject();
            for (String type : calls == null ? List.<String>of() : StubServer.keys(calls)) {
                JSONArray out = new JSONArray();
                for (int i = 0; i < calls.getJSONArray(type).length(); i++) out.put(obj("type", type, "count", st.count(1, "ewallet_batch", type)));
                answers.put(type, out);
            }
            return obj("batched_calls", answers);
        });
    }

    private void setOperator(Phone p, String operatorId, String circleId) throws Exception {
        if (operatorId == null || st.find("operators", "id", operatorId) == null
                || (circleId != null && !circleId.isEmpty() && st.find("circles", "id", circleId) == null)) {
            throw new Fail(400, "OperatorCircleNotFound", "operator_id", operatorId, "circle_id", circleId);
        }
        p.operatorId = operatorId;
        if (circleId != null && !circleId.isEmpty()) p.circleId = circleId;
    }

    JSONObject phoneJson(Phone p) throws Exception {
        JSONObject op = p.operatorId == null ? null : st.find("operators", "id", p.operatorId);
        JSONObject ci = p.circleId == null ? null : st.find("circles", "id", p.circleId);
        return obj("phone_number", p.number, "nickname", p.nickname, "enabled", p.enabled, "operator_data",
                obj("mobile_brand", op == null ? null : op.get("brand"), "operator_id", p.operatorId,
                        "operator_name", op == null ? null : op.get("name"), "circle_id", p.circleId, "circle_name", ci == null ? null : ci.get("name")));
    }

    JSONObject product(JSONObject p) throws Exception {
        return obj("product_id", p.get("product_id"), "value", obj("amount", p.get("amount"), "currency_code", st.currency),
                "data", obj("bytes", p.optLong("bytes")), "validity", obj("millis", p.optLong("validity_days") * 86400000L),
                "plan_type", p.optString("plan_type"), "product_details", p.optString("description"));
    }

    /** A top-up from the balance: recorded for both APIs, with a feed item and a push message. */
    static JSONObject topup(Store st, User u, String phone, JSONObject product, String sourceApp) throws Exception {
        BigDecimal cost = Store.money(product.get("amount"));
        st.debit(u, cost, "InsufficientBalance");
        JSONObject op = st.operatorOf(phone);
        JSONObject record = obj("airtime_id", st.newId("a"), "user_id", u.walletId, "member_id", u.id, "product_code", product.get("product_id"),
                "status", "success", "created_at", System.currentTimeMillis(), "topup_cost", cost.toPlainString(), "currency", st.currency,
                "talktime_value", product.optString("talktime"), "byte_value", product.optLong("bytes"), "source_app", sourceApp,
                "phone_number", phone, "mobile_brand", op == null ? null : op.get("brand"));
        u.topups.add(record);
        st.feed(u, "TopUpActivity", obj("compensation_amount", cost.doubleValue(), "member_phone", phone, "currency_code", st.currency,
                "member_id", u.id, "status", "success"));
        st.push(u, "topup_callback", "airtime_id", record.get("airtime_id"), "status", "success", "amount", cost.toPlainString(),
                "currency_code", st.currency, "phone_number", phone);
        Store.log("top-up " + cost + " " + st.currency + " to " + phone + " for " + u.id + ", balance " + u.balance);
        return record;
    }

    /** Items created after "since" (ms, optional), at most "limit" of them. */
    private static List<JSONObject> page(Call c, List<JSONObject> all) throws Exception {
        long since = c.p.optLong("since", 0);
        int limit = c.p.optInt("limit", Integer.MAX_VALUE);
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject o : all) if (o.optLong("created_at") > since && out.size() < limit) out.add(o);
        return out;
    }
}
