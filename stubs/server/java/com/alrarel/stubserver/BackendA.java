// Stand-in for the app's own backend (backend A, called by com.alrarel.client): sessions and
// tokens, members and their e-wallet link, offers with their campaigns and day-by-day directives,
// installs that credit the balance, top-ups, airtime gifts, referrals, settings, experiments,
// counters, push messages, feed items and messaging records, on the state in Store.
package com.alrarel.stubserver;

import com.alrarel.stubserver.StubServer.Call;
import com.alrarel.stubserver.StubServer.Fail;
import com.alrarel.stubserver.StubServer.Handler;
import com.alrarel.stubserver.Store.OfferState;
import com.alrarel.stubserver.Store.Phone;
import com.alrarel.stubserver.Store.User;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.alrarel.stubserver.Store.list;
import static com.alrarel.stubserver.Store.now;
import static com.alrarel.stubserver.Store.obj;

final class BackendA {
    private final Store st;
    private final Map<String, Handler> open = new HashMap<>(), auth = new HashMap<>();
    /** Replies that carry the whole envelope (the others carry the balance only). */
    private final Set<String> fullEnvelope = new HashSet<>(List.of("start_api_session", "login", "register_confirmation",
            "ewallet_entry", "profile/forgot_password_auth", "cpi_offers_untracked", "cpi_offers_and_reengagement_notifications"));
    private static final String[] REFERRAL_EVENTS = {"unknown", "referree_arrived", "referree_registration_complete",
            "referree_login_complete", "new_activation_complete", "reactivation_complete", "referree_offer_completion",
            "referrer_compensated", "compensation_blocked", "referral_blocked_same_device"};
    private final Map<String, String> serialOffers = new HashMap<>(); // serial + offer -> member id

    JSONObject handle(Call c) throws Exception {
        Handler h = open.get(c.endpoint);
        String token = c.s("auth_token");
        c.user = token == null ? null : st.authTokens.get(token);
        if (c.user == null && c.s("session_id") != null) c.user = st.authTokens.get(c.s("session_id"));
        if (h == null) {
            h = auth.get(c.endpoint);
            if (h == null) throw new Fail(404, "EndpointNotFound", "details", c.endpoint);
            if (c.user == null) throw new Fail(401, "SessionNotFoundError");
        }
        if (c.user != null) c.user.lastActive = now();
        int required = st.data.getInt("minimum_version_code");
        if (c.s("kraken_version") != null && versionCode(c.s("kraken_version")) < required) {
            throw new Fail(426, "UpdateRequired", "required_version", required);
        }
        JSONObject out = h.handle(c);
        Store.log("A " + c.endpoint + (c.user != null ? " member " + c.user.id : ""));
        if (c.user != null) {
            if (!out.has("balance")) out.put("balance", st.balanceA(c.user));
            if (fullEnvelope.contains(c.endpoint) || c.p.has("cksums")) envelope(c, out);
        }
        return out;
    }

    /** The optional sections every reply may carry; a section whose checksum the client sent unchanged is left out. */
    private void envelope(Call c, JSONObject out) throws Exception {
        User u = c.user;
        JSONObject sent = new JSONObject();
        try {
            if (c.s("cksums") != null) sent = new JSONObject(c.s("cksums"));
        } catch (Exception ignored) {
        }
        JSONObject sections = obj("experiment_data", st.experiments(u, c.s("session_id")), "new_activation_referrals", referralData(u),
                "messaging_compensations", messaging(u), "checkin_data", dailyBonus(u, false), "airtime_gift_data",
                obj("denominations", st.data.getJSONArray("airtime_gift_denominations"), "experiment_name", "airtime_gift"),
                "review_prompt_data", st.data.getJSONObject("review_prompt"), "mrp_settings", rewardSettings(), "messenger_contacts", contacts(u, null));
        JSONObject sums = new JSONObject();
        for (String k : StubServer.keys(sections)) {
            String sum = Store.md5(sections.get(k).toString());
            sums.put(k, sum);
            if (!sum.equals(sent.optString(k)) && !out.has(k)) out.put(k, sections.get(k));
        }
        out.put("cksums", sums);
    }

    BackendA(Store st) throws Exception {
        this.st = st;
        sessionAndMembers();
        offers();
        money();
        social();
        settings();
        records();
    }

    // ---------------------------------------------------------------- sessions and members

    private void sessionAndMembers() throws Exception {
        open.put("start_api_session", c -> {
            String sid = c.s("session_id");
            String device = c.s("device_id") != null ? c.s("device_id") : String.valueOf(c.s("android_id"));
            User u = sid == null ? null : st.authTokens.get(sid);
            if (u == null && sid != null) u = st.confirmTokens.get(sid);
            if (sid == null || (u == null && !st.sessions.containsKey(sid))) sid = st.token(); // unknown or blank: a new one
            st.sessions.put(sid, device);
            String pcid = st.pcids.computeIfAbsent(device, d -> st.token());
            c.user = st.authTokens.get(sid);
            if (c.s("referrer_code") != null) st.records.add(obj("type", "session_referrer", "session_id", sid, "referrer_code", c.s("referrer_code")));
            return obj("session_id", sid, "session_country", st.data.getString("country"), "session_language",
                    u != null ? u.language : st.data.optString("language", "en"), "pcid", pcid, "original_country", st.data.getString("country"),
                    "reg_flow", regFlow(sid, device), "experiment_data", st.experiments(c.user, sid));
        });
        open.put("login", c -> {
            User u = st.byPhone.get(st.phone(c.need("phone_number")));
            if (u == null || !u.member || u.password == null || !u.password.equals(c.s("password"))) {
                throw new Fail(400, "MemberLoginFailureError", "details", "invalid_login_fields");
            }
            return signIn(c, u);
        });
        open.put("register", c -> {
            String phone = st.phone(c.need("phone_number"));
            String password = c.need("password");
            User u = st.byPhone.get(phone);
            if (u != null && u.member) throw new Fail(400, "PhoneAlreadyExistsError", "phone_number", phone);
            if (!phone.startsWith("+" + st.data.getString("dial_code"))) throw new Fail(400, "InvalidPhoneNumberForCountry", "phone_number", phone);
            if (password.length() < 4) throw new Fail(400, "InvalidInputError", "details", "password");
            if (u == null) u = st.newUser(phone, c.s("country"));
            u.password = password;
            if (c.s("language") != null) u.language = c.s("language");
            u.trafficCode = c.s("traffic_code");
            String token = st.token();
            st.confirmTokens.values().remove(u);
            st.confirmTokens.put(token, u);
            st.sendSms(phone);
            return obj("confirmation_token", token, "member_id", u.id, "phone_number", phone);
        });
        open.put("check_confirmation_code", c -> {
            User u = st.confirmTokens.get(c.s("confirmation_token"));
            if (u == null) throw new Fail(400, "InvalidConfirmationToken");
            if (st.smsExpired(u.phone)) throw new Fail(400, "ExpiredConfirmationCode");
            if (!c.need("confirmation_code").equals(st.smsCodes.get(u.phone))) throw new Fail(400, "InvalidConfirmationCode");
            return obj("confirmation_token", c.s("confirmation_token"), "valid", true);
        });
        open.put("register_confirmation", c -> {
            User u = st.confirmTokens.get(c.s("confirmation_token"));
            if (u == null) throw new Fail(400, "InvalidConfirmationToken");
            if (st.smsExpired(u.phone)) throw new Fail(400, "ExpiredConfirmationCode");
            if (!st.checkSms(u.phone, c.need("confirmation_code"))) throw new Fail(400, "InvalidConfirmationCode");
            st.confirmTokens.values().remove(u);
            boolean first = !u.member;
            join(u, c.s("referrer_code"));
            JSONObject out = signIn(c, u);
            BigDecimal bonus = first ? Store.money(st.data.get("first_time_bonus")) : BigDecimal.ZERO;
            if (bonus.signum() > 0) st.credit(u, bonus, "first_time_bonus", "Welcome bonus");
            out.put("first_time_bonus", bonus.doubleValue());
            out.put("first_time_bonus_currency_code", st.currency);
            out.put("checkin_data", dailyBonus(u, false));
            return out;
        });
        open.put("ewallet_entry", c -> {
            User u = st.walletTokens.get(c.need("ewallet_session_token"));
            if (u == null || !u.walletId.equals(c.s("ewallet_user_id"))) throw new Fail(400, "InvalidSessionStateError", "details", "ewallet session");
            if (c.s("language") != null) u.language = c.s("language");
            if (u.trafficCode == null) u.trafficCode = c.s("traffic_code");
            boolean isNew = !u.member;
            join(u, c.s("referrer_code"));
            JSONObject out = signIn(c, u);
            out.put("new_member", isNew);
            return out;
        });
        auth.put("logout", c -> {
            st.authTokens.remove(c.s("auth_token"));
            String sid = st.token();
            st.sessions.put(sid, c.s("device_id"));
            c.user = null;
            return obj("session_id", sid, "reg_flow", regFlow(sid, c.s("device_id")));
        });
        open.put("logout", c -> { // posted even without a token
            if (c.user != null) return auth.get("logout").handle(c);
            String sid = st.token();
            st.sessions.put(sid, c.s("device_id"));
            return obj("session_id", sid, "reg_flow", regFlow(sid, c.s("device_id")));
        });
        open.put("profile/forgot_password", c -> {
            User u = st.byPhone.get(st.phone(c.need("cred")));
            if (u == null || !u.member) throw new Fail(400, "MemberNotFoundError");
            if (c.user != null && c.user == u) throw new Fail(400, "MemberAlreadyLoggedInError");
            List<JSONObject> resets = new ArrayList<>();
            for (JSONObject e : u.events) if ("password_reset_sms".equals(e.optString("type")) && e.getLong("at") > now() - 86400) resets.add(e);
            if (resets.size() >= st.data.getInt("password_resets_per_day")) throw new Fail(400, "PasswordResetMaxPerDayLimitError");
            if (!resets.isEmpty() && resets.get(resets.size() - 1).getLong("at") > now() - 30) throw new Fail(400, "PasswordResetIntervalError");
            u.events.add(obj("type", "password_reset_sms", "at", now()));
            st.sendSms(u.phone, 6); // the app takes a 6-character token (ForgotPasswordTokenActivity)
            return obj("cred", u.phone);
        });
        open.put("profile/forgot_password_auth", c -> {
            User u = st.byPhone.get(st.phone(c.need("cred")));
            if (u == null || !u.member) throw new Fail(400, "MemberNotFoundError");
            if (!st.smsCodes.containsKey(u.phone) || st.smsExpired(u.phone)) throw new Fail(400, "MemberLoginFailureError", "details", "expired_token");
            if (!st.checkSms(u.phone, c.need("token"))) throw new Fail(400, "MemberLoginFailureError", "details", "invalid_token");
            u.events.add(obj("type", "password_reset_allowed", "at", now()));
            return signIn(c, u);
        });
        auth.put("profile/reset_password", c -> {
            String pw = c.need("new_password");
            JSONObject allowed = null;
            for (JSONObject e : c.user.events) if ("password_reset_allowed".equals(e.optString("type")) && e.getLong("at") > now() - 3600) allowed = e;
            if (allowed == null) throw new Fail(400, "InvalidSessionStateError");
            if (pw.length() < 4) throw new Fail(400, "InvalidNewPassword");
            allowed.put("type", "password_reset_done");
            c.user.password = pw;
            return obj("password_changed", true);
        });
        auth.put("session_keep_alive", c -> obj("session_id", c.user.authToken));
        auth.put("member_code", c -> obj("member_code", c.user.memberCode));
        auth.put("member_id", c -> obj("id", c.user.id));
        auth.put("get_balance", c -> obj("balance", st.balanceA(c.user)));
    }

