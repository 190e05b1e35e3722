// Stands in for the app's own server (not available): the state its front ends and sockets keep,
// i.e. accounts, companies, queues, sessions, chat rooms, channels, messages, images, invitations.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class ServerState {

    public enum Role { CUSTOMER, EXPERT, OPERATOR }

    public static final class Account {
        public final Role role;
        public final String id;
        public String userName;
        public String password;
        public String firstName;
        public String lastName;
        public String companyCode;
        public boolean guest;
        public boolean validated = true;
        public String webToken;
        public String pushToken;
        public boolean signedIn;
        public boolean banned;
        public String phoneNumber;
        public boolean noSms;

        Account(Role role, String id) {
            this.role = role;
            this.id = id;
        }
    }

    public static final class Company {
        public final String id;
        public final String code;
        public String name;
        public String address;
        public String info;
        public boolean chatAllowed = true;
        public boolean queueAllowed = true;
        public boolean guestAllowed = true;
        public String queuePin;
        public final Map<String, String> groups = new LinkedHashMap<>();
        public final List<String> phones = new ArrayList<>();
        /** The company's app skin: its colours by attribute name, and when it was last changed (ISO 8601); none while null. */
        public String skinModified;
        public final Map<String, String> skinColors = new LinkedHashMap<>();
        /** The privacy options ({id, text, type}) a person assisted by the company's staff is asked to accept; none while empty. */
        public final List<Map<String, Object>> privacyOptions = new ArrayList<>();

        Company(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    public static final class QueueEntry {
        public final String customerId;
        public final String groupId;
        public final String expertEmail;
        public final String token;
        public final long enteredAt = System.currentTimeMillis();

        QueueEntry(String customerId, String groupId, String expertEmail, String token) {
            this.customerId = customerId;
            this.groupId = groupId;
            this.expertEmail = expertEmail;
            this.token = token;
        }
    }

    public static final class Message {
        public final String id;
        public final String roomId;
        public final String authorId;
        public final boolean fromOperator;
        public final String type;
        public final String text;
        public final String imageId;
        public final long date;
        public String status = "sent";
        /** The message this one quotes, and the translation the service made of its text ({from, text, to}). */
        public String quoteId;
        public Map<String, Object> translation;

        Message(String id, String roomId, String authorId, boolean fromOperator, String type, String text, String imageId) {
            this.id = id;
            this.roomId = roomId;
            this.authorId = authorId;
            this.fromOperator = fromOperator;
            this.type = type;
            this.text = text;
            this.imageId = imageId;
            this.date = System.currentTimeMillis();
        }
    }

    public static final class Channel {
        public final String id;
        public String name;
        public String description;
        public boolean isPublic;
        public final String companyCode;
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> admins = new LinkedHashSet<>();
        public final Set<String> present = new LinkedHashSet<>();

        Channel(String id, String companyCode) {
            this.id = id;
            this.companyCode = companyCode;
        }
    }

    public static final class Image {
        public final String id;
        public final String contentType;
        public final byte[] bytes;

        Image(String id, String contentType, byte[] bytes) {
            this.id = id;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final class Invitation {
        public final String id;
        public final String code;
        public final String operatorId;
        public final String phoneNumber;
        public final String platform;
        public final String expiration;

        Invitation(String id, String code, String operatorId, String phoneNumber, String platform, String expiration) {
            this.id = id;
            this.code = code;
            this.operatorId = operatorId;
            this.phoneNumber = phoneNumber;
            this.platform = platform;
            this.expiration = expiration;
        }
    }

    public static final class Assistance {
        public final String id;
        public final String customerId;
        public final String expertId;
        public boolean accepted;
        public boolean stopped;
        /** The call settings the expert started the assistance with. */
        public Object videoParm;
        /** The privacy options ({id, status}) the assisted person answered when accepting. */
        public Object privacyOptions;
        /** The pictures taken during the assistance, by id. */
        public final List<String> images = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The PIN of the meeting the expert runs on this assistance (null when none), and who is in it. */
        public String meetingId;
        public final List<String> meetingParticipants = new java.util.concurrent.CopyOnWriteArrayList<>();

        Assistance(String id, String customerId, String expertId) {
            this.id = id;
            this.customerId = customerId;
            this.expertId = expertId;
        }
    }

    private final AtomicLong counter = new AtomicLong(1000);

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Company> companies = new LinkedHashMap<>();
    public final Map<String, List<QueueEntry>> queues = new LinkedHashMap<>();
    public final Map<String, List<Message>> rooms = new LinkedHashMap<>();
    public final Map<String, List<Message>> channelMessages = new LinkedHashMap<>();
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, Image> images = new LinkedHashMap<>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    public final Map<String, Assistance> assistances = new LinkedHashMap<>();
    /** Translation settings of each chat room (by roomId): "translation" and "tts_stt_status". */
    public final Map<String, Map<String, Object>> roomTranslations = new java.util.concurrent.ConcurrentHashMap<>();
    public final List<String> passwordRecoveries = new ArrayList<>();
    public final List<String> feedbacks = new ArrayList<>();
    /** The ICE servers ({url, username, credential}) the calls are given: none, the calls run on loopback. */
    public final List<Map<String, Object>> iceServers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Server hosts registered with the service, with the date (yyyy-MM-dd) they stay valid until. */
    public final Map<String, String> serverHosts = new LinkedHashMap<>();

    public synchronized String newId(String prefix) {
        return prefix + counter.incrementAndGet();
    }

    /** An account's id: a 9-digit numeric code, as the app formats and keeps customer codes and staff ids. */
    public synchronized String newAccountId() {
        return Long.toString(100_000_000L + counter.incrementAndGet());
    }

    public synchronized Company addCompany(String code, String name) {
        Company company = new Company(newId("co"), code);
        company.name = name;
        companies.put(code, company);
        return company;
    }

    public synchronized Account addCustomer(String userName, String password, String firstName, String lastName) {
        Account account = new Account(Role.CUSTOMER, newAccountId());
        account.userName = userName;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account addGuest(String password) {
        Account account = addCustomer(null, password, null, null);
        account.guest = true;
        return account;
    }

    public synchronized Account addStaff(Role role, String email, String password, String firstName, String lastName, String companyCode) {
        Account account = new Account(role, newAccountId());
        account.userName = email;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        account.companyCode = companyCode;
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account findByUserName(String userName) {
        if (userName == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (userName.equalsIgnoreCase(account.userName)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account findByToken(String token) {
        if (token == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (token.equals(account.webToken)) {
                return account;
            }
        }
        return null;
    }

    public synchronized void signIn(Account account) {
        account.signedIn = true;
        account.webToken = UUID.randomUUID().toString();
    }

    public synchronized void signOut(Account account) {
        account.signedIn = false;
        account.webToken = null;
    }

    public synchronized QueueEntry enterQueue(String companyCode, Account customer, String groupId, String expertEmail) {
        List<QueueEntry> queue = queues.computeIfAbsent(companyCode, k -> new ArrayList<>());
        queue.removeIf(entry -> entry.customerId.equals(customer.id));
        QueueEntry entry = new QueueEntry(customer.id, groupId, expertEmail, UUID.randomUUID().toString());
        queue.add(entry);
        return entry;
    }

    public synchronized boolean exitQueue(Account customer) {
        boolean removed = false;
        for (List<QueueEntry> queue : queues.values()) {
            removed |= queue.removeIf(entry -> entry.customerId.equals(customer.id));
        }
        return removed;
    }

    public synchronized List<QueueEntry> queue(String companyCode) {
        return new ArrayList<>(queues.getOrDefault(companyCode, new ArrayList<>()));
    }

    public static String roomId(String companyCode, String customerId) {
        return companyCode + ":" + customerId;
    }

    public synchronized Message addRoomMessage(String companyCode, String customerId, String authorId, boolean fromOperator, String type, String text, String imageId) {
        String roomId = roomId(companyCode, customerId);
        Message message = new Message(newId("m"), roomId, authorId, fromOperator, type, text, imageId);
        rooms.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
        return message;
    }

    public synchronized List<Message> roomMessages(String companyCode, String customerId) {
        return new ArrayList<>(rooms.getOrDefault(roomId(companyCode, customerId), new ArrayList<>()));
    }

    public synchronized Message findMessage(String id) {
        for (List<Message> list : rooms.values()) {
            for (Message message : list) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
        }
        for (List<Message> list : channelMessages.values()) {
            for (Message message : list) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
        }
        return null;
    }

    public synchronized Image addImage(String contentType, byte[] bytes) {
        Image image = new Image(newId("img"), contentType, bytes);
        images.put(image.id, image);
        return image;
    }

    public synchronized Channel addChannel(String companyCode, String name, String description, boolean isPublic, String adminEmail) {
        Channel channel = new Channel(newId("ch"), companyCode);
        channel.name = name;
        channel.description = description;
        channel.isPublic = isPublic;
        channel.members.add(adminEmail);
        channel.admins.add(adminEmail);
        channels.put(channel.id, channel);
        return channel;
    }

    public synchronized Message addChannelMessage(Channel channel, String authorId, String type, String text, String imageId) {
        Message message = new Message(newId("m"), channel.id, authorId, true, type, text, imageId);
        channelMessages.computeIfAbsent(channel.id, k -> new ArrayList<>()).add(message);
        return message;
    }

    public synchronized Invitation addInvitation(String operatorId, String phoneNumber, String platform, String expiration) {
        String id = newId("inv");
        Invitation invitation = new Invitation(id, Long.toString(counter.incrementAndGet()), operatorId, phoneNumber, platform, expiration);
        invitations.put(id, invitation);
        return invitation;
    }

    public synchronized Assistance addAssistance(String customerId, String expertId) {
        Assistance assistance = new Assistance(newId("as"), customerId, expertId);
        assistances.put(assistance.id, assistance);
        return assistance;
    }

    /** Starts a meeting on the assistance, with a nine-digit PIN no other running meeting has, and its two parties in it. */
    public synchronized String startMeeting(Assistance assistance) {
        String pin;
        do {
            pin = String.valueOf(100000000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(900000000));
        } while (findMeeting(pin) != null);
        assistance.meetingId = pin;
        assistance.meetingParticipants.add(assistance.expertId);
        assistance.meetingParticipants.add(assistance.customerId);
        return pin;
    }

    public synchronized void stopMeeting(Assistance assistance) {
        assistance.meetingId = null;
        assistance.meetingParticipants.clear();
    }

    public synchronized Assistance findMeeting(String pin) {
        for (Assistance a : assistances.values()) {
            if (!a.stopped && pin.equals(a.meetingId)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Demo content for a server started by hand: one company with two queue groups, a customer, an
     * expert and an operator.
     */
    public synchronized void seedDemo() {
        if (companies.containsKey("DEMO")) {
            return;
        }
        Company company = addCompany("DEMO", "Demo Company");
        company.info = "Demo company served by the local server";
        company.groups.put(newId("g"), "Support");
        company.groups.put(newId("g"), "Sales");
        company.phones.add("+10000000000");
        addCustomer("customer@demo.test", "customer", "Carla", "Customer");
        addStaff(Role.EXPERT, "expert@demo.test", "expert", "Eric", "Expert", "DEMO");
        addStaff(Role.OPERATOR, "operator@demo.test", "operator", "Olga", "Operator", "DEMO");
    }
}
