/*
 * Runs one resumable HTTP download into a temporary file under the app's external files directory,
 * then renames and verifies it. Work is split across two handler threads: the control thread
 * handles every state change, record save and error report, while the download thread runs the
 * blocking transfer loop and posts its results back as messages. setState appends each state digit
 * to stateChain, saves the record and notifies DownloadManager2; the saved chain lets a later task
 * for the same url pick a resumable state. start and pause only post messages, pendingStart
 * bridges calls that arrive before preparation ends, and network changes drive both.
 */
package com.iqiyi.falcon_download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.net.ServerOverride;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements NetworkObserver.NetworkListener, DownloadCallback.Sink {
    private static final String TAG = "DownloadTask";
    /**
     * Each state is a single digit, so setState can append it as one character to stateChain and
     * restore can read it back with charAt minus '0'.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INITED = 1;
    public static final int STATE_RESTORED = 2;

    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_FINISHED = 5;

    public static final int STATE_FAILED = 6;

    /**
     * Results of verifyFile; doDownload maps each one to a DOWNLOAD_ERROR_CHECK message.
     */
    public static final int VERIFY_SUCCEED = 0;
    public static final int VERIFY_ERROR_INEXIST = -1;
    public static final int VERIFY_ERROR_SIZE = -2;
    public static final int VERIFY_ERROR_SHA = -3;

    private int state = STATE_NONE;
    private int resumeFlag = 0; // 0->init, 1->allowed 2G/3G/4G, -1-> disabled
    private int networkType = NetworkObserver.TYPE_NONE;

    private static final String RECORD_KEY_TARGET_PATH = "record_path";
    private static final String RECORD_KEY_DOWNLOADED_SIZE= "downloaded_size";
    private static final String RECORD_KEY_FULL_SIZE= "full_size";
    private static final String RECORD_KEY_STATE_CHAIN= "state_chain";

    /**
     * Sent as arg1 of MSG_ERROR. Code 0 is kept for completion: the MSG_ERROR handler ignores it,
     * and setState reports it directly.
     */
    public static final int DOWNLOAD_ERROR_IO = -1;
    public static final int DOWNLOAD_ERROR_RESP = -2;
    public static final int DOWNLOAD_ERROR_CHECK = -3;
    public static final int DOWNLOAD_ERROR_NO_SDCARD = -4;

    private static final String DOWNLOADING_SURFIX = "._tmp";

    private static final int MSG_START = 1;
    private static final int MSG_PREPARE = 2;
    private static final int MSG_STATE = 3;
    private static final int MSG_SAVE = 4;
    private static final int MSG_ERROR = 5;
    private static final int MSG_PAUSE = 6;

    /**
     * Handled on the download thread; all other message codes go to the control thread.
     */
    private static final int MSG_DOWNLOAD = 100;

    /**
     * 1 means a start arrived before INITED or RESTORED and is replayed then. -1 means a pause
     * arrived before downloading, so the next switch to DOWNLOADING is dropped once. 0 means
     * nothing is pending.
     */
    private int pendingStart = 0;

    private File saveDir;
    private File targetFile;
    private File tempFile;
    private long downloadedSize;
    private DownloadInfo info;
    /**
     * Digits of every state entered, in order, e.g. "134" for inited, downloading, paused; it is
     * persisted and read by resolveState.
     */
    private String stateChain;

    private final Context appContext;
    private final HandlerThread controlThread;
    private final Handler controlHandler;

    private final HandlerThread downloadThread;
    private final Handler downloadHandler;

    /**
     * Each task starts its own two HandlerThreads. MSG_PREPARE is queued first, so any MSG_START
     * posted after construction is handled only after restore or storage setup.
     */
    public DownloadTask(Context ctx, DownloadInfo info) {
        this.appContext = ctx.getApplicationContext();
        this.info = info;

        controlThread = new HandlerThread("falcon_dm");
        controlThread.start();
        controlHandler = new Handler(controlThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PREPARE:
                        DownloadRecordStore.getInstance(appContext).restoreTask(DownloadTask.this);
                        // An unusable record falls back to fresh storage with new file names and
                        // an empty chain. A usable one enters RESTORED, which replays any pending
                        // start.
                        if (!canResume()) {
                            prepareStorage();
                        } else {
                            setState(STATE_RESTORED);
                        }
                        break;
                    case MSG_SAVE:
                        DownloadRecordStore.getInstance(appContext).saveTask(DownloadTask.this);
                        break;
                    case MSG_ERROR:
                        int errorCode = msg.arg1;
                        // A zero code is ignored rather than failing the task.
                        if (errorCode != 0) {
                            String errorMessage = msg.obj == null ? "" : msg.obj.toString();
                            setState(STATE_FAILED);
                            DownloadManager2.getInstance(appContext).notifyTaskError(DownloadTask.this, errorCode, errorMessage);
                        }
                        break;
                    case MSG_PAUSE:
                        // pause at beginning
                        if (state==STATE_DOWNLOADING) {
                            setState(STATE_PAUSED);
                        } else {
                            // The pause came before downloading started, so it is remembered and
                            // the next switch to DOWNLOADING in setState is swallowed.
                            pendingStart = -1;
                        }
                        break;
                    case MSG_START:
                        Log.e(TAG, "start called");
                        // FAILED is included so that calling start again retries from the saved
                        // offset.
                        if (state==STATE_INITED || state==STATE_RESTORED || state==STATE_PAUSED || state == STATE_FAILED) {
                            setState(STATE_DOWNLOADING);
                        } else if (state==STATE_NONE) {
                            // not inited yet
                            Log.e(TAG, "not ready yet, pending download");
                            // This happens when start is queued before prepareStorage's INITED
                            // message is handled; setState replays the start on INITED or
                            // RESTORED.
                            pendingStart = 1;
                        } else if (state==STATE_FINISHED) {
                            Log.e(TAG, "finish at start");
                            // NO_SDCARD minus itself is 0, so an already finished task is reported
                            // through onTaskError with code 0, the same signal setState sends on
                            // finishing.
                            DownloadManager2.getInstance(appContext).notifyTaskError(DownloadTask.this, DOWNLOAD_ERROR_NO_SDCARD - DOWNLOAD_ERROR_NO_SDCARD, "");
                        } else {
                            // probably our bug
                            Log.e(TAG, "probably our bug: start at state: "+state);
                        }
                        break;
                    case MSG_STATE:
                        int newState = msg.arg1;
                        setState(newState);
                        break;
                }
            }
        };

        downloadThread = new HandlerThread("falcon_download");
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper()) {
          @Override
          public void handleMessage(Message msg) {
              switch (msg.what) {
                  case MSG_DOWNLOAD:
                    doDownload();
                    break;
              }
          }
        };

        controlHandler.obtainMessage(MSG_PREPARE).sendToTarget();
    }

    public int getState() {
        return state;
    }

    private void doDownload() {
        Log.e(TAG, "do download");
        HttpURLConnection conn = null;
        RandomAccessFile fos = null;
        InputStream fis = null;
        try {
            conn = (HttpURLConnection) new URL(ServerOverride.apply(info.url)).openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            // "rwd" writes every content change through to the device synchronously, so the bytes
            // counted in downloadedSize are on storage.
            fos = new RandomAccessFile(tempFile, "rwd");
            long tempSize = fos.length();
            // The temp file wins over the saved count. If the record says 8192 but the file holds
            // 4096, the request resumes at 4096 so no gap is left.
            if (tempSize<downloadedSize) {
                downloadedSize = tempSize;
            }
            long from = downloadedSize;
            fos.seek(from);
            // Open-ended range from the current offset, e.g. "bytes=4096-" asks for everything
            // after the first 4096 bytes.
            conn.setRequestProperty("Range", "bytes=" + from + "-");
            int respCode = conn.getResponseCode();
            // 206 appends to what is on disk; 200 (range ignored) and 416 (range rejected) both
            // restart from byte 0.
            if (respCode == 206 || respCode==200 || respCode == 416) { // 416 invalid range;
                if (respCode==206) {
                    Log.e(TAG, "resume download from : "+from);
                } else {
                    Log.e(TAG, "No range support or invalid range： "+respCode+", restart download");
                    downloadedSize = 0;
                    fos.seek(downloadedSize);
                    // Saving the reset count means a crash at this point resumes from zero instead
                    // of from the stale offset.
                    controlHandler.obtainMessage(MSG_SAVE).sendToTarget();// store download progress
                }
                long size = conn.getContentLength();
                // For a 206 the content length covers only the remaining part, so 4096 bytes
                // already held plus 6000 sent gives a full size of 10096.
                info.fullSize = downloadedSize + size;
                // An expectedSize of 0 turns this header check off.
                if (info.expectedSize>0 && info.fullSize != info.expectedSize) {
                    controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_CHECK, 0, "size not match in resp header").sendToTarget();
                    return;
                }
                byte buf[] = new byte[1024*4];
                int readed = -1;
                long lastSave = 0;
                long lastNotify = 0;
                fis = conn.getInputStream();
                // Up to three consecutive read failures are tolerated, one second apart; each
                // successful read resets the count.
                int retryTimes = 3;
                for (; retryTimes>0;) {
                    // to support pause
                    if (state!=STATE_DOWNLOADING) {
                        break;
                    }
                    try {
                        readed = fis.read(buf);
                    } catch (IOException e2) {
                        // network broken, continue retry
                        NetworkObserver.getInstance(appContext).updateNetworkType();
                        retryTimes--;
                        if (retryTimes>0) {
                            Log.e(TAG, "retry in 1000 ms");
                            try {
                                Thread.sleep(1000); // Sleep 1s to retry
                            } catch (InterruptedException e1) {
                            }
                        } else {
                            // rethrow it
                            throw e2;
                        }
                        continue;
                    }
                    if (readed < 0) {
                        //Finish downloading
                        DownloadManager2.getInstance(appContext).notifyTaskProgress(DownloadTask.this, downloadedSize, info.fullSize);
                        // A failed rename leaves targetFile absent, which verifyFile reports as
                        // VERIFY_ERROR_INEXIST.
                        tempFile.renameTo(targetFile);
                        int verify = verifyFile();
                        switch (verify) {
                            case VERIFY_SUCCEED:
                                // Completion is posted so the state change runs on the control
                                // thread, where setState is always called.
                                controlHandler.obtainMessage(MSG_STATE, STATE_FINISHED, 0).sendToTarget();
                                break;
                            case VERIFY_ERROR_INEXIST:
                                controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_CHECK, 0, "file not exist").sendToTarget();
                                break;
                            case VERIFY_ERROR_SIZE:
                                controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_CHECK, 0, "size not match").sendToTarget();
                                break;
                            case VERIFY_ERROR_SHA:
                                controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_CHECK, 0, "sha1 not match").sendToTarget();
                                break;
                            default:
                                controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_CHECK, 0, "").sendToTarget();
                                break;
                        }
                        return;
                    } else if (state==STATE_DOWNLOADING){
                        retryTimes = 3;// reset retry times
                        fos.write(buf, 0, readed);
                        downloadedSize += readed;
                        long current = System.currentTimeMillis();
                        // lastSave and lastNotify start at 0, so the first chunk always saves and
                        // notifies. After that, saves come at most once a second and progress
                        // reports at most every 200 ms.
                        if (current - lastSave>1000) {
                            lastSave = current;
                            // store download progress
                            controlHandler.obtainMessage(MSG_SAVE).sendToTarget();
                        }
                        if (current - lastNotify > 200) {
                            lastNotify = current;
                            DownloadManager2.getInstance(appContext).notifyTaskProgress(DownloadTask.this, downloadedSize, info.fullSize);
                        }
                    }
                }
            } else {
                controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_RESP, 0, "resp code:"+respCode).sendToTarget();
            }
        } catch (IOException e) {
            // getMessage may be null; the MSG_ERROR handler turns a null obj into an empty
            // message.
            controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_IO, 0, e.getMessage()).sendToTarget();
            e.printStackTrace();
        } finally {
            if (fis!=null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos!=null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn!=null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Checks run in this order: existence, then size (skipped when expectedSize is 0), then the
     * checksum.
     */
    private int verifyFile() {
        if (!targetFile.exists()) {
            return VERIFY_ERROR_INEXIST;
        }
        if (info.expectedSize>0 && targetFile.length() != info.expectedSize) {
            return VERIFY_ERROR_SIZE;
        }
        if (!FileHasher.matchesSha256(targetFile, info.checksum)) {
            return VERIFY_ERROR_SHA;
        }
        return VERIFY_SUCCEED;
    }

    private boolean setState(int newState) {
        // Rejects a repeat of the current state, any change after FINISHED, and PAUSED unless
        // currently DOWNLOADING. For example, a pause from INITED is refused here, which is why
        // MSG_PAUSE records pendingStart instead.
        if (newState!=state && state!=STATE_FINISHED && !(newState==STATE_PAUSED && state!=STATE_DOWNLOADING)) {
            // pause may be called when start is handling, so ignore pending start
            if (newState==STATE_DOWNLOADING) {
                if (pendingStart==-1) {
                    pendingStart = 0;
                    return false;
                } else {
                    // download in dispatch thread, which reads state and stops unless DOWNLOADING
                    state = newState;
                    // state is set before posting, so the download loop sees DOWNLOADING when it
                    // begins.
                    downloadHandler.obtainMessage(MSG_DOWNLOAD).sendToTarget();
                }
            } else if (newState==STATE_RESTORED || newState==STATE_INITED){
                if (pendingStart==1) {
                    pendingStart = 0;
                    // The replayed MSG_START is queued, so it runs after state is set below and
                    // finds INITED or RESTORED.
                    controlHandler.obtainMessage(MSG_START).sendToTarget();
                }
            } else if (newState==STATE_FINISHED) {
                Log.e(TAG, "finish with state change");
                // Completion is reported as onTaskError with code 0, which also takes the task off
                // network updates.
                DownloadManager2.getInstance(appContext).notifyTaskError(DownloadTask.this, 0, "");
            }
            state = newState;
            Log.e(TAG, "switch status to "+state);
            // Appends the new digit, e.g. "13" becomes "134" on pause.
            stateChain += state;
            // The record is saved directly on the calling thread rather than through MSG_SAVE, so
            // it matches the new state before listeners hear of it.
            DownloadRecordStore.getInstance(appContext).saveTask(DownloadTask.this);
            DownloadManager2.getInstance(appContext).notifyTaskChanged(this);
            return true;
        }
        return false;
    }

    private boolean canResume() {
        boolean resumable = false;
        // RESTORED and FAILED are first resolved to the last other state in the chain. A null
        // targetFile means no record was loaded, so nothing resumes.
        int state = resolveState();
        if (targetFile!=null) {
            switch (state) {
                case STATE_INITED:
                    resumable = true;
                    break;
                case STATE_FAILED:
                    resumable = true;
                    break;
                // PAUSED falls through to DOWNLOADING; either one resumes only if the temp file
                // still exists.
                case STATE_PAUSED:

                case STATE_DOWNLOADING:
                    if (tempFile.exists()) {
                        // we could resume
                        resumable = true;
                    }
                    break;
                case STATE_FINISHED:
                    // After a restore the field state is FINISHED, which setState never leaves.
                    // RESTORED is therefore not entered, and a later start just reports
                    // completion.
                    if (verifyFile()==VERIFY_SUCCEED) {
                        resumable = true;
                    }
                    break;
            }
        }
        return resumable;
    }

    private int resolveState() {
        if (state == STATE_RESTORED || state == STATE_FAILED) {
            char[] chars = stateChain.toCharArray();
            // Walks the chain from the end, skipping RESTORED and FAILED digits; e.g. "13462"
            // gives 4 (PAUSED). An empty or all-skipped chain gives NONE.
            for (int i = chars.length-1; i>=0;i--) {
                int c = chars[i] - '0';
                if (c != STATE_RESTORED && c!= STATE_FAILED) {
                    return c;
                }
            }
            return STATE_NONE;
        }
        return state;
    }

    private void prepareStorage() {
        // State and chain are reset directly, without setState, so this reset is neither saved nor
        // notified.
        state = STATE_NONE;
        stateChain = "";
        saveDir = appContext.getExternalFilesDir("falcon");
        // A null external files directory is reported as DOWNLOAD_ERROR_NO_SDCARD; with no obj,
        // the error message is empty.
        if (saveDir==null) {
            controlHandler.obtainMessage(MSG_ERROR, DOWNLOAD_ERROR_NO_SDCARD, 0).sendToTarget();
        } else {
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            // A millisecond timestamp separates this name from names of earlier downloads in the
            // directory.
            String filename = "falcon_" + System.currentTimeMillis();
            targetFile = new File(saveDir, filename);
            tempFile = new File(saveDir, filename + DOWNLOADING_SURFIX);
            // INITED goes through MSG_STATE so that setState runs and replays a pending start.
            controlHandler.obtainMessage(MSG_STATE, STATE_INITED, 0).sendToTarget();
        }
    }

    /**
     * Only clears pendingStart and posts; the decision happens on the control thread in MSG_START.
     */
    public synchronized void start() {
        Log.e(TAG, "async start called");
        pendingStart = 0;
        controlHandler.obtainMessage(MSG_START).sendToTarget();
    }

    /**
     * Clears pendingStart first; MSG_PAUSE sets it to -1 if nothing is downloading yet.
     */
    public synchronized void pause() {
        pendingStart = 0;
        controlHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    public File getTargetFile() {
        return targetFile;
    }

    public void updateInfo(DownloadInfo info) {
        if (info!=null) {
            // url is not copied, so the task keeps the url it is keyed and stored under.
            info.copyTo(this.info);
        }
    }

    public String getUrl() {
        // A null info yields an empty url, which the record store treats as nothing to save or
        // restore.
        return this.info==null ? "" : info.url;
    }

    public void restoreFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String recorded = jsonObject.optString(RECORD_KEY_TARGET_PATH, "");
            // A record needs both a target path and a non-empty chain. The last digit becomes the
            // state, e.g. "134" restores as PAUSED.
            if (!TextUtils.isEmpty(recorded)) {
                String stateChain = jsonObject.optString(RECORD_KEY_STATE_CHAIN, "");
                if (!TextUtils.isEmpty(stateChain)) {
                    long recoveredSize = jsonObject.optLong(RECORD_KEY_DOWNLOADED_SIZE, 0);
                    targetFile = new File(recorded);
                    tempFile = new File(recorded + DOWNLOADING_SURFIX);
                    saveDir = targetFile.getParentFile();
                    // If the directory is gone, the file fields are still replaced but state stays
                    // NONE, so canResume fails and prepareStorage picks new names.
                    if (saveDir.exists()) {
                        state = stateChain.charAt(stateChain.length()-1)-'0'; // resolve state
                        Log.e(TAG, "restore status to "+state);
                        this.stateChain = stateChain;
                        downloadedSize = recoveredSize;
                        // Keeps the current fullSize when the record has none; toJson writes it
                        // only when it is positive.
                        info.fullSize = jsonObject.optLong(RECORD_KEY_FULL_SIZE, info.fullSize);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Before storage is prepared no target path is written, and restoreFromJson then
            // ignores the record.
            if (targetFile!=null) {
                jsonObject.put(RECORD_KEY_TARGET_PATH, targetFile.getAbsolutePath());
            }
            jsonObject.put(RECORD_KEY_STATE_CHAIN, stateChain);
            jsonObject.put(RECORD_KEY_DOWNLOADED_SIZE, downloadedSize);
            if (info.fullSize>0) {
                jsonObject.put(RECORD_KEY_FULL_SIZE, info.fullSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        networkType = type;
        // change state according network type
        if (info!=null) {
            // No network pauses the task. Any connected network starts a task not limited to wifi.
            // A wifi-only task starts on wifi, and on mobile it follows resumeFlag.
            if (type == NetworkObserver.TYPE_NONE) {
                pause();
            } else if (!info.wifiOnly) {
                // always resume
                start();
            } else if (type == NetworkObserver.TYPE_WIFI) {
                start();
            } else {
                // try to dispatch to Sink
                if (resumeFlag<0) {
                    pause();
                } else if (resumeFlag>0) {
                    start();
                } else {
                    // With no decision yet, the task is paused and its url and expectedSize are
                    // offered to the manager's callback. If the callback takes them, resumeFlag
                    // becomes -1, so later mobile changes keep the task paused.
                    pause();
                    if (DownloadManager2.getInstance(appContext).dispatchDownload(type, info.url, info.expectedSize, this)) {
                        resumeFlag = -1;
                    }
                }
            }
        }
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public String getStateChain() {
        return stateChain;
    }
}
