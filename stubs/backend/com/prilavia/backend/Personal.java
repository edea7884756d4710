/*
 * In-process replacement of the app's backend, for the tests and the start.
 * This file: Application/index (home), Personal (orders, transactions, balance, package usage) and Customers,
 * all computed from the account's package, recharges, promotions, refreshes, listings and customers.
 */
package com.prilavia.backend;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.prilavia.backend.AgentServer.DAY;
import static com.prilavia.backend.AgentServer.USER;
import static com.prilavia.backend.AgentServer.fmt;
import static com.prilavia.backend.AgentServer.map;
import static com.prilavia.backend.AgentServer.num;
import static com.prilavia.backend.AgentServer.yuan;

final class Personal {
    private final AgentServer s;

    Personal(AgentServer server) {
        s = server;
        s.on("Application/index", USER, this::home);
        s.on("Personal/orderInfo", USER, this::orders);
        s.on("Personal/transaction", USER, this::transactions);
        s.on("Personal/balance", USER, q -> q.user.balance / 100.0);
        s.on("Personal/packageVInfo", USER, q -> map("charts", charts(q.user, q.now), "packageOrder", pack(q.user, q.now),
                "portData", Houses.portData(q.user, q.now), "packageVs", s.cat.getAsJsonArray("packages")));

        s.on("Customers/customerList", USER, q -> {
            List<Account.Customer> out = new ArrayList<>(q.user.customers);
            Collections.reverse(out);
            return out;
        });
        s.on("Customers/customerDetail", USER, q -> customer(q));
        s.on("Customers/customerDelete", USER, q -> {
            q.user.customers.remove(customer(q));
            return map();
        });
        s.on("Customers/insertCustomerInfo", USER, q -> {
            if (q.s("customName").isEmpty() || q.i("customSex") < 1 || q.i("customSex") > 2) {
                throw new AgentServer.Fail(709);
            }
            Account.Customer c = new Account.Customer();
            c.customId = Account.next();
            c.customName = q.s("customName");
            c.customSex = q.i("customSex");
            c.customNumber = q.s("customNumber");
            c.purposeArea = q.s("purposeArea");
            c.businessArea = q.s("businessArea");
            c.budget = q.s("budget");
            c.purposeAcreage = q.s("purposeAcreage");
            c.room = q.i("room");
            c.parlor = q.i("parlor");
            c.kitchen = q.i("kitchen");
            c.bath = q.i("bath");
            c.note = q.s("note");
            c.createTime = q.now;
            c.createTimeStr = fmt(q.now);
            q.user.customers.add(c);
            return c;
        });
    }

    private static Account.Customer customer(AgentServer.Req q) throws AgentServer.Fail {
        for (Account.Customer c : q.user.customers) {
            if (c.customId == q.i("id")) {
                return c;
            }
        }
        throw new AgentServer.Fail(803);
    }

    /** PackageOrder of the current package (type 1 running, 2 expired), or null when none was ever given. */
    private static Map<String, Object> pack(Account a, long now) {
        Account.Pack p = a.pack();
        return p == null ? null : map("id", p.id, "userId", a.id, "name", p.name, "publishCount", p.publishCount,
                "freshCount", p.freshCount, "validDays", p.validDays, "startTime", fmt(p.start), "endTime", fmt(p.end),
                "remainingDays", a.remainingDays(now), "type", a.active(now) ? 1 : 2);
    }

    private Object home(AgentServer.Req q) {
        Account a = q.user;
        List<Object> images = new ArrayList<>();
        for (JsonElement e : s.cat.getAsJsonArray("banners")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            images.add(map("url", s.baseUrl() + "img/" + name + ".png", "jump", s.baseUrl() + "page/" + name));
        }
        List<Object> picks = new ArrayList<>();
        for (int i = a.houses.size() - 1; i >= 0 && picks.size() < 5; i--) {
            Account.House h = a.houses.get(i);
            if (h.kind == 0 && a.postType(h, q.now) == 3) {
                picks.add(s.houses.row(a, h, q.now, false));
            }
        }
        return map("user", map("username", a.username, "type", a.type, "typeName", new String[]{"未认证", "已认证", "审核未通过", "审核中"}[a.type],
                "avatar", a.avatar, "reason", a.reason, "mobile", a.mobile, "nickname", a.nickname),
                "packageOrder", pack(a, q.now), "packageVs", s.cat.getAsJsonArray("packages"),
                "portData", Houses.portData(a, q.now), "isUse", a.houses.isEmpty() && a.drafts.isEmpty() ? 0 : 1,
                "images", images, "secondHandHouses", picks,
                "reason", picks.isEmpty() ? "" : "您有" + picks.size() + "条二手房源正在推广且未置顶，置顶后展示在列表顶部，曝光更多");
    }

