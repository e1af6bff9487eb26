// Stand-in for the app's API server, used by the tests and the start command.
// Plain JDK HttpServer on 127.0.0.1; all state lives in memory, seeded from stub-server-data.json.
package com.selnotro.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** Seed file, loaded from the (test) class path. */
    public static final String DATA_RESOURCE = "/stub-server-data.json";

    static final int OK = 0;
    static final int WRONG_CREDENTIALS = 201001;
    static final int SECURE_CODE_REQUIRED = 201020;
    static final int INVALID_ACCESS_TOKEN = 201030;
    static final int WRONG_OLD_PASSWORD = 201040;
    static final int PASSWORD_BREAKS_RULES = 201041;
    static final int USER_NOT_FOUND = 201050;
    static final int INVALID_NAME = 202001;
    static final int INVALID_GENDER = 202002;
    static final int INVALID_BIRTHDAY = 202003;
    static final int NO_SUCH_MEDIA = 204001;
    static final int NO_SUCH_SESSION = 205001;
    static final int EMPTY_MESSAGE = 205002;
    static final int NO_SUCH_DISCUSSION = 205003;
    static final int MEDIA_NOT_IMAGE = 204002;
    static final int APP_ENFORCED = 205001;
    static final int NO_SUCH_APP = 205002;
    static final int INVALID_MOBILE = 207001;
    static final int WRONG_SECURE_CODE = 207002;
    static final int INVALID_WALLET_TOKEN = 207003;
    static final int INVALID_PAY_PASSWORD = 207004;
    static final int WRONG_PAY_PASSWORD = 207006;
    static final int PAY_PASSWORD_NOT_SET = 207005;
    static final int NOT_WALLET_MOBILE = 207007;
    static final int BALANCE_NOT_ENOUGH = 207010;
    static final int INVALID_RED_ENVELOPE = 207011;
    static final int RED_ENVELOPE_GRABBED = 207042;
    static final int MAX_NAME_LENGTH = 20;
    static final int DROPBOX_NO_SUCH_FILE = 204004;
    static final int DROPBOX_NO_RIGHT = 204003;
    static final int DROPBOX_TRANSFORM_FAILED = 202401;
    static final List<String> IMAGE_EXTENSIONS = List.of("png", "jpg", "jpeg", "gif", "bmp", "webp");
    static final int NO_SUCH_MEETING = 206001;
    static final int MEETING_OVER = 206002;
    static final int NO_SUCH_BING = 208001;
    static final int NO_SUCH_REPLY = 208002;
    static final int BAD_REQUEST = 400;
    static final int ORG_NOT_FOUND = 205001;
    static final int OWNER_CANNOT_EXIT = 205002;
    static final int NOT_FRIENDS = 205003;
    static final int MAX_FAILURES_WITHOUT_CODE = 3;
    /** How long a personal QR card stays valid. */
    static final long QRCODE_VALID_MS = 7L * 24 * 60 * 60 * 1000;

    private static final Gson SEED_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson OUT_GSON = new GsonBuilder().serializeNulls().create();

    // ---- in-memory state (guarded by "this") ----
    /** Users by lower-case username. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Login failures by lower-case username (also for unknown names). */
    private final Map<String, Integer> failures = new HashMap<>();
    /** Last secure code issued, by lower-case username. */
    private final Map<String, String> secureCodes = new HashMap<>();
    /** Access token -> lower-case username. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Password policy of the domain: regexes every password must match, strength, skip status. */
    private List<String> passwordRules = new ArrayList<>();
    private String passwordStrength;
    private String passwordSkip;
    /** VPNs of the organisations, in seed order; each belongs to one domain. */
    private final List<VpnSetting> vpnSettings = new ArrayList<>();
    /** The domain's profile fields, as sent with the login answer. */
    private JsonArray userSchemaSettings;
    private final List<Organization> organizations = new ArrayList<>();
    private final List<Employee> employees = new ArrayList<>();
    /** Uploaded files by media id. */
    private final Map<String, Media> medias = new HashMap<>();
    /** The domain's wallet switch and coin names, as sent with the login answer. */
    private WalletSettings walletSettings = new WalletSettings();
    /** Wallets by user id; a user without one gets an empty wallet when it is first asked for. */
    private final Map<String, Wallet> wallets = new HashMap<>();
    /** The last SMS code sent to a mobile, by mobile (the SMS gateway's outbox). */
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Tokens of verified mobiles that may set a new wallet's pay password: token -> bind. */
    private final Map<String, WalletBind> walletBindTokens = new HashMap<>();
    /** Red envelopes given, by transaction id. */
    private final Map<String, RedEnvelope> redEnvelopes = new HashMap<>();
    /** Discussions (group chats) by id. */
    private final Map<String, Discussion> discussions = new LinkedHashMap<>();
    /** All chat messages, oldest first. */
    private final List<Message> messages = new ArrayList<>();
    /** Read marks: "userId|sessionId" -> time (ms) up to which the user has read the session. */
    private final Map<String, Long> readMarks = new HashMap<>();
    /** Bings (urgent notices), oldest first. */
    private final List<Bing> bings = new ArrayList<>();

    /** The domain's app groups and apps, in seed order. */
    private final List<AppGroupSeed> appGroups = new ArrayList<>();
    private final List<AppSeed> apps = new ArrayList<>();
    /** Each user's app list: user id -> app ids. */
    private final Map<String, List<String>> userApps = new HashMap<>();
    private final List<LightNotice> lightNotices = new ArrayList<>();
    private final List<AppBanner> appBanners = new ArrayList<>();
    private final List<AppPage> appPages = new ArrayList<>();
    /** Departments of the organisations, in seed order. */
    private final List<Department> departments = new ArrayList<>();
    /** Favourite contacts: user id -> the contacts' user ids, in the order added. */
    private final Map<String, List<String>> favorites = new HashMap<>();
    /** Friendships, each as the two user ids. */
    private final List<List<String>> friendships = new ArrayList<>();

    /** Meetings (VoIP calls) by id, in the order they were made. */
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    /** The next member's number in a meeting's media channel. */
    private int nextMeetingUid = 1001;

    /** Dropbox entries (files and folders of every space) by file id, in the order they came. */
    private final Map<String, DropboxFile> dropboxFiles = new LinkedHashMap<>();
    /** The read-only spaces, as "Organization|orgCode" or "Discussion|discussionId". */
    private final java.util.Set<String> readOnlySpaces = new java.util.HashSet<>();

    private volatile String lastRequestPath;

    /** Routes: "METHOD /path" -> handler. Add new endpoints in {@link #registerRoutes()}. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        this(port, readResource());
    }

    public StubServer(int port, Path dataFile) throws IOException {
        this(port, Files.readString(dataFile, StandardCharsets.UTF_8));
    }

    private StubServer(int port, String seedJson) throws IOException {
        System.setProperty("java.awt.headless", "true");
        loadSeed(seedJson);
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    private void registerRoutes() {
        routes.put("POST /v1/token", this::token);
        routes.put("GET /v1/secure-code", this::secureCode);
        routes.put("GET /v1/users/me", authed(this::currentUser));
        routes.put("GET /v1/agreement", this::agreementPage);
        routes.put("POST /v1/agreement/sign", authed(this::signAgreement));
        routes.put("POST /v1/users/password", authed(this::changePassword));
        routes.put("POST /v1/users/password/verify", authed(this::verifyPassword));
        routes.put("GET /v1/organization-settings", authed(this::organizationSettings));
        routes.put("GET /v1/users/qrcode", this::personalQrcode);
        routes.put("POST /v1/users/me", authed(this::modifyCurrentUser));
        routes.put("POST /v1/users/me/avatar", authed(this::setAvatar));
        routes.put("GET /v1/organizations", authed(this::loginOrganizations));
        routes.put("GET /v1/employees", authed(this::userEmployees));
        routes.put("POST /v1/medias", authed(this::uploadMedia));
        routes.put("GET /v1/medias", this::downloadMedia);
        routes.put("GET /v1/apps", authed(this::userAppList));
        routes.put("POST /v1/apps/install", authed(this::installOrRemoveApps));
        routes.put("GET /v1/apps/light-notices", authed(this::userLightNotices));
        routes.put("GET /v1/organizations/tree", authed(this::organizationTree));
        routes.put("GET /v1/organizations/employees", authed(this::organizationEmployees));
        routes.put("POST /v1/organizations/exit", authed(this::exitOrganization));
        routes.put("GET /v1/organizations/applying", authed(this::applyingOrganizations));
        routes.put("GET /v1/employees/talk-auth", authed(this::talkAuth));
        routes.put("GET /v1/users/detail", authed(this::userDetail));
        routes.put("GET /v1/users", authed(this::usersByIds));
        routes.put("GET /v1/users/me/favorites", authed(this::userFavorites));
        routes.put("POST /v1/users/me/favorites", authed(this::setFavorite));
        routes.put("GET /v1/users/me/friends", authed(this::userFriends));
        routes.put("POST /v1/users/me/friends/dismiss", authed(this::dismissFriend));
        routes.put("GET /v1/sessions", authed(this::sessions));
        routes.put("GET /v1/sessions/messages", authed(this::sessionMessages));
        routes.put("POST /v1/sessions/read", authed(this::readSession));
        routes.put("POST /v1/messages", authed(this::sendMessage));
        routes.put("GET /v1/discussions", authed(this::discussion));
        routes.put("GET /v1/users/me/discussions", authed(this::userDiscussions));
        routes.put("GET /v1/wallet", authed(this::walletAccount));
        routes.put("POST /v1/wallet/secure-code", authed(this::sendWalletSecureCode));
        routes.put("POST /v1/wallet/secure-code/verify", authed(this::verifyWalletSecureCode));
        routes.put("POST /v1/wallet/pay-password", authed(this::setPayPassword));
        routes.put("POST /v1/wallet/pay-password/modify", authed(this::modifyPayPassword));
        routes.put("POST /v1/wallet/pay-password/reset", authed(this::resetPayPassword));
        routes.put("POST /v1/wallet/mobile", authed(this::updateWalletMobile));
        routes.put("POST /v1/wallet/red-envelopes/discussions", authed(this::giveDiscussionRedEnvelopes));
        routes.put("POST /v1/wallet/red-envelopes/grab", authed(this::grabRedEnvelope));
        routes.put("GET /v1/wallet/red-envelopes/detail", authed(this::redEnvelopeDetail));
        routes.put("GET /v1/bings", authed(this::userBings));
        routes.put("POST /v1/bings/confirm", this::confirmBing);
        routes.put("POST /v1/bings/read", this::readBing);
        routes.put("POST /v1/bings/flag", this::flagBing);
        routes.put("GET /v1/bings/replies", this::bingReplies);
        routes.put("POST /v1/bings/replies", this::addBingReply);
        routes.put("POST /v1/bings/replies/delete", this::deleteBingReply);
        routes.put("GET /v1/receipts", this::bingReceipts);
        routes.put("POST /v1/meetings", authed(this::createMeeting));
        routes.put("GET /v1/meetings/{id}", this::queryMeeting);
        routes.put("POST /v1/meetings/{id}/members", this::inviteMeetingMembers);
        routes.put("POST /v1/meetings/{id}/leave", this::leaveMeeting);
        routes.put("POST /v1/meetings/{id}/join", this::joinMeeting);
        routes.put("POST /v1/meetings/{id}/close", this::closeMeeting);
        routes.put("POST /v1/meetings/{id}/members/me", authed(this::joinMeetingUninvited));
        routes.put("GET /v1/meetings/{id}/status", this::meetingStatus);
        routes.put("GET /v1/meetings", authed(this::userMeetings));
        routes.put("GET /v1/dropbox/files", authed(this::dropboxFiles));
        routes.put("POST /v1/dropbox/files", authed(this::addDropboxFile));
        routes.put("GET /v1/dropbox/file", authed(this::dropboxFile));
        routes.put("GET /v1/dropbox/download", this::downloadDropboxFile);
        routes.put("POST /v1/dropbox/rename", authed(this::renameDropboxFile));
        routes.put("POST /v1/dropbox/move", authed(this::moveDropboxFiles));
        routes.put("POST /v1/dropbox/delete", authed(this::deleteDropboxFiles));
        routes.put("GET /v1/dropbox/search", authed(this::searchDropbox));
        routes.put("POST /v1/dropbox/copy", authed(this::copyDropboxFile));
        routes.put("GET /v1/dropbox/spaces", authed(this::dropboxSpaces));
        routes.put("POST /v1/dropbox/settings", authed(this::setDropboxReadOnly));
        routes.put("GET /v1/dropbox/preview", authed(this::previewDropboxMedia));
        for (AppPage page : appPages) {
            routes.put("GET " + page.path, req -> appPage(page));
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = args.length > 1 ? new StubServer(port, Paths.get(args[1])) : new StubServer(port);
        stub.start();
        System.out.println(stub.baseUrl());
    }

    // ---- test helpers ----

    /** Text of the last secure code issued for the user, or null. */
    public synchronized String secureCodeOf(String username) {
        return secureCodes.get(key(username));
    }

    public synchronized boolean isAgreementSigned(String username) {
        User user = users.get(key(username));
        return user != null && user.agreementSigned;
    }

    /** Whether the token is one that the server handed out and has not taken back. */
    public synchronized boolean isTokenValid(String accessToken) {
        return tokens.containsKey(accessToken);
    }

    public synchronized boolean mustChangePassword(String username) {
        User user = users.get(key(username));
        return user != null && user.mustChangePassword;
    }

    /** The user's profile field (name, gender, birthday or avatar) as the server keeps it. */
    public synchronized String profileValue(String username, String field) {
        User user = users.get(key(username));
        if (user == null) {
            return null;
        }
        switch (field) {
            case "name": return user.name;
            case "gender": return user.gender;
            case "birthday": return user.birthday;
            case "avatar": return user.avatar;
            default: throw new IllegalArgumentException(field);
        }
    }

    /** The bytes uploaded under the media id, or null. */
    public synchronized byte[] mediaBytes(String mediaId) {
        Media media = medias.get(mediaId);
        return media == null ? null : media.bytes.clone();
    }

    /** Test inspection: the bing's confirmations, flags and replies (as GET answers them), or null. */
    public synchronized Map<String, Object> bing(String bingId) {
        for (Bing bing : bings) {
            if (bing.bingId.equals(bingId)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("confirmed", new ArrayList<>(bing.confirmed));
                json.put("flagged_by", new ArrayList<>(bing.flaggedBy));
                json.put("opened", new HashMap<>(bing.opened));
                List<Map<String, Object>> replies = new ArrayList<>();
                for (BingReply reply : bing.replies) {
                    replies.add(replyJson(bing, reply));
                }
                json.put("replies", replies);
                return json;
            }
        }
        return null;
    }

    /** Test inspection: the last message the server stored, as it answers it, or null. */
    public synchronized Map<String, Object> lastMessage() {
        return messages.isEmpty() ? null : toJson(messages.get(messages.size() - 1));
    }

    /** The user's session with sessionId as GET /v1/sessions answers it, or null. */
    public synchronized Map<String, Object> sessionOf(String username, String sessionId) {
        User user = users.get(key(username));
        return user == null ? null : sessionsOf(user).stream()
                .filter(session -> sessionId.equals(session.get("identifier"))).findFirst().orElse(null);
    }

    /** The last SMS code that the SMS gateway sent to the mobile, or null. */
    public synchronized String smsCodeSentTo(String mobile) {
        SmsCode sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** The mobile bound to the user's wallet, or null. */
    public synchronized String walletMobileOf(String username) {
        User user = users.get(key(username));
        Wallet wallet = user == null ? null : wallets.get(user.userId);
        return wallet == null ? null : wallet.mobile;
    }

    /** Whether the password is the pay password of the user's wallet. */
    public synchronized boolean isPayPassword(String username, String password) {
        User user = users.get(key(username));
        Wallet wallet = user == null ? null : wallets.get(user.userId);
        return wallet != null && wallet.payPassword != null && wallet.payPassword.equals(password);
    }

    /** Path (without query) of the last request received, or null. */
    /** The app ids on the user's app list. */
    public synchronized List<String> userAppIds(String username) {
        User user = users.get(key(username));
        return new ArrayList<>(userApps.getOrDefault(user.userId, new ArrayList<>()));
    }

    /** The user's status in the meeting ("not_joined", "joined", "left", "rejected"), or null. */
    public synchronized String meetingMemberStatus(String meetingId, String username) {
        Meeting meeting = meetings.get(meetingId);
        User user = users.get(key(username));
        MeetingMember member = meeting == null || user == null ? null : meeting.member(user.userId);
        return member == null ? null : member.status;
    }

    /** Whether the meeting is over (closed, or fewer than two members left in it). */
    public synchronized boolean isMeetingOver(String meetingId) {
        Meeting meeting = meetings.get(meetingId);
        return meeting != null && meeting.closed;
    }

    public String lastRequestPath() {
        return lastRequestPath;
    }

    // ---- endpoints ----

    /** POST /v1/token: log in with username / password (and secure code after repeated failures). */
    private synchronized Response token(Request req) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        String name = key(string(body, "username"));
        String password = string(body, "password");
        String code = string(body, "secure_code");
        int failed = failures.getOrDefault(name, 0);

        if (failed >= MAX_FAILURES_WITHOUT_CODE) {
            String issued = secureCodes.get(name);
            if (issued == null || code == null || !issued.equalsIgnoreCase(code.trim())) {
                failures.put(name, failed + 1);
                return Response.error(SECURE_CODE_REQUIRED, code == null || code.isBlank() ? "Secure code required" : "Wrong secure code", needSecureCode());
            }
        }

        User user = users.get(name);
        if (user == null || password == null || !user.password.equals(password)) {
            failed++;
            failures.put(name, failed);
            return Response.error(WRONG_CREDENTIALS, "Wrong username or password",
                    failed >= MAX_FAILURES_WITHOUT_CODE ? needSecureCode() : null);
        }

        failures.put(name, 0);
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, name);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        result.put("user_id", user.userId);
        result.put("domain_id", user.domainId);
        result.put("username", user.username);
        result.put("need_sign_agreement", user.mustSignAgreement && !user.agreementSigned);
        result.put("need_change_password", user.mustChangePassword);
        Map<String, Object> userSettings = new LinkedHashMap<>();
        userSettings.put("password_regexs", passwordRules);
        userSettings.put("password_strength", passwordStrength);
        result.put("user_settings", userSettings);
        result.put("password_skip", passwordSkip);
        result.put("user_schema_settings", userSchemaSettings);
        result.put("wallet_enabled", walletSettings.enabled);
        result.put("coin_name_zh_cn", walletSettings.coinNameZhCn);
        result.put("coin_name_zh_tw", walletSettings.coinNameZhTw);
        result.put("coin_name_en", walletSettings.coinNameEn);
        return Response.ok(result);
    }

    /** GET /v1/secure-code?username=NAME: new captcha for the user, as a PNG picture. */
    private Response secureCode(Request req) throws IOException {
        String username = req.query.get("username");
        if (username == null || username.isBlank()) {
            return Response.error(BAD_REQUEST, "username is required");
        }
        String code = SecureCodeImage.newCode();
        synchronized (this) {
            secureCodes.put(key(username), code);
        }
        return new Response(200, "image/png", SecureCodeImage.toPng(code));
    }

    /** GET /v1/users/me?access_token=T: profile of the logged-in user. */
    private synchronized Response currentUser(Request req, User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("user_id", user.userId);
        profile.put("domain_id", user.domainId);
        profile.put("username", user.username);
        profile.put("name", user.name);
        profile.put("avatar", user.avatar);
        profile.put("gender", user.gender);
        profile.put("birthday", user.birthday);
        profile.put("mobile", user.mobile);
        profile.put("email", user.email);
        return Response.ok(profile);
    }

    /** GET /v1/agreement: the user agreement as a small HTML page. */
    private Response agreementPage(Request req) {
        String html = "<html><head><title>User agreement</title></head><body>"
                + "<h1>User agreement</h1>"
                + "<p>By using this app you agree to keep your account details to yourself.</p>"
                + "<p>Messages and files you share belong to your organisation and may be kept by it.</p>"
                + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** POST /v1/agreement/sign?access_token=T: marks the agreement as signed. */
    private synchronized Response signAgreement(Request req, User user) {
        user.agreementSigned = true;
        return Response.ok(null);
    }

    /**
     * POST /v1/users/password?access_token=T with {"old_password", "new_password"}: changes the
     * password, takes back the user's tokens and answers a new one.
     */
    private synchronized Response changePassword(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        String oldPassword = string(body, "old_password");
        String newPassword = string(body, "new_password");
        if (oldPassword == null || !user.password.equals(oldPassword)) {
            return Response.error(WRONG_OLD_PASSWORD, "Wrong old password");
        }
        if (newPassword == null || !passwordRules.stream().allMatch(newPassword::matches)) {
            return Response.error(PASSWORD_BREAKS_RULES, "The new password does not meet the password rules");
        }
        user.password = newPassword;
        user.mustChangePassword = false;
        String name = key(user.username);
        tokens.values().removeIf(name::equals);
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, name);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        return Response.ok(result);
    }

    /**
     * POST /v1/users/password/verify?access_token=T with {"password"}: whether the password is the
     * login user's, as {"verified": true|false}.
     */
    private synchronized Response verifyPassword(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        String password = string(body, "password");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("verified", password != null && user.password.equals(password));
        return Response.ok(result);
    }

    /** GET /v1/organization-settings?access_token=T: the settings of the user's organisation (its VPNs). */
    private synchronized Response organizationSettings(Request req, User user) {
        List<Map<String, Object>> vpns = new ArrayList<>();
        for (VpnSetting vpn : vpnSettings) {
            if (vpn.domainId.equals(user.domainId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", vpn.id);
                item.put("name", vpn.name);
                item.put("type", vpn.type);
                item.put("host", vpn.host);
                item.put("port", vpn.port);
                item.put("modifiable", vpn.modifiable);
                vpns.add(item);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("vpn_settings", vpns);
        return Response.ok(result);
    }

    /**
     * GET /v1/users/qrcode?access_token=T&user_id=ID: the user's personal card as a QR code
     * (a PNG in Base64) and the time until which it is valid.
     */
    private Response personalQrcode(Request req) throws IOException {
        User card;
        synchronized (this) {
            if (userOf(req) == null) {
                return invalidToken();
            }
            String userId = req.query.get("user_id");
            card = users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
        }
        if (card == null) {
            return Response.error(USER_NOT_FOUND, "User not found");
        }
        long expireTime = System.currentTimeMillis() + QRCODE_VALID_MS;
        byte[] png = PersonalQrcodeImage.toPng(PersonalQrcodeImage.cardText(card.domainId, card.userId, card.name, expireTime));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("qrcode", Base64.getEncoder().encodeToString(png));
        result.put("expire_time", expireTime);
        return Response.ok(result);
    }

    /**
     * POST /v1/users/me?access_token=T with one or more of {"name", "gender", "birthday"}: checks
     * and changes them and answers the profile. The name is trimmed and 1 to 20 characters, the
     * gender "male" or "female", the birthday a time in ms not in the future.
     */
    private synchronized Response modifyCurrentUser(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null || !(body.has("name") || body.has("gender") || body.has("birthday"))) {
            return Response.error(BAD_REQUEST, "Nothing to change");
        }
        String name = body.has("name") ? string(body, "name") : user.name;
        if (name == null || name.trim().isEmpty() || name.trim().length() > MAX_NAME_LENGTH) {
            return Response.error(INVALID_NAME, "The name must be 1 to " + MAX_NAME_LENGTH + " characters");
        }
        String gender = body.has("gender") ? string(body, "gender") : user.gender;
        if (body.has("gender") && !"male".equals(gender) && !"female".equals(gender)) {
            return Response.error(INVALID_GENDER, "The gender must be male or female");
        }
        String birthday = body.has("birthday") ? string(body, "birthday") : user.birthday;
        if (body.has("birthday")) {
            long millis;
            try {
                millis = Long.parseLong(birthday);
            } catch (NumberFormatException | NullPointerException e) {
                return Response.error(INVALID_BIRTHDAY, "The birthday is not a date");
            }
            if (millis > System.currentTimeMillis()) {
                return Response.error(INVALID_BIRTHDAY, "The birthday is in the future");
            }
        }
        user.name = name.trim();
        user.gender = gender;
        user.birthday = birthday;
        return currentUser(req, user);
    }

    /**
     * POST /v1/users/me/avatar?access_token=T with {"media_id"}: makes the uploaded image the
     * user's avatar. Refuses an unknown media and one that is not a PNG, JPEG or GIF image.
     */
    private synchronized Response setAvatar(Request req, User user) {
        JsonObject body = req.jsonBody();
        String mediaId = body == null ? null : string(body, "media_id");
        Media media = mediaId == null ? null : medias.get(mediaId);
        if (media == null) {
            return Response.error(NO_SUCH_MEDIA, "No such media");
        }
        if (!isImage(media.bytes)) {
            return Response.error(MEDIA_NOT_IMAGE, "The media is not an image");
        }
        user.avatar = mediaId;
        return Response.ok(null);
    }

    /** GET /v1/organizations?access_token=T: the organisations the user has an employee record in. */
    private synchronized Response loginOrganizations(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Organization organization : organizations) {
            if (isMember(user.userId, organization.orgCode)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("org_code", organization.orgCode);
                item.put("name", organization.name);
                item.put("detail", organization.detail);
                item.put("owner", organization.owner);
                item.put("logo", organization.logo);
                item.put("sort_order", organization.sortOrder);
                result.add(item);
            }
        }
        return Response.ok(result);
    }

    /**
     * GET /v1/employees?user_id=U&access_token=T: U's employee records in the organisations that
     * the token's user belongs to.
     */
    private synchronized Response userEmployees(Request req, User user) {
        String userId = req.query.get("user_id");
        if (userId == null || userId.isBlank()) {
            return Response.error(BAD_REQUEST, "user_id is required");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.userId.equals(userId) && isMember(user.userId, employee.orgCode)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("user_id", employee.userId);
                item.put("domain_id", user.domainId);
                item.put("org_code", employee.orgCode);
                item.put("position", employee.position);
                item.put("department", employee.department);
                item.put("type", employee.type);
                putEmployeeDetails(item, employee);
                result.add(item);
            }
        }
        return Response.ok(result);
    }

    /** POST /v1/medias?access_token=T with the file as the body: stores it and answers its media id. */
    private synchronized Response uploadMedia(Request req, User user) {
        if (req.body.length == 0) {
            return Response.error(BAD_REQUEST, "The file is empty");
        }
        Media media = new Media();
        media.bytes = req.body;
        media.contentType = req.contentType == null ? "application/octet-stream" : req.contentType;
        String mediaId = UUID.randomUUID().toString();
        medias.put(mediaId, media);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("media_id", mediaId);
        return Response.ok(result);
    }

    /** GET /v1/medias?media_id=M: the uploaded file. */
    private synchronized Response downloadMedia(Request req) {
        Media media = medias.get(req.query.get("media_id"));
        if (media == null) {
            return Response.json(404, NO_SUCH_MEDIA, "No such media", null);
        }
        return new Response(200, media.contentType, media.bytes);
    }

    /**
     * GET /v1/apps?access_token=T: the banners, and every app group of the domain with the apps of
     * the user's list in it (a group may have none). A light app's entry is a page of this server.
     */
    private synchronized Response userAppList(Request req, User user) {
        List<String> appIds = userApps.getOrDefault(user.userId, new ArrayList<>());
        List<Map<String, Object>> groups = new ArrayList<>();
        for (AppGroupSeed group : appGroups) {
            List<Map<String, Object>> groupApps = new ArrayList<>();
            for (AppSeed app : apps) {
                if (app.groupId.equals(group.groupId) && appIds.contains(app.appId)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("app_id", app.appId);
                    item.put("org_code", app.orgCode);
                    item.put("type", app.type);
                    item.put("name", app.name);
                    item.put("entry", "light".equals(app.type) ? pageUrl(app.entry) : app.entry);
                    item.put("icon", app.icon);
                    item.put("package_name", app.packageName);
                    item.put("download_url", app.downloadUrl);
                    item.put("enforce_level", app.enforceLevel);
                    if ("service".equals(app.type)) {
                        item.put("menus", withPageUrls(app.menus));
                    }
                    groupApps.add(item);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("group_id", group.groupId);
            item.put("name", group.name);
            item.put("apps", groupApps);
            groups.add(item);
        }
        List<Map<String, Object>> banners = new ArrayList<>();
        for (AppBanner banner : appBanners) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", banner.title);
            item.put("url", pageUrl(banner.url));
            banners.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("banners", banners);
        result.put("groups", groups);
        return Response.ok(result);
    }

    /**
     * POST /v1/apps/install?access_token=T with {"app_ids": [...], "install": bool}: adds the apps
     * to the user's list or takes them off it; an enforced app stays, and then nothing changes.
     */
    private synchronized Response installOrRemoveApps(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null || !body.has("app_ids") || !body.get("app_ids").isJsonArray()) {
            return Response.error(BAD_REQUEST, "app_ids is required");
        }
        boolean install = body.has("install") && body.get("install").getAsBoolean();
        List<AppSeed> changed = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("app_ids")) {
            AppSeed app = appOf(id.getAsString());
            if (app == null) {
                return Response.error(NO_SUCH_APP, "No such app: " + id.getAsString());
            }
            if (!install && "enforce".equals(app.enforceLevel)) {
                return Response.error(APP_ENFORCED, app.name + " cannot be removed");
            }
            changed.add(app);
        }
        List<String> appIds = userApps.computeIfAbsent(user.userId, id -> new ArrayList<>());
        for (AppSeed app : changed) {
            appIds.remove(app.appId);
            if (install) {
                appIds.add(app.appId);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("app_ids", appIds);
        return Response.ok(result);
    }

    /** GET /v1/apps/light-notices?access_token=T: the notices of the light apps on the user's list. */
    private synchronized Response userLightNotices(Request req, User user) {
        List<String> appIds = userApps.getOrDefault(user.userId, new ArrayList<>());
        List<Map<String, Object>> result = new ArrayList<>();
        for (LightNotice notice : lightNotices) {
            AppSeed app = appOf(notice.appId);
            if (notice.userId.equals(user.userId) && appIds.contains(notice.appId) && app != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("app_id", notice.appId);
                item.put("org_code", app.orgCode);
                item.put("type", notice.type);
                item.put("content", Collections.singletonMap("num", notice.num));
                result.add(item);
            }
        }
        return Response.ok(result);
    }

    /** A light app's page, as a small HTML page. */
    private static Response appPage(AppPage page) {
        String html = "<html><head><title>" + page.title + "</title></head><body>"
                + "<h1>" + page.title + "</h1><p>" + page.body + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private AppSeed appOf(String appId) {
        for (AppSeed app : apps) {
            if (app.appId.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** A page path of this server ("apps/notice.html") as a full address; full addresses stay. */
    private String pageUrl(String entry) {
        return entry == null || entry.contains("://") ? entry : baseUrl() + (entry.startsWith("/") ? entry.substring(1) : entry);
    }

    /**
     * GET /v1/sessions?access_token=T: the login user's chats, the latest first: the other user
     * or the discussion, the last message and how many messages of others came since the user
     * last read it.
     */
    private synchronized Response sessions(Request req, User user) {
        return Response.ok(sessionsOf(user));
    }

    /**
     * GET /v1/sessions/messages?session_id=S&access_token=T: the messages of the login user's
     * session S (the other user's id or a discussion id), the latest first.
     */
    private synchronized Response sessionMessages(Request req, User user) {
        String sessionId = req.query.get("session_id");
        if (!canChat(user, sessionId)) {
            return Response.error(NO_SUCH_SESSION, "No such session");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (sessionId.equals(sessionIdOf(message, user.userId))) {
                result.add(withRedEnvelopeState(toJson(message), message, user));
            }
        }
        return Response.ok(result);
    }

    /** POST /v1/sessions/read?session_id=S&access_token=T: the login user has read session S up to now. */
    private synchronized Response readSession(Request req, User user) {
        String sessionId = req.query.get("session_id");
        if (!canChat(user, sessionId)) {
            return Response.error(NO_SUCH_SESSION, "No such session");
        }
        readMarks.put(user.userId + "|" + sessionId, System.currentTimeMillis());
        return Response.ok(null);
    }

    /**
     * POST /v1/messages?access_token=T with {"msg_id", "to", "chat_type" (User or Discussion),
     * "body_type", "text"} (a file: "media_id"; a card: "share_type", "card"): stores the login
     * user's message with the server's time and answers it.
     * The receiver must be a user, or a discussion the sender belongs to; the text must not be blank.
     */
    private synchronized Response sendMessage(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Message message = new Message();
        message.msgId = string(body, "msg_id") == null ? UUID.randomUUID().toString() : string(body, "msg_id");
        message.from = user.userId;
        message.to = string(body, "to");
        message.chatType = List.of("Discussion", "Service").contains(string(body, "chat_type")) ? string(body, "chat_type") : "User";
        message.bodyType = string(body, "body_type") == null ? "text" : string(body, "body_type");
        message.text = string(body, "text");
        if ("file".equals(message.bodyType)) {
            // A file message names an uploaded file: its media id, its size, its name as the text.
            message.mediaId = string(body, "media_id");
            if (message.mediaId == null || !medias.containsKey(message.mediaId)) {
                return Response.error(NO_SUCH_MEDIA, "No such media");
            }
            message.size = medias.get(message.mediaId).bytes.length;
        }
        if ("card".equals(message.bodyType)) {
            // A card shares a known user (BusinessCard) or invites into an organisation of the
            // sender (OrgInviteBody); the text is the user's or the organisation's name.
            JsonObject card = body.has("card") && body.get("card").isJsonObject() ? body.getAsJsonObject("card") : null;
            String shareType = string(body, "share_type");
            if (card == null) {
                return Response.error(BAD_REQUEST, "A card message needs its card");
            }
            if ("BusinessCard".equals(shareType)) {
                User cardUser = userById(string(card, "user_id"));
                if (cardUser == null) {
                    return Response.error(USER_NOT_FOUND, "No such user");
                }
                message.text = cardUser.name;
            } else if ("OrgInviteBody".equals(shareType)) {
                Organization organization = organization(string(card, "org_code"));
                if (organization == null || !isMember(user.userId, organization.orgCode)) {
                    return Response.error(ORG_NOT_FOUND, "Not an organisation of the sender");
                }
                message.text = organization.name;
            } else {
                return Response.error(BAD_REQUEST, "Unknown share type");
            }
            message.shareType = shareType;
            message.card = card;
        }
        if ("red_envelope".equals(message.bodyType)) {
            // A red envelope message carries an envelope the sender gave to this discussion; the
            // greeting is its text.
            RedEnvelope envelope = redEnvelopes.get(string(body, "transaction_id"));
            if (envelope == null || !envelope.from.equals(user.userId) || !envelope.discussionId.equals(message.to)) {
                return Response.error(INVALID_RED_ENVELOPE, "No such red envelope");
            }
            message.transactionId = envelope.transactionId;
            message.rule = envelope.rule;
            message.text = envelope.remark;
        }
        if ("voice".equals(message.bodyType)) {
            // A voice message names its uploaded sound and lasts at least a second.
            message.mediaId = string(body, "media_id");
            if (message.mediaId == null || !medias.containsKey(message.mediaId)) {
                return Response.error(NO_SUCH_MEDIA, "No such media");
            }
            message.duration = body.has("duration") ? body.get("duration").getAsInt() : 0;
            if (message.duration < 1) {
                return Response.error(BAD_REQUEST, "The voice is too short");
            }
        }
        if ("event".equals(message.bodyType)) {
            // An event to a service app (a menu entry or a template button): its key is the text.
            message.text = string(body, "event_value");
        }
        if ("micro_video".equals(message.bodyType) || "image".equals(message.bodyType)) {
            // A micro video or a photo names its uploaded file.
            message.mediaId = string(body, "media_id");
            if (message.mediaId == null || !medias.containsKey(message.mediaId)) {
                return Response.error(NO_SUCH_MEDIA, "No such media");
            }
            message.size = medias.get(message.mediaId).bytes.length;
        }
        boolean known = "Discussion".equals(message.chatType)
                ? discussions.containsKey(message.to)
                : "Service".equals(message.chatType) ? serviceAppOf(message.to) != null
                : users.values().stream().anyMatch(u -> u.userId.equals(message.to));
        if (!known || !canChat(user, message.to)) {
            return Response.error(NO_SUCH_SESSION, "No such session");
        }
        if (!java.util.Arrays.asList("voice", "micro_video", "image").contains(message.bodyType) && (message.text == null || message.text.trim().isEmpty())) {
            return Response.error(EMPTY_MESSAGE, "The message is empty");
        }
        message.time = Math.max(System.currentTimeMillis(), messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time + 1);
        messages.add(message);
        // Sending reads the session: what came before is seen.
        readMarks.put(user.userId + "|" + sessionIdOf(message, user.userId), message.time);
        if ("event".equals(message.bodyType)) {
            answerEvent(message);
        }
        return Response.ok(toJson(message));
    }

    /** GET /v1/discussions?discussion_id=D&access_token=T: a discussion the login user belongs to. */
    private synchronized Response discussion(Request req, User user) {
        Discussion discussion = discussions.get(req.query.get("discussion_id"));
        if (discussion == null || !discussion.members.contains(user.userId)) {
            return Response.error(NO_SUCH_DISCUSSION, "No such discussion");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("discussion_id", discussion.discussionId);
        result.put("name", discussion.name);
        result.put("org_code", discussion.orgCode);
        result.put("members", discussion.members);
        return Response.ok(result);
    }

    /** GET /v1/users/me/discussions?access_token=T: the discussions the login user belongs to. */
    private synchronized Response userDiscussions(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Discussion discussion : discussions.values()) {
            if (discussion.members.contains(user.userId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("discussion_id", discussion.discussionId);
                item.put("name", discussion.name);
                item.put("org_code", discussion.orgCode);
                item.put("owner_id", discussion.ownerId);
                result.add(item);
            }
        }
        return Response.ok(result);
    }

    private List<Map<String, Object>> sessionsOf(User user) {
        Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            String sessionId = sessionIdOf(message, user.userId);
            if (sessionId == null) {
                continue;
            }
            Map<String, Object> session = sessions.get(sessionId);
            if (session == null) {
                session = new LinkedHashMap<>();
                session.put("identifier", sessionId);
                session.put("type", message.chatType);
                if ("Discussion".equals(message.chatType)) {
                    Discussion discussion = discussions.get(sessionId);
                    session.put("name", discussion.name);
                    session.put("domain_id", user.domainId);
                    session.put("org_code", discussion.orgCode);
                    session.put("avatar", "");
                } else if ("Service".equals(message.chatType)) {
                    session.put("name", serviceAppOf(sessionId).name);
                    session.put("domain_id", user.domainId);
                    session.put("avatar", serviceAppOf(sessionId).icon);
                } else {
                    User other = users.values().stream().filter(u -> u.userId.equals(sessionId)).findFirst().orElse(null);
                    session.put("name", other == null ? sessionId : other.name);
                    session.put("domain_id", other == null ? user.domainId : other.domainId);
                    session.put("avatar", other == null ? "" : other.avatar);
                }
                session.put("last_message", message.text);
                session.put("last_message_from", message.from);
                session.put("last_time", message.time);
                session.put("unread", 0);
                session.put("notify_silence", user.silencedSessions.contains(sessionId));
                sessions.put(sessionId, session);
            }
            long readUntil = readMarks.getOrDefault(user.userId + "|" + sessionId, 0L);
            if (!message.from.equals(user.userId) && message.time > readUntil) {
                session.put("unread", (Integer) session.get("unread") + 1);
            }
        }
        return new ArrayList<>(sessions.values());
    }

    /** The session that the message belongs to for the user (the other user or the discussion), or null. */
    private String sessionIdOf(Message message, String userId) {
        if (message.operator != null && !userId.equals(message.from) && !userId.equals(message.operator)) {
            return null;
        }
        if ("Discussion".equals(message.chatType)) {
            Discussion discussion = discussions.get(message.to);
            return discussion != null && discussion.members.contains(userId) ? message.to : null;
        }
        if (message.from.equals(userId)) {
            return message.to;
        }
        return message.to.equals(userId) ? message.from : null;
    }

    /** Whether the user may read and write session S: a discussion of theirs, or another user. */
    private boolean canChat(User user, String sessionId) {
        if (sessionId == null) {
            return false;
        }
        Discussion discussion = discussions.get(sessionId);
        if (discussion != null) {
            return discussion.members.contains(user.userId);
        }
        if (serviceAppOf(sessionId) != null) {
            return userApps.getOrDefault(user.userId, List.of()).contains(sessionId);
        }
        return users.values().stream().anyMatch(u -> u.userId.equals(sessionId));
    }

    /** The service app of this id, or null. */
    private AppSeed serviceAppOf(String appId) {
        AppSeed app = appOf(appId);
        return app != null && "service".equals(app.type) ? app : null;
    }

    /**
     * The service app answers the event in the chat: the answer kept for the event's key (a text
     * or a template message), or none for a key it has no answer for.
     */
    private void answerEvent(Message event) {
        for (JsonElement element : serviceAppOf(event.to).answers == null ? new JsonArray() : serviceAppOf(event.to).answers) {
            JsonObject answer = element.getAsJsonObject();
            if (event.text.equals(string(answer, "event"))) {
                Message message = new Message();
                message.msgId = UUID.randomUUID().toString();
                message.from = event.to;
                message.to = event.from;
                message.chatType = "Service";
                message.bodyType = string(answer, "body_type");
                message.text = string(answer, "text");
                message.template = answer.has("template") ? withPageUrls(answer.get("template")).getAsJsonObject() : null;
                message.time = event.time + 1;
                messages.add(message);
            }
        }
    }

    /** A copy of the menus or template whose VIEW values (pages of this server) are full addresses. */
    private JsonElement withPageUrls(JsonElement element) {
        if (element == null) {
            return new JsonArray();
        }
        JsonElement copy = element.deepCopy();
        if (copy.isJsonArray()) {
            JsonArray array = new JsonArray();
            copy.getAsJsonArray().forEach(item -> array.add(withPageUrls(item)));
            return array;
        }
        if (copy.isJsonObject()) {
            JsonObject object = copy.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                object.add(key, withPageUrls(object.get(key)));
            }
            if ("VIEW".equals(string(object, "type")) && string(object, "value") != null) {
                object.addProperty("value", pageUrl(string(object, "value")));
            }
        }
        return copy;
    }

    private Map<String, Object> toJson(Message message) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("msg_id", message.msgId);
        item.put("from", message.from);
        item.put("my_name", users.values().stream().filter(u -> u.userId.equals(message.from))
                .map(u -> u.name).findFirst().orElse(serviceAppOf(message.from) != null ? serviceAppOf(message.from).name : message.from));
        item.put("to", message.to);
        item.put("chat_type", message.chatType);
        item.put("body_type", message.bodyType);
        item.put("text", message.text);
        item.put("time", message.time);
        if (message.mediaId != null) {
            item.put("media_id", message.mediaId);
            item.put("size", message.size);
        }
        if (message.card != null) {
            item.put("share_type", message.shareType);
            item.put("card", message.card);
        }
        if ("voice".equals(message.bodyType)) {
            item.put("duration", message.duration);
        }
        if (message.template != null) {
            item.put("template", message.template);
        }
        if (message.transactionId != null) {
            item.put("transaction_id", message.transactionId);
            item.put("remark", message.text);
            item.put("red_envelope_rule", message.rule);
        }
        return item;
    }

    /** The login user's coin balance in cents. */
    public synchronized long coinBalanceOf(String username) {
        User user = users.get(username);
        return user == null ? 0 : walletOf(user).coinBalance;
    }

    /**
     * POST /v1/wallet/red-envelopes/discussions?access_token=T with {"pay_password", "rule" (EQUIVALENT
     * or RANDOM), "money" (cents for each discussion), "count" (shares in each), "remark",
     * "discussions": [{"discussion_id", "domain_id"}]}: checks the pay password, takes money x
     * discussions from the balance and answers one transaction per discussion. The sender must be
     * in each discussion; every share holds at least a cent.
     */
    private synchronized Response giveDiscussionRedEnvelopes(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null || !body.has("discussions") || !body.get("discussions").isJsonArray()) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Wallet wallet = walletOf(user);
        if (wallet.payPassword == null) {
            return Response.error(PAY_PASSWORD_NOT_SET, "The pay password is not set");
        }
        if (!wallet.payPassword.equals(string(body, "pay_password"))) {
            return Response.error(WRONG_PAY_PASSWORD, "Wrong pay password");
        }
        String rule = "EQUIVALENT".equals(string(body, "rule")) ? "EQUIVALENT" : "RANDOM";
        long money = body.has("money") ? body.get("money").getAsLong() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        List<String> discussionIds = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("discussions")) {
            String discussionId = element.isJsonObject() ? string(element.getAsJsonObject(), "discussion_id") : null;
            if (discussionId == null || !discussions.containsKey(discussionId) || !canChat(user, discussionId)) {
                return Response.error(NO_SUCH_DISCUSSION, "No such discussion");
            }
            discussionIds.add(discussionId);
        }
        if (discussionIds.isEmpty() || count < 1 || money < count
                || ("EQUIVALENT".equals(rule) && money % count != 0)) {
            return Response.error(INVALID_RED_ENVELOPE, "Each share must hold at least a cent");
        }
        if (wallet.coinBalance < money * discussionIds.size()) {
            return Response.error(BALANCE_NOT_ENOUGH, "The balance is not enough");
        }
        wallet.coinBalance -= money * discussionIds.size();
        List<Map<String, Object>> results = new ArrayList<>();
        for (String discussionId : discussionIds) {
            RedEnvelope envelope = new RedEnvelope();
            envelope.transactionId = UUID.randomUUID().toString();
            envelope.from = user.userId;
            envelope.discussionId = discussionId;
            envelope.rule = rule;
            envelope.money = money;
            envelope.count = count;
            envelope.remark = string(body, "remark");
            redEnvelopes.put(envelope.transactionId, envelope);
            Map<String, Object> discussion = new LinkedHashMap<>();
            discussion.put("discussion_id", discussionId);
            discussion.put("domain_id", string(body.getAsJsonArray("discussions").get(discussionIds.indexOf(discussionId)).getAsJsonObject(), "domain_id"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("discussion", discussion);
            item.put("transaction_id", envelope.transactionId);
            results.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("results", results);
        return Response.ok(result);
    }

    /**
     * POST /v1/wallet/red-envelopes/grab?access_token=T with {"transaction_id"}: a member of the
     * envelope's discussion takes a share into the coin balance: an equal one (EQUIVALENT) or a random
     * one (RANDOM: at least a cent each, at most twice the average left, the last share what is left).
     * A second grab, or one with no share left, is refused; the giver and the grabber get a notice in
     * the chat (from the giver, the grabber as "operator").
     */
    private synchronized Response grabRedEnvelope(Request req, User user) {
        JsonObject body = req.jsonBody();
        RedEnvelope envelope = body == null ? null : redEnvelopes.get(string(body, "transaction_id"));
        if (envelope == null || !canChat(user, envelope.discussionId)) {
            return Response.error(INVALID_RED_ENVELOPE, "No such red envelope");
        }
        if (envelope.grabs.containsKey(user.userId)) {
            return Response.error(RED_ENVELOPE_GRABBED, "You have grabbed this red envelope");
        }
        int sharesLeft = envelope.count - envelope.grabs.size();
        if (sharesLeft < 1) {
            return Response.error(RED_ENVELOPE_GRABBED, "The red envelope has been grabbed out");
        }
        long left = envelope.money - envelope.grabs.values().stream().mapToLong(Long::longValue).sum();
        long money = left;
        if (sharesLeft > 1 && "EQUIVALENT".equals(envelope.rule)) {
            money = envelope.money / envelope.count;
        } else if (sharesLeft > 1) {
            money = 1 + RANDOM.nextLong(Math.min(left - (sharesLeft - 1), 2 * left / sharesLeft));
        }
        envelope.grabs.put(user.userId, money);
        walletOf(user).coinBalance += money;
        Message notice = new Message();
        notice.msgId = UUID.randomUUID().toString();
        notice.from = envelope.from;
        notice.operator = user.userId;
        notice.to = envelope.discussionId;
        notice.chatType = "Discussion";
        notice.bodyType = "red_envelope_grabbed";
        notice.text = user.name + " grabbed a red envelope from " + userById(envelope.from).name;
        notice.time = Math.max(System.currentTimeMillis(), messages.get(messages.size() - 1).time + 1);
        messages.add(notice);
        return Response.ok(Map.of("money", money));
    }

    /**
     * GET /v1/wallet/red-envelopes/detail?transaction_id=X&access_token=T: for a member of the
     * envelope's discussion, its giver, greeting, rule, shares, the money grabbed and who grabbed how much.
     */
    private synchronized Response redEnvelopeDetail(Request req, User user) {
        RedEnvelope envelope = redEnvelopes.get(req.query.get("transaction_id"));
        if (envelope == null || !canChat(user, envelope.discussionId)) {
            return Response.error(INVALID_RED_ENVELOPE, "No such red envelope");
        }
        User giver = userById(envelope.from);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map.Entry<String, Long> grab : envelope.grabs.entrySet()) {
            User grabber = userById(grab.getKey());
            records.add(Map.of("user_id", grabber.userId, "domain_id", grabber.domainId, "name", grabber.name, "money", grab.getValue()));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("transaction_id", envelope.transactionId);
        result.put("from", giver.userId);
        result.put("from_domain", giver.domainId);
        result.put("remark", envelope.remark);
        result.put("rule", envelope.rule);
        result.put("count", envelope.count);
        result.put("grabbed_money", envelope.grabs.values().stream().mapToLong(Long::longValue).sum());
        result.put("discussion_name", discussions.get(envelope.discussionId).name);
        result.put("grabbed_records", records);
        return Response.ok(result);
    }

    /** A red envelope message as the user sees it: the share the user grabbed, whether none is left; a notice's grabber. */
    private Map<String, Object> withRedEnvelopeState(Map<String, Object> item, Message message, User user) {
        RedEnvelope envelope = message.transactionId == null ? null : redEnvelopes.get(message.transactionId);
        if (envelope != null) {
            item.put("grabbed_money", envelope.grabs.getOrDefault(user.userId, 0L));
            item.put("snapped_up", envelope.grabs.size() >= envelope.count);
        }
        if (message.operator != null) {
            item.put("operator", message.operator);
        }
        return item;
    }

    /** Test inspection: the user grabs the red envelope; the money grabbed, or the server's error status. */
    public synchronized long grabAs(String username, String transactionId) {
        JsonObject answer = JsonParser.parseString(new String(grabRedEnvelope(new Request(Map.of(),
                ("{\"transaction_id\":\"" + transactionId + "\"}").getBytes(StandardCharsets.UTF_8), null), users.get(key(username))).body, StandardCharsets.UTF_8)).getAsJsonObject();
        return answer.get("status").getAsInt() == OK ? answer.getAsJsonObject("result").get("money").getAsLong() : answer.get("status").getAsInt();
    }

    /** GET /v1/wallet?access_token=T: the login user's wallet: bound mobile, balances, whether it is activated. */
    private synchronized Response walletAccount(Request req, User user) {
        Wallet wallet = walletOf(user);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mobile", wallet.mobile);
        result.put("coin_balance", wallet.coinBalance);
        result.put("bonus_point_balance", wallet.bonusPointBalance);
        result.put("discussion_envelope_enabled", wallet.discussionEnvelopeEnabled);
        result.put("activated", wallet.mobile != null && wallet.payPassword != null);
        return Response.ok(result);
    }

    /** POST /v1/wallet/secure-code?access_token=T with {"mobile"}: sends a new 6-digit SMS code to the mobile. */
    private synchronized Response sendWalletSecureCode(Request req, User user) {
        JsonObject body = req.jsonBody();
        String mobile = body == null ? null : string(body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Response.error(INVALID_MOBILE, "Invalid mobile number");
        }
        SmsCode sms = new SmsCode();
        sms.userId = user.userId;
        sms.code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, sms);
        return Response.ok(null);
    }

    /**
     * POST /v1/wallet/secure-code/verify?access_token=T with {"mobile", "secure_code"}: checks the
     * code sent to the mobile and answers a token that lets the user bind that mobile by setting
     * the wallet's pay password.
     */
    private synchronized Response verifyWalletSecureCode(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        String mobile = string(body, "mobile");
        if (!takeSmsCode(user, mobile, string(body, "secure_code"))) {
            return Response.error(WRONG_SECURE_CODE, "Wrong secure code");
        }
        WalletBind bind = new WalletBind();
        bind.userId = user.userId;
        bind.mobile = mobile;
        String token = UUID.randomUUID().toString();
        walletBindTokens.put(token, bind);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        return Response.ok(result);
    }

    /**
     * POST /v1/wallet/pay-password?access_token=T with {"token", "password"}: binds the mobile that
     * the token was given for and sets the pay password, which activates the wallet.
     */
    private synchronized Response setPayPassword(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        WalletBind bind = walletBindTokens.get(string(body, "token"));
        if (bind == null || !bind.userId.equals(user.userId)) {
            return Response.error(INVALID_WALLET_TOKEN, "Verify the mobile first");
        }
        String password = string(body, "password");
        if (!isPayPasswordValid(password)) {
            return Response.error(INVALID_PAY_PASSWORD, "The pay password must be 6 digits");
        }
        walletBindTokens.remove(string(body, "token"));
        Wallet wallet = walletOf(user);
        wallet.mobile = bind.mobile;
        wallet.payPassword = password;
        return Response.ok(null);
    }

    /** POST /v1/wallet/pay-password/modify?access_token=T with {"original_password", "new_password"}. */
    private synchronized Response modifyPayPassword(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Wallet wallet = walletOf(user);
        if (wallet.payPassword == null) {
            return Response.error(PAY_PASSWORD_NOT_SET, "No pay password is set");
        }
        if (!wallet.payPassword.equals(string(body, "original_password"))) {
            return Response.error(WRONG_PAY_PASSWORD, "Wrong pay password");
        }
        String password = string(body, "new_password");
        if (!isPayPasswordValid(password)) {
            return Response.error(INVALID_PAY_PASSWORD, "The pay password must be 6 digits");
        }
        wallet.payPassword = password;
        return Response.ok(null);
    }

    /**
     * POST /v1/wallet/pay-password/reset?access_token=T with {"password", "mobile", "secure_code"}:
     * a new pay password, authorised by the SMS code sent to the wallet's own mobile.
     */
    private synchronized Response resetPayPassword(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Wallet wallet = walletOf(user);
        String mobile = string(body, "mobile");
        if (wallet.mobile == null || !wallet.mobile.equals(mobile)) {
            return Response.error(NOT_WALLET_MOBILE, "This is not the wallet's mobile");
        }
        String password = string(body, "password");
        if (!isPayPasswordValid(password)) {
            return Response.error(INVALID_PAY_PASSWORD, "The pay password must be 6 digits");
        }
        if (!takeSmsCode(user, mobile, string(body, "secure_code"))) {
            return Response.error(WRONG_SECURE_CODE, "Wrong secure code");
        }
        wallet.payPassword = password;
        return Response.ok(null);
    }

    /**
     * POST /v1/wallet/mobile?access_token=T with {"pay_password", "mobile", "secure_code"}: binds a
     * new mobile, authorised by the pay password and the SMS code sent to the new mobile.
     */
    private synchronized Response updateWalletMobile(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Wallet wallet = walletOf(user);
        if (wallet.payPassword == null) {
            return Response.error(PAY_PASSWORD_NOT_SET, "No pay password is set");
        }
        if (!wallet.payPassword.equals(string(body, "pay_password"))) {
            return Response.error(WRONG_PAY_PASSWORD, "Wrong pay password");
        }
        String mobile = string(body, "mobile");
        if (!takeSmsCode(user, mobile, string(body, "secure_code"))) {
            return Response.error(WRONG_SECURE_CODE, "Wrong secure code");
        }
        wallet.mobile = mobile;
        return Response.ok(null);
    }

    private Wallet walletOf(User user) {
        return wallets.computeIfAbsent(user.userId, id -> {
            Wallet wallet = new Wallet();
            wallet.userId = id;
            return wallet;
        });
    }

    /** Whether the code is the one last sent to the mobile for this user; a matching code is used up. */
    private boolean takeSmsCode(User user, String mobile, String code) {
        SmsCode sms = mobile == null ? null : smsCodes.get(mobile);
        if (sms == null || !sms.userId.equals(user.userId) || code == null || !sms.code.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static boolean isPayPasswordValid(String password) {
        return password != null && password.matches("\\d{6}");
    }

    private boolean isMember(String userId, String orgCode) {
        for (Employee employee : employees) {
            if (employee.userId.equals(userId) && employee.orgCode.equals(orgCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImage(byte[] bytes) {
        return startsWith(bytes, 0x89, 'P', 'N', 'G') || startsWith(bytes, 0xFF, 0xD8, 0xFF) || startsWith(bytes, 'G', 'I', 'F', '8');
    }

    private static boolean startsWith(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((bytes[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * GET /v1/bings?direction=ALL|SEND|RECEIVE&access_token=T: the bings the login user sent
     * (SEND), received as a receiver (RECEIVE) or both (ALL, the default), the latest first, each
     * as this user sees it; "users" holds the senders and receivers.
     */
    private synchronized Response userBings(Request req, User user) {
        String direction = req.query.getOrDefault("direction", "ALL");
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Map<String, Object>> people = new LinkedHashMap<>();
        for (int i = bings.size() - 1; i >= 0; i--) {
            Bing bing = bings.get(i);
            boolean sent = bing.from.equals(user.userId);
            boolean received = bing.members.contains(user.userId);
            if ("SEND".equals(direction) ? sent : "RECEIVE".equals(direction) ? received : sent || received) {
                list.add(bingJson(bing, user));
                people.computeIfAbsent(bing.from, this::userJson);
                for (String member : bing.members) {
                    people.computeIfAbsent(member, this::userJson);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("bings", list);
        people.values().removeIf(java.util.Objects::isNull);
        result.put("users", new ArrayList<>(people.values()));
        return Response.ok(result);
    }

    /**
     * A bing as the viewer sees it: whether the viewer flagged it; the repliers (not the viewer)
     * with replies since the viewer last opened it (ack_user_ids) and the other repliers
     * (read_user_ids); pending while one of those new replies mentions the viewer.
     */
    private Map<String, Object> bingJson(Bing bing, User viewer) {
        long opened = bing.opened.getOrDefault(viewer.userId, 0L);
        List<String> ackUserIds = new ArrayList<>();
        List<String> readUserIds = new ArrayList<>();
        boolean pending = false;
        for (BingReply reply : bing.replies) {
            if (reply.from.equals(viewer.userId)) {
                continue;
            }
            if (reply.time > opened) {
                if (!ackUserIds.contains(reply.from)) {
                    ackUserIds.add(reply.from);
                }
                pending |= reply.atUsers.contains(viewer.userId);
            }
        }
        for (BingReply reply : bing.replies) {
            if (!reply.from.equals(viewer.userId) && !ackUserIds.contains(reply.from) && !readUserIds.contains(reply.from)) {
                readUserIds.add(reply.from);
            }
        }
        List<Map<String, Object>> members = new ArrayList<>();
        for (String member : bing.members) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("user_id", member);
            json.put("domain_id", domainOf(member));
            members.add(json);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("bing_id", bing.bingId);
        json.put("org_code", bing.orgCode);
        json.put("receiver_id", bing.receiverId);
        json.put("target_type", bing.orgCode == null ? "USER" : "DISCUSSION");
        json.put("domain", domainOf(bing.from));
        json.put("from", bing.from);
        json.put("from_domain", domainOf(bing.from));
        json.put("bing_type", bing.type);
        json.put("content", bing.content);
        json.put("duration", bing.duration);
        json.put("time", bing.time);
        json.put("flagged", bing.flaggedBy.contains(viewer.userId));
        json.put("pending", pending);
        json.put("links", bing.links);
        json.put("attachments", bing.attachments);
        json.put("members", members);
        json.put("confirmed_user_ids", bing.confirmed);
        json.put("ack_user_ids", ackUserIds);
        json.put("read_user_ids", readUserIds);
        return json;
    }

    /** The bing (bing_id) if the login user sent or received it, else the error to answer. */
    private Object bingOf(Request req, String bingId) {
        User user = userOf(req);
        if (user == null) {
            return invalidToken();
        }
        for (Bing bing : bings) {
            if (bing.bingId.equals(bingId) && (bing.from.equals(user.userId) || bing.members.contains(user.userId))) {
                return bing;
            }
        }
        return Response.error(NO_SUCH_BING, "No such bing");
    }

    /** POST /v1/bings/confirm?bing_id=B: a receiver confirms the bing; answers it as the user sees it. */
    private synchronized Response confirmBing(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        Bing bing = (Bing) found;
        User user = userOf(req);
        if (bing.members.contains(user.userId) && !bing.confirmed.contains(user.userId)) {
            bing.confirmed.add(user.userId);
            bing.confirmedAt.put(user.userId, System.currentTimeMillis());
        }
        return Response.ok(bingJson(bing, user));
    }

    /** POST /v1/bings/read?bing_id=B: the user opened the bing now; its replies so far are not new. */
    private synchronized Response readBing(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        ((Bing) found).opened.put(userOf(req).userId, System.currentTimeMillis());
        return Response.ok(null);
    }

    /** POST /v1/bings/flag?bing_id=B {"flag": true|false}: flags the bing for the user, or not. */
    private synchronized Response flagBing(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        JsonObject body = req.jsonBody();
        if (body == null || !body.has("flag")) {
            return Response.error(BAD_REQUEST, "flag is required");
        }
        Bing bing = (Bing) found;
        String userId = userOf(req).userId;
        bing.flaggedBy.remove(userId);
        if (body.get("flag").getAsBoolean()) {
            bing.flaggedBy.add(userId);
        }
        return Response.ok(null);
    }

    /** GET /v1/bings/replies?bing_id=B: the bing's replies, the oldest first. */
    private synchronized Response bingReplies(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        Bing bing = (Bing) found;
        List<Map<String, Object>> replies = new ArrayList<>();
        for (BingReply reply : bing.replies) {
            replies.add(replyJson(bing, reply));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("replies", replies);
        return Response.ok(result);
    }

    /**
     * POST /v1/bings/replies?bing_id=B {"msg_id", "body_type": text|voice|image|file, "text",
     * "media_id", "duration", "at_users"}: the user's reply. A text must not be blank; a voice,
     * image or file names an uploaded media (a voice lasts a second at least; a file's text is
     * its name).
     */
    private synchronized Response addBingReply(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        Bing bing = (Bing) found;
        BingReply reply = new BingReply();
        reply.msgId = string(body, "msg_id") == null ? UUID.randomUUID().toString() : string(body, "msg_id");
        reply.from = userOf(req).userId;
        reply.bodyType = string(body, "body_type") == null ? "text" : string(body, "body_type");
        reply.text = string(body, "text");
        if ("text".equals(reply.bodyType)) {
            if (reply.text == null || reply.text.trim().isEmpty()) {
                return Response.error(EMPTY_MESSAGE, "Empty reply");
            }
        } else {
            reply.mediaId = string(body, "media_id");
            if (reply.mediaId == null || !medias.containsKey(reply.mediaId)) {
                return Response.error(NO_SUCH_MEDIA, "No such media");
            }
            reply.size = medias.get(reply.mediaId).bytes.length;
            reply.duration = "voice".equals(reply.bodyType) ? Math.max(1, body.has("duration") ? body.get("duration").getAsInt() : 0) : 0;
        }
        if (body.has("at_users") && body.get("at_users").isJsonArray()) {
            for (JsonElement atUser : body.getAsJsonArray("at_users")) {
                reply.atUsers.add(atUser.getAsString());
            }
        }
        long last = bing.replies.isEmpty() ? 0 : bing.replies.get(bing.replies.size() - 1).time;
        reply.time = Math.max(System.currentTimeMillis(), last + 1);
        bing.replies.add(reply);
        return Response.ok(replyJson(bing, reply));
    }

    /** POST /v1/bings/replies/delete?bing_id=B {"msg_id"}: takes back one of the user's own replies. */
    private synchronized Response deleteBingReply(Request req) {
        Object found = bingOf(req, req.query.get("bing_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        JsonObject body = req.jsonBody();
        String msgId = body == null ? null : string(body, "msg_id");
        String userId = userOf(req).userId;
        if (!((Bing) found).replies.removeIf(reply -> reply.msgId.equals(msgId) && reply.from.equals(userId))) {
            return Response.error(NO_SUCH_REPLY, "No such reply of the user");
        }
        return Response.ok(null);
    }

    /**
     * GET /v1/receipts?msg_id=B&type=Read|Unread: the receivers of the bing B who confirmed it
     * (with when) or have not.
     */
    private synchronized Response bingReceipts(Request req) {
        Object found = bingOf(req, req.query.get("msg_id"));
        if (found instanceof Response) {
            return (Response) found;
        }
        Bing bing = (Bing) found;
        boolean read = "Read".equals(req.query.get("type"));
        List<Map<String, Object>> receipts = new ArrayList<>();
        for (String member : bing.members) {
            if (bing.confirmed.contains(member) == read) {
                Map<String, Object> receipt = new LinkedHashMap<>();
                receipt.put("to", member);
                receipt.put("time", read ? bing.confirmedAt.getOrDefault(member, bing.time) : 0);
                receipts.add(receipt);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("receipts", receipts);
        return Response.ok(result);
    }

    private Map<String, Object> replyJson(Bing bing, BingReply reply) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("msg_id", reply.msgId);
        json.put("from", reply.from);
        json.put("to", bing.bingId);
        json.put("body_type", reply.bodyType);
        json.put("text", reply.text);
        json.put("media_id", reply.mediaId);
        json.put("duration", reply.duration);
        json.put("size", reply.size);
        json.put("time", reply.time);
        return json;
    }

    private String domainOf(String userId) {
        return users.values().stream().filter(u -> u.userId.equals(userId)).map(u -> u.domainId).findFirst().orElse(null);
    }

    /** A user's id, domain, name and avatar, or null for an unknown id. */
    private Map<String, Object> userJson(String userId) {
        User found = users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
        if (found == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("user_id", found.userId);
        json.put("domain_id", found.domainId);
        json.put("name", found.name);
        json.put("avatar", found.avatar);
        return json;
    }

    // ---- meetings (VoIP) ----

    /**
     * POST /v1/meetings?access_token=T with {"meeting_info", "type", "user", "members"}: the login
     * user starts a meeting with the members (known users; the login user is added if missing).
     * Answers {"meeting_id", "members"}; each member gets its number in the media channel.
     */
    private synchronized Response createMeeting(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null) {
            return Response.error(BAD_REQUEST, "Malformed JSON body");
        }
        List<User> invited = meetingUsers(body);
        if (invited == null) {
            return Response.error(USER_NOT_FOUND, "Unknown member");
        }
        Meeting meeting = new Meeting();
        meeting.meetingId = UUID.randomUUID().toString();
        meeting.type = body.has("type") && !body.get("type").isJsonNull() ? body.get("type").getAsString() : "VOICE";
        meeting.time = System.currentTimeMillis();
        meeting.addMember(user, "originator", nextMeetingUid++);
        for (User member : invited) {
            if (meeting.member(member.userId) == null) {
                meeting.addMember(member, "recipient", nextMeetingUid++);
            }
        }
        if (meeting.members.size() < 2) {
            return Response.error(BAD_REQUEST, "A meeting needs another member");
        }
        meetings.put(meeting.meetingId, meeting);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meeting_id", meeting.meetingId);
        result.put("members", meetingMembersJson(meeting.members));
        return Response.ok(result);
    }

    /** GET /v1/meetings/ID?access_token=T: the meeting, for its members. */
    private synchronized Response queryMeeting(Request req) {
        Object found = meetingOf(req, false);
        if (found instanceof Response) {
            return (Response) found;
        }
        Meeting meeting = (Meeting) found;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meeting_id", meeting.meetingId);
        result.put("type", meeting.type);
        result.put("over", meeting.closed);
        result.put("members", meetingMembersJson(meeting.members));
        return Response.ok(result);
    }

    /**
     * POST /v1/meetings/ID/members?access_token=T with {"members"}: a member invites more users;
     * who is already in is left alone, who had left is invited again. Answers the invited.
     */
    private synchronized Response inviteMeetingMembers(Request req) {
        Object found = meetingOf(req, true);
        if (found instanceof Response) {
            return (Response) found;
        }
        Meeting meeting = (Meeting) found;
        List<User> invited = meetingUsers(req.jsonBody());
        if (invited == null) {
            return Response.error(USER_NOT_FOUND, "Unknown member");
        }
        List<MeetingMember> added = new ArrayList<>();
        for (User user : invited) {
            MeetingMember member = meeting.member(user.userId);
            if (member == null) {
                added.add(meeting.addMember(user, "recipient", nextMeetingUid++));
            } else if (!member.isIn()) {
                member.status = "not_joined";
                added.add(member);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("members", meetingMembersJson(added));
        return Response.ok(result);
    }

    /**
     * POST /v1/meetings/ID/leave?access_token=T with {"user"}: the user leaves (or, not having
     * joined, declines); the originator may also take another member out. The meeting is over
     * once fewer than two members are in it.
     */
    private synchronized Response leaveMeeting(Request req) {
        Object found = meetingOf(req, false);
        if (found instanceof Response) {
            return (Response) found;
        }
        Meeting meeting = (Meeting) found;
        User user = userOf(req);
        JsonObject body = req.jsonBody();
        JsonObject who = body == null || !body.has("user") || !body.get("user").isJsonObject() ? null : body.getAsJsonObject("user");
        String userId = who == null ? user.userId : string(who, "user_id");
        MeetingMember member = meeting.member(userId);
        if (member == null) {
            return Response.error(USER_NOT_FOUND, "Not a member of the meeting");
        }
        if (!userId.equals(user.userId) && !"originator".equals(meeting.member(user.userId).role)) {
            return Response.error(BAD_REQUEST, "Only the originator takes others out");
        }
        if (member.isIn()) {
            member.status = "joined".equals(member.status) ? "left" : "rejected";
        }
        long inside = meeting.members.stream().filter(MeetingMember::isIn).count();
        if (inside < 2) {
            meeting.close();
        }
        return Response.ok(null);
    }

    /** POST /v1/meetings/ID/join?access_token=T: the member joins; answers the channel token. */
    private synchronized Response joinMeeting(Request req) {
        Object found = meetingOf(req, true);
        if (found instanceof Response) {
            return (Response) found;
        }
        MeetingMember member = ((Meeting) found).member(userOf(req).userId);
        member.status = "joined";
        member.token = UUID.randomUUID().toString();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", member.token);
        return Response.ok(result);
    }

    /** POST /v1/meetings/ID/close?access_token=T: the originator ends the meeting for everyone. */
    private synchronized Response closeMeeting(Request req) {
        Object found = meetingOf(req, false);
        if (found instanceof Response) {
            return (Response) found;
        }
        Meeting meeting = (Meeting) found;
        if (!"originator".equals(meeting.member(userOf(req).userId).role)) {
            return Response.error(BAD_REQUEST, "Only the originator closes the meeting");
        }
        meeting.close();
        return Response.ok(null);
    }

    /**
     * POST /v1/meetings/ID/members/me?access_token=T: a user of the meeting's domain who was not
     * invited joins a meeting that is still on.
     */
    private synchronized Response joinMeetingUninvited(Request req, User user) {
        Meeting meeting = meetings.get(req.query.get("meeting_id"));
        if (meeting == null || meeting.closed) {
            return Response.error(NO_SUCH_MEETING, "No such meeting");
        }
        MeetingMember member = meeting.member(user.userId);
        if (member == null) {
            member = meeting.addMember(user, "recipient", nextMeetingUid++);
        }
        member.status = "joined";
        return Response.ok(null);
    }

    /** GET /v1/meetings/ID/status?access_token=T: a member says it is still in; answers whether the meeting is over. */
    private synchronized Response meetingStatus(Request req) {
        Object found = meetingOf(req, false);
        if (found instanceof Response) {
            return (Response) found;
        }
        Meeting meeting = (Meeting) found;
        meeting.member(userOf(req).userId).lastSeen = System.currentTimeMillis();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("over", meeting.closed);
        return Response.ok(result);
    }

    /** GET /v1/meetings?access_token=T: the login user's meetings, the latest first, with their members and start times. */
    private synchronized Response userMeetings(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Meeting meeting : meetings.values()) {
            if (meeting.member(user.userId) != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("meeting_id", meeting.meetingId);
                item.put("type", meeting.type);
                item.put("over", meeting.closed);
                item.put("time", meeting.time);
                item.put("members", meetingMembersJson(meeting.members));
                result.add(item);
            }
        }
        result.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
        return Response.ok(result);
    }

    /** The meeting of the request for one of its members (and still on, if open), else the error answer. */
    private Object meetingOf(Request req, boolean open) {
        User user = userOf(req);
        if (user == null) {
            return invalidToken();
        }
        Meeting meeting = meetings.get(req.query.get("meeting_id"));
        if (meeting == null || meeting.member(user.userId) == null) {
            return Response.error(NO_SUCH_MEETING, "No such meeting");
        }
        if (open && meeting.closed) {
            return Response.error(MEETING_OVER, "The meeting is over");
        }
        return meeting;
    }

    /** The users of the body's "members" (by user_id), or null if one is unknown. */
    private List<User> meetingUsers(JsonObject body) {
        List<User> result = new ArrayList<>();
        if (body == null || !body.has("members") || !body.get("members").isJsonArray()) {
            return result;
        }
        for (JsonElement element : body.getAsJsonArray("members")) {
            String userId = element.isJsonObject() ? string(element.getAsJsonObject(), "user_id") : null;
            User user = users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
            if (user == null) {
                return null;
            }
            result.add(user);
        }
        return result;
    }

    private static List<Map<String, Object>> meetingMembersJson(List<MeetingMember> members) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (MeetingMember member : members) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("user_id", member.user.userId);
            user.put("domain_id", member.user.domainId);
            user.put("username", member.user.username);
            user.put("name", member.user.name);
            user.put("avatar", member.user.avatar);
            user.put("mobile", member.user.mobile);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user", user);
            item.put("uid", member.uid);
            item.put("member_type", "user");
            item.put("role", member.role);
            item.put("status", member.status);
            list.add(item);
        }
        return list;
    }

    // ---- dropbox: the files of each user, organisation and discussion ----

    /** Whether the user may see the space: their own, an organisation they work in, a discussion of theirs. */
    private boolean canReadSpace(User user, String sourceType, String sourceId) {
        if ("User".equals(sourceType)) {
            return user.userId.equals(sourceId);
        }
        if ("Organization".equals(sourceType)) {
            return isMember(user.userId, sourceId);
        }
        Discussion discussion = "Discussion".equals(sourceType) ? discussions.get(sourceId) : null;
        return discussion != null && discussion.members.contains(user.userId);
    }

    /** Whether the user is the space's admin: the owner of a discussion, an admin of an organisation. */
    private boolean isSpaceAdmin(User user, String sourceType, String sourceId) {
        if ("Organization".equals(sourceType)) {
            Organization organization = organizations.stream().filter(o -> o.orgCode.equals(sourceId)).findFirst().orElse(null);
            return organization != null && organization.admins.contains(user.userId);
        }
        Discussion discussion = discussions.get(sourceId);
        return "User".equals(sourceType) || discussion != null && user.userId.equals(discussion.ownerId);
    }

    /**
     * Whether the user may change the entry: anything in their own space; in a shared space what
     * they uploaded, or anything as its admin; nothing in a read-only space unless its admin.
     */
    private boolean canWrite(User user, String sourceType, String sourceId, DropboxFile file) {
        if (!canReadSpace(user, sourceType, sourceId)) {
            return false;
        }
        if (isSpaceAdmin(user, sourceType, sourceId)) {
            return true;
        }
        if (readOnlySpaces.contains(sourceType + "|" + sourceId)) {
            return false;
        }
        return file == null || user.userId.equals(file.ownerId);
    }

    /** GET /v1/dropbox/files?source_type&source_id&access_token: every entry of the space and the bytes they use. */
    private synchronized Response dropboxFiles(Request req, User user) {
        String sourceType = req.query.get("source_type");
        String sourceId = req.query.get("source_id");
        if (!canReadSpace(user, sourceType, sourceId)) {
            return Response.error(DROPBOX_NO_RIGHT, "No right to this space");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        long used = 0;
        for (DropboxFile file : dropboxFiles.values()) {
            if (file.sourceType.equals(sourceType) && file.sourceId.equals(sourceId)) {
                items.add(toJson(file));
                used += file.size;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("files", items);
        result.put("used", used);
        return Response.ok(result);
    }

    /** GET /v1/dropbox/file?file_id&access_token: one entry the user can see. */
    private synchronized Response dropboxFile(Request req, User user) {
        DropboxFile file = dropboxFiles.get(req.query.get("file_id"));
        if (file == null || !canReadSpace(user, file.sourceType, file.sourceId)) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such file");
        }
        return Response.ok(toJson(file));
    }

    /**
     * POST /v1/dropbox/files?access_token with {source_type, source_id, parent_id, name, extension,
     * media_id}: files an uploaded media in the space's folder (or its root for an empty parent).
     */
    private synchronized Response addDropboxFile(Request req, User user) {
        JsonObject body = req.jsonBody();
        if (body == null || string(body, "name") == null || string(body, "name").isBlank()) {
            return Response.error(BAD_REQUEST, "name is required");
        }
        DropboxFile file = new DropboxFile();
        file.sourceType = string(body, "source_type");
        file.sourceId = string(body, "source_id");
        file.parentId = string(body, "parent_id") == null ? "" : string(body, "parent_id");
        if (!canWrite(user, file.sourceType, file.sourceId, null)) {
            return Response.error(DROPBOX_NO_RIGHT, "No right to this space");
        }
        if (!file.parentId.isEmpty() && !isFolderOf(file.parentId, file.sourceType, file.sourceId)) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such folder");
        }
        Media media = medias.get(string(body, "media_id"));
        if (media == null) {
            return Response.error(NO_SUCH_MEDIA, "No such media");
        }
        file.fileId = UUID.randomUUID().toString();
        file.name = string(body, "name").trim();
        file.extension = string(body, "extension") == null ? "" : string(body, "extension");
        file.mediaId = string(body, "media_id");
        file.size = media.bytes.length;
        file.ownerId = user.userId;
        file.domainId = user.domainId;
        file.modifyTime = System.currentTimeMillis();
        dropboxFiles.put(file.fileId, file);
        return Response.ok(toJson(file));
    }

    /** GET /v1/dropbox/download?domain_id&source_type&source_id&file_id&user_id: the file's bytes, for a user who can see it. */
    private synchronized Response downloadDropboxFile(Request req) {
        DropboxFile file = dropboxFiles.get(req.query.get("file_id"));
        User user = users.values().stream().filter(u -> u.userId.equals(req.query.get("user_id"))).findFirst().orElse(null);
        if (file == null || file.isDir || user == null || !file.sourceId.equals(req.query.get("source_id"))
                || !canReadSpace(user, file.sourceType, file.sourceId)) {
            return Response.json(404, DROPBOX_NO_SUCH_FILE, "No such file", null);
        }
        Media media = medias.get(file.mediaId);
        return new Response(200, media.contentType, media.bytes);
    }

    /** POST /v1/dropbox/rename?access_token with {file_id, name}: the renamed entry. */
    private synchronized Response renameDropboxFile(Request req, User user) {
        JsonObject body = req.jsonBody();
        DropboxFile file = body == null ? null : dropboxFiles.get(string(body, "file_id"));
        if (file == null || !canReadSpace(user, file.sourceType, file.sourceId)) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such file");
        }
        String name = string(body, "name");
        if (name == null || name.isBlank()) {
            return Response.error(BAD_REQUEST, "name is required");
        }
        if (!canWrite(user, file.sourceType, file.sourceId, file)) {
            return Response.error(DROPBOX_NO_RIGHT, "No right to change this file");
        }
        file.name = name.trim();
        file.modifyTime = System.currentTimeMillis();
        return Response.ok(toJson(file));
    }

    /** POST /v1/dropbox/move?access_token with {file_ids, parent_id}: moves entries into a folder of their space (or its root). */
    private synchronized Response moveDropboxFiles(Request req, User user) {
        JsonObject body = req.jsonBody();
        List<DropboxFile> files = filesOf(body);
        if (files == null) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such file");
        }
        String parentId = string(body, "parent_id") == null ? "" : string(body, "parent_id");
        for (DropboxFile file : files) {
            if (!canWrite(user, file.sourceType, file.sourceId, file)) {
                return Response.error(DROPBOX_NO_RIGHT, "No right to change this file");
            }
            if (!parentId.isEmpty() && (!isFolderOf(parentId, file.sourceType, file.sourceId) || isInside(parentId, file.fileId))) {
                return Response.error(DROPBOX_NO_SUCH_FILE, "No such folder");
            }
        }
        for (DropboxFile file : files) {
            file.parentId = parentId;
        }
        return Response.ok(files.stream().map(this::toJson).collect(java.util.stream.Collectors.toList()));
    }

    /** POST /v1/dropbox/delete?access_token with {file_ids}: deletes the entries, a folder with what is in it. */
    private synchronized Response deleteDropboxFiles(Request req, User user) {
        List<DropboxFile> files = filesOf(req.jsonBody());
        if (files == null) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such file");
        }
        for (DropboxFile file : files) {
            if (!canWrite(user, file.sourceType, file.sourceId, file)) {
                return Response.error(DROPBOX_NO_RIGHT, "No right to delete this file");
            }
        }
        List<Map<String, Object>> deleted = new ArrayList<>();
        for (DropboxFile file : files) {
            dropboxFiles.values().removeIf(other -> {
                boolean gone = isInside(other.fileId, file.fileId);
                if (gone) {
                    deleted.add(toJson(other));
                }
                return gone;
            });
        }
        return Response.ok(deleted);
    }

    /** GET /v1/dropbox/search?source_type&source_id&keyword&access_token: the space's entries whose name has the keyword (any case). */
    private synchronized Response searchDropbox(Request req, User user) {
        String sourceType = req.query.get("source_type");
        String sourceId = req.query.get("source_id");
        String keyword = req.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (!canReadSpace(user, sourceType, sourceId)) {
            return Response.error(DROPBOX_NO_RIGHT, "No right to this space");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DropboxFile file : dropboxFiles.values()) {
            String fullName = (file.name + (file.extension.isEmpty() ? "" : "." + file.extension)).toLowerCase(Locale.ROOT);
            if (!keyword.isEmpty() && file.sourceType.equals(sourceType) && file.sourceId.equals(sourceId) && fullName.contains(keyword)) {
                result.add(toJson(file));
            }
        }
        return Response.ok(result);
    }

    /**
     * POST /v1/dropbox/copy?access_token with {file_id, parent_id}: copies a file the user can see
     * into a folder of the user's own space (or its root).
     */
    private synchronized Response copyDropboxFile(Request req, User user) {
        JsonObject body = req.jsonBody();
        DropboxFile source = body == null ? null : dropboxFiles.get(string(body, "file_id"));
        String parentId = body == null || string(body, "parent_id") == null ? "" : string(body, "parent_id");
        if (source == null || source.isDir || !canReadSpace(user, source.sourceType, source.sourceId)
                || !parentId.isEmpty() && !isFolderOf(parentId, "User", user.userId)) {
            return Response.error(DROPBOX_NO_SUCH_FILE, "No such file");
        }
        DropboxFile copy = new DropboxFile();
        copy.fileId = UUID.randomUUID().toString();
        copy.name = source.name;
        copy.extension = source.extension;
        copy.mediaId = source.mediaId;
        copy.size = source.size;
        copy.sourceType = "User";
        copy.sourceId = user.userId;
        copy.parentId = parentId;
        copy.ownerId = user.userId;
        copy.domainId = user.domainId;
        copy.modifyTime = System.currentTimeMillis();
        dropboxFiles.put(copy.fileId, copy);
        return Response.ok(toJson(copy));
    }

    /**
     * GET /v1/dropbox/spaces?access_token: the shared spaces of the user, by organisation: the
     * organisation's public area, then the user's discussions in it, each with its read-only setting
     * and whether the user is its admin.
     */
    private synchronized Response dropboxSpaces(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Organization organization : organizations) {
            if (!isMember(user.userId, organization.orgCode)) {
                continue;
            }
            List<Map<String, Object>> spaces = new ArrayList<>();
            for (Discussion discussion : discussions.values()) {
                if (organization.orgCode.equals(discussion.orgCode) && discussion.members.contains(user.userId)) {
                    Map<String, Object> space = new LinkedHashMap<>();
                    space.put("discussion_id", discussion.discussionId);
                    space.put("name", discussion.name);
                    space.put("org_code", discussion.orgCode);
                    space.put("owner_id", discussion.ownerId);
                    space.put("read_only", readOnlySpaces.contains("Discussion|" + discussion.discussionId));
                    spaces.add(space);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("org_code", organization.orgCode);
            item.put("name", organization.name);
            item.put("domain_id", user.domainId);
            item.put("admin", organization.admins.contains(user.userId));
            item.put("read_only", readOnlySpaces.contains("Organization|" + organization.orgCode));
            item.put("discussions", spaces);
            result.add(item);
        }
        return Response.ok(result);
    }

    /** POST /v1/dropbox/settings?access_token with {source_type, source_id, read_only}: the space's admin sets it read-only or not. */
    private synchronized Response setDropboxReadOnly(Request req, User user) {
        JsonObject body = req.jsonBody();
        String sourceType = body == null ? null : string(body, "source_type");
        String sourceId = body == null ? null : string(body, "source_id");
        if (sourceType == null || "User".equals(sourceType) || !canReadSpace(user, sourceType, sourceId)
                || !isSpaceAdmin(user, sourceType, sourceId)) {
            return Response.error(DROPBOX_NO_RIGHT, "Only the space's admin sets it");
        }
        if (body.has("read_only") && body.get("read_only").getAsBoolean()) {
            readOnlySpaces.add(sourceType + "|" + sourceId);
        } else {
            readOnlySpaces.remove(sourceType + "|" + sourceId);
        }
        return Response.ok(Collections.singletonMap("read_only", readOnlySpaces.contains(sourceType + "|" + sourceId)));
    }

    /**
     * GET /v1/dropbox/preview?media_id&type&access_token: the pages of a text file drawn as
     * images (each stored as a media), as their addresses; other files cannot be transformed.
     */
    private synchronized Response previewDropboxMedia(Request req, User user) throws IOException {
        Media media = medias.get(req.query.get("media_id"));
        if (media == null) {
            return Response.error(NO_SUCH_MEDIA, "No such media");
        }
        if (isImage(media.bytes) || !isText(media.bytes)) {
            return Response.error(DROPBOX_TRANSFORM_FAILED, "The file cannot be previewed");
        }
        List<String> urls = new ArrayList<>();
        for (byte[] page : TextPageImage.toPngPages(new String(media.bytes, StandardCharsets.UTF_8))) {
            Media image = new Media();
            image.bytes = page;
            image.contentType = "image/png";
            String mediaId = UUID.randomUUID().toString();
            medias.put(mediaId, image);
            urls.add(baseUrl() + "v1/medias?media_id=" + mediaId);
        }
        return Response.ok(urls);
    }

    private static boolean isText(byte[] bytes) {
        for (byte b : bytes) {
            if (b == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isFolderOf(String folderId, String sourceType, String sourceId) {
        DropboxFile folder = dropboxFiles.get(folderId);
        return folder != null && folder.isDir && folder.sourceType.equals(sourceType) && folder.sourceId.equals(sourceId);
    }

    /** Whether the entry is the folder or lies somewhere under it. */
    private boolean isInside(String fileId, String folderId) {
        for (DropboxFile file = dropboxFiles.get(fileId); file != null; file = dropboxFiles.get(file.parentId)) {
            if (file.fileId.equals(folderId)) {
                return true;
            }
        }
        return false;
    }

    /** The entries named by the body's "file_ids", or null when it names none or an unknown one. */
    private List<DropboxFile> filesOf(JsonObject body) {
        if (body == null || !body.has("file_ids") || !body.get("file_ids").isJsonArray() || body.getAsJsonArray("file_ids").size() == 0) {
            return null;
        }
        List<DropboxFile> files = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("file_ids")) {
            DropboxFile file = dropboxFiles.get(id.getAsString());
            if (file == null) {
                return null;
            }
            files.add(file);
        }
        return files;
    }

    private Map<String, Object> toJson(DropboxFile file) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("file_id", file.fileId);
        item.put("name", file.name);
        item.put("extension", file.extension);
        item.put("parent_id", file.parentId);
        item.put("is_dir", file.isDir);
        item.put("size", file.size);
        item.put("media_id", file.mediaId);
        item.put("file_type", !file.isDir && IMAGE_EXTENSIONS.contains(file.extension.toLowerCase(Locale.ROOT)) ? "Image" : "File");
        item.put("source_type", file.sourceType);
        item.put("source_id", file.sourceId);
        item.put("domain_id", file.domainId);
        item.put("owner_id", file.ownerId);
        item.put("owner_name", users.values().stream().filter(u -> u.userId.equals(file.ownerId)).map(u -> u.name).findFirst().orElse(file.ownerId));
        item.put("modify_time", file.modifyTime);
        return item;
    }

    /** The dropbox entries (files and folders) as the server keeps them, for tests: "name.ext" by id. */
    public synchronized Map<String, String> dropboxEntries(String sourceType, String sourceId) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (DropboxFile file : dropboxFiles.values()) {
            if (file.sourceType.equals(sourceType) && file.sourceId.equals(sourceId)) {
                entries.put(file.fileId, file.name + (file.extension.isEmpty() ? "" : "." + file.extension) + "@" + file.parentId);
            }
        }
        return entries;
    }

    // ---- contacts: organisation trees, profiles, favourites and friends ----

    /**
     * GET /v1/organizations/tree?org_code=O&node_id=N&access_token=T: the department N ("-1": the
     * organisation itself) with the departments and employees directly under it, as a one-node list.
     */
    private synchronized Response organizationTree(Request req, User user) {
        Organization organization = organization(req.query.get("org_code"));
        if (organization == null || !isMember(user.userId, organization.orgCode)) {
            return Response.error(ORG_NOT_FOUND, "No such organisation");
        }
        String nodeId = req.query.get("node_id");
        if (nodeId == null || "-1".equals(nodeId) || organization.orgCode.equals(nodeId)) {
            return Response.ok(List.of(treeNode(organization, organization.orgCode, organization.name, 0)));
        }
        Department department = department(organization.orgCode, nodeId);
        if (department == null) {
            return Response.error(ORG_NOT_FOUND, "No such department");
        }
        return Response.ok(List.of(treeNode(organization, department.id, department.name, depth(department))));
    }

    /**
     * GET /v1/organizations/employees?org_code=O[&node_id=N][&keyword=K]&access_token=T: the
     * employees of the department N and the departments under it (no N: the whole organisation)
     * whose name, username or mobile contains K.
     */
    private synchronized Response organizationEmployees(Request req, User user) {
        String orgCode = req.query.get("org_code");
        if (organization(orgCode) == null || !isMember(user.userId, orgCode)) {
            return Response.error(ORG_NOT_FOUND, "No such organisation");
        }
        String nodeId = req.query.get("node_id");
        String keyword = req.query.get("keyword");
        List<Map<String, Object>> result = new ArrayList<>();
        for (Employee employee : employees) {
            if (!employee.orgCode.equals(orgCode) || (nodeId != null && !nodeId.equals(orgCode) && !inSubtree(employee, nodeId))) {
                continue;
            }
            User member = userById(employee.userId);
            if (keyword != null && !matches(member, employee, keyword)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", employee.userId);
            item.put("domain_id", member == null ? null : member.domainId);
            item.put("org_code", employee.orgCode);
            item.put("position", employee.position);
            item.put("department", employee.department);
            item.put("type", employee.type);
            putEmployeeDetails(item, employee);
            result.add(item);
        }
        return Response.ok(result);
    }

    /** POST /v1/organizations/exit?org_code=O&access_token=T: the user leaves O; its owner can't. */
    private synchronized Response exitOrganization(Request req, User user) {
        Organization organization = organization(req.query.get("org_code"));
        if (organization == null || !isMember(user.userId, organization.orgCode)) {
            return Response.error(ORG_NOT_FOUND, "No such organisation");
        }
        if (user.userId.equals(organization.owner)) {
            return Response.error(OWNER_CANNOT_EXIT, "The owner can't leave the organisation");
        }
        employees.removeIf(employee -> employee.userId.equals(user.userId) && employee.orgCode.equals(organization.orgCode));
        return Response.ok(null);
    }

    /** GET /v1/organizations/applying?access_token=T: the user's applications that wait for approval. */
    private synchronized Response applyingOrganizations(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Organization organization : organizations) {
            if (organization.applicants.contains(user.userId)) {
                Map<String, Object> org = new LinkedHashMap<>();
                org.put("org_code", organization.orgCode);
                org.put("org_name", organization.name);
                org.put("org_logo", organization.logo);
                result.add(Map.of("org", org));
            }
        }
        return Response.ok(result);
    }

    /**
     * GET /v1/employees/talk-auth?org_code=O&user_id=U&access_token=T: whether the user may talk
     * to U; an organisation with the senior limit shields its seniors from its other members.
     */
    private synchronized Response talkAuth(Request req, User user) {
        Organization organization = organization(req.query.get("org_code"));
        Employee target = organization == null ? null : employee(req.query.get("user_id"), organization.orgCode);
        if (target == null) {
            return Response.error(ORG_NOT_FOUND, "No such employee");
        }
        Employee self = employee(user.userId, organization.orgCode);
        boolean canTalk = !organization.seniorLimit || !target.senior || (self != null && self.senior);
        return Response.ok(Map.of("can_talk", canTalk));
    }

    /** GET /v1/users/detail?user_id=U&access_token=T: U's profile, with whether U is online. */
    private synchronized Response userDetail(Request req, User user) {
        User other = userById(req.query.get("user_id"));
        if (other == null) {
            return Response.error(USER_NOT_FOUND, "No such user");
        }
        return Response.ok(publicProfile(other));
    }

    /** GET /v1/users?user_ids=A,B&access_token=T: the profiles of the users that exist. */
    private synchronized Response usersByIds(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        String ids = req.query.get("user_ids");
        for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
            User other = userById(id);
            if (other != null) {
                result.add(publicProfile(other));
            }
        }
        return Response.ok(result);
    }

    /** GET /v1/users/me/favorites?access_token=T: the user's favourite contacts. */
    private synchronized Response userFavorites(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : favorites.getOrDefault(user.userId, List.of())) {
            result.add(publicProfile(userById(id)));
        }
        return Response.ok(result);
    }

    /** POST /v1/users/me/favorites?access_token=T {"user_id", "favorite"}: adds or takes off a favourite contact. */
    private synchronized Response setFavorite(Request req, User user) {
        JsonObject body = req.jsonBody();
        String contactId = body == null ? null : string(body, "user_id");
        if (userById(contactId) == null || body.get("favorite") == null) {
            return Response.error(USER_NOT_FOUND, "No such user");
        }
        List<String> list = favorites.computeIfAbsent(user.userId, id -> new ArrayList<>());
        list.remove(contactId);
        if (body.get("favorite").getAsBoolean()) {
            list.add(contactId);
        }
        return Response.ok(null);
    }

    /** GET /v1/users/me/friends?access_token=T: the user's friends. */
    private synchronized Response userFriends(Request req, User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : friendIdsOf(user.userId)) {
            result.add(publicProfile(userById(id)));
        }
        return Response.ok(result);
    }

    /** POST /v1/users/me/friends/dismiss?access_token=T {"user_id"}: ends the friendship. */
    private synchronized Response dismissFriend(Request req, User user) {
        JsonObject body = req.jsonBody();
        String friendId = body == null ? null : string(body, "user_id");
        if (!friendships.removeIf(pair -> pair.contains(user.userId) && pair.contains(friendId))) {
            return Response.error(NOT_FRIENDS, "Not friends");
        }
        return Response.ok(null);
    }

    /** The user ids of the user's favourite contacts (tests read it). */
    public synchronized List<String> favoriteIdsOf(String username) {
        return new ArrayList<>(favorites.getOrDefault(users.get(key(username)).userId, List.of()));
    }

    /** The last message of the user's session (the other user or the discussion) as the server answers it, or null (tests read it). */
    public synchronized Map<String, Object> lastMessageOf(String username, String sessionId) {
        String userId = users.get(key(username)).userId;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (sessionId.equals(sessionIdOf(messages.get(i), userId))) {
                return toJson(messages.get(i));
            }
        }
        return null;
    }

    /** The user ids of the user's friends (tests read it). */
    public synchronized List<String> friendIdsOfUser(String username) {
        return friendIdsOf(users.get(key(username)).userId);
    }

    /** The codes of the organisations the user is a member of (tests read it). */
    public synchronized List<String> orgCodesOf(String username) {
        String userId = users.get(key(username)).userId;
        List<String> codes = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.userId.equals(userId)) {
                codes.add(employee.orgCode);
            }
        }
        return codes;
    }

    private List<String> friendIdsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (List<String> pair : friendships) {
            if (pair.contains(userId)) {
                ids.add(pair.get(0).equals(userId) ? pair.get(1) : pair.get(0));
            }
        }
        return ids;
    }

    /** A department node with its child departments (not yet expanded) and its own employees. */
    private Map<String, Object> treeNode(Organization organization, String id, String name, int level) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("name", name);
        node.put("level", level);
        node.put("org_code", organization.orgCode);
        node.put("all_employee_count", countInSubtree(organization.orgCode, id));
        node.put("counting", true);
        List<Map<String, Object>> children = new ArrayList<>();
        for (Department department : departments) {
            if (department.orgCode.equals(organization.orgCode) && parentId(department).equals(id)) {
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("id", department.id);
                child.put("name", department.name);
                child.put("level", level + 1);
                child.put("org_code", organization.orgCode);
                child.put("all_employee_count", countInSubtree(organization.orgCode, department.id));
                child.put("counting", true);
                children.add(child);
            }
        }
        node.put("children", children);
        List<Map<String, Object>> members = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.orgCode.equals(organization.orgCode) && nodeOf(employee).equals(id)) {
                User member = userById(employee.userId);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", employee.userId);
                item.put("name", member == null ? employee.userId : member.name);
                item.put("level", level + 1);
                item.put("user_id", employee.userId);
                item.put("domain_id", member == null ? null : member.domainId);
                item.put("org_code", employee.orgCode);
                item.put("avatar", member == null ? null : member.avatar);
                item.put("status", member == null ? null : statusOf(member));
                item.put("mobile", employee.mobile);
                item.put("email", employee.email);
                item.put("job_title", employee.position);
                members.add(item);
            }
        }
        node.put("employees", members);
        return node;
    }

    /** What the organisation's member lists and profiles show of an employee. */
    private void putEmployeeDetails(Map<String, Object> item, Employee employee) {
        User member = userById(employee.userId);
        Organization organization = organization(employee.orgCode);
        item.put("display_name", member == null ? null : member.name);
        item.put("username", member == null ? null : member.username);
        item.put("avatar", member == null ? null : member.avatar);
        item.put("status", member == null ? null : statusOf(member));
        item.put("mobile", employee.mobile);
        item.put("tel", employee.tel);
        item.put("email", employee.email);
        item.put("senior", employee.senior);
        Map<String, Object> position = new LinkedHashMap<>();
        position.put("job_title", employee.position);
        position.put("org_name", organization == null ? null : organization.name);
        item.put("positions", employee.position == null ? List.of() : List.of(position));
    }

    /** A user's profile as other users see it, with whether the user is online (holds a token). */
    private Map<String, Object> publicProfile(User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("user_id", user.userId);
        profile.put("domain_id", user.domainId);
        profile.put("username", user.username);
        profile.put("name", user.name);
        profile.put("avatar", user.avatar);
        profile.put("gender", user.gender);
        profile.put("mobile", user.mobile);
        profile.put("email", user.email);
        profile.put("status", statusOf(user));
        profile.put("pinyin", user.name == null ? user.username : user.name.toLowerCase(Locale.ROOT));
        profile.put("online", tokens.containsValue(key(user.username)));
        return profile;
    }

    /** "ACTIVATED" once the user can log in (has a password), else "NOT_ACTIVATED". */
    private static String statusOf(User user) {
        return user.password == null || user.password.isEmpty() ? "NOT_ACTIVATED" : "ACTIVATED";
    }

    private static boolean matches(User member, Employee employee, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        return (member != null && member.name != null && member.name.toLowerCase(Locale.ROOT).contains(key))
                || (member != null && member.username.toLowerCase(Locale.ROOT).contains(key))
                || (employee.mobile != null && employee.mobile.contains(keyword));
    }

    private int countInSubtree(String orgCode, String nodeId) {
        int count = 0;
        for (Employee employee : employees) {
            if (employee.orgCode.equals(orgCode) && (nodeId.equals(orgCode) || inSubtree(employee, nodeId))) {
                count++;
            }
        }
        return count;
    }

    /** Whether the employee's department is the node or lies under it. */
    private boolean inSubtree(Employee employee, String nodeId) {
        String id = nodeOf(employee);
        while (id != null && !id.equals(employee.orgCode)) {
            if (id.equals(nodeId)) {
                return true;
            }
            Department department = department(employee.orgCode, id);
            id = department == null ? null : parentId(department);
        }
        return false;
    }

    /** The employee's department, or the organisation's code for its top level. */
    private static String nodeOf(Employee employee) {
        return employee.deptId == null || employee.deptId.isEmpty() ? employee.orgCode : employee.deptId;
    }

    private static String parentId(Department department) {
        return department.parentId == null || department.parentId.isEmpty() ? department.orgCode : department.parentId;
    }

    private int depth(Department department) {
        int depth = 1;
        Department parent = department(department.orgCode, department.parentId);
        while (parent != null) {
            depth++;
            parent = department(parent.orgCode, parent.parentId);
        }
        return depth;
    }

    private Department department(String orgCode, String id) {
        for (Department department : departments) {
            if (department.orgCode.equals(orgCode) && department.id.equals(id)) {
                return department;
            }
        }
        return null;
    }

    private Organization organization(String orgCode) {
        for (Organization organization : organizations) {
            if (organization.orgCode.equals(orgCode)) {
                return organization;
            }
        }
        return null;
    }

    private Employee employee(String userId, String orgCode) {
        for (Employee employee : employees) {
            if (employee.userId.equals(userId) && employee.orgCode.equals(orgCode)) {
                return employee;
            }
        }
        return null;
    }

    private User userById(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    // ---- plumbing ----

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            lastRequestPath = path;
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String route = path;
            if (path.startsWith("/v1/meetings/")) {
                // "/v1/meetings/ID[/rest]": the id goes into the query as "meeting_id".
                String rest = path.substring("/v1/meetings/".length());
                int slash = rest.indexOf('/');
                query.put("meeting_id", URLDecoder.decode(slash < 0 ? rest : rest.substring(0, slash), StandardCharsets.UTF_8));
                route = "/v1/meetings/{id}" + (slash < 0 ? "" : rest.substring(slash));
            }
            Handler handler = routes.get(exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + route);
            Response response;
            if (handler == null) {
                response = Response.json(404, 404, "Not found: " + path, null);
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    Request req = new Request(query, in.readAllBytes(),
                            exchange.getRequestHeaders().getFirst("Content-Type"));
                    response = handler.handle(req);
                } catch (RuntimeException | IOException e) {
                    response = Response.json(500, 500, "Server error: " + e, null);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.httpCode, response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private User userOf(Request req) {
        String name = tokens.get(req.query.get("access_token"));
        return name == null ? null : users.get(name);
    }

    /** The handler for the login user that the request's access token names; without a valid token, refused. */
    private Handler authed(UserHandler handler) {
        return req -> {
            synchronized (this) {
                User user = userOf(req);
                return user == null ? invalidToken() : handler.handle(req, user);
            }
        };
    }

    private static Response invalidToken() {
        return Response.error(INVALID_ACCESS_TOKEN, "Invalid access token");
    }

    private static Map<String, Object> needSecureCode() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("need_secure_code", true);
        return result;
    }

    private static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String readResource() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException(DATA_RESOURCE + " not found on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void loadSeed(String seedJson) {
        Seed seed = SEED_GSON.fromJson(seedJson, Seed.class);
        if (seed == null || seed.users == null) {
            return;
        }
        if (seed.passwordRules != null) {
            passwordRules = seed.passwordRules;
        }
        passwordStrength = seed.passwordStrength;
        passwordSkip = seed.passwordSkip;
        if (seed.vpnSettings != null) {
            vpnSettings.addAll(seed.vpnSettings);
        }
        userSchemaSettings = seed.userSchemaSettings;
        if (seed.organizations != null) {
            organizations.addAll(seed.organizations);
        }
        if (seed.employees != null) {
            employees.addAll(seed.employees);
        }
        if (seed.appGroups != null) {
            appGroups.addAll(seed.appGroups);
        }
        if (seed.apps != null) {
            apps.addAll(seed.apps);
        }
        if (seed.userApps != null) {
            for (UserApps list : seed.userApps) {
                userApps.put(list.userId, new ArrayList<>(list.appIds));
            }
        }
        if (seed.lightNotices != null) {
            lightNotices.addAll(seed.lightNotices);
        }
        if (seed.appBanners != null) {
            appBanners.addAll(seed.appBanners);
        }
        if (seed.departments != null) {
            departments.addAll(seed.departments);
        }
        if (seed.favorites != null) {
            for (Favorite favorite : seed.favorites) {
                favorites.computeIfAbsent(favorite.userId, id -> new ArrayList<>()).add(favorite.contactId);
            }
        }
        if (seed.friends != null) {
            for (Friendship friendship : seed.friends) {
                friendships.add(new ArrayList<>(List.of(friendship.userId, friendship.friendId)));
            }
        }
        if (seed.appPages != null) {
            appPages.addAll(seed.appPages);
        }
        if (seed.discussions != null) {
            for (Discussion discussion : seed.discussions) {
                discussions.put(discussion.discussionId, discussion);
            }
        }
        if (seed.bings != null) {
            bings.addAll(seed.bings);
            bings.sort((a, b) -> Long.compare(a.time, b.time));
        }
        if (seed.messages != null) {
            messages.addAll(seed.messages);
            messages.sort((a, b) -> Long.compare(a.time, b.time));
        }
        if (seed.walletSettings != null) {
            walletSettings = seed.walletSettings;
        }
        if (seed.wallets != null) {
            for (Wallet wallet : seed.wallets) {
                wallets.put(wallet.userId, wallet);
            }
        }
        if (seed.dropboxFiles != null) {
            for (DropboxFile file : seed.dropboxFiles) {
                if (file.content != null) {
                    Media media = new Media();
                    media.bytes = file.content.startsWith("base64:") ? Base64.getDecoder().decode(file.content.substring(7))
                            : file.content.getBytes(StandardCharsets.UTF_8);
                    media.contentType = "application/octet-stream";
                    file.mediaId = "media-" + file.fileId;
                    file.size = media.bytes.length;
                    medias.put(file.mediaId, media);
                }
                dropboxFiles.put(file.fileId, file);
            }
        }
        for (User user : seed.users) {
            if (users.put(key(user.username), user) != null) {
                throw new IllegalStateException("Duplicate username in seed data: " + user.username);
            }
        }
        for (MeetingSeed seeded : seed.meetings) {
            Meeting meeting = new Meeting();
            meeting.meetingId = seeded.meetingId;
            meeting.type = seeded.type;
            meeting.time = seeded.time;
            meeting.closed = true;
            for (String userId : seeded.members) {
                User user = users.values().stream().filter(u -> u.userId.equals(userId)).findFirst().orElseThrow();
                meeting.addMember(user, meeting.members.isEmpty() ? "originator" : "recipient", nextMeetingUid++).status = "left";
            }
            meetings.put(meeting.meetingId, meeting);
        }
    }

    /** Shape of the seed file; add more lists (organisations, discussions, ...) next to "users". */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<String> passwordRules = new ArrayList<>();
        String passwordStrength;
        String passwordSkip;
        List<VpnSetting> vpnSettings = new ArrayList<>();
        /** Kept as the seed has it: its keys are already the wire names. */
        JsonArray userSchemaSettings;
        List<Organization> organizations = new ArrayList<>();
        List<Employee> employees = new ArrayList<>();
        List<AppGroupSeed> appGroups = new ArrayList<>();
        List<AppSeed> apps = new ArrayList<>();
        List<UserApps> userApps = new ArrayList<>();
        List<LightNotice> lightNotices = new ArrayList<>();
        List<AppBanner> appBanners = new ArrayList<>();
        List<AppPage> appPages = new ArrayList<>();
        List<Department> departments = new ArrayList<>();
        List<Favorite> favorites = new ArrayList<>();
        List<Friendship> friends = new ArrayList<>();
        List<Discussion> discussions = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        WalletSettings walletSettings;
        List<Wallet> wallets = new ArrayList<>();
        List<Bing> bings = new ArrayList<>();
        List<DropboxFile> dropboxFiles = new ArrayList<>();
        List<MeetingSeed> meetings = new ArrayList<>();
    }

    /** A past meeting: its members by user id, who started it first; all of them have left. */
    static final class MeetingSeed {
        String meetingId;
        String type;
        long time;
        List<String> members = new ArrayList<>();
    }

    /**
     * A dropbox entry: a file (its bytes a media) or a folder (is_dir), in the space of a user,
     * an organisation or a discussion (source_type User, Organization, Discussion and source_id),
     * in a folder (parent_id) or at the root (""). A seeded file gives its bytes as content
     * (text, or "base64:..."), which becomes its media.
     */
    static final class DropboxFile {
        String fileId;
        String name;
        String extension = "";
        String parentId = "";
        boolean isDir;
        long size;
        String mediaId;
        String sourceType;
        String sourceId;
        String domainId;
        String ownerId;
        long modifyTime;
        String content;
    }

    /** The domain's wallet switch and the coin's name in each language. */
    static final class WalletSettings {
        boolean enabled;
        String coinNameZhCn;
        String coinNameZhTw;
        String coinNameEn;
    }

    /** A user's wallet; balances in cents. Activated once a mobile is bound and a pay password set. */
    static final class Wallet {
        String userId;
        String mobile;
        String payPassword;
        long coinBalance;
        long bonusPointBalance;
        boolean discussionEnvelopeEnabled;
    }

    /** An SMS code sent to a mobile for a user. */
    static final class SmsCode {
        String userId;
        String code;
    }

    /** A verified mobile waiting to be bound to the user's wallet. */
    static final class WalletBind {
        String userId;
        String mobile;
    }

    /**
     * A bing: sent by "from" to the members, in a discussion (org_code and receiver_id, the
     * discussion) or to users; type TEXT (content) or VOICE (duration in seconds). Who confirmed
     * and flagged it, its replies and when each user last opened it (user id -> ms).
     */
    static final class Bing {
        String bingId;
        String from;
        String orgCode;
        String receiverId;
        String type;
        String content;
        int duration;
        long time;
        List<String> members = new ArrayList<>();
        List<String> confirmed = new ArrayList<>();
        List<String> flaggedBy = new ArrayList<>();
        List<Map<String, Object>> links = new ArrayList<>();
        List<Map<String, Object>> attachments = new ArrayList<>();
        List<BingReply> replies = new ArrayList<>();
        Map<String, Long> opened = new HashMap<>();
        Map<String, Long> confirmedAt = new HashMap<>();
    }

    /** A reply to a bing, and the users it mentions. */
    static final class BingReply {
        String msgId;
        String from;
        String bodyType = "text";
        String text;
        String mediaId;
        int duration;
        long size;
        long time;
        List<String> atUsers = new ArrayList<>();
    }

    /** A discussion (group chat) and its members' user ids. */
    static final class Discussion {
        String discussionId;
        String name;
        /** The organisation of an internal discussion, else null. */
        String orgCode;
        /** The user who made it, its admin. */
        String ownerId;
        List<String> members = new ArrayList<>();
    }

    /** A chat message to a user or to a discussion ("chat_type" User or Discussion). */
    static final class Message {
        String msgId;
        String from;
        String to;
        String chatType;
        String bodyType;
        String text;
        long time;
        /** A file message's file (body_type "file"): its media and size. */
        String mediaId;
        long size;
        /** A card message's card (body_type "card"): what it shares, as the sender gave it. */
        String shareType;
        JsonObject card;
        /** A voice message's length in seconds. */
        int duration;
        /** A red envelope message's envelope (body_type "red_envelope"). */
        String transactionId;
        String rule;
        /** A service app's template message (body_type "template"): title, content, buttons, events. */
        JsonObject template;
        /** Who grabbed the sender's envelope (body_type "red_envelope_grabbed"): only the two see it. */
        String operator;
    }

    /** A red envelope given to a discussion: the money (cents) split into count shares by the rule. */
    static final class RedEnvelope {
        String transactionId;
        String from;
        String discussionId;
        String rule;
        long money;
        int count;
        String remark;
        /** Who grabbed how much (cents), in grab order. */
        final Map<String, Long> grabs = new LinkedHashMap<>();
    }

    /** A seeded app group of the domain. */
    static final class AppGroupSeed {
        String groupId;
        String name;
    }

    /**
     * A seeded app: type light (entry: its page), system (entry: "voip", "bing", "dropbox"),
     * native, service; enforce_level "enforce" keeps it on the lists.
     */
    static final class AppSeed {
        String appId;
        String orgCode;
        String groupId;
        String type;
        String name;
        String entry;
        String icon;
        String packageName;
        String downloadUrl;
        String enforceLevel;
        /** A service app's menu entries (name, type Click or VIEW, value, sub_menus), as the app list sends them. */
        JsonArray menus;
        /** A service app's answers to its events: event (the key), body_type, text, template. */
        JsonArray answers;
    }

    /** A user's app list. */
    static final class UserApps {
        String userId;
        List<String> appIds = new ArrayList<>();
    }

    /** A light app's notice to a user: type nothing, dot, num (with num) or icon. */
    static final class LightNotice {
        String userId;
        String appId;
        String type;
        String num;
    }

    /** A banner over the apps tab and the page it opens. */
    static final class AppBanner {
        String title;
        String url;
    }

    /** A page of a light app that this server serves at its path. */
    static final class AppPage {
        String path;
        String title;
        String body;
    }

    /** A seeded organisation. */
    static final class Organization {
        String orgCode;
        String name;
        String detail;
        /** The users who run the organisation (its dropbox spaces). */
        List<String> admins = new ArrayList<>();
        /** The user id of the owner, who can't leave it. */
        String owner;
        String logo;
        int sortOrder;
        /** Its senior employees may only be reached by other seniors. */
        boolean seniorLimit;
        /** User ids of those whose application to join waits for approval. */
        List<String> applicants = new ArrayList<>();
    }

    /** A seeded employee record: a user's place in an organisation, which makes the user a member. */
    static final class Employee {
        String userId;
        String orgCode;
        String position;
        String department;
        String type;
        /** The department in the tree; empty: the organisation's top level. */
        String deptId;
        String mobile;
        String tel;
        String email;
        boolean senior;
    }

    /** A seeded department of an organisation; no parent: directly under the organisation. */
    static final class Department {
        String orgCode;
        String id;
        String name;
        String parentId;
    }

    /** A seeded favourite contact of a user. */
    static final class Favorite {
        String userId;
        String contactId;
    }

    /** A seeded friendship of two users. */
    static final class Friendship {
        String userId;
        String friendId;
    }

    /** An uploaded file. */
    static final class Media {
        String contentType;
        byte[] bytes;
    }

    /** A meeting (a VoIP call): its members, in the order they came in. */
    static final class Meeting {
        String meetingId;
        String type;
        /** When it was started. */
        long time;
        boolean closed;
        final List<MeetingMember> members = new ArrayList<>();

        MeetingMember member(String userId) {
            return members.stream().filter(m -> m.user.userId.equals(userId)).findFirst().orElse(null);
        }

        MeetingMember addMember(User user, String role, int uid) {
            MeetingMember member = new MeetingMember();
            member.user = user;
            member.role = role;
            member.uid = uid;
            members.add(member);
            return member;
        }

        /** Over: who was in has left, who had not joined declined. */
        void close() {
            closed = true;
            for (MeetingMember member : members) {
                if (member.isIn()) {
                    member.status = "joined".equals(member.status) ? "left" : "rejected";
                }
            }
        }
    }

    /** A member of a meeting: "originator" or "recipient"; status not_joined, joined, left or rejected. */
    static final class MeetingMember {
        User user;
        String role;
        int uid;
        String status = "not_joined";
        /** The token that admits the member to the media channel, once joined. */
        String token;
        long lastSeen;

        boolean isIn() {
            return "joined".equals(status) || "not_joined".equals(status);
        }
    }

    /** A seeded user; field names map to snake_case keys in the seed file. */
    static final class User {
        String userId;
        String domainId;
        String username;
        String password;
        String name;
        String avatar;
        String gender;
        String birthday;
        String mobile;
        String email;
        boolean mustSignAgreement;
        boolean agreementSigned;
        boolean mustChangePassword;
        /** The sessions whose notices the user muted. */
        List<String> silencedSessions = new ArrayList<>();
    }

    /** A VPN of an organisation, by its domain; field names map to snake_case keys in the seed file. */
    static final class VpnSetting {
        String domainId;
        String id;
        String name;
        String type;
        String host;
        int port;
        boolean modifiable;
    }

    @FunctionalInterface
    interface Handler {
        Response handle(Request request) throws IOException;
    }

    interface UserHandler {
        Response handle(Request request, User user) throws IOException;
    }

    /** What a handler gets: URL-decoded query parameters, the raw body and its content type. */
    static final class Request {
        final Map<String, String> query;
        final byte[] body;
        final String contentType;

        Request(Map<String, String> query, byte[] body, String contentType) {
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        /** The body as a JSON object, or null if it is not one. */
        JsonObject jsonBody() {
            try (Reader reader = new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (JsonParseException | IOException | IllegalStateException e) {
                return null;
            }
        }
    }

    /** What a handler returns: HTTP code, content type and body bytes. */
    static final class Response {
        final int httpCode;
        final String contentType;
        final byte[] body;

        Response(int httpCode, String contentType, byte[] body) {
            this.httpCode = httpCode;
            this.contentType = contentType;
            this.body = body;
        }

        static Response ok(Object result) {
            return json(200, OK, "OK", result);
        }

        static Response error(int status, String message) {
            return error(status, message, null);
        }

        static Response error(int status, String message, Object result) {
            return json(200, status, message, result);
        }

        static Response json(int httpCode, int status, String message, Object result) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("status", status);
            envelope.put("message", message);
            envelope.put("result", result);
            byte[] bytes = OUT_GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            return new Response(httpCode, "application/json; charset=utf-8", bytes);
        }
    }
}
