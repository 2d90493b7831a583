/*
 * Stands in for the platform's XMPP server (part of the server replacement, test scope): Apache
 * Vysper on 127.0.0.1 under the domain cluster.openfire, with STARTTLS (a self-signed certificate
 * made with the JDK's keytool at the first start), SASL PLAIN against the accounts of the seed data
 * (the doctors of seed.json, the patients and colleagues of seed-chat.json), rosters in groups from
 * seed-chat.json, presence, message routing and offline messages (Vysper's own), a chat log of every
 * chat message that passes, and the platform's custom IQs (namespaces cn.sytalor.openfire.*)
 * answered from that log and from the server's own group chats. Group chats (XEP-0045 as Smack 3.2.1's
 * MultiUserChat speaks it) are served by a small own component on conference.cluster.openfire
 * (MucComponent): Vysper's xep0045-muc 0.7 has no owner configuration form (muc#owner) and sends no
 * status 201 on creation, both of which MultiUserChat.create needs. Rooms keep their members (the
 * platform's notion: creator, pulled or joined users) apart from the occupants present, and a
 * history that is replayed on join. MINA 2.0's TLS filter loops on a TLS 1.3 handshake, so the JVM runs with
 * -Djdk.tls.server.protocols=TLSv1.2 (surefire's argLine). Where Vysper 0.7 falls short of a server, this
 * part does the work: each connection's stanzas are handled one after another, in order; a client's
 * closing </stream:stream> closes the connection; a login of an account with a resource already bound
 * ends the older connection with a conflict stream error; the answer to a friend request (subscribed /
 * unsubscribed) reaches the requester; a connection silent for 60 s (Smack keeps it alive every 30 s) is
 * closed, as servers close idle client connections.
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonObject;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.im.handler.PresenceHandler;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterGroup;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class XmppServer {

    public static final String DOMAIN = "cluster.openfire";
    private static final String NS = "cn.sytalor.openfire.";
    private static final String KEYSTORE_PASSWORD = "dc-xmpp";
    private static File keystore;

    /** 聊天记录中的一条 */
    static class Log {
        String msgId;
        String from;
        String to;
        String type;
        String message;
        long msgTime;
        String serviceLogId;
        String serviceType;
    }

    /** 一个群：成员（bare jid → 类型 owner / member，按加入先后）与在线者（昵称 → 全 jid） */
    static class Room {
        final String name;
        String naturalName = "";
        String description = "";
        final long creationDate = System.currentTimeMillis();
        final Map<String, String> members = new LinkedHashMap<String, String>();
        final Map<String, Entity> occupants = new LinkedHashMap<String, Entity>();
        /** 群消息：原消息、发送者昵称、时间 */
        final List<Object[]> history = new ArrayList<Object[]>();

        Room(String name) {
            this.name = name;
        }

        Entity jid() {
            return new EntityImpl(name, MUC_DOMAIN, null);
        }
    }

    public static final String MUC_DOMAIN = "conference." + DOMAIN;
    private static final String MUC_NS = "http://jabber.org/protocol/muc";
    private static final String MUC_USER_NS = MUC_NS + "#user";

    private final PlatformServer platform;
    /** 群，按节点名（UUID） */
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final XMPPServer server = new XMPPServer(DOMAIN);
    private final LoopbackEndpoint endpoint = new LoopbackEndpoint();
    /** 经过服务器的聊天消息，按时间先后 */
    final List<Log> logs = Collections.synchronizedList(new ArrayList<Log>());

    XmppServer(PlatformServer platform) {
        this.platform = platform;
    }

    public void start(int port) throws Exception {
        MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        registry.add(new MemoryOfflineStorageProvider());
        AccountManagement accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        RosterManager rosters = (RosterManager) registry.retrieve(RosterManager.class);
        for (State.Doctor d : platform.state.doctors) {
            accounts.addUser(jid(d.userAccount), d.password);
        }
        ChatMessages.Data chat = platform.chat.data;
        for (ChatMessages.User u : chat.users) {
            accounts.addUser(jid(u.userAccount), u.password);
        }
        for (Map.Entry<String, Map<String, List<String>>> roster : chat.rosters.entrySet()) {
            String owner = roster.getKey();
            for (Map.Entry<String, List<String>> group : roster.getValue().entrySet()) {
                for (String contact : group.getValue()) {
                    addContact(rosters, owner, contact, group.getKey());
                    // 对方的花名册里，这位医生在"我的医生"
                    addContact(rosters, contact, owner, "我的医生");
                }
            }
        }
        long now = System.currentTimeMillis();
        for (ChatMessages.SeedLog s : chat.logs) {
            Log log = new Log();
            log.msgId = "seed-" + logs.size();
            log.from = s.from + "@" + DOMAIN;
            log.to = s.to + "@" + DOMAIN;
            log.type = s.type;
            log.message = s.message;
            log.msgTime = now - s.minutesAgo * 60000L;
            log.serviceLogId = s.serviceLogId;
            log.serviceType = s.serviceType;
            logs.add(log);
        }

        server.setStorageProviderRegistry(registry);
        server.setTLSCertificateInfo(keystore(), KEYSTORE_PASSWORD);
        endpoint.port = port;
        server.addEndpoint(endpoint);
        server.start();
        server.addModule(new CustomIqModule());
        server.addModule(new MucComponent());
    }

    /** 群 roomName 的成员（bare jid），没有该群时为空 */
    public List<String> members(String roomName) {
        synchronized (rooms) {
            Room room = rooms.get(roomName);
            return room == null ? new ArrayList<String>() : new ArrayList<String>(room.members.keySet());
        }
    }

    public int getPort() {
        return endpoint.port;
    }

    public void stop() {
        server.stop();
    }

    /** 断开所有客户端的连接（网络中断），服务器继续监听 */
    public void dropConnections() {
        for (IoSession s : endpoint.acceptor.getManagedSessions().values()) {
            s.close(true);
        }
    }

    private static Entity jid(String account) {
        return new EntityImpl(account, DOMAIN, null);
    }

    private void addContact(RosterManager rosters, String owner, String contact, String group) throws Exception {
        if (rosters.getContact(jid(owner), jid(contact)) == null) {
            rosters.addContact(jid(owner), new RosterItem(jid(contact), nameOf(contact), SubscriptionType.BOTH,
                    AskSubscriptionType.NOT_SET, Arrays.asList(new RosterGroup(group))));
        }
    }

    private String nameOf(String account) {
        JsonObject p = platform.chat.profile(account, false);
        return p != null ? p.get("userName").getAsString() : account;
    }

    /** 首次启动时用 keytool 生成自签名证书（证书名为服务名，Smack 会核对） */
    private static synchronized File keystore() throws IOException, InterruptedException {
        if (keystore == null) {
            File f = File.createTempFile("dc-xmpp", ".jks");
            f.delete();
            f.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "xmpp", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + DOMAIN, "-storetype", "JKS", "-keystore", f.getPath(),
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keystore = f;
        }
        return keystore;
    }

    // ---------------------------------------------------------------- 连接与聊天记录

    /**
     * 同 Vysper 的 TCPEndpoint，只监听 127.0.0.1，并把经过的聊天消息记入 logs。每个连接的节按到达的先后逐个处理：
     * Vysper 0.7 把节交给一个不分连接的线程池（QueuedStanzaProcessor），而"下一次写出要带流头"的标记在写出之后才置上，
     * 客户端答得快时（STARTTLS、SASL 之后重开流），后一节的应答就会多带一个流头，客户端的解析随之失败。
     */
    private class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        NioSocketAcceptor acceptor;
        private static final int IDLE_SECONDS = 60;
        private final ExecutorFilter inOrder = new ExecutorFilter();
        /** 帐号/客户端所请求的资源 → 绑定它的连接 */
        private final Map<String, IoSession> bound = new HashMap<String, IoSession>();
        int port;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws IOException {
            // 一个 I/O 线程：Vysper 0.7 的 XMPPDecoder 用一个全局共享的 UTF-8 CharsetDecoder（CharsetUtil.UTF8_DECODER），
            // 几个连接同时解码时它抛 IllegalStateException，那个连接的流便断了
            acceptor = new NioSocketAcceptor(1);
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            // 客户端以 </stream:stream> 结束流时关闭连接（RFC 6120 4.4）：Vysper 0.7 的解码不理会它，Smack 3 的 disconnect
            // 便一直等着服务器关闭
            chain.addLast("streamEnd", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
                    boolean end = message instanceof IoBuffer
                            && ((IoBuffer) message).duplicate().getString(StandardCharsets.ISO_8859_1.newDecoder()).contains("</stream:stream>");
                    next.messageReceived(session, message);
                    if (end) {
                        session.closeOnFlush();
                    }
                }
            });
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            chain.addLast("chatLog", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
                    if (message instanceof Stanza) {
                        record(session, (Stanza) message);
                    }
                    next.messageReceived(session, message);
                }
            });
            chain.addLast("inOrder", inOrder);
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                private final ProtocolWorker worker = new ProtocolWorker();

                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    if (!(message instanceof Stanza)) {
                        super.messageReceived(session, message);
                        return;
                    }
                    SessionContext sessionContext = (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION);
                    endOlderSession(session, sessionContext, (Stanza) message);
                    worker.processStanza(context, sessionContext, (Stanza) message,
                            (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
                }

                /**
                 * 客户端 60 秒无声（Smack 每 30 秒发一次保活空白）即关闭连接，如服务器关闭闲置的客户端连接：Smack 3.2.1 的
                 * PacketWriter 偶尔漏掉 disconnect 的唤醒而发不出 </stream:stream>，disconnect 便等着服务器关闭。
                 */
                @Override
                public void sessionIdle(IoSession session, IdleStatus status) {
                    session.closeNow();
                }
            };
            acceptor.getSessionConfig().setReaderIdleTime(IDLE_SECONDS);
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(PlatformServer.HOST, port));
            port = acceptor.getLocalAddress().getPort();
        }

        /**
         * 同一帐号以同一资源再次登录时，以 conflict 流错误结束先前的连接（RFC 6120 7.7.2.2）；Vysper 0.7 不理会所请求的资源，
         * 给每次登录一个自己的资源，两个连接就都留着。
         */
        private void endOlderSession(IoSession session, SessionContext sessionContext, Stanza stanza) {
            String resource = null;
            for (XMLElement bind : stanza.getInnerElementsNamed("bind", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND)) {
                resource = text(bind, "resource");
            }
            if (resource == null || !"iq".equals(stanza.getName()) || sessionContext.getInitiatingEntity() == null) {
                return;
            }
            IoSession older;
            synchronized (bound) {
                older = bound.put(sessionContext.getInitiatingEntity().getBareJID().getFullQualifiedName() + "/" + resource, session);
            }
            if (older != null && older != session && older.isConnected()) {
                SessionContext olderContext = (SessionContext) older.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
                // 不带说明文字：Smack 3 把 stream:error 里最后一个子元素当作错误条件
                olderContext.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
                older.closeOnFlush();
            }
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
            inOrder.destroy();
        }
    }

    private void record(IoSession session, Stanza stanza) {
        String type = stanza.getAttributeValue("type");
        if (!"message".equals(stanza.getName()) || !("chat".equals(type) || "groupchat".equals(type))) {
            return;
        }
        SessionContext sender = (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
        String body = text(stanza, "body");
        if (sender == null || sender.getInitiatingEntity() == null || body == null || stanza.getTo() == null) {
            return;
        }
        Log log = new Log();
        log.msgId = stanza.getAttributeValue("id");
        log.from = sender.getInitiatingEntity().getBareJID().getFullQualifiedName();
        log.to = stanza.getTo().getBareJID().getFullQualifiedName();
        log.message = body;
        log.msgTime = System.currentTimeMillis();
        log.type = property(stanza, "type");
        log.serviceLogId = property(stanza, "serviceLogId");
        log.serviceType = property(stanza, "serviceType");
        logs.add(log);
    }

    private static String text(XMLElement element, String child) {
        for (XMLElement e : element.getInnerElementsNamed(child)) {
            return e.getInnerText() != null ? e.getInnerText().getText() : "";
        }
        return null;
    }

    /** Smack 的消息属性：properties/property(name, value) */
    private static String property(Stanza stanza, String name) {
        for (XMLElement props : stanza.getInnerElementsNamed("properties")) {
            for (XMLElement p : props.getInnerElementsNamed("property")) {
                if (name.equals(text(p, "name"))) {
                    return text(p, "value");
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 自定义 IQ

    /** 一个自定义 IQ：命名空间 cn.sytalor.openfire.&lt;name&gt;，应答的 query 由 answer 填写 */
    private abstract class CustomIq extends DefaultIQHandler {
        final String namespace;

        CustomIq(String name) {
            namespace = NS + name;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return reply(stanza, session);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return reply(stanza, session);
        }

        private Stanza reply(IQStanza stanza, SessionContext session) {
            StanzaBuilder b = StanzaBuilder.createIQStanza(null, session.getInitiatingEntity(), IQStanzaType.RESULT,
                    stanza.getID());
            b.startInnerElement("query", namespace);
            XMLElement query = stanza.getInnerElementsNamed("query").get(0);
            answer(query, session.getInitiatingEntity().getBareJID().getFullQualifiedName(), b);
            b.endInnerElement();
            return b.build();
        }

        abstract void answer(XMLElement query, String user, StanzaBuilder reply);
    }

    private class CustomIqModule extends DefaultModule {
        @Override
        public String getName() {
            return "dc-custom-iq";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
            for (CustomIq iq : Arrays.asList(new GetChatLogs(), new GetMyMucs(), new GetMucMembers(), new PullToMuc(),
                    new ExitMuc(), new JoinMuc(), new SearchMuc())) {
                dictionaries.add(new NamespaceHandlerDictionary(iq.namespace, iq));
            }
            dictionaries.add(new DefaultHandlerDictionary(new SubscriptionAnswer()));
        }
    }

    /**
     * 对好友申请的回答（subscribed / unsubscribed）：Vysper 0.7 改过申请人的花名册后就把它丢了，这里照常处理后再交给申请人的
     * 客户端（RFC 6121 3.1.6、3.2.3）。
     */
    private static class SubscriptionAnswer extends PresenceHandler {
        @Override
        public boolean verify(Stanza stanza) {
            String type = stanza.getAttributeValue("type");
            return super.verify(stanza) && ("subscribed".equals(type) || "unsubscribed".equals(type));
        }

        @Override
        protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext context, boolean isOutboundStanza,
                SessionContext session) {
            Stanza answer = super.executeCore(stanza, context, isOutboundStanza, session);
            return isOutboundStanza ? answer : stanza;
        }
    }

    /** 某次服务（serviceLogId、serviceType）中与本人有关的记录，timePoint 之前（beforeFlag 1）或之后的最近 limit 条 */
    private class GetChatLogs extends CustomIq {
        GetChatLogs() {
            super("GetChatLogsRequestIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            long timePoint = Long.parseLong(text(query, "timePoint"));
            boolean before = "1".equals(text(query, "beforeFlag"));
            String serviceLogId = text(query, "serviceLogId");
            String serviceType = text(query, "serviceType");
            int limit = Integer.parseInt(text(query, "limit"));
            List<Log> found = new ArrayList<Log>();
            synchronized (logs) {
                for (Log log : logs) {
                    if ((user.equals(log.from) || user.equals(log.to)) && serviceLogId.equals(log.serviceLogId)
                            && serviceType.equals(log.serviceType) && (before ? log.msgTime < timePoint : log.msgTime > timePoint)) {
                        found.add(log);
                    }
                }
            }
            if (found.size() > limit) {
                found = before ? found.subList(found.size() - limit, found.size()) : found.subList(0, limit);
            }
            reply.startInnerElement("chatLogs");
            for (Log log : found) {
                reply.startInnerElement("log").addAttribute("msgId", log.msgId).addAttribute("fromJid", log.from)
                        .addAttribute("toJid", log.to).addAttribute("type", log.type == null ? "0" : log.type)
                        .addAttribute("msgTime", String.valueOf(log.msgTime)).addAttribute("message", log.message)
                        .addAttribute("serviceLogId", log.serviceLogId).addAttribute("serviceType", log.serviceType)
                        .endInnerElement();
            }
            reply.endInnerElement();
        }
    }

    /** 本人是成员的群 */
    private class GetMyMucs extends CustomIq {
        GetMyMucs() {
            super("GetMyMucsIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            synchronized (rooms) {
                for (Room room : rooms.values()) {
                    if (room.members.containsKey(user)) {
                        reply.startInnerElement("room").addAttribute("name", room.name)
                                .addAttribute("naturalName", room.naturalName)
                                .addAttribute("jid", room.jid().getFullQualifiedName()).addAttribute("subject", "")
                                .addAttribute("description", room.description)
                                .addAttribute("occupantsCount", String.valueOf(room.occupants.size()))
                                .addAttribute("maxUsers", "0")
                                .addAttribute("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(room.creationDate)))
                                .endInnerElement();
                    }
                }
            }
        }
    }

    /** roomJid 的成员：jid、帐号、姓名、邮箱、类型、是否在群中 */
    private class GetMucMembers extends CustomIq {
        GetMucMembers() {
            super("GetMucMembersIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            String roomJid = text(query, "roomJid");
            synchronized (rooms) {
                Room room = roomJid == null ? null : rooms.get(EntityImpl.parseUnchecked(roomJid).getNode());
                if (room == null) {
                    return;
                }
                for (Map.Entry<String, String> m : room.members.entrySet()) {
                    String account = EntityImpl.parseUnchecked(m.getKey()).getNode();
                    JsonObject p = platform.chat.profile(account, false);
                    boolean online = false;
                    for (Entity o : room.occupants.values()) {
                        online |= o.getBareJID().getFullQualifiedName().equals(m.getKey());
                    }
                    reply.startInnerElement("member").addAttribute("jid", m.getKey()).addAttribute("username", account)
                            .addAttribute("name", p != null ? p.get("userName").getAsString() : account)
                            .addAttribute("email", p != null ? p.get("email").getAsString() : "")
                            .addAttribute("type", m.getValue()).addAttribute("online", String.valueOf(online))
                            .addAttribute("roomJid", room.jid().getFullQualifiedName()).endInnerElement();
                }
            }
        }
    }

    /** 把 users 拉进群 roomName（成为成员），并推送给被拉的人（其客户端随后查询我的群并加入） */
    private class PullToMuc extends CustomIq {
        PullToMuc() {
            super("PullToMucRequestIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            String roomName = text(query, "roomName");
            List<String> pulled = new ArrayList<String>();
            for (XMLElement users : query.getInnerElementsNamed("users")) {
                for (XMLElement u : users.getInnerElementsNamed("userJid")) {
                    pulled.add(EntityImpl.parseUnchecked(u.getInnerText().getText()).getBareJID().getFullQualifiedName());
                }
            }
            synchronized (rooms) {
                Room room = rooms.get(roomName);
                if (room == null || !room.members.containsKey(user)) {
                    return;
                }
                for (String jid : pulled) {
                    if (!room.members.containsKey(jid)) {
                        room.members.put(jid, "member");
                    }
                }
            }
            reply.startInnerElement("roomName").addText(roomName).endInnerElement().startInnerElement("users");
            for (String jid : pulled) {
                reply.startInnerElement("userJid").addText(jid).endInnerElement();
            }
            reply.endInnerElement();
            for (String jid : pulled) {
                Entity bare = EntityImpl.parseUnchecked(jid);
                for (String resource : server.getServerRuntimeContext().getResourceRegistry().getBoundResources(bare, false)) {
                    StanzaBuilder push = StanzaBuilder.createIQStanza(new EntityImpl(null, MUC_DOMAIN, null),
                            new EntityImpl(bare.getNode(), bare.getDomain(), resource), IQStanzaType.SET, "pull-" + System.nanoTime());
                    push.startInnerElement("query", NS + "PullToMucRequestIq").startInnerElement("roomName").addText(roomName)
                            .endInnerElement().startInnerElement("users").startInnerElement("userJid").addText(jid)
                            .endInnerElement().endInnerElement().endInnerElement();
                    relay(push.build());
                }
            }
        }
    }

    /** 本人退出群 roomName（不再是成员）；没有成员的群随之解散 */
    private class ExitMuc extends CustomIq {
        ExitMuc() {
            super("ExitMucRequestIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            synchronized (rooms) {
                Room room = rooms.get(text(query, "roomName"));
                if (room != null) {
                    room.members.remove(user);
                    if (room.members.isEmpty()) {
                        rooms.remove(room.name);
                    }
                }
            }
        }
    }

    /** userJid 加入群 roomJid（成为成员），应答原样的两项 */
    private class JoinMuc extends CustomIq {
        JoinMuc() {
            super("JoinMUCIQ");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            String roomJid = text(query, "roomJid");
            String userJid = text(query, "userJid");
            synchronized (rooms) {
                Room room = rooms.get(EntityImpl.parseUnchecked(roomJid).getNode());
                String jid = EntityImpl.parseUnchecked(userJid).getBareJID().getFullQualifiedName();
                if (room != null && !room.members.containsKey(jid)) {
                    room.members.put(jid, "member");
                }
            }
            reply.startInnerElement("roomJid").addText(roomJid).endInnerElement().startInnerElement("userJid").addText(userJid)
                    .endInnerElement();
        }
    }

    /** 所有的群 */
    private class SearchMuc extends CustomIq {
        SearchMuc() {
            super("SearchMUCIQ");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
            synchronized (rooms) {
                for (Room room : rooms.values()) {
                    reply.startInnerElement("room").addAttribute("name", room.name)
                            .addAttribute("jid", room.jid().getFullQualifiedName()).addAttribute("subject", "")
                            .addAttribute("description", room.description)
                            .addAttribute("occupantsCount", String.valueOf(room.occupants.size())).endInnerElement();
                }
            }
        }
    }

    // ---------------------------------------------------------------- 群聊服务（XEP-0045 的一部分）

    private void relay(Stanza stanza) {
        try {
            server.getServerRuntimeContext().getStanzaRelay().relay(stanza.getTo(), stanza,
                    IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            // 对方已离线：丢弃
        }
    }

    /**
     * conference.cluster.openfire：进群（不存在则创建，应答状态 201）、离开、群消息（转发给在群中的人并记入历史，
     * 进群时按 history 的 since / maxstanzas 重发）、群主的配置表单（muc#owner：群名、群公告）、授予群主（muc#admin）、
     * 邀请（转发给被邀请人）。
     */
    private class MucComponent extends DefaultModule implements Component, StanzaProcessor {
        @Override
        public String getName() {
            return "dc-muc";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public String getSubdomain() {
            return "conference";
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return this;
        }

        @Override
        public void processTLSEstablished(SessionContext session, SessionStateHolder holder) {
        }

        @Override
        public void processStanza(ServerRuntimeContext context, SessionContext session, Stanza stanza, SessionStateHolder holder) {
            Entity from = stanza.getFrom();
            Entity to = stanza.getTo();
            // Stanzas addressed to the service itself have no node and are dropped here, so disco
            // queries sent to conference.cluster.openfire get no reply in this stub, whereas a
            // XEP-0045 service answers such queries.
            if (from == null || to == null || to.getNode() == null) {
                return;
            }
            String type = stanza.getAttributeValue("type");
            synchronized (rooms) {
                if ("presence".equals(stanza.getName())) {
                    if ("unavailable".equals(type)) {
                        leave(from, to);
                    } else if (type == null && to.getResource() != null) {
                        join(stanza, from, to);
                    }
                } else if ("message".equals(stanza.getName())) {
                    message(stanza, from, to);
                } else if ("iq".equals(stanza.getName()) && ("get".equals(type) || "set".equals(type))) {
                    relay(iq(stanza, from, rooms.get(to.getNode())));
                }
            }
        }

        private Entity occupantJid(Room room, String nick) {
            return new EntityImpl(room.name, MUC_DOMAIN, nick);
        }

        private String nickOf(Room room, Entity user) {
            for (Map.Entry<String, Entity> o : room.occupants.entrySet()) {
                if (o.getValue().equals(user)) {
                    return o.getKey();
                }
            }
            return null;
        }

        private Stanza presence(Room room, String nick, Entity to, boolean unavailable, String... statuses) {
            Entity occupant = room.occupants.get(nick);
            String affiliation = occupant != null && "owner".equals(room.members.get(occupant.getBareJID().getFullQualifiedName()))
                    ? "owner" : "none";
            StanzaBuilder b = new StanzaBuilder("presence", "jabber:client");
            b.addAttribute("from", occupantJid(room, nick).getFullQualifiedName()).addAttribute("to", to.getFullQualifiedName());
            if (unavailable) {
                b.addAttribute("type", "unavailable");
            }
            // Every occupant present gets the role participant in this stub, owners included,
            // whereas XEP-0045 gives a room owner the moderator role by default. The affiliation
            // is owner only for a bare JID stored as owner in members, and none for everyone else.
            b.startInnerElement("x", MUC_USER_NS).startInnerElement("item", MUC_USER_NS)
                    .addAttribute("affiliation", affiliation).addAttribute("role", unavailable ? "none" : "participant");
            if (occupant != null) {
                b.addAttribute("jid", occupant.getFullQualifiedName());
            }
            b.endInnerElement();
            for (String code : statuses) {
                b.startInnerElement("status", MUC_USER_NS).addAttribute("code", code).endInnerElement();
            }
            b.endInnerElement();
            return b.build();
        }

        private void join(Stanza stanza, Entity from, Entity to) {
            String nick = to.getResource();
            Room room = rooms.get(to.getNode());
            boolean created = room == null;
            if (created) {
                room = new Room(to.getNode());
                room.members.put(from.getBareJID().getFullQualifiedName(), "owner");
                rooms.put(room.name, room);
            }
            Entity taken = room.occupants.get(nick);
            if (taken != null && !taken.getBareJID().equals(from.getBareJID())) {
                StanzaBuilder error = new StanzaBuilder("presence", "jabber:client");
                error.addAttribute("from", to.getFullQualifiedName()).addAttribute("to", from.getFullQualifiedName())
                        .addAttribute("type", "error").startInnerElement("error").addAttribute("type", "cancel")
                        .startInnerElement("conflict", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement().endInnerElement();
                relay(error.build());
                return;
            }
            String oldNick = nickOf(room, from);
            if (oldNick != null) {
                room.occupants.remove(oldNick);
            }
            boolean entering = oldNick == null && taken == null;
            room.occupants.put(nick, from);
            for (String other : room.occupants.keySet()) {
                if (!other.equals(nick)) {
                    relay(presence(room, other, from, false));
                    if (entering) {
                        relay(presence(room, nick, room.occupants.get(other), false));
                    }
                }
            }
            relay(presence(room, nick, from, false, created ? "201" : "110"));
            if (entering) {
                sendHistory(stanza, room, from);
            }
        }

        /** 进群时重发的历史：since（UTC）之后、最近 maxstanzas 条 */
        private void sendHistory(Stanza stanza, Room room, Entity to) {
            long since = 0;
            int max = Integer.MAX_VALUE;
            // Only the maxstanzas and since attributes of history are read in this stub, so the
            // maxchars and seconds attributes that XEP-0045 also defines are ignored. With no
            // history element, since stays 0 and max stays Integer.MAX_VALUE, so the whole stored
            // history is replayed.
            for (XMLElement x : stanza.getInnerElementsNamed("x", MUC_NS)) {
                for (XMLElement h : x.getInnerElementsNamed("history")) {
                    if (h.getAttributeValue("maxstanzas") != null) {
                        max = Integer.parseInt(h.getAttributeValue("maxstanzas"));
                    }
                    if (h.getAttributeValue("since") != null) {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        f.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // XEP-0082: the seconds may carry a fraction (Smack sends milliseconds)
                            since = f.parse(h.getAttributeValue("since").replaceFirst("\\.\\d+Z$", "Z")).getTime();
                        } catch (ParseException e) {
                            since = 0;
                        }
                    }
                }
            }
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] h : room.history) {
                if ((Long) h[2] >= since) {
                    found.add(h);
                }
            }
            SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (Object[] h : found.subList(Math.max(0, found.size() - max), found.size())) {
                StanzaBuilder b = StanzaBuilder.createForward((Stanza) h[0], occupantJid(room, (String) h[1]), to);
                b.startInnerElement("delay", "urn:xmpp:delay").addAttribute("from", room.jid().getFullQualifiedName())
                        .addAttribute("stamp", stamp.format(new Date((Long) h[2]))).endInnerElement();
                relay(b.build());
            }
        }

        private void leave(Entity from, Entity to) {
            Room room = rooms.get(to.getNode());
            String nick = room == null ? null : nickOf(room, from);
            if (nick == null) {
                return;
            }
            for (Entity occupant : room.occupants.values()) {
                relay(presence(room, nick, occupant, true, occupant.equals(from) ? new String[] { "110" } : new String[0]));
            }
            room.occupants.remove(nick);
        }

        /** 在群中的人发的群消息转发给所有在群中的人；邀请转发给被邀请人 */
        private void message(Stanza stanza, Entity from, Entity to) {
            Room room = rooms.get(to.getNode());
            String nick = room == null ? null : nickOf(room, from);
            // A message from someone who is not an occupant, or one sent to a room that does not
            // exist, is dropped in this stub with no reply, whereas XEP-0045 has the service
            // return a not-acceptable error for a groupchat message from a non-occupant.
            if (nick == null) {
                return;
            }
            if ("groupchat".equals(stanza.getAttributeValue("type"))) {
                room.history.add(new Object[] { stanza, nick, System.currentTimeMillis() });
                for (Entity occupant : room.occupants.values()) {
                    relay(StanzaBuilder.createForwardStanza(stanza, occupantJid(room, nick), occupant));
                }
                return;
            }
            for (XMLElement x : stanza.getInnerElementsNamed("x", MUC_USER_NS)) {
                for (XMLElement invite : x.getInnerElementsNamed("invite")) {
                    StanzaBuilder b = new StanzaBuilder("message", "jabber:client");
                    b.addAttribute("from", room.jid().getFullQualifiedName()).addAttribute("to", invite.getAttributeValue("to"));
                    b.startInnerElement("x", MUC_USER_NS).startInnerElement("invite", MUC_USER_NS)
                            .addAttribute("from", from.getFullQualifiedName());
                    String reason = text(invite, "reason");
                    if (reason != null) {
                        b.startInnerElement("reason", MUC_USER_NS).addText(reason).endInnerElement();
                    }
                    b.endInnerElement().endInnerElement();
                    relay(b.build());
                }
            }
        }

        private Stanza iq(Stanza stanza, Entity from, Room room) {
            String type = stanza.getAttributeValue("type");
            XMLElement query = stanza.getFirstInnerElement();
            String ns = query == null ? null : query.getNamespaceURI();
            boolean owner = room != null && "owner".equals(room.members.get(from.getBareJID().getFullQualifiedName()));
            StanzaBuilder b;
            if (owner && (MUC_NS + "#owner").equals(ns)) {
                b = StanzaBuilder.createIQStanza(room.jid(), from, IQStanzaType.RESULT, stanza.getAttributeValue("id"));
                if ("get".equals(type)) {
                    configurationForm(room, b);
                } else {
                    // A submitted form changes only the room name and description in this stub,
                    // and every other field keeps the fixed value that configurationForm offers. A
                    // XEP-0045 service applies each submitted configuration field.
                    for (XMLElement x : query.getInnerElementsNamed("x", "jabber:x:data")) {
                        for (XMLElement field : x.getInnerElementsNamed("field")) {
                            String value = text(field, "value");
                            if ("muc#roomconfig_roomname".equals(field.getAttributeValue("var"))) {
                                room.naturalName = value == null ? "" : value;
                            } else if ("muc#roomconfig_roomdesc".equals(field.getAttributeValue("var"))) {
                                room.description = value == null ? "" : value;
                            }
                        }
                    }
                }
            } else if (owner && (MUC_NS + "#admin").equals(ns)) {
                b = StanzaBuilder.createIQStanza(room.jid(), from, IQStanzaType.RESULT, stanza.getAttributeValue("id"));
                for (XMLElement item : query.getInnerElementsNamed("item")) {
                    String jid = item.getAttributeValue("jid");
                    // Only granting owner takes effect in this stub. Other affiliation changes in
                    // a muc#admin set, and any muc#admin get, are answered with an empty result
                    // and change nothing. XEP-0045 also defines member, admin, outcast and none
                    // changes and list queries.
                    if ("set".equals(type) && "owner".equals(item.getAttributeValue("affiliation")) && jid != null) {
                        room.members.put(EntityImpl.parseUnchecked(jid).getBareJID().getFullQualifiedName(), "owner");
                    }
                }
            } else {
                // Any other IQ to a room gets an error in this stub, disco#info included:
                // item-not-found where the room does not exist, forbidden for a non-owner, and
                // feature-not-implemented for an owner. A XEP-0045 room answers disco#info queries
                // instead.
                b = StanzaBuilder.createIQStanza(stanza.getTo(), from, IQStanzaType.ERROR, stanza.getAttributeValue("id"));
                b.startInnerElement("error").addAttribute("type", room == null ? "cancel" : "auth")
                        .startInnerElement(room == null ? "item-not-found" : owner ? "feature-not-implemented" : "forbidden",
                                "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement();
            }
            return b.build();
        }

        /** 群主配置表单：MUCManager 创建群时逐项回答的字段（布尔项为 boolean，群名、公告为 text-single） */
        private void configurationForm(Room room, StanzaBuilder b) {
            b.startInnerElement("query", MUC_NS + "#owner").startInnerElement("x", "jabber:x:data").addAttribute("type", "form");
            field(b, "FORM_TYPE", "hidden", "http://jabber.org/protocol/muc#roomconfig");
            field(b, "muc#roomconfig_roomname", "text-single", room.naturalName);
            field(b, "muc#roomconfig_roomdesc", "text-single", room.description);
            field(b, "muc#roomconfig_persistentroom", "boolean", "1");
            field(b, "muc#roomconfig_membersonly", "boolean", "0");
            field(b, "muc#roomconfig_allowinvites", "boolean", "1");
            field(b, "muc#roomconfig_passwordprotectedroom", "boolean", "0");
            field(b, "muc#roomconfig_enablelogging", "boolean", "1");
            field(b, "x-muc#roomconfig_reservednick", "boolean", "1");
            field(b, "x-muc#roomconfig_canchangenick", "boolean", "1");
            field(b, "x-muc#roomconfig_registration", "boolean", "0");
            b.startInnerElement("field").addAttribute("var", "muc#roomconfig_roomowners").addAttribute("type", "jid-multi");
            for (Map.Entry<String, String> m : room.members.entrySet()) {
                if ("owner".equals(m.getValue())) {
                    b.startInnerElement("value").addText(m.getKey()).endInnerElement();
                }
            }
            b.endInnerElement().endInnerElement().endInnerElement();
        }

        private void field(StanzaBuilder b, String var, String type, String value) {
            b.startInnerElement("field").addAttribute("var", var).addAttribute("type", type).startInnerElement("value")
                    .addText(value).endInnerElement().endInnerElement();
        }
    }
}
