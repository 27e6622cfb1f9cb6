/*
 * Runs a camera video-recording screen and reports the outcome to the host activity through
 * setResult with an "opType" extra: 1 with the video path, 2 to re-record, 3 when the camera is
 * not ready, and 4 when playback cannot start. Once the preview reports the camera ready, a voice
 * prompt and a button countdown (or, in record mode, a tip dialog straight away) lead to a
 * countdown dialog that starts recording. tickRunnable steps the adapter's highlighted cell on
 * uiHandler. Reaching the adapter's voice count ends recording and switches to playback. The
 * isPaused, isRecordingDone and startTime fields are shared by every path.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.AutoPlayVoiceAdapter;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.utils.DeviceManufacturer;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.CameraSurfaceVideoPreview;
import com.taldania.finance.view.CountDownDialog;
import com.taldania.finance.view.VideoRecordDialog;

/**
 * Acts as the click listener for every button and as the preview's playback-completion listener,
 * so both onClick and onMediaCompleted are entered from outside this class.
 */
public class VideoRecordFragment extends BasicFragment implements View.OnClickListener, CameraSurfaceVideoPreview.MediaCompletionListener {
    private String logTag = "VideoRecordFragment";
    private Activity activity;
    private View rootView;
    private CameraSurfaceVideoPreview cameraPreview;
    private RelativeLayout recordingTopLayout, playingTopLayout;
    private TextView attentionText;
    private TextView startButton;
    private TextView finishButton;
    private View beginTopLayout, downTopLayout;

    private RelativeLayout bottomRecordingLayout, bottomFinishingLayout;
    private TextView replayText, reRecordText, backText, cancelText, doneButton;


    private RecyclerView recyclerView;
    private AutoPlayVoiceAdapter adapter;
    private MediaPlayer mediaPlayer;
    private CountDownDialog countdownDialog;
    /**
     * Seconds shown on the start button during the voice prompt. The runnable in startCountdown
     * counts it down from 5 and stops at 1, and nothing sets it back, so this countdown runs once
     * per fragment.
     */
    private int countdownSeconds = 5;

    /**
     * True while the voice prompt paces the ticks (260 ms per step, stopping at the last cell).
     * False from startRecording on (420 ms per step, recording ends after the last cell).
     */
    private boolean isPaused = true;
    /**
     * Set by the completion listener attached in startCountdown. resumeCountdown checks it so a
     * finished prompt is not replayed after the tip dialog is cancelled.
     */
    private boolean isVoiceCompleted = false;
    private boolean isRecordMode;

    /**
     * Cell index handed to the adapter as the highlight. It is -1 before the first tick, and
     * resetTimer puts it back to -1.
     */
    private int tickCount = -1;
    /**
     * Read once from adapter.getVoiceCount() in findViews. The tick that finds tickCount equal to
     * it ends the sequence.
     */
    private int maxTickCount = 0;
    /**
     * Guards onRecordComplete, onRecordingFinished and stopRecording from stopping twice. It also
     * makes onBack offer to save instead of stopping.
     */
    boolean isRecordingDone = false;
    /**
     * Wall-clock start of recording. It stays 0 until startRecording runs, which stopRecording
     * relies on.
     */
    private long startTime;

    /**
     * Stops at the user's request. Elapsed seconds are integer-divided, so 7999 ms gives 7 and the
     * take is discarded. With startTime still 0, the difference would be the whole current time,
     * hence the extra check. A long enough take stops the camera, clears the highlight and offers
     * save-with-playback. Otherwise the activity closes without setting a result here.
     */
    private void stopRecording() {
        long end = System.currentTimeMillis();
        Logger.debug(logTag, "-->end Time:" + end + "，" + " B-E=" + (end - startTime) / 1000);
        if ((end - startTime) / 1000 >= 8 && startTime != 0) {
            isRecordingDone = true;
            cameraPreview.toggleRecording();
            resetTimer();
            adapter.notifyDataSetChanged();
            showSaveDialog(true);
        } else {
            cleanup();
            activity.finish();
        }
    }

