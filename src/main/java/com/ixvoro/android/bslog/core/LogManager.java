/*
 * Buffers operation log entries in a Room database and uploads them in signed batches to the log
 * service from one HandlerThread. init opens the database, the HTTP client and the thread and
 * schedules timerTask. configure must also have been called before a flush does any work. log
 * turns an entry into a BSLogItem on the caller's thread and posts the insert to the upload
 * thread, so inserts and flushes never run at the same time. Each flush reads up to 100 rows, gets
 * temporary credentials through fetchToken when needed, uploads the batch and deletes it only
 * after the service accepted it.
 */
package com.ixvoro.android.bslog.core;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import com.ixvoro.android.aliyun.sls.SlsReporter;
import com.ixvoro.android.bslog.core.db.BSLogDB;
import com.ixvoro.android.bslog.core.db.BSLogDao;
import com.ixvoro.android.bslog.core.db.BSLogItem;
import com.ixvoro.android.bslog.core.sts.StsTokenConfig;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Operation log: entries are buffered in a Room database (BSLogDB) and uploaded in batches to the
 * log service, with temporary credentials fetched from the STS token URL. Uploaded rows are
 * deleted. Uploads run on one background thread, every flush interval.
 */
public class LogManager {
    private static final String TAG = "BSLog";
    private static final String DB_NAME = "bslog.db";
    /**
     * Rows per upload; doFlush also treats a batch shorter than this as the sign that the buffer
     * is now empty.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Used both as the request body type and inside the signed string, so the two always match.
     */
    private static final String CONTENT_TYPE = "application/json";
    private static final MediaType JSON = MediaType.parse(CONTENT_TYPE);
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile LogManager instance;

    /**
     * All three are set by init; log uses handler != null to tell whether init has run.
     */
    private BSLogDB database;
    private Handler handler;
    private OkHttpClient client;

    private String endpoint;
    private String project;
    private StsTokenConfig stsConfig;
    /**
     * Milliseconds between flushes, 60 000 by default; it is also the delay before the first flush
     * after init.
     */
    private long flushInterval = 60 * 1000;
    private boolean debugEnabled = false;
    private boolean logcatEnabled = false;

    // Temporary credentials; read and written on the upload thread only.
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private long tokenExpiration;

