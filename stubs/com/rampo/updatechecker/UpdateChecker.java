// Working replacement of the update checker library: asks the store for a package's current version.
package com.rampo.updatechecker;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Each start() reads the store's answer for one package on a worker thread and delivers exactly
 * one callback on the UI thread. An answer is a text, UTF-8: the first line is the current version,
 * the rest the changelog. The store is at the address in the system property STORE_PROPERTY, with
 * the package name appended; without it, the answer files in the folder stubs/store/ are used.
 */
public class UpdateChecker {

    /** System property holding the store's address; the package name is appended to it. */
    public static final String STORE_PROPERTY = "updatechecker.store";

    private static final String DEFAULT_STORE_FOLDER = "stubs/store/";
    private static final String VARIES_WITH_DEVICE = "Varies with device";
    private static final Pattern STORE_VERSION = Pattern.compile("\\d+(\\.\\d+)*");
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 3000;

    /** Times each new version has been found, keyed by package and version, across all checkers. */
    private static final ConcurrentHashMap<String, Integer> FOUND_COUNTS = new ConcurrentHashMap<>();

    private final Activity activity;
    private final UpdateCheckerResult result;
    private volatile int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        this.activity = activity;
        this.result = result;
    }

    /** Number of checks that must find the same new version before it is reported as to show. */
    public void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = Math.max(1, checks);
    }

    public void start(final String installedVersion, final String packageName) {
        final int required = successfulChecksRequired;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(check(installedVersion, packageName, required));
            }
        }, "UpdateChecker " + packageName);
        worker.setDaemon(true);
        worker.start();
    }

    private Runnable check(String installedVersion, String packageName, int required) {
        if (packageName == null || packageName.isEmpty()) {
            return result::returnAppUnpublished;
        }
        List<String> lines;
        try {
            lines = readAnswer(new URL(storeAddress() + packageName));
        } catch (FileNotFoundException e) {
            return result::returnAppUnpublished;
        } catch (StoreErrorException e) {
            return result::returnStoreError;
        } catch (IOException e) {
            return result::returnNetworkError;
        } catch (RuntimeException e) {
            return result::returnStoreError;
        }

        if (lines.isEmpty()) {
            return result::returnStoreError;
        }
        String version = lines.get(0).trim();
        if (VARIES_WITH_DEVICE.equalsIgnoreCase(version)) {
            return result::returnMultipleApksPublished;
        }
        if (!STORE_VERSION.matcher(version).matches()) {
            return result::returnStoreError;
        }
        String changelog = joinChangelog(lines);

        if (compareVersions(version, installedVersion == null ? "0" : installedVersion) <= 0) {
            return () -> result.returnUpToDate(version, changelog);
        }
        int found = FOUND_COUNTS.merge(packageName + " " + version, 1, Integer::sum);
        if (found >= required) {
            return () -> result.foundUpdateAndShowIt(version, changelog);
        }
        return () -> result.foundUpdateAndDontShowIt(version, changelog);
    }

    /**
     * The answer comes from a system property's address or a local folder, while the real library
     * reads the package's Google Play web page.
     */
    private static String storeAddress() {
        String address = System.getProperty(STORE_PROPERTY);
        if (address != null && !address.trim().isEmpty()) {
            return address.trim();
        }
        String folder = new File(DEFAULT_STORE_FOLDER).toURI().toString();
        return folder.endsWith("/") ? folder : folder + "/";
    }

    /**
     * Reads every line of the answer. A missing answer (no file, HTTP 404 or 410) throws
     * FileNotFoundException; any other HTTP error status throws StoreErrorException.
     */
    private static List<String> readAnswer(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
                throw new FileNotFoundException(url.toString());
            }
            if (status < 200 || status >= 300) {
                throw new StoreErrorException();
            }
        }
        List<String> lines = new ArrayList<>();
        try (InputStream in = connection.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(lines.isEmpty() ? stripByteOrderMark(line) : line);
            }
        }
        return lines;
    }

    private static String stripByteOrderMark(String line) {
        return line.startsWith("\uFEFF") ? line.substring(1) : line;
    }

    private static String joinChangelog(List<String> lines) {
        StringBuilder changelog = new StringBuilder();
        for (int i = 1; i < lines.size(); i++) {
            if (i > 1) {
                changelog.append('\n');
            }
            changelog.append(lines.get(i));
        }
        return changelog.toString().trim();
    }

    /**
     * Compares two versions part by part as numbers; missing parts count as 0. Each part of a
     * version counts by its leading digits, so "2.1-beta" reads as 2.1 and a part without digits
     * as 0.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            String a = i < firstParts.length ? numberOf(firstParts[i]) : "0";
            String b = i < secondParts.length ? numberOf(secondParts[i]) : "0";
            int order = compareNumbers(a, b);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    /** The leading digits of a version part without leading zeros, "0" if there are none. */
    private static String numberOf(String part) {
        String trimmed = part.trim();
        int end = 0;
        while (end < trimmed.length() && trimmed.charAt(end) >= '0' && trimmed.charAt(end) <= '9') {
            end++;
        }
        int start = 0;
        while (start < end - 1 && trimmed.charAt(start) == '0') {
            start++;
        }
        return end == 0 ? "0" : trimmed.substring(start, end);
    }

    /** Compares two digit strings without leading zeros, of any length. */
    private static int compareNumbers(String a, String b) {
        if (a.length() != b.length()) {
            return a.length() < b.length() ? -1 : 1;
        }
        return Integer.signum(a.compareTo(b));
    }

    private void deliver(Runnable callback) {
        activity.runOnUiThread(callback);
    }

    /** The store answered with an HTTP error status other than not-found. */
    private static class StoreErrorException extends IOException {
        private static final long serialVersionUID = 1L;
    }
}
