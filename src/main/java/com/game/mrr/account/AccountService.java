/*
 * Sends an account-creation request as an HTTP GET and turns the text reply into an
 * AccountResponse. createAccount builds the URL. sendRequest fetches it and turns every network
 * failure into the same "False|text" shape the server uses. The text is then split at '|' for
 * AccountResponse. Because sendRequest never throws, createAccount fails only when the URL cannot
 * be built or the reply has fewer than two parts. The call blocks on the network, so it has to run
 * off the main thread.
 */
package com.game.mrr.account;

import android.content.Context;
import android.util.Base64;

import com.game.mrr.GameApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Formatter;

import org.apache.http.client.ClientProtocolException;

public class AccountService {

    private static Formatter formatter = new Formatter();

    public static AccountResponse createAccount(String nickname, String email) throws Exception {
        // Builds the query URL from the encoded format string and base address; the
        // "accountserver" setting, when given, is the base address.
        String base = GameApplication.getAppContext().getSharedPreferences("AndroidMRR", Context.MODE_PRIVATE)
                .getString("accountserver", null);
        // The format is filled in order with the base address, the URL-encoded nickname and the
        // URL-encoded email; a null email reaches the formatter as null.
        String url = String.format(
                new String(Base64.decode("JXNjb21tYW5kPWNyZWF0ZWFjY291bnQmbG9naW49JXMmZW1haWw9JXM=", Base64.DEFAULT)),
                base != null ? base : new String(Base64.decode("aHR0cDovL2dhbWUucnVzLWZpc2hzb2Z0LnJ1L2FjY291bnQvcXVlcnkucGhwPw", Base64.DEFAULT)),
                URLEncoder.encode(nickname, "UTF-8"), email != null ? URLEncoder.encode(email, "UTF-8") : null);
        String response = sendRequest(url);
        formatter.flush();
        // The pipe is escaped because split takes a regex. "true|Done" yields ["true", "Done"].
        // Trailing empty parts are dropped, so "true|" yields one part and AccountResponse throws.
        return new AccountResponse(response.split("\\|"));
    }

    /**
     * Returns the reply body with its lines joined without separators, or a "False|text" string
     * for an empty body or any caught failure.
     */
    private static String sendRequest(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Accept-Language", "ru-RU,en;q=0.5");
            connection.setRequestProperty("Content-Type", "application/json");
            // An error status makes getInputStream throw, so such replies end up in the
            // IOException branch with that exception's message as the text.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer response = new StringBuffer();
            while (true) {
                String read = in.readLine();
                if (read != null) {
                    response.append(read);
                } else {
                    in.close();
                    if (response.length() != 0) {
                        return response.toString();
                    }
                    // An empty body still gives a two-part failure that carries the HTTP status
                    // code after a fixed prefix; a 204 reply, for example, ends in 204.
                    return "False|Ошибка - " + String.valueOf(connection.getResponseCode());
                }
            }
        } catch (IllegalArgumentException e) {
            return "False|Неверные параметры.";
        } catch (UnknownHostException e) {
            return "False|Нет доступа к интернет сети";
        } catch (ClientProtocolException e) {
            return String.format("False|%s", e.getMessage());
        } catch (IOException e) {
            return String.format("False|%s", e.getMessage());
        }
    }
}
