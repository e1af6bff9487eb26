/*
 * Records voice clips to a temp file and copies them to a final path, and plays voice files and
 * messages on a serial background executor. Recording runs startRecording, then stopRecording or
 * cancelRecording; startRecording also starts a timeout thread and a 100 ms sampler whose
 * amplitudes and file sizes feed the silence check. Playback tasks poll the player every 300 ms
 * and end early when the shared playToken changes, then play an end sound on the same player,
 * whose completion callback releases it. The recorder, the tokens and the switch flag are static,
 * so they are shared by every instance and task.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoicePlayable;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.bing.listener.VoiceCallback;
import com.selnotro.atwork.modules.chat.detail.BaseChatFragment;
import com.selnotro.atwork.modules.chat.listener.PlayCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 录制。。
 */
@SuppressWarnings("deprecation")
public class VoiceRecorder {

    private Handler mHandler = new Handler();
    /**
     * One recorder for the whole class; each new VoiceRecorder replaces it, and stop, cancel or a
     * failed start set it to null.
     */
    private static MediaRecorder recorder;

    /**
     * Runs the amplitude sampler; it is never shut down here, so the isShutdown check in
     * startSampling always passes.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    private ScheduledFuture sampleTask;

    private RecordListener listener;

    @Nullable
    public static ChatMessage currentMessage;

    private String filePath;

    private String tempFilePath;

    /**
     * New random value on every startRecording; a timeout thread acts only while its own token
     * still matches, so threads from earlier recordings do nothing.
     */
    private static String recordToken;
    /**
     * Replaced on every play request and by stopPlaying; a playback loop compares it with the
     * token it was started with and stops when they differ.
     */
    private static String playToken;

    /**
     * Set by requestSwitch and cleared once playVoiceMessage has rebuilt its player.
     */
    private static boolean switchRequested = false;

    private String msgId;
    /**
     * One sample per 100 ms tick, so about ten entries cover the first second; isSilentFile reads
     * both lists.
     */
    private List<Double> amplitudes = new ArrayList<>();

    private List<Long> fileSizes = new ArrayList<>();
    long startTime;
    long endTime;

    /**
     * The random id names both the temp and the final file and is the id later passed to
     * onRecordFinished.
     */
    public VoiceRecorder() {
        msgId = UUID.randomUUID().toString();
        amplitudes.clear();
        fileSizes.clear();
        initRecorder(VoiceMessage.getTempPath(AtworkApplication.appContext, msgId),
                VoiceMessage.getFilePath(AtworkApplication.appContext, msgId));
    }

    /**
     * Replacing the token makes any running playback loop break on its next 300 ms check.
     */
    public static void stopPlaying() {
        playToken = UUID.randomUUID().toString();
    }

    /**
     * Only playVoiceMessage reacts: it restarts the same file on a new player, whose stream type
     * follows the current headset state.
     */
    public static void requestSwitch() {
        switchRequested = true;
    }

