/*
 * Fills a countersign result dialog from the extras bundle and forwards every user action to a
 * ResultListener. setExtras reads the "type", "data", "msg" and "sign" extras and picks one of
 * three layouts: found, network error or countersign not found. It shows and hides the dialog's
 * views to match. For a found result, bindResult picks a per-kind binder from
 * SongCollection.getType(); each binder sets the texts and attaches click handlers to the left
 * button, the right button and the cover play view. Handlers read the listener field when clicked,
 * so setListener may be called before or after setExtras.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.android.share.countersign.model.SongCollection;
import com.zaltatro.android.share.countersign.sign.LinkColorSpan;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.shiqu.R;

import java.io.Serializable;
import java.util.ArrayList;

public class CountersignResultDelegate extends DialogDelegate {
    /**
     * Stays null until setListener is called; every handler checks it, so a click without a
     * listener only records its trace, if any.
     */
    private ResultListener listener = null;


    public CountersignResultDelegate(Dialog dialog) {
        super(dialog);
    }

    /**
     * Empty on purpose: all content is filled in setExtras, once the bundle is known.
     */
    @Override
    public void loadContent() {
    }

    @Override
    public void initContent() {
    }

    @Override
    public void setExtras(Bundle extras) {
        // The reads below go through getExtras(), so the base class call comes first.
        super.setExtras(extras);
        final Dialog parent = getDialog();
        ImageView ivCover = (ImageView) parent.findViewById(R.id.iv_cover);
        ImageView ivCoverPlayer = (ImageView) parent.findViewById(R.id.iv_cover_player);
        LinearLayout llPlayableText = (LinearLayout) parent.findViewById(R.id.ll_playable_text);
        TextView tvName = (TextView) parent.findViewById(R.id.tv_name);
        TextView tvSecondMsg = (TextView) parent.findViewById(R.id.tv_second_msg);

        TextView tvSignCannotFound = (TextView) parent.findViewById(R.id.tv_sign_cannot_found);
        TextView tvSignGoonSearching = (TextView) parent.findViewById(R.id.tv_sign_goon_searching);

        TextView tvNetworkError = (TextView) parent.findViewById(R.id.tv_net_work_error);

        Button btnLeft = (Button) parent.findViewById(R.id.scbtn_left);
        Button btnRight = (Button) parent.findViewById(R.id.scbtn_right);
        // Uses the same view id as ivCoverPlayer, so the cover's player image is also the play
        // button that the binders wire up.
        View vBtnPlay = parent.findViewById(R.id.iv_cover_player);
        // A missing "type" defaults to 0, which falls to the default branch and leaves every
        // view's visibility and text as the layout had them.
        int type = getExtras().getInt("type", 0);
        SongCollection result = null;
        Serializable obj = getExtras().getSerializable("data");
        // The instanceof test is also false for null, so a missing or foreign "data" value leaves
        // result null; bindResult then dismisses the dialog.
        if (obj != null && obj instanceof SongCollection) {
            result = (SongCollection) obj;
        }
        // Default back-to-search handler; it stays in effect in the network error case, while the
        // found-result binders replace it with one that also records a trace.
        btnRight.setText(com.zaltatro.android.R.string.ku_back_for_searching);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
            }
        });
        // 1: found, 2: network error, 3: countersign not found
        switch (type) {
            case 1:
                // Found: cover, name, second line and both buttons are shown before bindResult
                // fills them, so they stay visible but unfilled if result is null and the dialog
                // is dismissed.
                showViews(ivCover, ivCoverPlayer, llPlayableText, tvName, tvSecondMsg, btnLeft, btnRight);
                hideViews(tvSignCannotFound, tvNetworkError, tvSignGoonSearching);
                bindResult(result, ivCover, tvName, tvSecondMsg, btnLeft, vBtnPlay, btnRight);
                CounterSignTrace.traceSearch("返回成功");
                break;
            case 2:
                // Network error: only the error text and the two buttons stay visible; the left
                // button becomes a retry via bindOverrideButton.
                showViews(tvNetworkError, btnLeft, btnRight);
                String msg = getExtras().getString("msg");
                // An empty or missing "msg" keeps the layout's default error text.
                if (!TextUtils.isEmpty(msg)) {
                    tvNetworkError.setText(msg);
                }
                hideViews(ivCover, ivCoverPlayer, llPlayableText, tvName, tvSecondMsg, tvSignCannotFound, tvSignGoonSearching);
                bindOverrideButton(btnLeft);
                break;
            case 3:
                // Not found: both buttons are hidden, so the clickable "go on searching" text is
                // the only way back to search.
                showViews(tvSignCannotFound, tvSignGoonSearching);
                hideViews(ivCover, ivCoverPlayer, llPlayableText, tvName, tvSecondMsg, tvNetworkError, btnLeft, btnRight);
                String sign = getExtras().getString("sign");
                // With an empty sign neither text view is rewritten and no click span is attached,
                // so the default texts show without a link.
                if (!TextUtils.isEmpty(sign)) {
                    // The "cs" placeholder in the template is replaced by the sign, for example
                    // sign "X7" turns "...cs..." into "...X7...". highlightBetween then styles the
                    // text between the left and right marker strings.
                    tvSignCannotFound.setText(TextSpanUtil.
                            highlightBetween(getDialog().getContext().getText(com.zaltatro.android.R.string.ku_cannot_found_countersign).toString().replace("cs", sign),
                                    getDialog().getContext().getText(com.zaltatro.android.R.string.ku_parsed_error_left_sign).toString(),
                                    getDialog().getContext().getText(com.zaltatro.android.R.string.ku_parsed_error_right_sign).toString()));
                    bindClickableSign(sign, tvSignGoonSearching);
                }
                CounterSignTrace.traceSearch("返回失败");
                break;
            default:
                break;
        }
    }

    private void bindResult(SongCollection result, ImageView ivCover, TextView tvName, TextView tvSecondMsg, Button leftButton, View vBtnPlay, Button btnRight) {
        // A type 1 result with no SongCollection cannot be shown, so the dialog is closed instead.
        if (result == null) {
            getDialog().dismiss();
            return;
        }
        String img = result.getCover();
        // isEmpty also covers null, so a null cover becomes "" before it reaches
        // replaceSizePlaceholder and Glide; the placeholder drawable shows until a load succeeds.
        if (TextUtils.isEmpty(img)) {
            img = "";
        }
        String name = result.getName();
        if (name != null && name.equals(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_my_like))) {
            Glide.with(ivCover.getContext())
                    .load(TextSpanUtil.replaceSizePlaceholder(img)).placeholder(R.drawable.playlist_zone_default_icon).into(ivCover);
        } else {
            Glide.with(ivCover.getContext())
                    .load(TextSpanUtil.replaceSizePlaceholder(img)).placeholder(R.drawable.playlist_zone_default_icon).into(ivCover);
        }
        // Kinds 1 to 5 each get their own binder. Any other value leaves the left button and play
        // view without handlers and keeps the default right-button handler.
        switch (result.getType()) {
            case 1:
                bindSongResult(result, tvName, tvSecondMsg, leftButton, vBtnPlay, btnRight);
                break;
            case 2:
                bindSongListResult(result, tvName, tvSecondMsg, leftButton, vBtnPlay, btnRight);
                break;
            case 3:
                bindRadioResult(result, tvName, tvSecondMsg, leftButton, vBtnPlay, btnRight);
                break;
            case 4:
                bindAlbumResult(result, tvName, tvSecondMsg, leftButton, vBtnPlay, btnRight);
                break;
            case 5:
                bindPlaylistResult(result, tvName, tvSecondMsg, leftButton, vBtnPlay, btnRight);
                break;
            default:
                break;
        }
    }

    /**
     * The name is localized with the owner name and type, and the second line puts the track count
     * into the ku_sbs_playable_queue_pre template in place of "n".
     */
    private void bindAlbumResult(final SongCollection result, final TextView tvName, TextView tvSecondMsg, Button btnLeft, View vBtnPlay, Button btnRight) {
        tvName.setText(TextSpanUtil.localizeListName(getDialog().getContext(), result.getName(), result.getUserName(), result.getType()));
        tvSecondMsg.setText(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_sbs_playable_queue_pre).
                replace("n", String.valueOf(result.getCount())));

        btnLeft.setText(com.zaltatro.android.R.string.ku_check_list);
        // Replaces the default handler set in setExtras, adding a trace on top of going back to
        // search.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
                CounterSignTrace.traceCounterSignType("返回搜索");
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The album name passed on is the localized text shown in tvName, not the raw
                    // result.getName().
                    listener.onAlbumClick(result.getId(), result.getUserId(),
                            result.getUserName(), result.getCover(), tvName.getText().toString(), result.getCollectType());
                }
                CounterSignTrace.traceCounterSignType("查看歌曲");
            }
        });

        // The play checks run in order: no network shows a toast; service offline shows the
        // ku_wifi_only message. Only then is the listener called and the trace recorded, so a
        // blocked play leaves no trace.
        vBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppInfoUtils.isNetworkAvailable(getDialog().getContext())) {
                    ToastUtil.showToast(getDialog().getContext(), com.zaltatro.android.R.string.no_network);
                    return;
                }
                if (!UserSettings.isServiceOnline()) {
                    bindDialogButtons();
                    return;
                }
                if (listener != null) {
                    listener.onPlayAlbum(v, result.getUserId(), result.getId(), result.getCollectType());
                }
                CounterSignTrace.traceCounterSignType("图片播放");
            }
        });
    }

    /**
     * Same text setup as the album binder, but the callbacks carry the collection's own music list
     * instead of ids.
     */
    private void bindPlaylistResult(final SongCollection result, final TextView tvName, TextView tvSecondMsg, Button btnLeft, View vBtnPlay, Button btnRight) {
        tvName.setText(TextSpanUtil.localizeListName(getDialog().getContext(), result.getName(), result.getUserName(), result.getType()));
        tvSecondMsg.setText(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_sbs_playable_queue_pre).
                replace("n", String.valueOf(result.getCount())));
        btnLeft.setText(com.zaltatro.android.R.string.ku_check_list);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
                CounterSignTrace.traceCounterSignType("返回搜索");
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null music list ends the click silently, with no callback and no
                // trace; the play handler below shows an error toast in the same case.
                if (listener != null) {
                    ArrayList<KGMusic> musicList = result.getMusics();
                    if (musicList == null || musicList.size() < 1) {
                        return;
                    }
                    listener.onPlaylistClick(musicList, tvName.getText().toString(), result.getCover(), result.getUserName());
                }
                CounterSignTrace.traceCounterSignType("查看歌曲");
            }
        });

        vBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppInfoUtils.isNetworkAvailable(getDialog().getContext())) {
                    ToastUtil.showToast(getDialog().getContext(), com.zaltatro.android.R.string.no_network);
                    return;
                }
                if (!UserSettings.isServiceOnline()) {
                    bindDialogButtons();
                    return;
                }
                if (listener != null) {
                    ArrayList<KGMusic> musicList = result.getMusics();
                    // Without tracks there is nothing to queue, so the user is told that tracks
                    // outside the music library cannot be played.
                    if (musicList == null || musicList.size() < 1) {
                        ToastUtil.showErrorToast(getDialog().getContext(), com.zaltatro.android.R.string.ku_song_which_is_not_in_music_lib_cannot_be_played);
                        return;
                    }
                    listener.onPlayPlaylist(v, musicList);
                }
                CounterSignTrace.traceCounterSignType("图片播放");
            }
        });
    }

    /**
     * Shows the name and owner name directly, with no localization and no count. Both actions use
     * only the first entry of the music list.
     */
    private void bindSongResult(final SongCollection result, TextView tvName, TextView tvSecondMsg, Button btnLeft, View vBtnPlay, Button btnRight) {
        tvName.setText(result.getName());
        tvSecondMsg.setText(result.getUserName());
        btnLeft.setText(com.zaltatro.android.R.string.ku_play_song);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
                // Song results trace through traceShareType, while every other kind uses
                // traceCounterSignType.
                CounterSignTrace.traceShareType("返回搜索");
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ArrayList<KGMusic> musicList = result.getMusics();
                    // Guards musicList.get(0) below: an empty list ends the click with no callback
                    // and no trace.
                    if (musicList == null || musicList.size() < 1) {
                        return;
                    }
                    listener.onSongClick(musicList.get(0));
                }
                CounterSignTrace.traceShareType("立即试听");
            }
        });

        vBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppInfoUtils.isNetworkAvailable(getDialog().getContext())) {
                    ToastUtil.showToast(getDialog().getContext(), com.zaltatro.android.R.string.no_network);
                    return;
                }
                if (!UserSettings.isServiceOnline()) {
                    bindDialogButtons();
                    return;
                }
                if (listener != null) {
                    ArrayList<KGMusic> musicList = result.getMusics();
                    if (musicList == null || musicList.size() < 1) {
                        ToastUtil.showErrorToast(getDialog().getContext(), com.zaltatro.android.R.string.ku_song_which_is_not_in_music_lib_cannot_be_played);
                        return;
                    }
                    listener.onPlaySong(v, musicList.get(0));
                }
                CounterSignTrace.traceShareType("图片播放");
            }
        });
    }

    /**
     * The list is identified only by result.getId(); both actions pass that id to the listener and
     * leave loading to it.
     */
    private void bindSongListResult(final SongCollection result, final TextView tvName, TextView tvSecondMsg, Button btnLeft, View vBtnPlay, Button btnRight) {
        tvName.setText(result.getName());
        tvSecondMsg.setText(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_sbs_playable_queue_pre).
                replace("n", String.valueOf(result.getCount())));
        btnLeft.setText(com.zaltatro.android.R.string.ku_check_list);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
                CounterSignTrace.traceCounterSignType("返回搜索");
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSongListClick(result.getId());
                }
                CounterSignTrace.traceCounterSignType("查看歌曲");
            }
        });

        vBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppInfoUtils.isNetworkAvailable(getDialog().getContext())) {
                    ToastUtil.showToast(getDialog().getContext(), com.zaltatro.android.R.string.no_network);
                    return;
                }
                if (!UserSettings.isServiceOnline()) {
                    bindDialogButtons();
                    return;
                }
                if (listener != null) {
                    // false marks this as a song list; bindRadioResult calls the same callback
                    // with true.
                    listener.onPlaySongList(v, result.getId(), false);
                }
                CounterSignTrace.traceCounterSignType("图片播放");
            }
        });
    }


    /**
     * Works like bindSongListResult, but "view" passes the id and cover to onRadioClick, and play
     * passes isFm true.
     */
    private void bindRadioResult(final SongCollection result, final TextView tvName, TextView tvSecondMsg, Button btnLeft, View vBtnPlay, Button btnRight) {
        tvName.setText(result.getName());
        tvSecondMsg.setText(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_sbs_playable_queue_pre).
                replace("n", String.valueOf(result.getCount())));
        btnLeft.setText(com.zaltatro.android.R.string.ku_check_list);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackToSearch();
                }
                CounterSignTrace.traceCounterSignType("返回搜索");
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRadioClick(result.getId(), result.getCover());
                }
                CounterSignTrace.traceCounterSignType("查看歌曲");
            }
        });

        vBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppInfoUtils.isNetworkAvailable(getDialog().getContext())) {
                    ToastUtil.showToast(getDialog().getContext(), com.zaltatro.android.R.string.no_network);
                    return;
                }
                if (!UserSettings.isServiceOnline()) {
                    bindDialogButtons();
                    return;
                }
                if (listener != null) {
                    listener.onPlaySongList(v, result.getId(), true);
                }
                CounterSignTrace.traceCounterSignType("图片播放");
            }
        });
    }

    /**
     * Only posts the ku_wifi_only message through KGCommonApplication.showMsg; no dialog buttons
     * are changed. It is called when UserSettings.isServiceOnline() is false.
     */
    private void bindDialogButtons() {
        KGCommonApplication.showMsg(getDialog().getContext().getString(com.zaltatro.android.R.string.ku_wifi_only));
    }

    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so hidden views keep their space and the dialog's layout does
     * not shift between the three outcomes.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used only in the network error case: the left button's text and action become a retry
     * forwarded as onOverrideClick.
     */
    private void bindOverrideButton(Button btnLeft) {
        btnLeft.setText(com.zaltatro.android.R.string.ku_re_override);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOverrideClick();
                }
            }
        });
    }

    private void bindClickableSign(String sign, TextView tvSignGoonSearching) {
        // A LinkMovementMethod is needed for the clickable span set below to receive taps; without
        // it the text would show but not respond.
        tvSignGoonSearching.setMovementMethod(LinkMovementMethod.getInstance());
        // The sign fills the "cs" placeholder, and applyClickSpan makes the part between the left
        // and right marker strings clickable, with true as its first flag.
        tvSignGoonSearching.setText(
                TextSpanUtil.applyClickSpan(true,
                        getDialog().getContext().getString(com.zaltatro.android.R.string.ku_click_and_goon_searching).replace("cs", sign),
                        getDialog().getContext().getString(com.zaltatro.android.R.string.ku_click_and_goon_searching_left_sign),
                        getDialog().getContext().getString(com.zaltatro.android.R.string.ku_click_and_goon_searching_right_sign),
                        new LinkColorSpan.ClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The span's click has the same effect as the back-to-search
                                // button and records no trace.
                                if (listener != null) {
                                    listener.onBackToSearch();
                                }
                            }
                        }
                ));
    }

    /**
     * The handlers read the field when clicked, so a later call here also redirects clicks on
     * views already bound; passing null turns the callbacks off.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every action from the dialog. This class only forwards ids, covers, names and music
     * lists; playing, navigating, retrying and returning to search are left to the implementer.
     */
    public interface ResultListener {
        void onSongClick(KGMusic data);

        void onPlaySong(View view, KGMusic data);

        void onPlaylistClick(ArrayList<KGMusic> musicList, String collectionName, String cover,
                             String userName);

        /**
         * Shared by song lists and radio results; isFm is true only when called from
         * bindRadioResult.
         */
        void onPlaySongList(View view, long listId, boolean isFm);

        void onPlayAlbum(View view, long userId, long albumId, int collectType);

        void onPlayPlaylist(View view, ArrayList<KGMusic> musicList);

        void onSongListClick(long listId);

        /**
         * albumName is the localized text shown in the dialog; collectType is passed through
         * unchanged from the result.
         */
        void onAlbumClick(long albumId, long userId, String userName, String cover, String albumName, int collectType);

        void onRadioClick(long radioId, String cover);

        /**
         * Called only from the network error retry button.
         */
        void onOverrideClick();

        /**
         * Reached from the right button in the found and error cases, and from the clickable text
         * in the not-found case.
         */
        void onBackToSearch();
    }
}