    private Object orders(AgentServer.Req q) {
        Account a = q.user;
        List<Object> packs = new ArrayList<>(), recharges = new ArrayList<>(), recommends = new ArrayList<>(), all = new ArrayList<>();
        for (int i = a.packs.size() - 1; i >= 0; i--) {
            Account.Pack p = a.packs.get(i);
            Map<String, Object> m = map("id", "" + p.id, "userId", "" + a.id, "type", p == a.pack() && a.active(q.now) ? "1" : "2",
                    "name", p.name, "publishCount", "" + p.publishCount, "freshCount", "" + p.freshCount,
                    "validDays", "" + p.validDays, "startTime", fmt(p.start), "endTime", fmt(p.end), "no", p.no,
                    "buyType", "1", "price", "" + p.price, "createTime", fmt(p.createTime));
            packs.add(m);
            all.add(with(m, "orderType", "0"));
        }
        for (int i = a.recharges.size() - 1; i >= 0; i--) {
            Account.Money r = a.recharges.get(i);
            Map<String, Object> m = map("id", "" + r.id, "userId", "" + a.id, "no", r.no, "settleAmount", yuan(r.fen),
                    "give", "0.00", "realAmount", yuan(r.fen), "createTime", fmt(r.createTime));
            recharges.add(m);
            all.add(with(m, "orderType", "2"));
        }
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Account.Order o = a.orders.get(i);
            Map<String, Object> m = map("id", "" + o.id, "agentId", "" + a.id, "no", o.no, "createTime", fmt(o.createTime),
                    "houseType", "" + o.kind, "houseInfo", houseInfo(a, o), "day", "" + o.day, "startTime", fmt(o.start),
                    "endTime", fmt(o.end), "totalFee", yuan(o.totalFee), "actualFee", yuan(o.actualFee),
                    "actualDays", "" + o.actualDays, "status", "" + o.status);
            recommends.add(m);
            all.add(with(m, "orderType", "1"));
        }
        return map("packageOrders", packs, "rechargeOrders", recharges, "recommends", recommends, "allOrder", all);
    }

    private static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        Map<String, Object> c = map();
        c.putAll(m);
        c.put(key, value);
        return c;
    }

    private String houseInfo(Account a, Account.Order o) {
        for (Account.House h : a.houses) {
            if (h.kind == o.kind && h.id == o.houseId) {
                return s.communityName(num(h.form.get("communityId"))) + " " + h.form.get("title");
            }
        }
        return "";
    }

    /** The ledger newest first, filtered by tranType, 1-based pages, grouped under month titles. */
    private Object transactions(AgentServer.Req q) {
        List<Account.Money> picked = new ArrayList<>();
        for (Account.Money m : q.user.trans) {
            if (q.s("tranType").isEmpty() || q.s("tranType").equals("" + m.tranType)) {
                picked.add(0, m);
            }
        }
        List<Object> groups = new ArrayList<>();
        List<Object> rows = null;
        String title = null;
        for (Account.Money m : AgentServer.page(picked, q.i("page"), q.i("pageSize") > 0 ? q.i("pageSize") : 15, 1)) {
            String t = AgentServer.date(m.createTime).format(DateTimeFormatter.ofPattern("yyyy年MM月"));
            if (!t.equals(title)) {
                title = t;
                rows = new ArrayList<>();
                groups.add(map("title", t, "transactions", rows));
            }
            rows.add(map("id", "" + m.id, "userId", "" + q.user.id, "createTime", fmt(m.createTime), "tranType", "" + m.tranType,
                    "referenceNo", m.no, "amount", yuan(m.fen), "settleAmount", yuan(m.fen), "amountA", yuan(m.fen)));
        }
        return map("totalCount", picked.size(), "transactionsData", groups);
    }

    /** Refreshes per day over 7/30/90 days up to today, and yesterday's by hour (8-9 .. 23-24, then 0-8). */
    private static Object charts(Account a, long now) {
        Map<String, Object> c = map();
        LocalDate today = AgentServer.date(now);
        for (int n : new int[]{7, 30, 90}) {
            List<String> x = new ArrayList<>(), y = new ArrayList<>();
            for (int d = n - 1; d >= 0; d--) {
                x.add(today.minusDays(d).toString());
                y.add("" + a.refreshedOn(today.minusDays(d)));
            }
            c.put("xdatas" + n, x);
            c.put("ydatas" + n, y);
        }
        long y0 = AgentServer.at(today.minusDays(1));
        int[] hours = new int[24];
        for (long[] r : a.refreshes) {
            if (r[0] >= y0 && r[0] < y0 + DAY) {
                hours[java.time.Instant.ofEpochMilli(r[0]).atZone(AgentServer.ZONE).getHour()]++;
            }
        }
        List<Object> details = new ArrayList<>();
        for (int h = 8; h < 24; h++) {
            details.add(map("count", "" + hours[h]));
        }
        int night = 0;
        for (int h = 0; h < 8; h++) {
            night += hours[h];
        }
        details.add(map("count", "" + night));
        c.put("details", details);
        return c;
    }
}