    /**
     * Plays a file path once: takes audio focus, adjusts the ringer, waits until playback ends or
     * another play request replaces the token, then plays the end sound and calls onPlayEnd. If
     * focus is refused, nothing plays and no callback runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static void playVoiceFile(Context context, String path, PlayCallback callback) {
        // Set before the task is queued and passed in as strings[0]; with SERIAL_EXECUTOR a queued
        // task starts only after the previous one returns.
        playToken = UUID.randomUUID().toString();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                boolean focus = AudioFocusHelper.pauseMusic(AtworkApplication.appContext, true);

                String resolvedPath = PathResolver.getInstance().resolvePath(path, false);

                if (focus) {
                    AudioFocusHelper.getInstance().switchByOutput(context);
                    BaseChatFragment.onVoiceStart();
                    if (null != callback) {
                        callback.onPlayStart();
                    }
                    MediaPlayer player = createPlayer(resolvedPath);
                    // If createPlayer failed, isPlaying is false and the loop ends at once, so the
                    // end sound still plays.
                    while (player.isPlaying()) {
                        String myToken = strings[0];
                        if (!playToken.equals(myToken)) {
                            break;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The player is reused for the end sound and released only in its completion
                    // callback.
                    playEndSound(context, player, mediaPlayer -> {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        if (null != callback) {
                            callback.onPlayEnd();
                        }
                    });
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    /**
     * Same flow as playVoiceFile, but for a chat message: its path comes from
     * VoiceUploader.resolveVoicePath, it becomes currentMessage, and the callback receives the
     * message on completion.
     */
    @SuppressLint("StaticFieldLeak")
    public static void playMessage(Context context, ChatMessage message, VoiceCallback callback) {
        playToken = UUID.randomUUID().toString();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                boolean focus = AudioFocusHelper.pauseMusic(AtworkApplication.appContext, true);

                String resolvedPath = VoiceUploader.resolveVoicePath(context, message);

                if (focus) {
                    AudioFocusHelper.getInstance().switchByOutput(context);
                    setCurrentMessage(message);
                    if (null != callback) {
                        callback.start();
                    }
                    MediaPlayer player = createPlayer(resolvedPath);
                    while (player.isPlaying()) {
                        String myToken = strings[0];
                        if (!playToken.equals(myToken)) {
                            break;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    playEndSound(context, player, mediaPlayer -> {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        if (null != callback) {
                            callback.onPlayCompleted(message);
                        }
                    });
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    /** Plays a voice known by its media and message id (a bing's voice). */
    public static void playMessage(Context context, VoicePlayable voice, VoiceCallback callback) {
        VoiceMessage message = new VoiceMessage();
        message.deliveryId = voice.getMessageId();
        message.mediaId = voice.getMediaId();
        playMessage(context, message, callback);
    }

    /**
     * Plays a voice message; when loop is true the ringer is left alone. Normal completion plays
     * the end sound and then broadcasts the message so the next voice can be played. Interruption
     * by a new token skips the end sound and the broadcast, releases the player, and calls
     * onPlayFinished through finishPlayback(true).
     */
    @SuppressLint("StaticFieldLeak")
    public static void playVoiceMessage(Context context, VoiceMessage message, boolean loop, PlayCallback callback) {
        playToken = UUID.randomUUID().toString();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                boolean focus = AudioFocusHelper.pauseMusic(AtworkApplication.appContext, true);

                String resolvedPath = VoiceUploader.resolveVoicePath(context, message);

                if (focus) {
                    if (!loop) {
                        AudioFocusHelper.getInstance().switchByOutput(context);
                    }
                    setCurrentMessage(message);
                    if (null != callback) {
                        callback.onPlayStart();
                    }
                    MediaPlayer player = createPlayer(resolvedPath);
                    boolean interrupted = false;
                    // A pending switch keeps the loop going even after the old player has stopped,
                    // so the replacement player can start.
                    while ((switchRequested) || player.isPlaying()) {
                        player = switchPlayerIfRequested(resolvedPath, player);
                        String myToken = strings[0];
                        if (!playToken.equals(myToken)) {
                            interrupted = true;
                            break;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!interrupted) {
                        playEndSound(context, player, mediaPlayer -> {
                            resetPlayer(mediaPlayer);

                            finishPlayback(false);

                            broadcastPlayNext(message);
                        });
                    } else {
                        resetPlayer(player);
                        finishPlayback(true);
                    }

                } else {
                    // No focus means no playback, so the message is marked as not playing straight
                    // away.
                    message.playing = false;
                }

                return null;
            }

            private void resetPlayer(MediaPlayer player) {
                player.reset();
                player.release();
                message.playing = false;
            }

            // The new player starts the file from the beginning; the old one is stopped and
            // released first.
            @NonNull
            private MediaPlayer switchPlayerIfRequested(String resolvedPath, MediaPlayer player) {
                if (switchRequested) {
                    player.stop();
                    player.release();
                    player = createPlayer(resolvedPath);
                    switchRequested = false;
                }
                return player;
            }

            private void broadcastPlayNext(VoiceMessage message) {
                Intent intent = new Intent("plaing_next_voice");
                intent.putExtra("stop_playing_voice_content", message);
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
            }

            // Chat is refreshed in both cases; the parameter named loop is true only on the
            // interrupted path.
            private void finishPlayback(boolean loop) {
                ChatRefreshHelper.refreshChat();
                if (loop) {
                    onPlayFinished();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    private static void onPlayFinished() {
        BaseChatFragment.onVoiceEnd();
    }

    /**
     * Records which message is playing before onVoiceStart is sent.
     */
    private static void setCurrentMessage(ChatMessage message) {
        currentMessage = message;
        BaseChatFragment.onVoiceStart();
    }

    /**
     * Errors from loading or starting are only logged, so the returned player may not be playing;
     * callers treat that as already finished.
     */
    @NonNull
    private static MediaPlayer createPlayer(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Headset on: music stream; otherwise the voice-call stream, which plays through the
        // earpiece.
        mediaPlayer.setAudioStreamType(HeadsetUtils.getInstance().isHeadsetOn(AtworkApplication.appContext)? AudioManager.STREAM_MUSIC: AudioManager.STREAM_VOICE_CALL);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            Uri uri = Uri.fromFile(new File(path));
            mediaPlayer.setDataSource(uri.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("error!", e.getMessage(), e);
        }
        return mediaPlayer;
    }

    /**
     * The completion listener is attached only after the end sound has started; if opening or
     * preparing it throws IOException, the callback is never invoked.
     */
    private static void playEndSound(Context context, MediaPlayer mediaPlayer, PlayEndCallback callback) {
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.playend);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(PlayEndListener.wrap(callback));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteTempFile() {
        File temp = new File(tempFilePath);
        if (temp != null && temp.exists()) {
            LogUtil.e("Audio", "temp file delete");
            temp.delete();
        }
    }

    /**
     * Returns -1 when there is no recorder or reading fails; otherwise the peak since the last
     * call scaled down, e.g. 5400 gives 2.0.
     */
    public static synchronized double getAmplitude() {
        if (recorder != null) {
            int amplitude = 0;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (Exception e) {
                return -1;
            }
            return amplitude / 2700.00;
        } else {
            return -1;
        }
    }

    /**
     * The calls follow MediaRecorder's required order: source, then output format, then output
     * file and encoder. Audio is AMR-NB at 8000 Hz, written to the temp path.
     */
    private void initRecorder(String tempPath, String finalPath) {
        tempFilePath = tempPath;

        filePath = finalPath;

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(tempFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
    }

    /**
     * Does nothing if the recorder is already null. If prepare or start fails, the recorder is
     * released and nulled, but the token, timeout thread and sampler still start; getAmplitude
     * then returns -1.
     */
    public void startRecording() {
        if (recorder == null) {
            return;
        }
        startTime = System.currentTimeMillis();

        try {
            LogUtil.e("Audio", "prepare");
            recorder.prepare();

            LogUtil.e("Audio", "start");
            recorder.start();
        } catch (RuntimeException | IOException e) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

        recordToken = UUID.randomUUID().toString();

        // The thread captures the current listener; calling setListener later does not reach it.
        RecordTimeoutThread timeoutThread = new RecordTimeoutThread(listener, recordToken);
        timeoutThread.start();

        try {
            startSampling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the temp file before stopping; stop can throw when little or nothing was recorded,
     * so the catch still releases the recorder.
     */
    public void cancelRecording() {
        deleteTempFile();
        stopSampling();
        if (recorder == null) {
            return;
        }

        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        stopSampling();

        // Removing the error listener first keeps stop-time errors from being reported through it.
        recorder.setOnErrorListener(null);

        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } finally {
            // Runs whether or not stop succeeded, so the final file holds whatever the temp file
            // contains.
            FileUtils.copyFile(tempFilePath, filePath);
        }

        endTime = System.currentTimeMillis();

        // Whole seconds, rounded down: 999 ms gives 0 and counts as too short, while 75000 ms
        // gives 75 and is capped at 60.
        int duration = (int) ((endTime - startTime) / 1000);

        if (duration < 1) {
            deleteTempFile();
            listener.onTooShort();
        } else {
            if (duration > 60) {
                duration = 60;
            }

            // A silent recording calls no listener method at all.
            if (!isSilentFile(filePath)) {
                listener.onRecordFinished(msgId, duration);
            }
        }
    }

    /**
     * Every 100 ms it appends one amplitude and the temp file size; at the tenth tick (1000 ms) it
     * checks for silence, reports onSilent if found, and cancels itself.
     */
    private void startSampling() {
        if (!scheduler.isShutdown()) {
            sampleTask = scheduler.scheduleAtFixedRate(new Runnable() {

                int elapsed = 0;

                @Override
                public void run() {
                    elapsed += 100;
                    double amplitude = getAmplitude();
                    File temp = new File(tempFilePath);
                    LogUtil.e("record", "record  file size -> " + temp.length());
                    amplitudes.add(amplitude);
                    fileSizes.add(temp.length());

                    if (1000 <= elapsed) {
                        if (isSilentFile(tempFilePath)) {
                            listener.onSilent();
                        }
                        stopSampling();
                    }
                }
            }, 100, 100, TimeUnit.MILLISECONDS);

        }
    }

    /**
     * A recording counts as silent when the file is missing or empty, when every sampled amplitude
     * is exactly 0.0, or when the file size never changes across samples.
     */
    private boolean isSilentFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }

        if (0 == file.length()) {
            return true;
        }

        boolean flag = true;
        for (double amp : amplitudes) {
            if (0.0 != amp) {
                flag = false;
                break;
            }
        }

        if (flag) {
            return flag;
        }

        // low holds the last nonzero size; zeros reset it. Sizes 0, 6, 6, 12 return false at 12
        // because the file grew, while 6, 6, 6 fall through to true.
        long low = 0;
        for (Long size : fileSizes) {
            if (0 == size || 0 == low) {
                low = size;
                continue;
            }

            if (low != size) {
                return false;
            }
        }

        return true;
    }

    //每次记录完声音都需要停止sample
    public void stopSampling() {
        // cancel(true) also stops future runs of the periodic task, so the sampler can call this
        // from inside its own run.
        if (sampleTask != null) {
            sampleTask.cancel(true);
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * onTooShort, onSilent and onRecordFinished come from stopRecording; timeout comes from
     * RecordTimeoutThread.
     */
    public interface RecordListener {

        void onTooShort();

        void onSilent();

        void onRecordFinished(String voiceFileName, int voiceLength);

        void timeout();
    }

    /**
     * After 55 s it calls timeout(); after 5 s more it stops the recording, about 60 s in total,
     * matching the cap in stopRecording. Both steps are skipped once the recorder is null or a
     * newer recording has replaced the token.
     */
    public class RecordTimeoutThread extends Thread {

        private RecordListener listener;

        private String token;

        public RecordTimeoutThread(RecordListener listener, String token) {
            this.listener = listener;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(55000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (recorder == null) {
                return;
            }

            if (!token.equals(recordToken)) {
                return;
            }

            if (null != listener) {
                listener.timeout();
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (recorder == null) {
                return;
            }

            if (!token.equals(recordToken)) {
                return;
            }

            stopRecording();
        }
    }

    interface PlayEndCallback {
        void onPlayEnd(MediaPlayer player);
    }

}
