/*
 * In-process replacement of the app's backend, for the tests and the start.
 * This file: RentHouseCtl and SecondHandHouseCtl (drafts and houses per user, in separate id spaces; publishing
 * within the package's quota, shelf status, refreshes and booked refreshes), and the house rows other routes share.
 */
package com.prilavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.prilavia.backend.AgentServer.OPEN;
import static com.prilavia.backend.AgentServer.USER;
import static com.prilavia.backend.AgentServer.dbl;
import static com.prilavia.backend.AgentServer.fmt;
import static com.prilavia.backend.AgentServer.map;
import static com.prilavia.backend.AgentServer.num;

final class Houses {
    private static final String[] INTS = {"communityId", "room", "parlor", "kitchen", "bath", "direct", "floorNumber",
            "totalFloor", "type", "rentType", "payment", "decoration", "downPayment", "buildTime", "heatMethod",
            "hasElevator", "certTime", "isOnlyHousing", "ladderNumber", "familyNumber"};
    private final AgentServer s;

    Houses(AgentServer server) {
        s = server;
        for (int kind = 0; kind < 2; kind++) {
            final int k = kind;
            String c = k == 1 ? "RentHouseCtl/" : "SecondHandHouseCtl/";
            s.on(c + "manage", USER, q -> manage(q, k));
            s.on(c + "saveDraft", USER, q -> saveDraft(q, k));
            s.on(c + "releaseDraft", USER, q -> releaseDraft(q, k));
            s.on(c + "findDrafById", USER, q -> detail(found(q.user.draft(k, q.i("id")), 808), false));
            s.on(c + "findHouseById", USER, q -> detail(found(q.user.house(k, q.i("id")), 808), true));
            s.on(c + "release", USER, q -> release(q, k));
            s.on(c + "deleteDraft", USER, q -> {
                q.user.drafts.remove(found(q.user.draft(k, q.i("id")), 815));
                return map();
            });
            s.on(c + "delete", USER, q -> delete(q, k));
            s.on(c + "updateStatus", USER, q -> updateStatus(q, k));
            s.on(c + "refresh", USER, q -> refresh(q, k, "id", 810));
            s.on(c + "batchRefresh", USER, q -> refresh(q, k, "ids", 811));
            s.on(c + "bookingBatchRefresh", USER, q -> book(q, k, "ids", 813));
            s.on(c + "bookingRefresh", USER, q -> book(q, k, "houseId", 812));
            s.on(c + "queryRefresh", USER, q -> queryRefresh(found(q.user.house(k, q.i("houseId")), 808)));
            s.on(c + "cancleRefresh", USER, q -> {
                found(q.user.house(k, q.i("houseId")), 814).booking = null;
                return map();
            });
        }
        s.on("RentHouseCtl/queryCommunity", OPEN, q -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : s.cat.getAsJsonArray("communities")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("name").getAsString().contains(q.s("name"))) {
                    out.add(map("id", o.get("id").getAsString(), "name", o.get("name").getAsString()));
                }
            }
            return out;
        });
        s.on("RentHouseCtl/getCount", USER, q -> portData(q.user, q.now));
    }

    static <T> T found(T t, int code) throws AgentServer.Fail {
        if (t == null) {
            throw new AgentServer.Fail(code);
        }
        return t;
    }

    static void publish(Account.House h, long now) {
        h.onShelf = true;
        h.pub = h.refreshTime = h.modifyTime = now;
        h.out = 0;
    }

    static void takeDown(Account.House h, long now) {
        h.onShelf = false;
        h.out = now;
        h.booking = null;
    }

    /** The account's counters as PortData / Home.PortData: publish and refresh quota, tops and listing counts. */
    static Map<String, Object> portData(Account a, long now) {
        Account.Pack p = a.pack();
        boolean on = a.active(now);
        int pub = on ? a.pubCount() : 0, rm = a.rmCount(now), fresh = a.refreshedOn(AgentServer.date(now));
        int topNow = 0, topSet = 0, added = 0, published = 0, down = 0, illegal = 0;
        LocalDate today = AgentServer.date(now);
        for (Account.House h : a.houses) {
            int t = a.postType(h, now);
            topNow += t == 2 ? 1 : 0;
            topSet += t == 4 ? 1 : 0;
            added += AgentServer.date(h.createTime).equals(today) ? 1 : 0;
            published += h.onShelf && AgentServer.date(h.pub).equals(today) ? 1 : 0;
            down += !h.onShelf && !h.deleted && h.auditStatus != 3 ? 1 : 0;
            illegal += !h.onShelf && !h.deleted && h.auditStatus == 3 ? 1 : 0;
        }
        for (Account.House d : a.drafts) {
            added += AgentServer.date(d.createTime).equals(today) ? 1 : 0;
        }
        return map("pubCount", pub, "rmCount", rm, "pubRate", on ? rate(pub, p.publishCount) : 0f,
                "refreshCount", on ? fresh : 0, "rmRefreshCount", a.rmRefresh(now),
                "freshRate", on ? rate(fresh, p.freshCount) : 0f, "recommentCount", topNow, "uprecommentCount", topSet,
                "houseAddCount", added, "housePubCount", published, "downstatusCount", down,
                "undercarriageCount", illegal, "isExist", p == null ? 0 : 1);
    }

    private static float rate(int n, int of) {
        return of == 0 ? 0f : Math.round(Math.min(n, of) * 1000f / of) / 10f;
    }

    // ---------------------------------------------------------------- lists

    private Object manage(AgentServer.Req q, int k) {
        int type = q.i("type");
        List<Account.House> all = new ArrayList<>();
        if (type == 2) {
            for (Account.House d : q.user.drafts) {
                if (d.kind == k) {
                    all.add(d);
                }
            }
            all.sort(Comparator.comparingLong((Account.House h) -> h.modifyTime).reversed());
        } else {
            for (Account.House h : q.user.houses) {
                if (h.kind == k && !h.deleted && h.onShelf == (type == 1)) {
                    all.add(h);
                }
            }
            all.sort(Comparator.comparingLong((Account.House h) -> type == 1 ? h.refreshTime : h.out).reversed());
        }
        return list(q, k, all, type == 2, type == 1, type != 3);
    }

    /** A house list page (15 a page, 1-based) with the filters applied, plus the page-1 filter lists asked for. */
    Map<String, Object> list(AgentServer.Req q, int k, List<Account.House> all, boolean drafts, boolean communities, boolean prices) {
        List<Object> rows = new ArrayList<>();
        for (Account.House h : AgentServer.page(filter(q, k, all), q.i("currentPage"), 15, 1)) {
            rows.add(row(q.user, h, q.now, drafts));
        }
        Map<String, Object> w = map("list", rows);
        if (q.i("currentPage") <= 1) {
            if (communities) {
                w.put("communityList", communityList(all));
            }
            if (prices) {
                w.put("housePriceList", s.cat.getAsJsonObject("housePrices").getAsJsonArray(k == 1 ? "rent" : "second"));
            }
        }
        return w;
    }

    List<Account.House> filter(AgentServer.Req q, int k, List<Account.House> all) {
        int community = q.i("communityId"), price = q.i("rentId"), room = q.i("room");
        JsonObject range = null;
        for (JsonElement e : s.cat.getAsJsonObject("housePrices").getAsJsonArray(k == 1 ? "rent" : "second")) {
            range = e.getAsJsonObject().get("id").getAsInt() == price ? e.getAsJsonObject() : range;
        }
        List<Account.House> out = new ArrayList<>();
        for (Account.House h : all) {
            int r = num(h.form.get("room"));
            double v = dbl(h.form.get(k == 1 ? "rent" : "sellPrice"));
            if (community > 0 && num(h.form.get("communityId")) != community || room > 0 && (room == 6 ? r <= 5 : r != room)) {
                continue;
            }
            if (range != null) {
                int min = range.get(k == 1 ? "minRent" : "minPrice").getAsInt();
                int max = range.get(k == 1 ? "maxRent" : "maxPirce").getAsInt();
                if (v < min || max > 0 && v > max) {
                    continue;
                }
            }
            out.add(h);
        }
        return out;
    }

    JsonArray communityList(List<Account.House> all) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (Account.House h : all) {
            ids.add(num(h.form.get("communityId")));
        }
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", s.communityName(id));
            out.add(o);
        }
        return out;
    }

    /** A RentHouse / SecondHandHouse row. */
    Map<String, Object> row(Account a, Account.House h, long now, boolean draft) {
        Map<String, String> f = h.form;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", h.id);
        m.put("listImageUrl", cover(h));
        m.put("title", f.get("title"));
        m.put("pageTitle", f.get("title"));
        m.put("communityName", s.communityName(num(f.get("communityId"))));
        for (String key : INTS) {
            if (f.containsKey(key)) {
                m.put(key, num(f.get(key)));
            }
        }
        m.put("buildArea", dbl(f.get("buildArea")));
        if (h.kind == 1) {
            m.put("rent", dbl(f.get("rent")));
            m.put("recommend", f.get("recommend"));
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (e.getKey().endsWith("Flag")) {
                    m.put(e.getKey(), Boolean.parseBoolean(e.getValue()));
                }
            }
        } else {
            m.put("sellPrice", dbl(f.get("sellPrice")));
            m.put("sellPoint", f.get("sellPoint"));
            m.put("hasTransaction", h.sold ? 1 : 0);
        }
        Account.Order o = draft ? null : a.activeOrder(h.kind, h.id);
        m.put("postType", draft ? 0 : a.postType(h, now));
        m.put("replaceFlag", o == null ? 0 : o.replaceFlag);
        m.put("appointmentRefreshStatus", h.booking == null ? 0 : 1);
        m.put("completeStatus", h.complete);
        m.put("auditStatus", h.auditStatus);
        m.put("violationReason", h.violationReason);
        m.put("status", draft ? 0 : h.onShelf ? 1 : h.sold ? 3 : 6);
        m.put("pagePulishTime", fmt(h.pub));
        m.put("pageOutTime", h.onShelf ? "" : fmt(h.out));
        if (!draft) {
            m.put("mLink", s.baseUrl() + "house/" + h.kind + "/" + h.id);
        }
        return m;
    }

    static String cover(Account.House h) {
        String imgs = h.form.get(h.kind == 1 ? "detailImage" : "parlorImage");
        return imgs == null || imgs.isEmpty() ? "" : imgs.split(",")[0];
    }

    /** ZFHouseDetail / ESFHouseDetail: the stored form, as strings (rent flags as booleans). */
    private Object detail(Account.House h, boolean house) {
        Map<String, Object> m = new LinkedHashMap<>(h.form);
        m.put("id", "" + h.id);
        m.put("originalId", "" + (house ? h.id : h.originalId));
        m.put("communityName", s.communityName(num(h.form.get("communityId"))));
        m.put("completeStatus", "" + h.complete);
        m.put("listImageUrl", cover(h));
        m.put("auditStatus", "" + h.auditStatus);
        for (Map.Entry<String, String> e : h.form.entrySet()) {
            if (h.kind == 1 && e.getKey().endsWith("Flag")) {
                m.put(e.getKey(), Boolean.parseBoolean(e.getValue()));
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- drafts and publishing

    private static Map<String, String> form(AgentServer.Req q) {
        Map<String, String> f = new HashMap<>(q.p);
        f.keySet().removeAll(Arrays.asList("token", "id", "originalId", "completeStatus"));
        return f;
    }

    /** Rules the publish screens check before they send completeStatus "1". */
    static boolean complete(Map<String, String> f, int k) {
        if (num(f.get("communityId")) <= 0 || num(f.get("room")) <= 0 || dbl(f.get("buildArea")) <= 0) {
            return false;
        }
        if (k == 1) {
            return num(f.get("rentType")) > 0 && dbl(f.get("rent")) > 0 && len(f, "title") >= 10
                    && len(f, "recommend") >= 10 && count(f, "detailImage") >= 4;
        }
        return dbl(f.get("sellPrice")) > 0 && len(f, "title") >= 10 && len(f, "sellPoint") >= 10 && len(f, "houseDesc") >= 10
                && len(f, "serviceDesc") >= 10 && count(f, "parlorImage") >= 3 && count(f, "roomImage") >= 1;
    }

    private static int len(Map<String, String> f, String key) {
        return f.get(key) == null ? 0 : f.get(key).length();
    }

    private static int count(Map<String, String> f, String key) {
        return len(f, key) == 0 ? 0 : f.get(key).split(",").length;
    }

    /**
     * The draft a form names. findHouseById answers originalId = id, so a form whose originalId equals its id
     * names that house (mType 0/2), unless the draft of that id is itself a copy of the same house.
     */
    private static Account.House draftOf(AgentServer.Req q, int k) {
        int id = q.i("id"), orig = q.i("originalId");
        Account.House d = q.user.draft(k, id);
        return d != null && orig > 0 && orig == id && d.originalId != orig ? null : d;
    }

    private Account.House newDraft(Account a, int k, int originalId, long now) {
        Account.House d = new Account.House(k, ++s.draftSeq[k]);
        d.originalId = originalId;
        d.createTime = now;
        a.drafts.add(d);
        return d;
    }

    private Object saveDraft(AgentServer.Req q, int k) throws AgentServer.Fail {
        Map<String, String> f = form(q);
        if (num(f.get("communityId")) <= 0) {
            throw new AgentServer.Fail(802);
        }
        Account.House d = draftOf(q, k);
        if (d == null) {
            int orig = q.i("originalId");
            d = newDraft(q.user, k, orig > 0 && q.user.house(k, orig) != null ? orig : 0, q.now);
        }
        d.form = f;
        d.complete = "1".equals(q.s("completeStatus")) && complete(f, k) ? 1 : 0;
        d.modifyTime = q.now;
        return map("id", d.id);
    }

    /** An off-shelf house can go back on shelf unless it is sold or violating. */
    private static void mayPutBack(Account.House h) throws AgentServer.Fail {
        if (h.sold) {
            throw new AgentServer.Fail(825);
        }
        if (h.auditStatus == 3) {
            throw new AgentServer.Fail(817);
        }
    }

    /**
     * Publishes the form when the package allows it. Editing a promoting house updates it in place and uses no
     * quota. Without a package, with an expired one or with the quota used up the form is kept as a complete
     * unpromoted draft and the answer is still a success (the screen tells which from RentHouseCtl/getCount).
     */
    private Object releaseDraft(AgentServer.Req q, int k) throws AgentServer.Fail {
        Map<String, String> f = form(q);
        Account.House d = draftOf(q, k);
        int orig = d != null ? d.originalId : q.i("originalId");
        Account.House h = orig > 0 ? found(q.user.house(k, orig), 808) : null;
        if (!"1".equals(q.s("completeStatus")) || !complete(f, k)) {
            throw new AgentServer.Fail(809);
        }
        if (h != null && !h.onShelf) {
            mayPutBack(h);
        }
        if (h != null && h.onShelf || q.user.rmCount(q.now) > 0) {
            if (h == null) {
                h = new Account.House(k, ++s.houseSeq[k]);
                h.createTime = q.now;
                q.user.houses.add(h);
            }
            h.form = f;
            h.complete = 1;
            if (h.onShelf) {
                h.modifyTime = q.now;
            } else {
                publish(h, q.now);
            }
            q.user.drafts.remove(d);
            return map("id", h.id);
        }
        if (d == null) {
            d = newDraft(q.user, k, orig, q.now);
        }
        d.form = f;
        d.complete = 1;
        d.modifyTime = q.now;
        return map("id", d.id);
    }

    /** Publishes an unpromoted draft; refuses (826/827/828, or 809 when not marked complete) when it cannot. */
    private Object release(AgentServer.Req q, int k) throws AgentServer.Fail {
        Account.House d = found(q.user.draft(k, q.i("id")), 808);
        if (d.complete == 0) {
            throw new AgentServer.Fail(809);
        }
        Account.House h = d.originalId > 0 ? q.user.house(k, d.originalId) : null;
        if (h == null || !h.onShelf) {
            q.user.needPack(q.now);
            if (q.user.rmCount(q.now) == 0) {
                throw new AgentServer.Fail(828);
            }
            if (h != null) {
                mayPutBack(h);
            }
        }
        if (h == null) {
            h = new Account.House(k, ++s.houseSeq[k]);
            h.createTime = q.now;
            q.user.houses.add(h);
        }
        h.form = d.form;
        h.complete = 1;
        if (!h.onShelf) {
            publish(h, q.now);
        }
        q.user.drafts.remove(d);
        return map("id", h.id);
    }

    private Object delete(AgentServer.Req q, int k) throws AgentServer.Fail {
        Account.House h = found(q.user.house(k, q.i("id")), 816);
        if (h.onShelf) {
            throw new AgentServer.Fail(816);
        }
        h.deleted = true;
        return map();
    }

    /** Takes a promoting house off shelf, or puts an off-shelf one back (which uses quota). */
    private Object updateStatus(AgentServer.Req q, int k) throws AgentServer.Fail {
        Account.House h = found(q.user.house(k, q.i("id")), 817);
        if (h.onShelf) {
            if (q.user.postType(h, q.now) != 3) {
                throw new AgentServer.Fail(817);
            }
            takeDown(h, q.now);
        } else {
            mayPutBack(h);
            q.user.needPack(q.now);
            if (q.user.rmCount(q.now) == 0) {
                throw new AgentServer.Fail(828);
            }
            publish(h, q.now);
        }
        return map();
    }

    // ---------------------------------------------------------------- refreshes

    private List<Account.House> promoting(AgentServer.Req q, int k, String key, int code) throws AgentServer.Fail {
        List<Account.House> out = new ArrayList<>();
        for (String id : q.s(key).split(",")) {
            Account.House h = q.user.house(k, num(id));
            if (h == null || !h.onShelf || out.contains(h)) {
                throw new AgentServer.Fail(code);
            }
            out.add(h);
        }
        return out;
    }

    private Object refresh(AgentServer.Req q, int k, String key, int code) throws AgentServer.Fail {
        q.user.needPack(q.now);
        List<Account.House> hs = promoting(q, k, key, code);
        if (q.user.rmRefresh(q.now) < hs.size()) {
            throw new AgentServer.Fail(824);
        }
        for (Account.House h : hs) {
            q.user.refresh(h, q.now);
        }
        return refreshData(q.user, hs.size(), q.now);
    }

    private static Object refreshData(Account a, int n, long now) {
        return map("idList", n, "refreshCount", a.refreshedOn(AgentServer.date(now)), "rmRefreshCount", a.rmRefresh(now));
    }

    /** Books refreshes: times like "905","1430" (at most 30, no repeats); day = number of days, 1 = today only. */
    private Object book(AgentServer.Req q, int k, String key, int code) throws AgentServer.Fail {
        q.user.needPack(q.now);
        List<Account.House> hs = promoting(q, k, key, code);
        TreeSet<Integer> minutes = new TreeSet<>();
        String[] times = q.s("times").split(",");
        for (String t : times) {
            int v = t.matches("\\d{3,4}") ? Integer.parseInt(t) : -1;
            if (v < 0 || v / 100 > 23 || v % 100 > 59 || !minutes.add(v / 100 * 60 + v % 100)) {
                throw new AgentServer.Fail(code);
            }
        }
        if (minutes.size() > 30 || q.i("day") < 1) {
            throw new AgentServer.Fail(code);
        }
        for (Account.House h : hs) {
            Account.Booking b = new Account.Booking();
            b.minutes = new int[minutes.size()];
            int i = 0;
            for (int m : minutes) {
                b.minutes[i++] = m;
            }
            b.first = AgentServer.date(q.now);
            b.days = q.i("day");
            b.done = q.now;
            h.booking = b;
        }
        return refreshData(q.user, hs.size(), q.now);
    }

    private static Object queryRefresh(Account.House h) {
        Account.Booking b = h.booking;
        if (b == null) {
            return map("startTime", "", "endTime", "", "times", "");
        }
        StringBuilder times = new StringBuilder();
        for (int m : b.minutes) {
            times.append(times.length() == 0 ? "" : ",").append(String.format("%02d:%02d", m / 60, m % 60));
        }
        return map("startTime", b.first.toString(), "endTime", b.first.plusDays(b.days - 1).toString(), "times", times.toString());
    }
}
