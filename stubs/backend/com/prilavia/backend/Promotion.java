/*
 * In-process replacement of the app's backend, for the tests and the start.
 * This file: UpRecommendCtl, the paid top promotion. Prices in fen per day from catalogue.json, 3- and 7-day
 * discounts, the balance charged (823 when too low) and refunded for days not begun, transactions recorded.
 */
package com.prilavia.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.prilavia.backend.AgentServer.USER;
import static com.prilavia.backend.AgentServer.fmt;
import static com.prilavia.backend.AgentServer.map;
import static com.prilavia.backend.AgentServer.num;
import static com.prilavia.backend.AgentServer.yuan;
import static com.prilavia.backend.Houses.found;

final class Promotion {
    private static final String[] DIRECT = {"", "东", "南", "西", "北", "南北", "东西", "东南", "东北", "西南", "西北"};
    private final AgentServer s;

    Promotion(AgentServer server) {
        s = server;
        for (int kind = 0; kind < 2; kind++) {
            final int k = kind;
            String by = k == 1 ? "ByRent" : "BySecond";
            s.on("UpRecommendCtl/up" + by, USER, q -> topped(q, k, false));
            s.on("UpRecommendCtl/upHistory" + by, USER, q -> topped(q, k, true));
            s.on("UpRecommendCtl/noUp" + by, USER, q -> s.houses.list(q, k, untopped(q.user, k, q.now), false, true, true));
        }
        s.on("UpRecommendCtl/getUpData", USER, this::getUpData);
        s.on("UpRecommendCtl/upRecommend", USER, this::upRecommend);
        s.on("UpRecommendCtl/cancelUpRecommend", USER, q -> {
            q.user.endOrder(found(q.user.activeOrder(q.i("houseType"), q.i("houseId")), 821), q.now);
            return map();
        });
        s.on("UpRecommendCtl/choice", USER, q -> s.houses.list(q, q.i("houseType"), untopped(q.user, q.i("houseType"), q.now), false, false, false));
        s.on("UpRecommendCtl/replaceData", USER, this::replaceData);
        s.on("UpRecommendCtl/replace", USER, this::replace);
        s.on("UpRecommendCtl/detail", USER, q -> {
            for (Account.Order o : q.user.orders) {
                if (o.no.equals(q.s("orderNo"))) {
                    return detail(q.user, o, q.now);
                }
            }
            throw new AgentServer.Fail(801);
        });
        s.on("UpRecommendCtl/delete", USER, q -> {
            Account.Order o = order(q.user, q.i("id"));
            if (o == null || o.status == 0 || o.deleteFlag == 1) {
                throw new AgentServer.Fail(820);
            }
            o.deleteFlag = 1;
            return map();
        });
    }