    /** reg_flow as the client decodes it: first 7 hex digits of the session id XOR the flow (1 = known device). */
    private int regFlow(String sid, String device) {
        boolean known = false;
        for (User m : st.users.values()) known |= m.member && m.devices.contains(device);
        return Integer.parseInt(sid.substring(0, 7), 16) ^ (known ? 1 : 0);
    }

    private void join(User u, String referrerCode) throws Exception {
        if (u.member) return;
        u.member = true;
        u.confirmed = now();
        User ref = st.userByCode(referrerCode);
        if (ref != null && ref != u) {
            u.referrer = ref.id;
            ref.referrals.add(obj("member_id", ref.id, "referred_member_id", u.id, "referred_member_phone", u.phone,
                    "join_day", day(now()), "joined", System.currentTimeMillis(), "offers_completed", 0, "payout_amount", 0.0, "currency_code", st.currency));
            st.push(ref, "nar_joined_msg", "referred_id", u.id, "referred_phone_number", u.phone);
        }
        u.events.add(obj("type", "member_message", "message_id", st.newId("msg"), "title", "Welcome",
                "message", "Welcome! Try an app from the list to earn your first airtime.", "at", now()));
        Store.log("member " + u.id + " joined (" + u.phone + ", code " + u.memberCode + ")");
    }

    /** Login-type reply: a fresh auth token (also the new session id) with the member. */
    private JSONObject signIn(Call c, User u) throws Exception {
        u.authToken = st.token(); // earlier tokens stay valid until their own logout (one per device)
        st.authTokens.put(u.authToken, u);
        String device = st.sessions.get(c.s("session_id"));
        int hash = 0;
        try {
            JSONObject info = new JSONObject(String.valueOf(c.s("device_info")));
            hash = Integer.parseInt(info.optString("hash_code", "0"));
            if (device == null) device = info.optString("device_id", null);
        } catch (Exception ignored) {
        }
        if (device != null) u.devices.add(device);
        st.sessions.put(u.authToken, String.valueOf(device));
        c.user = u;
        return obj("session", obj("token", u.authToken, "hash_code", hash, "pcid", st.pcids.computeIfAbsent(String.valueOf(device), d -> st.token())),
                "member", member(u));
    }

    JSONObject member(User u) throws Exception {
        JSONObject m = obj("id", u.id, "member_code", u.memberCode, "name", obj("name_first", u.firstName, "name_last", u.lastName),
                "language", u.language, "country", u.country, "balance", st.balanceA(u), "confirm_date", confirmDate(u.confirmed));
        if (u.walletToken != null) m.put("ewallet_user_id", u.walletId);
        return m;
    }

