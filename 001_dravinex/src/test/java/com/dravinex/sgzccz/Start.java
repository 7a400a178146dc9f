package com.dravinex.sgzccz;

import android.view.View;
import android.view.WindowManager;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The start: Robolectric running FullscreenActivity as its host would, driven by commands from standard
 * input, one a line (see README). Not a test: surefire runs only *Test classes; `mvn -Pstart` runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Host host = new Host();
    private List<String> shownTexts = new ArrayList<>();
    private String shownTop = "";
    private int urlsSeen;
    private int devicesSeen;
    private int billsSeen;

    @Test
    public void run() throws Exception {
        host.start(FullscreenActivity.class);
        print(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                print(run(line.trim().split("\\s+", 2)));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
        }
    }

    private Object run(String[] command) throws Exception {
        String rest = command.length > 1 ? command[1] : "";
        switch (command[0]) {
            case "js": {
                String[] call = rest.split("\\s+", 2);
                String[] name = call[0].split("\\.");
                return host.js(name[0], name[1], args(call.length > 1 ? call[1] : "", method(name[0], name[1])));
            }
            case "tap":
                host.tap(rest);
                return null;
            case "type": {
                String[] a = rest.split("\\s+", 2);
                host.type(a[0], a.length > 1 ? a[1] : "");
                return null;
            }
            case "back":
                host.back();
                return null;
            case "wait":
                host.waitSeconds(Double.parseDouble(rest));
                return null;
            case "pick":
                host.pick(new File(rest));
                return null;
            case "install":
                host.install(rest);
                return null;
            case "sdk":
                return sdk(rest.split("\\s+", 2));
            default:
                throw new IllegalArgumentException("unknown command " + command[0]);
        }
    }

    private int method(String name, String method) {
        Object target = org.robolectric.Shadows.shadowOf(Host.webView(host.top().getWindow().getDecorView()))
                .getJavascriptInterface(name);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                return m.getParameterCount();
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    /** Splits into n arguments, the last taking the rest of the line. */
    private static String[] args(String line, int n) {
        return n == 0 ? new String[0] : line.isEmpty() ? new String[] {""} : line.split("\\s+", n);
    }

    /** Calls ZQGameSDK.getInstance().method as the game's own code would. */
    private Object sdk(String[] call) throws Exception {
        ZQGameSDK sdk = ZQGameSDK.getInstance();
        for (Method m : ZQGameSDK.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            long plain = java.util.Arrays.stream(types).filter(t -> t == String.class || t.isPrimitive()).count();
            String[] words = args(call.length > 1 ? call[1] : "", (int) plain);
            if (!m.getName().equals(call[0]) || plain != words.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            int w = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                values[i] = t == String.class ? words[w++] : t == int.class ? Integer.parseInt(words[w++])
                        : t == float.class ? Float.parseFloat(words[w++]) : t == boolean.class ? Boolean.parseBoolean(words[w++])
                        : t == HashMap.class ? new HashMap<String, String>() : t == IResponse.class ? response()
                        : t.isInstance(host.top()) ? host.top() : null;
            }
            Object result = m.invoke(sdk, values);
            host.settle();
            return m.getReturnType() == void.class ? null : result;
        }
        throw new NoSuchMethodException("ZQGameSDK." + call[0]);
    }

    private static IResponse<Object> response() {
        return (code, msg, ext) -> System.out.println("response " + code + " " + msg);
    }

    /** The result's own text, or for a class without one its getters' values. */
    private static String text(Object result) throws ReflectiveOperationException {
        if (result.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
            return result.toString();
        }
        StringBuilder out = new StringBuilder(result.getClass().getSimpleName());
        for (Method m : result.getClass().getDeclaredMethods()) {
            if (m.getName().startsWith("get") && m.getParameterCount() == 0 && java.lang.reflect.Modifier.isPublic(m.getModifiers())) {
                out.append(' ').append(m.getName().substring(3)).append('=').append(m.invoke(result));
            }
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private void print(Object result) throws ReflectiveOperationException {
        if (result != null) {
            System.out.println("= " + text(result));
        }
        String top = host.top() == null ? "(no screen)" : host.top().getClass().getName();
        if (!top.equals(shownTop)) {
            System.out.println("screen " + top);
            shownTop = top;
            shownTexts = new ArrayList<>();
        }
        List<String> texts = host.texts();
        for (String t : shownTexts) {
            if (!texts.contains(t)) {
                System.out.println("  gone " + t);
            }
        }
        for (String t : texts) {
            if (!shownTexts.contains(t)) {
                System.out.println("  " + t);
            }
        }
        shownTexts = texts;
        for (String t : host.newToasts()) {
            System.out.println("toast " + t);
        }
        List<String> urls = RecordingWebView.LOADED;
        for (String u : urls.subList(urlsSeen, urls.size())) {
            System.out.println((u.startsWith("javascript:") ? "page <- " : "load ") + u);
        }
        urlsSeen = urls.size();
        for (String sms : (List<String>) StandInServer.call("com.dravinex.standin.AccountService", "takeSms")) {
            System.out.println(sms);
        }
        List<String> devices = (List<String>) StandInServer.call("com.dravinex.standin.GameService", "reports");
        for (String query : devices.subList(devicesSeen, devices.size())) {
            System.out.println("report bill.game.example/tafang/info?" + query);
        }
        devicesSeen = devices.size();
        List<Map<String, String>> bills = (List<Map<String, String>>) StandInServer.call("com.dravinex.standin.BillingService", "reports");
        for (Map<String, String> p : bills.subList(billsSeen, bills.size())) {
            System.out.println("report billing.example/report.aspx?" + p.entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")));
        }
        billsSeen = bills.size();
        for (View v : host.windows()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                boolean half = com.dravinex.gamesdk.view.FloatViewManager.getInstance(host.app).getCurrentFloat()
                        == com.dravinex.gamesdk.view.FloatViewManager.float_hide;
                System.out.println("float " + v.getClass().getSimpleName() + " at " + p.x + "," + p.y + (half ? ", half hidden" : ""));
            }
        }
    }
}
