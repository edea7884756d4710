/*
 * In-process replacement of the app's backend, for the tests and the start.
 * This file: one account's state in memory (profile, package, balance, listings, refreshes and bookings, top
 * orders, customers) and the package, quota and clock rules they share.
 */
package com.prilavia.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.prilavia.backend.AgentServer.DAY;

class Account {
    int id, type, sex;
    String username, mobile, password, token = "", nickname = "", avatar = "", reason = "", IDNo = "", companyName = "",
            companyId = "", storeName = "", storeId = "", businessCard = "", IDPicFront = "", IDPicBack = "";
    long createTime, updateTime;
    /** The promotion balance in fen. */
    long balance;
    final List<Pack> packs = new ArrayList<>();
    final List<Money> recharges = new ArrayList<>(), trans = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Customer> customers = new ArrayList<>();
    final List<House> houses = new ArrayList<>(), drafts = new ArrayList<>();
    private static int ids = 1000;
    /** Every refresh done: {time, kind, houseId}. */
    final List<long[]> refreshes = new ArrayList<>();

    /** A bought port package (bought offline; only the Java API gives one). */
    static class Pack {
        int id, publishCount, freshCount, validDays, price;
        String no, name;
        long start, end, createTime;
    }

    /** A recharge order or a transaction (tranType 0 spend, 1 recharge, 2 refund); no is the order no. */
    static class Money {
        int id, tranType;
        long fen, createTime;
        String no;
    }

    /** A top promotion order; fees in fen. status 0 running or waiting, 1 finished (ended, cancelled or replaced). */
    static class Order {
        int id, kind, houseId, day, status, actualDays, cancelFlag, deleteFlag, replaceFlag;
        String no;
        long start, end, upPrice, totalFee, actualFee, createTime;
    }

    /** A draft (unpromoted) or a house; kind 0 second-hand, 1 rent. form holds the publish screen's fields. */
    static class House {
        final int kind, id;
        int originalId, complete, auditStatus = 2;
        Map<String, String> form = new HashMap<>();
        boolean onShelf, deleted, sold;
        String violationReason = "";
        long createTime, modifyTime, pub, out, refreshTime;
        Booking booking;

        House(int kind, int id) {
            this.kind = kind;
            this.id = id;
        }
    }

    /** Booked refreshes: minutes of the day, on days first .. first+days-1; done holds the last instant handled. */
    static class Booking {
        int[] minutes;
        LocalDate first;
        int days;
        long done;
    }

    /** Field names as the app's Customer model has them. */
    static class Customer {
        int customId, customSex, room, parlor, kitchen, bath;
        String customName, customNumber, budget, purposeArea, businessArea, purposeAcreage, note, createTimeStr;
        long createTime;
    }

    /** A new id for accounts, orders, packages, money records and customers. */
    static synchronized int next() {
        return ++ids;
    }

    Money money(int tranType, long fen, String no, long time) {
        Money m = new Money();
        m.id = next();
        m.tranType = tranType;
        m.fen = fen;
        m.no = no;
        m.createTime = time;
        return m;
    }

    Pack pack() {
        return packs.isEmpty() ? null : packs.get(packs.size() - 1);
    }

    boolean active(long now) {
        return pack() != null && now < pack().end;
    }

    void needPack(long now) throws AgentServer.Fail {
        if (pack() == null) {
            throw new AgentServer.Fail(826);
        }
        if (!active(now)) {
            throw new AgentServer.Fail(827);
        }
    }

    int remainingDays(long now) {
        return active(now) ? (int) ((pack().end - now + DAY - 1) / DAY) : 0;
    }

    House house(int kind, int id) {
        for (House h : houses) {
            if (h.kind == kind && h.id == id && !h.deleted) {
                return h;
            }
        }
        return null;
    }

    House draft(int kind, int id) {
        for (House h : drafts) {
            if (h.kind == kind && h.id == id) {
                return h;
            }
        }
        return null;
    }

    int pubCount() {
        int n = 0;
        for (House h : houses) {
            n += h.onShelf ? 1 : 0;
        }
        return n;
    }

    int rmCount(long now) {
        return active(now) ? Math.max(0, pack().publishCount - pubCount()) : 0;
    }

    int refreshedOn(LocalDate day) {
        long from = AgentServer.at(day), to = AgentServer.at(day.plusDays(1));
        int n = 0;
        for (long[] r : refreshes) {
            n += r[0] >= from && r[0] < to ? 1 : 0;
        }
        return n;
    }

    int rmRefresh(long now) {
        return active(now) ? Math.max(0, pack().freshCount - refreshedOn(AgentServer.date(now))) : 0;
    }

    void refresh(House h, long time) {
        refreshes.add(new long[]{time, h.kind, h.id});
        h.refreshTime = time;
    }

    Order activeOrder(int kind, int houseId) {
        for (Order o : orders) {
            if (o.status == 0 && o.kind == kind && o.houseId == houseId) {
                return o;
            }
        }
        return null;
    }

    /** 3 promoting, 4 top booked (starts later), 2 topped now; 0 when not on shelf. */
    int postType(House h, long now) {
        if (!h.onShelf) {
            return 0;
        }
        Order o = activeOrder(h.kind, h.id);
        return o == null ? 3 : now >= o.start ? 2 : 4;
    }

    /** Days of a top order begun by now (today counts). */
    static int already(Order o, long now) {
        return now < o.start ? 0 : (int) Math.min(o.day, (now - o.start) / DAY + 1);
    }

    /** Ends a running top order now and refunds the days not begun (tranType 2). */
    void endOrder(Order o, long now) {
        int used = already(o, now);
        long back = Math.max(0, o.totalFee - o.upPrice * used);
        o.status = 1;
        o.cancelFlag = 1;
        o.actualDays = used;
        o.actualFee = o.totalFee - back;
        if (back > 0) {
            balance += back;
            trans.add(money(2, back, o.no, now));
        }
    }

    /**
     * Brings the state up to now: an expired package takes every house off shelf (and ends its tops), booked
     * refreshes whose time has passed are done while the day's quota lasts, and top orders start and end.
     */
    void sync(long now) {
        Pack p = pack();
        if (p != null && now >= p.end) {
            for (Order o : orders) {
                if (o.status == 0) {
                    endOrder(o, Math.max(o.createTime, p.end));
                }
            }
            for (House h : houses) {
                if (h.onShelf) {
                    Houses.takeDown(h, p.end);
                }
            }
        }
        List<long[]> due = new ArrayList<>();
        for (House h : houses) {
            Booking b = h.booking;
            if (b == null) {
                continue;
            }
            for (int d = 0; d < b.days; d++) {
                for (int m : b.minutes) {
                    long t = AgentServer.at(b.first.plusDays(d)) + m * 60000L;
                    if (t > b.done && t <= now) {
                        due.add(new long[]{t, h.kind, h.id});
                    }
                }
            }
            b.done = now;
            if (now >= AgentServer.at(b.first.plusDays(b.days))) {
                h.booking = null;
            }
        }
        due.sort((x, y) -> Long.compare(x[0], y[0]));
        for (long[] r : due) {
            House h = house((int) r[1], (int) r[2]);
            if (h != null && h.onShelf && p != null && r[0] < p.end && refreshedOn(AgentServer.date(r[0])) < p.freshCount) {
                refresh(h, r[0]);
            }
        }
        for (Order o : orders) {
            if (o.status == 0 && now >= o.end) {
                o.status = 1;
                o.actualDays = o.day;
                o.actualFee = o.totalFee;
            }
        }
    }
}
