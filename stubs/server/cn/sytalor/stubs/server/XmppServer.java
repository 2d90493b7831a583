/*
 * Stands in for the platform's XMPP server (part of the server replacement, test scope): Apache
 * Vysper on 127.0.0.1 under the domain cluster.openfire, with STARTTLS (a self-signed certificate
 * made with the JDK's keytool at the first start), SASL PLAIN against the accounts of the seed data
 * (the doctors of seed.json, the patients and colleagues of seed-chat.json), rosters in groups from
 * seed-chat.json, presence, message routing and offline messages (Vysper's own), a chat log of every
 * chat message that passes, and the platform's custom IQs (namespaces cn.sytalor.openfire.*)
 * answered from that log. MINA 2.0's TLS filter loops on a TLS 1.3 handshake, so the JVM runs with
 * -Djdk.tls.server.protocols=TLSv1.2 (surefire's argLine).
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonObject;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterGroup;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

    private final PlatformServer platform;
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

    /** 同 Vysper 的 TCPEndpoint，只监听 127.0.0.1，并把经过的聊天消息记入 logs */
    private class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        NioSocketAcceptor acceptor;
        int port;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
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
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(PlatformServer.HOST, port));
            port = acceptor.getLocalAddress().getPort();
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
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
            for (CustomIq iq : Arrays.asList(new GetChatLogs(), new GetMyMucs())) {
                dictionaries.add(new NamespaceHandlerDictionary(iq.namespace, iq));
            }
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

    /** 本人所在的群（群聊服务见 issue 8，尚无群） */
    private class GetMyMucs extends CustomIq {
        GetMyMucs() {
            super("GetMyMucsIq");
        }

        @Override
        void answer(XMLElement query, String user, StanzaBuilder reply) {
        }
    }
}
