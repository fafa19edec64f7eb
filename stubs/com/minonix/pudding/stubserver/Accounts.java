/*
 * Part of the stand-in for the app's HTTP API server: the accounts it keeps in memory, answered under
 * /users/... Validation codes are "sent by SMS" by keeping the last one per phone, which a test reads
 * with lastCode(phone). Passwords arrive hashed by the app and are compared as they are. An account's
 * robot list (/mainctrls/list) is the robots it belongs to.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

    static final int PHONE_NOT_REGISTERED = -110;
    static final int WRONG_PASSWORD = -111;
    static final int PHONE_REGISTERED = -115;
    static final int WRONG_CODE = -30;
    static final int TOKEN_INVALID = -102;
    static final int PHONE_NOT_CHANGED = -136;

    static final class Account {
        final String userId = UUID.randomUUID().toString();
        String phone;
        String passwd;
        String name;
        String avatar;
        String token;
        String pushId;
        final JsonArray masters = new JsonArray();
    }

    private final Map<String, Account> byPhone = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    Accounts(StubServer server) {
        server.on("/users/sendcode", this::sendCode);
        server.on("/users/register", this::register);
        server.on("/users/login", this::login);
        server.on("/users/resetpwd", this::resetPwd);
        server.on("/users/updatepwd", r -> {
            Account account = auth(r);
            checkPassword(account, r.string("oldpasswd"));
            account.passwd = r.string("newpasswd");
            return null;
        });
        server.on("/users/updatename", r -> {
            auth(r).name = r.string("name");
            return null;
        });
        server.on("/users/uploadimage", r -> {
            auth(r);
            JsonObject data = new JsonObject();
            data.addProperty("img", server.storeFile(r.file, ".jpg"));
            return data;
        });
        server.on("/users/updateavatar", r -> {
            auth(r).avatar = r.string("imgPath");
            return null;
        });
        server.on("/users/updatephone", this::updatePhone);
        server.on("/mainctrls/list", r -> {
            JsonObject data = new JsonObject();
            data.add("mcids", auth(r).masters);
            return data;
        });
    }

    /** The last validation code sent to a phone, as its owner reads it from the SMS. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The URL of the avatar an account has set, or null. */
    public String avatar(String phone) {
        Account account = byPhone.get(phone);
        return account == null ? null : account.avatar;
    }

    /** The push channel the account's app logged in with last, or null. */
    public String pushId(String phone) {
        Account account = byPhone.get(phone);
        return account == null ? null : account.pushId;
    }

    /** Ends every session, as the server does when tokens time out. */
    public void expireTokens() {
        for (Account account : byPhone.values()) {
            account.token = null;
        }
    }

    Account byUserId(String userId) {
        for (Account account : byPhone.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        throw new IllegalArgumentException("no user " + userId);
    }

    /** The account registered with a phone, or null. */
    Account withPhone(String phone) {
        return byPhone.get(phone);
    }

    /** The account whose user id and token the request carries. */
    Account auth(StubServer.Request r) throws StubServer.Failure {
        String myid = r.string("myid");
        String token = r.string("token");
        for (Account account : byPhone.values()) {
            if (account.userId.equals(myid) && token != null && token.equals(account.token)) {
                return account;
            }
        }
        throw new StubServer.Failure(TOKEN_INVALID, "token invalid");
    }

    private JsonElement sendCode(StubServer.Request r) throws StubServer.Failure {
        String phone = r.string("phone");
        String usage = r.string("usage");
        if ("password".equals(usage) && !byPhone.containsKey(phone)) {
            throw new StubServer.Failure(PHONE_NOT_REGISTERED, "phone not registered");
        }
        if (("register".equals(usage) || "modify-phone".equals(usage)) && byPhone.containsKey(phone)) {
            throw new StubServer.Failure(PHONE_REGISTERED, "phone registered");
        }
        codes.put(phone, String.format("%04d", random.nextInt(10000)));
        return null;
    }

    private void checkCode(String phone, String code) throws StubServer.Failure {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new StubServer.Failure(WRONG_CODE, "wrong code");
        }
        codes.remove(phone);
    }

    private void checkPassword(Account account, String passwd) throws StubServer.Failure {
        if (passwd == null || !passwd.equals(account.passwd)) {
            throw new StubServer.Failure(WRONG_PASSWORD, "wrong password");
        }
    }

    private JsonElement register(StubServer.Request r) throws StubServer.Failure {
        String phone = r.string("phonenum");
        if (byPhone.containsKey(phone)) {
            throw new StubServer.Failure(PHONE_REGISTERED, "phone registered");
        }
        checkCode(phone, r.string("validcode"));
        Account account = new Account();
        account.phone = phone;
        account.name = phone;
        account.passwd = r.string("passwd");
        byPhone.put(phone, account);
        return loginData(account);
    }

    private JsonElement login(StubServer.Request r) throws StubServer.Failure {
        Account account = byPhone.get(r.string("phonenum"));
        if (account == null) {
            throw new StubServer.Failure(PHONE_NOT_REGISTERED, "phone not registered");
        }
        checkPassword(account, r.string("passwd"));
        account.pushId = r.string("pushid");
        return loginData(account);
    }

    private JsonElement resetPwd(StubServer.Request r) throws StubServer.Failure {
        String phone = r.string("phonenum");
        Account account = byPhone.get(phone);
        if (account == null) {
            throw new StubServer.Failure(PHONE_NOT_REGISTERED, "phone not registered");
        }
        checkCode(phone, r.string("validcode"));
        account.passwd = r.string("newpasswd");
        return null;
    }

    private JsonElement updatePhone(StubServer.Request r) throws StubServer.Failure {
        Account account = auth(r);
        String newPhone = r.string("newPhone");
        if (account.phone.equals(newPhone)) {
            throw new StubServer.Failure(PHONE_NOT_CHANGED, "phone not changed");
        }
        if (byPhone.containsKey(newPhone)) {
            throw new StubServer.Failure(PHONE_REGISTERED, "phone registered");
        }
        checkCode(newPhone, r.string("validCode"));
        byPhone.remove(account.phone);
        account.phone = newPhone;
        byPhone.put(newPhone, account);
        return null;
    }

    /** A new session: the account as LoginData with a fresh token. */
    private JsonElement loginData(Account account) {
        account.token = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("userId", account.userId);
        data.addProperty("token", account.token);
        data.addProperty("name", account.name);
        data.addProperty("phone", account.phone);
        data.addProperty("avatar", account.avatar);
        data.add("masters", account.masters);
        return data;
    }
}