    /** The member's confirmation time as the app parses it (BaseAlraRelActionBarActivity). */
    static String confirmDate(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    static String day(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    // ---------------------------------------------------------------- offers

    private JSONObject offerData(String offerId) throws Exception {
        JSONObject o = st.find("offers", "offer_id", offerId);
        if (o == null) o = st.find("offers", "campaign_id", offerId);
        return o;
    }

    private static List<JSONObject> directives(JSONObject o) throws Exception {
        List<JSONObject> d = list(o.optJSONArray("directives"));
        if (d.isEmpty()) d.add(obj("directive", "Install and open " + o.optString("title"), "day", 0, "amount", o.get("amount")));
        return d;
    }

    private static double total(JSONObject o) throws Exception {
        double t = 0;
        for (JSONObject d : directives(o)) t += d.getDouble("amount");
        return t;
    }

    private OfferState state(User u, String offerId) throws Exception {
        return u.offers.computeIfAbsent(offerId, k -> new OfferState());
    }

    private boolean finished(JSONObject o, OfferState s) throws Exception {
        return s.done.size() == directives(o).size();
    }

    /** The offer as the member sees it: data-file fields plus status, incentive and the campaign's directives. */
    JSONObject offer(User u, JSONObject o) throws Exception {
        JSONObject j = new JSONObject(o.toString());
        j.remove("directives");
        j.remove("amount");
        j.remove("countries");
        if (!j.has("logo_url")) j.put("logo_url", logo(o));
        OfferState s = u.offers.get(o.getString("offer_id"));
        if (s == null) s = new OfferState();
        List<JSONObject> ds = directives(o);
        j.put("status", s.status.toLowerCase(Locale.US));
        j.put("incentive", obj("amount", total(o), "currency_code", st.currency));
        j.put("user_hidden", s.hidden);
        j.put("started_in_current_match", s.started > 0);
        if (s.started > 0) j.put("timestamp_started", s.started * 1000);
        if (s.completed > 0) j.put("timestamp_completed", s.completed * 1000);
        if (s.source != null) j.put("source", s.source);
        if (ds.size() > 1) {
            JSONArray cpe = new JSONArray();
            for (int i = 0; i < ds.size(); i++) {
                JSONObject d = ds.get(i);
                boolean done = s.done.containsKey(i);
                boolean open = s.started > 0 && !done && now() >= unlock(s, d);
                cpe.put(obj("offer_id", o.getString("offer_id") + "_d" + i, "directive", d.getString("directive"),
                        "directive_completed", "Done: " + d.getString("directive"), "status_display", done ? "Completed" : open ? "Available now" : "Day " + (d.getInt("day") + 1),
                        "status", done ? "completed" : s.started > 0 ? "in_progress" : "not_started", "compensation", d.getDouble("amount"),
                        "percentage_complete", done ? 100.0 : 0.0));
            }
            j.put("cpe_data", obj("max_compensation", total(o), "earned_compensation", s.earned, "incentive_string",
                    "Earn up to " + total(o) + " " + st.currency, "campaign_status", finished(o, s) ? "completed" : s.started > 0 ? "in_progress" : "new", "cpe_list", cpe));
        }
        return j;
    }

    /** The offer's logo, served by this stand-in (GET /logo/<campaign>.png). */
    static String logo(JSONObject o) {
        return "http://127.0.0.1:" + StubServer.PORT_A + "/logo/" + o.optString("campaign_id") + ".png";
    }

    private long unlock(OfferState s, JSONObject directive) throws Exception {
        return s.started + directive.getLong("day") * st.daySeconds;
    }

    private boolean available(User u, JSONObject o) throws Exception {
        JSONArray countries = o.optJSONArray("countries");
        if (countries == null) return true;
        for (int i = 0; i < countries.length(); i++) if (countries.getString(i).equalsIgnoreCase(u.country)) return true;
        return false;
    }

    /** Install and running states reported by the app: completes the directives now due and credits them. */
    /** Titles of the member's unfinished offers whose app was installed and was last reported not installed. */
    private JSONArray uninstalledTitles(User u) throws Exception {
        JSONArray titles = new JSONArray();
        for (Map.Entry<String, OfferState> e : u.offers.entrySet()) {
            JSONObject o = offerData(e.getKey());
            String last = "";
            for (JSONObject ev : u.events) if (e.getKey().equals(ev.optString("offer_id")) && "app_state".equals(ev.optString("type"))) last = ev.getString("state").toLowerCase(Locale.US);
            boolean gone = !last.isEmpty() && !(last.contains("detected") && !last.contains("install_not"));
            if (o != null && gone && e.getValue().done.containsKey(0) && !finished(o, e.getValue())) titles.put(o.getString("title"));
        }
        return titles;
    }

    private void detect(User u, String offerId, String reported) throws Exception {
        JSONObject o = offerData(offerId);
        if (o == null) return;
        OfferState s = state(u, o.getString("offer_id"));
        String state = reported.toLowerCase(Locale.US);
        boolean installed = state.contains("detected") && !state.contains("install_not");
        boolean running = state.contains("running") && !state.contains("not_detected");
        u.events.add(obj("type", "app_state", "offer_id", offerId, "state", reported, "at", now()));
        if (s.started == 0 || !installed) return;
        List<JSONObject> ds = directives(o);
        for (int i = 0; i < ds.size(); i++) {
            if (s.done.containsKey(i) || now() < unlock(s, ds.get(i)) || (i > 0 && !running)) continue;
            s.done.put(i, now());
            BigDecimal amount = Store.money(ds.get(i).get("amount"));
            s.earned += amount.doubleValue();
            st.credit(u, amount, "offer", o.getString("title") + ": " + ds.get(i).getString("directive"));
            st.feed(u, "CompletedOfferActivity", obj("compensation_amount", amount.doubleValue(), "member_phone", u.phone, "currency_code", st.currency,
                    "member_id", u.id, "status", "complete", "title", o.getString("title"), "offer_id", o.getString("offer_id"),
                    "package_id", o.getString("android_package_id"), "logo_url", logo(o), "cpe_extra", ds.get(i).getString("directive")));
            st.push(u, "cpi_offer_complete", "app_title", o.getString("title"), "amount", amount.toPlainString(), "currency_code", st.currency,
                    "offer_id", o.getString("offer_id"));
            if (i == 0) firstInstall(u, o);
        }
        if (finished(o, s)) {
            s.status = "COMPLETE_COMPENSATED";
            s.completed = now();
        } else if (!s.done.isEmpty()) {
            s.status = "COMPLETE";
        }
    }

    /** After an install: referral compensation for the first offer, reward levels. */
    private void firstInstall(User u, JSONObject o) throws Exception {
        int completed = completedCount(u);
        User ref = u.referrer == null ? null : st.users.get(u.referrer);
        if (ref != null) {
            for (JSONObject r : ref.referrals) {
                if (!u.id.equals(r.getString("referred_member_id"))) continue;
                r.put("offers_completed", r.getInt("offers_completed") + 1);
                if (r.getDouble("payout_amount") == 0) {
                    BigDecimal bonus = Store.money(st.data.getJSONObject("referral").get("bonus"));
                    st.credit(ref, bonus, "referral", "Referral bonus for " + u.phone);
                    r.put("payout_amount", bonus.doubleValue());
                    st.feed(ref, "ReferralCompleteActivity", obj("referred_member_id", u.id, "referred_phone_number", u.phone));
                    st.push(ref, "nar_referrer_bonus", "referral_count", ref.referrals.size(), "amount", bonus.toPlainString(),
                            "currency_code", st.currency, "referred_id", u.id, "referred_phone", u.phone);
                }
            }
        }
        for (JSONObject level : list(st.data.getJSONObject("rewards").getJSONArray("levels"))) {
            if (level.getInt("offers_required") == completed) {
                BigDecimal amount = Store.money(level.get("amount"));
                st.credit(u, amount, "reward", "Reward for " + completed + " apps");
                u.events.add(obj("type", "reward", "timestamp", System.currentTimeMillis(), "offers_completed", completed,
                        "compensation", obj("amount", amount.doubleValue(), "currency_code", st.currency), "amount", amount.doubleValue(),
                        "currency_code", st.currency, "time_period", st.data.getJSONObject("rewards").getString("time_period")));
                st.push(u, "alrarel_reward_bonus", "amount", amount.toPlainString(), "currency_code", st.currency);
            }
        }
    }

    private int completedCount(User u) throws Exception {
        int n = 0;
        for (OfferState s : u.offers.values()) n += s.done.containsKey(0) ? 1 : 0;
        return n;
    }

    private JSONObject offersReply(Call c) throws Exception {
        User u = c.user;
        JSONArray available = new JSONArray(), started = new JSONArray(), completed = new JSONArray();
        long since = 0;
        try {
            since = Long.parseLong(String.valueOf(c.s("last_update")));
        } catch (NumberFormatException ignored) {
        }
        int fresh = 0;
        List<JSONObject> all = list(st.data.getJSONArray("offers"));
        String referred = c.s("referred_offer_id");
        if (referred != null) all.sort((a, b) -> Boolean.compare(!a.optString("offer_id").equals(referred), !b.optString("offer_id").equals(referred)));
        for (JSONObject o : all) {
            if (!available(u, o)) continue;
            OfferState s = u.offers.get(o.getString("offer_id"));
            if (s == null || s.started == 0) {
                if (s == null || !s.hidden) available.put(offer(u, o));
            } else if (finished(o, s)) {
                completed.put(offer(u, o));
                if (s.completed > since) fresh++;
            } else {
                started.put(offer(u, o));
            }
        }
        JSONArray firstPage = new JSONArray();
        for (int i = 0; i < Math.min(10, completed.length()); i++) firstPage.put(completed.get(i));
        return obj("available_offers", available, "started_offers", started, "completed_offers", firstPage, "last_update", String.valueOf(now()),
                "last_balance_update", String.valueOf(now()), "new_completed_offers_count", fresh,
                "cpe_uninstall_dialog_titles", uninstalledTitles(u),
                "first_offer_next_page", completed.length() > 10 ? "10" : null);
    }

    private void offers() throws Exception {
        auth.put("cpi_offers_untracked", this::offersReply);
        auth.put("cpi_offers_and_reengagement_notifications", this::offersReply);
        auth.put("more_offer_history", c -> {
            int from = 0;
            try {
                from = Integer.parseInt(c.need("first_offer_next_page"));
            } catch (NumberFormatException e) {
                throw new Fail(400, "InvalidInputError", "details", "first_offer_next_page");
            }
            List<JSONObject> done = new ArrayList<>();
            for (JSONObject o : list(st.data.getJSONArray("offers"))) {
                OfferState s = c.user.offers.get(o.getString("offer_id"));
                if (s != null && s.started > 0 && finished(o, s)) done.add(offer(c.user, o));
            }
            List<JSONObject> page = done.subList(Math.min(from, done.size()), Math.min(from + 10, done.size()));
            return obj("offers", page, "first_offer_next_page", from + 10 < done.size() ? String.valueOf(from + 10) : null);
        });
        auth.put("cpi_offer", c -> {
            JSONObject o = offerData(c.need("offer_id"));
            if (o == null) throw new Fail(400, "OfferNotAvailableError", "details", c.s("offer_id"));
            JSONObject states = c.p.optJSONObject("offer_id_state_map");
            for (String k : states == null ? List.<String>of() : StubServer.keys(states)) detect(c.user, k, states.getString(k));
            if (!available(c.user, o)) throw new Fail(400, "OfferNotAvailableError", "offer", offer(c.user, o));
            return obj("offer", offer(c.user, o));
        });
        auth.put("start_cpi_offer_with_source", c -> {
            JSONObject o = offerData(c.need("offer_id"));
            if (o == null || !available(c.user, o)) throw new Fail(400, "OfferNotAvailableError");
            String id = o.getString("offer_id");
            String serial = c.s("serial");
            String other = serial == null ? null : serialOffers.get(serial + "/" + id);
            if (other != null && !other.equals(c.user.id)) throw new Fail(400, "SERIALOFFERLIMITEXCEEDED");
            if (serial != null) serialOffers.put(serial + "/" + id, c.user.id);
            OfferState s = state(c.user, id);
            if (s.started == 0) {
                s.started = now();
                s.status = "STARTED";
                s.source = c.s("source");
                s.hidden = false;
            }
            return obj("offer", offer(c.user, o));
        });
        auth.put("cpi_offer_app_state_detected", c -> {
            JSONObject states = c.p.optJSONObject("offer_id_state_map");
            JSONObject out = new JSONObject();
            for (String k : states == null ? List.<String>of() : StubServer.keys(states)) {
                detect(c.user, k, states.getString(k));
                OfferState s = c.user.offers.get(k);
                out.put(k, s == null ? "unseen" : s.status.toLowerCase(Locale.US));
            }
            return obj("offer_statuses", out);
        });
        auth.put("track_offer_views_with_source", c -> {
            int n = 0;
            for (JSONObject v : list(c.p.optJSONArray("viewed_offer_data"))) {
                JSONObject o = offerData(v.optString("offer_id"));
                if (o == null) continue;
                OfferState s = state(c.user, o.getString("offer_id"));
                if ("UNSEEN".equals(s.status)) s.status = "VIEWED";
                if (s.viewed == 0) s.viewed = now();
                n++;
            }
            return obj("tracked", n);
        });
        auth.put("offer_user_hidden", c -> {
            JSONObject o = offerData(c.need("offer_id"));
            if (o == null) throw new Fail(400, "OfferNotFoundError");
            state(c.user, o.getString("offer_id")).hidden = c.p.optBoolean("user_hidden");
            return obj("offer_id", o.getString("offer_id"), "user_hidden", c.p.optBoolean("user_hidden"));
        });
        auth.put("get_in_progress_campaigns", c -> {
            JSONObject campaigns = new JSONObject();
            for (JSONObject o : list(st.data.getJSONArray("offers"))) {
                OfferState s = c.user.offers.get(o.getString("offer_id"));
                List<JSONObject> ds = directives(o);
                if (s == null || s.started == 0 || ds.size() < 2 || finished(o, s)) continue;
                JSONObject offers = new JSONObject();
                long end = s.started;
                for (JSONObject d : ds) end = Math.max(end, unlock(s, d) + st.daySeconds);
                for (int i = 0; i < ds.size(); i++) {
                    JSONObject d = ds.get(i);
                    String key = d.getInt("day") == 0 ? "complete_any_time" : String.valueOf(unlock(s, d));
                    offers.put(o.getString("offer_id") + "_d" + i, obj("timestamp_end", end, "timestamps", obj(key,
                            obj("compensation", d.getDouble("amount"), "complete", s.done.containsKey(i),
                                    "percentage_complete", s.done.containsKey(i) ? 100 : 0, "cpo_directive", d.getString("directive")))));
                }
                campaigns.put(o.getString("campaign_id"), obj("serialized_campaign", offer(c.user, o), "calendarized_offer_data", obj("offers", offers)));
            }
            return obj("current_time", now(), "campaigns", campaigns);
        });
        auth.put("campaigns/suggestions", c -> {
            JSONObject out = new JSONObject();
            JSONArray ids = c.p.optJSONArray("campaigns");
            for (int k = 0; ids != null && k < ids.length(); k++) {
                JSONObject o = offerData(ids.getString(k));
                OfferState s = o == null ? null : c.user.offers.get(o.getString("offer_id"));
                if (s == null || s.started == 0) continue;
                JSONArray sug = new JSONArray();
                List<JSONObject> ds = directives(o);
                for (int i = 0; i < ds.size(); i++) {
                    if (s.done.containsKey(i)) continue;
                    long start = unlock(s, ds.get(i));
                    sug.put(obj("start", start, "end", start + st.daySeconds, "suggestion_text", ds.get(i).getString("directive"),
                            "suggestion_type", i == 0 ? "install" : "open", "compensation_amount", ds.get(i).getDouble("amount"), "compensation_currency", st.currency));
                }
                out.put(o.getString("campaign_id"), obj(o.getString("offer_id"), sug));
            }
            return obj("app_engagement_suggestions", out);
        });
        auth.put("get_deep_link", c -> {
            JSONObject link = st.find("deep_links", "link_id", c.need("link_id"));
            if (link == null) throw new Fail(400, "DeepLinkNotFoundError");
            JSONArray alternates = new JSONArray();
            for (Object id : link.getJSONArray("alternate_offer_ids").toString().replaceAll("[\\[\\]\"]", "").split(",")) {
                JSONObject o = offerData(id.toString());
                if (o != null && available(c.user, o)) alternates.put(offer(c.user, o));
            }
            return obj("primary_offer", offer(c.user, offerData(link.getString("offer_id"))), "alternate_offers", alternates);
        });
        open.put("get_deep_link_landing", c -> {
            JSONObject link = st.find("deep_links", "link_id", c.need("link_id"));
            if (link == null) throw new Fail(400, "DeepLinkNotFoundError");
            JSONObject o = offerData(link.getString("offer_id"));
            return obj("link_id", link.get("link_id"), "package_id", o.get("android_package_id"), "campaign_id", o.get("campaign_id"),
                    "title", o.get("title"), "headline", o.opt("headline"), "description", o.opt("description"), "image_uri", logo(o),
                    "rating", o.opt("play_store_rating"),
                    "app_size", Double.parseDouble(o.getString("app_size").replaceAll("[^\\d.]", "")), "last_updated", o.optInt("last_updated"));
        });
        auth.put("bundled_offers", c -> obj("bundle", bundle(c.user)));
        auth.put("get_new_offer_bundle", c -> obj("bundle", bundle(c.user)));
        auth.put("report_bundled_app_opened", c -> {
            String pkg = c.need("package_id");
            for (JSONObject o : list(st.data.getJSONArray("offers"))) {
                if (o.getString("android_package_id").equals(pkg)) state(c.user, o.getString("offer_id")).opened = true;
            }
            return obj("bundle", bundle(c.user));
        });
        auth.put("start_data_usage_offer", c -> {
            JSONObject d = st.find("data_usage_offers", "offer_id", c.need("offer_id"));
            if (d == null) throw new Fail(400, "OfferNotAvailableError");
            OfferState s = state(c.user, d.getString("offer_id"));
            if (s.started == 0) {
                s.started = now();
                s.status = "STARTED";
            }
            return obj("offer", dataUsageOffer(c.user, d));
        });
        auth.put("consume_data_usage_offer", c -> {
            Object parsed = new org.json.JSONTokener(c.need("offers")).nextValue();
            JSONObject usage = new JSONObject();
            if (parsed instanceof JSONObject) usage = (JSONObject) parsed;
            else for (JSONObject e : list((JSONArray) parsed)) usage.put(e.getString("offer_id"), e.optLong("data_usage", e.optLong("usage")));
            boolean compensated = false;
            for (String id : StubServer.keys(usage)) {
                JSONObject d = st.find("data_usage_offers", "offer_id", id);
                OfferState s = c.user.offers.get(id);
                if (d == null || s == null || s.started == 0) continue;
                long used = Math.min(usage.getLong(id), d.getLong("max_data_usage"));
                long units = used / d.getLong("data_usage_unit") - (long) (s.earned / d.getDouble("data_usage_unit_compensation") + 1e-9);
                s.opened = true;
                s.viewed = Math.max(s.viewed, used);
                if (units > 0) {
                    BigDecimal amount = Store.money(units * d.getDouble("data_usage_unit_compensation"));
                    s.earned += amount.doubleValue();
                    st.credit(c.user, amount, "data_usage", "Data usage " + id);
                    compensated = true;
                }
            }
            return obj("compensated", compensated);
        });
    }

    private JSONObject dataUsageOffer(User u, JSONObject d) throws Exception {
        OfferState s = state(u, d.getString("offer_id"));
        long comp = (long) (s.earned / d.getDouble("data_usage_unit_compensation") + 1e-9) * d.getLong("data_usage_unit");
        return obj("offer_id", d.get("offer_id"), "data_usage_unit", d.getLong("data_usage_unit"), "data_usage_unit_compensation",
                d.getDouble("data_usage_unit_compensation"), "max_data_usage", d.getLong("max_data_usage"), "completed_apks", new JSONObject(),
                "goal", d.getString("goal"), "compensated_data_usage", comp, "last_reported_usage", s.viewed);
    }

    /** The bundle: progress per package (installed and opened), paid once when all are done. */
    private JSONObject bundle(User u) throws Exception {
        JSONObject b = st.data.getJSONObject("bundle");
        OfferState bs = state(u, b.getString("bundle_id"));
        if (bs.started == 0) bs.started = now();
        JSONObject status = new JSONObject();
        JSONArray campaigns = new JSONArray();
        boolean all = true;
        for (int i = 0; i < b.getJSONArray("offer_ids").length(); i++) {
            JSONObject o = offerData(b.getJSONArray("offer_ids").getString(i));
            OfferState s = u.offers.get(o.getString("offer_id"));
            boolean done = s != null && s.done.containsKey(0) && s.opened;
            all &= done;
            status.put(o.getString("android_package_id"), done);
            campaigns.put(obj("title", o.get("title"), "offer_id", o.get("offer_id"), "android_package_id", o.get("android_package_id"),
                    "campaign_url", o.get("campaign_url"), "logo_url", logo(o), "bundle_id", b.get("bundle_id"), "campaign_id", o.get("campaign_id")));
        }
        long end = bs.started + b.getLong("duration_days") * st.daySeconds;
        if (all && !"COMPLETE_COMPENSATED".equals(bs.status) && now() <= end) {
            bs.status = "COMPLETE_COMPENSATED";
            st.credit(u, Store.money(b.get("payout")), "bundle", "Bundle " + b.getString("bundle_id"));
        }
        return obj("bundle_id", b.get("bundle_id"), "payout", b.getDouble("payout"), "progress", obj("payout", b.getDouble("payout"), "status", status,
                "payment_processed", "COMPLETE_COMPENSATED".equals(bs.status)), "timestamp_start", bs.started * 1000,
                "current_server_time", System.currentTimeMillis(), "timestamp_end", end * 1000, "campaigns", campaigns);
    }

    // ---------------------------------------------------------------- balance, top-ups, gifts, bonuses

    private void money() throws Exception {
        auth.put("topups_available", c -> {
            JSONArray avail = new JSONArray(), full = new JSONArray();
            for (Phone p : c.user.phones.values()) {
                if (!p.confirmed) continue;
                JSONObject op = st.operatorOf(p.number);
                JSONArray all = new JSONArray(), afford = new JSONArray();
                for (JSONObject prod : st.products(p.number)) {
                    JSONObject sku = obj("amount", prod.getDouble("amount"), "currency_code", st.currency, "product_id", prod.get("product_id"),
                            "product_type", prod.optString("plan_type"), "product_description", prod.optString("description"), "talktime", prod.optString("talktime"),
                            "restrictions", obj("validity_unit", "days", "validity_duration", prod.optInt("validity_days")));
                    all.put(sku);
                    if (c.user.balance.compareTo(Store.money(prod.get("amount"))) >= 0) afford.put(sku);
                }
                if (op == null) continue;
                full.put(obj("skus", all, "topup_method", op.getString("topup_method"), "mobile_number", p.number, "mobile_brand", op.get("brand")));
                if (afford.length() > 0) avail.put(obj("skus", afford, "topup_method", op.getString("topup_method"), "mobile_number", p.number, "mobile_brand", op.get("brand")));
            }
            return obj("available", avail, "full", full);
        });
        auth.put("topup_purchase", c -> {
            String phone = st.phone(c.need("mobile_number"));
            Phone own = c.user.phones.get(phone);
            if (own == null || !own.confirmed) throw new Fail(400, "InvalidPhoneNumber", "phone_number", phone);
            JSONObject product = null;
            for (JSONObject p : st.products(phone)) if (p.getString("product_id").equals(c.need("product_id"))) product = p;
            if (product == null) throw new Fail(400, "InvalidProductError", "details", c.s("product_id"));
            JSONObject op = st.operatorOf(phone);
            if (c.s("topup_method") != null && !c.s("topup_method").equals(op.getString("topup_method"))) throw new Fail(400, "InvalidTopupMethod");
            JSONObject r = BackendB.topup(st, c.user, phone, product, "com.alrarel.app");
            return obj("airtime_record", topUpDetail(r));
        });
        auth.put("topup_recall", c -> {
            JSONObject r = null;
            for (JSONObject t : c.user.topups) if (t.getString("airtime_id").equals(c.need("airtime_id"))) r = t;
            if (r == null) throw new Fail(400, "AirtimeNotFound");
            if ("recalled".equals(r.getString("status"))) throw new Fail(400, "AirtimeAlreadyRecalled", "airtime_record", topUpDetail(r));
            if ("success".equals(r.getString("status"))) throw new Fail(400, "AirtimeAlreadyCompleted", "airtime_record", topUpDetail(r));
            throw new Fail(400, "AirtimeRequestProcessing", "airtime_record", topUpDetail(r));
        });
        auth.put("airtime_gift", c -> {
            String to = st.phone(c.need("recipient_phone_number"));
            BigDecimal amount = Store.money(c.need("denomination"));
            boolean allowed = false;
            JSONArray dens = st.data.getJSONArray("airtime_gift_denominations");
            for (int i = 0; i < dens.length(); i++) allowed |= Store.money(dens.get(i)).compareTo(amount) == 0;
            if (!allowed) throw new Fail(400, "InvalidDenominationError", "details", amount.toPlainString());
            if (c.user.phones.containsKey(to)) throw new Fail(400, "InvalidRecipientError", "details", "own number");
            st.debit(c.user, amount, "InsufficientBalanceError");
            User r = st.byPhone.get(to);
            boolean referral = r == null || !r.member;
            JSONObject gift = obj("accounting_id", st.newId("g"), "sender_id", c.user.walletId, "sender_phone", c.user.phone,
                    "receiver_id", r == null ? null : r.walletId, "receiver_phone", to, "created_at", System.currentTimeMillis(),
                    "amount", amount.toPlainString(), "currency_code", st.currency, "message", c.s("message"));
            st.gifts.add(gift);
            JSONObject meta = obj("recipient_phone_number", to, "recipient_member_id", r == null ? null : r.id, "message", c.s("message"),
                    "is_referral", referral, "status", referral ? "pending" : "success", "compensation_amount", amount.doubleValue(), "currency_code", st.currency);
            st.feed(c.user, "AirtimeGiftActivity", meta);
            if (r != null) {
                st.credit(r, amount, "airtime_gift", "Gift from " + c.user.phone);
                st.feed(r, "AirtimeGiftActivity", meta);
            } else {
                st.pendingGifts.merge(to, amount, BigDecimal::add);
                Store.log("SMS to " + to + ": " + c.user.phone + " sent you " + amount + " " + st.currency + " of airtime; join with code " + c.user.memberCode);
            }
            return obj("is_referral", referral, "recipient_member_id", r == null ? null : r.id, "balance", st.balanceA(c.user));
        });
        auth.put("verify_gifting_referral_sms", c -> {
            String to = st.phone(c.need("recipient_phone_number"));
            boolean sent = false;
            for (JSONObject g : st.gifts) sent |= to.equals(g.getString("receiver_phone")) && c.user.walletId.equals(g.getString("sender_id"));
            return obj("send_verified", sent && st.pendingGifts.containsKey(to));
        });
        auth.put("checkin", c -> obj("checkin", dailyBonus(c.user, true)));
        auth.put("precredit_on_register", c -> {
            BigDecimal amount = c.user.precredited ? BigDecimal.ZERO : Store.money(st.data.get("precredit_amount"));
            if (!c.user.precredited) st.credit(c.user, amount, "precredit", "Registration precredit");
            c.user.precredited = true;
            return obj("amount_precredited", amount.doubleValue());
        });
        auth.put("post_offer_completion_data", c -> obj("balance", st.balanceA(c.user), "offers_completed", completedCount(c.user)));
        auth.put("alrarel_rewards", c -> {
            JSONArray events = new JSONArray();
            for (JSONObject e : c.user.events) if ("reward".equals(e.optString("type"))) events.put(e);
            return obj("mrp_history", obj("offers_completed", completedCount(c.user), "event_list", events), "mrp_settings", rewardSettings());
        });
        auth.put("get_fb_bonus_data", c -> obj("fb_connect_bonus", obj("amount", c.user.fbConnected ? 0.0 : st.data.getDouble("fb_connect_bonus"),
                "currency_code", st.currency, "source", c.s("source"))));
        auth.put("get_member_transactions", c -> {
            double earned = 0, bonus = 0;
            JSONArray rows = new JSONArray();
            for (JSONObject cr : c.user.credits) {
                rows.put(cr);
                if ("offer".equals(cr.getString("source_client"))) earned += cr.getDouble("amount");
                else bonus += cr.getDouble("amount");
            }
            for (JSONObject t : c.user.topups) rows.put(t);
            int success = 0;
            for (JSONObject t : c.user.topups) success += "success".equals(t.getString("status")) ? 1 : 0;
            int tried = 0;
            for (OfferState s : c.user.offers.values()) tried += s.started > 0 ? 1 : 0;
            return obj("history", obj("total_apps_tried", tried, "total_referred", c.user.referrals.size(), "total_topup_success", success,
                    "data", rows, "total_earned", earned, "total_bonus", bonus));
        });
    }

    private JSONObject topUpDetail(JSONObject r) throws Exception {
        return obj("topup_amount", obj("amount", Double.parseDouble(r.getString("topup_cost")), "currency_code", st.currency),
                "airtime_id", r.get("airtime_id"), "mobile_number", r.get("phone_number"), "mobile_brand", r.opt("mobile_brand"),
                "status", r.get("status"), "timestamp", r.getLong("created_at"), "elapsed_time", System.currentTimeMillis() - r.getLong("created_at"),
                "topup_method", "airtime");
    }

    /** DailyBonusData; with claim, today's check-in is made and credited. */
    private JSONObject dailyBonus(User u, boolean claim) throws Exception {
        JSONObject cfg = st.data.getJSONObject("daily_bonus");
        long today = now() / 86400;
        boolean duplicate = u.lastCheckinDay == today;
        boolean locked = u.checkins >= cfg.getInt("days_before_lock") && completedCount(u) < cfg.getInt("offers_needed_before_lock");
        boolean eligible = !duplicate && !locked && u.checkins < cfg.getInt("day_limit");
        double amount = cfg.getDouble("amount");
        if (claim && eligible) {
            u.lastCheckinDay = today;
            u.checkins++;
            st.credit(u, Store.money(amount), "checkin", "Daily check-in");
            st.feed(u, "CheckInCompleteActivity", obj("compensation_amount", amount, "currency_code", st.currency, "member_id", u.id));
        }
        return obj("amount", amount, "currency_code", st.currency, "eligible", claim ? eligible : !duplicate && !locked, "duplicate", duplicate,
                "random_payout", false, "prizes_mill", new JSONArray(), "checkin_experiment", "daily_bonus", "locked", locked,
                "unlock_message_short", "Complete an app to unlock", "unlock_message_detailed",
                "Complete " + cfg.getInt("offers_needed_before_lock") + " app offer to unlock more daily bonuses.",
                "unlock_message_gcm", "Your daily bonus is locked", "days_left", Math.max(0, cfg.getInt("day_limit") - u.checkins),
                "day_limit", cfg.getInt("day_limit"), "skip_checkins", false, "days_before_lock", cfg.getInt("days_before_lock"),
                "offers_needed_before_lock", cfg.getInt("offers_needed_before_lock"));
    }

    private JSONObject rewardSettings() throws Exception {
        JSONObject r = st.data.getJSONObject("rewards");
        JSONArray levels = new JSONArray();
        for (JSONObject l : list(r.getJSONArray("levels"))) {
            levels.put(obj("offers_required", l.getInt("offers_required"), "amount", l.getDouble("amount"), "currency_code", st.currency,
                    "compensation", obj("amount", l.getDouble("amount"), "currency_code", st.currency), "time_period", r.getString("time_period")));
        }
        return obj("enabled", true, "time_period", r.getString("time_period"), "exp", "rewards", "expv", 1, "currency_code", st.currency, "reward_level_list", levels);
    }

    // ---------------------------------------------------------------- referrals, contacts, messaging, feed, pushes

    private JSONObject referralData(User u) throws Exception {
        JSONObject cfg = st.data.getJSONObject("referral");
        double total = 0;
        for (JSONObject r : u.referrals) total += r.getDouble("payout_amount");
        return obj("mcode", u.memberCode, "referral_data", obj("referral_count", u.referrals.size(), "total_compensation",
                obj("amount", total, "currency_code", st.currency), "member_referrals", u.referrals),
                "compensation", obj("amount", cfg.getDouble("bonus"), "currency_code", st.currency, "usd_amount", cfg.getDouble("bonus_usd")),
                "incentivized", true, "nar_experiment_name", "referral", "daily_limit", cfg.getInt("limit"));
    }

    private JSONArray contacts(User u, JSONArray mids) throws Exception {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<String>> e : u.conversations.entrySet()) {
            boolean wanted = mids == null || mids.length() == 0 || mids.toString().contains("\"" + e.getKey() + "\"");
            User other = st.users.get(e.getKey());
            if (wanted && other != null) out.put(obj("recipient_mid", other.id, "recipient_phone_numbers", new ArrayList<>(other.phones.keySet())));
        }
        return out;
    }

    private JSONObject messaging(User u) throws Exception {
        JSONObject m = st.data.getJSONObject("messaging");
        int per = m.getInt("messages_per_compensation");
        return obj("compensation", obj("amount", m.getDouble("amount"), "currency_code", st.currency), "amount", m.getDouble("amount"),
                "times_compensated", u.messagingCompensated, "number_of_allowed_compensations", m.getInt("allowed"),
                "messages_per_compensation", per, "started", u.messagesSent > 0, "messages_progress", u.messagesSent - u.messagingCompensated * per);
    }

    private User memberByPhone(String raw) throws Exception {
        User r = st.byPhone.get(st.phone(raw));
        return r != null && r.member ? r : null;
    }

    private void social() throws Exception {
        auth.put("is_member", c -> {
            User r = memberByPhone(c.need("phone_number"));
            return r == null ? obj("phone_number", st.phone(c.s("phone_number"))) : obj("member", r.id, "phone_number", r.phone);
        });
        auth.put("get_worker_referral_data", c -> {
            JSONObject cfg = st.data.getJSONObject("referral");
            JSONArray people = new JSONArray();
            for (JSONObject r : c.user.referrals) {
                User other = st.users.get(r.getString("referred_member_id"));
                people.put(obj("referred_phone_number", r.get("referred_member_phone"), "earned_amount_millis", r.getDouble("payout_amount") * 1000,
                        "timestamp_registered", r.getLong("joined"), "last_activity_timestamp", other == null ? r.getLong("joined") : other.lastActive * 1000));
            }
            int refills = c.user.referrals.size() / cfg.getInt("limit");
            return obj("referral_code", c.user.memberCode, "remaining_referrals", cfg.getInt("limit") * (refills + 1) - c.user.referrals.size(),
                    "referral_refill", cfg.getInt("refill"), "percentage_cut", cfg.getInt("percentage_cut"), "individual_referrals_data", people);
        });
        auth.put("get_lapsed_friends", c -> {
            JSONArray lapsed = new JSONArray();
            Set<String> ids = new HashSet<>(c.user.conversations.keySet());
            for (JSONObject r : c.user.referrals) ids.add(r.getString("referred_member_id"));
            for (String id : ids) {
                User other = st.users.get(id);
                if (other == null || other.lastActive > now() - st.data.getLong("lapsed_days") * st.daySeconds) continue;
                lapsed.put(obj("conencted_member_id", other.id, "connected_member_id", other.id, "connected_member_phone", other.phone,
                        "updated_at", other.lastActive * 1000));
            }
            return obj("lapsed", lapsed);
        });
        open.put("validate_referral_code", c -> {
            User r = st.userByCode(c.need("referral_code"));
            return obj("is_valid_referral_code", r != null && r.member, "referral_code", r == null ? c.s("referral_code") : r.memberCode);
        });
        open.put("track_mcode_and_traffic_code_arrived", c -> record(c, "referral_arrived"));
        open.put("record_referral_data", c -> record(c, "referral_data"));
        auth.put("record_affiliate_attribution", c -> record(c, "affiliate_attribution"));
        for (String event : REFERRAL_EVENTS) open.put(event, c -> record(c, "referral_event"));

        auth.put("start_conversation", c -> {
            User r = memberByPhone(c.need("phone_number"));
            if (r == null) throw new Fail(400, "MemberNotFoundError", "details", "not_a_member", "phone_number", c.s("phone_number"));
            talk(c.user, r);
            return obj("contact_record", obj("recipient_mid", r.id, "recipient_phone_numbers", new ArrayList<>(r.phones.keySet())));
        });
        auth.put("record_group_conversation", c -> {
            JSONObject info = c.p.optJSONObject("participants_info");
            int n = 0;
            for (String mid : info == null ? List.<String>of() : StubServer.keys(info)) {
                User r = st.users.get(mid);
                if (r != null && r != c.user) {
                    talk(c.user, r);
                    n++;
                }
            }
            return obj("participants", n);
        });
        auth.put("fetch_new_contact_details", c -> obj("messenger_contacts", contacts(c.user, c.p.optJSONArray("mids"))));
        auth.put("claim_messaging_compensation", c -> {
            JSONObject m = st.data.getJSONObject("messaging");
            int per = m.getInt("messages_per_compensation");
            if (c.user.messagingCompensated < m.getInt("allowed") && c.user.messagesSent >= per * (c.user.messagingCompensated + 1)) {
                c.user.messagingCompensated++;
                st.credit(c.user, Store.money(m.get("amount")), "messaging", "Messaging bonus");
            }
            return obj("messaging_compensations", messaging(c.user));
        });
        auth.put("layer_messenger_authenticate", c -> {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String head = b64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8));
            String body = b64.encodeToString(obj("iss", "stub-server", "prn", c.user.id, "iat", now(), "exp", now() + 3600, "nce", c.need("nonce"))
                    .toString().getBytes(StandardCharsets.UTF_8));
            return obj("identity_token", head + "." + body + "." + Store.md5(head + "." + body + c.user.authToken));
        });

