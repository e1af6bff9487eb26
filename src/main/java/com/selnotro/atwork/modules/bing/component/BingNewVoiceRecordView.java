/*
 * Shows a Bing voice clip's record and play state as a status button, a delete button, an
 * elapsed-seconds label and a circular progress ring. Callers drive it through a small state
 * machine: startRecording counts up once per second, setDone fixes the clip length in totalMs,
 * play counts up against that length, and stop, onPlayComplete, onRecordCancel or reset end the
 * run. A single-thread scheduler ticks each second and posts every update to the view's handler,
 * so elapsedMs and the child views are changed on the main thread. The timers do not stop
 * themselves; one of the ending calls must cancel them.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.bing.component.circleProgressBar.DonutProgress;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Bing 语音录制与播放控件
 */
public class BingNewVoiceRecordView extends RelativeLayout {

    /**
     * STILL is the empty start, RECORDING and PLAYING are entered by the methods that start a
     * timer, and DONE holds a finished clip ready to play.
     */
    public enum State {
        STILL, RECORDING, DONE, PLAYING
    }


    private ImageView statusView, deleteView;

    private TextView timeView;

    private DonutProgress progressView;


    /**
     * Milliseconds counted by the running timer, and the clip length; setDone sets totalMs, and
     * recording keeps it equal to elapsedMs so that stop shows the recorded length.
     */
    private int elapsedMs, totalMs;

    /**
     * One scheduler thread for the life of the view; every timer is a task on it, and each new
     * task is scheduled only after cancelTimer, so at most one is kept in timerTask.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private ScheduledFuture timerTask;


    private State status = State.STILL;


    public BingNewVoiceRecordView(Context context) {
        super(context);
        initViews();
        setState(State.STILL);
    }

    public BingNewVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setState(State.STILL);

    }

    private void initViews() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_bing_new_voice_record, this);

        statusView = (ImageView) view.findViewById(R.id.iv_record_status);
        timeView = (TextView) view.findViewById(R.id.tv_voice_time);
        progressView = (DonutProgress) view.findViewById(R.id.v_circle_progress);
        deleteView  = (ImageView) view.findViewById(R.id.iv_delete);

    }


    public void setMainClickListener(OnClickListener listener) {
        statusView.setOnClickListener(listener);
    }

    public void setDeleteClickListener(OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }

    /**
     * Zeroes both counters and the ring and returns to STILL, which hides the time label.
     */
    public void reset() {
        elapsedMs = 0;
        totalMs = 0;
        progressView.setProgress(0);
        setState(State.STILL);
        cancelTimer();
    }

    /**
     * Ticks start one second after the call, so the label reads 0" until then and afterwards 1",
     * 2", and so on.
     */
    public void startRecording() {
        elapsedMs = 0;
        totalMs = 0;
        setState(State.RECORDING);
        cancelTimer();

        timeView.setText(formatTime(0));
        progressView.setProgress(0);

        timerTask = executor.scheduleAtFixedRate(() -> {
            getHandler().post(() -> {
                elapsedMs += 1000;
                totalMs = elapsedMs;

                timeView.setText(formatTime(elapsedMs));
                // The ring assumes a 60 s length with integer division: at 30000 ms it shows
                // 30000*100/60000 = 50.
                progressView.setProgress((elapsedMs * 100 / 60000)); //最大60S

            });
            LogUtil.e("recording ~~~  " + elapsedMs);
        }, 1000, 1000, TimeUnit.MILLISECONDS);


    }

    public void onRecordCancel() {
        setState(State.STILL);
        cancelTimer();

    }

    /**
     * Playback ends in STILL rather than DONE, so the time label is hidden afterwards.
     */
    public void onPlayComplete() {
        setState(State.STILL);
        cancelTimer();
    }

    /**
     * duration is in seconds and is shown via duration*1000 ms, e.g. 7 shows 7". totalMs is set to
     * that length here.
     */
    public void setDone(int duration) {
        // Seconds to milliseconds; play divides by this, so a duration of 0 keeps the ring at 0.
        totalMs = duration * 1000;
        setState(State.DONE);
        cancelTimer();

        progressView.setProgress(0);
        timeView.setText(formatTime(duration * 1000));
    }

    /**
     * The first playback tick runs at once (delay 0) and shows the value before adding 1000, so
     * with totalMs 7000 the label reads 0", 1", 2" and the ring 0, 14, 28; it keeps counting past
     * the clip length until a caller ends it.
     */
    public void play() {
        elapsedMs = 0;
        setState(State.PLAYING);
        cancelTimer();

        timerTask = executor.scheduleAtFixedRate(() ->
                getHandler().post(() -> {
                    timeView.setText(formatTime(elapsedMs));
                    progressView.setProgress(totalMs > 0 ? elapsedMs * 100 / totalMs : 0);
                    elapsedMs += 1000;
                })
                , 0, 1000, TimeUnit.MILLISECONDS);

    }

    public void stopPlayback() {
        stop();
    }

    /**
     * Returns to DONE with an empty ring and the full clip length in the label, ready to play
     * again; stopPlayback only calls this.
     */
    public void stop() {
        setState(State.DONE);
        cancelTimer();
        progressView.setProgress(0);
        timeView.setText(formatTime(totalMs));
    }

    /**
     * cancel(true) may interrupt a tick that is running; clearing the field makes later calls
     * no-ops.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel(true);
            timerTask = null;
        }
    }

    /**
     * Only icons, visibility and ring color change here; timers and counters are left to the
     * caller. DONE keeps whichever ring color was set last.
     */
    public void setState(State status) {
        this.status = status;

        if (State.PLAYING == status) { //播放中的状态

            statusView.setImageResource(R.mipmap.icon_bing_voice_new_stop);
            deleteView.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);

            progressView.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.common_blue_bg));

        } else if (State.RECORDING == status) { //录音的状态
            ///录音时候用绿色进度
            statusView.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteView.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);
            progressView.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.bing_new_voice_recording_green));

        } else if (State.DONE == status) { //已经录好音的状态

            statusView.setImageResource(R.mipmap.icon_bing_voice_new_play);
            deleteView.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);


        } else  { //初始状态

            statusView.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteView.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
            timeView.setVisibility(GONE);
        }

    }

    /**
     * Whole seconds with a trailing double quote, truncated: 7999 gives 7".
     */
    public String formatTime(int ms) {
        return ms / 1000 + "\"";
    }

    public State getStatus() {
        return status;
    }

}
