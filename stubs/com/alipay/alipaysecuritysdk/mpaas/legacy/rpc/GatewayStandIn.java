package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcClientImpl;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's RPC gateway (the maker's server, which can't be had). Listens on
 * loopback and answers each operation (the Operation-Type header RpcClientImpl sends) from what
 * it receives: a device report gets an apdid and a token derived from its device data and
 * remembered for that device; a config query (the new one only at a path ending in /queryConfig)
 * gets the switch map held here; a sec-info report and a behavior upload are stored and answered
 * with success and what was stored.
 * Run alone (port 0 = a free one; each switch=value goes into the switch map):
 * mvn -q compile && mvn -q exec:java -Dexec.mainClass=com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn -Dexec.args="18080 switch=value"
 */
public class GatewayStandIn implements HttpHandler {
    private final HttpServer server;
    /** The switches a config query answers with. */
    public final Map<String, String> switches = new ConcurrentHashMap<String, String>();
    /** The Operation-Type of the last request. */
    public volatile String lastOperation;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Object> secInfos = Collections.synchronizedMap(new HashMap<String, Object>());
    private final List<Object> behaviors = new CopyOnWriteArrayList<Object>();

    private GatewayStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** Starts on the given port, or a free one for 0. */
    public static GatewayStandIn start(int port) throws IOException {
        GatewayStandIn gateway = new GatewayStandIn(port);
        gateway.server.start();
        return gateway;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestHeaders().getFirst(RpcClientImpl.HEADER_OPERATION);
        lastOperation = operation;
        JSONObject request = JSON.parseObject(read(exchange.getRequestBody()));
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        if ("AliyunEdgeConfigService.getEdgeConfig".equals(operation)
                && exchange.getRequestURI().getPath().endsWith("/queryConfig")) {
            answer.put("resultData", switches);
        } else if ("BehaviorReportPbService.upload".equals(operation)) {
            behaviors.add(request);
            answer.put("resultCode", "stored " + behaviors.size());
        } else if (operation != null && operation.endsWith(".reportStaticData")) {
            answer.putAll(report(request));
        } else {
            answer.put("success", false);
            answer.put("resultCode", "unknown operation " + operation);
        }
        byte[] out = answer.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject report(JSONObject request) {
        JSONObject answer = new JSONObject();
        String bizType = request.getString("bizType");
        String apdid = request.getString("apdid");
        if (ReportRequest.BIZ_TYPE_CONFIG.equals(bizType)) {
            answer.put("resultData", switches);
        } else if (ReportRequest.BIZ_TYPE_SEC_INFO.equals(bizType)) {
            secInfos.put(String.valueOf(apdid), request.getJSONObject("dataMap"));
            answer.put("resultData", secInfos.get(String.valueOf(apdid)));
        } else {
            // A known apdid keeps its token; other device data gets an apdid and a token derived from it.
            if (apdid == null || !tokens.containsKey(apdid)) {
                String data = JSON.toJSONString(new TreeMap<String, Object>(request.getJSONObject("dataMap")));
                apdid = digest("apdid" + data);
                tokens.put(apdid, digest("token" + data));
            }
            answer.put("apdid", apdid);
            answer.put("apdidToken", tokens.get(apdid));
        }
        return answer;
    }

    private static String digest(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            gateway.switches.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        System.out.println("gateway stand-in: " + gateway.url("/mgw2.htm") + " (config: " + gateway.url("/queryConfig") + ")");
    }
}
