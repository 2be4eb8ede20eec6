package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.view.BaseImageView;
import com.welvevik.vkfree.ui.view.CounterDrawable;
import com.welvevik.vkfree.ui.view.CustomImagesLayout;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.ui.view.SmartImageView;
import com.welvevik.vkfree.ui.view.WaveformView;
import com.vk.sdk.api.model.VKApiAdInfo;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiAudioMessage;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiGeo;
import com.vk.sdk.api.model.VKApiGift;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPhotoSize;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPreview;
import com.vk.sdk.api.model.VKApiSticker;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKApiWikiPage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKAttachments.VKApiAttachment;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoSizes;
import com.vk.sdk.util.VKUtil;

import api.VkSession;
import app.image.ImageLoader;
import app.ui.fragments.MessagesFragment;
import app.util.DimensionUtils;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PostAttachmentViews {
    private static int mIconSize;
    private static CounterDrawable pinDrawable;
    private static CounterDrawable pinLockDrawable;
    private static CounterDrawable lockDrawable;
    private static CounterDrawable repostDrawable;

    private static GradientDrawable marketBorderDrawable;
    private static GradientDrawable marketMessageBorderDrawable;
    private static GradientDrawable marketWhiteBorderDrawable;

    private static SpannableStringBuilder statsBuilder = new SpannableStringBuilder();

    private static ArrayList<VKApiAttachment> imageAttachments = new ArrayList<>();
    private static LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    static {
        itemLayoutParams.topMargin = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.attach_margin_top);
    }

    private static TextAppearanceSpan subtitleSpan = new TextAppearanceSpan("sans-serif", android.graphics.Typeface.BOLD,
            (int) DimensionUtils.dpToPxFloat(14.67F), null, null);

    private static void addAttachmentRow(LayoutInflater inflater, View.OnClickListener listener,
                                         int icon, String text1, String text2,
                                         LinearLayout layout, int position,
                                         Object obj) {
        addAttachmentRow(inflater, listener, icon, text1, text2, layout, position, obj, 0);
    }

    private static void addAttachmentRow(LayoutInflater inflater, View.OnClickListener listener,
                                         int icon, String text1, String text2,
                                         LinearLayout layout, int position,
                                         Object obj, int isRead) {
        if (position == layout.getChildCount()) {
            int layoutId;
            if(listener instanceof ChatAdapter.MessageHolder && ((ChatAdapter.MessageHolder) listener).incoming) {
                layoutId = R.layout.item_attach_color;
            } else {
                layoutId = TheApp.isReaderVariant() ? R.layout.item_attach_black : R.layout.item_attach;
            }
            View root = inflater.inflate(layoutId, layout, false);
            root.setOnClickListener(listener);
            if (position == 0) {
                layout.addView(root);
            } else {
                layout.addView(root, itemLayoutParams);
            }
        }
        View vg = layout.getChildAt(position);
        vg.setVisibility(View.VISIBLE);
        boolean isWaveform = false;
        switch (icon) {
            case R.drawable.icon_doc:
                vg.setTag(R.id.view_type_post, 101);
                break;
            case R.drawable.icon_opros:
                vg.setTag(R.id.view_type_post, 106);
                break;
            case R.drawable.icon_music:
                vg.setTag(R.id.view_type_post, 100);
                break;
            case R.drawable.icon_location:
                vg.setTag(R.id.view_type_post, 102);
                break;
            case R.drawable.icon_link:
                vg.setTag(R.id.view_type_post, 103);
                break;
            case R.drawable.icon_page:
                vg.setTag(R.id.view_type_post, 104);
                break;
            case R.drawable.icon_post:
                vg.setTag(R.id.view_type_post, 105);
                break;
            case R.drawable.ic_audio_play:
            case R.drawable.ic_audio_pause:
                vg.setTag(R.id.view_type_post, 107);
                isWaveform = true;
                break;
            default:
                vg.setTag(R.id.view_type_post, null);
                break;
        }
        vg.setTag(R.id.view_type_post_param, obj);
        ImageView iv = (ImageView) vg.findViewById(R.id.icon);
        TextView txt1 = (TextView) vg.findViewById(R.id.text1);
        TextView txt2 = (TextView) vg.findViewById(R.id.text2);

        iv.setImageResource(icon);
        WaveformView waveformView = (WaveformView) vg.findViewById(R.id.waveform);
        TextView audioDurationView = (TextView) vg.findViewById(R.id.text3);
        if (isWaveform) {
            txt1.setVisibility(View.GONE);
            txt2.setVisibility(View.GONE);
            audioDurationView.setVisibility(View.VISIBLE);
            if (obj != null) {
                VKApiAudioMessage audioMessage = ((VKApiPreview) obj).audioMessage;
                if (audioMessage != null) {
                    int totalTimeMs = audioMessage.duration * 1000;
                    int currentTimeMs = 0;
                    if (TextUtils.equals(MessagesFragment.playingUrl, audioMessage.mp3Url)) {
                        audioDurationView.setText(formatDuration(MessagesFragment.playbackPosition));
                        currentTimeMs = MessagesFragment.playbackPosition;
                        totalTimeMs = (MessagesFragment.trackDuration > 0) ? MessagesFragment.trackDuration : totalTimeMs;
                    } else {
                        audioDurationView.setText(formatDuration(totalTimeMs));
                    }
                    boolean incoming = false;
                    if (listener instanceof ChatAdapter.MessageHolder && ((ChatAdapter.MessageHolder) listener).incoming) {
                        incoming = true;
                    }
                    waveformView.setWaveform(audioMessage.waveform, currentTimeMs, totalTimeMs, isRead, incoming);
                }
            }
            waveformView.setVisibility(View.VISIBLE);
        } else {
            if (waveformView != null) {
                waveformView.setVisibility(View.GONE);
            }
            txt1.setText(text1);
            txt2.setText(text2);
            txt1.setVisibility(View.VISIBLE);
            txt2.setVisibility(View.VISIBLE);
            if (audioDurationView != null) {
                audioDurationView.setVisibility(View.GONE);
            }
        }
    }

    private static void bindMarketRow(LayoutInflater inflater, View.OnClickListener listener,
                                      LinearLayout layout,
                                      VKApiMarket market,
                                      int isRead,
                                      boolean skipPoll, boolean skipDescription, boolean incoming) {
        if (layout.getChildCount() == 0) {
            if(marketBorderDrawable == null) {
                marketBorderDrawable = new GradientDrawable();
                marketBorderDrawable.setShape(GradientDrawable.RECTANGLE);
                marketBorderDrawable.setStroke(DimensionUtils.dpToPx(1),
                        TheApp.getAppContext().getResources().getColor(ThemeUtils.resolveResourceId(inflater.getContext(), R.attr.themeMarketBorderColor)));


                marketMessageBorderDrawable = new GradientDrawable();
                marketMessageBorderDrawable.setShape(GradientDrawable.RECTANGLE);
                marketMessageBorderDrawable.setStroke(DimensionUtils.dpToPx(1),
                        TheApp.getAppContext().getResources().getColor(ThemeUtils.resolveResourceId(inflater.getContext(), R.attr.themeMarketMessageBorderColor)));

                marketWhiteBorderDrawable = new GradientDrawable();
                marketWhiteBorderDrawable.setShape(GradientDrawable.RECTANGLE);
                marketWhiteBorderDrawable.setStroke(DimensionUtils.dpToPx(1),
                        Color.WHITE);
            }

            int layoutId = R.layout.item_market;
            if(skipPoll || skipDescription || TheApp.isReaderVariant()) {
                layoutId = R.layout.item_market_details;
            }
            View root = inflater.inflate(layoutId, layout, false);
            root.setOnClickListener(listener);
            layout.addView(root);
        }
        View root = layout.getChildAt(0);
        BaseImageView photoView = (BaseImageView) root.findViewById(R.id.icon);
        TextView titleView = (TextView) root.findViewById(R.id.text1);
        TextView priceView = (TextView) root.findViewById(R.id.text2);

        if(TheApp.isReaderVariant() && !skipDescription) {
            ((ViewGroup.MarginLayoutParams)root.getLayoutParams()).leftMargin = DimensionUtils.dpToPx(18);
            ((ViewGroup.MarginLayoutParams)root.getLayoutParams()).rightMargin = DimensionUtils.dpToPx(18);
        }

        if(skipDescription) {
            root.setBackground(incoming ? marketWhiteBorderDrawable : marketMessageBorderDrawable);
            titleView.setTextColor(TheApp.getAppContext().getResources()
                    .getColor(incoming?R.color.white : ThemeUtils.resolveResourceId(inflater.getContext(), R.attr.themeTextColor)));
            priceView.setTextColor(TheApp.getAppContext().getResources()
                    .getColor(incoming?R.color.white_50p : R.color.gray_a));
        } else if(skipPoll || TheApp.isReaderVariant()) {
            root.setBackground(marketBorderDrawable);
        }
        ImageLoader.getInstance(inflater.getContext()).loadImage(market.thumb_photo, photoView, 0);
        titleView.setText(market.title);
        priceView.setText(market.price.text);

        root.setVisibility(View.VISIBLE);

        root.setTag(R.id.view_type_post, 108);
        root.setTag(R.id.view_type_post_param, market);

        layout.setVisibility(View.VISIBLE);
    }

    public static int addPostAttachments(LayoutInflater inflater, View.OnClickListener listener,
                                         VKApiPost post, VKApiGeo vkGeo, VKAttachments attachments,
                                         final LinearLayout layout, final CustomImagesLayout imagesLayout,
                                         boolean isModal) {
        return bindAttachmentGrid(inflater, listener, post, vkGeo, attachments, layout, imagesLayout, isModal, 0);
    }

    public static int bindAttachmentGrid(LayoutInflater inflater, View.OnClickListener listener,
                                         VKApiPost post, VKApiGeo vkGeo, VKAttachments attachments,
                                         final LinearLayout layout, final CustomImagesLayout imagesLayout,
                                         boolean isModal,
                                         int isRead) {
        int count = 0;
        int maxImagesCount = 16;
        imageAttachments.clear();
        ImageLoader imageLoader = ImageLoader.getInstance(inflater.getContext());

        //Reset all view
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.GONE);
        }

        if (post == null || post.getPostType() == 0 || post.getPostType() == 6
                || post.getPostType() == 5
                || post.getPostType() == 4) {
            int pos = 0;
            if (vkGeo != null) {
                String title;
                String description;
                if (vkGeo.place != null) {
                    title = vkGeo.place.title;
                    description = (TextUtils.isEmpty(vkGeo.place.address)) ? vkGeo.place.city : vkGeo.place.address;
                } else {
                    title = TheApp.getAppContext().getResources().getString(R.string.label_dialog_location);
                    description = vkGeo.coordinates;
                }
                addAttachmentRow(inflater, listener, R.drawable.icon_location, title,
                        description, layout, pos, vkGeo.coordinates);
                pos++;
            }

            VKApiMarket marketItem = null;
            for (VKApiAttachment att : attachments) {
                if (att instanceof VKApiMarket) {
                    marketItem = (VKApiMarket) att;
                    break;
                }
            }
            if(marketItem != null) {
                if(!(layout.getChildCount() == 1 && layout.getChildAt(0).getId() == R.id.market)) {
                    layout.removeAllViews();
                }
                bindMarketRow(inflater, listener, layout, marketItem, isRead, isModal, post == null, listener instanceof ChatAdapter.MessageHolder && ((ChatAdapter.MessageHolder) listener).incoming);
            } else if (attachments.size() > 0) {
                if(layout.getChildCount() == 1 && layout.getChildAt(0).getId() == R.id.market) {
                    layout.removeAllViews();
                }

                for (VKApiAttachment att : attachments) {
                    if (TextUtils.equals(att.getType(), "photo")) {
                        if(att.getId() > 0) {
                            imageAttachments.add(att);
                        }
                        continue;
                    } else if (TextUtils.equals(att.getType(), "sticker")) {
                        imageAttachments.add(att);
                        continue;
                    } else if (TextUtils.equals(att.getType(), "album")) {
                        imageAttachments.add(att);
                        continue;
                    } else if (TextUtils.equals(att.getType(), "audio_message")) {
                        final VKApiAudioMessage audioMessage = (VKApiAudioMessage) att;
                        final int icon = (TextUtils.equals(MessagesFragment.playingUrl, audioMessage.mp3Url) && MessagesFragment.isPlaying)
                                ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play;
                        VKApiPreview preview = new VKApiPreview();
                        preview.audioMessage = audioMessage;
                        addAttachmentRow(inflater, listener, icon,
                                "", "", layout, pos, preview, isRead);
                    } else if (TextUtils.equals(att.getType(), "doc")) {
                        final VKApiDocument doc = (VKApiDocument) att;
                        if ((doc.isGif() || doc.isImage()) && doc.getDrawables().size() > 0) {
                            imageAttachments.add(doc);
                            continue;
                        } else {
                            if(doc.isAudioMessage()) {
                                final int icon = (TextUtils.equals(MessagesFragment.playingUrl, doc.preview.audioMessage.mp3Url)
                                        && MessagesFragment.isPlaying)
                                        ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play;
                                addAttachmentRow(inflater, listener, icon,
                                        "", "", layout, pos, doc.preview, isRead);
                            } else {
                                addAttachmentRow(inflater, listener, R.drawable.icon_doc,
                                        doc.title,
                                        String.format(TheApp.getAppContext().getString(R.string.label_attach_doc),
                                                doc.ext.toUpperCase(), MediaUtils.formatFileSize(doc.size)),
                                        layout, pos, doc);
                            }
                        }
                    } else if (TextUtils.equals(att.getType(), "audio")) {
                        VKApiAudio audio = (VKApiAudio) att;
                        addAttachmentRow(inflater, listener, R.drawable.icon_music,
                                audio.artist, audio.title, layout, pos, audio.artist + " " + audio.title);
                    } else if (TextUtils.equals(att.getType(), "link")) {
                        VKApiLink link = (VKApiLink) att;
                        addAttachmentRow(inflater, listener, R.drawable.icon_link,
                                (TextUtils.isEmpty(link.title)) ? TheApp.getAppContext().getString(R.string.label_link) : link.title,
                                link.url, layout, pos, link);
                    } else if (TextUtils.equals(att.getType(), "poll")) {
                        if (!isModal) {
                            VKApiPoll poll = (VKApiPoll) att;
                            addAttachmentRow(inflater, listener, R.drawable.icon_opros,
                                    poll.question,
                                    TheApp.getAppContext().getString(R.string.label_poll),
                                    layout, pos, poll);
                        } else {
                            continue;
                        }
                    } else if (TextUtils.equals(att.getType(), "page")) {
                        final VKApiWikiPage page = (VKApiWikiPage) att;

                        addAttachmentRow(inflater, listener, R.drawable.icon_page,
                                page.title,
                                TheApp.getAppContext().getString(R.string.label_page),
                                layout, pos, page);
                    } else if (TextUtils.equals(att.getType(), "wall")) {
                        final VKApiPost attachPost = (VKApiPost) att;
                        addAttachmentRow(inflater, listener, R.drawable.icon_post,
                                (!TextUtils.isEmpty(attachPost.text_unwrap))
                                        ? attachPost.text_unwrap : TheApp.getAppContext().getString(R.string.label_post_on_wall),
                                TheApp.getAppContext().getString(R.string.label_post),
                                layout, pos, attachPost.getStringId());
                    } else if (TextUtils.equals(att.getType(), "video") || TextUtils.equals(att.getType(), "gift")) {
                        imageAttachments.add(att);
                        continue;
                    } else {
                        continue;
                    }
                    pos++;
                }

            }

            if (pos > 0) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if (post.getPostType() == 1 && post.photos != null) {
            for (VKApiPhoto photo : post.photos) {
                imageAttachments.add(photo);
            }
        }

        if (imageAttachments.size() > 0) {
            if (imageAttachments.size() == 11) {
                count = imageAttachments.size();
                maxImagesCount = 8;
            }
            if (imageAttachments.size() > 12 && imageAttachments.size() < 16) {
                count = imageAttachments.size();
                maxImagesCount = 12;
            }
            if (post != null && post.photos != null && post.photos.getCount() > 16) {
                count = post.photos.getCount();
            }
            imagesLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < imagesLayout.getChildCount(); i++) {
                imagesLayout.getChildAt(i).setVisibility(View.GONE);
            }
            imagesLayout.setRealCount(imageAttachments.size());
            int idx = 0;
            for (VKApiAttachment o : imageAttachments) {
                if (imagesLayout.getChildCount() == idx) {
                    SmartImageView imageView = new SmartImageView(imagesLayout.getContext());
                    imageView.setOnClickListener(listener);
                    imagesLayout.addView(imageView);
                }
                SmartImageView imageView = (SmartImageView) imagesLayout.getChildAt(idx);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(R.id.view_type_post, null);
                imageView.setTag(R.id.view_type_post_param, null);
                imageView.reset();

                String url = null;
                if (o instanceof VKApiPhoto) {
                    VKApiPhoto photo = (VKApiPhoto) o;
                    url = choosePhotoUrl(imageView, photo.src, idx);
                    imageView.setTag(R.id.view_type_post, 4);
                    imageView.setTag(R.id.view_type_post_param, photo);
                } else if (o instanceof VKApiSticker) {
                    VKApiSticker sticker = (VKApiSticker) o;
                    imageView.setType(2);
                    url = sticker.getLargestImageBelow(256);
                } else if (o instanceof VKApiGift) {
                    VKApiGift gift = (VKApiGift) o;
                    imageView.setType(2);
                    url = gift.thumb_256;
                } else if (o instanceof VKApiPhotoAlbum) {
                    VKApiPhotoAlbum album = (VKApiPhotoAlbum) o;
                    url = choosePhotoUrl(imageView, album.photo, idx);

                    imageView.setTag(R.id.view_type_post, 5);
                    imageView.setTag(R.id.view_type_post_param, album);

                    if (imageAttachments.size() > 1) {
                        imageView.setSubtitle(imagesLayout.getResources().getQuantityString(R.plurals.plural_photo_short,
                                album.size, album.size));
                    } else {
                        imageView.setTitle(album.title);
                        imageView.setSubtitle(imagesLayout.getResources().getQuantityString(R.plurals.plural_photo,
                                album.size, album.size));
                    }
                } else if (o instanceof VKApiDocument) {
                    VKApiDocument doc = (VKApiDocument) o;
                    url = choosePhotoUrl(imageView, doc.getDrawables(), idx);
                    if (doc.isGif()) {
                        imageView.setDataType((imageAttachments.size() > 1) ? 3 : 1);
                        imageView.setTag(R.id.view_type_post, 3);
                        if (doc.preview != null && doc.preview.video != null) {
                            imageView.setTextFileSize(doc.preview.video.file_size);
                        } else {
                            imageView.setTextFileSize(doc.size);
                        }
                    } else {
                        imageView.setDataType(0);
                        imageView.setTag(R.id.view_type_post, 4);
                        imageView.setTextFileSize(doc.size);
                    }
                    imageView.setTag(R.id.view_type_post_param, doc);
                } else if (o instanceof VKApiVideo) {
                    VKApiVideo video = (VKApiVideo) o;
                    url = video.getBestPhotoUrl(DimensionUtils.dpToPx(640));
                    imageView.setDataType((imageAttachments.size() > 1) ? 4 : 2);
                    imageView.setTitle(video.title);
                    imageView.setDuration(video.duration);
                    imageView.setTag(R.id.view_type_post, 2);
                    imageView.setTag(R.id.view_type_post_param,
                            video.owner_id + "_" + video.id +
                                    (!TextUtils.isEmpty(video.access_key) ? "_" + video.access_key : ""));
                }
                if (o instanceof VKApiSticker || o instanceof VKApiGift) {
                    imageView.setAdjustViewBounds(true);
                    imageView.setKeepSize(true);
                    imageView.setRealWidth(DimensionUtils.dpToPx(128));
                    imageView.setRealHeight(DimensionUtils.dpToPx(128));
                }

                if (listener instanceof ChatAdapter.MessageHolder) {
                    imageLoader.displayImage(url, imageView, R.drawable.bg_default_image);
                } else if (o instanceof VKApiSticker) {
                    imageLoader.displayImage(url, imageView, R.drawable.bg_white);
                } else {
                    imageLoader.loadImage(url, imageView, R.drawable.bg_default_image);
                }
                idx++;
                if (idx == maxImagesCount) {
                    imagesLayout.setRealCount(idx);
                    break;
                }

            }
        }

        return count;
    }

    public static void bindPollAnswers(LayoutInflater inflater, LinearLayout pollLayout, VKApiPoll poll,
                                       View.OnClickListener listener, boolean canVote) {
        pollLayout.setVisibility(View.VISIBLE);
        pollLayout.removeAllViews();

        {
            View header = inflater.inflate(R.layout.poll_header, pollLayout, false);
            TextView pollQuestion = (TextView) header.findViewById(R.id.text_title);
            pollQuestion.setText(poll.question);

            TextView voteCountView = (TextView) header.findViewById(R.id.text_count);
            voteCountView.setText(TheApp.getAppContext().getResources()
                    .getQuantityString(R.plurals.plural_votes, poll.votes, poll.votes));

            pollLayout.addView(header);
        }

        for (int i = 0; i < poll.answers.size(); i++) {
            VKApiPoll.Answer answer = poll.answers.get(i);
            AddVoteCommand.VoteHolder holder = new AddVoteCommand.VoteHolder(poll.owner_id, poll.id, answer.id, canVote);

            View itemVew;
            if (poll.answer_ids != null && poll.answer_ids.length > 0) {
                for (long answer_id : poll.answer_ids) {
                    if (answer_id == answer.id) {
                        holder.voted = true;
                        break;
                    }
                }
                holder.anonymous = poll.isAnonymous;
                itemVew = inflater.inflate(R.layout.poll_item_answered, pollLayout, false);

                TextView answerPct = (TextView) itemVew.findViewById(R.id.text_percent);
                answerPct.setText(String.format("%.1f", answer.rate) + "%");

                TextView votesCount = (TextView) itemVew.findViewById(R.id.bar_vote);
                votesCount.setText(String.valueOf(answer.votes));

                ProgressBar progressBar = (ProgressBar) itemVew.findViewById(R.id.vote_bar);
                if (holder.voted) {
                    progressBar.setProgressDrawable(AppCompatResources.getDrawable(pollLayout.getContext(), R.drawable.progress_poll_dark));
                }

                progressBar.setProgress((int) answer.rate);

                progressBar.setTag(R.id.view_type_post_param, holder);
                progressBar.setOnClickListener(listener);
            } else {
                if (poll.multiple) {
                    itemVew = inflater.inflate(R.layout.poll_item_not_answered_multi, pollLayout, false);
                    AppCompatCheckBox btn = (AppCompatCheckBox) itemVew.findViewById(R.id.checkbox_answer);
                    Drawable iconDrawable = new IconDrawable(pollLayout.getContext());
                    iconDrawable.setBounds(0, 0,
                            iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                    btn.setCompoundDrawables(null, null, iconDrawable, null);
                    btn.setText(answer.text);
                    btn.setTag(R.id.view_type_post, 7);
                    btn.setTag(R.id.view_type_post_param, holder);
                    if (i == poll.answers.size() - 1) {
                        View voteBtn = itemVew.findViewById(R.id.btn_vote);
                        voteBtn.setTag(R.id.view_type_post, 8);
                        voteBtn.setVisibility(View.VISIBLE);
                        voteBtn.setOnClickListener(listener);
                    }
                    pollLayout.addView(itemVew);
                    continue;
                } else {
                    itemVew = inflater.inflate(R.layout.poll_item_not_answered, pollLayout, false);
                    View btn = itemVew.findViewById(R.id.btn_vote);
                    btn.setTag(R.id.view_type_post, 7);
                    btn.setTag(R.id.view_type_post_param, holder);
                    btn.setOnClickListener(listener);
                }

            }
            TextView answerName = (TextView) itemVew.findViewById(R.id.text_answer);
            answerName.setText(answer.text);

            if (holder.voted) {
                answerName.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            }
            pollLayout.addView(itemVew);
        }
    }

    private static void bindRepostHeader(ViewGroup root, String message, AuthorHolder author, int pos,
                                         String postId) {
        TextView titleView = (TextView) root.getChildAt(pos);
        TextView postText = (TextView) root.getChildAt(pos + 1);

        titleView.setTag(R.id.view_type_post, 0);
        titleView.setTag(R.id.view_type_post_param, postId);
        postText.setTag(R.id.view_type_post, 0);
        postText.setTag(R.id.view_type_post_param, postId);

        if (TextUtils.isEmpty(message)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setText(message);
        }

        postText.setVisibility(View.VISIBLE);
        if (author != null) {
            postText.setText(author.getDisplayName());
        } else {
            postText.setText("");
        }

        postText.setCompoundDrawablesWithIntrinsicBounds(repostDrawable, null, null, null);
    }

    private static StringBuffer builder = new StringBuffer();

    private static String formatDuration(long duration) {
        builder.setLength(0);
        long withinHour = duration % DateUtils.HOUR_IN_MILLIS;
        int minutes = (int) (withinHour / DateUtils.MINUTE_IN_MILLIS);
        int seconds = (int) (withinHour % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
        builder.append(minutes).append(":").append(String.format(Locale.ENGLISH, "%02d", seconds));
        return builder.toString();
    }

    public static void bindPost(LayoutInflater inflater, NewsDatabase.NewsEntry item,
                                PostViewHolder holder, int bodyIndex, int iconSize, int mIconSizeFav) {
        long relativeTo;
        AuthorHolder author;
        VKApiPost post = null;

        final Context context = holder.itemView.getContext();

        post = item.post;
        holder.likes.setVisibility(View.VISIBLE);
        holder.reposts.setVisibility(View.VISIBLE);
        holder.canHide = bodyIndex == 0 && !VkSession.getInstance().isCurrentUser(post.getSourceId());

        bindAdInfo(holder, post.adInfo);

        if (bodyIndex != 2) {
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.textView.setOnClickListener(holder);
        }

        if(bodyIndex == 1 || bodyIndex == 4 || bodyIndex == 5) {
            holder.itemView.setBackgroundResource(0);
            holder.textView.setMaxLines(Integer.MAX_VALUE);
            holder.textView.setEllipsize(null);
            holder.moreMenuButton.setVisibility(View.GONE);

            if(bodyIndex == 5) {
                holder.reposts.setVisibility(View.GONE);
            }
        } else if(bodyIndex == 2) {
            holder.likes.setVisibility(View.GONE);
            holder.reposts.setVisibility(View.GONE);

            if (holder.commentHolder != null
                    && item.post.comments != null
                    && item.post.comments.size() > 0) {
                final VKApiComment comment = item.post.comments.get(0);
                holder.commentHolder.comment = comment;
                final AuthorHolder origin = item.profiles.get(comment.from_id);
                CommentsAdapter.bindComment(holder.commentHolder,
                        comment, origin,
                        false, iconSize, inflater, mIconSizeFav);

                holder.commentHolder.container.setBackgroundColor(0);
            }
        }

        if (post.getPostType() != 0
                && post.getPostType() != 6
                && post.getPostType() != 5) {
            holder.likes.setVisibility(View.GONE);
            holder.reposts.setVisibility(View.GONE);
        }

        HashMap<Integer, AuthorHolder> profiles = item.profiles;
        relativeTo = post.date * 1000L;

        statsBuilder.clear();
        String dateText = MediaUtils.getRelativeTimeString(relativeTo, TheApp.getAdjustedTimeFor(relativeTo), DateUtils.SECOND_IN_MILLIS).toString();
        if (post.views_count >= 0) {
            statsBuilder.append(String.valueOf(post.views_count));
            int startLen = statsBuilder.length();
            statsBuilder.append(" | ");
            statsBuilder.append(dateText);
            statsBuilder.setSpan(subtitleSpan, 0, startLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.date.setCompoundDrawablesWithIntrinsicBounds(PostViewHolder.viewIcon, null, null, null);
            holder.date.setText(statsBuilder);
        } else {
            holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.date.setText(dateText);
        }
        if (holder.comments != null) {
            holder.comments.setText(String.valueOf(post.comments_count));
            if(item.post.can_post_comment || item.post.comments_count > 0) {
                if(holder.commentsLabel != null) {
                    holder.commentsLabel.setVisibility(View.VISIBLE);
                }
                holder.comments.setVisibility(View.VISIBLE);
            } else {
                if(holder.commentsLabel != null) {
                    holder.commentsLabel.setVisibility(View.GONE);
                }
                holder.comments.setVisibility(View.GONE);
            }
        }

        holder.likes.setText(String.valueOf(post.likes_count));
        holder.setLikeHighlight(post.user_likes);
        holder.reposts.setText(String.valueOf(post.reposts_count));
        holder.setRepostHighlight(post.user_reposted);

        holder.avatar.setTag(R.id.image_loader_view_tag, null);
        holder.label = item.key;

        holder.images.setVisibility(View.GONE);
        holder.repostMore.setVisibility(View.GONE);

        holder.owned = post.can_delete;
        holder.canEdit = post.can_edit;
        holder.post = post;
        holder.authors = profiles;

        if(post.signer_id != 0) {
            AuthorHolder a = profiles.get(post.signer_id);
            if (a != null) {
                holder.signature.setVisibility(View.VISIBLE);
                holder.signature.setText(a.getDisplayName());
            }
        } else {
            holder.signature.setVisibility(View.GONE);
        }

        int from_id;
        final int childCount = holder.repostsContent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            holder.repostsContent.getChildAt(i).setVisibility(View.GONE);
            holder.repostsContent.getChildAt(i).setOnClickListener(holder);
        }

        // default case - get Author from same holder
        from_id = post.getSourceId();
        // for some cases we get from_id from another place, if available
        if (bodyIndex == 3 || bodyIndex == 4
                || (bodyIndex == 2 && post.from_id != 0)) {
            from_id = post.from_id;
        }
        author = profiles.get(from_id);
        if (author != null) {
            holder.authorName.setText(author.getDisplayName());
            int iconSz = mIconSizeFav;
            if (pinDrawable == null || mIconSize != iconSz) {
                pinDrawable = new CounterDrawable(iconSz, iconSz, R.drawable.ic_pin_svg);
                pinLockDrawable = new CounterDrawable(iconSz, iconSz, R.drawable.ic_pin_lock);
                lockDrawable = new CounterDrawable(iconSz, iconSz, R.drawable.ic_lock_dark_svg);

                repostDrawable = new CounterDrawable(iconSize, iconSize, R.drawable.ic_repost_news);
                mIconSize = iconSz;
            }
            if (post.friends_only && post.is_pinned) {
                holder.authorName.setCompoundDrawablesWithIntrinsicBounds(null, null, pinLockDrawable, null);
            } else if (post.friends_only) {
                holder.authorName.setCompoundDrawablesWithIntrinsicBounds(null, null, lockDrawable, null);
            } else if (post.is_pinned) {
                holder.authorName.setCompoundDrawablesWithIntrinsicBounds(null, null, pinDrawable, null);
            } else {
                holder.authorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            String avatar = author.getAvatarUrl();
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.getInstance(context)
                        .displayImage(avatar, holder.avatar, R.drawable.person_image_empty_small_svg);
            }
        }

        if (item.post.copy_history != null && item.post.copy_history.size() > 0) {
            //Задаем репост копию, всегда елемент с номером 0
            post = item.post.copy_history.get(0);
            String message = (bodyIndex == 1 || bodyIndex == 4) ? VKUtil.unwrapMentions(item.post.text) : item.post.text_unwrap;
            bindRepostHeader(holder.repostsContent, message, profiles.get(post.owner_id), 0, post.getStringId());

            if (item.post.copy_history.size() == 2) {
                //Есть репостнутый репост, сделаем карточку и для него, елемент с таким же напрявлением в copy_history
                message = (bodyIndex == 1 || bodyIndex == 4) ? VKUtil.unwrapMentions(post.text) : post.text_unwrap;
                post = item.post.copy_history.get(1);

                bindRepostHeader(holder.repostsContent, message, profiles.get(post.owner_id), 2, post.getStringId());

                VKList vkAttachments = post.attachments;
                //Но если во второй присоединенной карточке нету аттачей
                //отобразим дополнительную карточку
                if (vkAttachments == null || vkAttachments.size() == 0) {
                    holder.repostMore.setVisibility(View.VISIBLE);
                    post = null;
                }
            }
        }

        holder.attachments.setVisibility(View.GONE);

        if (post == null) {
            holder.textView.setVisibility(View.GONE);
            return;
        } else {
            if(holder.expandText != null) {
                holder.expandText.setVisibility(View.GONE);
            }
        }

        if(TheApp.isReaderVariant()) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)holder.images.getLayoutParams());
            if(TextUtils.isEmpty(post.text)) {
                if (item.post.copy_history == null || item.post.copy_history.size() == 0) {
                    params.topMargin = 0;
                } else {
                    params.topMargin = DimensionUtils.dpToPx(16);
                }
            } else {
                params.topMargin = DimensionUtils.dpToPx(16);
            }
            holder.images.setLayoutParams(params);
        }

        CharSequence postText = null;
        if (TextUtils.isEmpty(post.text)) {
            holder.textView.setVisibility(View.GONE);
        } else {
            if (bodyIndex == 1 || bodyIndex == 4 || bodyIndex == 5) {
                postText = VKUtil.unwrapMentions(post.text);
            } else {
                postText = post.text_unwrap;
                if(postText.length() > 300) {
                    if(holder.expandText != null) {
                        holder.expandText.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.textView.setText(postText);
            holder.textView.setVisibility(View.VISIBLE);
        }

        int imageAttachCount = addPostAttachments(inflater, holder, post, post.geo, post.attachments,
                holder.attachments, holder.images, bodyIndex == 1 || bodyIndex == 4);

        VKApiPoll poll = null;
        if (bodyIndex == 1 || bodyIndex == 4) {
            if (post.attachments != null && post.attachments.size() > 0) {
                for (VKApiAttachment att : post.attachments) {
                    if (TextUtils.equals(att.getType(), "poll")) {
                        poll = (VKApiPoll) att;
                        break;
                    }
                }
            }
            if (poll != null)
                bindPollAnswers(inflater, holder.pollLayout, poll, holder, false);
        }
        if (imageAttachCount > 0) {
            String photoText = context.getResources().
                    getQuantityString(R.plurals.plural_photos, imageAttachCount, imageAttachCount);
            holder.date.setText(photoText + " " + dateText);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.signature.getLayoutParams();
        if (holder.attachments == null
                || holder.attachments.getChildCount() <= 0) {
            params.topMargin = 0;
        } else {
            if (holder.attachments.getChildAt(0).getVisibility() == View.VISIBLE) {
                params.topMargin = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.attach_margin_top);
            } else {
                params.topMargin = 0;
            }
        }
        holder.signature.setLayoutParams(params);
    }

    private static void bindAdInfo(PostViewHolder holder, VKApiAdInfo adInfo) {
        if(holder.adLabel == null || holder.adSeparator == null) {
            return;
        }
        if(adInfo != null) {
            holder.adLabel.setVisibility(View.VISIBLE);
            holder.adSeparator.setVisibility(View.VISIBLE);

            StringBuilder title = new StringBuilder();
            title.append(adInfo.getAdsTitle() != null ? adInfo.getAdsTitle() : holder.itemView.getContext().getString(R.string.label_sponsored));
            title.append(adInfo.getAgeRestriction() != null ? "   " + adInfo.getAgeRestriction() : "");

            holder.adLabel.setText(title);
        } else {
            holder.adLabel.setVisibility(View.GONE);
            holder.adSeparator.setVisibility(View.GONE);
        }
    }

    private static String choosePhotoUrl(SmartImageView imageView, VKPhotoSizes photoSizes, int photoIndex) {
        VKApiPhotoSize photo;
        if (imageAttachments.size() > 1) {
            if (imageAttachments.size() <= 5 && photoIndex == 0
                    || imageAttachments.size() == 2
                    || imageAttachments.size() == 6 && photoIndex == 1) {
                photo = photoSizes.getPhotoSizeByTypeEqualOrLowerThan('x');
            } else {
                photo = photoSizes.getPhotoSizeByTypeEqualOrLowerThan('q');
            }
        } else {
            photo = photoSizes.getPhotoSizeByTypeEqualOrLowerThan('x');
        }
        if (photo == null) {
            if(photoSizes.size() == 0) {
                return null;
            } else {
                photo = photoSizes.get(0);
            }
        }
        double dw = (float) photo.width / photo.height;
        if (dw > 0.95 && dw < 1.05) {
            imageView.setType(2);
        } else if (photo.width > photo.height) {
            imageView.setType(0);
        } else {
            imageView.setType(1);
        }
        if (imageAttachments.size() == 1) {
            VKApiAttachment att = imageAttachments.get(0);
            if (att instanceof VKApiPhoto || (att instanceof VKApiDocument && ((VKApiDocument) att).isGif())) {
                imageView.setType(1);
            }
            imageView.setAdjustViewBounds(true);
            if (photo.width == 0 || photo.height == 0) {
                photo.width = DimensionUtils.dpToPx(128);
                photo.height = DimensionUtils.dpToPx(128);
            }
            imageView.setRealWidth(photo.width);
            imageView.setRealHeight(photo.height);
        }

        return photo.src;
    }
}
