// Stands in for the app's own server (not available): the socket.io events of its customer
// ("/fecliio") and expert/operator ("/feopeio") namespaces, each reply computed from ServerState.
package server;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SocketApi {

    interface Handler {
        void handle(SocketIOClient client, Map<String, Object> data);
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerState state;
    /** Signed-in account of each socket client (by session id). */
    private final Map<java.util.UUID, String> sessions = new ConcurrentHashMap<>();
    private final Map<java.util.UUID, SocketIOClient> clients = new ConcurrentHashMap<>();

    SocketApi(ServerState state) {
        this.state = state;
    }

    // region Wiring

    void bindCustomer(SocketIONamespace ns) {
        bindCommon(ns);
        on(ns, "connectuser", this::customerSignIn);
        on(ns, "connectid", this::guestSignIn);
        on(ns, "idask", this::guestSignUp);
        on(ns, "register", this::signUpEmail);
        on(ns, "registerbysms", (c, d) -> reply(c, d, "registerbysmsnok", error(400, "SMS sign up is not available.")));
        on(ns, "registersocial", (c, d) -> reply(c, d, "registersocialerror", error(400, "Social sign up is not available.")));
        on(ns, "getcompanyinfo", this::getCompany);
        on(ns, "searchcompany", this::searchCompany);
        on(ns, "getcompanyqueuelists", this::queueLists);
        on(ns, "validatequeuepin", this::validateQueuePin);
        on(ns, "acdenterqueue", this::enterQueue);
        on(ns, "acdexitqueue", this::exitQueue);
        on(ns, "sessionidcheck", this::checkSessionCode);
        on(ns, "ackstartsession", (c, d) -> answerAssistance(c, d, true));
        on(ns, "ackdenysession", (c, d) -> answerAssistance(c, d, false));
        on(ns, "sendfeedback", (c, d) -> state.feedbacks.add(String.valueOf(d.get("text"))));
        on(ns, "sendavfeedback", (c, d) -> state.feedbacks.add(String.valueOf(d.get("value"))));
        on(ns, "deleteuser", this::deleteUser);
    }

    void bindExpert(SocketIONamespace ns) {
        bindCommon(ns);
        on(ns, "logon", this::expertSignIn);
        on(ns, "enteredchatmsgcompany", this::enterChatRoom);
        on(ns, "exitedchatmsgcompany", (c, d) -> reply(c, d, "chatmsgcompanyexited", map()));
        on(ns, "acdstartsession", this::startAssistance);
        // An operator called as a customer (by another staff member) answers on its own socket.
        on(ns, "ackstartsession", (c, d) -> answerAssistance(c, d, true));
        on(ns, "ackdenysession", (c, d) -> answerAssistance(c, d, false));
        on(ns, "acdkickuser", this::kickCustomer);
        on(ns, "acdmeetstart", this::startMeeting);
        on(ns, "acdmeetstop", this::stopMeeting);
        on(ns, "chatcreatechannel", this::createChannel);
        on(ns, "chatdeletechannel", (c, d) -> channelAction(c, d, "chatchanneldeleted", "chatchanneldeletefailed"));
        on(ns, "chatenterchannel", (c, d) -> channelAction(c, d, "chatchannelentered", "chatchannelenterfailed"));
        on(ns, "chatexitchannel", (c, d) -> channelAction(c, d, "chatchannelexited", "chatchannelexitfailed"));
        on(ns, "chatjoinchannel", (c, d) -> channelAction(c, d, "chatchanneljoined", "chatchanneljoinfailed"));
        on(ns, "chatquitchannel", (c, d) -> channelAction(c, d, "chatchannelquitted", "chatchannelquitfailed"));
        on(ns, "chatinfochannel", (c, d) -> channelAction(c, d, "chatinfochannelresult", "chatinfochannelerror"));
        on(ns, "chatrenamechannel", (c, d) -> channelAction(c, d, "chatchannelrenamed", "chatchannelrenamefailed"));
        on(ns, "chatupdatechannel", (c, d) -> channelAction(c, d, "chatchannelupdated", "chatchannelupdatefailed"));
        on(ns, "chatinvitechannel", (c, d) -> channelAction(c, d, "chatchannelinvited", "chatchannelinvitefailed"));
        on(ns, "chatkickchannel", (c, d) -> channelAction(c, d, "chatchannelkicked", "chatchannelkickfailed"));
        on(ns, "chatlistchannels", this::listChannels);
        on(ns, "chatsearchchannels", this::searchChannels);
        on(ns, "chatlistchannelmessages", this::channelMessages);
        on(ns, "sendmsgchatchannel", this::sendChannelMessage);
        on(ns, "chatgetcompanyoperators", this::companyOperators);
        on(ns, "getchattranslation", (c, d) -> reply(c, d, "chattranslationstatus", state.roomTranslations.getOrDefault(translationRoom(c, d), map("tts_stt_status", false))));
        on(ns, "setchattranslation", (c, d) -> {
            Map<String, Object> settings = map("translation", d.get("translation"), "tts_stt_status", d.get("tts_stt_status"));
            state.roomTranslations.put(translationRoom(c, d), settings);
            reply(c, d, "chattranslationstatus", settings);
        });
    }

    private void bindCommon(SocketIONamespace ns) {
        ns.addConnectListener(client -> clients.put(client.getSessionId(), client));
        ns.addDisconnectListener(client -> {
            clients.remove(client.getSessionId());
            sessions.remove(client.getSessionId());
        });
        on(ns, "alive", (c, d) -> reply(c, d, "aliveok", map()));
        on(ns, "logoff", this::signOut);
        on(ns, "forgotpassword", this::recoverPassword);
        on(ns, "pushid", (c, d) -> withAccount(c, a -> a.pushToken = str(d, "pushtoken")));
        on(ns, "ack", (c, d) -> markDelivered(str(d, "msgid")));
        on(ns, "sendmsg", this::sendAssistanceMessage);
        on(ns, "sendchatmsgcompany", this::sendRoomMessage);
        on(ns, "chatmsgcompanystatus", this::updateRoomMessage);
        on(ns, "acdclosesession", this::stopAssistance);
    }

    @SuppressWarnings("unchecked")
    private static void on(SocketIONamespace ns, String event, Handler handler) {
        ns.addEventListener(event, Object.class, (client, data, ackRequest) -> {
            Map<String, Object> payload;
            if (data instanceof Map) {
                payload = (Map<String, Object>) data;
            } else if (data instanceof String && ((String) data).startsWith("{")) {
                payload = JSON.readValue((String) data, Map.class);
            } else {
                payload = new LinkedHashMap<>();
            }
            handler.handle(client, payload);
        });
    }

    // endregion

    // region Accounts

    private void customerSignIn(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = state.findByUserName(firstOf(d, "username", "email", "login"));
        if (account == null || account.role != ServerState.Role.CUSTOMER) {
            reply(client, d, "connectusernouser", error(404, "No such user."));
        } else if (!account.password.equals(str(d, "password"))) {
            reply(client, d, "connectuserwrongpassword", error(401, "Wrong password."));
        } else if (!account.validated) {
            reply(client, d, "connectuserwaitingvalidation", customerJson(account));
        } else {
            signIn(client, account);
            reply(client, d, "connectuserok", customerJson(account));
        }
    }

    private void guestSignIn(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = state.accounts.get(str(d, "numeriqid"));
        if (account == null || !account.guest || !account.password.equals(firstOf(d, "passwordid", "password"))) {
            reply(client, d, "connectidwrongpassword", error(401, "Wrong password."));
            return;
        }
        signIn(client, account);
        reply(client, d, "connectidok", customerJson(account));
    }

    private void guestSignUp(SocketIOClient client, Map<String, Object> d) {
        // The app makes the guest's password itself and sends it along (passwordid).
        String password = str(d, "passwordid");
        ServerState.Account account = state.addGuest(password != null && !password.isEmpty() ? password : UUID.randomUUID().toString().substring(0, 8));
        Map<String, Object> result = customerJson(account);
        result.put("password", account.password);
        result.put("passwordid", account.password);
        reply(client, d, "idok", result);
    }

    private void signUpEmail(SocketIOClient client, Map<String, Object> d) {
        String email = firstOf(d, "email", "username");
        String password = str(d, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            reply(client, d, "registermissingdata", error(400, "Missing data."));
            return;
        }
        ServerState.Account existing = state.findByUserName(email);
        if (existing != null) {
            if (existing.validated && existing.password.equals(password)) {
                reply(client, d, "registeralreadyvalidated", customerJson(existing));
            } else {
                reply(client, d, "registererror", error(409, "User already exists."));
            }
            return;
        }
        ServerState.Account account = state.addCustomer(email, password, firstOf(d, "firstname", "first_name"), firstOf(d, "lastname", "last_name"));
        account.validated = false;
        reply(client, d, "registerwaitingvalidation", customerJson(account));
    }

    private void recoverPassword(SocketIOClient client, Map<String, Object> d) {
        String email = firstOf(d, "email", "username");
        // Only known accounts get a recovery mail; the request itself is never answered, so a
        // caller can't probe for accounts.
        if (state.findByUserName(email) != null) {
            synchronized (state) {
                state.passwordRecoveries.add(email);
            }
        }
    }

    private void expertSignIn(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = state.findByUserName(firstOf(d, "username", "email", "login"));
        if (account == null || account.role == ServerState.Role.CUSTOMER || !account.password.equals(str(d, "password"))) {
            reply(client, d, "logonwrongpassword", error(401, "Wrong credential."));
            return;
        }
        if (account.signedIn && !Boolean.TRUE.equals(d.get("force_logon")) && sessions.containsValue(account.id)) {
            reply(client, d, "logonalreadylogged", error(409, "Already signed in."));
            return;
        }
        signIn(client, account);
        ServerState.Company company = state.companies.get(account.companyCode);
        Map<String, Object> result = map("operatorid", account.id, "email", account.userName, "username", account.userName,
                "firstname", account.firstName, "lastname", account.lastName, "webtoken", account.webToken,
                "operator_id", account.id, "first_name", account.firstName, "last_name", account.lastName,
                // The staff member's own code as a customer (the home screen shows and shares it).
                "numeriqid", account.id, "customer_webtoken", account.webToken,
                "company_id", company != null ? company.id : null,
                "company_code", account.companyCode, "company_name", company != null ? company.name : null,
                "role", account.role == ServerState.Role.OPERATOR ? "operator" : "expert");
        reply(client, d, "logged", result);
        sendQueue(account.companyCode);
    }

    private void signOut(SocketIOClient client, Map<String, Object> d) {
        String accountId = sessions.remove(client.getSessionId());
        if (accountId != null) {
            ServerState.Account account = state.accounts.get(accountId);
            if (account != null && !sessions.containsValue(accountId)) {
                state.signOut(account);
                state.exitQueue(account);
            }
        }
        reply(client, d, "logoffdone", map());
    }

    private void deleteUser(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = state.findByUserName(str(d, "username"));
        if (account != null && account.password.equals(str(d, "password"))) {
            synchronized (state) {
                state.accounts.remove(account.id);
            }
        }
    }

    private void signIn(SocketIOClient client, ServerState.Account account) {
        state.signIn(account);
        sessions.put(client.getSessionId(), account.id);
    }

    private Map<String, Object> customerJson(ServerState.Account account) {
        return map("numeriqid", account.id, "username", account.userName, "email", account.userName,
                "firstname", account.firstName, "lastname", account.lastName, "webtoken", account.webToken,
                "guest", account.guest);
    }

    // endregion

    // region Companies and queues

    private void getCompany(SocketIOClient client, Map<String, Object> d) {
        ServerState.Company company = state.companies.get(firstOf(d, "company_code", "code"));
        if (company == null) {
            reply(client, d, "companyinfonok", error(404, "No such company."));
            return;
        }
        reply(client, d, "companyinfook", companyJson(company));
    }

    private void searchCompany(SocketIOClient client, Map<String, Object> d) {
        String pattern = firstOf(d, "search", "pattern");
        List<Object> found = new ArrayList<>();
        for (ServerState.Company company : state.companies.values()) {
            if (pattern == null || company.name.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT))
                    || company.code.equalsIgnoreCase(pattern)) {
                found.add(companyJson(company));
            }
        }
        // The result is a bare array of companies.
        client.sendEvent("searchcompanyresult", found);
    }

    private void queueLists(SocketIOClient client, Map<String, Object> d) {
        ServerState.Company company = state.companies.get(firstOf(d, "company_code", "code"));
        if (company == null || (company.queuePin != null && !company.queuePin.equals(str(d, "pin")))) {
            reply(client, d, "getcompanyqueuelistsnok", error(404, company == null ? "No such company." : "Wrong PIN."));
            return;
        }
        List<Object> operators = new ArrayList<>();
        for (ServerState.Account account : state.accounts.values()) {
            if (account.role != ServerState.Role.CUSTOMER && company.code.equals(account.companyCode)) {
                operators.add(map("operator_email", account.userName, "operator_name", account.firstName,
                        "operator_lastname", account.lastName, "status", account.signedIn ? "online" : "offline"));
            }
        }
        List<Object> groups = new ArrayList<>();
        boolean anyoneOnline = operators.stream().anyMatch(o -> "online".equals(((Map<?, ?>) o).get("status")));
        company.groups.forEach((id, name) -> groups.add(map("group_id", id, "group_name", name, "info", company.info,
                "status", anyoneOnline ? "online" : "offline")));
        List<Object> phones = new ArrayList<>();
        company.phones.forEach(phone -> phones.add(map("phone", phone)));
        reply(client, d, "getcompanyqueuelistsok", map("operators", operators, "groups", groups, "phones", phones));
    }

    private void validateQueuePin(SocketIOClient client, Map<String, Object> d) {
        ServerState.Company company = state.companies.get(firstOf(d, "company_code", "code"));
        boolean ok = company != null && (company.queuePin == null || company.queuePin.equals(str(d, "pin")));
        reply(client, d, ok ? "validatequeuepinok" : "validatequeuepinnok", ok ? map() : error(403, "Wrong PIN."));
    }

    private void enterQueue(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account customer = account(client);
        ServerState.Company company = state.companies.get(firstOf(d, "company_code", "code"));
        if (customer == null || company == null || !company.queueAllowed || customer.banned) {
            reply(client, d, "acdqueuebanned", error(403, customer == null ? "Not signed in." : "Queue not available."));
            return;
        }
        ServerState.QueueEntry entry = state.enterQueue(company.code, customer, firstOf(d, "group_id", "groupid"), firstOf(d, "operator_email", "email"));
        int online = 0;
        for (String id : sessions.values()) {
            ServerState.Account a = state.accounts.get(id);
            if (a != null && a.role != ServerState.Role.CUSTOMER && company.code.equals(a.companyCode)) {
                online++;
            }
        }
        reply(client, d, "acdqueueentered", map("opersnum", online, "company_name", company.name, "token", entry.token,
                "position", state.queue(company.code).size()));
        sendQueue(company.code);
    }

    private void exitQueue(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account customer = account(client);
        if (customer != null) {
            state.exitQueue(customer);
            for (String code : new ArrayList<>(state.queues.keySet())) {
                sendQueue(code);
            }
        }
        reply(client, d, "acdqueueexited", map());
    }

    private void checkSessionCode(SocketIOClient client, Map<String, Object> d) {
        ServerState.Invitation invitation = null;
        String code = firstOf(d, "sessionid", "code", "session_code");
        for (ServerState.Invitation i : state.invitations.values()) {
            if (i.code.equals(code)) {
                invitation = i;
            }
        }
        reply(client, d, invitation != null ? "sessionidok" : "sessionidnok", invitation != null ? map("code", code) : error(404, "Unknown code."));
    }

    /** Sends the queue of a company to its signed-in experts and operators. */
    void sendQueue(String companyCode) {
        List<Object> list = new ArrayList<>();
        for (ServerState.QueueEntry entry : state.queue(companyCode)) {
            ServerState.Account customer = state.accounts.get(entry.customerId);
            if (customer != null) {
                list.add(map("username", customer.id, "firstname", customer.firstName, "lastname", customer.lastName,
                        "group_id", entry.groupId));
            }
        }
        forEachStaff(companyCode, c -> c.sendEvent("acduserslist", map("userslist", list)));
    }

    private Map<String, Object> companyJson(ServerState.Company company) {
        return map("_id", company.id, "company_code", company.code, "company_name", company.name, "address", company.address,
                "info", company.info, "company_chat_allowed", company.chatAllowed, "company_queue_allowed", company.queueAllowed,
                "anonymous_allowed", company.guestAllowed, "company_queue_lists", !company.groups.isEmpty(),
                "company_queue_askpin", company.queuePin != null);
    }

    // endregion

    // region Chat rooms

    @SuppressWarnings("unchecked")
    private void sendRoomMessage(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account author = account(client);
        if (author == null) {
            reply(client, d, "error", error(401, "Not signed in."));
            return;
        }
        Map<String, Object> content = parseObject(d.get("msg"));
        boolean fromOperator = author.role != ServerState.Role.CUSTOMER;
        String companyCode = fromOperator ? author.companyCode : firstOf(d, "company_code", "receiver");
        String customerId = fromOperator ? firstOf(d, "receiver", "sticky_code", "customer", "company_code") : author.id;
        String type = content.get("type") != null ? String.valueOf(content.get("type")) : "Text";
        if ("Writing".equals(type)) {
            relayRoom(companyCode, customerId, fromOperator, "recvchatmsgcompany", roomEvent(null, companyCode, author, content));
            return;
        }
        ServerState.Message message = state.addRoomMessage(companyCode, customerId, author.id, fromOperator, type,
                (String) content.get("text"), null);
        message.quoteId = (String) content.get("quoteid");
        reply(client, d, "ack", map("chatmsgid", message.id, "date", iso(message.date)));
        relayRoom(companyCode, customerId, fromOperator, "recvchatmsgcompany", roomEvent(message, companyCode, author, content));
    }

    private void updateRoomMessage(SocketIOClient client, Map<String, Object> d) {
        ServerState.Message message = state.findMessage(str(d, "chatmsgid"));
        if (message == null) {
            reply(client, d, "ack", error(404, "Unknown message."));
            return;
        }
        message.status = d.get("status") != null ? String.valueOf(d.get("status")) : "Viewed";
        reply(client, d, "ack", map("chatmsgid", message.id));
        String[] room = message.roomId.split(":", 2);
        relayRoom(room[0], room[1], !message.fromOperator, "chatmsgcompanystatus", map("chatmsgid", message.id, "status", message.status));
    }

    private void enterChatRoom(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account expert = account(client);
        ServerState.Account customer = state.accounts.get(firstOf(d, "sticky_code", "receiver", "customer"));
        if (expert == null || customer == null) {
            reply(client, d, "chatnolicense", error(404, "No such chat room."));
            return;
        }
        reply(client, d, "customerstatus", map("sticky_code", customer.id, "online", sessions.containsValue(customer.id),
                "last_connection", iso(System.currentTimeMillis())));
    }

    /** Stores an uploaded chat image as a message and relays it like a text message. */
    ServerState.Message addImageMessage(ServerState.Account author, Map<String, Object> content, ServerState.Image image, String thumbnail) {
        boolean fromOperator = author.role != ServerState.Role.CUSTOMER;
        String companyCode = fromOperator ? author.companyCode : firstOf(content, "company_code", "receiver");
        String customerId = fromOperator ? firstOf(content, "sticky_code", "receiver", "company_code") : author.id;
        ServerState.Message message = state.addRoomMessage(companyCode, customerId, author.id, fromOperator, "Image", null, image.id);
        Map<String, Object> msg = new LinkedHashMap<>(content);
        msg.put("type", "Image");
        msg.put("imagethumb", thumbnail);
        relayRoom(companyCode, customerId, fromOperator, "recvchatmsgcompany", roomEvent(message, companyCode, author, msg));
        return message;
    }

    private Map<String, Object> roomEvent(ServerState.Message message, String companyCode, ServerState.Account author, Map<String, Object> content) {
        ServerState.Company company = state.companies.get(companyCode);
        Map<String, Object> msg = new LinkedHashMap<>(content);
        boolean fromOperator = author.role != ServerState.Role.CUSTOMER;
        msg.put("from_oper", fromOperator);
        if (message != null) {
            msg.put("date", iso(message.date));
        }
        if (fromOperator) {
            msg.put("operator", map("firstname", author.firstName, "lastname", author.lastName, "email", author.userName));
        }
        // msgid: what the receiver acknowledges ("ack") once it has the message.
        return map("msgid", message != null ? message.id : null, "chatmsgid", message != null ? message.id : null, "company_code", companyCode,
                "company_name", company != null ? company.name : null, "sticky_code", fromOperator ? null : author.id,
                "msg", write(msg), "sender", write(map("username", author.id, "firstname", author.firstName, "lastname", author.lastName)));
    }

    private void relayRoom(String companyCode, String customerId, boolean toCustomer, String event, Map<String, Object> payload) {
        if (toCustomer) {
            forEachClientOf(customerId, c -> c.sendEvent(event, payload));
        } else {
            forEachStaff(companyCode, c -> c.sendEvent(event, payload));
        }
    }

    private void markDelivered(String messageId) {
        ServerState.Message message = state.findMessage(messageId);
        if (message != null && "sent".equals(message.status)) {
            message.status = "Received";
        }
    }

    // endregion

    // region Assistance

    private void startAssistance(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account expert = account(client);
        ServerState.Account customer = state.accounts.get(firstOf(d, "username", "numeriqid"));
        if (expert == null || customer == null) {
            reply(client, d, "acdstartsessionnouser", error(404, "No such customer."));
            return;
        }
        if (!sessions.containsValue(customer.id)) {
            reply(client, d, "acdstartsessionnouser", error(404, "Customer offline."));
            return;
        }
        for (ServerState.Assistance a : state.assistances.values()) {
            if (!a.stopped && a.customerId.equals(customer.id)) {
                reply(client, d, "acdstartsessionuserbusy", error(409, "Customer busy."));
                return;
            }
        }
        ServerState.Assistance assistance = state.addAssistance(customer.id, expert.id);
        assistance.videoParm = d.get("videoParm");
        state.exitQueue(customer);
        sendQueue(expert.companyCode);
        ServerState.Company company = state.companies.get(expert.companyCode);
        Object privacyOptions = company == null || company.privacyOptions.isEmpty() ? null : company.privacyOptions;
        forEachClientOf(customer.id, c -> c.sendEvent("acdstartsession", map("assistanceid", assistance.id,
                "operatorName", expert.firstName, "firstname", expert.firstName, "lastname", expert.lastName,
                "privacy_options", privacyOptions)));
    }

    private void answerAssistance(SocketIOClient client, Map<String, Object> d, boolean accepted) {
        ServerState.Account customer = account(client);
        if (customer == null) {
            return;
        }
        for (ServerState.Assistance a : state.assistances.values()) {
            if (!a.stopped && !a.accepted && a.customerId.equals(customer.id)) {
                if (accepted) {
                    a.accepted = true;
                    a.privacyOptions = d.get("privacy_options");
                    ServerState.Account expert = state.accounts.get(a.expertId);
                    ServerState.Company company = state.companies.get(expert.companyCode);
                    // Each side hears of the other: the expert of the customer, the customer of the
                    // expert and the company; both get the ICE servers and the call settings the
                    // expert asked for.
                    Map<String, Object> toExpert = map("assistanceid", a.id, "meeting", false, "role", "host",
                            "username", customer.id, "firstname", customer.firstName, "lastname", customer.lastName,
                            "rtcpeerconfig", map("iceServers", state.iceServers));
                    Map<String, Object> toCustomer = map("assistanceid", a.id, "meeting", false, "role", "host",
                            "operator", expert.userName, "firstname", expert.firstName, "lastname", expert.lastName,
                            "company_code", expert.companyCode, "company_name", company != null ? company.name : null,
                            "customer", true, "rtcpeerconfig", map("iceServers", state.iceServers));
                    if (a.videoParm != null) {
                        toExpert.put("videoParm", a.videoParm);
                        toCustomer.put("videoParm", a.videoParm);
                    }
                    forEachClientOf(a.expertId, c -> c.sendEvent("acdsessionstarted", toExpert));
                    forEachClientOf(customer.id, c -> c.sendEvent("acdsessionstarted", toCustomer));
                } else {
                    a.stopped = true;
                    forEachClientOf(a.expertId, c -> c.sendEvent("acdsessiondenied", map("assistanceid", a.id)));
                }
            }
        }
    }

    private void stopAssistance(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = account(client);
        ServerState.Assistance assistance = state.assistances.get(str(d, "assistanceid"));
        if (assistance == null && account != null) {
            for (ServerState.Assistance a : state.assistances.values()) {
                if (!a.stopped && (a.customerId.equals(account.id) || a.expertId.equals(account.id))) {
                    assistance = a;
                }
            }
        }
        if (assistance == null || assistance.stopped) {
            reply(client, d, "acdclosesessionnok", error(404, "No running assistance."));
            return;
        }
        assistance.stopped = true;
        reply(client, d, "acdclosesessionok", map("assistanceid", assistance.id));
        String peer = account != null && account.id.equals(assistance.customerId) ? assistance.expertId : assistance.customerId;
        String id = assistance.id;
        forEachClientOf(peer, c -> c.sendEvent("acdsessionclosed", map("assistanceid", id, "lostpeer", false, "iceDisconnected", false)));
    }

    /** The running, accepted assistance that the signed-in expert leads. */
    private ServerState.Assistance ledAssistance(SocketIOClient client) {
        ServerState.Account expert = account(client);
        for (ServerState.Assistance a : state.assistances.values()) {
            if (expert != null && !a.stopped && a.accepted && a.expertId.equals(expert.id)) {
                return a;
            }
        }
        return null;
    }

    // The expert turns its call into a meeting: both parties hear of its PIN.
    private void startMeeting(SocketIOClient client, Map<String, Object> d) {
        ServerState.Assistance assistance = ledAssistance(client);
        if (assistance == null || assistance.meetingId != null) {
            reply(client, d, "acdmeeterror", error(assistance == null ? 404 : 409, assistance == null ? "No running assistance." : "Meeting already running."));
            return;
        }
        String pin = state.startMeeting(assistance);
        reply(client, d, "acdmeetstarted", map("assistanceid", assistance.id, "meetingid", pin));
        forEachClientOf(assistance.customerId, c -> c.sendEvent("acdmeetstarted", map("assistanceid", assistance.id, "meetingid", pin)));
    }

    private void stopMeeting(SocketIOClient client, Map<String, Object> d) {
        ServerState.Assistance assistance = ledAssistance(client);
        if (assistance == null || assistance.meetingId == null) {
            reply(client, d, "acdmeeterror", error(404, "No running meeting."));
            return;
        }
        state.stopMeeting(assistance);
        reply(client, d, "acdmeetstopped", map("assistanceid", assistance.id));
        forEachClientOf(assistance.customerId, c -> c.sendEvent("acdmeetstopped", map("assistanceid", assistance.id)));
    }

    private void kickCustomer(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account customer = state.accounts.get(str(d, "username"));
        if (customer != null) {
            customer.banned = true;
            state.exitQueue(customer);
            forEachClientOf(customer.id, c -> c.sendEvent("acdkicked", map()));
        }
    }

    private void sendAssistanceMessage(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account account = account(client);
        if (account == null) {
            return;
        }
        reply(client, d, "ack", map());
        for (ServerState.Assistance a : state.assistances.values()) {
            if (!a.stopped && (a.customerId.equals(account.id) || a.expertId.equals(account.id))) {
                String peer = a.customerId.equals(account.id) ? a.expertId : a.customerId;
                forEachClientOf(peer, c -> c.sendEvent("recvmsg", map("sender", account.id, "msg", d.get("msg"))));
            }
        }
    }

    // endregion

    // region Chat channels

    private void createChannel(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        String name = firstOf(d, "channelname", "name");
        if (operator == null || name == null || name.isEmpty()) {
            reply(client, d, "chatchannelcreatefailed", error(400, "Missing channel name."));
            return;
        }
        ServerState.Channel channel = state.addChannel(operator.companyCode, name, str(d, "description"),
                Boolean.TRUE.equals(d.get("public")), operator.userName);
        addMembers(channel, d.get("operators"));
        reply(client, d, "chatchannelcreated", channelJson(channel, operator));
    }

    private void channelAction(SocketIOClient client, Map<String, Object> d, String okEvent, String failedEvent) {
        ServerState.Account operator = account(client);
        ServerState.Channel channel = state.channels.get(str(d, "channelid"));
        if (operator == null || channel == null || (!channel.isPublic && !channel.members.contains(operator.userName)
                && !okEvent.equals("chatchanneljoined"))) {
            reply(client, d, failedEvent, error(404, "No such channel."));
            return;
        }
        String email = operator.userName;
        switch (okEvent) {
            case "chatchanneldeleted":
                if (!channel.admins.contains(email)) {
                    reply(client, d, failedEvent, error(403, "Not an admin."));
                    return;
                }
                synchronized (state) {
                    state.channels.remove(channel.id);
                }
                break;
            case "chatchannelentered":
                channel.present.add(email);
                break;
            case "chatchannelexited":
                channel.present.remove(email);
                break;
            case "chatchanneljoined":
                if (!channel.isPublic) {
                    reply(client, d, failedEvent, error(403, "Channel is private."));
                    return;
                }
                channel.members.add(email);
                break;
            case "chatchannelquitted":
                channel.members.remove(email);
                channel.admins.remove(email);
                channel.present.remove(email);
                break;
            case "chatchannelrenamed":
            case "chatchannelupdated":
                if (d.get("channelname") != null) {
                    channel.name = str(d, "channelname");
                }
                if (d.get("description") != null) {
                    channel.description = str(d, "description");
                }
                if (d.get("public") != null) {
                    channel.isPublic = Boolean.TRUE.equals(d.get("public"));
                }
                break;
            case "chatchannelinvited":
                for (String invited : addMembers(channel, d.get("operators"))) {
                    ServerState.Account account = state.findByUserName(invited);
                    if (account != null) {
                        forEachClientOf(account.id, c -> c.sendEvent("chatchannelinvited", channelJson(channel, account)));
                    }
                }
                break;
            case "chatchannelkicked":
                for (String kicked : emails(d.get("operators"))) {
                    channel.members.remove(kicked);
                    channel.present.remove(kicked);
                    ServerState.Account account = state.findByUserName(kicked);
                    if (account != null) {
                        forEachClientOf(account.id, c -> c.sendEvent("chatchannelkicked", map("channelid", channel.id)));
                    }
                }
                break;
            default:
                break;
        }
        reply(client, d, okEvent, channelJson(channel, operator));
    }

    private void listChannels(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        List<Object> list = new ArrayList<>();
        if (operator != null) {
            for (ServerState.Channel channel : state.channels.values()) {
                if (channel.members.contains(operator.userName)) {
                    list.add(channelJson(channel, operator));
                }
            }
        }
        reply(client, d, "chatlistchannelsresult", map("channels", list));
    }

    private void searchChannels(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        String pattern = str(d, "pattern");
        List<Object> list = new ArrayList<>();
        for (ServerState.Channel channel : state.channels.values()) {
            if (operator != null && channel.companyCode.equals(operator.companyCode) && channel.isPublic
                    && (pattern == null || channel.name.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT)))) {
                list.add(channelJson(channel, operator));
            }
        }
        reply(client, d, "chatsearchchannelsresult", map("channels", list));
    }

    private void channelMessages(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        ServerState.Channel channel = state.channels.get(str(d, "channelid"));
        if (operator == null || channel == null || !channel.members.contains(operator.userName)) {
            reply(client, d, "chatlistchannelmessageserror", error(404, "No such channel."));
            return;
        }
        List<Object> list = new ArrayList<>();
        for (ServerState.Message message : state.channelMessages.getOrDefault(channel.id, new ArrayList<>())) {
            list.add(channelMessageJson(message));
        }
        reply(client, d, "chatlistchannelmessagesresult", map("channelid", channel.id, "messages", list));
    }

    private void sendChannelMessage(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        // The client names the channel inside the message, as its room.
        Map<String, Object> content = parseObject(d.get("msg"));
        ServerState.Channel channel = state.channels.get(str(content, "roomid"));
        if (operator == null || channel == null || !channel.members.contains(operator.userName)) {
            reply(client, d, "ack", error(404, "No such channel."));
            return;
        }
        // The channels' parsers read a text only as "TextEnhanced" (the app sends "Text", or no
        // type); pictures come through channelchatphoto. No other type is kept.
        Object type = content.getOrDefault("type", "Text");
        if (!"Text".equals(type) && !"TextEnhanced".equals(type)) {
            reply(client, d, "ack", error(400, "Unsupported message type."));
            return;
        }
        ServerState.Message message = state.addChannelMessage(channel, operator.id, "TextEnhanced", (String) content.get("text"), null);
        reply(client, d, "ack", map("chatmsgid", message.id));
        relayChannel(channel, operator, message, null);
    }

    /**
     * Tells the channel's other members of a new message: the message itself, under "msg"
     * (recvmsgchatchannel), and the notice that the channel has new messages to fetch
     * (chatchannelnewmessage); each app reads the one it knows.
     */
    void relayChannel(ServerState.Channel channel, ServerState.Account author, ServerState.Message message, String thumbnail) {
        Map<String, Object> content = channelMessageJson(message);
        if (thumbnail != null) {
            content.put("imagethumb", thumbnail);
        }
        Map<String, Object> event = map("msgid", message.id, "msg", content);
        Map<String, Object> notice = map("channelid", channel.id, "name", channel.name);
        for (String member : channel.members) {
            ServerState.Account account = state.findByUserName(member);
            if (account != null && !account.id.equals(author.id)) {
                forEachClientOf(account.id, c -> {
                    c.sendEvent("recvmsgchatchannel", event);
                    c.sendEvent("chatchannelnewmessage", notice);
                });
            }
        }
    }

    private void companyOperators(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account operator = account(client);
        List<Object> list = new ArrayList<>();
        for (ServerState.Account account : state.accounts.values()) {
            if (operator != null && account.role != ServerState.Role.CUSTOMER && operator.companyCode.equals(account.companyCode)) {
                list.add(operatorJson(account, false));
            }
        }
        reply(client, d, "chatgetcompanyoperatorsresult", map("operators", list));
    }

    private List<String> addMembers(ServerState.Channel channel, Object operators) {
        List<String> added = new ArrayList<>();
        for (String email : emails(operators)) {
            // An operator may be named by its customer code (its account id) instead of its e-mail.
            ServerState.Account named = state.accounts.get(email);
            if (named != null && named.role != ServerState.Role.CUSTOMER) {
                email = named.userName;
            }
            if (channel.members.add(email)) {
                added.add(email);
            }
        }
        return added;
    }

    private static List<String> emails(Object operators) {
        List<String> list = new ArrayList<>();
        if (operators instanceof List) {
            for (Object o : (List<?>) operators) {
                Object email = o instanceof Map ? ((Map<?, ?>) o).get("email") : o;
                if (email != null) {
                    list.add(String.valueOf(email));
                }
            }
        }
        return list;
    }

    private Map<String, Object> channelJson(ServerState.Channel channel, ServerState.Account viewer) {
        List<Object> operators = new ArrayList<>();
        for (String email : channel.members) {
            ServerState.Account account = state.findByUserName(email);
            if (account != null) {
                operators.add(operatorJson(account, channel.admins.contains(email)));
            }
        }
        return map("channelid", channel.id, "channelname", channel.name, "description", channel.description,
                "public", channel.isPublic, "operators", operators, "unread", 0);
    }

    private Map<String, Object> operatorJson(ServerState.Account account, boolean admin) {
        return map("email", account.userName, "firstname", account.firstName, "lastname", account.lastName,
                "admin", admin, "customercode", account.id, "status", sessions.containsValue(account.id) ? 1 : 0);
    }

    private Map<String, Object> channelMessageJson(ServerState.Message message) {
        ServerState.Account author = state.accounts.get(message.authorId);
        Map<String, Object> json = map("chatmsgid", message.id, "roomid", message.roomId, "type", message.type, "text", message.text,
                "date", iso(message.date), "sender", author == null ? null : map("authorid", author.id,
                        "firstname", author.firstName, "lastname", author.lastName, "operator", author.role != ServerState.Role.CUSTOMER));
        // A picture comes with its thumbnail (the stored picture itself, as the upload's reply has it).
        ServerState.Image image = message.imageId == null ? null : state.images.get(message.imageId);
        if (image != null) {
            json.put("imagethumb", java.util.Base64.getEncoder().encodeToString(image.bytes));
        }
        return json;
    }

    // endregion

    // region Helpers

    ServerState.Account account(SocketIOClient client) {
        String id = sessions.get(client.getSessionId());
        return id == null ? null : state.accounts.get(id);
    }

    private void withAccount(SocketIOClient client, java.util.function.Consumer<ServerState.Account> block) {
        ServerState.Account account = account(client);
        if (account != null) {
            block.accept(account);
        }
    }

    void forEachClientOf(String accountId, java.util.function.Consumer<SocketIOClient> block) {
        sessions.forEach((session, id) -> {
            SocketIOClient c = clients.get(session);
            if (c != null && id.equals(accountId)) {
                block.accept(c);
            }
        });
    }

    private void forEachStaff(String companyCode, java.util.function.Consumer<SocketIOClient> block) {
        sessions.forEach((session, id) -> {
            ServerState.Account account = state.accounts.get(id);
            SocketIOClient c = clients.get(session);
            if (c != null && account != null && account.role != ServerState.Role.CUSTOMER && companyCode != null
                    && companyCode.equals(account.companyCode)) {
                block.accept(c);
            }
        });
    }

    // The room whose translation settings an expert loads or saves: the customer ("numeriqid") in the expert's company.
    private String translationRoom(SocketIOClient client, Map<String, Object> d) {
        ServerState.Account expert = account(client);
        return ServerState.roomId(expert != null ? expert.companyCode : null, str(d, "numeriqid"));
    }

    private static void reply(SocketIOClient client, Map<String, Object> request, String event, Map<String, Object> payload) {
        Map<String, Object> data = new LinkedHashMap<>(payload);
        if (request.get("msgid") != null) {
            data.put("msgid", request.get("msgid"));
        }
        client.sendEvent(event, data);
    }

    private static Map<String, Object> error(int code, String text) {
        return map("code", code, "text", text);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    static String str(Map<String, Object> d, String key) {
        Object value = d.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static String firstOf(Map<String, Object> d, String... keys) {
        for (String key : keys) {
            if (d.get(key) != null) {
                return String.valueOf(d.get(key));
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(Object value) {
        if (value instanceof Map) {
            return new LinkedHashMap<>((Map<String, Object>) value);
        }
        if (value instanceof String) {
            try {
                return JSON.readValue((String) value, LinkedHashMap.class);
            } catch (Exception e) {
                return map("text", value, "type", "Text");
            }
        }
        return new LinkedHashMap<>();
    }

    static String write(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    // endregion
}
