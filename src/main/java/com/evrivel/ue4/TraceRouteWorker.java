/*
 * Runs a traceroute by launching the system ping once per probe with a rising TTL, three probes
 * per hop, and turns each hop into a text line. doTraceRoute collects one run's lines into a fresh
 * array and appends it to the static traceRouteArray, so runs pile up across calls. stopTraceRoute
 * serializes everything gathered so far and then empties that array. doDetect runs one ping, waits
 * for it to exit, and hands each output line containing "from" to parseIp, which extracts the
 * replying address.
 */
package com.evrivel.ue4;

import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraceRouteWorker {
    private static final String tagString = "NetInfo";


    /**
     * Shared by every caller through a static field: each finished run adds one inner array of hop
     * lines, and stopTraceRoute drains it.
     */
    public static final JSONArray traceRouteArray = new JSONArray();


    private static final String PING_PAREN_THESE_OPEN = "(";
    private static final String PING_PAREN_THESE_CLOSE = ")";

    private static final String MSDK_TRACE_ROUTE_MAX_TTL = "MSDK_TRACE_ROUTE_MAX_TTL";

    /**
     * The first %d is the hop's TTL and %s is the caller's original host string, not the resolved
     * address; -c 1 sends a single packet with -s 0 bytes of payload.
     */
    private static final String TRACEROUTE_PING_MESSAGE = "/system/bin/ping -i 0.2 -c 1 -s 0 -t %d -W 3 %s";  //后面的是wait time 3 seconds
    /**
     * A hop line reads "ttl:#N  <ip> " followed by one token per probe, e.g. delays {-1, 1, 25} at
     * hop 2 give "ttl:#2  <ip> * 0 25 ".
     */
    private static final String TRACEROUTE_TTL_FORMAT = "ttl:#%d  ";
    private static final String TRACEROUTE_LESS_THAN_1 = "0 ";
    private static final String TRACEROUTE_TIMEOUT = "* ";  //请求超时的时候占位符
    private static final String TRACEROUTE_TIMEOUT_FORMAT = "ttl:#%d  * * * ";  //3次都请求超时
    private static final String TRACEROUTE_MS = "ms";
    private static final String PING_FROM = "from";

    private TraceRouteWorker() {
    }

    /**
     * The holder class is loaded on the first call, which creates the single instance then.
     */
    public static TraceRouteWorker getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        private static final TraceRouteWorker instance = new TraceRouteWorker();
    }

    public String stopTraceRoute() {
        String tos = "";
        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = traceRouteArray;
            jo.put("trace_route_info", ja);
            // The text is captured before clearing, so the returned string still holds all runs;
            // on an exception before this line the result is "".
            tos = jo.toString();
            jo.remove("trace_route_info");
            clearJsonArray(ja);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tos;
    }

    /**
     * Removes from the last index down so the remaining indices stay valid; API 19 and later use
     * JSONArray.remove, older levels go through the reflective remove below.
     */
    public void clearJsonArray(JSONArray array) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int length = array.length();
            for (int i = length - 1; i >= 0; i--) {
                array.remove(i);
            }
        } else {
            int length = array.length();
            for (int i = length - 1; i >= 0; i--) {
                remove(i, array);
            }
        }
    }

    /**
     * Reaches JSONArray's private "values" list by reflection; negative or out-of-range indices
     * are ignored, and a missing field throws to the caller.
     */
    public void remove(int index, JSONArray array) throws Exception {
        if (index < 0) {
            return;
        }
        Field values = JSONArray.class.getDeclaredField("values");
        values.setAccessible(true);
        List<Object> list = (List<Object>) values.get(array);
        if (index >= list.size()) {
            return;
        }
        list.remove(index);
    }

    /**
     * On success nothing is reported back; results wait in traceRouteArray. Only an exception is
     * reported, as code -1 with the exception text, and only when context is non-null.
     */
    public void doTraceRoute(String domain, int maxttl, GameActivity context) {

        try {
            GameActivity.Log.debug("TraceRouteWorker doTraceRoute 1111");
            JSONArray outPutArray = new JSONArray();
            traceRoute(domain, outPutArray, maxttl);

            GameActivity.Log.debug("TraceRouteWorker doTraceRoute 2222");
            // Appended only after the whole run, so a failing run adds nothing.
            traceRouteArray.put(outPutArray);

            GameActivity.Log.debug("TraceRouteWorker doTraceRoute done");

        } catch (Exception e) {
            GameActivity.Log.debug("TraceRouteWorker doTraceRoute exception: " + e.toString());
            if (context != null) context.nativeGetTraceRouteInfo(-1, "", e.toString());
        }
    }

    public void traceRoute(String domainOrIp, JSONArray outPutArray, int maxttl) {

        // Zero or negative limits fall back to 10 hops.
        if(maxttl<=0) maxttl = 10;

        GameActivity.Log.debug("TraceRouteWorker traceRoute 1111");

        // ping names a host's replies by its address, so a host name is resolved to compare.
        String destIp = domainOrIp;
        try {
            destIp = InetAddress.getByName(domainOrIp).getHostAddress();
        } catch (UnknownHostException e) {
            GameActivity.Log.debug("TraceRouteWorker traceRoute resolve exception: " + e.toString());
        }

        int index = 0;
        // The post-increment makes the TTL run 1 to maxttl, e.g. 10 hops for maxttl 10 unless the
        // destination answers earlier.
        while (index++ < maxttl) {

            // -1 marks a probe that yielded no address.
            long[] vecDelay = {-1L, -1L, -1L};
            String ip = null;

            // ip keeps the address from the last probe that returned one.
            for (int j = 0; j < 3; j++) {
                String ping = String.format(Locale.getDefault(), TRACEROUTE_PING_MESSAGE, index, domainOrIp);
                // The timing brackets the whole doDetect call, so it includes starting the ping
                // process as well as the reply wait.
                long startms = System.currentTimeMillis();
                GameActivity.Log.debug("TraceRouteWorker traceRoute cmd=" + ping);
                String result = doDetect(ping);
                long endms = System.currentTimeMillis();
                if (result != null) {
                    ip = result;
                    vecDelay[j] = endms - startms;
                }
            }
            GameActivity.Log.debug("TraceRouteWorker traceRoute 2222" + " index=" + index);


            // The sum is -3 only when all three probes are -1.
            long allCostMs = vecDelay[0] + vecDelay[1] + vecDelay[2];
            //超时，或者没找到
            if ((ip == null) || (ip.trim().length() == 0) || allCostMs == -3) {
                outPutArray.put(String.format(Locale.getDefault(), TRACEROUTE_TIMEOUT_FORMAT, index));
            } else {
                ip = ip.trim();
                StringBuilder sb = new StringBuilder(ip.length() + 32);
                sb.append(String.format(Locale.getDefault(), TRACEROUTE_TTL_FORMAT, index)).append(ip).append(" ");
                for (int i = 0; i < 3; i++) {
                    if (vecDelay[i] == -1L) {
                        sb.append(TRACEROUTE_TIMEOUT);
                    } else if (vecDelay[i] <= 1L) {
                        sb.append(TRACEROUTE_LESS_THAN_1);
                    } else {
                        sb.append(vecDelay[i]).append(" ");
                    }
                }
                outPutArray.put(sb.toString());

                // Stops early when the parsed reply address is the destination's.
                if (ip.equals(domainOrIp) || ip.equals(destIp)) {
                    break;
                }
            }

            GameActivity.Log.debug("TraceRouteWorker traceRoute 3333" + " index=" + index);
        }
    }

    /**
     * 执行命令并且输出结果
     */
    private String doDetect(String cmd) {

        // Returns the address from the last "from" line, null when there is none or reading fails.
        String ip = null;
        InputStreamReader input = null;
        LineNumberReader buffer = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            input = new InputStreamReader(process.getInputStream());
            buffer = new LineNumberReader(input);
            // waitFor is retried after interruptions, so output is read only once ping has exited.
            for (; ; ) {
                try {
                    process.waitFor();
                    break;
                } catch (InterruptedException e) {
                    GameActivity.Log.debug("TraceRouteWorker doDetect11 exception: " + e.toString());
                }
            }
            // 得到命令执行后的结果
            String line;
            while ((line = buffer.readLine()) != null) {
                // Lowercased so "from" matches regardless of case.
                line = line.toLowerCase();
                if (line.contains(PING_FROM)) {
                    ip = parseIp(line);
                }
            }
            buffer.close();
            input.close();
        } catch (IOException ioe) {
            GameActivity.Log.debug("TraceRouteWorker doDetect22 exception: " + ioe.toString());
            return null;
        } finally {
            // Also closes the process's streams, and with them the readers.
            if (process != null) process.destroy();
        }
        return ip;
    }

    /**
     * Takes the text after "from ": if it has a parenthesis, the address is what lies inside it,
     * otherwise everything before the first ':' or, failing that, the first space. Returns null
     * when "from" is absent, and "parseIp error" if a substring call throws.
     */
    private String parseIp(String inputline) {
        String result = "parseIp error";
        String tempInfo = inputline.toLowerCase();
        try {
            if (tempInfo.contains(PING_FROM)) {
                int start = tempInfo.indexOf(PING_FROM);
                // The extra 1 skips the space that follows "from".
                tempInfo = tempInfo.substring(start + PING_FROM.length() + 1);
                //IP
                if (tempInfo.contains(PING_PAREN_THESE_OPEN)) {
                    start = tempInfo.indexOf(PING_PAREN_THESE_OPEN);
                    int end = tempInfo.indexOf(PING_PAREN_THESE_CLOSE);
                    result = tempInfo.substring(start + 1, end);
                } else {
                    int end;
                    if (tempInfo.contains(":")) {
                        end = tempInfo.indexOf(":");
                    } else {
                        end = tempInfo.indexOf(" ");
                    }
                    result = tempInfo.substring(0, end);
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }


}
