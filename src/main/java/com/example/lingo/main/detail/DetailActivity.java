/*
 * Detail screen for one segment: it reads a title, a recording path, a start position in ms, a
 * colour id and two parallel text lists from the launching Intent, then shows the text and opens a
 * MediaPlayer. showText rebuilds the text whenever the type button cycles through all, original
 * and translation. A Handler on the main looper reposts tickTask every 200 ms while playing to
 * move the seek bar and time label; play, completion and onDestroy remove the pending task, and it
 * stops reposting itself once playback stops, so only one loop runs. The seek bar, the ±5 s
 * buttons and the start position all use milliseconds clamped to the file's duration.
 */
package com.example.lingo.main.detail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.databinding.ActivityDetailBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the sentences of one conversation segment with their translations, and plays the segment's
 * recording with a seek bar, ±5 s buttons and a share button.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Display modes cycled in this order by the type button: 0 both, 1 original, 2 translation.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_ORI = 1;
    private static final int TYPE_TRS = 2;
    /**
     * Progress refresh period in ms while playing.
     */
    private static final int TICK_MS = 200;

    private ActivityDetailBinding binding;
    private String filePath;
    private ArrayList<String> textFromList;
    private ArrayList<String> textToList;
    private int showType = TYPE_ALL;
    /**
     * Null when there is no file or it failed to open; every playback control then does nothing.
     */
    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while playing, so the loop stops on its own after a pause or completion,
     * with one last updateProgress each time.
     */
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        filePath = intent.getStringExtra("filePath");
        // Position in ms where playback begins; 0 when the extra is absent.
        int startTime = intent.getIntExtra("startTime", 0);
        // Colour id from the chat row: 2 selects the theme colour, any other value purple.
        int colorId = intent.getIntExtra("colorId", 1);
        textFromList = intent.getStringArrayListExtra("textFromList");
        textToList = intent.getStringArrayListExtra("textToList");
        // Missing lists become empty, so showText can take their sizes without null checks.
        if (textFromList == null) textFromList = new ArrayList<>();
        if (textToList == null) textToList = new ArrayList<>();

        binding.toolbarDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.toolbarDetailTitle.setText(title);
        // Same colour choice as the chat list's highlight.
        binding.toolbarDetailTitle.setTextColor(getResources().getColor(colorId == 2 ? R.color.themeColor : R.color.purpleColor));

        showText();
        binding.detailBtnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, then back to 0.
                showType = (showType + 1) % 3;
                showText();
            }
        });
        binding.detailBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        binding.detailPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        binding.detailTvCurrentTime.setText(formatTime(0));
        binding.detailTvTotalTime.setText(formatTime(0));
        // Runs after the labels are set to 00:00, so they stay at zero when no player is created.
        initPlayer(startTime);

        binding.detailPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a player the button does nothing.
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    handler.removeCallbacks(tickTask);
                    binding.detailPlayBtn.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    binding.detailPlayBtn.setImageResource(android.R.drawable.ic_media_pause);
                    // Removing before posting keeps a single tick loop even if one was still
                    // pending.
                    handler.removeCallbacks(tickTask);
                    handler.post(tickTask);
                }
            }
        });
        binding.detailMinus5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBy(-5000);
            }
        });
        binding.detailAdd5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBy(5000);
            }
        });
        binding.detailSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from updateProgress and moveBy report
                // fromUser false, so they never seek the player back.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    binding.detailTvCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Opens the file synchronously and places the position at startTime, so the first play starts
     * there. On any failure a toast is shown and mediaPlayer stays null.
     */
    private void initPlayer(int startTime) {
        if (filePath == null || filePath.isEmpty()) {
            Toast.makeText(this, "没有录音文件", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (Exception e) {
            player.release();
            Toast.makeText(this, "播放出错" + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer = player;
        // A negative duration, reported when the length is unknown, counts as 0, which also keeps
        // the seek bar maximum non-negative.
        int duration = Math.max(mediaPlayer.getDuration(), 0);
        binding.detailSeekBar.setMax(duration);
        binding.detailTvTotalTime.setText(formatTime(duration));
        // Clamped into 0..duration, e.g. startTime 90000 on a 60000 ms file starts at 60000, and
        // -5 starts at 0.
        int start = Math.max(0, Math.min(startTime, duration));
        // Seeking is skipped at 0, since a freshly prepared player already stands there.
        if (start > 0) {
            mediaPlayer.seekTo(start);
        }
        binding.detailSeekBar.setProgress(start);
        binding.detailTvCurrentTime.setText(formatTime(start));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the tick loop, restores the play icon and shows the final position once.
                handler.removeCallbacks(tickTask);
                binding.detailPlayBtn.setImageResource(android.R.drawable.ic_media_play);
                updateProgress();
            }
        });
    }

    private void moveBy(int deltaMs) {
        if (mediaPlayer == null) return;
        int duration = Math.max(mediaPlayer.getDuration(), 0);
        // The target is clamped to the file, e.g. at 3200 ms with -5000 it goes to 0, and at 58000
        // of 60000 with +5000 it goes to 60000.
        int position = Math.max(0, Math.min(mediaPlayer.getCurrentPosition() + deltaMs, duration));
        mediaPlayer.seekTo(position);
        binding.detailSeekBar.setProgress(position);
        binding.detailTvCurrentTime.setText(formatTime(position));
    }

    private void updateProgress() {
        if (mediaPlayer == null) return;
        int position = mediaPlayer.getCurrentPosition();
        binding.detailSeekBar.setProgress(position);
        binding.detailTvCurrentTime.setText(formatTime(position));
    }

    private static String formatTime(int ms) {
        // Whole seconds, truncated, shown as mm:ss, e.g. 125400 ms gives 125 s and "02:05";
        // negative values show 00:00, and past 99 minutes the minutes run to three digits.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Fills detailTv for the current type and sets the button label to that type. Sentences are
     * separated by a blank line; in "all" each original has its translation on the next line.
     */
    private void showText() {
        StringBuilder text = new StringBuilder();
        // Runs to the longer list; a missing or null entry on either side shows as an empty
        // string, so lists of 3 and 2 give three blocks, the last with an empty translation.
        int count = Math.max(textFromList.size(), textToList.size());
        for (int i = 0; i < count; i++) {
            String from = i < textFromList.size() && textFromList.get(i) != null ? textFromList.get(i) : "";
            String to = i < textToList.size() && textToList.get(i) != null ? textToList.get(i) : "";
            // The separator goes before every block but the first, so no blank line leads or
            // trails.
            if (text.length() > 0) text.append("\n\n");
            if (showType == TYPE_ALL) {
                text.append(from).append("\n").append(to);
            } else if (showType == TYPE_ORI) {
                text.append(from);
            } else {
                text.append(to);
            }
        }
        binding.detailTv.setText(text.toString());
        if (showType == TYPE_ALL) {
            binding.detailBtnType.setText(R.string.detail_btn_all);
        } else if (showType == TYPE_ORI) {
            binding.detailBtnType.setText(R.string.detail_btn_ori);
        } else {
            binding.detailBtnType.setText(R.string.detail_btn_trs);
        }
    }

    /**
     * Sends the shown text through the share sheet, with the recording attached through the app's
     * FileProvider when the file exists.
     */
    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, binding.detailTv.getText().toString());
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                // The authority is the package name plus .fileprovider and must match the provider
                // declared for the app; getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick before releasing, so tickTask never touches a released player.
        handler.removeCallbacks(tickTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
