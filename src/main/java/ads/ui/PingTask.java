/*
 * Sends one GET request to a fixed logging endpoint and prints the response body or a failure
 * line. The query comes from the given EventReporter.RequestBuilder, and the full URL is passed
 * through RequestBuilder.reportUrl before the connection opens. Android forbids network calls on
 * the main thread, so run has to be called from a worker thread.
 */
package ads.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class PingTask implements Runnable {
    public final EventReporter.RequestBuilder request;

    public PingTask(EventReporter.RequestBuilder request) {
        this.request = request;
    }

    @Override
    public final void run() {
        HttpsURLConnection connection = null;
        try {
            String url = "https://mobads-logs.baidu.com/dz.zb?" + request.buildQuery();
            String output;
            // The cast requires reportUrl to return an https URL; any other scheme throws here,
            // and the exception is caught and printed.
            connection = (HttpsURLConnection) new URL(EventReporter.RequestBuilder.reportUrl(url)).openConnection();
            connection.setRequestMethod("GET");
            // Only status 200 reads the body, whose lines are joined without line breaks; every
            // other status, including other 2xx codes, just prints a notice.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                reader.close();
                output = builder.toString();
                System.out.println(output);
            } else {
                System.out.println("GET request not worked");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection, and the stream the reader reads, on every outcome.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
