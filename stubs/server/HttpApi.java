// Stands in for the app's own server (not available): the HTTP front ends ("fecli", "feope"), the
// operator web service ("wsope") and the workflow service ("workf"), served next to socket.io on
// the same port, each reply computed from ServerState and the request.
package server;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ChannelHandler.Sharable
final class HttpApi extends SimpleChannelInboundHandler<FullHttpRequest> {

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", SocketApi.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerState state;
    private final SocketApi sockets;
    private final String baseUrl;

    HttpApi(ServerState state, SocketApi sockets, String baseUrl) {
        super(false);
        this.state = state;
        this.sockets = sockets;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
        QueryStringDecoder query = new QueryStringDecoder(request.uri());
        if (query.path().startsWith("/socket.io")) {
            ctx.fireChannelRead(request);
            return;
        }
        Reply reply;
        try {
            reply = route(request, query);
        } catch (RuntimeException e) {
            reply = Reply.text(500, String.valueOf(e));
        } finally {
            request.release();
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.status),
                Unpooled.wrappedBuffer(reply.body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
        response.headers().set(HttpHeaderNames.CONNECTION, "close");
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    /** A company's app skin: "company/CODE/personalization" (its date) and "company/CODE/assets/android" (the skin). */
    private Reply skin(List<String> path) {
        ServerState.Company company = state.companies.get(path.get(1));
        if (company == null || company.skinModified == null) {
            return Reply.json(SocketApi.map("code", 404));
        }
        if (path.get(2).equals("personalization")) {
            return Reply.json(SocketApi.map("code", 200, "lastModifiedDate", company.skinModified));
        }
        return Reply.json(SocketApi.map("company", company.code, "company_name", company.name,
                "company_chat_allowed", company.chatAllowed, "company_queue_allowed", company.queueAllowed,
                "mandatoryRegistration", !company.guestAllowed, "attributes", new LinkedHashMap<>(company.skinColors)));
    }

    private Reply route(FullHttpRequest request, QueryStringDecoder query) {
        String[] parts = query.path().replaceAll("^/+|/+$", "").split("/");
        if (parts.length < 2) {
            return Reply.text(404, "Not found.");
        }
        String service = parts[0];
        List<String> path = new ArrayList<>(List.of(parts).subList(1, parts.length));
        ServerState.Account account = state.findByToken(request.headers().get("x-access-token"));
        boolean post = request.method().equals(HttpMethod.POST);
        String first = path.get(0);

        if ((service.equals("fecli") || service.equals("feope")) && first.equals("server") && path.size() == 2) {
            String validUntil = state.serverHosts.get(path.get(1));
            return Reply.json(SocketApi.map("enabled", validUntil != null, "validUntil", validUntil));
        }
        if (service.equals("workf")) {
            return workflow(account, path);
        }
        if (service.equals("fecli") && first.equals("company") && path.size() >= 3) {
            return skin(path);
        }
        if (account == null) {
            return Reply.text(401, "Unauthorized.");
        }
        if (service.equals("fecli") || service.equals("feope")) {
            if (post) {
                Map<String, Object> form = new LinkedHashMap<>();
                Map<String, ServerState.Image> files = new LinkedHashMap<>();
                readForm(request, form, files);
                switch (first) {
                    case "chatphoto": {
                        ServerState.Image image = files.isEmpty() ? null : files.values().iterator().next();
                        if (image == null) {
                            return Reply.text(400, "Missing image.");
                        }
                        String thumbnail = Base64.getEncoder().encodeToString(image.bytes);
                        ServerState.Message message = sockets.addImageMessage(account, SocketApi.parseObject(form.get("msg")), image, thumbnail);
                        return Reply.json(SocketApi.map("chatmsgid", message.id, "thumbnail", thumbnail));
                    }
                    case "channelchatphoto": {
                        ServerState.Image image = files.isEmpty() ? null : files.values().iterator().next();
                        Map<String, Object> content = SocketApi.parseObject(form.get("msg"));
                        ServerState.Channel channel = state.channels.get(SocketApi.str(content, "channelid"));
                        if (image == null || channel == null || !channel.members.contains(account.userName)) {
                            return Reply.text(400, image == null ? "Missing image." : "No such channel.");
                        }
                        String thumbnail = Base64.getEncoder().encodeToString(image.bytes);
                        ServerState.Message message = state.addChannelMessage(channel, account.id, "Image", null, image.id);
                        sockets.relayChannel(channel, account, message, thumbnail);
                        return Reply.json(SocketApi.map("chatmsgid", message.id, "thumbnail", thumbnail));
                    }
                    case "chatfile": {
                        ServerState.Image file = files.isEmpty() ? null : files.values().iterator().next();
                        if (file == null) {
                            return Reply.text(400, "Missing file.");
                        }
                        String name = (String) form.getOrDefault("filename", file.id);
                        ServerState.Message message = sockets.addImageMessage(account, SocketApi.parseObject(form.get("msg")), file, null);
                        return Reply.json(SocketApi.map("chatmsgid", message.id, "text_genereted", name + " (" + file.bytes.length + " bytes)"));
                    }
                    case "photo": {
                        ServerState.Image image = files.isEmpty() ? null : files.values().iterator().next();
                        ServerState.Assistance assistance = state.assistances.get(String.valueOf(form.get("assistanceid")));
                        if (image == null || assistance == null) {
                            return Reply.text(400, image == null ? "Missing image." : "Unknown assistance.");
                        }
                        assistance.images.add(image.id);
                        return Reply.text(200, baseUrl + "/" + service + "/images/" + image.id);
                    }
                    default:
                        return Reply.text(404, "Not found.");
                }
            }
            if (first.equals("images") && path.size() == 2) {
                return image(state.images.get(path.get(1)));
            }
            if (first.equals("chatphoto") && path.size() == 3) {
                ServerState.Message message = state.findMessage(path.get(2));
                boolean own = message != null && message.roomId.equals(ServerState.roomId(path.get(1), account.id));
                return image(own ? state.images.get(message.imageId) : null);
            }
            if (first.equals("messages") && path.size() == 3) {
                // messages/{company}/{id}?around=: the quoted message of the customer's own room,
                // with up to ten messages on each side when around is true.
                List<ServerState.Message> room = state.roomMessages(path.get(1), account.id);
                boolean around = query.parameters().containsKey("around") && "true".equals(query.parameters().get("around").get(0));
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < room.size(); i++) {
                    if (room.get(i).id.equals(path.get(2))) {
                        for (int j = around ? Math.max(0, i - 10) : i; j <= (around ? Math.min(room.size() - 1, i + 10) : i); j++) {
                            list.add(messageJson(room.get(j)));
                        }
                    }
                }
                return Reply.json(list);
            }
            if (first.equals("customers") && path.size() == 2) {
                // customers/{code}?companycode=: the customer that a company's link names.
                ServerState.Account customer = state.accounts.get(path.get(1));
                String company = query.parameters().containsKey("companycode") ? query.parameters().get("companycode").get(0) : null;
                if (customer == null || customer.role != ServerState.Role.CUSTOMER || !state.companies.containsKey(company)) {
                    return Reply.text(404, "No such customer.");
                }
                return Reply.json(SocketApi.map("numeriqid", customer.id, "firstname", customer.firstName,
                        "lastname", customer.lastName, "guest", customer.guest));
            }
            if (first.equals("getjwttoken")) {
                String company = query.parameters().containsKey("company") ? query.parameters().get("company").get(0) : null;
                for (ServerState.QueueEntry entry : state.queue(company)) {
                    if (entry.customerId.equals(account.id)) {
                        return Reply.json(SocketApi.map("token", entry.token, "tot", state.queue(company).size()));
                    }
                }
                return Reply.text(404, "Not in queue.");
            }
            return Reply.text(404, "Not found.");
        }
        if (service.equals("wsope")) {
            return webService(request, account, path, post);
        }
        return Reply.text(404, "Not found.");
    }

    private Reply webService(FullHttpRequest request, ServerState.Account operator, List<String> path, boolean post) {
        String first = path.get(0);
        if (post && first.equals("sendsms")) {
            Map<String, Object> body = SocketApi.parseObject(request.content().toString(StandardCharsets.UTF_8));
            String phoneNumber = SocketApi.str(body, "phoneNumber");
            ServerState.Invitation invitation = state.addInvitation(operator.id, phoneNumber,
                    SocketApi.str(body, "platform"), SocketApi.str(body, "dateExpiration"));
            if (!Boolean.TRUE.equals(body.get("noSms")) && (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}"))) {
                // The SMS provider refuses a number that is not international (its code 6); the
                // invitation link is made all the same.
                return Reply.json(SocketApi.map("code", 6, "inviteClientLink", baseUrl + "/invite/" + invitation.code));
            }
            return Reply.json(SocketApi.map("id", invitation.id, "code", invitation.code,
                    "inviteClientLink", baseUrl + "/invite/" + invitation.code));
        }
        if (post && first.equals("customers") && path.size() == 2) {
            ServerState.Account customer = state.accounts.get(path.get(1));
            if (customer == null || customer.role != ServerState.Role.CUSTOMER) {
                return Reply.text(404, "No such customer.");
            }
            Map<String, Object> body = SocketApi.parseObject(request.content().toString(StandardCharsets.UTF_8));
            if (body.containsKey("phoneNumber")) {
                customer.phoneNumber = SocketApi.str(body, "phoneNumber");
            }
            if (body.containsKey("noSms")) {
                customer.noSms = Boolean.TRUE.equals(body.get("noSms"));
            }
            if (Boolean.TRUE.equals(body.get("notify")) && !customer.noSms && customer.phoneNumber != null && !customer.phoneNumber.isEmpty()) {
                ServerState.Invitation invitation = state.addInvitation(operator.id, customer.phoneNumber, "sms", null);
                return Reply.json(SocketApi.map("id", invitation.id, "code", invitation.code,
                        "inviteClientLink", baseUrl + "/invite/" + invitation.code));
            }
            return Reply.json(SocketApi.map("id", customer.id, "phoneNumber", customer.phoneNumber, "noSms", customer.noSms));
        }
        if (first.equals("chats") && path.size() == 2) {
            List<Object> languages = new ArrayList<>();
            for (String tag : new String[] {"en-US", "fr-FR", "de-DE", "it-IT", "es-ES"}) {
                languages.add(SocketApi.map("language", tag.substring(0, 2), "country", tag.substring(3),
                        "name", java.util.Locale.forLanguageTag(tag).getDisplayName(java.util.Locale.US), "lang", tag.substring(0, 2), "bcp47", tag));
            }
            return Reply.json(languages);
        }
        if (first.equals("operators") && path.size() == 2) {
            ServerState.Account account = state.accounts.get(path.get(1));
            if (account == null) {
                return Reply.text(404, "No such operator.");
            }
            return Reply.json(SocketApi.map("id", account.id, "first_name", account.firstName, "last_name", account.lastName,
                    "initials", initial(account.firstName) + initial(account.lastName)));
        }
        if (first.equals("attachment") && path.size() == 4 && (path.get(3).equals("thumbnail") || path.get(3).equals("original"))) {
            // attachment/{assistance}/{image}/{thumbnail|original}: a picture taken during the
            // assistance (the stored picture serves as its own thumbnail).
            ServerState.Assistance assistance = state.assistances.get(path.get(1));
            return image(assistance != null && assistance.images.contains(path.get(2)) ? state.images.get(path.get(2)) : null);
        }
        if (!first.equals("messages")) {
            return Reply.text(404, "Not found.");
        }
        String prefix = operator.companyCode + ":";
        if (path.size() == 1) {
            List<Object> rooms = new ArrayList<>();
            state.rooms.forEach((roomId, messages) -> {
                if (roomId.startsWith(prefix) && !messages.isEmpty()) {
                    ServerState.Account customer = state.accounts.get(roomId.substring(prefix.length()));
                    ServerState.Message last = messages.get(messages.size() - 1);
                    long unread = messages.stream().filter(HttpApi::unread).count();
                    rooms.add(SocketApi.map("last_message_date", SocketApi.iso(last.date), "last_message_text", last.text,
                            "unread_messages", unread, "customer", customer == null ? null : SocketApi.map("sticky_code", customer.id,
                                    "first_name", customer.firstName, "last_name", customer.lastName)));
                }
            });
            return Reply.json(rooms);
        }
        if (path.get(1).equals("status")) {
            int messagesCount = 0;
            int users = 0;
            for (Map.Entry<String, List<ServerState.Message>> room : state.rooms.entrySet()) {
                if (room.getKey().startsWith(prefix)) {
                    long unread = room.getValue().stream().filter(HttpApi::unread).count();
                    messagesCount += unread;
                    users += unread > 0 ? 1 : 0;
                }
            }
            return Reply.json(SocketApi.map("num_msgs", messagesCount, "num_users", users));
        }
        if ((path.get(1).equals("photo") || path.get(1).equals("channelphoto")) && path.size() == 4) {
            ServerState.Message message = state.findMessage(path.get(3));
            return image(message != null ? state.images.get(message.imageId) : state.images.get(path.get(3)));
        }
        List<ServerState.Message> room = state.roomMessages(operator.companyCode, path.get(1));
        if (path.size() == 2 && room.isEmpty()) {
            ServerState.Message message = state.findMessage(path.get(1));
            return message == null || !message.roomId.startsWith(prefix) ? Reply.text(404, "No such message.") : Reply.json(messageJson(message));
        }
        List<Object> list = new ArrayList<>();
        for (ServerState.Message message : room) {
            list.add(messageJson(message));
        }
        return Reply.json(list);
    }

    private Reply workflow(ServerState.Account account, List<String> path) {
        if (account == null) {
            return Reply.text(401, "Unauthorized.");
        }
        // v1/workflows/count, v1/workflows/{id}/exists, v1/executions/{id}[/exists]: workflows are
        // the assistances this account took part in.
        List<ServerState.Assistance> own = new ArrayList<>();
        for (ServerState.Assistance a : state.assistances.values()) {
            if (a.customerId.equals(account.id) || a.expertId.equals(account.id)) {
                own.add(a);
            }
        }
        if (path.size() == 3 && path.get(2).equals("count")) {
            return Reply.json(SocketApi.map("tot", own.size()));
        }
        if (path.size() >= 3) {
            ServerState.Assistance found = null;
            for (ServerState.Assistance a : own) {
                if (a.id.equals(path.get(2))) {
                    found = a;
                }
            }
            if (path.size() == 4 && path.get(3).equals("exists")) {
                return Reply.json(SocketApi.map("exists", found != null));
            }
            if (found != null) {
                return Reply.json(SocketApi.map("_id", found.id, "isSubmitted", found.stopped,
                        "workflow", SocketApi.map("_id", found.id, "name", "Assistance " + found.id)));
            }
        }
        return Reply.text(404, "Not found.");
    }

    private Map<String, Object> messageJson(ServerState.Message message) {
        ServerState.Account author = state.accounts.get(message.authorId);
        String[] room = message.roomId.split(":", 2);
        // The web service names a socket "Text" message "TextEnhanced" and sends an image's thumbnail inline.
        ServerState.Image image = message.imageId == null ? null : state.images.get(message.imageId);
        return SocketApi.map("_id", message.id, "type", "Text".equals(message.type) ? "TextEnhanced" : message.type, "state", message.status,
                "quoteid", message.quoteId, "translation", message.translation,
                "date", SocketApi.iso(message.date), "text", message.text, "from_oper", message.fromOperator,
                "attachment", image == null ? null : SocketApi.map("thumb_img", Base64.getEncoder().encodeToString(image.bytes)),
                "customer", SocketApi.map("sticky_code", room.length > 1 ? room[1] : null),
                "operator", message.fromOperator && author != null ? SocketApi.map("email", author.userName,
                        "first_name", author.firstName, "last_name", author.lastName) : null);
    }

    // A customer's message stays unread until the app reports it with a status it names as seen.
    private static boolean unread(ServerState.Message m) {
        return !m.fromOperator && !"Viewed".equalsIgnoreCase(m.status) && !"DoubleViewed".equalsIgnoreCase(m.status);
    }

    private static Reply image(ServerState.Image image) {
        return image == null ? Reply.text(404, "No such image.") : new Reply(200, image.contentType, image.bytes);
    }

    private static String initial(String name) {
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    private void readForm(FullHttpRequest request, Map<String, Object> form, Map<String, ServerState.Image> files) {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
        try {
            for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                if (data instanceof FileUpload) {
                    FileUpload upload = (FileUpload) data;
                    byte[] bytes = upload.get();
                    form.put("filename", upload.getFilename());
                    files.put(upload.getName(), state.addImage(upload.getContentType(), bytes));
                } else if (data instanceof Attribute) {
                    form.put(data.getName(), ((Attribute) data).getValue());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        } finally {
            decoder.destroy();
        }
    }
}