        auth.put("get_feed_items", c -> obj("items", feed(c.user, true)));
        auth.put("get_member_transactions_as_feed_items", c -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject f : feed(c.user, false)) {
                String t = f.getString("type");
                if (t.startsWith("TopUp") || t.startsWith("CompletedOffer") || t.startsWith("CheckIn") || t.startsWith("Airtime") || t.startsWith("Referral")) items.add(f);
            }
            return obj("items", c.p.optBoolean("load_all") ? items : items.subList(0, Math.min(20, items.size())));
        });
        auth.put("generate_widget_promo_feed_item", c -> record(c, "widget_promo"));
        auth.put("fetch_unread_push_messages", c -> {
            long since = c.p.optLong("last_fetch_time", 0);
            int limit = c.p.optInt("limit", 4);
            JSONArray messages = new JSONArray();
            long last = since;
            for (JSONObject m : c.user.pushes) {
                if (m.getLong("created_at") <= since || messages.length() >= limit) continue;
                JSONObject copy = new JSONObject(m.toString());
                copy.remove("created_at");
                messages.put(copy);
                last = Math.max(last, m.getLong("created_at"));
            }
            return obj("messages", messages, "last_fetch_time", last);
        });
        auth.put("get_member_message", c -> {
            for (JSONObject e : c.user.events) {
                if (!"member_message".equals(e.optString("type")) || e.optBoolean("read")) continue;
                e.put("read", true);
                return obj("has_message", true, "is_gcm", false, "is_dialog", true, "message", e.getString("message"),
                        "gcm_title", e.getString("title"), "message_id", e.getString("message_id"));
            }
            return obj("has_message", false, "is_gcm", false, "is_dialog", false);
        });
    }

    private void talk(User a, User b) throws Exception {
        a.conversations.put(b.id, new ArrayList<>(b.phones.keySet()));
        b.conversations.put(a.id, new ArrayList<>(a.phones.keySet()));
        a.messagesSent++;
    }

    /** The member's feed, newest first; an empty feed shows the country's top-ups so far. */
    private List<JSONObject> feed(User u, boolean coldStart) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject f : u.feed) {
            JSONObject copy = new JSONObject(f.toString());
            copy.put("age", now() - f.getLong("at"));
            copy.put("created_at", iso(f.getLong("at")));
            items.add(copy);
        }
        Collections.reverse(items);
        if (items.isEmpty() && coldStart) {
            double total = 0;
            int count = 0;
            for (User other : st.users.values()) {
                for (JSONObject t : other.topups) {
                    total += Double.parseDouble(t.getString("topup_cost"));
                    count++;
                }
            }
            items.add(obj("id", "coldstart", "type", "ColdstartCountryTopups", "at", now(), "created_at", iso(now()), "age", 0,
                    "meta_data", obj("amount", total, "currency_code", st.currency, "count", count)));
        }
        return items;
    }

    /** The date form the client's CassandraDateTime reads, e.g. "2026-12-16 13:20:05.000+0000". */
    static String iso(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    // ---------------------------------------------------------------- settings and profile

    private JSONObject settingsProfile(User u) throws Exception {
        JSONArray confirmed = new JSONArray(), unconfirmed = new JSONArray();
        for (Phone p : u.phones.values()) {
            JSONObject op = p.operatorId == null ? null : st.find("operators", "id", p.operatorId);
            (p.confirmed ? confirmed : unconfirmed).put(obj("phone_number", p.number, "primary", p.number.equals(u.phone),
                    "mobile_brand", op == null ? null : op.get("brand"), "operator_id", p.operatorId,
                    "operator_name", op == null ? null : op.get("name"), "circle_id", p.circleId, "confirmed", p.confirmed));
        }
        JSONArray emails = new JSONArray();
        if (u.email != null) emails.put(obj("email", u.email, "primary", true, "confirmed", u.emailConfirmed));
        JSONObject languages = st.data.getJSONObject("languages");
        return obj("language", u.language, "language_display", languages.optString(u.language, u.language), "country", u.country,
                "country_display", st.data.getString("country_display"), "member_name", (u.firstName + " " + u.lastName).trim(),
                "confirmed_contacts", obj("phone_numbers", confirmed, "emails", u.emailConfirmed ? emails : new JSONArray()),
                "unconfirmed_contacts", obj("phone_numbers", unconfirmed, "emails", u.emailConfirmed ? new JSONArray() : emails),
                "phone_numbers", confirmed, "emails", emails,
                "subscriptions", obj("phone", obj("sms", u.sms), "sms", u.sms, "email", obj("general", u.email != null), "surveys", false, "offers", u.sms, "general", u.sms));
    }

    private JSONObject profile(User u) throws Exception {
        String image = st.media.containsKey("/media/" + u.id + ".jpg") ? "http://127.0.0.1:" + StubServer.PORT_A + "/media/" + u.id + ".jpg" : null;
        return obj("name", (u.firstName + " " + u.lastName).trim(), "first_name", u.firstName, "last_name", u.lastName, "gender", u.gender,
                "profile_icon_url", image, "profile_image_url", image, "exp", "profile", "expv", 1, "join_date", u.joined, "birthday", u.birthday,
                "fb_connected", u.fbConnected);
    }

    private void settings() throws Exception {
        auth.put("settings", c -> obj("profile", settingsProfile(c.user), "member_balance", st.balanceA(c.user)));
        auth.put("settings/change_language", c -> {
            String lang = c.need("language");
            if (!st.data.getJSONObject("languages").has(lang)) throw new Fail(400, "InvalidInputError", "details", "language");
            c.user.language = lang;
            return obj("language", lang);
        });
        auth.put("get_operators", c -> {
            String country = c.s("country") == null ? c.user.country : c.s("country").toUpperCase(Locale.US);
            JSONArray ops = new JSONArray(), circles = new JSONArray();
            for (JSONObject op : list(st.data.getJSONArray("operators"))) {
                if (op.getString("country").equalsIgnoreCase(country)) ops.put(obj("id", op.get("id"), "name", op.get("name"), "country", op.get("country")));
            }
            for (JSONObject ci : list(st.data.getJSONArray("circles"))) {
                if (ci.getString("country").equalsIgnoreCase(country)) circles.put(obj("id", ci.get("id"), "name", ci.get("name"), "code", ci.get("code"), "country", ci.get("country")));
            }
            return obj("operators", obj("operators", ops, "circles", circles));
        });
        auth.put("contacts/add_phone", c -> {
            String phone = st.phone(c.need("phone_number"));
            User owner = st.byPhone.get(phone);
            if (owner != null && owner != c.user) throw new Fail(400, "PhoneAlreadyExistsError", "phone_number", phone);
            if (owner == c.user) throw new Fail(400, "DuplicateConfirmedContactError", "contact_type", "phone", "contact", phone);
            String opId = c.s("operator_id"), circle = c.s("circle_id");
            if (opId != null && st.find("operators", "id", opId) == null) throw new Fail(400, "InvalidOperator");
            if (circle != null && !circle.isEmpty() && st.find("circles", "id", circle) == null) throw new Fail(400, "InvalidOperator");
            Phone p = c.user.phones.computeIfAbsent(phone, n -> new Phone());
            p.number = phone;
            p.operatorId = opId != null ? opId : p.operatorId;
            p.circleId = circle;
            st.sendSms(phone);
            return obj("confirmation_data", obj("phone_number", phone, "confirmation_method", "sms").toString());
        });
        auth.put("contacts/confirm_phone", c -> {
            String phone = st.phone(c.need("phone_number"));
            Phone p = c.user.phones.get(phone);
            if (p == null) throw new Fail(400, "PhoneNotFoundError");
            User owner = st.byPhone.get(phone);
            if (owner != null && owner != c.user) throw new Fail(400, "PhoneAlreadyExistsError", "phone_number", phone);
            if (!p.confirmed && !st.checkSms(phone, c.need("confirmation_code"))) throw new Fail(400, "InvalidConfirmationCode");
            String op = p.operatorId;
            st.addPhone(c.user, phone).operatorId = op != null ? op : p.operatorId;
            return obj("phone_number_data", obj("phone_number", phone, "operator_id", p.operatorId, "circle_id", p.circleId, "confirmed", true).toString());
        });
        auth.put("contacts/resend_phone_confirmation", c -> {
            String phone = st.phone(c.need("phone_number"));
            if (!c.user.phones.containsKey(phone)) throw new Fail(400, "InvalidPhoneNumber");
            st.resendSms(phone);
            return obj("phone_number", phone);
        });
        auth.put("contacts/update_phone_operator", c -> {
            Phone p = c.user.phones.get(st.phone(c.need("phone_number")));
            if (p == null) throw new Fail(400, "PhoneNotFoundError");
            if (st.find("operators", "id", c.need("operator_id")) == null) throw new Fail(400, "InvalidOperator");
            p.operatorId = c.s("operator_id");
            p.circleId = c.s("circle_id");
            return obj("profile", settingsProfile(c.user));
        });
        auth.put("contacts/update_phone_subscriptions", c -> {
            c.user.sms = c.p.optBoolean("sms", c.user.sms);
            return obj("sms", c.user.sms);
        });
        auth.put("contacts/add_email", c -> {
            String email = c.need("email").toLowerCase(Locale.US);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}")) throw new Fail(400, "InvalidEmailAddress");
            for (User other : st.users.values()) {
                if (email.equals(other.email) && other != c.user) throw new Fail(400, "EmailAlreadyExistsError", "email", email);
            }
            if (email.equals(c.user.email) && c.user.emailConfirmed) throw new Fail(400, "DuplicateConfirmedContactError", "email", email);
            if (email.equals(c.user.email)) throw new Fail(400, "DuplicateUnconfirmedEmailAddress", "email", email);
            String suggestion = null;
            String domain = email.substring(email.indexOf('@') + 1);
            JSONObject fixes = st.data.getJSONObject("email_domain_fixes");
            if (c.p.optBoolean("autocorrect") && fixes.has(domain)) suggestion = email.substring(0, email.indexOf('@') + 1) + fixes.getString(domain);
            if (suggestion == null) {
                c.user.email = email;
                c.user.emailConfirmed = false;
                Store.log("mail to " + email + ": confirm your address with code " + Store.md5(email + c.user.id).substring(0, 6));
            }
            return obj("confirmation_data", suggestion == null ? obj("email", email, "confirmation_method", "email").toString() : null, "suggestion", suggestion);
        });
        auth.put("contacts/resend_email_confirmation", c -> {
            String email = c.need("email").toLowerCase(Locale.US);
            if (!email.equals(c.user.email)) throw new Fail(400, "InvalidEmailAddress");
            Store.log("mail to " + email + ": confirm your address with code " + Store.md5(email + c.user.id).substring(0, 6));
            return obj("email", email);
        });
        auth.put("contacts/set_primary_email", c -> {
            String email = c.need("email").toLowerCase(Locale.US);
            if (!email.equals(c.user.email)) throw new Fail(400, "InvalidEmailAddress");
            return obj("profile", settingsProfile(c.user));
        });
        auth.put("profile/get_alrarel_profile", c -> obj("alrarel_profile", profile(c.user)));
        auth.put("profile/save", c -> {
            String name = c.s("name") == null ? "" : c.s("name").trim();
            c.user.firstName = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
            c.user.lastName = name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "";
            if (c.s("gender") != null) c.user.gender = c.s("gender");
            try {
                if (c.s("birthday") != null && !c.s("birthday").isEmpty()) c.user.birthday = Long.parseLong(c.s("birthday"));
            } catch (NumberFormatException e) {
                throw new Fail(400, "InvalidInputError", "details", "birthday");
            }
            return obj("alrarel_profile", profile(c.user));
        });
        auth.put("profile/save_image", c -> {
            if (c.file == null) throw new Fail(400, "MissingRequiredFields", "fields", new JSONArray().put("profile_image"));
            st.media.put("/media/" + c.user.id + ".jpg", c.file);
            return obj("alrarel_profile", profile(c.user));
        });
        auth.put("record_fb_profile", c -> {
            JSONObject raw = c.p.optJSONObject("raw_data");
            if (raw == null) throw new Fail(400, "InvalidInputError", "details", "raw_data");
            boolean first = !c.user.fbConnected;
            c.user.fbConnected = true;
            if (c.user.firstName.isEmpty()) c.user.firstName = raw.optString("first_name", "");
            if (c.user.lastName.isEmpty()) c.user.lastName = raw.optString("last_name", "");
            if (c.user.gender.isEmpty()) c.user.gender = raw.optString("gender", "");
            double bonus = first ? st.data.getDouble("fb_connect_bonus") : 0;
            if (bonus > 0) st.credit(c.user, Store.money(bonus), "facebook_connect", "Facebook connect bonus");
            return obj("fb_connect_bonus", obj("amount", bonus, "currency_code", st.currency, "source", "record_fb_profile"));
        });
        auth.put("update_fb_profile_image_status", c -> {
            c.user.fbImage = c.p.optBoolean("has_profile_image");
            return obj("has_profile_image", c.user.fbImage);
        });
        auth.put("set_localytics_install_id", c -> {
            c.user.localyticsId = c.need("localytics_install_id");
            return obj("localytics_install_id", c.user.localyticsId);
        });
        auth.put("version_check", c -> obj("kraken_version", st.data.getString("kraken_version")));
        auth.put("download_update", c -> obj("download_url", "http://127.0.0.1:" + StubServer.PORT_A + "/download/" + st.data.getString("kraken_version") + ".apk",
                "update_hash", Store.md5(st.data.getString("kraken_version"))));
        auth.put("get_upgrade_message", c -> {
            String mine = String.valueOf(c.s("kraken_version"));
            String latest = st.data.getString("kraken_version");
            boolean older = versionCode(mine) < versionCode(latest);
            return obj("eligible", older, "message", older ? "Version " + latest.replaceAll("_.*", "") + " is ready. Update for the newest offers." : null);
        });
        auth.put("get_nps_feedback_options", c -> obj("response_options", st.data.getJSONObject("nps_feedback_options")));
        auth.put("get_top_apps", c -> {
            // Apps ordered by how many members installed them through an offer, then data-file order.
            List<JSONObject> offers = list(st.data.getJSONArray("offers"));
            Map<String, Integer> installs = new HashMap<>();
            for (JSONObject o : offers) {
                int n = 0;
                for (User other : st.users.values()) {
                    OfferState s = other.offers.get(o.getString("offer_id"));
                    n += s != null && s.done.containsKey(0) ? 1 : 0;
                }
                installs.put(o.getString("android_package_id"), n);
            }
            offers.sort((a, b) -> installs.get(b.optString("android_package_id")) - installs.get(a.optString("android_package_id")));
            JSONArray top = new JSONArray(), info = new JSONArray();
            for (JSONObject o : offers) {
                if (!available(c.user, o)) continue;
                top.put(o.getString("android_package_id"));
                info.put(new JSONArray().put(o.getString("android_package_id")).put(o.getString("title")).put(logo(o)));
            }
            return obj("top_apps", top, "play_store_data", info);
        });
        auth.put("get_app_recommendations", c -> {
            JSONArray options = new JSONArray();
            for (JSONObject o : list(st.data.getJSONArray("offers"))) {
                OfferState s = c.user.offers.get(o.getString("offer_id"));
                if (s != null && s.done.containsKey(0)) options.put(o.getString("android_package_id"));
            }
            return obj("options", options);
        });
        auth.put("generate_app_recommendation", c -> {
            String pkg = c.need("package_id");
            boolean mine = false;
            for (JSONObject o : list(st.data.getJSONArray("offers"))) {
                OfferState s = c.user.offers.get(o.getString("offer_id"));
                mine |= pkg.equals(o.getString("android_package_id")) && s != null && s.done.containsKey(0);
            }
            if (!mine) throw new Fail(400, "InvalidPackageError", "details", pkg);
            return record(c, "app_recommendation");
        });
        auth.put("ask_app_recommendation", c -> {
            JSONObject r = record(c, "m2m_ask");
            c.user.events.add(obj("type", "m2m_ask", "doc_id", r.getString("doc_id"), "package_id", c.need("package_id")));
            return r;
        });
        auth.put("answer_app_recommendation", c -> {
            String doc = c.need("m2m_reco_doc_id");
            boolean known = false;
            for (User other : st.users.values()) for (JSONObject e : other.events) known |= doc.equals(e.optString("doc_id"));
            if (!known) throw new Fail(400, "RecommendationNotFoundError", "details", doc);
            return record(c, "m2m_answer");
        });
        auth.put("app_feedback_answered", c -> {
            st.feed(c.user, "AppFeedbackAnswerActivity", obj("comment", c.s("comment"), "member_phone", c.user.phone));
            return record(c, "app_feedback");
        });
    }

    private static int versionCode(String v) {
        try {
            return Integer.parseInt(v.substring(v.lastIndexOf('_') + 1).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- records: tracking, reports, counters

    /** Stores the call as a record (with a document id); the reply tells what was stored. */
    private JSONObject record(Call c, String type) throws Exception {
        JSONObject r = obj("type", type, "endpoint", c.endpoint, "doc_id", st.newId("doc"), "member_id", c.user == null ? null : c.user.id,
                "at", now(), "params", new JSONObject(c.p.toString()));
        synchronized (st.records) {
            st.records.add(r);
        }
        return obj("doc_id", r.get("doc_id"), "recorded", type);
    }

    private void records() throws Exception {
        open.put("batch", c -> {
            // Each batched call is answered on its own, in order, under its type.
            JSONObject calls = c.p.optJSONObject("batched_calls");
            JSONObject answers = new JSONObject();
            User u = st.authTokens.get(c.s("session_id"));
            for (String type : calls == null ? List.<String>of() : StubServer.keys(calls)) {
                JSONArray out = new JSONArray();
                for (JSONObject i : list(calls.getJSONArray(type))) {
                    if ("counter".equals(type)) {
                        String[] keys = {i.optString("key1"), i.optString("key2"), i.optString("key3"), i.optString("key4"), i.optString("key5"), i.optString("key6")};
                        out.put(obj("key", String.join("/", keys), "count", st.count(Math.max(0, i.optInt("count", 1)), keys)));
                    } else if ("experiment".equals(type)) {
                        int actual = st.experiments(u, c.s("session_id")).optInt(i.optString("experiment_name"), -1);
                        boolean match = actual == i.optInt("expected_variant", -2);
                        st.count(1, "experiment", i.optString("experiment_name"), match ? "match" : "mismatch");
                        out.put(obj("experiment_name", i.optString("experiment_name"), "variant", actual, "match", match));
                    } else {
                        out.put(obj("key", i.optString("key"), "count", st.count(1, type, i.optString("key"))));
                    }
                }
                answers.put(type, out);
            }
            return obj("batched_calls", answers);
        });
        auth.put("tracking", c -> record(c, "predictor"));
        auth.put("prefetch", c -> record(c, "programmatic_prefetch"));
        open.put("record_location", c -> record(c, "location"));
        open.put("report_app_usage_data", c -> {
            JSONArray saved = new JSONArray();
            try {
                Object usage = new org.json.JSONTokener(c.need("app_usage_data")).nextValue();
                if (usage instanceof JSONObject) for (String k : StubServer.keys((JSONObject) usage)) saved.put(k);
                if (usage instanceof JSONArray) for (int i = 0; i < ((JSONArray) usage).length(); i++) saved.put(String.valueOf(i));
            } catch (Exception e) {
                throw new Fail(400, "InvalidInputError", "details", "app_usage_data");
            }
            record(c, "app_usage");
            return obj("saved_app_ids", saved);
        });
        open.put("report_daily_data_usage", c -> record(c, "daily_data_usage"));
        open.put("report_daily_data_usage_v2", c -> record(c, "daily_data_usage_v2"));
        open.put("report_installed_apks", c -> record(c, "installed_apks"));
        open.put("track_adwords", c -> record(c, "adwords_install"));
        open.put("device_apps_agg_report", c -> {
            record(c, "device_apps_" + c.s("type"));
            return obj("utc_time", System.currentTimeMillis());
        });
        open.put("device_apps_server_time_offset", c -> obj("utc_time", System.currentTimeMillis()));
        open.put("save_device_info", c -> {
            // The device's info changed: keep its pcid (the old one is recorded) and the new device info.
            String device = st.sessions.get(c.s("session_id"));
            try {
                device = new JSONObject(c.need("device_info")).optString("device_id", device);
            } catch (org.json.JSONException e) {
                throw new Fail(400, "InvalidInputError", "details", "device_info");
            }
            if (device != null && c.s("pcid") != null) st.pcids.put(device, c.s("pcid"));
            return record(c, "device_info");
        });
    }
}