    private static Account.Order order(Account a, int id) {
        for (Account.Order o : a.orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /** Promoting houses of a kind without a top (postType 3), newest refresh first. */
    private static List<Account.House> untopped(Account a, int k, long now) {
        List<Account.House> out = new ArrayList<>();
        for (Account.House h : a.houses) {
            if (h.kind == k && a.postType(h, now) == 3) {
                out.add(h);
            }
        }
        out.sort((x, y) -> Long.compare(y.refreshTime, x.refreshTime));
        return out;
    }

    /** The 置顶中 tab (running or waiting tops) or the history tab (finished, not deleted) as ExpendInfo rows. */
    private Object topped(AgentServer.Req q, int k, boolean history) {
        List<Account.House> hs = new ArrayList<>();
        List<Account.Order> os = new ArrayList<>();
        for (int i = q.user.orders.size() - 1; i >= 0; i--) {
            Account.Order o = q.user.orders.get(i);
            Account.House h = house(q.user, o);
            if (o.kind == k && (history ? o.status == 1 && o.deleteFlag == 0 : o.status == 0) && h != null) {
                hs.add(h);
                os.add(o);
            }
        }
        List<Account.House> shown = history ? hs : s.houses.filter(q, k, hs);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < os.size(); i++) {
            if (shown.contains(hs.get(i))) {
                Map<String, Object> row = s.houses.row(q.user, hs.get(i), q.now, false);
                rows.add(map("upRecommendResult", info(q.user, os.get(i), q.now),
                        "rentHouseResult", k == 1 ? row : null, "secondHandHouseResult", k == 0 ? row : null));
            }
        }
        Map<String, Object> w = map("list", AgentServer.page(rows, q.i("currentPage"), 15, 1));
        if (!history && q.i("currentPage") <= 1) {
            w.put("communityList", s.houses.communityList(hs));
            w.put("housePriceList", s.cat.getAsJsonObject("housePrices").getAsJsonArray(k == 1 ? "rent" : "second"));
        }
        return w;
    }

    private static Account.House house(Account a, Account.Order o) {
        for (Account.House h : a.houses) {
            if (h.kind == o.kind && h.id == o.houseId) {
                return h;
            }
        }
        return null;
    }

    /** OrderInfo: fees in fen, times in ms; a running order counts the days begun so far. */
    private Map<String, Object> info(Account a, Account.Order o, long now) {
        int used = o.status == 0 ? Account.already(o, now) : o.actualDays;
        Account.House h = house(a, o);
        Map<String, Object> m = map("id", o.id, "no", o.no, "houseId", o.houseId, "houseType", o.kind, "day", o.day,
                "startTime", o.start, "endTime", o.end, "createTime", o.createTime, "originalPrice", o.upPrice,
                "price", o.upPrice, "totalFee", o.totalFee,
                "actualFee", o.status == 0 ? Math.min(o.totalFee, o.upPrice * used) : o.actualFee,
                "actualDays", used, "pageAlreadyDay", used, "replaceFlag", o.replaceFlag, "status", o.status,
                "cancelFlag", o.cancelFlag, "deleteFlag", o.deleteFlag);
        if (h != null) {
            m.put("title", h.form.get("title"));
            m.put("communityName", s.communityName(num(h.form.get("communityId"))));
            m.put("listImageUrl", Houses.cover(h));
        }
        return m;
    }

    /** Fee in fen for day 1, 3 or 7 at the catalogue's discounts (e.g. 9.5 = 95%). */
    private long fee(long upPrice, int day) {
        JsonObject top = s.cat.getAsJsonObject("top");
        double discount = day == 7 ? top.get("discountSeven").getAsDouble() : day == 3 ? top.get("discountThree").getAsDouble() : 10;
        return Math.round(upPrice * day * discount / 10);
    }

    private Account.House promoting(Account a, int kind, int id, long now, int code) throws AgentServer.Fail {
        Account.House h = a.house(kind, id);
        if (h == null || a.postType(h, now) != 3) {
            throw new AgentServer.Fail(code);
        }
        return h;
    }

    /** TopSetting: upPrice in fen per day, moneyOne/Three/Seven and accountAmout in yuan. */
    private Object getUpData(AgentServer.Req q) throws AgentServer.Fail {
        int k = q.i("houseType");
        Account.House h = found(q.user.house(k, q.i("houseId")), 808);
        if (!h.onShelf) {
            throw new AgentServer.Fail(808);
        }
        long up = s.upPrice(k);
        JsonObject top = s.cat.getAsJsonObject("top");
        return map("upPrice", (double) up, "moneyOne", fee(up, 1) / 100.0, "moneyThree", fee(up, 3) / 100.0,
                "moneySeven", fee(up, 7) / 100.0, "discountThree", top.get("discountThree").getAsDouble(),
                "discountSeven", top.get("discountSeven").getAsDouble(), "accountAmout", q.user.balance / 100.0,
                "result", s.houses.row(q.user, h, q.now, false));
    }

    /** A new top order starting tomorrow; the fee is charged now (tranType 0). */
    private Account.Order newOrder(Account a, int kind, int houseId, int day, long upPrice, long totalFee, int replaceFlag, long now) {
        Account.Order o = new Account.Order();
        o.id = Account.next();
        o.no = "TJ" + o.id;
        o.kind = kind;
        o.houseId = houseId;
        o.day = day;
        o.start = AgentServer.at(AgentServer.date(now).plusDays(1));
        o.end = AgentServer.at(AgentServer.date(now).plusDays(1 + day));
        o.upPrice = upPrice;
        o.totalFee = totalFee;
        o.replaceFlag = replaceFlag;
        o.createTime = now;
        a.orders.add(o);
        return o;
    }

    private Object upRecommend(AgentServer.Req q) throws AgentServer.Fail {
        int k = q.i("houseType"), day = q.i("day");
        if (day != 1 && day != 3 && day != 7) {
            throw new AgentServer.Fail(709);
        }
        q.user.needPack(q.now);
        Account.House h = promoting(q.user, k, q.i("houseId"), q.now, 819);
        long up = s.upPrice(k), total = fee(up, day);
        if (q.user.balance < total) {
            throw new AgentServer.Fail(823);
        }
        Account.Order o = newOrder(q.user, k, h.id, day, up, total, 1, q.now);
        q.user.balance -= total;
        q.user.trans.add(q.user.money(0, total, o.no, q.now));
        return info(q.user, o, q.now);
    }

    private Object replaceData(AgentServer.Req q) throws AgentServer.Fail {
        int k = q.i("houseType");
        Account.Order o = found(q.user.activeOrder(k, q.i("oldHouseId")), 808);
        promoting(q.user, k, q.i("houseId"), q.now, 808);
        return map("recommend", info(q.user, o, q.now), "newUpPrice", s.upPrice(k), "amount", q.user.balance / 100.0);
    }

    /**
     * Moves a running top to another house from tomorrow: the old order ends with the days begun, a new order
     * takes the days left at the new price, and the difference the screen shows is charged (0) or refunded (2).
     */
    private Object replace(AgentServer.Req q) throws AgentServer.Fail {
        Account.Order o = order(q.user, q.i("recommendId"));
        if (o == null || o.status != 0) {
            throw new AgentServer.Fail(822);
        }
        Account.House h = promoting(q.user, o.kind, q.i("houseId"), q.now, 822);
        int used = Account.already(o, q.now), left = o.day - used;
        if (left <= 0) {
            throw new AgentServer.Fail(822);
        }
        long up = s.upPrice(o.kind), diff = up * left - (o.totalFee - o.upPrice * used);
        if (diff > q.user.balance) {
            throw new AgentServer.Fail(823);
        }
        o.status = 1;
        o.actualDays = used;
        o.actualFee = Math.min(o.totalFee, o.upPrice * used);
        o.replaceFlag = 0;
        Account.Order n = newOrder(q.user, o.kind, h.id, left, up, up * left, 0, q.now);
        q.user.balance -= diff;
        if (diff != 0) {
            q.user.trans.add(q.user.money(diff > 0 ? 0 : 2, Math.abs(diff), n.no, q.now));
        }
        return info(q.user, n, q.now);
    }

    /** MyRecommenOrder: all strings, money in yuan. */
    private Object detail(Account a, Account.Order o, long now) {
        Account.House h = house(a, o);
        Map<String, String> f = h.form;
        int used = o.status == 0 ? Account.already(o, now) : o.actualDays;
        int direct = num(f.get("direct"));
        return map("id", "" + o.id, "no", o.no, "houseId", "" + o.houseId, "houseType", "" + o.kind,
                "title", f.get("title"), "pageTitle", f.get("title"), "status", "" + o.status,
                "originalPrice", yuan(o.upPrice), "day", "" + o.day, "actualDays", "" + used,
                "startTime", fmt(o.start), "endTime", fmt(o.status == 0 ? o.end : Math.min(o.end, o.start + used * AgentServer.DAY)),
                "totalFee", yuan(o.totalFee), "actualFee", yuan(o.status == 0 ? Math.min(o.totalFee, o.upPrice * used) : o.actualFee),
                "listImageUrl", Houses.cover(h), "communityName", s.communityName(num(f.get("communityId"))),
                "huXing", num(f.get("room")) + "室" + num(f.get("parlor")) + "厅", "buildArea", f.get("buildArea"),
                "direct", direct > 0 && direct < DIRECT.length ? DIRECT[direct] : "",
                "sellPrice", f.get(o.kind == 1 ? "rent" : "sellPrice"), "publishTime", fmt(h.pub),
                "createTime", fmt(o.createTime));
    }
}