    /**
     * Asks whether to keep the take. It is shown only while the fragment is attached, because it
     * needs getString and the activity. It cannot be cancelled, so the user must choose. "不保存"
     * (don't save) closes the activity. "保存" (save) plays the take back when finished is true
     * (from stopRecording), or returns it as opType 1 when false.
     */
    private void showSaveDialog(final boolean finished) {
        if (isAdded()) {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setTitleVisible(false);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setMessageText(getString(R.string.video_taken_is_save_video));
            dialog.setCancelButton("不保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    VideoRecordFragment.this.cleanup();
                    activity.finish();
                    recordAction("AE00108");
                }
            });
            dialog.setOkButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (finished) {
                        showFinishedState();
                    } else {
                        returnVideoResult();
                    }
                    recordAction("AE00107");
                }
            });
        }

    }

    /**
     * After a completed take, back asks save or discard, and save returns the path directly.
     * Before that, it falls through to stopRecording and its 8-second rule.
     */
    @Override
    public void onBack() {
        if (isRecordingDone) {
            showSaveDialog(false);
        } else {
            stopRecording();
        }
        recordAction("AE00100");
    }

    private void findViews() {
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.surfaceView);
        // Creating a Camera Preview SurfaceView and adding it to the Frame
        // Layout
        cameraPreview = new CameraSurfaceVideoPreview(activity);
        // Registers this fragment so onMediaCompleted runs when playback of the take ends.
        cameraPreview.setMediaCompletionsetListener(this);
        frameLayout.addView(cameraPreview);

        cameraPreview.setCreateCallback(new CameraSurfaceVideoPreview.PreviewCallback() {

            // The preview stopped recording by itself. Unlike onRecordComplete, this does not call
            // toggleRecording. It hands the screen switch to uiHandler, so showFinishedState runs
            // from the handler's queue.
            @Override
            public void onRecordingFinished() {
                if (!isRecordingDone) {
                    isRecordingDone = true;
                    resetTimer();
                    adapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(MSG_RECORD_COMPLETE);
                }
            }

            @Override
            public void onCameraReady(boolean isReady) {
                if (isReady) {
                    startCountdown();

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("opType", 3);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
        beginTopLayout = rootView.findViewById(R.id.videocapture_top_begin_layout);
        beginTopLayout.setVisibility(View.VISIBLE);
        downTopLayout = rootView.findViewById(R.id.videocapture_top_down_layout);
        downTopLayout.setVisibility(View.GONE);

        recordingTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout_videocapture_recording);
        playingTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout_videocapture_playing);

        attentionText = (TextView) rootView.findViewById(R.id.tv_video_taken_user_attention);
        startButton = (TextView) rootView.findViewById(R.id.btn_videocapture_start);
        // The initial "开始朗读 5秒" (start reading, 5 seconds) label matches countdownSeconds'
        // starting value. The runnable in startCountdown rewrites it once per second.
        String startButtonText = "<font color='#ffb15f'>开始朗读</font><font color='white'>5秒</font>";
        startButton.setText(Html.fromHtml(startButtonText));
        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);
        finishButton = (TextView) rootView.findViewById(R.id.btn_videocapture_finish);
        finishButton.setOnClickListener(this);

        bottomRecordingLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout_videocapture_recording);
        bottomRecordingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout_videocapture_finishing);
        bottomFinishingLayout.setVisibility(View.GONE);

        backText = (TextView) rootView.findViewById(R.id.videocapture_back_tv);
        backText.setOnClickListener(this);
        cancelText = (TextView) rootView.findViewById(R.id.videocapture_cancel_tv);
        cancelText.setOnClickListener(this);
        doneButton = (TextView) rootView.findViewById(R.id.btn_videocapture_done);
        doneButton.setOnClickListener(this);
        replayText = (TextView) rootView.findViewById(R.id.tv_video_capture_repaly);
        replayText.setOnClickListener(this);
        reRecordText = (TextView) rootView.findViewById(R.id.tv_video_capture_re_record);
        reRecordText.setOnClickListener(this);

        adapter = new AutoPlayVoiceAdapter(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videocapture_recycler);
        // Highlight cells laid out nine per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 9, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, because onTick compares tickCount against this
        // value.
        maxTickCount = adapter.getVoiceCount();

    }

    /**
     * The "isRecord" extra (default false) skips the voice prompt and button countdown.
     */
    private void readIntentExtras() {
        isRecordMode = activity.getIntent().getBooleanExtra("isRecord", false);
    }

    /**
     * In record mode, the button gets its final label and the tip dialog opens at once. Otherwise
     * the voice clip plays, highlighting starts 2800 ms later, and a separate runnable counts the
     * button down once per second.
     */
    private void startCountdown() {
        if (isRecordMode) {
            startButton.setText(R.string.video_taken_start_btn_text);
            startButton.setTextSize(18);
            showTipDialog();
        } else {
            // The player is created once and kept until releasePlayer. The completion listener is
            // attached only here.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(activity, R.raw.video_voice);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isVoiceCompleted = true;
                    }
                });
            }
            mediaPlayer.start();
            isPaused = true;
            uiHandler.postDelayed(tickRunnable, 100 * 28);
            // Trace: countdownSeconds starts at 5. The first run, after 1 s, shows 4, then 3, 2
            // and 1. The fifth run, at about 5 s, sees 1, restores the label and gives the button
            // its click listener and tip. Until then the button has no listener.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (countdownSeconds <= 1) {
                        startButton.setText(R.string.video_taken_start_btn_text);
                        startButton.setTextSize(18);
                        isFirstStart = true;
                        startButton.setOnClickListener(startClickListener);
                        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.VISIBLE);
                        uiHandler.removeCallbacks(this);
                    } else {
                        countdownSeconds--;
                        String startButtonText = "<font color='#ffb15f'>开始朗读</font><font color='white'>" + countdownSeconds + "秒</font>";
                        startButton.setText(Html.fromHtml(startButtonText));
                        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);
                        uiHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    private boolean isFirstStart = true;
    /**
     * Clearing the listener first stops repeated taps from opening more tip dialogs; the dialog's
     * dismiss listener puts it back. Prompt audio and ticks pause while the dialog is open. The
     * reported label is the start button's text while isFirstStart holds, and the dialog button's
     * text after a dismissal.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startButton.setOnClickListener(null);
            pauseCountdown();
            showTipDialog();
            if (isFirstStart) {
                recordEvent("AE00101", activity.getString(R.string.video_taken_start_btn_text));
            } else {
                recordEvent("AE00101", activity.getString(R.string.video_taken_dialog_btn_text));
            }

        }
    };

    private static final int MSG_RECORD_COMPLETE = 2;

    /**
     * Ends recording from the finish button or from the tick sequence. The isRecordingDone check
     * makes whichever comes later a no-op, so toggleRecording is not repeated. The screen switch
     * then goes through uiHandler.
     */
    private void onRecordComplete() {
        if (!isRecordingDone) {
            isRecordingDone = true;
            resetTimer();
            adapter.notifyDataSetChanged();
            cameraPreview.toggleRecording();
            Logger.debug(logTag, "-->录制完毕" + (System.currentTimeMillis() - startTime) / 1000);
            uiHandler.sendEmptyMessage(MSG_RECORD_COMPLETE);
        }
    }

    /**
     * Swaps the recording controls for the finishing ones and plays the take. The back label
     * becomes "取消" (cancel), which leads to showSaveDialog(false). If startPlayback returns false,
     * the activity closes with opType 4.
     */
    private void showFinishedState() {
        bottomRecordingLayout.setVisibility(View.GONE);
        bottomFinishingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backText.setText("取消");
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        recordingTopLayout.setVisibility(View.GONE);
        playingTopLayout.setVisibility(View.VISIBLE);
        if (!cameraPreview.startPlayback()) {
            returnPlaybackResult();
        }
    }

    private static final int MSG_FINISH_ENABLE = 0;
    /**
     * Created without an explicit looper, so it runs on the thread that builds the fragment. Tick,
     * countdown and screen-switch work all pass through it. MSG_FINISH_ENABLE reveals the finish
     * button, and MSG_RECORD_COMPLETE switches to playback.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FINISH_ENABLE) {
                finishButton.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_RECORD_COMPLETE) {
                showFinishedState();
            }
        }
    };


    /**
     * Step length: 13*20 = 260 ms in prompt mode, and 21*20 = 420 ms while recording.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted first, so that onTick can remove it once the prompt is done.
            if (isPaused) {
                uiHandler.postDelayed(this, 13 * 20);
            } else {
                uiHandler.postDelayed(this, 21 * 20);
            }
            onTick();
        }
    };

    /**
     * Each call highlights tickCount and then advances it, so highlights go -1, 0, 1 and so on.
     * Trace while recording with a voice count of 20: the tick at 420*21 = 8820 ms finds tickCount
     * 20 and schedules onRecordComplete 1000 ms later. In prompt mode the pending tick is removed
     * at that point. While recording, the runnable keeps going past the count until resetTimer
     * removes it.
     */
    private void onTick() {
        // Once every cell has been highlighted, either stop (voice prompt) or finish the recording
        if (tickCount == maxTickCount) {
            if (isPaused) {
                uiHandler.removeCallbacks(tickRunnable);
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRecordComplete();
                    }
                }, 1000);
            }
        }
        // After 10 s of recording, every tick sends MSG_FINISH_ENABLE again. Setting VISIBLE again
        // changes nothing.
        if (!isPaused) {
            long now = System.currentTimeMillis();
            if ((now - startTime) / 1000 >= 10) {
                uiHandler.sendEmptyMessage(MSG_FINISH_ENABLE);
            }
        }
        adapter.setSelectedIndex(tickCount);
        tickCount++;
    }

    /**
     * reset first releases the prompt player and stops ticks, so neither overlaps the countdown.
     * The dialog starts counting once shown, cannot be cancelled, and starts recording when it
     * finishes.
     */
    private void showCountdownDialog() {
        reset();
        countdownDialog = new CountDownDialog(activity);
        countdownDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                countdownDialog.startCountDown();
            }
        });

        countdownDialog.setOnCountDownFinishListener(new CountDownDialog.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinished() {
                countdownDialog.dismiss();
                startRecording();
            }
        });
        countdownDialog.setCancelable(false);
        countdownDialog.show();
    }

    /**
     * "Read now" leads to the countdown dialog. Any dismissal re-arms the start button and marks
     * later taps as not first. Cancelling (the dialog is cancelable) restores the start button in
     * record mode, or resumes the prompt otherwise.
     */
    private void showTipDialog() {
        final VideoRecordDialog dialog = new VideoRecordDialog(activity);
        dialog.setListener(new VideoRecordDialog.PromptReadListener() {
            @Override
            public void onPromptlyRead() {
                dialog.dismiss();
                showCountdownDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isFirstStart = false;
                startButton.setOnClickListener(startClickListener);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isRecordMode) {
                    rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.VISIBLE);
                    startButton.setText(R.string.video_taken_start_btn_text);
                    startButton.setTextSize(18);
                    startButton.setEnabled(true);
                    isFirstStart = true;
                    startButton.setOnClickListener(startClickListener);
                } else {
                    resumeCountdown();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Pause, stop, then release. Nulling the field lets later calls recreate the player or skip
     * it.
     */
    void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void reset() {
        releasePlayer();
        resetTimer();
    }

    /**
     * Pauses the voice and the highlight ticks. tickCount is kept, so resumeCountdown continues
     * from the same cell.
     */
    void pauseCountdown() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        uiHandler.removeCallbacks(tickRunnable);
    }

    /**
     * Does nothing once the prompt has finished. Otherwise it restarts the clip, recreating the
     * player if it was released, and reposts the tick at once in prompt pacing.
     */
    void resumeCountdown() {
        if (!isVoiceCompleted) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(activity, R.raw.video_voice);
            }
            mediaPlayer.start();
            isPaused = true;
            uiHandler.post(tickRunnable);
        }
    }


    /**
     * The done button is disabled first, so a second tap cannot send the result again while the
     * activity closes.
     */
    void returnVideoResult() {
        doneButton.setEnabled(false);
        String videoPath = cameraPreview.getVideoPath();
        Intent intent = new Intent();
        intent.putExtra("opType", 1);
        intent.putExtra("videoPath", videoPath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * opType 2 asks the host to start over. This fragment does not reset itself.
     */
    void requestReRecord() {
        Intent intent = new Intent();
        intent.putExtra("opType", 2);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    void returnPlaybackResult() {
        Intent intent = new Intent();
        intent.putExtra("opType", 4);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Runs when playback of the take ends. It stops the player, offers replay, hides the tips and
     * the recording and playing bars, and shows the lower top bar.
     */
    @Override
    public void onMediaCompleted() {
        cameraPreview.stopPlayback();

        bottomFinishingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.base_back);

        beginTopLayout.setVisibility(View.GONE);
        downTopLayout.setVisibility(View.VISIBLE);
        recordingTopLayout.setVisibility(View.GONE);
        playingTopLayout.setVisibility(View.GONE);
    }


    /**
     * isPaused turns false first, switching tick pacing to recording. Prompt state is cleared, and
     * startTime is set before toggleRecording so elapsed checks count from here. The first tick is
     * posted immediately.
     */
    void startRecording() {
        isPaused = false;
        resetTimer();
        releasePlayer();
        startTime = System.currentTimeMillis();
        Logger.debug(logTag, "-->begin Time:" + startTime);
        attentionText.setText(R.string.video_taken_user_attention_ing);
        cameraPreview.toggleRecording();
        startButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.GONE);
        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);
        uiHandler.post(tickRunnable);
    }

    /**
     * Removes only the pending tick. The button countdown runnable or a delayed onRecordComplete
     * stays queued.
     */
    void resetTimer() {
        tickCount = -1;
        adapter.setSelectedIndex(tickCount);
        uiHandler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_videocapture_finish:
                // Disabled before completing. onRecordComplete is also guarded by isRecordingDone.
                finishButton.setEnabled(false);
                onRecordComplete();
                recordAction("AE00102");
                break;
            case R.id.videocapture_back_tv:
                showSaveDialog(false);
                break;
            case R.id.videocapture_cancel_tv:
                stopRecording();
                recordAction("AE00103");
                break;
            case R.id.btn_videocapture_done:
                returnVideoResult();
                recordAction("AE00104");
                break;
            // Replay repeats showFinishedState's layout switch and also restores the upper top
            // bar. It uses restartPlayback, and a false result closes with opType 4.
            case R.id.tv_video_capture_repaly:
                beginTopLayout.setVisibility(View.VISIBLE);
                downTopLayout.setVisibility(View.GONE);

                bottomRecordingLayout.setVisibility(View.GONE);
                bottomFinishingLayout.setVisibility(View.VISIBLE);
                bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.VISIBLE);
                backText.setVisibility(View.VISIBLE);
                backText.setText("取消");
                bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);

                recordingTopLayout.setVisibility(View.GONE);
                playingTopLayout.setVisibility(View.VISIBLE);

                if (!cameraPreview.restartPlayback()) {
                    returnPlaybackResult();
                }
                recordAction("AE00105");
                break;
            case R.id.tv_video_capture_re_record:
                requestReRecord();
                recordAction("AE00106");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation. On re-entry it is detached from its old parent,
        // because a View with a parent cannot be added again. Fullscreen is applied unless
        // DeviceManufacturer.isOppo() holds.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_video_capture, null);
            if (!DeviceManufacturer.isOppo()) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            readIntentExtras();
            findViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Releases the player, stops the countdown dialog and stops playback. Ticks were already
     * removed in onPause.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        if (countdownDialog != null) {
            countdownDialog.stopCountDown();
            countdownDialog.dismiss();
        }
        if (cameraPreview != null) {
            cameraPreview.stopPlayback();
        }
        super.onDestroy();
    }

    void cleanup() {
    }

    /**
     * Leaving the foreground ends the session. It stops audio, ticks, the countdown and playback,
     * then finishes the activity without setting a result here.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        uiHandler.removeCallbacks(tickRunnable);
        if (countdownDialog != null) {
            countdownDialog.stopCountDown();
            countdownDialog.dismiss();
        }
        if (cameraPreview != null) {
            cameraPreview.stopPlayback();
        }
        activity.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
