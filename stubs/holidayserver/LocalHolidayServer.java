/*
 * Serves these holiday calendars over HTTP on a free loopback port. One daemon thread accepts one
 * connection at a time, reads only the request line and writes one response, then closes the
 * connection. Calling close() ends the accept loop and the thread.
 */
package holidayserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the public holiday calendar server that holiday.HolidayFetcher reads. It listens
 * on 127.0.0.1 and answers GET {base}/{language}.{feed}%23holiday%40group.v.calendar.google.com/public/basic.ics
 * with an iCalendar built from the few holiday sets it holds (this year and the next); any other
 * calendar gets 404. Point the app at it with the pref "holidaySourceUrl" (prefs "preference")
 * set to {@link #getBaseUrl()}.
 */
public final class LocalHolidayServer {
    private static final String CALENDAR_SUFFIX = "#holiday@group.v.calendar.google.com";
    /** "language.feed" to "MMdd|summary" lines. */
    private static final Map<String, String[]> HOLIDAYS = new LinkedHashMap<>();

    static {
        HOLIDAYS.put("en.usa", new String[] {"0101|New Year's Day", "0704|Independence Day", "1111|Veterans Day", "1225|Christmas Day"});
        HOLIDAYS.put("ko.south_korea", new String[] {"0101|신정", "0301|삼일절", "0815|광복절", "1003|개천절", "1225|기독탄신일"});
        HOLIDAYS.put("ja.japanese", new String[] {"0101|元日", "0211|建国記念の日", "0503|憲法記念日", "1103|文化の日"});
        HOLIDAYS.put("en.canadian", new String[] {"0101|New Year's Day", "0701|Canada Day", "1225|Christmas Day"});
        HOLIDAYS.put("fr.canadian", new String[] {"0101|Jour de l'An", "0701|Fête du Canada", "1225|Noël"});
        HOLIDAYS.put("en.christian", new String[] {"0106|Epiphany", "1101|All Saints' Day", "1225|Christmas Day"});
    }

    private final ServerSocket serverSocket;
    private final Thread thread;

    public LocalHolidayServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "LocalHolidayServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * This base URL is plain HTTP on a port chosen at start-up, unlike the public calendar server,
     * which serves these feeds over HTTPS on a fixed host.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/calendar/ical";
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = reader.readLine();
                String line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
                String body = parts.length > 1 ? answer(parts[1]) : null;
                byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
                String head = (body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: text/calendar; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // the socket was closed or the client went away
            }
        }
    }

    /** The iCalendar text for a request path, or null when no such calendar is held. */
    static String answer(String path) throws IOException {
        String prefix = "/calendar/ical/";
        String suffix = "/public/basic.ics";
        if (!path.startsWith(prefix) || !path.endsWith(suffix)) {
            return null;
        }
        String calendarId = URLDecoder.decode(path.substring(prefix.length(), path.length() - suffix.length()), "UTF-8");
        if (!calendarId.endsWith(CALENDAR_SUFFIX)) {
            return null;
        }
        String[] holidays = HOLIDAYS.get(calendarId.substring(0, calendarId.length() - CALENDAR_SUFFIX.length()));
        if (holidays == null) {
            return null;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//LocalHolidayServer//EN\r\n");
        for (int y = year; y <= year + 1; y++) {
            for (String holiday : holidays) {
                // Every holiday falls on the same month and day in both years. The public
                // calendars also list holidays whose dates move from year to year.
                String date = y + holiday.substring(0, 4);
                ics.append("BEGIN:VEVENT\r\n")
                        .append("DTSTART;VALUE=DATE:").append(date).append("\r\n")
                        .append("UID:").append(date).append('.').append(calendarId).append("\r\n")
                        .append("SUMMARY:").append(holiday.substring(5).replace(",", "\\,")).append("\r\n")
                        .append("END:VEVENT\r\n");
            }
        }
        return ics.append("END:VCALENDAR\r\n").toString();
    }
}
