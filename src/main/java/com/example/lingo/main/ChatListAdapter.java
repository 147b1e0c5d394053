/*
 * Shows chat rows and header rows from one shared list in a RecyclerView, and plays sound for each
 * chat row. Tapping a row's name icon plays its audio file on one shared MediaPlayer, starting
 * from the first word's start time. Delayed tasks on the main thread then highlight each word in
 * the name and stop playback at the last word's end. Tapping the content icon reads the content
 * aloud with the Speech text-to-speech singleton. speakingString records what is playing, and
 * callbacks compare it with the row's name text to decide whether they still own that row. Tapping
 * a row or a header opens DetailActivity with the rows between the nearest headers.
 */
package com.example.lingo.main;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;
import com.example.lingo.main.detail.DetailActivity;
import com.example.lingo.main.stickyheaders.AdapterDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.speech.Speech;
import net.gotev.speech.TextToSpeechCallback;

/**
 * Also hands mDatas to AdapterDataProvider callers through getAdapterData.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterDataProvider {
    /**
     * getItemViewType returns TYPE_ITEM for a null item, for type 0 and for any unknown type. It
     * returns TYPE_HEADER only for type 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 2;
    /**
     * Public and shared: RecycleViewTouchListener inserts older items at its front. Bound
     * positions index it directly.
     */
    public List<ChatItem> mDatas;
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * Icons that were animated most recently. stopLastGif sets them back to still images before
     * anything new plays.
     */
    private ImageView speakingNameView;
    private ImageView speakingContentView;
    /**
     * Holds the speaker name while audio plays, or the content while speech plays. A tap that
     * stops playback sets it to "".
     */
    private String speakingString = "";
    /**
     * One player for all rows. Each new playback resets it, so only one clip plays at a time.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Tasks posted for the current clip are kept here so cancelHighlightTasks can remove them
     * before a new tap or on destroy.
     */
    private final List<Runnable> highlightTasks = new ArrayList<>();
    /**
     * Tied to the main looper, so the highlight and stop tasks change views on the UI thread.
     */
    private Handler highlightHandler = new Handler(Looper.getMainLooper());
    public ChatListAdapter(Context context , List<ChatItem> datas) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(context);
        // Must run before the click handlers call Speech.getInstance.
        Speech.init(context, context.getPackageName());
    }
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView speakername;
        TextView speakcontent;
        LinearLayout layout;
        LinearLayout nameLayout;
        ImageView nameGif;
        ImageView contentGif;
        public MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.rc_content);
            nameLayout = view.findViewById(R.id.rc_content_name);
            speakername = view.findViewById(R.id.rc_tv_speakername);
            speakcontent = view.findViewById(R.id.rc_tv_speakcontent);
            nameGif = view.findViewById(R.id.rc_gif_name);
            contentGif = view.findViewById(R.id.rc_gif_content);
        }
    }
    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.rc_header_time);
        }
    }

    /**
     * Resets both icons and stops speech, ignoring any exception from Speech. It does not touch
     * the MediaPlayer or the queued tasks.
     */
    public void onStop() {
        stopLastGif();
        try {
            Speech.getInstance().stopTextToSpeech();
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player with the screen; its pending highlights and stop go first.
     */
    public void onDestroy() {
        // A stop task still queued after release would call stop on a released player.
        cancelHighlightTasks();
        mediaPlayer.release();
        try {
            // Any exception from shutdown is ignored, so destroy always finishes.
            Speech.getInstance().shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.rc_chat_item_layout, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.rc_chat_header, parent, false);
            return new HeaderViewHolder(view);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // Header rows never reach this branch, because their holder type differs.
            final ChatItem chatItem = mDatas.get(position);
            final MyViewHolder itemHolder = (MyViewHolder) holder;
            itemHolder.speakername.setText(chatItem.getSpeakerName());
            itemHolder.speakcontent.setText(chatItem.getSpeakContent());
            View.OnClickListener mOnClickListener=new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    jumpToDetail(chatItem);
                }
            };
            itemHolder.layout.setOnClickListener(mOnClickListener);
            // colorId 1 puts the row on the left with the default name background. Any other value
            // puts it on the right with the purple one.
            if (chatItem.getColorId() == 1) {
                itemHolder.nameLayout.setBackgroundResource(R.drawable.shape_chat_speakname_bg);
            } else {
                itemHolder.nameLayout.setBackgroundResource(R.drawable.shape_chat_speakname_purple_bg);
            }
            // The cast requires the parent of rc_content to be a LinearLayout. Setting the params
            // again applies the new gravity.
            LinearLayout.LayoutParams nameLayoutParam = (LinearLayout.LayoutParams) itemHolder.layout.getLayoutParams();
            nameLayoutParam.gravity = chatItem.getColorId() == 1 ? Gravity.LEFT : Gravity.RIGHT;
            itemHolder.layout.setLayoutParams(nameLayoutParam);
            // INVISIBLE keeps the icon's space in the layout. The play loop below needs both an
            // audio path and a word list.
            itemHolder.nameGif.setVisibility(chatItem.audioFilePath == null || chatItem.getWords() == null ? View.INVISIBLE : View.VISIBLE);
            itemHolder.nameGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopLastGif();
                    if (Speech.getInstance().isSpeaking()) {
                        Speech.getInstance().stopTextToSpeech();
                    }
                    // Any tap cancels the pending highlights and stop of what played before, so
                    // they can't cut another row short. Tapping the name that is already playing
                    // stops it.
                    cancelHighlightTasks();
                    // Rows are matched by speaker name text, so two rows with the same name count
                    // as the same clip.
                    if (mediaPlayer.isPlaying() && Objects.equals(speakingString, chatItem.getSpeakerName())) {
                        mediaPlayer.stop();
                        speakingString = "";
                        itemHolder.speakername.setText(chatItem.speakerName);
                    } else{
                        speakingNameView = itemHolder.nameGif;
                        speakingString = chatItem.getSpeakerName();
                        // Finds the clip window: the first word's start time, and the last word's
                        // end time minus that start. For example, words at 1200–1500 and 1600–2100
                        // give a start of 1200 and a length of 900. With an empty word list both
                        // stay at -1, and the length works out to 0.
                        int startTime = -1;
                        int playerDelayTime = -1;
                        for(ChatItemWord word : chatItem.getWords()) {
                            if (startTime == -1) {
                                startTime = (int) word.startTime;
                            }
                            playerDelayTime = (int)word.endTime;
                        }
                        playerDelayTime -= startTime;
                        // Resets the shared player and prepares the file synchronously; a failure
                        // only shows a toast. The listeners below are then set on that player.
                        playWavWithMediaPlayer(chatItem.getAudioFilePath());
                        final int finalStartTime = startTime;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The highlighted name is a span over the same characters, so
                                // toString still matches while this row owns playback. After
                                // another tap it no longer matches, and this row is left alone.
                                if(!Objects.equals(speakingString, itemHolder.speakername.getText().toString())) {
                                    return;
                                }
                                stopGif(itemHolder.nameGif , R.mipmap.title_speak_stic);
                                itemHolder.speakername.setText(chatItem.speakerName);
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Toast.makeText(itemHolder.nameGif.getContext(), "播放出错", Toast.LENGTH_SHORT).show();
                                // Returning false makes MediaPlayer also call the completion
                                // listener after an error.
                                return false;
                            }
                        });
                        final int finalDelayTime = playerDelayTime;
                        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                // Timers start when the seek completes, so each word's offset
                                // counts from finalStartTime in the audio.
                                startGif(itemHolder.nameGif, R.mipmap.title_speak);
                                // Shared by this clip's word tasks, so each search begins after
                                // the last highlighted word. Repeated words are therefore
                                // highlighted in order.
                                final AtomicInteger lastTextIndex = new AtomicInteger();
                                for(ChatItemWord word : chatItem.getWords()) {
                                    Runnable highlightTask = () -> updateSpeakerName(word, speakingString, itemHolder, lastTextIndex, chatItem, finalStartTime);
                                    highlightTasks.add(highlightTask);
                                    // The delay is the word's offset from the clip start: a word
                                    // at 1600 in a clip starting at 1200 is highlighted after 400
                                    // ms.
                                    highlightHandler.postDelayed(highlightTask,
                                            (long)(word.startTime - finalStartTime));
                                }
                                // 在最后一个词结束时手动停止播放
                                Runnable stopTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops the player even when the file goes on past the
                                        // last word. The name text and icon are reset only if this
                                        // row still owns playback.
                                        mediaPlayer.stop();
                                        if(!Objects.equals(speakingString, itemHolder.speakername.getText().toString())) {
                                            return;
                                        }
                                        stopGif(itemHolder.nameGif, R.mipmap.title_speak_stic);
                                        itemHolder.speakername.setText(chatItem.speakerName);
                                    }
                                };
                                highlightTasks.add(stopTask);
                                highlightHandler.postDelayed(stopTask, finalDelayTime);
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Seeking first means the seek-complete listener starts the timers
                                // in step with the audio.
                                mp.seekTo(finalStartTime);
                                mp.start();
                            }
                        });
                    }
                }
            });
            itemHolder.contentGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A content tap ends any name audio and its pending tasks, and puts back this
                    // row's plain name text.
                    stopLastGif();
                    if(mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        cancelHighlightTasks();
                        itemHolder.speakername.setText(chatItem.speakerName);
                    }
                    // Tapping the same content while it is being spoken stops the speech.
                    if (Speech.getInstance().isSpeaking()
                            && Objects.equals(speakingString, chatItem.getSpeakContent())) {
                        Speech.getInstance().stopTextToSpeech();
                        speakingString = "";
                    } else {
                        // A null or empty code leaves the previous speech locale in place. If the
                        // code matches the device language, the default locale is used so its
                        // country part is kept.
                        String toCode = SpeechLanguageFromCode.from(chatItem.toCode);
                        if (toCode != null && !toCode.isEmpty()) {
                            Locale tlocale = new Locale(toCode);
                            if (Objects.equals(Locale.getDefault().getLanguage(), toCode)) {
                                tlocale = Locale.getDefault();
                            }
                            Speech.getInstance().setLocale(tlocale);
                        }
                        speakingContentView = itemHolder.contentGif;
                        speakingString = chatItem.getSpeakContent();
                        // The callbacks swap the content icon between the animated and the still
                        // image.
                        Speech.getInstance().say(chatItem.getSpeakContent() , new TextToSpeechCallback() {

                            @Override
                            public void onStart() {
                                startGif(itemHolder.contentGif , R.mipmap.content_speak);
                            }

                            @Override
                            public void onCompleted() {
                                stopGif(itemHolder.contentGif , R.mipmap.content_speak_stic);
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(itemHolder.nameGif.getContext(), "播放出错", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            ChatItem item = mDatas.get(position);
            SpannableString spannable = new SpannableString(item.speakTime);
            // The time text is underlined across its full length, and tapping it opens the detail
            // screen.
            spannable.setSpan(new UnderlineSpan(), 0, item.speakTime.length(), 0);
            headerHolder.titleTextView.setText(spannable);
            // 跳转到详情页
            headerHolder.titleTextView.setOnClickListener((view) -> {
                jumpToDetail(item);
            });
        }
    }

    /**
     * Removes the pending highlight and stop tasks from the handler and forgets them.
     */
    private void cancelHighlightTasks() {
        for(Runnable task: highlightTasks) {
            highlightHandler.removeCallbacks(task);
        }
        highlightTasks.clear();
    }

    /**
     * Runs once per word at that word's offset. It does nothing if the name view no longer shows
     * speakingString, because another row took over or playback stopped. It marks only the current
     * word. Example: for the name "la la" with the words "la" and "la", the first call marks 0–2
     * and saves 2, and the second marks 3–5. If the word is not found, indexOf returns -1, so no
     * span is added and the name shows unmarked. Empty word text gives start equal to end, so no
     * span either.
     */
    private void updateSpeakerName(ChatItemWord word, String speakingString, MyViewHolder itemHolder, AtomicInteger lastTextIndex, ChatItem chatItem, long startTime) {
        if(!Objects.equals(speakingString, itemHolder.speakername.getText().toString())) {
            return;
        }
        if (Objects.equals(speakingString, chatItem.getSpeakerName())){
            SpannableString string = new SpannableString(chatItem.getSpeakerName());
            int foreStart = chatItem.speakerName.indexOf(word.text , lastTextIndex.get());
            int foreEnd = foreStart + word.text.length();
            if (foreStart < foreEnd && foreStart >= 0) {
                lastTextIndex.set(foreEnd);
                string.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(chatItem.getColorId() == 2 ? R.color.themeColor : R.color.purpleColor)),
                    foreStart,
                    foreEnd,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            itemHolder.speakername.setText(string);
        }else{
            // If speakingString is not this row's name, the plain name is put back.
            itemHolder.speakername.setText(chatItem.speakerName);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.get(position) == null || mDatas.get(position).getType() == 0) return TYPE_ITEM;
        else if (mDatas.get(position).getType() == 1) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    //开始播放Gif
    private void startGif(ImageView imageView , int id) {
        // Glide loads the GIF resource into the view to animate it. stopGif replaces it with a
        // still drawable.
        Glide.with(imageView.getContext()).asGif().load(id).into(imageView);
    }
    //停止播放
    private void stopGif(ImageView imageView , int id) {
        imageView.setImageResource(id);
    }
    //停止上一个正在播放的Gif
    private void stopLastGif() {
        if (speakingNameView != null) {
            stopGif(speakingNameView , R.mipmap.title_speak_stic);
        }
        if (speakingContentView != null) {
            stopGif(speakingContentView , R.mipmap.content_speak_stic);
        }
    }
    @Override
    public List<ChatItem> getAdapterData() {
        return mDatas;
    }

    protected void playWavWithMediaPlayer(String filePath) {
        try {
            // reset lets the shared player be reused from whatever state the last clip left it in.
            // prepare blocks the calling thread until the file is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Toast.makeText(mContext, "播放出错" + e.toString() , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the detail screen for the run of items between the headers around chatItem. When
     * chatItem is a header, the backward pass stops at once and the run is the items below it.
     */
    private void jumpToDetail(ChatItem chatItem) {
        // title falls back to the header's speakTime when chatItem has none. colorId ends as the
        // value of the last item scanned, and startTime comes from chatItem's first word, or 0.
        // Example: for the list [H, A, B, H2, C], tapping B collects B then A going back, stops at
        // H, and stops at H2 going forward. That gives [A, B]. indexOf matches by equals, so the
        // first equal item is the anchor. If chatItem is not in the list, the backward pass is
        // skipped and the forward pass starts at index 0.
        String filePath = chatItem.getAudioFilePath();
        String title = chatItem.getSpeakTime();
        int startTime = (chatItem.getWords() != null && chatItem.getWords().iterator().hasNext()) ? (int) chatItem.getWords().iterator().next().startTime : 0;
        Integer colorId = 1;
        // 向前、向后收集到相邻header之间的所有条目
        ArrayList<Integer> timeList = new ArrayList<>();
        ArrayList<String> textFromList = new ArrayList<>();
        ArrayList<String> textToList = new ArrayList<>();
        // The backward pass includes chatItem and prepends each item, so the lists keep list order.
        int prevIdx = mDatas.indexOf(chatItem);
        while(prevIdx >= 0) {
            ChatItem ch = mDatas.get(prevIdx);
            if (ch.getType() == 1) {
                // header
                if (title == null) title = ch.getSpeakTime();
                break;
            }
            colorId = ch.colorId;
            textFromList.add(0, ch.speakerName);
            textToList.add(0 , ch.speakContent);
            // Each row's time is its first word's start time, or 0 when it has no words.
            timeList.add(0, (ch.getWords() != null && ch.getWords().iterator().hasNext()) ? (int) ch.getWords().iterator().next().startTime: 0);
            // filePath is the first non-empty path, taken from chatItem first, then earlier items,
            // then later items.
            if (filePath == null || filePath.isEmpty()) filePath = ch.getAudioFilePath();
            prevIdx--;
        }
        int nextIdx = mDatas.indexOf(chatItem)+1;
        while(nextIdx < mDatas.size()) {
            ChatItem ch = mDatas.get(nextIdx);
            if (ch.getType() == 1) {
                break;
            }
            colorId = ch.colorId;
            textFromList.add(ch.speakerName);
            textToList.add(ch.speakContent);
            timeList.add((ch.getWords() != null && ch.getWords().iterator().hasNext()) ? (int) ch.getWords().iterator().next().startTime: 0);
            if (filePath == null || filePath.isEmpty()) filePath = ch.getAudioFilePath();
            nextIdx++;
        }

        // DetailActivity receives three parallel lists, one entry per row in list order.
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filePath", filePath);
        intent.putExtra("startTime", startTime);
        intent.putExtra("colorId", colorId);
        intent.putIntegerArrayListExtra("timeList", timeList);
        intent.putStringArrayListExtra("textFromList", textFromList);
        intent.putStringArrayListExtra("textToList", textToList);
        // 启动目标Activity
        mContext.startActivity(intent);
    }
}
