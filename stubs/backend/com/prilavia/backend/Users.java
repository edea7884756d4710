/*
 * In-process replacement of the app's backend, for the tests and the start.
 * This file: Users (SMS codes, register, logins with one live token per account, password and mobile changes),
 * Profiles (company and store catalogue, uploads served back, identity verification) and AppInfoCtl.
 */
package com.prilavia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.prilavia.backend.AgentServer.FREE;
import static com.prilavia.backend.AgentServer.OPEN;
import static com.prilavia.backend.AgentServer.USER;
import static com.prilavia.backend.AgentServer.map;

final class Users {
    private static final String MOBILE = "^1\\d{10}$", NAME = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    private final AgentServer s;

    Users(AgentServer server) {
        s = server;
        s.on("Users/generateIdentifyCode", FREE, q -> {
            String mobile = mobile(q.s("mobile"));
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.codes.put(mobile, code);
            System.out.println("[backend] SMS code for " + mobile + ": " + code);
            return map();
        });
        s.on("Users/register", FREE, q -> {
            String mobile = mobile(q.s("mobile")), name = q.s("username");
            if (!name.matches(NAME)) {
                throw new AgentServer.Fail(703);
            }
            if (s.byMobile(mobile) != null) {
                throw new AgentServer.Fail(701);
            }
            if (s.accounts.containsKey(name)) {
                throw new AgentServer.Fail(702);
            }
            code(mobile, q.s("identifyingCode"));
            Account a = s.newAccount(name, mobile, q.s("password"));
            return login(a);
        });
        s.on("Users/loginByMobile", FREE, q -> password(found(s.byMobile(q.s("mobile")), 704), q.s("password")));
        s.on("Users/loginByUsername", FREE, q -> password(found(s.accounts.get(q.s("username")), 705), q.s("password")));
        s.on("Users/logout", USER, q -> {
            s.endSession(q.user);
            return map();
        });
        s.on("Users/forgotPassword", FREE, q -> {
            Account a = found(s.byMobile(mobile(q.s("mobile"))), 704);
            code(a.mobile, q.s("identifyingCode"));
            a.password = q.s("newPassword");
            a.updateTime = q.now;
            return login(a);
        });
        s.on("Users/modifyPassword", OPEN, q -> {
            Account a = found(s.byMobile(q.s("mobile")), 704);
            code(a.mobile, q.s("identifyingCode"));
            a.password = q.s("newPassword");
            a.updateTime = q.now;
            s.endSession(a);
            return s.user(a);
        });
        s.on("Users/modifyMobile", USER, q -> {
            Account a = q.user;
            String old = q.s("oldMobile"), now = mobile(q.s("newMobile"));
            if (!old.equals(a.mobile)) {
                throw new AgentServer.Fail(704);
            }
            Account other = s.byMobile(now);
            if (other != null) {
                throw new AgentServer.Fail(710);
            }
            check(old, q.s("oldIdentifyingCode"));
            check(now, q.s("newIdentifyingCode"));
            s.codes.remove(old);
            s.codes.remove(now);
            a.mobile = now;
            a.updateTime = q.now;
            return s.user(a);
        });
        s.on("Users/me", USER, q -> s.user(q.user));

        s.on("AppInfoCtl/appInfo", OPEN, q -> map("versionCode", s.latestVersion,
                "tips", s.cat.getAsJsonObject("latestVersion").get("tips").getAsString(),
                "downloadUrl", s.baseUrl() + "download/agent-" + s.latestVersion + ".apk"));

        s.on("Profiles/companies", OPEN, q -> catalogue(q, "companies", null));
        s.on("Profiles/stores", OPEN, q -> catalogue(q, "stores", q.s("companyId")));
        s.on("Profiles/upload", USER, q -> {
            byte[] data = q.files.get("files");
            if (data == null || data.length == 0) {
                throw new AgentServer.Fail(804);
            }
            String ext = q.fileNames.get("files").toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            String path = "files/" + q.user.id + "-" + Account.next() + ext;
            s.files.put(path, data);
            return map("url", s.baseUrl() + path);
        });
        s.on("Profiles/authenticate", USER, q -> {
            Account a = q.user;
            if (q.s("nickname").isEmpty() || q.i("sex") < 1 || q.i("sex") > 2 || q.s("IDNo").isEmpty()) {
                throw new AgentServer.Fail(709);
            }
            a.nickname = q.s("nickname");
            a.sex = q.i("sex");
            a.IDNo = q.s("IDNo");
            a.companyName = q.s("companyName");
            a.companyId = q.s("companyId");
            a.storeName = q.s("storeName");
            a.storeId = q.s("storeId");
            a.avatar = q.s("avatar");
            a.IDPicFront = q.s("idPicFront");
            a.IDPicBack = q.s("idPicBack");
            a.businessCard = q.s("businessCard");
            a.type = 3;
            a.reason = "";
            a.updateTime = q.now;
            return s.user(a);
        });
    }

    private static <T> T found(T t, int code) throws AgentServer.Fail {
        return Houses.found(t, code);
    }

    private static String mobile(String m) throws AgentServer.Fail {
        if (!m.matches(MOBILE)) {
            throw new AgentServer.Fail(709);
        }
        return m;
    }

    private void check(String mobile, String code) throws AgentServer.Fail {
        if (code.isEmpty() || !code.equals(s.codes.get(mobile))) {
            throw new AgentServer.Fail(707);
        }
    }

    /** Checks the code sent to this mobile and uses it up. */
    private void code(String mobile, String code) throws AgentServer.Fail {
        check(mobile, code);
        s.codes.remove(mobile);
    }

    private Object password(Account a, String password) throws AgentServer.Fail {
        if (!a.password.equals(password)) {
            throw new AgentServer.Fail(706);
        }
        return login(a);
    }

    private Object login(Account a) {
        s.issueToken(a);
        return s.user(a);
    }

    /** Companies or stores whose name holds the keyword, 0-based pages of pageSize (20). */
    private Object catalogue(AgentServer.Req q, String key, String companyId) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.cat.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            boolean ofCompany = companyId == null || companyId.isEmpty() || "null".equals(companyId)
                    || companyId.equals(o.get("companyId").getAsString());
            if (ofCompany && o.get("name").getAsString().contains(q.s("name"))) {
                out.add(companyId == null ? map("id", o.get("id").getAsString(), "name", o.get("name").getAsString())
                        : map("id", o.get("id").getAsString(), "name", o.get("name").getAsString(),
                        "brokerCompanyId", o.get("companyId").getAsString()));
            }
        }
        return AgentServer.page(out, q.i("page"), q.i("pageSize") > 0 ? q.i("pageSize") : 20, 0);
    }
}
