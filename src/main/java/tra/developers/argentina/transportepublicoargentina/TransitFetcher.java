package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Client of the app's own server: base + port + path, where base is the "pagina" value that the
 * splash stores from remote config in the file pagv1. Every answer is the body, or "" when there
 * is none (callers retry on "").
 */
public class TransitFetcher {

    static String base = "http://server.example:";
    private static final Set<HttpURLConnection> inFlight = new HashSet<>();

    /**
     * GETs base + port + path. With a context the base is read again from pagv1; without one the
     * base last read is used.
     */
    public static String fetch(String path, int port, Context ctx) {
        if (ctx != null) {
            base = readBase(ctx);
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(base + port + path).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            synchronized (inFlight) {
                inFlight.add(con);
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return NetworkHelper.readBody(con);
        } catch (Exception e) {
            return "";
        } finally {
            if (con != null) {
                synchronized (inFlight) {
                    inFlight.remove(con);
                }
                con.disconnect();
            }
        }
    }

    /** Next arrivals at a bus stop. */
    public static String fetchStopArrivals(String stopId, Context ctx) {
        return fetch("/colectivo/no/arr:" + stopId, 9090, ctx);
    }

    /** Next stops of a bus trip. */
    public static String fetchTripUpdates(String tripId) {
        return fetch("/colectivo/no/trip:" + tripId, 9090, null);
    }

    /**
     * Resolves the server's host in the background, so the first fetch of a screen doesn't wait
     * on the name look-up.
     */
    public static void resolveHost() {
        final String url = base;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress.getByName(new URL(url + "80/").getHost());
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Cancels the fetches in flight (screens call it in onPause): each of them returns "".
     */
    public static void cancelAll() {
        synchronized (inFlight) {
            for (HttpURLConnection con : inFlight) {
                con.disconnect();
            }
            inFlight.clear();
        }
    }

    static String readBase(Context ctx) {
        String ret = "http://server.example:";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput("pagv1")));
            ret = reader.readLine();
            reader.close();
        } catch (Exception ignore) {
        }
        return ret;
    }
}
