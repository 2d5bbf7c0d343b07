// Stand-in for MobTech SMSSDK (cn.smssdk.SMSSDK), the SMS verification sign-in service: no SMS is sent.
// getVerificationCode makes a 4-digit code for the number and writes it to the log (tag "SMSSDK",
// "verification code for +<country> <phone>: <code>"), where a run reads it; submitVerificationCode
// checks it (a right code is used up). Each registered EventHandler is told the result on the SMSSDK
// worker thread: RESULT_COMPLETE with the request's data, or RESULT_ERROR with a Throwable whose message
// is JSON {"status", "detail"}. Also the country list (name, dialing code, MCC) of the area-code picker.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";

    // id, name, dialing code, MCC
    private static final String[][] COUNTRIES = {
            {"1", "Australia", "61", "505"}, {"5", "Brazil", "55", "724"}, {"8", "Canada", "1", "302"},
            {"14", "France", "33", "208"}, {"15", "Germany", "49", "262"}, {"18", "Hong Kong", "852", "454"},
            {"19", "India", "91", "404"}, {"23", "Italy", "39", "222"}, {"24", "Japan", "81", "440"},
            {"27", "South Korea", "82", "450"}, {"30", "Macau", "853", "455"}, {"31", "Malaysia", "60", "502"},
            {"36", "Russia", "7", "250"}, {"37", "Singapore", "65", "525"}, {"38", "Spain", "34", "214"},
            {"40", "Taiwan", "886", "466"}, {"42", "China", "86", "460"}, {"44", "Thailand", "66", "520"},
            {"47", "United Kingdom", "44", "234"}, {"48", "United States", "1", "310"}};

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SMSSDK");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        String number = number(country, phone);
        if (number == null) {
            tell(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "Invalid phone number"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(number, code);
        }
        Log.i(TAG, "verification code for " + number + ": " + code);
        tell(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String number = number(country, phone);
        boolean right;
        synchronized (codes) {
            right = number != null && code != null && code.equals(codes.get(number));
            if (right) {
                codes.remove(number);
            }
        }
        if (!right) {
            tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "Wrong verification code"));
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", number.substring(1, number.indexOf(' ')));
        data.put("phone", phone.trim());
        tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    /** {name, dialing code} of the country with this id, or null. */
    public static String[] getCountry(String id) {
        for (String[] country : COUNTRIES) {
            if (country[0].equals(id)) {
                return new String[]{country[1], country[2]};
            }
        }
        return null;
    }

    /** {name, dialing code} of the country of this operator code (MCC + MNC, or MCC), or null. */
    public static String[] getCountryByMCC(String mcc) {
        for (String[] country : COUNTRIES) {
            if (mcc.startsWith(country[3])) {
                return new String[]{country[1], country[2]};
            }
        }
        return null;
    }

    /** Every {name, dialing code}, by name. */
    public static List<String[]> getCountryList() {
        List<String[]> list = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            list.add(new String[]{country[1], country[2]});
        }
        return list;
    }

    private static String number(String country, String phone) {
        String code = country == null ? "" : country.replace("+", "").trim();
        String digits = phone == null ? "" : phone.trim();
        if (code.isEmpty() || !digits.matches("[0-9]{5,15}")) {
            return null;
        }
        return "+" + code + " " + digits;
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void tell(final int event, final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<>(handlers);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