    /**
     * Runs on the upload thread and reposts itself after each flush, so flushes never overlap;
     * flushInterval is read on each run, so a new interval applies from the next repost.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            doFlush();
            handler.postDelayed(this, flushInterval);
        }
    };

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the buffer database and starts the upload thread; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // A second call returns here, so no second thread or database is created.
        if (database != null) {
            return;
        }
        database = Room.databaseBuilder(context.getApplicationContext(), BSLogDB.class, DB_NAME).build();
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        HandlerThread thread = new HandlerThread("bslog-upload");
        thread.start();
        handler = new Handler(thread.getLooper());
        // The first flush waits a full interval; entries logged before then stay in the database
        // until it runs.
        handler.postDelayed(timerTask, flushInterval);
    }

    /**
     * endpoint: base URL of the log service (scheme and host); project and the token config's
     * logstore say where the entries go.
     */
    public void configure(String endpoint, String project, StsTokenConfig config) {
        this.endpoint = endpoint;
        this.project = project;
        this.stsConfig = config;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
        // Before init only the value is stored, and init schedules with it; after init the pending
        // run is dropped and rescheduled, so the next flush comes one new interval from now.
        if (handler != null) {
            handler.removeCallbacks(timerTask);
            handler.postDelayed(timerTask, flushInterval);
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
    }

    /**
     * Buffers the entry; it is uploaded with the next flush. Ignored before init.
     */
    public void log(LogEntry entry) {
        // Before init there is no thread to insert on, so the entry is dropped.
        if (handler == null || entry == null) {
            return;
        }
        final BSLogItem item = new BSLogItem();
        item.userid = entry.userName;
        item.store = entry.appName;
        item.logTime = entry.time != null ? entry.time : new Date();
        // contents is copied first, so the appName and userName put next overwrite keys of the
        // same names; org.json removes a key when the value put is null.
        JSONObject data = new JSONObject(entry.contents);
        try {
            data.put("appName", entry.appName);
            data.put("userName", entry.userName);
        } catch (Exception e) {
            SlsReporter.reportException(e);
        }
        item.data = data.toString();
        if (logcatEnabled) {
            Log.i(TAG, item.data);
        }
        // The insert runs on the upload thread, queued behind any flush in progress, so the caller
        // never touches the database.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    database.getBSLogDao().insert(item);
                } catch (Exception e) {
                    SlsReporter.reportException(e);
                }
            }
        });
    }

    private void doFlush() {
        // Without configure nothing is sent, and the rows stay buffered for a later flush.
        if (database == null || endpoint == null || stsConfig == null) {
            return;
        }
        try {
            BSLogDao dao = database.getBSLogDao();
            while (true) {
                List<BSLogItem> items = dao.loadItems(BATCH_SIZE);
                // The token check before every batch costs no request while the held credentials
                // are valid. A failed token fetch or upload ends this flush and leaves the batch
                // in place for the next one.
                if (items.isEmpty() || !fetchToken() || !upload(items)) {
                    return;
                }
                // Rows are deleted only after a successful upload, so a crash between the two
                // resends the batch rather than losing it.
                dao.deleteList(items);
                // Example: 250 buffered rows go out as 100, 100 and 50, stopping on the short
                // batch; with exactly 200 rows the third load is empty and the check above stops
                // the loop.
                if (items.size() < BATCH_SIZE) {
                    return;
                }
            }
        } catch (Exception e) {
            SlsReporter.reportException(e);
        }
    }

    /**
     * POSTs to the STS token URL unless the credentials held are still valid. The reply holds
     * AccessKeyId, AccessKeySecret, SecurityToken and Expiration, at the top level or under
     * "Credentials".
     */
    private boolean fetchToken() throws Exception {
        // Held credentials are reused until their expiry; upload clears securityToken when a batch
        // is refused, which forces a new fetch here.
        if (securityToken != null && System.currentTimeMillis() < tokenExpiration) {
            return true;
        }
        JSONObject body = new JSONObject();
        body.put("project", stsConfig.project);
        body.put("logstore", stsConfig.logstore);
        body.put("data", stsConfig.customData);
        Request request = new Request.Builder()
                .url(stsConfig.url)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                debug("sts token request failed: " + response.code());
                return false;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject credentials = json.optJSONObject("Credentials");
            if (credentials == null) {
                credentials = json;
            }
            accessKeyId = credentials.optString("AccessKeyId", null);
            accessKeySecret = credentials.optString("AccessKeySecret", null);
            securityToken = credentials.optString("SecurityToken", null);
            tokenExpiration = parseExpiration(credentials.optString("Expiration", null));
            // Reports success only when all three values were present in the reply.
            return accessKeyId != null && accessKeySecret != null && securityToken != null;
        }
    }

    /**
     * Sends one batch as a JSON log group to {endpoint}/logstores/{logstore}/shards/lb, signed
     * with the temporary credentials. A refused upload drops the credentials, so the next flush
     * fetches new ones.
     */
    private boolean upload(List<BSLogItem> items) throws Exception {
        JSONArray logs = new JSONArray();
        for (BSLogItem item : items) {
            JSONObject log = item.data != null ? new JSONObject(item.data) : new JSONObject();
            long time = item.logTime != null ? item.logTime.getTime() : System.currentTimeMillis();
            // __time__ holds whole seconds: 12 345 678 ms becomes 12 345.
            log.put("__time__", time / 1000);
            logs.put(log);
        }
        JSONObject group = new JSONObject();
        group.put("__topic__", "");
        group.put("__source__", "Android");
        group.put("__logs__", logs);
        // These exact bytes are hashed, counted and sent below, so the body must not be rebuilt
        // after this line.
        byte[] body = group.toString().getBytes(UTF_8);

        String resource = "/logstores/" + stsConfig.logstore + "/shards/lb";
        // Locale.US and GMT keep the Date text in the fixed English form used both in the
        // signature and in the header; a new formatter per call avoids shared SimpleDateFormat
        // state.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String contentMd5 = md5Hex(body);

        // TreeMap keeps the headers in key order, so the signed string lists them sorted; the same
        // map then fills the request headers, so signed and sent values are identical.
        TreeMap<String, String> logHeaders = new TreeMap<>();
        logHeaders.put("x-acs-security-token", securityToken);
        logHeaders.put("x-log-apiversion", "0.6.0");
        // Size of the body in bytes, not characters, hence body.length.
        logHeaders.put("x-log-bodyrawsize", String.valueOf(body.length));
        logHeaders.put("x-log-project", project);
        logHeaders.put("x-log-signaturemethod", "hmac-sha1");
        // Signed string: method, Content-MD5, Content-Type and Date each on its own line, then one
        // line per sorted header, then the resource path without the endpoint.
        StringBuilder signString = new StringBuilder("POST\n")
                .append(contentMd5).append('\n')
                .append(CONTENT_TYPE).append('\n')
                .append(date).append('\n');
        for (Map.Entry<String, String> header : logHeaders.entrySet()) {
            signString.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        signString.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(UTF_8), "HmacSHA1"));
        // HMAC-SHA1 keyed with the temporary secret, Base64 without line breaks so it fits in one
        // header value.
        String signature = Base64.encodeToString(mac.doFinal(signString.toString().getBytes(UTF_8)), Base64.NO_WRAP);

        Request.Builder builder = new Request.Builder()
                .url(endpoint + resource)
                .post(RequestBody.create(JSON, body))
                .header("Content-MD5", contentMd5)
                .header("Date", date)
                .header("Authorization", "LOG " + accessKeyId + ":" + signature);
        for (Map.Entry<String, String> header : logHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            debug("upload " + items.size() + " logs: " + response.code());
            if (!response.isSuccessful()) {
                // Dropping the token makes the next fetchToken ask for fresh credentials instead
                // of reusing these.
                securityToken = null;
                return false;
            }
            return true;
        }
    }

    /**
     * Expiration is read as UTC in the form yyyy-MM-dd'T'HH:mm:ss'Z'; text in any other form is
     * reported and treated as having no expiry.
     */
    private long parseExpiration(String expiration) {
        if (expiration != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(expiration).getTime();
            } catch (Exception e) {
                SlsReporter.reportException(e);
            }
        }
        // Without an expiry the credentials are kept until an upload is refused.
        return Long.MAX_VALUE;
    }

    /**
     * Uppercase hex of the MD5: 16 digest bytes give 32 characters. %02X formats a byte as
     * unsigned, so byte -1 gives FF and byte 10 gives 0A.
     */
    private static String md5Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Upload results go to logcat only after setDebugEnabled(true).
     */
    private void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }
}
